/*
 * Any click submits the owner's result through submitResult; the clicked view is ignored.
 */
package com.zennolia.xsrmservice.ui;

import android.view.View;

class ResultClickListener2 implements View.OnClickListener {
	final ScorePracticeView owner;
	@Override
	public void onClick(View v) {
		owner.submitResult();
	}

	ResultClickListener2(ScorePracticeView owner) {
		this.owner = owner;
	}

}
