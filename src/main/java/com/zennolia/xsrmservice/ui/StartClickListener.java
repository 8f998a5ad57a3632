package com.zennolia.xsrmservice.ui;

import android.view.View;
import android.widget.ImageView;

/**
 * Forwards any click to the owner's onStartClicked.
 */
class StartClickListener implements View.OnClickListener {

	final NoteTeachingPracticeView owner;
	@Override
	public void onClick(View v) {
		ImageView themImage = owner.guideView;
		owner.stopAndHide(themImage);
	}

	StartClickListener(NoteTeachingPracticeView owner) {
		this.owner = owner;
	}
}
