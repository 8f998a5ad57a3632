/*
 * Practice screen for the teaching music mode that builds on PracticeView2 and mostly changes its
 * configuration. It enables the help, repeat, play, feedback, hand-mode, tempo, analysis and
 * play-count controls, disables the back, rank and metronome controls, and supplies its own
 * drawables. Its status label moves through three states, each with its own image, text and
 * background. Finishing practice asks the result delegate to play video 2.
 */
package com.zennolia.xsrmservice.ui;

import android.app.Activity;

import com.zennolia.xsrmservice.R;
import com.zennolia.xsrmservice.XSServiceEnums;
import com.zennolia.xsrmservice.holy.popupdialog.ResultAnalysisPopup;

public class TeachingMusicPracticeView extends PracticeView2 {
    public TeachingMusicPracticeView(Activity activity) {
        super(activity);
        // These flags are set after super, so they override the values the base constructor
        // assigned.
        this.showBackButton = false;
        this.showRankButton = false;
        this.showHelpIcon = true;
        this.showRepeatButton = true;
        this.showPlayButton = true;
        this.showFeedbackButton = true;
        this.practiceFinished = false;
        this.showHandModeButton = true;
        this.showTempoButton = true;
        this.showAnalysisButton = true;
        this.showPlayCount = true;
        this.showMetronome = false;
        this.startButtonBackground = R.drawable.teacher_select_btntop_start_bg;
        this.stopButtonBackground = R.drawable.teacher_select_btntop_end_bg;
        this.popupBgResId = R.drawable.while_yj_15;
        this.iconBgRes = R.drawable.while_yj_15;
        this.analysisIcons = new int[]{R.mipmap.lx_icon_ys_zj, R.mipmap.lx_icon_zs_zj, R.mipmap.lx_icon_ss_zj};
        this.rankIcons = new int[]{R.mipmap.sdk_icon_more_zj, R.mipmap.sdk_icon_xsyd_nor_zj, R.mipmap.sdk_icon_introduce_nor_zj};
        this.feedbackIcon = R.mipmap.sdk_icon_fda_zj;

        // In each ViewConfig built here, rowIndex, colIndex and, for some, groupIndex hold
        // drawable resource ids.
        this.backIconConfig = new ViewConfig();
        // iconSet is reused as an alias for each newly created config, so every assignment below
        // goes to the object just made.
        ViewConfig iconSet = this.backIconConfig;
        iconSet.rowIndex = R.mipmap.lx_icon_back_zj;
        iconSet.colIndex = R.mipmap.lx_icon_back_sel_zj;

        this.resetIconConfig = new ViewConfig();
        iconSet = this.resetIconConfig;
        iconSet.rowIndex = R.mipmap.sdk_icon_cz_zj;
        iconSet.colIndex = R.mipmap.sdk_icon_cz_sel_zj;

        this.keyFarFull = new ViewConfig();
        iconSet = this.keyFarFull;
        iconSet.rowIndex = R.mipmap.sdk_icon_ksst_zj;
        iconSet.colIndex = R.mipmap.sdk_icon_st_zj;
        iconSet.groupIndex = R.mipmap.sdk_icon_st_dis;

        this.keyRightShort = new ViewConfig();
        iconSet = this.keyRightShort;
        iconSet.rowIndex = R.mipmap.sdk_icon_fd_zj;
        iconSet.colIndex = R.mipmap.sdk_icon_fdab_zj;

        this.pauseIcon = new ViewConfig();
        iconSet = this.pauseIcon;
        // The pause config puts the same image in both fields.
        int iconRes = R.mipmap.lx_icon_ss_zj;
        iconSet.colIndex = iconRes;
        iconSet.rowIndex = iconRes;

        this.startIcon = new ViewConfig();
        iconSet = this.startIcon;
        iconSet.rowIndex = R.mipmap.sdk_icon_start_zj;
        iconSet.colIndex = R.mipmap.sdk_icon_st_zj;
        iconSet.groupIndex = R.mipmap.sdk_icon_st_dis;

        // As with the pause config, both fields hold one image.
        this.moreIcon = new ViewConfig();
        iconSet = this.moreIcon;
        iconSet.colIndex = R.mipmap.sdk_icon_more_zj;
        iconSet.rowIndex = R.mipmap.sdk_icon_more_zj;
    }

    @Override
    protected XSServiceEnums.PracticeMode getPlayMode() {
        return XSServiceEnums.PracticeMode.TEACHING_MUSIC_PERFORM_AI;
    }
    @Override
    protected String getPlayModeName() {
        return "TeachingMusicPerformAI";
    }
    @Override
    protected void updateProgressIcon(int pos) {
        super.updateProgressIcon(pos);
        // This runs after the base update, so the waiting image set here replaces any image the
        // base assigned.
        this.waitingGif.setImageResource(R.mipmap.xm_smart_sdk2);
    }
    @Override
    protected ResultAnalysisPopup createAnalysisPopup() {
        // The popup is set up through its one-letter calls in this fixed order before it is
        // returned.
        ResultAnalysisPopup popup = new ResultAnalysisPopup(getParentRef());
        popup.f(17);
        popup.y();
        popup.a(false);
        popup.w();
        return popup;
    }
    @Override
    protected void updatePlayState(int state) {
        // Each state sets the image, text, background and statusState together. Any state other
        // than 1, 2 or 3 leaves all four unchanged.
        if (state == 1) {
            this.waitingGif.setImageResource(R.mipmap.xm_smart_sdk1);
            this.statusText.setText("评测中...");
            this.statusText.setBackgroundResource(R.drawable.r_ff844d_r90_10);
            this.statusState = 1;
        } else if (state == 2) {
            this.waitingGif.setImageResource(R.mipmap.xm_smart_sdk1);
            this.statusText.setText("等待中...");
            this.statusText.setBackgroundResource(R.drawable.r_47d777_r90);
            this.statusState = 2;
        } else if (state == 3) {
            this.waitingGif.setImageResource(R.mipmap.xm_smart_sdk2);
            this.statusText.setText("等待中...");
            this.statusText.setBackgroundResource(R.drawable.r_ff844d_r90_10);
            this.statusState = 3;
        }
    }
    @Override
    protected void onFinishPractice() {
        // Without a result delegate, finishing does nothing.
        if (this.resultDelegate != null) {
            this.resultDelegate.playVideo(2);
        }
    }
}
