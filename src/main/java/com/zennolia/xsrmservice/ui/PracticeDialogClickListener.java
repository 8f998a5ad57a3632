/*
 * Any click closes the dialog first and then reports practice action 1 to the host's
 * resultDelegate; the clicked view is ignored.
 */
package com.zennolia.xsrmservice.ui;

import android.app.AlertDialog;
import android.view.View;

class PracticeDialogClickListener implements View.OnClickListener {
	final PhrasePracticeView2 host;
	final AlertDialog dialog;

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		host.resultDelegate.onPracticeAction(1);
	}

	PracticeDialogClickListener(PhrasePracticeView2 view, AlertDialog dialog) {
		this.host = view;
		this.dialog = dialog;
	}

}
