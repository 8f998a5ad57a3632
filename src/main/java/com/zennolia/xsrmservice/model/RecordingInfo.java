package com.zennolia.xsrmservice.model;

/**
 * Which piece and mode a recording was of, and how it scored.
 */
public class RecordingInfo {
    public int bookId;
    public int pieceId;
    public int playMode;
    public double totalScore;
    public int completeness;
    public int continuity;
    public int pitchAccuracy;
    public int beatAccuracy;
    public int totalDeviation;
}
