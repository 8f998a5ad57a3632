/*
 * Handles a click on a dialog button by closing the dialog first and then restarting the owner's
 * phrase practice through the static PhrasePracticeView2.restartPractice, passing false.
 */
package com.zennolia.xsrmservice.ui;

import android.app.AlertDialog;
import android.view.View;

class CancelClickListener implements View.OnClickListener {
    final PhrasePracticeView2 owner;
    final AlertDialog dialog;

    CancelClickListener(PhrasePracticeView2 owner, AlertDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
        PhrasePracticeView2.restartPractice(this.owner, false);
    }
}
