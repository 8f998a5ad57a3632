/*
 * Closes the held dialog and then calls exitPractice on the host view, so the dialog is gone
 * before the practice session is left.
 */
package com.zennolia.xsrmservice.ui;

import android.app.AlertDialog;
import android.view.View;

class ExitPracticeDismissListener implements View.OnClickListener {
    final PhrasePracticeView2 host;
    final AlertDialog dialog;

    ExitPracticeDismissListener(PhrasePracticeView2 host, AlertDialog dialog) {
      this.host = host;
      this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
      this.dialog.dismiss();
      this.host.exitPractice();
   }
}
