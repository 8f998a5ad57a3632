/*
 * One countdown step, run on the UI thread. It lowers the host's countdownSeconds and writes the
 * seconds left into the next-phrase button. At zero it cancels the timer, dismisses the dialog and
 * opens phrase startIndex + 1.
 */
package com.zennolia.xsrmservice.ui;

class CountdownTickRunnable implements Runnable {
    final NextPhraseCountdownTask task;

    CountdownTickRunnable(NextPhraseCountdownTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        PracticeHost activity = this.task.activity;
        int i = activity.countdownSeconds - 1;
        activity.countdownSeconds = i;
        // At zero, goToPhrase replaces the button text, so the text update below runs only for
        // counts above zero; from 3 the button shows (2), then (1).
        if (i == 0) {
            PracticeHost.cancelPhraseTimer(this.task.activity);
            this.task.dialog.dismiss();
            PracticeHost activity2 = this.task.activity;
            activity2.goToPhrase(activity2.startIndex + 1);
            return;
        }
        this.task.button.setText("下一练习(" + this.task.activity.countdownSeconds + ")");
    }
}
