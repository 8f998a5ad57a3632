/*
 * Score play page on ScorePracticeView2. When a piece loads, it chooses an accompaniment entry
 * from the piece's bars, applies it and sets the board's tempo mode, and only then lets the base
 * class handle the piece. The chosen entry, held in currentIndex, then supplies the sound file
 * suffix and name append, and the page reports its mode as SCORE_PLAY.
 */
package com.zennolia.xsrmservice.ui;

import android.app.Activity;

import com.zennolia.xsrmservice.R;
import com.zennolia.xsrmservice.XSServiceEnums;
import com.zennolia.xsrmservice.json.BZ;
import com.zennolia.xsrmservice.model.SoloPiece;

public class ScorePlayScreen extends ScorePracticeView2 {
	public ScorePlayScreen(Activity activity) {
		super(activity);
	}

	@Override
	protected int getScoreBoarderColorResId() {
		return R.drawable.xs_score_play_score_border;
	}

	@Override
	protected int getBackgroundColorResId() {
		return R.drawable.xs_score_play_background;
	}

	@Override
	protected int getIndicatorColorResId() {
		return R.drawable.xs_indicator_bar;
	}

	// override
	@Override
	protected boolean hasNonUniformTempo() {
		// True only when the chosen entry exists and carries t_ch.
		BZ info = barInfos.get(currentIndex);
		if (info == null) {
			return false;
		}

		if (info.t_ch == null) {
			return false;
		}

		return true;
	}

	// override
	@Override
	public void onPieceLoaded(SoloPiece piece) {
		barInfos = piece.bars;
		int count = barInfos.size();

		// Takes the first option with an empty append a and suffix "mp3". If none matches,
		// currentIndex keeps its previous value.
		for (int i = 0; i < count; ++i) {
			BZ info = piece.bars.get(i);
			if (!info.a.equals("")) {
				continue;
			}

			if (!info.s.equals("mp3")) {
				continue;
			}

			currentIndex = i;
			break;
		}

		// Skipped when no entry was ever chosen; inside this branch hasNonUniformTempo returns
		// true, so the board gets non-uniform tempo.
		if (currentIndex != -1 && barInfos.get(currentIndex).t_ch != null) {
			piece.applySoundOption(currentIndex);
			scoreView.setUseNonUniformTempo(hasNonUniformTempo());
		}

		super.onPieceLoaded(piece);
	}

	// override
	@Override
	protected String getSoundFileSuffix() {
		// The mp3 suffix and empty append fallbacks apply only when the stored entry itself is
		// null.
		BZ info = barInfos.get(currentIndex);
		if (info != null) {
			return info.s;
		}

		return "mp3";
	}

	// override
	@Override
	protected String getSoundFileNameAppend() {
		BZ info = barInfos.get(currentIndex);
		if (info != null) {
			return info.a;
		}

		return "";
	}

	// override
	@Override
	protected XSServiceEnums.PracticeMode getPlayMode() {
		return XSServiceEnums.PracticeMode.SCORE_PLAY;
	}

	// override
	@Override
	protected String getPlayModeName() {
		return "ScorePlay";
	}

	// override
	@Override
	protected boolean getBuildBasicOnly() {
		return false;
	}
}
