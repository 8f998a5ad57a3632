/*
 * Serializes a pause broadcast as xs_pause_play{base fields,lt:V}. lt uses Java double formatting,
 * so a value of 12 appears as 12.0.
 */
package com.zennolia.xsrmservice.json;

public class BCPausePlayCmd extends BroadcastCmd {
    public double lt;//播放时间

    @Override
    public String toJsonString(boolean binFlag) {
        String jsonString = "xs_pause_play" + "{" + super.toJsonString(binFlag);
        jsonString += ("" + ",lt:" + lt + "}");
        return jsonString;
    }

}
