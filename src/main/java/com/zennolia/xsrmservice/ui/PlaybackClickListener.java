/*
 * On click, asks the host PracticeView to lower the tempo, passing the host's own decreaseButton
 * rather than the clicked view.
 */
package com.zennolia.xsrmservice.ui;

import android.view.View;

class PlaybackClickListener implements View.OnClickListener {
    final PracticeView host;

    PlaybackClickListener(PracticeView host) {
        this.host = host;
    }

    @Override
    public void onClick(View view) {
        PracticeView host = this.host;
        host.tryDecreaseTempo(host.decreaseButton);
    }
}
