package com.zennolia.xsrmservice.ui;

import android.app.Activity;
import android.view.View;

import com.zennolia.xsrmservice.AudioClip;
import com.zennolia.xsrmservice.XSRMService;
import com.zennolia.xsrmservice.XSServiceEnums;
import com.zennolia.xsrmservice.calibration.DelayCalibrator;
import com.zennolia.xsrmservice.detect.TimeConstants;
import com.zennolia.xsrmservice.doodle.Glyph;
import com.zennolia.xsrmservice.doodle.Style;
import com.zennolia.xsrmservice.json.BCChangeVoiceCmd;
import com.zennolia.xsrmservice.json.BCDoodleActionCmd;
import com.zennolia.xsrmservice.json.BCPausePlayCmd;
import com.zennolia.xsrmservice.json.BCResetPlayCmd;
import com.zennolia.xsrmservice.json.BCResumePlayCmd;
import com.zennolia.xsrmservice.json.BCScrollScoreCmd;
import com.zennolia.xsrmservice.json.BCSetParamCmd;
import com.zennolia.xsrmservice.json.BCStartPlayCmd;
import com.zennolia.xsrmservice.json.BroadcastCmd;
import com.zennolia.xsrmservice.json.SysPos;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs the teacher's side of the TEA_ANNOTATE_UNISON play mode on top of ScorePlayView2, mirroring
 * start, pause, resume, reset, voice, range and setting changes, scrolling and note strokes to
 * students as XSRMService broadcast commands. Every send builds a command, calls fillCommand and
 * skips the broadcast when tk is not positive; each broadcast path checks isUnisonActive(), in the
 * method or its caller. Notes live in a .dle file from buildFilePath: loaded on lesson ready when
 * it exists, and saved once pendingSave, set by some glyph results, is consumed in sendVoiceChange
 * or attachActivity. Work held until onCountChanged reports 2 is replayed 100 ms later, and
 * restartTickTimer schedules one TickTask reporting the play state.
 */
public class TeacherUnisonPlayer extends ScorePlayView2 {
    /**
     * Set from playing in sendVoiceChange; consumed when onCountChanged reports 2, which resumes
     * playback and, while connected, sends play mode 1.
     */
    protected boolean pendingResume;
    protected Timer tickTimer;

    public TeacherUnisonPlayer(Activity context)
    {
        super(context);

        syncEnabled = true;
        hasRangeSelection = true;
        hasPushButton = true;
    }

    @Override
    public void onLessonReady()
    {
        super.onLessonReady();

        // Saved notes are loaded, and note mode entered, only when a .dle file already exists at this path.
        String filePath = this.buildFilePath("", "dle");
        if (new File(filePath).exists()) {
            scoreView.loadDoodles(filePath);
            scoreView.startDoodleMode(true);
        }

        this.player = XSRMService.getRecorder();

        // Created once per instance; refreshProgress then runs every second, after a one-second
        // delay, on the Timer's own background thread.
        if (refreshTimer == null) {
            refreshTimer = new Timer();
            refreshTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    TeacherUnisonPlayer.this.refreshProgress();
                }
            }, 1000, 1000);
        }
    }

    @Override
    protected void onBackButtonClicked(View v)
    {
        stopPractice();
        flashIcon(v);
        onBackPressed();
        scrollOffset = 0;
    }

    @Override
    public void onResult(Glyph result)
    {
        int lane = result.getLane();
        // Any of these four lanes marks the notes for saving, but only three are sent from here;
        // lane 260 goes out through onAction, which also requires points.
        if (lane == 258 || lane == 267 || lane == 260 || lane == 259) {
            pendingSave = true;
        }

        if (isUnisonActive() && (lane == 258 || lane == 267 || lane == 259)) {
            dispatchGlyph(result);
        }
    }

    @Override
    protected void configureRenderOptions(AudioClip v)
    {
        v.mode = 0;
        v.flags = 2048;
        v.enabled = true;
    }


    @Override
    public boolean onRangeSeek(double left, double right)
    {
        boolean ok = super.onRangeSeek(left, right);
        // Parameters go out only when the base class accepted the seek.
        if (isUnisonActive() && ok) {
            sendSetParams();
        }

        return ok;
    }

    @Override
    public void onCountChanged(final int count)
    {
        super.onCountChanged(count);

        // Runs 100 ms later and does nothing unless count is 2; then the pending param, scroll and
        // resume are applied in that order, each cleared after use, and inProgress is reset.
        postDelayed(new Runnable() {
            @Override
            public void run()
            {
                if (count == 2) {
                    if (pendingParam != null) {
                        applyParam(pendingParam, false);
                        pendingParam = null;
                    }
                    if (pendingScroll != null) {
                        applyScroll(pendingScroll);
                        pendingScroll = null;
                    }
                    if (pendingResume) {
                        resumePlayback();
                        pendingResume = false;
                        if (isUnisonActive()) {
                            sendPlayMode(1);
                        }
                    }
                    inProgress = false;
                }
            }
        }, 100);
    }

    @Override
    protected XSServiceEnums.PracticeMode getPlayMode() {
        return XSServiceEnums.PracticeMode.TEA_ANNOTATE_UNISON;
    }

    @Override
    protected String getPlayModeName() {
        return "TeacherAnnotateUnison";
    }

    @Override
    protected int getTargetPlayMode()
    {
        return 42;
    }

    @Override
    protected void sendStartPlay()
    {
        // One timestamp feeds both the calibrator's start time and the command's tm.
        long currentMs = System.currentTimeMillis();

        DelayCalibrator calibrator = DelayCalibrator.getInstance();
        if (calibrator.calibrated) {
            calibrator.reset();
            calibrator.startTime = currentMs;
        }

        super.sendStartPlay();

        if (isUnisonActive()) {
            BCStartPlayCmd cmd = new BCStartPlayCmd();
            cmd.lt = this.lastTime;
            // tm counts milliseconds from TimeConstants.EPOCH_MILLIS shifted by the calibrator
            // offset: 5000 ms past it with offset 120 gives 5120.
            cmd.tm = (int) ((currentMs + calibrator.getOffset() - TimeConstants.EPOCH_MILLIS));
            this.fillCommand(cmd);
            // A non-positive tk cancels only the broadcast; the base start has already run.
            if (cmd.tk <= 0)
                return;

            XSRMService.sendBroadcastCmd(cmd, 0);
        }
    }

    @Override
    public void onNote(String note)
    {
        if (isUnisonActive()) {
            sendSetParams();
        }
    }

    @Override
    protected void sendPausePlay()
    {
        if (isUnisonActive()) {
            BCPausePlayCmd cmd = new BCPausePlayCmd();
            this.fillCommand(cmd);
            if (cmd.tk <= 0)
                return;

            // Pause carries lastTime but no tm.
            cmd.lt = this.lastTime;
            XSRMService.sendBroadcastCmd(cmd, 0);
        }
    }

    @Override
    protected void sendResetPlay()
    {
        if (isUnisonActive()) {
            BroadcastCmd cmd = new BCResetPlayCmd();
            this.fillCommand(cmd);
            if (cmd.tk <= 0)
                return;

            XSRMService.sendBroadcastCmd(cmd, 0);
        }
    }

    @Override
    protected void sendResumePlay()
    {
        if (isUnisonActive()) {
            BCResumePlayCmd cmd = new BCResumePlayCmd();
            this.fillCommand(cmd);
            if (cmd.tk <= 0)
                return;

            // Unlike start, the calibrator is reset only after the tk check passes, and resumeTime
            // with getResumeOffset are used.
            long currentMs = System.currentTimeMillis();
            DelayCalibrator calibrator = DelayCalibrator.getInstance();
            if (calibrator.calibrated) {
                calibrator.reset();
                calibrator.resumeTime = currentMs;
            }
            cmd.lt = this.lastTime;
            cmd.tm = (int) ((currentMs + calibrator.getResumeOffset() - TimeConstants.EPOCH_MILLIS));

            XSRMService.sendBroadcastCmd(cmd, 0);
        }
    }

    @Override
    protected void sendVoiceChange(int delta, int pitch)
    {
        if (isUnisonActive()) {
            BCChangeVoiceCmd cmd = new BCChangeVoiceCmd();
            this.fillCommand(cmd);
            if (cmd.tk > 0) {
                cmd.tbd = delta;
                cmd.tpd = pitch;
                XSRMService.sendBroadcastCmd(cmd, 0);
            }
        }

        // pendingResume always takes the value of playing. The notes are saved only if pendingSave
        // is also set, and that flag is then cleared.
        if ((pendingResume = playing) && pendingSave) {
            String filePath = this.buildFilePath("", "dle");
            scoreView.saveDoodles(filePath);
            pendingSave = false;
        }
    }

    @Override
    protected void onScrollLeft(View v)
    {
        flashIcon(v);
        // Each press scrolls the score by 80 and, when connected, sends play mode 0.
        scoreView.scrollByPixels(-80);
        if (isUnisonActive()) {
            sendPlayMode(0);
        }
    }

    @Override
    protected void onScrollRight(View v)
    {
        flashIcon(v);
        scoreView.scrollByPixels(80);
        if (isUnisonActive()) {
            sendPlayMode(0);
        }
    }

    @Override
    protected void onFirstOnlineTick()
    {
        // Without an activity nothing is shown; otherwise the online count is read here and the
        // push label is set on the UI thread as online/maxOnline.
        final Activity context = getParentRef();
        if (context == null)
            return;

        final int online = getOnlineNumber();

        context.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                pushText.setText("推送曲谱 " + online + "/" + maxOnline);
            }
        });
    }

    @Override
    protected void tryChangeVoice()
    {
        // The voice changes only when special tempo is off and play has not started; otherwise a
        // toast is shown and nothing changes.
        if (isSpecialTempoEnabled() || this.started) {
            showToast("停止播放后才能改变声部");
        } else {
            applyChangeVoice();
        }
    }

    @Override
    protected void onSettingChanged(int value)
    {
        if (isUnisonActive()) {
            sendSetParams();
        }
    }

    @Override
    protected void onToggleSync(View v)
    {
        // After the base toggle, mode 1 goes out while playing and 2 when stopped; both branches
        // return early when unison is inactive.
        super.onToggleSync(v);

        int mode;
        if (playing) {
            if (!isUnisonActive()) {
                return;
            }
            mode = 1;
        } else {
            if (!isUnisonActive()) {
                return;
            }
            mode = 2;
        }

        sendPlayMode(mode);
    }

    @Override
    public void onDestroy() {
        if (tickTimer != null) {
            tickTimer.cancel();
            tickTimer = null;
        }
        super.onDestroy();
    }

    @Override
    protected void attachActivity(Activity activity)
    {
        super.attachActivity(activity);

        // A pending save is also consumed here, saving the notes and clearing the flag.
        if (this.pendingSave) {
            String filePath = this.buildFilePath("", "dle");
            scoreView.saveDoodles(filePath);
            this.pendingSave = false;
        }
    }

    @Override
    public void onAction(Glyph action)
    {
        super.onAction(action);

        if (this.isUnisonActive()) {
            // Only lane 260 actions with points are sent here; dispatchGlyph then needs at least
            // two.
            if (action.getLane() == 260 && action.points.size() > 0) {
                this.dispatchGlyph(action);
            }
        }
    }

    @Override
    protected void restartTickTimer()
    {
        // Any earlier tick is dropped, so after repeated restarts only one TickTask runs, a second
        // after the last call.
        if (tickTimer != null) {
            tickTimer.purge();
            tickTimer.cancel();
            tickTimer = null;
        }

        if (tickTimer == null) {
            tickTimer = new Timer();
        }
        tickTimer.schedule(new TickTask(this), 1000);
    }

    /**
     * Tells the students where the score stands: a scroll command (et: 0 the teacher scrolled, 1
     * playing on, 2 stopped) with the row and position in the middle of the view, as the score
     * view fills it (sy stays -2 when no row is there). Doubtful guess at the name's meaning.
     */
    protected void sendPlayMode(int mode)
    {
        BCScrollScoreCmd cmd = new BCScrollScoreCmd();
        fillCommand(cmd);
        if (cmd.tk > 0) {
            cmd.et = mode;
            scoreView.onScrollScoreCmd(cmd);
            XSRMService.sendBroadcastCmd(cmd, 0);
        }
    }

    /**
     * Sends a note action to the students as PracticeScoreView.onDoodleActionCmd reads it: the
     * action (its lane) and page, and for a stroke (260) its pen, colour (pc, which the reader
     * takes as the colour though the field's note says point count), three anchors (top-left,
     * centre, bottom-right of its bounds, each as row and fraction of it) and its points around
     * the centre in 2048ths of the distance to the anchor on that side; nm and tn give the first
     * point's order and the step between orders (order = nm + 1 + tn * (i - 1)).
     */
    protected void dispatchGlyph(Glyph glyph)
    {
        BCDoodleActionCmd cmd = new BCDoodleActionCmd();
        fillCommand(cmd);
        if (cmd.tk <= 0) {
            return;
        }
        cmd.ac = glyph.getLane();
        cmd.pg = glyph.getColumn();
        if (cmd.ac == 260) {
            List<List<Float>> points = glyph.points;
            // A stroke needs two points to derive the order step; shorter ones are not sent.
            if (points == null || points.size() < 2) {
                return;
            }
            Style bounds = glyph.style;
            double cx = (bounds.left + bounds.right) / 2.0;
            double cy = (bounds.top + bounds.bottom) / 2.0;
            // findDoodleAt turns each view point into a row and a position within it.
            ScoreView.ScrollTarget lt = scoreView.findDoodleAt(bounds.left, bounds.top, -1);
            ScoreView.ScrollTarget ct = scoreView.findDoodleAt(cx, cy, -1);
            ScoreView.ScrollTarget rb = scoreView.findDoodleAt(bounds.right, bounds.bottom, -1);
            // If any anchor falls outside every row, the whole stroke is dropped.
            if (lt.targetSystem == -2 || ct.targetSystem == -2 || rb.targetSystem == -2) {
                return;
            }
            cmd.lt = new SysPos(lt.targetSystem, lt.targetX, lt.targetY);
            cmd.ct = new SysPos(ct.targetSystem, ct.targetX, ct.targetY);
            cmd.rb = new SysPos(rb.targetSystem, rb.targetX, rb.targetY);
            cmd.pw = glyph.getWeight();
            cmd.pc = glyph.getRow();
            cmd.id = cmd.getNextId();
            // Point entries are read as [order, x, y]; orders 5 and 7 in the first two points give
            // tn 2 and nm 5 - 1 + 2 = 6.
            int first = points.get(0).get(0).intValue();
            cmd.tn = points.get(1).get(0).intValue() - first;
            cmd.nm = first - 1 + cmd.tn;
            StringBuilder data = new StringBuilder();
            for (List<Float> point : points) {
                // Offsets from the bounds' centre, in view units.
                double x = point.get(1) - cx;
                double y = point.get(2) - cy;
                // Each offset is divided by the half-extent on its own side, so a point inside the
                // bounds lands between -POSTRANS_RES and POSTRANS_RES: with left 0 and right 100
                // (cx 50), x 75 gives 25 / 50, half of POSTRANS_RES. A zero span yields 0, and the
                // int cast truncates toward zero.
                double spanX = x >= 0 ? bounds.right - cx : cx - bounds.left;
                double spanY = y >= 0 ? bounds.bottom - cy : cy - bounds.top;
                if (data.length() > 0) {
                    data.append(',');
                }
                data.append(spanX > 0 ? (int) (x / spanX * SysPos.POSTRANS_RES) : 0);
                data.append(',');
                data.append(spanY > 0 ? (int) (y / spanY * SysPos.POSTRANS_RES) : 0);
            }
            // da is one flat comma list x1,y1,x2,y2 and so on, with no other separator between
            // points.
            cmd.da = data.toString();
        }
        XSRMService.sendBroadcastCmd(cmd, 0);
    }

    /** TickTask: a second after restartTickTimer, the students are told the play state (1 playing, 2 stopped). */
    void onTick()
    {
        if (isUnisonActive()) {
            sendPlayMode(playing ? 1 : 2);
        }
    }
}
