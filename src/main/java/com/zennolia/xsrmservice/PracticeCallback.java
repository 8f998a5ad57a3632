package com.zennolia.xsrmservice;

import com.zennolia.xsrmservice.model.Performance;
import com.zennolia.xsrmservice.model.PhraseItem;
import com.zennolia.xsrmservice.model.RecordingResult;

import java.util.List;

/** What a practice session is to the parts it drives (phrase tracker, queues); they call it back. */
public interface PracticeCallback {
    /** An echo segment's finished pass, to be timed; the session then has the segment evaluate it. */
    void analyzePerformance(Performance performance);

    /** The scores of an evaluated pass and its items. */
    void buildPracticeResult(RecordingResult results, List<PhraseItem> phrases);
}
