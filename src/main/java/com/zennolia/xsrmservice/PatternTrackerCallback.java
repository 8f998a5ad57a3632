package com.zennolia.xsrmservice;

/**
 * Holds the owning session for Voice.Callback2; adds nothing else.
 */
class PatternTrackerCallback implements Voice.Callback2 {
    final PracticeSession owner;

    PatternTrackerCallback(PracticeSession owner) {
        this.owner = owner;
    }

}
