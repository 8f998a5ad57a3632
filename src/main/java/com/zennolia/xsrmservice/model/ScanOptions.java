package com.zennolia.xsrmservice.model;

/**
 * How the score is walked when notes are collected: mode 2 starts at startMeasure (-1 = from the start), stops at
 * stopMeasure or endMeasure, jumps from jumpFromMeasure to jumpToMeasure, optionally skipping beats.
 */
public class ScanOptions {
    public boolean enabled;
    public int mode;
    public boolean skipBeats;
    public int startMeasure = -1;
    public int stopMeasure = -1;
    public int endMeasure = -1;
    public int jumpFromMeasure = -1;
    public int jumpToMeasure = -1;
}
