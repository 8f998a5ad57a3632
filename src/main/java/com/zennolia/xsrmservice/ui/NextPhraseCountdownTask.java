/*
 * Timer task behind the next-phrase dialog's countdown. Each firing runs on the Timer's own thread
 * and posts a CountdownTickRunnable to the UI thread. While the host has no parent activity, no
 * tick is posted and the count does not move.
 */
package com.zennolia.xsrmservice.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.Button;

import java.util.TimerTask;

class NextPhraseCountdownTask extends TimerTask {
    final AlertDialog dialog;
    final Button button;
    final PracticeHost activity;

    NextPhraseCountdownTask(PracticeHost activity,
                            AlertDialog dialog, Button btnNextPhrase) {
        this.activity = activity;
        this.dialog = dialog;
        this.button = btnNextPhrase;
    }

    @Override
    public void run() {
        // getParentRef is read anew on each firing, so a host without an activity simply skips
        // that second.
        Activity currentParent = activity.getParentRef();
        if (currentParent != null) {
            currentParent.runOnUiThread(new CountdownTickRunnable(this));
        }
    }
}
