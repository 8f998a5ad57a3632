package com.zennolia.xsrmservice.model;

import java.util.List;

/**
 * A stretch of playing cut out for analysis: the loud audio chunks from its start index, the notes heard, their
 * pairs with the score, the recording's info and the report items found.
 */
public class Performance {
    public int index;
    public RecordingInfo info;
    public List<AudioChunk> chunks;
    public List<NoteEvent> notes;
    public List<NotePair> pairs;
    public List<PhraseItem> phraseItems;

    public List<PhraseItem> getPhraseItems() {
        return phraseItems;
    }
}
