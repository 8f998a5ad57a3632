package com.zennolia.xsrmservice.model;

import android.util.SparseArray;

import java.util.Set;

/**
 * What timing analysis found in a performance: the beat length, whether it was played an octave (or two) off,
 * the notes held too long (by note index, with their criteria index), and whether some note was not played.
 */
public class TempoAnalysis {
    public double msPerBeat;
    public boolean octaveUp;
    public boolean octaveDown;
    public boolean twoOctavesUp;
    public Set<NoteEvent> longNotes;
    public SparseArray<Integer> heldNotes;
    public boolean hasUnplayed;
}
