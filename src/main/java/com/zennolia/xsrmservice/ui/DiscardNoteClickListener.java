/*
 * Button handler that first closes the owner's query dialog and then shows a hint dialog saying
 * the save was abandoned and another name may be used.
 */
package com.zennolia.xsrmservice.ui;

import android.view.View;

class DiscardNoteClickListener implements View.OnClickListener {

	final ScorePlayView scoreAct;

	DiscardNoteClickListener(ScorePlayView scoreAct) {
		this.scoreAct = scoreAct;
	}

	@Override
	public void onClick(View v) {
		scoreAct.dismissQueryDialog();
		scoreAct.showHintDialog("放弃保存", "保存已放弃，可使用其他名字来保存当前笔记",
				2);
	}

}
