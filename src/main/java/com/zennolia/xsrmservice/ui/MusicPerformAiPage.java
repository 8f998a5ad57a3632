/*
 * Configures a PracticeView2 page for the music-perform teaching mode. The constructor picks the
 * backgrounds, icon ids and the set of visible controls, and two overrides report the mode enum
 * and its matching name string. When practice finishes, the page asks the result delegate, if one
 * is set, to play video 2; nothing else happens on finish.
 */
package com.zennolia.xsrmservice.ui;

import android.app.Activity;

import com.zennolia.xsrmservice.R;
import com.zennolia.xsrmservice.XSRMPracticeResultDelegate;
import com.zennolia.xsrmservice.XSServiceEnums;

public class MusicPerformAiPage extends PracticeView2 {
    @Override
    protected void onFinishPractice() {
        // Copied to a local so the null check and the call use the same reference; with no
        // delegate, finishing practice does nothing.
        XSRMPracticeResultDelegate resultDelegate = this.resultDelegate;
        if (resultDelegate != null) {
            resultDelegate.playVideo(2);
        }

    }

    @Override
    protected XSServiceEnums.PracticeMode getPlayMode() {
        return XSServiceEnums.PracticeMode.TEACHING_MUSIC_PERFORM_AI;
    }

    public MusicPerformAiPage(Activity activity) {
        super(activity);
        // One drawable id serves as both the panel and the page background.
        this.panelBgRes = this.pageBgRes = R.drawable.while_yj_15;
        this.startButtonBackground = R.drawable.teacher_select_btntop_start_bg;
        this.stopButtonBackground = R.drawable.teacher_select_btntop_end_bg;
        // Arrays of three mipmap ids each, one for the teacher icons and one for the tab icons.
        this.teacherIconRes = new int[] {R.mipmap.lx_icon_ys_teacher, R.mipmap.lx_icon_zs_teacher, R.mipmap.lx_icon_ss_teacher};
        this.tabIconRes = new int[] {R.mipmap.sdk_icon_bz_teacher, R.mipmap.sdk_icon_xsyd_nor_teacher, R.mipmap.sdk_icon_yfsy_nor_teacher};
        this.extraIconRes = R.mipmap.sdk_icon_fda_teacher;
        // Header and footer are hidden. The title, back button, speed, loop, countdown, help,
        // favorite and the range, count and volume bars are all turned on.
        this.showHeader = false;
        this.showFooter = false;
        this.showTitle = true;
        this.showBack = true;
        this.showSpeedControl = true;
        this.showLoopButton = true;
        this.showCountdown = true;
        this.showHelpIcon = true;
        this.showFavorite = true;
        this.showRangeBar = true;
        this.showCountBar = true;
        this.showVolumeBar = true;
        ViewConfig icon = new ViewConfig();
        // The field gets the ViewConfig before its ids are filled in. It holds the same object, so
        // the later writes still apply.
        this.backIconConfig = icon;
        icon.rowIndex = R.mipmap.lx_icon_back_teacher;
        icon.colIndex = R.mipmap.lx_icon_back_sel_teacher;
        icon = new ViewConfig();
        this.resetIconConfig = icon;
        icon.rowIndex = R.mipmap.sdk_icon_cz_teacher;
        icon.colIndex = R.mipmap.sdk_icon_cz_sel_teacher;
        icon = new ViewConfig();
        // This config and stopIcon below are the only two that also set groupIndex, both to
        // sdk_icon_st_dis; the rest fill only rowIndex and colIndex.
        this.keyFarFull = icon;
        icon.rowIndex = R.mipmap.sdk_icon_ksst_teacher;
        icon.colIndex = R.mipmap.sdk_icon_st_teacher;
        icon.groupIndex = R.mipmap.sdk_icon_st_dis;
        icon = new ViewConfig();
        this.keyRightShort = icon;
        icon.rowIndex = R.mipmap.sdk_icon_fd_teacher;
        icon.colIndex = R.mipmap.sdk_icon_fdab_teacher;
        icon = new ViewConfig();
        this.pickIcon = icon;
        // pickIcon, keyMidFull and noteIcon put one id in both slots, so both slots show the same
        // image.
        int iconRes = R.mipmap.lx_icon_ss_xz_teacher;
        icon.rowIndex = iconRes;
        icon.colIndex = iconRes;
        icon = new ViewConfig();
        this.stopIcon = icon;
        icon.rowIndex = R.mipmap.sdk_icon_tz_teacher;
        icon.colIndex = R.mipmap.sdk_icon_st_teacher;
        icon.groupIndex = R.mipmap.sdk_icon_st_dis;
        icon = new ViewConfig();
        this.keyMidFull = icon;
        iconRes = R.mipmap.sdk_icon_fx_nor_teacher;
        icon.rowIndex = iconRes;
        icon.colIndex = iconRes;
        icon = new ViewConfig();
        this.keyLeftShort = icon;
        icon.rowIndex = R.mipmap.sdk_icon_fk_teacher;
        icon.colIndex = R.mipmap.sdk_icon_fk_sel_teacher;
        icon = new ViewConfig();
        this.noteIcon = icon;
        iconRes = R.mipmap.sdk_icon_bz_teacher;
        icon.rowIndex = iconRes;
        icon.colIndex = iconRes;
    }

    @Override
    protected String getPlayModeName() {
        // Name string that goes with the mode returned by getPlayMode.
        return "TeachingMusicPerformAI";
    }
}
