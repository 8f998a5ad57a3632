package com.zennolia.xsrmservice.ui;

import android.app.Activity;

import com.zennolia.xsrmservice.R;
import com.zennolia.xsrmservice.XSServiceEnums;
import com.zennolia.xsrmservice.json.BZ;
import com.zennolia.xsrmservice.model.SoloPiece;

/**
 * Score-play mode that picks its sound-track entry from the piece's bar list before the base class
 * handles the loaded piece.
 */
public class ScorePlaySvgPracticeView extends SelectionPracticeView {

    public ScorePlaySvgPracticeView(Activity activity)
    {
        super(activity);
    }

    @Override
    protected String getPlayModeName()
    {
        return "ScorePlaySvg";
    }
    @Override
    protected XSServiceEnums.PracticeMode getPlayMode()
    {
        return XSServiceEnums.PracticeMode.SCORE_PLAY_SVG;
    }
    @Override
    protected boolean getBuildBasicOnly()
    {
        return false;
    }
    @Override
    protected int getScoreBoarderColorResId()
    {
        return R.drawable.xs_score_play_score_border;
    }
    @Override
    protected int getIndicatorColorResId()
    {
        return R.drawable.xs_indicator_bar;
    }
    @Override
    protected int getBackgroundColorResId()
    {
        return R.drawable.xs_score_play_background;
    }
    @Override
    public void onPieceLoaded(SoloPiece p)
    {
        // Runs before the base handling so that barInfos and currentIndex are already set when it
        // runs.
        selectMp3Track(p);
        super.onPieceLoaded(p);
    }
    protected void selectMp3Track(SoloPiece p)
    {
        // Also stores the bar list in barInfos, which the sound-file getters below read.
        int count = (barInfos = p.bars).size();
        for (int i = 0; i < count; i++) {
            BZ bar = p.bars.get(i);
            // The first entry with an empty name append and an "mp3" suffix wins. If none match,
            // currentIndex keeps its previous value.
            if (bar.a.equals("") && bar.s.equals("mp3")) {
                currentIndex = i;
                break;
            }
        }
        // A track is selected only when the chosen entry has t_ch. In that case hasNonUniformTempo() is
        // true, so the board switches to non-uniform tempo.
        if (currentIndex != -1 && barInfos.get(currentIndex).t_ch != null) {
            p.applySoundOption(currentIndex);
            scoreView.setUseNonUniformTempo(hasNonUniformTempo());
        }
    }
    @Override
    protected String getSoundFileSuffix()
    {
        // A null entry falls back to the "mp3" suffix here and to an empty append below.
        BZ bar = barInfos.get(currentIndex);
        return bar != null ? bar.s : "mp3";
    }
    @Override
    protected String getSoundFileNameAppend()
    {
        BZ bar = barInfos.get(currentIndex);
        return bar != null ? bar.a : "";
    }
    @Override
    protected boolean hasNonUniformTempo()
    {
        BZ bar = barInfos.get(currentIndex);
        return bar != null && bar.t_ch != null;
    }
}
