package com.zennolia.xsrmservice.model;

import java.util.List;

/**
 * A finished recording's scores and its report items.
 */
public class RecordingResult {
    public RecordingInfo info;
    public List<PhraseItem> phraseItems;
}
