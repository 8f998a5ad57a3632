/*
 * Serializes a scroll broadcast as xs_scroll_score{base fields,et,sy,my}. All three are written
 * every time, so an unset sy appears as sy:-2.
 */
package com.zennolia.xsrmservice.json;

public class BCScrollScoreCmd extends BroadcastCmd {
    public int et;//事件类型
    public int sy = -2;//系统下标(无效时为-2)
    public int my;

    @Override
    public String toJsonString(boolean binFlag) {
        String jsonString = "xs_scroll_score" + "{" + super.toJsonString(binFlag);
        jsonString += ("" + ",et:" + et);
        jsonString += ("" + ",sy:" + sy);
        jsonString += ("" + ",my:" + my + "}");
        return jsonString;
    }

}
