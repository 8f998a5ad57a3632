package com.zennolia.xsrmservice.ui;

import android.view.View;
import android.widget.ImageView;

/**
 * Forwards any click on the start button to the owner's start/pause step (stopAndHide).
 */
class StartClickListener implements View.OnClickListener {

	final NoteLearningRangePractice owner;
	@Override
	public void onClick(View v) {
		ImageView themImage = owner.startImage;
		owner.stopAndHide(v);
	}

	StartClickListener(NoteLearningRangePractice owner) {
		this.owner = owner;
	}
}
