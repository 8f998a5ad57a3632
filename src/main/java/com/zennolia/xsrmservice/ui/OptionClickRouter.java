package com.zennolia.xsrmservice.ui;

import android.view.View;

class OptionClickRouter implements View.OnClickListener {

	final ScorePlayView2 scoreAct;

	OptionClickRouter(ScorePlayView2 scoreAct) {
		this.scoreAct = scoreAct;
	}

	@Override
	public void onClick(View view) {
		// Pen widths are checked first, then colours. Views in neither list are ignored.
		if (scoreAct.penViews.contains(view)) {
			scoreAct.selectPenWidth(view);
		} else if (scoreAct.colorViews.contains(view)) {
			scoreAct.selectPenColor(view);
		}
	}

}
