package com.zennolia.xsrmservice.model;

import java.util.Set;

/**
 * One item of a practice report: its type (1 range start, 2 range end, 5.. errors), the note it is about, the
 * report's beat range and data, expected and actual value, and the right/left-hand notes it marks.
 */
public class PhraseItem {
    public int type;
    public int noteIndex;
    public int value;
    public int level;
    public int deviation;
    public int expectedValue;
    public int actualValue;

    public int beatStart;
    public int beatEnd;
    public int dataA;
    public int dataB;
    public Set<Integer> rightMarks;
    public Set<Integer> leftMarks;

    public int getNoteIndex() {
        return noteIndex;
    }

    public int getCriteriaIndex() {
        return noteIndex;
    }

    /** Position of a range mark read from a report: its first beat. */
    public int index() {
        return beatStart;
    }
}
