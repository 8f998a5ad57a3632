/*
 * Serializes a unison broadcast as xs_unison, with only the BroadcastCmd fields inside the braces.
 */
package com.zennolia.xsrmservice.json;

public class BCUnisonCmd extends BroadcastCmd {

    @Override
    public String toJsonString(boolean binFlag) {
        String jsonString = "xs_unison" + "{" + super.toJsonString(binFlag) + "}";
        return jsonString;
    }

}
