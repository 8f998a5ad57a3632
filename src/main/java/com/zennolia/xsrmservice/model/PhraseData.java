package com.zennolia.xsrmservice.model;

import java.util.List;

/**
 * A phrase picked for practice: its beats, first note, hands and notes.
 */
public class PhraseData {
    public int startBeat;
    public int endBeat;
    public int startIndex;
    public int hands;
    public List<Criteria> notes;
}
