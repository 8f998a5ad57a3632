/*
 * Teaching variant of ScorePracticeView2 for the 21Jan score-play mode. The constructor fills the
 * button, tempo-popup and progress styles with teaching resources. showModeSelector opens a
 * centred SelectModleTeacherPopup whose index callback stops playback for indexes 3 and 4 and asks
 * the result delegate for popup 10 on index 6.
 */
package com.zennolia.xsrmservice.ui;

import android.app.Activity;
import android.graphics.Color;

import com.zennolia.xsrmservice.R;
import com.zennolia.xsrmservice.XSRMPracticeResultDelegate;
import com.zennolia.xsrmservice.XSServiceEnums;
import com.zennolia.xsrmservice.v0.listeners.IndexListener;
import com.zennolia.xsrmservice.holy.popupdialog.SelectModleTeacherPopup;

public class ScorePlaySvg21JanPage extends ScorePracticeView2 {
    @Override
    protected void showModeSelector() {
        // Indexes other than 3, 4 and 6 fall through with no effect.
        IndexListener listener = new IndexListener() {
            @Override
            public void onIndex(int index) {
                if (3 == index || 4 == index) {
                    ScorePlaySvg21JanPage.this.stopPlayback();
                    return;
                }

                if (6 == index) {
                    // The delegate is read when the callback fires, not when the popup opens.
                    XSRMPracticeResultDelegate delegate = ScorePlaySvg21JanPage.this.resultDelegate;
                    if (delegate != null) {
                        delegate.showPopup(10);
                    }
                }

            }
        };
        SelectModleTeacherPopup popup = new SelectModleTeacherPopup(this.getContext());
        // The popup's mode display starts from the page's current clickSoundOn value.
        popup.updateMode(this.clickSoundOn);
        // The popup's bottom section is shown only when imageTag is 1.
        if (this.imageTag == 1) {
            popup.setBottomVisible(true);
        } else {
            popup.setBottomVisible(false);
        }

        // 17 is Gravity.CENTER.
        popup.setGravity(17);
        popup.setListener(listener);
        popup.show();
    }

    @Override
    protected XSServiceEnums.PracticeMode getPlayMode() {
        return XSServiceEnums.PracticeMode.TEACHING_SCORE_PLAY_SVG_21JAN;
    }

    @Override
    protected String getPlayModeName() {
        return "TeachingScorePlaySvg21Jan";
    }

    public ScorePlaySvg21JanPage(Activity activity) {
        super(activity);
        this.rootBgRes = R.drawable.teacher_progress_21janbg;
        this.tipBgResId = R.drawable.while_yj_15;
        this.tipAccentResId = R.drawable.teacher_progress_21janbg;
        // The back button's backBgResId shares while_yj_15 with the tip background.
        ViewConfig icon = new ViewConfig();
        this.backButtonConfig = icon;
        this.backBgResId = R.drawable.while_yj_15;
        icon.rowIndex = R.mipmap.lx_icon_back_teacher;
        icon.colIndex = R.mipmap.lx_icon_back_sel_teacher;
        icon = new ViewConfig();
        this.playButtonConfig = icon;
        icon.rowIndex = R.mipmap.sdk_icon_ks_teacher;
        icon.colIndex = R.mipmap.sdk_icon_zt;
        // 1.666… is 5/3.
        icon.scale = 1.6666666666666667;
        icon = new ViewConfig();
        this.resetButtonConfig = icon;
        icon.rowIndex = R.mipmap.sdk_icon_cz_teacher;
        icon.colIndex = R.mipmap.sdk_icon_cz_sel_teacher;
        icon = new ViewConfig();
        this.modeButtonConfig = icon;
        int iconRes = R.mipmap.sdk_icon_ms_teacher;
        icon.rowIndex = iconRes;
        icon.colIndex = iconRes;
        icon = new ViewConfig();
        this.bgmButtonConfig = icon;
        // Within this constructor, the bgm button is the only config that also sets a groupIndex
        // id.
        icon.rowIndex = R.mipmap.sdk_icon_bz_nor_teacher;
        icon.colIndex = R.mipmap.sdk_icon_bz_sel_teacher;
        icon.groupIndex = R.mipmap.sdk_icon_bgm_dis;
        icon = new ViewConfig();
        this.metronomeButtonConfig = icon;
        icon.rowIndex = R.mipmap.sdk_icon_jpq_nor_teacher;
        icon.colIndex = R.mipmap.sdk_icon_jpq_sel_teacher;
        icon = new ViewConfig();
        this.speedButtonConfig = icon;
        icon.rowIndex = R.mipmap.sdk_icon_bs_nor_teacher;
        icon.colIndex = R.mipmap.sdk_icon_bs_nor_sel_teacher;
        // Tempo popup style: white text (-1 is 0xFFFFFFFF), minus and plus icons as the primary
        // and secondary configs, and tempo text in the #5BACF0 blue.
        PopupStyle tempoStyle = new PopupStyle();
        this.popupStyle = tempoStyle;
        tempoStyle.width = R.drawable.teacher_progress_21janbg;
        tempoStyle.textColor = -1;
        tempoStyle.backgroundRes = R.mipmap.sdk_img_ts_h_teacher;
        icon = new ViewConfig();
        tempoStyle.primaryIcons = icon;
        icon.rowIndex = R.mipmap.sdk_btn_subtract_nor_teacher;
        icon.colIndex = R.mipmap.sdk_btn_subtract_nor_sel_teacher;
        tempoStyle.tempoBgRes = R.drawable.xs_tempo_21janbg_teacher;
        tempoStyle.tempoTextColor = Color.argb(255, 91, 172, 240);
        icon = new ViewConfig();
        this.popupStyle.secondaryIcons = icon;
        icon.rowIndex = R.mipmap.sdk_btn_plus_nor_teacher;
        icon.colIndex = R.mipmap.sdk_btn_plus_nor_sel_teacher;
        // Progress style: two drawable ids, then an opaque gray as the third value.
        IntTriple progressStyle = new IntTriple();
        this.progressStyle = progressStyle;
        progressStyle.first = R.drawable.xs_progress_21janbg;
        progressStyle.second = R.drawable.teacher_progress_21janbg;
        progressStyle.third = Color.argb(255, 158, 154, 148);
        // xsydWidthFactor receives a ViewConfig holding two xsyd icon ids.
        icon = new ViewConfig();
        this.xsydWidthFactor = icon;
        icon.rowIndex = R.mipmap.sdk_icon_xsyd_nor_teacher;
        icon.colIndex = R.mipmap.sdk_icon_xsyd_nor_sel_teacher;
    }
}
