package com.zennolia.xsrmservice.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A note the voice segmenter cut from the recorded frames: its records (one per frame), times (ms), pitch range,
 * frequency, length and the gap after it, its accents and tempo marks, and its links to the notes before and after.
 */
public class NoteEvent {

    /** A stress on the note. */
    public static class Accent {
        public double level;
    }

    /** A tempo heard within the note. */
    public static class Tempo {
        public double bpm;
    }

    public List<TrackRecord> records = new ArrayList<>();
    public NoteEvent next;
    public NoteEvent nextLink;
    public NoteEvent prevLink;
    public NoteEvent previous;
    public boolean leading;
    public int group;
    public int matchedIndex = -1;
    public boolean continued;
    public boolean merged;

    public long start;
    public long time;
    public long firstTime;
    public long lastTime;
    public long startTime;
    public long endTime;
    public long duration;
    public double minPitch;
    public double maxPitch;
    public double frequency;
    public double length;
    public double gap;
    public Accent accent;
    public Accent altAccent;
    public List<Tempo> tempos;

    public double getLength() {
        return length;
    }

    /** The note's share of its sequence: the time up to the next note's start. */
    public double getWeight() {
        return time;
    }

    /** Where the note's share ends. */
    public double getEnd() {
        return start + time;
    }

    /** Moves the note's times by ms. */
    public void offset(int ms) {
        start += ms;
        startTime += ms;
        endTime += ms;
        firstTime += ms;
        lastTime += ms;
    }

    /** Time (ms) from the end of a to the start of b. */
    public static long gapBetween(NoteEvent a, NoteEvent b) {
        return b.startTime - a.endTime;
    }
}
