package com.zennolia.xsrmservice.audio;

/**
 * Level of the room noise for each key, in the units of a frame's key levels. Built from the
 * measured environment noise (preference pref_env_noise), the same for every key.
 */
public class NoiseFloor {
    private final double[] levels = new double[88];

    public NoiseFloor(double environmentNoise) {
        java.util.Arrays.fill(levels, environmentNoise);
    }

    public double level(int key) {
        return key >= 0 && key < levels.length ? levels[key] : 0.0;
    }
}
