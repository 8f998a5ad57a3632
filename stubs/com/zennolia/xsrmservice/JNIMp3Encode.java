package com.zennolia.xsrmservice;

/*
 * Stand-in for the SDK's native MP3 encoder (JNI library, not in the first commit and not served
 * by any registry). There is no encoder here: every call encodes nothing, so encode and flush
 * return empty arrays, which all callers already treat as "no MP3 data" and skip.
 */
public class JNIMp3Encode {
    private static final byte[] NOTHING = new byte[0];

    public static void init(int channels, int inRate, int outRate, int kbps) {
    }

    public static byte[] encode(short[] pcm, int count) {
        return NOTHING;
    }

    public static byte[] flush() {
        return NOTHING;
    }

    public static void destroy() {
    }
}
