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

    /**
     * Replaces the parent's colours, icons and button backgrounds with the teacher set.
     */
    public TeachingPhrasePromoteAIView(Activity activity) {
        super(activity);

        // --- 老师配色 ---
        defaultBgRes = R.drawable.while_yj_15;
        popupBgRes = R.drawable.while_yj_15;
        accentColor = "#5BACF0";
        tipIconRes = R.drawable.teacher_select_phrase_tip_bg;
        changePhraseBg = R.drawable.xs_teacher_change_phrase_bg;

        // --- 老师 icon 三件套 ---
        downIcon = R.mipmap.lx_icon_down_teacher;
        selectIcon = R.mipmap.lx_icon_xzdl_teacher;
        toolbarIcons = new int[]{
                R.mipmap.sdk_icon_more_zj,
                R.mipmap.sdk_icon_xsyd_nor_zj,
                R.mipmap.sdk_icon_introduce_nor_zj
        };

        // --- 按钮背景 ---
        nextBgRes = R.drawable.teacher_dialog_okbtn_bg;
        startButtonBackground = R.drawable.teacher_select_btntop_start_bg;
        stopButtonBackground = R.drawable.teacher_select_btntop_end_bg;
        againBgRes = R.drawable.teacher_select_btntop_end_bg;
        // nextBgRes is also assigned above; this later value is the one that stays.
        nextBgRes = R.drawable.teacher_select_btntop_start_bg;

        backConfig = new ViewConfig();
        backConfig.normalRes = R.mipmap.lx_icon_back_zj;
        backConfig.selectedRes = R.mipmap.lx_icon_back_sel_zj;

        resetConfig = new ViewConfig();
        resetConfig.normalRes = R.mipmap.sdk_icon_cz_zj;
        resetConfig.selectedRes = R.mipmap.sdk_icon_cz_sel_zj;

        moreConfig = new ViewConfig();
        moreConfig.normalRes = R.mipmap.sdk_icon_more_zj;
        // Normal and selected use the same icon, so selecting "more" shows no visual change.
        moreConfig.selectedRes = R.mipmap.sdk_icon_more_zj;

        practiceFinished = false;
    }

    @Override
    protected XSServiceEnums.PracticeMode getPlayMode() {
        return XSServiceEnums.PracticeMode.TEACHING_PHRASE_PROMOTE_AI;
    }

    @Override
    protected void onFinishPractice() {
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
    protected void updateIcon(int value) {
        // The parent update runs first; the teacher icon then always replaces whatever icon it
        // set.
        super.updateIcon(value);
        iconView.setImageResource(R.mipmap.xm_smart_sdk2);
    }

    @Override
    protected void updatePlayState(int state) {
        // Does not call the parent. States 2 and 3 show the same text and differ only in icon and
        // background. Other values change nothing, including playState.
        switch (state) {
            case 1:
                playState = 1;
                iconView.setImageResource(R.mipmap.xm_smart_sdk1);
                statusText.setText("评测中...");
                statusText.setBackgroundResource(R.drawable.r_ff844d_r90_10);
                return;
            case 2:
                playState = 2;
                iconView.setImageResource(R.mipmap.xm_smart_sdk1);
                statusText.setText("等待中...");
                statusText.setBackgroundResource(R.drawable.r_47d777_r90);
                return;
            case 3:
                playState = 3;
                iconView.setImageResource(R.mipmap.xm_smart_sdk2);
                statusText.setText("等待中...");
                statusText.setBackgroundResource(R.drawable.r_ff844d_r90_10);
                return;
            default:
                return;
        }
    }
}
