/*
 * Click handler whose only effect is dismissing the owning ScorePlayView2's query dialog.
 */
package com.zennolia.xsrmservice.ui;

import android.view.View;

class DismissDialogClickListener implements View.OnClickListener {

	final ScorePlayView2 scoreAct;

	DismissDialogClickListener(ScorePlayView2 scoreAct) {
		this.scoreAct = scoreAct;
	}

	@Override
	public void onClick(View view) {
		scoreAct.queryDialog.dismiss();
	}

}
