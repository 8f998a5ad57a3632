package com.zennolia.xsrmservice;

/**
 * A key heard in a strummed chord, as the chord naming weighs it: key is the key as heard, note
 * the same key moved by octaves while the chord is folded, weight its accumulated strength.
 */
public class NoteCandidate {
    public int note;
    public int key;
    public double weight;
    /** the key a fifth below (19 semitones) was heard too */
    public boolean hasFifthBelow;
    /** left out of the chord name */
    public boolean skipped;
}
