package com.zennolia.xsrmservice.ui;

import android.view.View;

/**
 * A click on the repeat button restarts the phrase (onSelectPractice) with it as the source.
 */
class ToggleClickListener implements View.OnClickListener {
	final ScorePracticeView owner;
	@Override
	public void onClick(View v) {owner.onSelectPractice(v);
	}
	ToggleClickListener(ScorePracticeView owner) {
		this.owner = owner;
	}

}
