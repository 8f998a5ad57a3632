package com.zennolia.xsrmservice.detect;

public class TimeConstants {

    // Reference time in milliseconds.
    public static long EPOCH_MILLIS = 1666255000000L;
}
