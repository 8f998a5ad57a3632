/*
 * Forwards every click to the PracticeView it was built with, whatever view was clicked.
 */
package com.zennolia.xsrmservice.ui;

import android.view.View;

/**
 * A click calls tryIncreaseTempo with the owner's increaseButton.
 */
class ResetClickListener implements View.OnClickListener {

    final PracticeView owner;

    ResetClickListener(PracticeView ownerClass) {
        this.owner = ownerClass;
    }

    @Override
    public void onClick(View v) {

        PracticeView playbackBase = this.owner;
        // The clicked view v is not passed on; the owner's own button is.
        playbackBase.tryIncreaseTempo(playbackBase.increaseButton);
    }
}
