/*
 * Serializes a release broadcast as xs_release, with only the BroadcastCmd fields inside the
 * braces.
 */
package com.zennolia.xsrmservice.json;

public class BCReleaseCmd extends BroadcastCmd {

    @Override
    public String toJsonString(boolean binFlag) {
        String jsonString = "xs_release" + "{" + super.toJsonString(binFlag) + "}";
        return jsonString;
    }

}
