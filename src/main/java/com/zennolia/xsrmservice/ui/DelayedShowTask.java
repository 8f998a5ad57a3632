/*
 * Timer task for a practice screen's delayed tip. TimerTask runs on the timer's own thread, so
 * when it fires it posts its view work to the UI thread of the screen's activity, and it does
 * nothing if that activity reference is gone. On the UI thread it blinks the score system at the
 * answer's start index and shows the tip gif.
 */
package com.zennolia.xsrmservice.ui;

import android.app.Activity;
import android.view.View;

import com.zennolia.xsrmservice.model.Criteria;

import java.util.TimerTask;

class DelayedShowTask extends TimerTask {

    final PracticeScreen owner;
    final Criteria answer;


    @Override
    public void run() {
        Activity a = owner.getParentRef();
        if (a != null) {
            a.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ScoreView p = owner.scoreView;

                    if (p != null) {
                        Criteria f = answer;
                        // The system blinks even when cancelled; only the tip gif depends on
                        // cancelled.
                        p.systemViews.get(f.startIndex).startBlink(2);
                    }

                    if (!owner.cancelled) {
                        owner.tipGif.setVisibility(View.VISIBLE);
                    }

                }
            });
        }
    }

    DelayedShowTask(PracticeScreen owner, Criteria f) {
        this.owner = owner;
        answer = f;
    }
}
