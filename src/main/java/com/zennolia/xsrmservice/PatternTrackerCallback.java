package com.zennolia.xsrmservice;

/**
 * Holds the owning session for PatternTracker.Callback2; adds nothing else.
 */
class PatternTrackerCallback implements PatternTracker.Callback2 {
    final PracticeSession owner;

    PatternTrackerCallback(PracticeSession owner) {
        this.owner = owner;
    }

}
