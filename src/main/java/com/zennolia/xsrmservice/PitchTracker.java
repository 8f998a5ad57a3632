package com.zennolia.xsrmservice;

import java.util.ArrayList;
import java.util.List;

/**
 * The keys heard since a practice run began: for each key (0..87) the times it was struck, and whether a beat has
 * already taken its strike (BeatMatcher sets done so one strike matches one beat).
 */
public class PitchTracker {
    public static class Strike {
        public long time;
        public double volume;

        Strike(long time, double volume) {
            this.time = time;
            this.volume = volume;
        }
    }

    public static class KeySlot {
        public boolean done;
        public List<Strike> events = new ArrayList<>();
    }

    public final KeySlot[] slots = new KeySlot[88];

    public PitchTracker() {
        for (int i = 0; i < slots.length; i++) slots[i] = new KeySlot();
    }

    /** Records a strike at the frame's start for every key the frame holds. */
    public void add(TrackInfo info) {
        for (int i = 0, n = info.notes.size(); i < n; i++) {
            CalibrationSample s = info.notes.get(i);
            if (s.key >= 0 && s.key < slots.length) slots[s.key].events.add(new Strike(info.startTime, s.volume));
        }
    }

    public void reset() {
        for (KeySlot slot : slots) {
            slot.done = false;
            slot.events.clear();
        }
    }

    public void clear() {
        reset();
    }
}
