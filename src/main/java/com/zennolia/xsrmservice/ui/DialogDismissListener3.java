/*
 * Click handler for a phrase-practice dialog that cancels the owner's countdown, dismisses the
 * dialog, then moves the owner on to its next phrase, in that order, through PhrasePracticeView2's
 * static helpers.
 */
package com.zennolia.xsrmservice.ui;

import android.app.AlertDialog;
import android.view.View;

class DialogDismissListener3 implements View.OnClickListener {
    final PhrasePracticeView2 owner;
    final AlertDialog dialog;

    DialogDismissListener3(PhrasePracticeView2 a, AlertDialog dialog)
    {
        owner = a;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view)
    {
        PhrasePracticeView2.cancelCountdown(owner);
        dialog.dismiss();
        PhrasePracticeView2.nextPhrase(owner);
    }
}
