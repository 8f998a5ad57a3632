package com.zennolia.xsrmservice.ui;

import android.view.View;

/**
 * Any click closes the owner's message dialog. The clicked view is ignored.
 */
class ControlClickListener2 implements View.OnClickListener {
	final ScorePlayRealPage owner;
	@Override
	public void onClick(View v) {
		owner.dismissMessageDialog();
	}
	ControlClickListener2(ScorePlayRealPage owner) {
		this.owner = owner;
	}

}
