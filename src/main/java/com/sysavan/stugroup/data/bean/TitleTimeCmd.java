/*
 * Command record for a title and timestamp, serialized to a JSON string with keys that match the
 * field names. The fields t and dc start at -1 to mark them as unset.
 */
package com.sysavan.stugroup.data.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定谱，时间戳
 */

public class TitleTimeCmd {

    /*
    *  tp 标题类型
       tn 标题显示名称
       tpc 标题编码
       t 时间戳
       bn 书的名称
       dc 数据编码
    *
    * */


    public String tn;
    public int tp;
    public String tpc;

    public String bn;

    public int t = -1;

    public int dc = -1;

    public Long st ;

    /**
     * A null string or a null st is left out of the output, because org.json's put removes the key
     * for null. A JSONException is printed, and whatever was already built is still returned.
     */
    public String toJsonString(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tp", tp);
            jsonObject.put("tn", tn);
            jsonObject.put("tpc", tpc);
            jsonObject.put("t", t);
            jsonObject.put("bn", bn);
            jsonObject.put("dc", dc);
            jsonObject.put("st", st);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
