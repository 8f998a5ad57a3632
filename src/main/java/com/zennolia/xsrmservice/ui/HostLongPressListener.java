/*
 * Consumes long presses only while the host is in playback mode, and starts tempo repeat once per
 * press; the host's longPressing flag keeps repeated long-click events from restarting it.
 */
package com.zennolia.xsrmservice.ui;

import android.view.View;

class HostLongPressListener implements View.OnLongClickListener {
    final PracticeView host;

    HostLongPressListener(PracticeView host) {
      this.host = host;
    }

    @Override
    public boolean onLongClick(View view) {
      if(!this.host.isPlaybackMode()) {
         return false;
      } else {
         if(!this.host.longPressing) {
            this.host.longPressing = true;
            this.host.startTempoRepeat();
         }

         return true;
      }
   }
}
