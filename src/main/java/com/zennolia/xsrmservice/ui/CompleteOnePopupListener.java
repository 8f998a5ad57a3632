package com.zennolia.xsrmservice.ui;

import com.zennolia.xsrmservice.holy.popupdialog.CompleteOnePopup;

class CompleteOnePopupListener implements CompleteOnePopup.CompleteOneListener {

	final ScoreAiPracticeScreen owner;

	CompleteOnePopupListener(ScoreAiPracticeScreen owner) {
		this.owner = owner;
	}

	@Override
	public void onChoice(int index) {
		// Choice 0 reloads the current phrase and shows play state 3 after 4 s.
		if (index == 0) {
			owner.goToPhrase(owner.startIndex);
			owner.selectPhrase3(owner.startIndex);
			owner.postDelayed(new Runnable() {
				public void run() {
					owner.updatePlayState(3);
				}
			}, 4000L);
		} else {
			// Any other choice moves on by one phrase.
			owner.goToPhrase(owner.startIndex + 1);
			owner.selectPhrase3(owner.startIndex);
		}
	}
}
