package com.zennolia.xsrmservice.harmonic;

import java.util.List;

/**
 * A harmonic series found in a frame: its base frequency (Hz) and the peaks that make it up, lowest order first.
 */
public class Harmonic {
    public double frequency;
    public List<HarmonicPoint> points;
}
