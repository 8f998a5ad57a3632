package com.zennolia.xsrmservice.model;

/**
 * A decoded sound kept in memory (a click, a bell): its samples, channel count and rate, the frame playback starts
 * at (offset), its length in frames, and the range [start, end) a player is given.
 */
public class SampleBlock {
    public short[] samples;
    public int channels;
    public int sampleRate;
    public int offset;
    public int length;
    public int start;
    public int end;
}
