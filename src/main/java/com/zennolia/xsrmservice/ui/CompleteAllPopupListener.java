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
		// Choice 0 wraps to the first piece once past the last one. It then hides the controls
		// after 100 ms and starts a countdown from 3 after 4 s.
		if (index == 0) {
			if (controlBar.pieceIndex >= controlBar.pieceCount) {
				controlBar.pieceIndex = 0;
				controlBar.loadCurrentPiece();
			}
			controlBar.setSection(controlBar.currentSection);
			controlBar.postDelayed(new Runnable() {
				public void run() {
					controlBar.stopAndHide((View) null);
				}
			}, 100L);
			controlBar.postDelayed(new Runnable() {
				public void run() {
					controlBar.startCountdown(3);
				}
			}, 4000L);
		} else {
			// Any other choice leaves the practice.
			controlBar.exitPractice();
		}
	}
}
