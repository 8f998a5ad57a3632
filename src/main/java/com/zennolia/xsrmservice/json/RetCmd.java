/*
 * Base class for reply commands. It numbers each instance from its own counter and writes i_, sq
 * and tk, plus b_:1 when binFlag is set.
 */
package com.zennolia.xsrmservice.json;

public class RetCmd {

    /**
     * This counter is separate from the BroadcastCmd counter. The field initializer increments it
     * before use, so the first reply gets an i_ of 3001.
     */
    private static long currId = 3000;

    public long i_ = ++currId;//命令编号
    public int tk;//播放速度比率
    public int sq;//乐谱序号
    public int b_;//二进制标志

    public String toJsonString(boolean binFlag) {
        String jsonString = "";
        jsonString += ("i_:" + i_);
        jsonString += ("" + ",sq:" + sq);
        jsonString += ("" + ",tk:" + tk);
        if (binFlag)
            jsonString += ",b_:1";

        return jsonString;
    }
}
