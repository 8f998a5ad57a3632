/*
 * Button handler that stops the owner's playback, resets its play state and only then dismisses
 * the query dialog, in that fixed order.
 */
package com.zennolia.xsrmservice.ui;

import android.view.View;

class DismissAfterPracticeListener implements View.OnClickListener {

	final ScorePlayView2 scoreAct;

	DismissAfterPracticeListener(ScorePlayView2 scoreAct) {
		this.scoreAct = scoreAct;
	}

	@Override
	public void onClick(View view) {
		scoreAct.stopPlayback();
		
		scoreAct.resetPlayState();
		scoreAct.queryDialog.dismiss();
	}

}
