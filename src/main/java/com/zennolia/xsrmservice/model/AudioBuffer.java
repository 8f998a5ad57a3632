package com.zennolia.xsrmservice.model;

/**
 * Recorded samples and the time (ms) they start at.
 */
public class AudioBuffer {
    public short[] samples;
    public long time;
}
