package com.zennolia.xsrmservice.ui;

import android.app.Activity;
import android.view.View;

import com.zennolia.xsrmservice.model.Criteria;

import java.util.TimerTask;

/**
 * Runs on the timer thread, so the view changes are posted to the UI thread. Nothing happens once
 * the activity is gone.
 */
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
                    ScoreView p = owner.doodleView;

                    if (p != null) {
                        Criteria f = answer;
                        // The piece state is set even when cancelled; only delayedView depends on
                        // cancelled.
                        p.pieceViews.get(f.startIndex).setState(2);
                    }

                    if (!owner.cancelled) {
                        owner.delayedView.setVisibility(View.VISIBLE);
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
