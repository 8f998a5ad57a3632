package com.zennolia.xsrmservice;

/**
 * One hearing of a key in a recognised frame, as PitchTracker keeps it: when (the frame's start, ms) and how strongly
 * (the key's energy in that frame).
 */
public class NoteEvent {
    public long time;
    public double energy;

    public NoteEvent(long time, double energy) {
        this.time = time;
        this.energy = energy;
    }
}
