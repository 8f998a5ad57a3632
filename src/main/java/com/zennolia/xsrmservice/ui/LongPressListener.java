/*
 * Long-press handler that acts only in playback mode, starting the owner's repeating plus action
 * once and using the owner's longPressing flag so later long presses do not start it again.
 */
package com.zennolia.xsrmservice.ui;

import android.view.View;

class LongPressListener implements View.OnLongClickListener {
    final PracticeView owner;

    LongPressListener(PracticeView page)
    {
        owner = page;
    }

    @Override
    public boolean onLongClick(View view)
    {
        if (!owner.isPlaybackMode()) {
            return false;
        }
        if (!owner.longPressing) {
            owner.longPressing = true;
            owner.startPlusRepeat();
        }
        return true;
    }
}
