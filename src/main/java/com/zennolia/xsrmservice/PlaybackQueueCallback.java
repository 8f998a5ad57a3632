package com.zennolia.xsrmservice;

import com.zennolia.xsrmservice.model.Report;

/**
 * Holds the owning session for its PlaybackQueue: a finished pass's report goes to the session's report handling.
 */
class PlaybackQueueCallback {
    final PracticeSession owner;

    PlaybackQueueCallback(PracticeSession owner) {
        this.owner = owner;
    }

    void onReport(Report report) {
        PracticeSession.handleReport(owner, report);
    }
}
