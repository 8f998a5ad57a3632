/*
 * Dialog button handler that dismisses the dialog and then restarts the owner's practice through
 * the static PhrasePracticeView2.restartPractice with false.
 */
package com.zennolia.xsrmservice.ui;

import android.app.AlertDialog;
import android.view.View;

class ResumeDialogClickListener implements View.OnClickListener {
    final PhrasePracticeView2 owner;
    final AlertDialog dialog;

    ResumeDialogClickListener(PhrasePracticeView2 owner, AlertDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        PhrasePracticeView2.restartPractice(this.owner, false);
    }
}
