/*
 * Maps a byte's unsigned value to a count: 0 below 128, middleLengths by high nibble below 240,
 * otherwise highLengths by low nibble.
 */
package com.zennolia.xsrmservice.midi;

public class Utf8Lengths {

    public static final int[] middleLengths = new int[]{3, 3, 3, 3, 2, 2, 3};
    public static final int[] highLengths = new int[]{1, 2, 3, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};

    public static int sequenceLength(byte b) {
        int i = b & 255;
        return i >= 240 ? highLengths[i & 15] : i >= 128 ? middleLengths[(i >> 4) - 8] : 0;
    }
}
