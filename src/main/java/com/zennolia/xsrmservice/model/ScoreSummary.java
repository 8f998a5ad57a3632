package com.zennolia.xsrmservice.model;

/**
 * The scores of a report and the range (start, end, key) of the segment it covers.
 */
public class ScoreSummary {
    public int rangeStart;
    public int rangeEnd;
    public int rangeKey;
    public double totalScore;
    public int completeness;
    public int continuity;
    public int pitchAccuracy;
    public int beatAccuracy;
    public int totalDeviation;
}
