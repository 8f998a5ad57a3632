package com.zennolia.xsrmservice.ui;

import android.view.View;

/**
 * Forwards any click to the owner's handleControlClick. The clicked view is ignored.
 */
class ControlClickListener2 implements View.OnClickListener {
	final ScorePlayRealPage owner;
	@Override
	public void onClick(View v) {
		owner.handleControlClick();
	}
	ControlClickListener2(ScorePlayRealPage owner) {
		this.owner = owner;
	}

}
