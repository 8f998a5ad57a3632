/*
 * Download listener for one accompaniment row in ScorePracticeView2: it feeds that row's circular
 * progress bar, then hides it and shows a failure or success icon. On success the row's position
 * becomes the owner's current choice, the score is refreshed when that choice has t_ch data, and
 * every choice button is restyled. Both outcomes set downloadIdle back to true.
 */
package com.zennolia.xsrmservice.ui;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.zennolia.xsrmservice.R;
import com.zennolia.xsrmservice.view.XSCircleProgressBar;

class PieceLoadCallback implements ResourceDownloadTask.DownloadListener {

	final ScorePracticeView2 owner;
	final XSCircleProgressBar progressBar;
	final int position;
	final ImageView statusIcon;

	PieceLoadCallback(ScorePracticeView2 owner, XSCircleProgressBar progressBar, int position, ImageView statusIcon) {
		this.owner = owner;
		this.progressBar = progressBar;
		this.position = position;
		this.statusIcon = statusIcon;
	}

	@Override
	public void setDescription(String resId) {
	}

	@Override
	public void setProgress(int progress) {
		progressBar.setProgress(progress);
	}

	@Override
	public void onError2(String resId, String url, String error) {
		// On failure currentIndex and the buttons are left as they were; only this row's icon
		// changes.
		progressBar.setVisibility(View.GONE);
		statusIcon.setImageResource(R.mipmap.xuanze_icon_shibai);
		statusIcon.setVisibility(View.VISIBLE);
		// Cleared on failure too, so the owner is not left marked busy after an error.
		owner.downloadIdle = true;
	}

	@Override
	public void onComplete(String resId, String url, String path) {
		// Set before applySoundOption, which is passed the updated currentIndex, so the sound
		// option follows the row that just finished.
		owner.currentIndex = position;
		// Without t_ch the choice still becomes current, but the score view is not reloaded.
		if (owner.barInfos.get(position).t_ch != null) {
			owner.scoreView.getSoloPiece().applySoundOption(owner.currentIndex);
			owner.scoreView.setUseNonUniformTempo(owner.hasNonUniformTempo());
			owner.scoreView.reload();
		}

		progressBar.setVisibility(View.GONE);
		statusIcon.setImageResource(R.mipmap.xuanze_icon_chenggong);
		statusIcon.setVisibility(View.VISIBLE);
		// Exactly one button, the one at currentIndex, gets the in-use text and border; all others
		// reset to the plain select style.
		for (int i = 0, size = owner.banzouButtons.size(); i < size; i++) {
			Button btn = owner.banzouButtons.get(i);
			if (i == owner.currentIndex) {
				btn.setText("使用中");
				btn.setTextColor(Color.parseColor("#6086FF"));
				btn.setBackgroundResource(R.drawable.xs_banz_selected_border);
			} else {
				btn.setText("选择");
				btn.setTextColor(Color.WHITE);
				btn.setBackgroundResource(R.drawable.xs_roundcorner_select);
			}
		}
		owner.downloadIdle = true;
		// Called last, after the flag and button states are final.
		owner.onPieceLoaded();
	}
}
