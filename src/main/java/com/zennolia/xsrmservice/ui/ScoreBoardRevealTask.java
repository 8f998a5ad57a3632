/*
 * Timer task that hops onto the host activity's UI thread to blink the score system where a note
 * starts and, unless the practice was cancelled, show the tip animation. If the host's activity
 * reference is null, nothing happens.
 */
package com.zennolia.xsrmservice.ui;

import android.app.Activity;
import android.view.View;

import com.zennolia.xsrmservice.model.Criteria;

import java.util.TimerTask;

class ScoreBoardRevealTask extends TimerTask {

    final PracticeHost host;
    final Criteria item;
    
    ScoreBoardRevealTask(PracticeHost host, Criteria item) {
        this.host = host;
        this.item = item;
    }
    
    @Override
    public void run() {
        Activity activity = host.getParentRef();
        if (activity != null) {
            // Run on UI thread
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Indexes systemViews by the note's startIndex, so that index must exist
                    // whenever scoreView is set.
                    if (host.scoreView != null) {
                        host.scoreView.systemViews.get(item.startIndex).startBlink(2);
                    }
                    if (host.cancelled == false) {
                        host.tipGif.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }
}
