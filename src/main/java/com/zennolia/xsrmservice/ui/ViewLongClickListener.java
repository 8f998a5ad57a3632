/*
 * Long-click handler that starts the host's tempo repeat only in playback mode. Outside playback
 * it returns false, leaving the press unconsumed. host.longPressing makes repeated long presses
 * return true without starting a second loop.
 */
package com.zennolia.xsrmservice.ui;

import android.view.View;

    class ViewLongClickListener implements View.OnLongClickListener {
        final PracticeScreen2 host;

        ViewLongClickListener(PracticeScreen2 viewHost) {
            this.host = viewHost;
        }

        @Override
        public boolean onLongClick(View v) {
            if (!host.isPlaybackMode()) {
                return false;
            } else if (host.longPressing) {
                return true;
            }
            host.longPressing = true;
            host.startTempoRepeat();
            return true;
        }
    }
