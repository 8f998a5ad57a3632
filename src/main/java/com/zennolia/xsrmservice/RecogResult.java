package com.zennolia.xsrmservice;

/**
 * A recognised frame (keys, gains, times) as the chord-practice screens judge it, with the scores
 * they give it, named as in XSRMPracticeResult.
 */
public class RecogResult extends TrackInfo {
    public int pitch_accuracy;
    public int beat_accuracy;
    public double total_score;
    public long end_time;
    public boolean all_finished;
}
