/*
 * Unison teaching page that mirrors local playback as broadcast commands. Each playback hook
 * builds a command, lets fillCommand stamp it, and sends it through XSRMService only when unison
 * is active and the stamped tk is positive. Start and resume also carry a timestamp adjusted by
 * DelayCalibrator and, with voice selection on, a snap position. A push button at the bottom shows
 * the online count out of maxOnline. onLessonReady starts a one-second refresh timer and loads any
 * saved doodles.
 */
package com.zennolia.xsrmservice.ui;

import android.app.Activity;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.zennolia.xsrmservice.AudioClip;
import com.zennolia.xsrmservice.R;
import com.zennolia.xsrmservice.XSRMService;
import com.zennolia.xsrmservice.XSServiceEnums;
import com.zennolia.xsrmservice.calibration.DelayCalibrator;
import com.zennolia.xsrmservice.json.BCPausePlayCmd;
import com.zennolia.xsrmservice.json.BCResetPlayCmd;
import com.zennolia.xsrmservice.json.BCResumePlayCmd;
import com.zennolia.xsrmservice.json.BCSetParamCmd;
import com.zennolia.xsrmservice.json.BCStartPlayCmd;
import com.zennolia.xsrmservice.json.BroadcastCmd;
import com.zennolia.xsrmservice.detect.TimeConstants;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import base.android.widget.util.MarginUtils;

public class ScorePlaySvgUnisonPage extends ScorePlaySvg21JanPage {
    /**
     * Created once, in layoutPushButton; onFirstOnlineTick writes to it, so it must exist by then.
     */
    protected Button pushButton;

    @Override
    protected void onPostLayout() {
        if (this.isUnisonActive()) {
            BroadcastCmd cmd = new BCSetParamCmd();
            this.fillCommand(cmd);
            // A command whose tk is 0 or less after fillCommand is never sent; the same check
            // guards every send in this class.
            if (cmd.tk > 0) {
                XSRMService.sendBroadcastCmd(cmd, 0);
            }
        }

    }

    @Override
    protected void sendStartPlay() {
        // Computed before super.sendStartPlay, so it uses lastTime as it stood before the base
        // start ran. The flag is true once lastTime is past 0.001: 0.0 gives false, 12.5 gives
        // true.
        Pair playParams = null;
        if (this.voiceSelectionEnabled) {
            double position = this.lastTime;
            playParams = computeSnapPosition(position > 0.001, position);
        }

        // Read before the base start, so the broadcast timestamp and the calibrator's startTime
        // are the same instant.
        long currentTimeMillis = System.currentTimeMillis();
        DelayCalibrator delayCalibrator = DelayCalibrator.getInstance();
        // The calibrator is reset even when unison is off or the command is later dropped.
        if (delayCalibrator.enabled) {
            delayCalibrator.reset();
            delayCalibrator.startTime = currentTimeMillis;
        }

        super.sendStartPlay();
        if (this.isUnisonActive()) {
            BCStartPlayCmd cmd = new BCStartPlayCmd();
            cmd.lt = this.lastTime;
            // The cast to int keeps the value right only while the result stays below
            // Integer.MAX_VALUE ms (about 24.8 days past EPOCH_MILLIS).
            cmd.tm = (int)(currentTimeMillis + delayCalibrator.getOffset() - TimeConstants.EPOCH_MILLIS);
            if (playParams != null) {
                // The Pair's first item is a Boolean sent as eh 1 or 0; its second is the Double
                // sent as hs.
                cmd.eh = ((Boolean)playParams.first).booleanValue() ? 1 : 0;
                cmd.hs = (Double)playParams.second;
            }

            this.fillCommand(cmd);
            if (cmd.tk <= 0) {
                return;
            }

            XSRMService.sendBroadcastCmd(cmd, 0);
        }

    }

    /**
     * Practice marks are cleared and playing is set to false whatever the new state; only a stop
     * (playing false) also resends parameters.
     */
    @Override
    public void onStateChanged(boolean playing) {
        ((PracticeScoreView)this.scoreView).clearPracticeMarks();
        this.playing = false;
        if (!playing && this.isUnisonActive()) {
            this.sendSetParams();
        }

    }

    @Override
    protected void setPlayingState(boolean playing) {
        // The base state change runs first; a BCSetParamCmd is broadcast only on entering the
        // playing state.
        super.setPlayingState(playing);
        if (playing && this.isUnisonActive()) {
            BroadcastCmd cmd = new BCSetParamCmd();
            this.fillCommand(cmd);
            if (cmd.tk > 0) {
                XSRMService.sendBroadcastCmd(cmd, 0);
            }
        }

    }

    @Override
    protected void sendPausePlay() {
        if (this.isUnisonActive()) {
            BCPausePlayCmd cmd = new BCPausePlayCmd();
            this.fillCommand(cmd);
            if (cmd.tk > 0) {
                // lt is set only after the tk check passes and carries the current lastTime.
                cmd.lt = this.lastTime;
                XSRMService.sendBroadcastCmd(cmd, 0);
            }
        }

    }

    @Override
    protected void sendResetPlay() {
        if (this.isUnisonActive()) {
            BroadcastCmd cmd = new BCResetPlayCmd();
            this.fillCommand(cmd);
            if (cmd.tk > 0) {
                XSRMService.sendBroadcastCmd(cmd, 0);
            }
        }

    }

    @Override
    protected void sendResumePlay() {
        Pair playParams = null;
        if (this.voiceSelectionEnabled) {
            double position = this.lastTime;
            playParams = computeSnapPosition(position > 0.001, position);
        }

        if (this.isUnisonActive()) {
            BCResumePlayCmd cmd = new BCResumePlayCmd();
            this.fillCommand(cmd);
            // Returning here leaves the calibrator untouched, unlike start, which resets it before
            // the unison check.
            if (cmd.tk <= 0) {
                return;
            }

            long currentTimeMillis = System.currentTimeMillis();
            DelayCalibrator delayCalibrator = DelayCalibrator.getInstance();
            if (delayCalibrator.enabled) {
                delayCalibrator.reset();
                // Resume records resumeTime rather than startTime.
                delayCalibrator.resumeTime = currentTimeMillis;
            }

            cmd.lt = this.lastTime;
            // Resume uses getResumeOffset, while start uses getOffset. Both results are cast to int
            // relative to EPOCH_MILLIS.
            cmd.tm = (int)(currentTimeMillis + delayCalibrator.getResumeOffset() - TimeConstants.EPOCH_MILLIS);
            if (playParams != null) {
                cmd.eh = ((Boolean)playParams.first).booleanValue() ? 1 : 0;
                cmd.hs = (Double)playParams.second;
            }

            XSRMService.sendBroadcastCmd(cmd, 0);
        }

    }


    /**
     * Hides the start button and query icon, turns off range selection and keeps help; iconConfig
     * and fdaIconRes reuse the fd icon ids of the music-perform page.
     */
    public ScorePlaySvgUnisonPage(Activity activity) {
        super(activity);
        this.showStartButton = false;
        this.showHelpIcon = true;
        this.showQueryIcon = false;
        this.hasRangeSelection = false;
        ViewConfig icon = new ViewConfig();
        this.iconConfig = icon;
        icon.rowIndex = R.mipmap.sdk_icon_fd_teacher;
        icon.colIndex = R.mipmap.sdk_icon_fdab_teacher;
        this.fdaIconRes = R.mipmap.sdk_icon_fda_teacher;
    }

    @Override
    public void onLessonReady() {
        super.onLessonReady();
        // player is replaced by the service's recorder after the base setup.
        this.player = XSRMService.getRecorder();
        // The null check keeps repeated onLessonReady calls to one timer. refreshProgress then
        // runs every 1000 ms after a 1000 ms delay, on the Timer's thread rather than the UI
        // thread.
        if (this.refreshTimer == null) {
            Timer timer = new Timer();
            this.refreshTimer = timer;
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    ScorePlaySvgUnisonPage.this.refreshProgress();
                }
            };
            timer.schedule(task, 1000L, 1000L);
        }

        // Doodles are loaded and doodle mode started only if the dle file exists.
        String path = this.buildFilePath("", "dle");
        if (new File(path).exists()) {
            this.scoreView.loadDoodles(path);
            this.scoreView.startDoodleMode(true);
        }

    }

    @Override
    protected ScoreView createBoard(Activity activity, RelativeLayout layout, int left, int top, int width) {
        // The cast assumes the base board is a PracticeScoreView; onStateChanged relies on the
        // same type.
        PracticeScoreView board = (PracticeScoreView)super.createBoard(activity, layout, left, top, width);
        board.needsRelayout = true;
        board.showFooter = true;
        board.autoScroll = true;
        board.setMidHintIndicatorColorResId(R.drawable.teacher_progress_21janbg);
        return board;
    }

    @Override
    protected void configureRenderOptions(AudioClip clip) {
        // Render options for each clip: size cap 2048, voice selection copied from the page,
        // caching on.
        clip.maxSize = 2048;
        clip.voiceSelectionEnabled = this.voiceSelectionEnabled;
        clip.cacheEnabled = true;
    }

    @Override
    protected void onPopupHidden(ScaleTransitionHelper helper) {
        super.onPopupHidden(helper);
        // After a popup closes, the current parameters are resent while unison is active.
        if (this.isUnisonActive()) {
            this.sendSetParams();
        }

    }

    @Override
    protected void layoutPushButton(LayoutMetrics metrics, double scale) {
        double height = metrics.height;
        // Text is 40% of the row height, and padding scales with it: height 100 gives 40 px text,
        // unit 40/51, and horizontal padding (int)54.9 = 54; vertical padding is always 0.
        double textSize = 4.0 * height / 10.0;
        // -2 is WRAP_CONTENT width, and rule 12 is ALIGN_PARENT_BOTTOM.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-2, (int)height);
        layoutParams.addRule(12);
        Button pushButton = this.pushButton;
        // Built once; later layouts only swap the layout params, so text size and padding keep
        // their first values.
        if (pushButton == null) {
            this.pushButton = new Button(this.rootLayout.getContext());
            this.pushButton.setTextColor(-1);
            // Size unit 0 is pixels.
            this.pushButton.setTextSize(0, (int)textSize);
            Button button = this.pushButton;
            StringBuilder label = new StringBuilder();
            label.append("\u63a8\u9001\u66f2\u8c31 0/");
            label.append(this.maxOnline);
            button.setText(label.toString());
            // 4 is TEXT_ALIGNMENT_CENTER.
            this.pushButton.setTextAlignment(4);
            this.pushButton.setBackgroundResource(R.drawable.r_ff844d_r90_10);
            double unit = textSize / 51.0;
            int horizontalPadding = (int)(70.0 * unit);
            int verticalPadding = (int)(0.0 * unit);
            this.pushButton.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
            this.pushButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ScorePlaySvgUnisonPage.this.onUnisonPressed(view);
                }
            });
            this.rootLayout.addView(this.pushButton, layoutParams);
            MarginUtils.setMargins(this.pushButton, horizontalPadding, 0, 0, 100);
        } else {
            pushButton.setLayoutParams(layoutParams);
        }

    }

    @Override
    public boolean onRangeSeek(double start, double end) {
        // Parameters go out only when the base seek reports a change.
        boolean changed = super.onRangeSeek(start, end);
        if (this.isUnisonActive() && changed) {
            this.sendSetParams();
        }

        return changed;
    }

    @Override
    public void onNote(String note) {
        // The note value is ignored; any note triggers a parameter resend.
        if (this.isUnisonActive()) {
            this.sendSetParams();
        }

    }

    @Override
    protected void onFirstOnlineTick() {
        Activity parentRef = this.getParentRef();
        if (parentRef != null) {
            // The online count is read on the calling thread and captured for the UI-thread
            // update.
            final int onlineNumber = this.getOnlineNumber();
            parentRef.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Button button = ScorePlaySvgUnisonPage.this.pushButton;
                    StringBuilder label = new StringBuilder();
                    label.append("\u63a8\u9001\u66f2\u8c31 ");
                    label.append(onlineNumber);
                    label.append("/");
                    label.append(ScorePlaySvgUnisonPage.this.maxOnline);
                    button.setText(label.toString());
                }
            });
        }

    }

    @Override
    protected XSServiceEnums.PracticeMode getPlayMode() {
        return XSServiceEnums.PracticeMode.SCORE_PLAY_SVG_UNISON_TEACH;
    }

    @Override
    protected String getPlayModeName() {
        return "ScorePlaySvgUnisonTeach";
    }

    @Override
    protected int getTargetPlayMode() {
        return 39;
    }

    @Override
    protected void onModeChanged(int mode) {
        // While unison is active, mode changes resend the tempo parameter; the mode value itself
        // is not used here.
        if (this.isUnisonActive()) {
            this.sendTempoParam();
        }

    }

    @Override
    protected boolean isOverlayMode(int mode) {
        // Only mode 2 counts as overlay.
        return mode == 2;
    }
}
