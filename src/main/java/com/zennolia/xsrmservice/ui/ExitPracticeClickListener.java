package com.zennolia.xsrmservice.ui;

import android.app.Activity;
import android.view.View;

class ExitPracticeClickListener implements View.OnClickListener {
	final PracticeView owner;
	final Activity activity;

	@Override
	public void onClick(View view) {
		// The pending command is handed over before exitPractice runs.
		owner.acceptBroadcast(owner.pendingCmd);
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
