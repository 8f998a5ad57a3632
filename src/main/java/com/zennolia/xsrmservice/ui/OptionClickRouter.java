package com.zennolia.xsrmservice.ui;

import android.view.View;

class OptionClickRouter implements View.OnClickListener {

	final ScorePlayView2 scoreAct;

	OptionClickRouter(ScorePlayView2 scoreAct) {
		this.scoreAct = scoreAct;
	}

	@Override
	public void onClick(View view) {
		// Left views are checked first. Views in neither list are ignored.
		if (scoreAct.leftViews.contains(view)) {
			scoreAct.onLeftViewClick(view);
		} else if (scoreAct.rightViews.contains(view)) {
			scoreAct.onRightViewClick(view);
		}
	}

}
