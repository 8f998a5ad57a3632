package com.zennolia.xsrmservice.model;

import java.util.List;

/**
 * A practice report: its summary scores, the note marks and the details handed on as the result's extraData.
 */
public class Report {
    public ScoreSummary summary;
    public List<NoteResult> notes;
    /** the report's error items (PhraseItem types), as the views mark them */
    public List<PhraseItem> items;
    public Object extraData;
}
