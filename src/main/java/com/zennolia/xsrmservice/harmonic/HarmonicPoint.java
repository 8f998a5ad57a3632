package com.zennolia.xsrmservice.harmonic;

/**
 * One spectral peak of a harmonic series: its frequency (Hz) and its order in the series (1 = fundamental).
 */
public class HarmonicPoint {
    public double frequency;
    public int order;
}
