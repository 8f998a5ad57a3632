/*
 * Runs owner.startRecognition with the captured arguments on whatever thread runs this task. After
 * it returns, the task clears owner.practiceThread and calls the listener's onStop if one is set.
 * If startRecognition throws, neither step happens.
 */
package com.zennolia.xsrmservice;

import java.util.List;

class DeferredTask implements Runnable {
    final boolean flagA;
    final boolean flagB;
    final PlaybackQueue source;
    final List listA;
    final List listB;
    final PracticeSession owner;

    DeferredTask(PracticeSession owner, boolean flagA, boolean flagB, PlaybackQueue source, List listA, List listB) {
        this.owner = owner;
        this.flagA = flagA;
        this.flagB = flagB;
        this.source = source;
        this.listA = listA;
        this.listB = listB;
    }

    @Override
    public void run() {
        owner.startRecognition(flagA, flagB, source, listA, listB);
        owner.practiceThread = null;
        if (owner.listener != null) owner.listener.onStop();
    }
}
