/*
 * Serializes a voice-shift broadcast as xs_shift_voice{base fields,tbd:N,tpd:N}. tbd and tpd are
 * always written, after the fields from BroadcastCmd.
 */
package com.zennolia.xsrmservice.json;

public class BCChangeVoiceCmd extends BroadcastCmd {
    public int tbd;
    public int tpd;//目标音高

    @Override
    public String toJsonString(boolean binFlag) {
        String jsonString = "xs_shift_voice" + "{" + super.toJsonString(binFlag);
        jsonString += ("" + ",tbd:" + tbd);
        jsonString += ("" + ",tpd:" + tpd + "}");
        return jsonString;
    }

}
