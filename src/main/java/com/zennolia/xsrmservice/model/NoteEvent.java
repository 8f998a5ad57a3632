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
    /** The audio block the note starts in (that of its first record). */
    public int chunkIndex;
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

    /**
     * Takes the note's times and frequency from its records: it starts at the first record and ends at the last;
     * the first {@code frames} records are its onset, so the frequency is the mean over the records after them
     * (over all records when there are no more than that).
     */
    public void applyThreshold(int frames) {
        if (records.isEmpty())
            return;
        TrackRecord first = records.get(0);
        TrackRecord last = records.get(records.size() - 1);
        start = startTime = firstTime = first.frameTime;
        lastTime = last.frameTime;
        endTime = Math.max(last.endTime, last.frameTime);
        length = endTime - startTime;
        int from = records.size() > frames ? frames : 0;
        double sum = 0;
        int n = 0;
        for (int i = from; i < records.size(); i++) {
            TrackRecord record = records.get(i);
            if (record.pitch != null) {
                sum += record.pitch.frequency;
                n++;
            }
        }
        if (n > 0)
            frequency = sum / n;
    }

    /** A finished note: its times and frequency as applyThreshold gives them, the duration its length. */
    public void trim(int frames) {
        applyThreshold(frames);
        duration = endTime - startTime;
    }

    /**
     * Where a run of records splits between a note at frequency f1 and the next at f2: going on from index
     * {@code from}, the last record nearer f1 than f2 before {@code window} records in a row are nearer f2 (a
     * shorter run nearer f2 is taken as a glitch of the note). -1 when no record from there is nearer f1.
     */
    public static int findSplit(double f1, double f2, int from, List<TrackRecord> records, int window) {
        int split = -1;
        int nearSecond = 0;
        for (int i = Math.max(0, from); i < records.size() && nearSecond < window; i++) {
            TrackRecord record = records.get(i);
            double f = record.pitch == null ? 0 : record.pitch.frequency;
            if (f > 0 && Math.abs(Math.log(f / f1)) <= Math.abs(Math.log(f / f2))) {
                split = i;
                nearSecond = 0;
            } else {
                nearSecond++;
            }
        }
        return split;
    }
}
