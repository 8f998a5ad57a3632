/*
 * Configures a teaching variant of the free practice screen. The constructor fills the parent's
 * button, popup and progress style fields with this variant's drawables, mipmaps and colours.
 * showModeSelector opens a mode popup whose chosen index either switches the practice mode or asks
 * the result delegate for popup 10.
 */
package com.zennolia.xsrmservice.ui;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;

import com.zennolia.xsrmservice.R;
import com.zennolia.xsrmservice.XSRMPracticeResultDelegate;
import com.zennolia.xsrmservice.XSServiceEnums;
import com.zennolia.xsrmservice.v0.listeners.IndexListener;
import com.zennolia.xsrmservice.holy.popupdialog.SelectModleTeacherPopup;

public class TeachingScorePlaySvg21Jan extends PracticeFreePlayActivity {

    @Override
    protected XSServiceEnums.PracticeMode getPlayMode() {
        return XSServiceEnums.PracticeMode.TEACHING_SCORE_PLAY_SVG_21JAN;
    }

    @Override
    protected String getPlayModeName() {
        return "TeachingScorePlaySvg21Jan";
    }

    public TeachingScorePlaySvg21Jan(Activity context) {
        super(context);
        this.rootBgRes = R.drawable.teacher_progress_21janbg;
        this.tipBgResId = R.drawable.while_yj_15;
        this.tipAccentResId = R.drawable.teacher_progress_21janbg;
        // Each ViewConfig here gets a pair of mipmap resource IDs in rowIndex and colIndex, one
        // pair per button.
        backButtonConfig = new ViewConfig();
        this.backBgResId = R.drawable.while_yj_15;
        backButtonConfig.rowIndex = R.mipmap.lx_icon_back_zj;
        backButtonConfig.colIndex = R.mipmap.lx_icon_back_sel_zj;
        playButtonConfig = new ViewConfig();
        playButtonConfig.rowIndex = R.mipmap.sdk_icon_ks_zj;
        playButtonConfig.colIndex = R.mipmap.sdk_icon_zt_zj;
        // Scales the play button by 500/300, about 1.67.
        playButtonConfig.scale = 500.0 / 300;
        resetButtonConfig = new ViewConfig();
        resetButtonConfig.rowIndex = R.mipmap.sdk_icon_cz_zj;
        resetButtonConfig.colIndex = R.mipmap.sdk_icon_cz_sel_zj;
        modeButtonConfig = new ViewConfig();
        //模式
        modeButtonConfig.rowIndex = modeButtonConfig.colIndex = R.mipmap.sdk_icon_ms_zj;

        bgmButtonConfig = new ViewConfig();
        bgmButtonConfig.rowIndex = R.mipmap.sdk_icon_bz_nor_zj;
        bgmButtonConfig.colIndex = R.mipmap.sdk_icon_bz_music_nor_zj;
        // A third icon goes in groupIndex for the accompaniment button.
        bgmButtonConfig.groupIndex = R.mipmap.sdk_icon_bgm_dis;
        //节拍器按钮
        metronomeButtonConfig = new ViewConfig();
        metronomeButtonConfig.rowIndex = R.mipmap.sdk_icon_jpq_nor_zj;
        metronomeButtonConfig.colIndex = R.mipmap.sdk_icon_jpq_sel_zj;
        //变速按钮
        speedButtonConfig = new ViewConfig();
        speedButtonConfig.rowIndex = R.mipmap.sdk_icon_bs_nor_zj;
        speedButtonConfig.colIndex = R.mipmap.sdk_icon_bs_nor_sel_zj;
        //速度弹窗
        popupStyle = new PopupStyle();
        // width and tempoBgRes hold drawable IDs, tempoTextColor holds a colour, and height is -1.
        popupStyle.width = R.drawable.shape_blue_zj_bg;
        popupStyle.height = -1;
        popupStyle.backgroundRes = R.mipmap.sdk_img_ts_h_teacher;
        popupStyle.primaryIcons = new ViewConfig();
        popupStyle.primaryIcons.rowIndex = R.mipmap.moshi_btn_subtract_nor_zj;
        popupStyle.primaryIcons.colIndex = R.mipmap.moshi_btn_subtract_nor_sel_zj;
        popupStyle.tempoBgRes = R.drawable.xs_tempo_21janbg_teacher;
        // Fully opaque colour used for the tempo text in the speed popup.
        popupStyle.tempoTextColor = Color.argb(0xff,0x5b,0xac,0xf0);
        popupStyle.secondaryIcons  = new ViewConfig();
        popupStyle.secondaryIcons .rowIndex = R.mipmap.moshi_btn_plus_nor_zj;
        popupStyle.secondaryIcons .colIndex = R.mipmap.moshi_btn_plus_nor_sel_zj;

        progressStyle = new IntTriple();
        progressStyle.first = R.drawable.xs_progress_21janbg;
        progressStyle.second = R.drawable.teacher_progress_21janbg;
        // The third slot holds a colour, while the first two hold drawables.
        progressStyle.third = Color.argb(0xff
                ,0x9e,0x9a,0x94);

        xsydWidthFactor = new ViewConfig();
        xsydWidthFactor.rowIndex = R.mipmap.sdk_icon_xsyd_nor_zj;
        xsydWidthFactor.colIndex = R.mipmap.sdk_icon_xsyd_nor_sel_zj;
        this.footerHidden = false;

    }

    @Override
    protected void showModeSelector() {
        IndexListener listener = new IndexListener() {
            @Override
            public void onIndex(int index) {
                // Indexes 3 and 4 both switch the practice mode, and 6 asks the delegate for popup
                // 10 when one is set; any other index does nothing.
                if (3 == index || 4 == index) {
                    switchPracticeMode();
                }else if (6 == index)
                {
                    // Copied to a local so the null check and the call use the same reference.
                    XSRMPracticeResultDelegate delegate = resultDelegate;
                    if (delegate != null) {
                        delegate.showPopup(10);
                    }
                }
            }
        };
        SelectModleTeacherPopup modePopup = new SelectModleTeacherPopup(getContext());
        modePopup.updateMode(clickSoundOn);
        // The bottom section is shown only when imageTag is 1.
        if (imageTag == 1)
            modePopup.setBottomVisible(true);
        else
            modePopup.setBottomVisible(false);
        modePopup.f(Gravity.CENTER);
        modePopup.setListener(listener);
        modePopup.w();
    }
}
