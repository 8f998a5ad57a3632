/*
 * Closes the AlertDialog it was given whenever the view it is attached to is clicked.
 */
package com.zennolia.xsrmservice.ui;

import android.app.AlertDialog;
import android.view.View;

class CancelDialogListener implements View.OnClickListener {

    final AlertDialog dialog;
    
    CancelDialogListener(ScorePlayView host, AlertDialog d) {
        this.dialog = d;
    }
    
    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
