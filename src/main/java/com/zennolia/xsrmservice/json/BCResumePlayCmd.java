/*
 * Serializes a resume broadcast as xs_resume_play{...}, with the base fields followed by lt and
 * tm.
 */
package com.zennolia.xsrmservice.json;

public class BCResumePlayCmd extends BroadcastCmd {
    public double lt = -1;//初始无效时间值
    public int tm;//播放时间
    public int eh;//扩展暂停标志(默认为0)
    public double hs;//扩展暂停时间

    @Override
    public String toJsonString(boolean binFlag) {
        String jsonString = "xs_resume_play" + "{" + super.toJsonString(binFlag);
        jsonString += ("" + ",lt:" + lt);
        jsonString += ("" + ",tm:" + tm);
        // eh and hs are written only when eh is exactly 1, so an eh of 0 or 2 leaves both out. lt
        // is written even when it is still -1.
        if (eh == 1)
        {
            jsonString += ("" + ",eh:" + eh);
            jsonString += ("" + ",hs:" + hs);
        }
        jsonString += ("" + "}");
        return jsonString;
    }

}
