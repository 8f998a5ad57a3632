/*
 * Serializes a reset broadcast as xs_reset_play{...}, holding just the fields that BroadcastCmd
 * writes.
 */
package com.zennolia.xsrmservice.json;

public class BCResetPlayCmd extends BroadcastCmd {

    @Override
    public String toJsonString(boolean binFlag) {
        String jsonString = "xs_reset_play" + "{" + super.toJsonString(binFlag);
        jsonString += ("" + "}");
        return jsonString;
    }

}
