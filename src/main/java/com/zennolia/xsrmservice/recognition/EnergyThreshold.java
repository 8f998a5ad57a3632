package com.zennolia.xsrmservice.recognition;

/**
 * Scale on the energy a played key must reach to count (1 = the thresholds as written).
 */
public class EnergyThreshold {
    public static double scale = 1.0;
}
