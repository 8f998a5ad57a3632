package com.zennolia.xsrmservice.model;

import java.util.List;

/**
 * A block of 16-bit PCM: the samples, a time stamp in ms and its level (dB) once measured.
 */
public class AudioChunk {
    public short[] samples;
    public long timestamp;
    public double level;

    public AudioChunk(short[] samples) {
        this(samples, System.currentTimeMillis());
    }

    public AudioChunk(short[] samples, long timestamp) {
        this.samples = samples;
        this.timestamp = timestamp;
    }
}
