package com.zennolia.xsrmservice.model;

/**
 * A mark on one note of one track of the score.
 */
public class ScoreMark {
    public int index;
    public int trackIndex;
}
