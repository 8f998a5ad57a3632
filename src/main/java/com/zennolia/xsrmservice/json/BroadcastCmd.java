/*
 * Base class for the broadcast commands. It numbers each instance and writes the shared fields as
 * a comma-separated list without braces, which each subclass wraps after its own prefix.
 */
package com.zennolia.xsrmservice.json;

public class BroadcastCmd {
    public long i_ = 0;//命令编号
    public int tk;//播放速度比率
    public int pm;//播放模式
    public int bd;
    public int pd;
    public int er = -1;//错误代码
    public int si = -1;//起始标识下标
    public int ei = -1;//结束标识下标
    public int b_ = 0;//二进制标志

    public static int PACKET_MAX_LEN = 1024;
    /**
     * Shared by all subclasses. Each constructor increments it before use, so the first command
     * created gets an i_ of 1001 and the next gets 1002.
     */
    private static long currId = 1000;

    public BroadcastCmd() {
        i_ = ++currId;
    }

    public long getCmdId() {
        return i_;
    }

    public String toJsonString(boolean binFlag) {
        String jsonString = "";
        jsonString += ("i_:" + i_);
        jsonString += ("" + ",tk:" + tk);
        jsonString += ("" + ",pm:" + pm);
        jsonString += ("" + ",bd:" + bd);
        jsonString += ("" + ",pd:" + pd);
        // er is written only when it is not -1. si and ei are written only together with er, and
        // only when both are set. b_:1 comes from binFlag, not from the b_ field.
        if (er != -1) {
            jsonString += ("" + ",er:" + er);
            if (si != -1 && ei != -1) {
                jsonString += ("" + ",si:" + si);
                jsonString += ("" + ",ei:" + ei);
            }
        }
        if (binFlag)
            jsonString += ",b_:1";

        return jsonString;
    }
}
