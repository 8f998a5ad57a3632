package com.zennolia.xsrmservice.audio2;

import android.util.SparseArray;

import java.util.List;

/**
 * A block of 16-bit microphone samples as the capture thread cuts it, with the peaks found in it
 * (offsets into samples, and the level at each).
 */
public class PcmSample {
    /** start of the block, ms */
    public long timestamp;
    public short[] samples;
    /** mean absolute amplitude */
    public double average;
    public double duration;
    /** peak level of the block, for the level meter */
    public double level;
    /** running number of the block */
    public long index;
    public List<Integer> peakOffsets;
    public SparseArray<Short> peakLevels;

    public PcmSample(int size, long timestamp) {
        this.samples = new short[size];
        this.timestamp = timestamp;
    }
}
