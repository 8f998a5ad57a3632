/*
 * Touch listener paired with the long-press listener. In playback mode an ACTION_UP (action 1)
 * clears longPressing. It always returns false, so clicks and long clicks still fire.
 */
package com.zennolia.xsrmservice.ui;

import android.view.MotionEvent;
import android.view.View;

class PracticeTouchListener implements View.OnTouchListener {
    final PracticeScreen2 screen;

    PracticeTouchListener(PracticeScreen2 practiceScreen) {
        this.screen = practiceScreen;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (!this.screen.isPlaybackMode()) {
            return false;
        }
        if (motionEvent.getAction() == 1) {
            this.screen.longPressing = false;
        }
        return false;
    }
}
