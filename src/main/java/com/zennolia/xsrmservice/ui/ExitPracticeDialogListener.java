/*
 * Dialog button handler that cancels the dialog and then makes the practice screen leave practice
 * through exitPractice.
 */
package com.zennolia.xsrmservice.ui;

import android.content.DialogInterface;

class ExitPracticeDialogListener implements DialogInterface.OnClickListener {
    final ScorePracticeView screen;

    ExitPracticeDialogListener(ScorePracticeView screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
        this.screen.exitPractice();
    }
}
