package com.zennolia.xsrmservice.ui;

import android.app.Activity;
import android.view.View;

class ExitPracticeClickListener implements View.OnClickListener {
	final PracticeView owner;
	final Activity activity;

	@Override
	public void onClick(View view) {
		// The command being handled (the queue's head) is finished before exitPractice runs.
		owner.drainCommandQueue(owner.commandQueue.peekFirst());
		owner.exitPractice();

		// The activity is finished only if the owner asks for it and an activity was given.
		if(owner.finishOnExit&&activity!=null) {
			activity.finish();
		}
	}

	ExitPracticeClickListener(PracticeView owner, Activity activity) {
		this.owner = owner;
		this.activity = activity;
	}
}
