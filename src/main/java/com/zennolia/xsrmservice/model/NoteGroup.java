package com.zennolia.xsrmservice.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A run of consecutive notes (by note index) and its total duration (ms).
 */
public class NoteGroup {
    public final List<NoteEvent> notes = new ArrayList<>();
    public final List<Integer> indices = new ArrayList<>();
    public double duration;

    public void add(NoteEvent note, int index, double weight) {
        notes.add(note);
        indices.add(index);
        duration += note.duration;
    }

    /** Scales the frequency heard for each note of the run (0.5 brings an octave down). */
    public void applyFactor(double factor) {
        for (NoteEvent note : notes)
            note.frequency *= factor;
    }
}
