/*
 * Click listener that only dismisses the dialog it was built with; the ScorePlayView2 argument is
 * accepted but not stored.
 */
package com.zennolia.xsrmservice.ui;

import android.app.AlertDialog;
import android.view.View;

class CloseDialogListener implements View.OnClickListener {
    final AlertDialog dialog;

    CloseDialogListener(ScorePlayView2 a, AlertDialog dialog)
    {
        this.dialog = dialog;
    }
	
    @Override
    public void onClick(View view)
    {
        dialog.dismiss();
    }
}
