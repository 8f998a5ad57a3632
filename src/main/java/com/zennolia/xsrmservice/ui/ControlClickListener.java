package com.zennolia.xsrmservice.ui;

import android.view.View;

/**
 * A click on the listen image passes it to the owner's onListenClick handler.
 */
class ControlClickListener implements View.OnClickListener {

    final ScorePracticeView owner;

    ControlClickListener(ScorePracticeView ownerClass) {
        this.owner = ownerClass;
    }

    @Override
    public void onClick(View v) {

        ScorePracticeView playbackBase = this.owner;
        playbackBase.onListenClick(v);
    }
}
