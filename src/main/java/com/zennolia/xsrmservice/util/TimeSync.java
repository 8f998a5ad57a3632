package com.zennolia.xsrmservice.util;

/**
 * Offset (ms) between this device's clock and the teacher's, from the last unison time sync.
 */
public class TimeSync {
    public static long timeOffset;
}
