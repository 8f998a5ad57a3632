package com.zennolia.xsrmservice.ui;

import android.view.View;

/**
 * A click passes the owner's listenImage to its onListenClicked handler.
 */
class ControlClickListener implements View.OnClickListener {

    final ScorePracticeView owner;

    ControlClickListener(ScorePracticeView ownerClass) {
        this.owner = ownerClass;
    }

    @Override
    public void onClick(View v) {

        ScorePracticeView playbackBase = this.owner;
        playbackBase.onListenClicked(playbackBase.listenImage);
    }
}
