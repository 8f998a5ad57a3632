package com.zennolia.xsrmservice.audio2;

/**
 * Shared recognition tuning. Thresholds multiply by these factors, so 1 leaves them as written;
 * a test case stores volumeScale with its recording.
 */
public class ToleranceConfig {
    /** onset and beat thresholds */
    public static double scale = 1.0;
    /** reset to 0.75 at every practice start */
    public static double baseScale = 0.75;
    public static double baseTolerance = 1.0;
    /** beat peak threshold */
    public static double sensitivity = 1.0;
    /** key strength threshold */
    public static double strengthFactor = 1.0;
    /** loudness a frame needs to count as a chord */
    public static double volumeScale = 1.0;
}
