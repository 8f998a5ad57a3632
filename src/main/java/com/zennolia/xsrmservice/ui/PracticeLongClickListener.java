/*
 * Long-press handler that works only in playback mode: the first long press sets longPressing and
 * starts the repeated increment. PracticeTouchListener clears the flag on release. Outside
 * playback it returns false, leaving the press unconsumed.
 */
package com.zennolia.xsrmservice.ui;

import android.view.View;

class PracticeLongClickListener implements View.OnLongClickListener {
    final PracticeScreen2 screen;

    PracticeLongClickListener(PracticeScreen2 practiceScreen) {
        this.screen = practiceScreen;
    }

    @Override
    public boolean onLongClick(View view) {
        if (!this.screen.isPlaybackMode()) {
            return false;
        }
        PracticeScreen2 practiceScreen = this.screen;
        if (!practiceScreen.longPressing) {
            practiceScreen.longPressing = true;
            practiceScreen.startPlusRepeat();
        }
        return true;
    }
}
