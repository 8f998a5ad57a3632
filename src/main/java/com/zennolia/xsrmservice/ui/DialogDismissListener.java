/*
 * Click listener that dismisses the given AlertDialog; the host view passed to the constructor is
 * not kept.
 */
package com.zennolia.xsrmservice.ui;

import android.app.AlertDialog;
import android.view.View;

class DialogDismissListener implements View.OnClickListener {
	final AlertDialog dialog;

	@Override
	public void onClick(View view) {
		dialog.dismiss();
	}

	DialogDismissListener(ScorePlayView host, AlertDialog dialog) {
		this.dialog = dialog;
	}
}
