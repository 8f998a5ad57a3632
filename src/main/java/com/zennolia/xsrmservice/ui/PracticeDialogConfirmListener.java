/*
 * Any click cancels the host's countdown, closes the dialog and then restarts the host's practice
 * with false, in that order, through PhrasePracticeView2's static helpers.
 */
package com.zennolia.xsrmservice.ui;

import android.app.AlertDialog;
import android.view.View;

class PracticeDialogConfirmListener implements View.OnClickListener {

	final PhrasePracticeView2 host;
	final AlertDialog dialog;

	@Override
	public void onClick(View v) {
		PhrasePracticeView2.cancelCountdown(host);
		dialog.dismiss();
		PhrasePracticeView2.restartPractice(host, false);
	}

	PracticeDialogConfirmListener(PhrasePracticeView2 view, AlertDialog dialog) {
		this.host = view;
		this.dialog = dialog;
	}

}
