/*
 * Click listener that hands the clicked view to the owner's stopAndHide method and does nothing
 * else.
 */
package com.zennolia.xsrmservice.ui;

import android.view.View;

class ForwardingClickListener implements View.OnClickListener {
	final NoteLearningRangePractice owner;

	@Override
	public void onClick(View v) {
		owner.stopAndHide(v);
	}

	ForwardingClickListener(NoteLearningRangePractice owner) {
		this.owner = owner;
	}
}
