/*
 * Gives PhrasePromoteAIPage a teacher look and its own mode id. The constructor replaces the
 * page's drawable ids, accent colour and icon configs. Finishing plays video 1. The waiting image
 * and status text are driven by this class's own updatePlayState, which does not call the parent
 * version.
 */
package com.zennolia.xsrmservice.ui;

import android.app.Activity;

import com.zennolia.xsrmservice.R;
import com.zennolia.xsrmservice.XSServiceEnums;

/**
 * 老师分句提升（AI）练习视图。
 *
 * <p>继承 {@link PhrasePromoteAIPage}。与分句提升的主要差异：
 * <ul>
 *   <li>模式 id：{@code TEACHING_PHRASE_PROMOTE_AI}</li>
 *   <li>使用老师版配色与图标</li>
 *   <li>播放状态文本："评测中/等待中/等待中"</li>
 * </ul>
 */
public class TeachingPhrasePromoteAIView extends PhrasePromoteAIPage {

    public TeachingPhrasePromoteAIView(Activity activity) {
        super(activity);

        // --- 老师配色 ---
        panelBgRes = R.drawable.while_yj_15;
        popupBgRes = R.drawable.while_yj_15;
        accentColor = "#5BACF0";
        tipIconRes = R.drawable.teacher_select_phrase_tip_bg;
        changePhraseBgRes = R.drawable.xs_teacher_change_phrase_bg;

        // --- 老师 icon 三件套 ---
        downIconRes = R.mipmap.lx_icon_down_teacher;
        changePhraseIconRes = R.mipmap.lx_icon_xzdl_teacher;
        tabIconRes = new int[]{
                R.mipmap.sdk_icon_more_zj,
                R.mipmap.sdk_icon_xsyd_nor_zj,
                R.mipmap.sdk_icon_introduce_nor_zj
        };

        // --- 按钮背景 ---
        nextBgRes = R.drawable.teacher_dialog_okbtn_bg;
        startButtonBackground = R.drawable.teacher_select_btntop_start_bg;
        stopButtonBackground = R.drawable.teacher_select_btntop_end_bg;
        againBgRes = R.drawable.teacher_select_btntop_end_bg;
        nextBgRes = R.drawable.teacher_select_btntop_start_bg;

        // rowIndex and colIndex hold drawable ids here: rowIndex gets the plain icon and colIndex
        // the one with _sel in its name. noteIcon uses the same id for both.
        backIconConfig = new ViewConfig();
        backIconConfig.rowIndex = R.mipmap.lx_icon_back_zj;
        backIconConfig.colIndex = R.mipmap.lx_icon_back_sel_zj;

        resetIconConfig = new ViewConfig();
        resetIconConfig.rowIndex = R.mipmap.sdk_icon_cz_zj;
        resetIconConfig.colIndex = R.mipmap.sdk_icon_cz_sel_zj;

        noteIcon = new ViewConfig();
        noteIcon.rowIndex = R.mipmap.sdk_icon_more_zj;
        noteIcon.colIndex = R.mipmap.sdk_icon_more_zj;

        // Unlike NoteLearningAIView, which sets practiceFinished to true, this view starts with it
        // false.
        practiceFinished = false;
    }

    @Override
    protected XSServiceEnums.PracticeMode getPlayMode() {
        return XSServiceEnums.PracticeMode.TEACHING_PHRASE_PROMOTE_AI;
    }

    @Override
    protected void onFinishPractice() {
        // Video 1 is played here, where NoteLearningAIView plays 0; no delegate means nothing
        // happens.
        if (resultDelegate != null) {
            resultDelegate.playVideo(1);
        }
    }

    @Override
    protected String getPlayModeName() {
        return "TeachingPhrasePromoteAIView";
    }

    // -----------------------------------------------------------------------
    // 老师版：icon / 状态文本不同
    // -----------------------------------------------------------------------

    @Override
    protected void updateProgressIcon(int value) {
        // The parent update runs first, then waitingGif is set to xm_smart_sdk2 whatever value was
        // passed.
        super.updateProgressIcon(value);
        waitingGif.setImageResource(R.mipmap.xm_smart_sdk2);
    }

    @Override
    protected void updatePlayState(int state) {
        // Does not call the parent. States 2 and 3 show the same text and differ only in icon and
        // background. Other values change nothing, including statusState.
        switch (state) {
            case 1:
                statusState = 1;
                waitingGif.setImageResource(R.mipmap.xm_smart_sdk1);
                statusText.setText("评测中...");
                statusText.setBackgroundResource(R.drawable.r_ff844d_r90_10);
                return;
            case 2:
                statusState = 2;
                waitingGif.setImageResource(R.mipmap.xm_smart_sdk1);
                statusText.setText("等待中...");
                statusText.setBackgroundResource(R.drawable.r_47d777_r90);
                return;
            case 3:
                statusState = 3;
                waitingGif.setImageResource(R.mipmap.xm_smart_sdk2);
                statusText.setText("等待中...");
                statusText.setBackgroundResource(R.drawable.r_ff844d_r90_10);
                return;
            default:
                return;
        }
    }
}
