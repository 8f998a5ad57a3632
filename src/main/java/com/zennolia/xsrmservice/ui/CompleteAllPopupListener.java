package com.zennolia.xsrmservice.ui;

import android.view.View;

import com.zennolia.xsrmservice.holy.popupdialog.CompleteAllPopup;

class CompleteAllPopupListener implements CompleteAllPopup.CompleteAllListener {

	final ControlBar controlBar;

	CompleteAllPopupListener(ControlBar controlBar) {
		this.controlBar = controlBar;
	}

	@Override
	public void onChoice(int index) {
		// Choice 0 starts the passes again from 0 once all are done and replays the phrase. It then
		// starts the next pass after 100 ms and shows play state 3 after 4 s.
		if (index == 0) {
			if (controlBar.completedCount >= controlBar.totalPlayCount) {
				controlBar.completedCount = 0;
				controlBar.updateProgress();
			}
			controlBar.goToPhrase(controlBar.startIndex);
			controlBar.postDelayed(new Runnable() {
				public void run() {
					controlBar.stopAndHide((View) null);
				}
			}, 100L);
			controlBar.postDelayed(new Runnable() {
				public void run() {
					controlBar.updatePlayState(3);
				}
			}, 4000L);
		} else {
			// Any other choice leaves the practice.
			controlBar.exitPractice();
		}
	}
}
