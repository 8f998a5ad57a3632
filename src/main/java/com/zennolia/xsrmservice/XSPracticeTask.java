package com.zennolia.xsrmservice;

/**
 * A homework task given to the task views: which part and hands to play, how often, and the
 * score a take needs to count.
 */
public class XSPracticeTask {
    public long task_id;
    public int passingScore;
    public boolean has_selection;
    public int start_index;
    public int end_index;
    public int hand_mode;
    public int practiced_count;
    public int total_count;

    /**
     * Done once it has been played the required number of times.
     */
    public boolean isFinished() {
        return practiced_count >= total_count;
    }
}
