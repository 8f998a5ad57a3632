/*
 * Dialog button handler: while the owning ScorePlayView has no download running, it empties its
 * downloadButtons and closes the dialog; otherwise the click does nothing.
 */
package com.zennolia.xsrmservice.ui;

import android.app.AlertDialog;
import android.view.View;

class ClearAnswersClickListener implements View.OnClickListener {

	final ScorePlayView scoreAct;
	final AlertDialog dialog;

	ClearAnswersClickListener(ScorePlayView scoreAct, AlertDialog dialog) {
		this.scoreAct = scoreAct;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		if (!scoreAct.downloadIdle) {
			return;
		}

		scoreAct.downloadButtons.clear();
		this.dialog.dismiss();
	}

}
