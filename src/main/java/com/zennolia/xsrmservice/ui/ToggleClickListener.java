package com.zennolia.xsrmservice.ui;

import android.view.View;

/**
 * Any click selects practice as if repeatButton was the source.
 */
class ToggleClickListener implements View.OnClickListener {
	final ScorePracticeView owner;
	@Override
	public void onClick(View v) {owner.onSelectPractice(owner.repeatButton);
	}
	ToggleClickListener(ScorePracticeView owner) {
		this.owner = owner;
	}

}
