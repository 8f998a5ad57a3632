/*
 * Click listener that dismisses the given dialog first, then reports practice action 1 to the
 * owner view's result delegate.
 */
package com.zennolia.xsrmservice.ui;

import android.app.AlertDialog;
import android.view.View;

class PracticeExitClickListener implements View.OnClickListener
{
    final PhrasePracticeView2 owner;
    final AlertDialog dialog;

    PracticeExitClickListener(PhrasePracticeView2 owner, AlertDialog dialog)
    {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        owner.resultDelegate.onPracticeAction(1);
    }
}
