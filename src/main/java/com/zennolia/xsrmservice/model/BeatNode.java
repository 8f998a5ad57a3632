package com.zennolia.xsrmservice.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The report marks that fall on one beat, by kind.
 */
public class BeatNode {
    public int beat;
    public List<PhraseItem> pitchMarks = new ArrayList<>();
    public List<PhraseItem> rhythmMarks = new ArrayList<>();
    public List<PhraseItem> timingMarks = new ArrayList<>();
}
