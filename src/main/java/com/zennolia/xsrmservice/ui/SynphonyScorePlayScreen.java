/*
 * Symphony play page on ScorePracticeView2. On load it chooses the bars entry whose name matches
 * the literal, applies it and switches the board to non-uniform tempo when that entry has t_ch,
 * then lets the base class handle the piece. The entry then supplies the sound file append and
 * suffix, and the mode is SCORE_PLAY_FOR_SYN.
 */
package com.zennolia.xsrmservice.ui;

import android.app.Activity;

import com.zennolia.xsrmservice.R;
import com.zennolia.xsrmservice.XSServiceEnums;
import com.zennolia.xsrmservice.json.BZ;
import com.zennolia.xsrmservice.model.SoloPiece;

public class SynphonyScorePlayScreen extends ScorePracticeView2 {
	public SynphonyScorePlayScreen(Activity activity) {
		super(activity);
	}

	@Override
	protected boolean hasNonUniformTempo() {
		// Non-uniform tempo is reported whichever entry is chosen.
		return true;
	}

	@Override
	protected int getScoreBoarderColorResId() {
		return R.drawable.xs_score_play_for_syn_border;
	}

	@Override
	protected int getBackgroundColorResId() {
		return R.drawable.xs_score_play_for_syn_background;
	}

	@Override
	protected int getIndicatorColorResId() {
		return R.drawable.xs_indicator_bar_for_syn;
	}

	// override
	@Override
	public void onPieceLoaded(SoloPiece piece) {
		barInfos = piece.bars;
		int count = barInfos.size();

		// Takes the first option whose name n equals the literal. If none matches,
		// currentIndex keeps its previous value.
		for (int i = 0; i < count; ++i) {
			BZ info = piece.bars.get(i);
			if (!info.n.equals("\u4ea4\u54cd\u4f34\u594f")) {
				continue;
			}

			currentIndex = i;
			break;
		}

		// Nothing is applied unless an entry was chosen and has t_ch; the board's tempo flag is
		// then set to true directly.
		if (currentIndex != -1 && barInfos.get(currentIndex).t_ch != null) {
			piece.applySoundOption(currentIndex);
			scoreView.setUseNonUniformTempo(true);
		}

		super.onPieceLoaded(piece);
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
	protected String getSoundFileSuffix() {
		BZ info = barInfos.get(currentIndex);
		if (info != null) {
			return info.s;
		}

		// When the stored entry is null, the suffix falls back to syn rather than mp3.
		return "syn";
	}

	// override
	@Override
	protected XSServiceEnums.PracticeMode getPlayMode() {
		return XSServiceEnums.PracticeMode.SCORE_PLAY_FOR_SYN;
	}

	// override
	@Override
	protected String getPlayModeName() {
		return "ScorePlayForSynphony";
	}

	// override
	@Override
	protected double getPlaybackSpeedMin() {
		return 3.0;
	}

	// override
	@Override
	protected double getPlaybackSpeedMax() {
		return 2.0;
	}
}
