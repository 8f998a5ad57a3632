/*
 * Keeps its owning PracticeSession for removeScoreView and declares no methods itself.
 */
package com.zennolia.xsrmservice;

class ScoreViewCallback implements removeScoreView {
    final PracticeSession owner;

    ScoreViewCallback(PracticeSession owner) {
        this.owner = owner;
    }

}
