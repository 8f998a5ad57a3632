package com.zennolia.xsrmservice.audio2;

/**
 * One analysis frame cut from the capture blocks at an onset (BeatDetector), with where it came
 * from and how loud it is.
 */
public class Sampler {
    public int[] data;
    /** frame start, ms */
    public long timestamp;
    /** timestamp of the block the frame starts in */
    public long frameTimestamp;
    public int startIndex;
    public boolean hasOnset;
    public boolean strongOnset;
    public short onsetStrength;
    /** mean absolute amplitude */
    public double average;
    public int kind;
    public int frameKind;
    public int frameIndex;
    public int frameOffset;
    public int bufferIndex;
    public int sampleIndex;

    public Sampler(int size) {
        data = new int[size];
    }
}
