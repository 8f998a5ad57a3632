package com.zennolia.xsrmservice;

/**
 * One key heard in one analysis frame, with how strongly and how clearly; the calibration store
 * and the result views compare these across frames. Levels use the recogniser's units, ratio is
 * the level against full scale (10000 = 1).
 */
public class CalibrationSample {
    /** key index 0..87 */
    public int pageId;
    public int key;
    public int note;
    public int historyIndex;
    public double pitch;
    public double base;
    public double frequency;
    public double cents;
    public double offset;
    public double energy;
    public double amplitude;
    public double intensity;
    public double level;
    public double volume;
    public double scaledValue;
    public double ratio;
    public double clarity;
    public double confidence;
    public double force;
    public double weight;
    public double duration;
    public boolean estimated;
    public boolean flagged;
    public boolean muted;
}
