/*
 * Timer tick for the countdown on a phrase-practice dialog. Each run posts to the UI thread and
 * lowers the page's countdownSeconds by one. While the count is above zero, the new count is shown
 * on the next button. When it reaches zero, the countdown is cancelled, the dialog is closed and
 * the page moves to the next phrase.
 */
package com.zennolia.xsrmservice.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.Button;

import java.util.TimerTask;

class PracticeCountdownTask extends TimerTask {
    final PhrasePracticeView2 page;
    final AlertDialog dialog;
    final Button nextButton;


    PracticeCountdownTask(PhrasePracticeView2 page, AlertDialog dialog, Button nextButton) {
        this.page = page;
        this.dialog = dialog;
        this.nextButton = nextButton;
    }

    @Override
    public void run() {
        final Activity parentRef = this.page.getParentRef();
        // With no parent activity, this tick is dropped and the count stays the same.
        if (parentRef != null) {
            parentRef.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final PhrasePracticeView2 page = PracticeCountdownTask.this.page;
                    final int remaining = --page.countdownSeconds;
                    // Only an exact 0 ends the countdown, so countdownSeconds must start positive;
                    // starting from 3, the first two ticks show 2 and 1 and the third advances.
                    if (remaining == 0) {
                        PhrasePracticeView2.cancelCountdown(page);
                        PracticeCountdownTask.this.dialog.dismiss();
                        PhrasePracticeView2.nextPhrase(PracticeCountdownTask.this.page);
                    } else {
                        PracticeCountdownTask.this.nextButton.setText("\u4e0b\u4e00\u7ec3\u4e60(" + PracticeCountdownTask.this.page.countdownSeconds + ")");
                    }

                }
            });
        }

    }
}
