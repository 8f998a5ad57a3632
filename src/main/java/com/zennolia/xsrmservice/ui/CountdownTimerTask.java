/*
 * Counts down a beat lead-in, one step per timer tick: each tick lowers the presenter's
 * beatCountdown and shows the new number in beatHintPopup, and on reaching zero it calls a() on
 * that popup and cancels the presenter's beat timer.
 */
package com.zennolia.xsrmservice.ui;

import android.app.Activity;

import java.util.TimerTask;

class CountdownTimerTask extends TimerTask {
    final ScorePlaySvgUnison presenter;
    final Activity activity;

    CountdownTimerTask(ScorePlaySvgUnison presenter, Activity activity) {
        this.presenter = presenter;
        this.activity = activity;
    }

    @Override
    public void run() {
        // TimerTask.run executes on the Timer's own thread, so the counter and popup are only
        // touched inside this UI-thread runnable; with beatCountdown 3 the ticks show 2, then 1,
        // then stop.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int counter = presenter.beatCountdown - 1;
                presenter.beatCountdown = counter;
                if (counter == 0) {
                    presenter.beatHintPopup.a();
                    presenter.cancelBeatTimer();
                } else {
                    presenter.beatHintPopup.b(String.valueOf(counter));
                }
            }
        });
    }

}
