package com.zennolia.xsrmservice.detect;

public class IntPair {
    public int start;

    public int length;

    public int level;

    /**
     * Level is not set here and starts at 0.
     */
    public IntPair(int start, int length) {
        this.start = start;
        this.length = length;
    }
}
