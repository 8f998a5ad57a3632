package com.zennolia.xsrmservice.detect;

public class IntPair {
    public int first;

    public int second;

    public int tag;

    /**
     * Tag is not set here and starts at 0.
     */
    public IntPair(int first, int second) {
        this.first = first;
        this.second = second;
    }
}
