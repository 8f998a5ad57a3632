package com.zennolia.xsrmservice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The keys heard since a practice run began: for each key (0..87) every frame that held it (NoteEvent: time and
 * energy), whether a beat has already taken its strike (BeatMatcher sets done, so one strike matches one beat), and
 * which score note used which of its hearings (markUsed), so that one hearing is not counted for two notes.
 */
public class PitchTracker {
    public static class KeySlot {
        public boolean done;
        public List<NoteEvent> events = new ArrayList<>();
        /** hearing time -> index of the note that used it */
        final Map<Long, Integer> used = new HashMap<>();
    }

    public final KeySlot[] slots = new KeySlot[88];

    public PitchTracker() {
        for (int i = 0; i < slots.length; i++) slots[i] = new KeySlot();
    }

    /** Records a hearing at the frame's start for every key the frame holds. */
    public void add(TrackInfo info) {
        for (int i = 0, n = info.notes.size(); i < n; i++) {
            CalibrationSample s = info.notes.get(i);
            if (s.key >= 0 && s.key < slots.length) slots[s.key].events.add(new NoteEvent(info.startTime, s.energy));
        }
    }

    /** The key's hearings, oldest first; null outside 0..87. */
    public List<NoteEvent> getEvents(int key) {
        return key >= 0 && key < slots.length ? slots[key].events : null;
    }

    /** Marks the key's hearing at time as used by the note. */
    public void markUsed(int key, long time, int noteIndex) {
        if (key >= 0 && key < slots.length) slots[key].used.put(time, noteIndex);
    }

    /** Whether the note has used a hearing of the key. */
    public boolean isUsedBy(int key, int noteIndex) {
        return key >= 0 && key < slots.length && slots[key].used.containsValue(noteIndex);
    }

    /** Whether the key's hearing at time has been used by some note. */
    public boolean isUsedAt(int key, long time) {
        return key >= 0 && key < slots.length && slots[key].used.containsKey(time);
    }

    public void reset() {
        for (KeySlot slot : slots) {
            slot.done = false;
            slot.events.clear();
            slot.used.clear();
        }
    }

    public void clear() {
        reset();
    }
}
