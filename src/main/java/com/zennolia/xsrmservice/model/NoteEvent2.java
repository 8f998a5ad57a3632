package com.zennolia.xsrmservice.model;

/**
 * A playback message: a state and an amount (slot position and time; or on/off and a position in 1/10000 s),
 * a time stamp, and whether it is a sustain change or a note the player sounded (marker).
 */
public class NoteEvent2 {
    public int state;
    public long amount;
    public long time;
    public boolean sustain;
    public boolean marker;
    public boolean seeking;

    public NoteEvent2(int state, long amount) {
        this.state = state;
        this.amount = amount;
    }

    /** on: 1 or 0 in state; seconds: kept in amount as 1/10000 s (0.25 s gives 2500). */
    public NoteEvent2(boolean on, double seconds, long time) {
        this.state = on ? 1 : 0;
        this.amount = Math.round(seconds * 10000.0);
        this.time = time;
    }
}
