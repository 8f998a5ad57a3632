/*
 * On the UI thread, counts the auto-next countdown down by one; at zero it stops the timer, closes
 * the dialog and opens the next phrase, otherwise relabels the button.
 */
package com.zennolia.xsrmservice.ui;

class AutoNextTick implements Runnable {
    final AutoNextTask task;

    AutoNextTick(AutoNextTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        PracticeScreen screen = task.owner;
        if (--screen.autoNextCountdown == 0) {
            PracticeScreen.cancelAutoNext(screen);
            task.dialog.dismiss();
            screen.goToPhrase(screen.startIndex + 1);
        } else {
            task.button.setText("下一练习(" + task.owner.autoNextCountdown + ")");
        }
    }
}
