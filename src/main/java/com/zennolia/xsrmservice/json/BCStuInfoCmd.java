/*
 * Builds a student-info message as xs_stu_info followed by a JSON object of its seven fields, made
 * with org.json, so keys are quoted and values escaped. It does not extend BroadcastCmd and takes
 * no number from that counter.
 */
package com.zennolia.xsrmservice.json;

import org.json.JSONException;
import org.json.JSONObject;

public class BCStuInfoCmd {
    public int tn;//组号
    public int sq;//数据新旧序号
    public int tk;
    public int id;//编号
    public long to;//时间戳
    public String nm;//学生姓名
    public String pic;//图片URL

    public String toJsonString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("nm", nm);
            jsonObject.put("sq", sq);
            jsonObject.put("tk", tk);
            jsonObject.put("tn", tn);
            jsonObject.put("to", to);
            jsonObject.put("id", id);
            jsonObject.put("pic", pic);
            return "xs_stu_info" + jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }
}
