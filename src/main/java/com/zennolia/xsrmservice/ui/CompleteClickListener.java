/*
 * Click handler that hands a tap on to the practice screen given at construction and calls its
 * finish-practice handling, nothing else.
 */
package com.zennolia.xsrmservice.ui;

import android.view.View;

/**
 * Forwards the click to the owner's onFinishPractice.
 */
class CompleteClickListener implements View.OnClickListener {
    final ScorePracticeView owner;

    @Override
    public void onClick(View v) {
        this.owner.onFinishPractice();
    }

    CompleteClickListener(ScorePracticeView owner) {
        this.owner = owner;
    }
}
