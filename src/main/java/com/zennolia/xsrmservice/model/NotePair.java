package com.zennolia.xsrmservice.model;

/**
 * A cell of the matching grid: a frame position against a score feature, with how the feature's note sets read
 * in that frame, its weight in its path and the path it belongs to. Also used (as Slot) to compare whole paths by
 * their start/end positions and anchor (depth).
 */
public class NotePair {
    public int position;
    public int featureIndex;

    public Reading primaryReading;
    public Reading secondaryReading;
    /** 1, 2 or 3: which of the feature's id sets were read (2 primary, 1 secondary). */
    public int kind;
    public int count;
    public int altCount;
    public int extraCount;

    public int weight;
    public Path2 path;
    public boolean armed;
    public boolean active;
    private boolean matched;

    public int startPos;
    public int endPos;
    public int depth;
    public Path2 target;

    /** The cell's score: the mean weight of the readings it has, 0 with none. */
    public double score() {
        double sum = 0;
        int n = 0;
        if (primaryReading != null) {
            sum += primaryReading.weight;
            n++;
        }
        if (secondaryReading != null) {
            sum += secondaryReading.weight;
            n++;
        }
        return n == 0 ? 0 : sum / n;
    }

    public boolean isMatched() {
        return matched;
    }

    /** Whether the frame's duration fitted the path's pace when the cell was committed. */
    public void setMatched(boolean matched) {
        this.matched = matched;
    }

    public boolean isActive() {
        return active;
    }
}
