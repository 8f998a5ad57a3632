/*
 * Click handler that closes the alert dialog and then leaves the practice screen. Both references
 * are fixed when the handler is built.
 */
package com.zennolia.xsrmservice.ui;

import android.app.AlertDialog;
import android.view.View;

class DismissExitClickListener implements View.OnClickListener {
    final AlertDialog dialog;
    final PhrasePracticeView2 practice;

    DismissExitClickListener(PhrasePracticeView2 practice, AlertDialog dialog) {
        this.practice = practice;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before exitPractice runs, so it is already closed when the
        // practice screen leaves.
        this.dialog.dismiss();
        this.practice.exitPractice();
    }
}
