/*
 * Click handler that dismisses the AlertDialog given to its constructor, whichever view was
 * clicked, so it can serve as any dialog's close button.
 */
package com.zennolia.xsrmservice.ui;

import android.app.AlertDialog;
import android.view.View;

class DialogDismissListener2 implements View.OnClickListener {
    final AlertDialog dialog;

    DialogDismissListener2(ScorePlayView2 adapter, AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
    }
}
