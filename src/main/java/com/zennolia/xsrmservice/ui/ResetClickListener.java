package com.zennolia.xsrmservice.ui;

import android.view.View;

/**
 * A click calls tryIncreaseTempo with the owner's increaseButton, using the owner as a
 * PlaybackBase.
 */
class ResetClickListener implements View.OnClickListener {

    final PracticeFreePlayActivity owner;

    ResetClickListener(PracticeFreePlayActivity ownerClass) {
        this.owner = ownerClass;
    }

    @Override
    public void onClick(View v) {

        PlaybackBase playbackBase = this.owner;
        playbackBase.tryIncreaseTempo(playbackBase.increaseButton);
    }
}
