/*
 * Layers the teaching-mode enum and name, a blue teaching palette and its own finish action over
 * the AI phrase-promote page. The constructor writes its resources after super(activity) has
 * returned, so its values replace whatever the parent assigned to the same fields.
 */
package com.zennolia.xsrmservice.ui;

import android.app.Activity;

import com.zennolia.xsrmservice.R;
import com.zennolia.xsrmservice.XSRMPracticeResultDelegate;
import com.zennolia.xsrmservice.XSServiceEnums;

/**
 * AI phrase-promote page. Only resource choices and the video shown at the end differ from
 * PhrasePromoteAIPage.
 */
public class PhrasePromoteTeachingPage extends PhrasePromoteAIPage {
    @Override
    protected void onFinishPractice() {
        // Read once into a local; with no delegate, finishing practice is a no-op.
        XSRMPracticeResultDelegate resultDelegate = this.resultDelegate;
        if (resultDelegate != null) {
            resultDelegate.playVideo(1);
        }

    }

    @Override
    protected XSServiceEnums.PracticeMode getPlayMode() {
        return XSServiceEnums.PracticeMode.TEACHING_PHRASE_PROMOTE_AI;
    }

    public PhrasePromoteTeachingPage(Activity activity) {
        super(activity);
        this.tabIconRes = new int[]{R.mipmap.sdk_icon_bz_teacher, R.mipmap.sdk_icon_xsyd_nor_teacher, R.mipmap.sdk_icon_yfsy_nor_teacher};
        // Chained assignments give one drawable to both the popup and the panel, and below, one
        // end-button drawable to both again and stop.
        this.popupBgRes = this.panelBgRes = R.drawable.while_yj_15;
        this.nextBgRes = R.drawable.teacher_dialog_okbtn_bg;
        this.startButtonBackground = R.drawable.teacher_select_btntop_start_bg;
        this.againBgRes = this.stopButtonBackground = R.drawable.teacher_select_btntop_end_bg;
        this.nextBgRes = R.drawable.teacher_select_btntop_start_bg;
        this.changePhraseBgRes = R.drawable.xs_teacher_change_phrase_bg;
        this.changePhraseIconRes = R.mipmap.lx_icon_xzdl_teacher;
        // Hex form of the same blue the score pages build as Color.argb(255, 91, 172, 240).
        this.accentColor = "#5BACF0";
        this.downIconRes = R.mipmap.lx_icon_down_teacher;
        this.tipIconRes = R.drawable.teacher_select_phrase_tip_bg;
        // Each ViewConfig takes one mipmap id in rowIndex and a second in colIndex; the note icon
        // puts the same id in both.
        ViewConfig icon = new ViewConfig();
        this.backIconConfig = icon;
        icon.rowIndex = R.mipmap.lx_icon_back_teacher;
        icon.colIndex = R.mipmap.lx_icon_back_sel_teacher;
        icon = new ViewConfig();
        this.resetIconConfig = icon;
        icon.rowIndex = R.mipmap.sdk_icon_cz_teacher;
        icon.colIndex = R.mipmap.sdk_icon_cz_sel_teacher;
        icon = new ViewConfig();
        this.keyLeftShort = icon;
        icon.rowIndex = R.mipmap.sdk_icon_fk_teacher;
        icon.colIndex = R.mipmap.sdk_icon_fk_sel_teacher;
        icon = new ViewConfig();
        this.noteIcon = icon;
        int iconRes = R.mipmap.sdk_icon_bz_teacher;
        icon.rowIndex = iconRes;
        icon.colIndex = iconRes;
    }

    @Override
    protected String getPlayModeName() {
        return "TeachingPhrasePromoteAIView";
    }
}
