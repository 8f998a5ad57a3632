package com.zennolia.xsrmservice.ui;

import android.view.View;

/**
 * Forwards the click to the owner's onCompleteClick.
 */
class CompleteClickListener implements View.OnClickListener {
    final ScorePracticeView owner;

    @Override
    public void onClick(View v) {
        this.owner.onCompleteClick();
    }

    CompleteClickListener(ScorePracticeView owner) {
        this.owner = owner;
    }
}
