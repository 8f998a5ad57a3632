/*
 * Clears the host's longPressing flag when a touch is released in playback mode.
 */
package com.zennolia.xsrmservice.ui;

import android.view.MotionEvent;
import android.view.View;

class TouchReleaseListener implements View.OnTouchListener {
    final PracticeView host;

    TouchReleaseListener(PracticeView host) {
        this.host = host;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returning false in both branches leaves the event unconsumed, so the view's other touch
        // handling still runs; outside playback mode nothing changes.
        if (!this.host.isPlaybackMode()) {
            return false;
        } else {
            // ACTION_UP ends the long press
            if (event.getAction() == 1) {
                this.host.longPressing = false;
            }

            return false;
        }
    }
}
