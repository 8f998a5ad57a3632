/*
 * Serializes a sync broadcast as xs_sync_play{base fields,pt,tm,nr}, with all three always
 * present. pt is a double, so a value of 3 appears as 3.0.
 */
package com.zennolia.xsrmservice.json;

public class BCSyncPlayCmd extends BroadcastCmd {
    public double pt;//播放对应谱面的时间
    public int tm;//播放时间
    public int nr;//当前播放音符序号

    @Override
    public String toJsonString(boolean binFlag) {
        String jsonString = "xs_sync_play" + "{" + super.toJsonString(binFlag);
        jsonString += ("" + ",pt:" + pt);
        jsonString += ("" + ",tm:" + tm);
        jsonString += ("" + ",nr:" + nr + "}");
        return jsonString;
    }

}
