package com.zennolia.xsrmservice.ui;

import com.zennolia.xsrmservice.holy.popupdialog.CompleteOnePopup;

class CompleteOnePopupListener implements CompleteOnePopup.CompleteOneListener {

	final ScoreAiPracticeScreen owner;

	CompleteOnePopupListener(ScoreAiPracticeScreen owner) {
		this.owner = owner;
	}

	@Override
	public void onChoice(int index) {
		// Choice 0 reloads the current section and starts a countdown from 3 after 4 s.
		if (index == 0) {
			owner.setSection(owner.currentSection);
			owner.loadSection(owner.currentSection);
			owner.postDelayed(new Runnable() {
				public void run() {
					owner.startCountdown(3);
				}
			}, 4000L);
		} else {
			// Any other choice moves on by one section, with no countdown.
			owner.setSection(owner.currentSection + 1);
			owner.loadSection(owner.currentSection);
		}
	}
}
