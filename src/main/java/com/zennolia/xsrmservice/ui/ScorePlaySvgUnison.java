/*
 * Runs a score practice mode driven by play commands from another device. Start and resume
 * commands set the recorder level and a start delay from calibrated offsets, and stopAndHide then
 * counts the player in with a beat popup ticked by a Timer. During playback, acceptSyncPlay
 * compares the recorder position with the broadcast one and corrects it when the gap leaves a
 * tempo-based tolerance; smaller gaps are averaged over several messages. startPlayback holds its
 * parameter and scroll commands until onCountChanged reports a count of 2, and the inProgress flag
 * blocks new starts until then.
 */
package com.zennolia.xsrmservice.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.zennolia.xsrmservice.AudioClip;
import com.zennolia.xsrmservice.R;
import com.zennolia.xsrmservice.XSRMService;
import com.zennolia.xsrmservice.XSServiceEnums;
import com.zennolia.xsrmservice.audio.PlaybackControl;
import com.zennolia.xsrmservice.calibration.DelayCalibrator;
import com.zennolia.xsrmservice.detect.TimeConstants;
import com.zennolia.xsrmservice.doodle.Dispatcher;
import com.zennolia.xsrmservice.doodle.DoodleLayout;
import com.zennolia.xsrmservice.doodle.Glyph;
import com.zennolia.xsrmservice.doodle.Listener;
import com.zennolia.xsrmservice.doodle.SimpleDispatcher;
import com.zennolia.xsrmservice.holy.popup.basepopup.BasePopupWindow;
import com.zennolia.xsrmservice.holy.popupdialog.BeatHintPopup;
import com.zennolia.xsrmservice.json.BCPausePlayCmd;
import com.zennolia.xsrmservice.json.BCResetPlayCmd;
import com.zennolia.xsrmservice.json.BCResumePlayCmd;
import com.zennolia.xsrmservice.json.BCScrollScoreCmd;
import com.zennolia.xsrmservice.json.BCSetParamCmd;
import com.zennolia.xsrmservice.json.BCStartPlayCmd;
import com.zennolia.xsrmservice.json.BCSyncPlayCmd;
import com.zennolia.xsrmservice.model.NoteLayout;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Timer;

public class ScorePlaySvgUnison extends PracticeFreePlayActivity implements Listener, DoodleLayout.DoodleControllerListener {
    protected List<NoteLayout> mainRangesOverride;
    /**
     * Set by shouldSkip while it recalculates playOffsetMs; acceptSyncPlay declines sync messages
     * while it is true.
     */
    protected volatile boolean seeking;
    protected long lastSeekTimeMs;

    /**
     * Millisecond offset added to command timestamps. It is refreshed from
     * XSRMService.getSelectedIndex on start, resume and restart, and shouldSkip may halve it.
     */
    protected int playOffsetMs;
    protected int lastDoodleX;
    protected int lastDoodleY;

    Dispatcher doodleController;

    protected PlaybackControl speedController;

    protected int elapsedMs;
    protected int targetTimeMs;
    /**
     * 2048 divided by the recorder's frame count, set in onLessonReady; twice this value bounds
     * the averaged drift in acceptSyncPlay.
     */
    protected double scaleFactor;
    /**
     * Running drift sum and sample count from sync messages that fall inside the tolerance. They
     * are cleared after any correction, when playback stops and when practice resets.
     */
    protected double errorSum;
    protected int errorCount;

    /**
     * Second pair of the last selected range, or -1 when there is none; onCountChanged reapplies
     * the range only when both are set.
     */
    protected int pendingX = -1;
    protected int pendingY = -1;

    /**
     * Values saved by the last start or resume command and read by stopAndHide for the count-in;
     * pendingDelayMs is used once and then zeroed.
     */
    protected boolean pendingEhFlag;
    protected double pendingLtDelta;
    protected double lastLt;
    protected int pendingDelayMs;

    /**
     * Beats left in the count-in; startPlayback returns at once while this is above zero.
     */
    protected int beatCountdown;
    protected Timer beatTimer;
    protected BeatHintPopup beatHintPopup;

    @Override
    protected void checkResourcesOnStart() {
        super.checkResourcesOnStart();
        soundEnabled = false;
        updateButtons();
        // Local start controls are turned off here, whichever of the panel or icon layouts is in
        // use.
        startButton.setEnabled(false);
        againButton.setOnClickListener(new ThrottledResetClickListener(this));
        if (usePanel) {
            if (controlPanel != null) {
                controlPanel.setEnabled(false);
                panelIcon.setEnabled(false);
            }
        } else {
            if (playIcon != null) {
                playIcon.setEnabled(false);
                stopIcon.setEnabled(false);
            }
        }
        XSRMService.checkSampleRate(false);
    }

    @Override
    protected void onPausePlay(BCPausePlayCmd event) {
        // Stops any count-in by zeroing the countdown and cancelling its timer before playback is
        // halted.
        beatHintPopup.a();
        beatCountdown = 0;
        cancelBeatTimer();
        if (isPlaying()) {
            stopAndHide(startButton);
        }
    }

    @Override
    protected void startPlayback(int y1,int y2) {
        // inProgress stays true from here until onCountChanged sees a count of 2, so repeated
        // calls in between are ignored.
        if (inProgress) return;
        if (beatCountdown > 0) return;

        Activity ctx = getParentRef();
        if (ctx == null) return;
        inProgress = true;

        prepareStart(y1,y2);

        // The parameters and scroll command are kept pending here; onCountChanged applies and
        // clears them 100 ms after the count reaches 2.
        pendingParam = new BCSetParamCmd();
        pendingParam.lt = lastTime;
        pendingParam.cc = chordCount;
        pendingParam.tc = trackCount;
        pendingParam.tp = tempoValue;

        pendingScroll = new BCScrollScoreCmd();
        scoreView.onScrollScoreCmd(pendingScroll);
        initPractice(y1,y2,1);

        RelativeLayout.LayoutParams params = createLayoutParams();

        cancelled = false;
        muted = false;
        locked = true;
        scoreVisible = false;

        showPopupAt(ctx, params);
        checkResourcesOnStart();
    }

    @Override
    public void rememberDoodlePosition(int y1, int y2) {
        // This pair also counts as the current lesson in matchesCurrentLesson, and setMainRanges
        // captures the override only while it equals bookId and pieceId.
        initPractice(y1, y2, 1);
        lastDoodleX = y1;
        lastDoodleY = y2;
    }

    @Override
    protected void resetSelectionMode() {
        // Setting the stored range back to -1 stops onCountChanged from reapplying it.
        setSelectionMode(0);
        pendingX = -1;
        pendingY = -1;
    }

    @Override
    protected void onResetPlay(BCResetPlayCmd event) {
        beatHintPopup.a();
        beatCountdown = 0;
        cancelBeatTimer();
        onAgainClicked(againButton);
    }

    @Override
    protected void onResumePlay(BCResumePlayCmd event) {
        if (isPlaying()) {
            setPlayingState(false);
        }
        // Follows the same steps as onStartPlay, but uses the resume time and delay2, turns
        // listening on, and always runs the count-in.
        settlePositions(event.lt);
        playOffsetMs = XSRMService.getSelectedIndex();
        targetTimeMs = event.tm + playOffsetMs;

        long now = System.currentTimeMillis();
        // Time is measured from TimeConstants.EPOCH_MILLIS, the same base that acceptSyncPlay adds
        // to event.tm.
        elapsedMs = (int) (now - TimeConstants.EPOCH_MILLIS);

        DelayCalibrator calibrator = DelayCalibrator.getInstance();
        calibrator.reset();
        calibrator.resumeTime = now;

        double lastTime = event.lt;
        int d2 = calibrator.getDelay2();
        // Milliseconds by which this device is behind the command's target. For example, elapsed
        // 10000, delay2 80 and target 9900 give 180. Values above 500 are capped at 500, and
        // values of zero or less skip setRecorderOption but are still stored.
        int delay = elapsedMs + d2 - targetTimeMs;

        boolean ehFlag1 = event.eh != 0;
        double ltValue = event.hs;

        // Reads the field this.lastTime, not the local copy of event.lt declared above it.
        XSRMService.setRecorderLevel(ehFlag1 && this.lastTime > 0.001, ltValue);

        if (delay > 0) {
            if (delay > 500) {
                delay = 500;
            }
            // The first argument is true when the command position is at the very start, below 1
            // ms.
            XSRMService.setRecorderOption(lastTime < 0.001, delay);
        }

        pendingEhFlag = ehFlag1;
        // Gap between the command position and its hs value; stopAndHide uses it as the count-in
        // length when the position is unchanged.
        pendingLtDelta = event.lt - ltValue;
        lastLt = event.lt;
        pendingDelayMs = delay;
        XSRMService.setListening(true);
        setPlayingState(false);
        started = true;
        stopAndHide(startButton);
    }

    @Override
    protected void onStartPlay(BCStartPlayCmd event) {
        if (isPlaying()) {
            setPlayingState(false);
        }
        settlePositions(event.lt);
        playOffsetMs = XSRMService.getSelectedIndex();
        targetTimeMs = event.tm + playOffsetMs;

        long now = System.currentTimeMillis();
        elapsedMs = (int) (now - TimeConstants.EPOCH_MILLIS);

        DelayCalibrator calibrator = DelayCalibrator.getInstance();
        calibrator.reset();
        // This uses startTime and delay1, where onResumePlay uses resumeTime and delay2.
        calibrator.startTime = now;

        double lastTime = event.lt;
        int d1 = calibrator.getDelay1();
        int delay = elapsedMs + d1 - targetTimeMs;

        boolean ehFlag1 = event.eh != 0;
        double ltValue = event.hs;

        XSRMService.setRecorderLevel(ehFlag1 && this.lastTime > 0.001, ltValue);

        if (delay > 0) {
            if (delay > 500) {
                delay = 500;
            }
            XSRMService.setRecorderOption(lastTime < 0.001, delay);
        }

        pendingEhFlag = ehFlag1;
        pendingLtDelta = event.lt - ltValue;
        lastLt = event.lt;
        pendingDelayMs = delay;

        // The count-in through stopAndHide runs here only when no earlier resume has set started.
        if (!started) {
            stopAndHide(startButton);
        }
    }

    @Override
    protected void stopAndHide(View view) {
        // The count-in runs only with voice selection on and nothing playing, and it is scheduled
        // before super.stopAndHide.
        if (voiceSelectionEnabled && !isPlaying()) {
            boolean ehFlag1 = pendingEhFlag;
            double ltValue = lastLt;
            double lastTime = this.lastTime;
            // Equal positions mean the stored command still describes the current position, so its
            // delta and delay are used once. Otherwise the distance to a snapped position is
            // counted in with no delay, and only when the snap succeeds.
            if (ltValue == lastTime) {
                scheduleBeatCountdown(ehFlag1, pendingLtDelta, ltValue, pendingDelayMs);
                pendingDelayMs = 0;
            } else {
                Pair<Boolean, Double> snapResult = computeSnapPosition(ehFlag1 && this.lastTime > 0.001, this.lastTime);
                if (snapResult.first) {
                    scheduleBeatCountdown(ehFlag1, this.lastTime - snapResult.second, lastTime, 0);
                }
            }
        }
        super.stopAndHide(view);
    }

    /**
     * With ehFlag, counts whole beats of lastTime, adding 0.1 so a value like 1.95 beats counts as
     * 2. For example, tempo 120 gives 0.5 s per beat, so lastTime 1.2 is 2.4 beats and yields 2,
     * then 3 because of the 0.2 s left over. Ticks repeat every beat (500 ms here); the first
     * comes delayMs early but not before 0, so delayMs 200 starts after 300 ms.
     */
    protected void scheduleBeatCountdown(boolean ehFlag, double lastTime, double lastLt, int delayMs) {
        if (isPlaying()) {
            return;
        }
        // Reset first, so a call that finds no beats leaves no countdown blocking startPlayback.
        beatCountdown = 0;

        // seconds per beat
        double ltValue = 60.0 / tempoValue;

        if (ehFlag) {
            int beats = (int) (lastTime / ltValue + 0.1);
            beatCountdown = beats;
            if (lastTime - beats * ltValue > 0.001) {
                beatCountdown = beats + 1;
            }
        } else {
            // Without the flag, count in only from the very start (position below 1 ms), a bar of
            // beats (the piece's beats per measure).
            if (lastLt < 0.001) {
                beatCountdown = scoreView.getSoloPiece().beatsPerMeasure;
            }
        }

        if (beatCountdown > 0) {
            Activity ctx = getParentRef();
            if (ctx == null) {
                return;
            }

            int delay = (int) (ltValue * 1000.0);

            beatHintPopup.b(String.valueOf(beatCountdown));
            beatHintPopup.w();

            cancelBeatTimer();
            beatTimer = new Timer();

            long soundDelay = delay - delayMs;
            if (soundDelay < 0) {
                soundDelay = 0;
            }
            // java.util.Timer runs CountdownTimerTask on its own background thread, which is why
            // the activity is passed in.
            beatTimer.schedule(new CountdownTimerTask(this, ctx), soundDelay, delay);
        }
    }

    /**
     * A cancelled Timer cannot schedule again, so it is dropped here and scheduleBeatCountdown
     * builds a new one.
     */
    protected void cancelBeatTimer() {
        if (beatTimer != null) {
            beatTimer.cancel();
            beatTimer = null;
        }
    }

    @Override
    protected void setupDoodleView(ScoreView tpv) {
        DoodleLayout idv = tpv.getDoodleLayout();
        idv.setActionCallback(doodleController);
        idv.setDoodleControllerListener(this);
        // Only requires the controller to be a SimpleDispatcher; the layout reference is not kept.
        ((SimpleDispatcher) doodleController).getClass();
        new WeakReference<>(idv);
    }

    @Override
    public void onResult(Glyph glyph) {
    }

    @Override
    public void onAction(Glyph glyph) {
    }

    @Override
    public boolean acceptSyncPlay(BCSyncPlayCmd event) {
        // Declines while commands are still queued. When nothing is playing, it posts a restart to
        // the UI thread and declines.
        if (commandQueue.size() > 0) return false;
        if (!isPlaying()) {
            Activity ctx = getParentRef();
            if (ctx != null) {
                ctx.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        restartOnUiThread();
                    }
                });
            }
            return false;
        }
        if (speedController == null || !isPlaying() || dragging || isBusy() || seeking) {
            return false;
        }
        boolean handled = false;

        // Correct playback when it drifts from the broadcast position, otherwise accumulate the drift
        double speed = speedController.getSpeed();
        long now = System.currentTimeMillis();
        long sentAt = event.tm + TimeConstants.EPOCH_MILLIS;
        // drift is the value from getSpeed minus pt advanced by the seconds since sentAt, less
        // playOffsetMs. Only the part beyond the tolerance is corrected: at tempo 90 the tolerance
        // is 0.1, so a drift of -0.25 sets 0.15 and a drift of 0.3 sets -0.2.
        double drift = speed - (event.pt + (now - (sentAt + playOffsetMs)) / 1000.0);
        double tolerance = 9.0 / tempoValue;
        double lowerTolerance = -tolerance;
        if (drift < lowerTolerance) {
            speedController.setSpeed(lowerTolerance - drift);
            handled = true;
        } else if (drift > tolerance) {
            speedController.setSpeed(-(drift - tolerance));
            handled = true;
        } else if (errorCount > 4) {
            double e = errorSum / errorCount;
            double bound = scaleFactor * 2.0;
            double bound2 = -bound;
            if (e < bound2) {
                speedController.setSpeed(bound2 - e);
                handled = true;
            } else if (e > bound) {
                speedController.setSpeed(-(e - bound));
                handled = true;
            }
        }

        if (handled) {
            resetErrorAccumulator();
        } else {
            errorSum += drift;
            errorCount++;
        }
        handled = true;

        return handled;
    }

    @Override
    public void onCountChanged(int count) {
        super.onCountChanged(count);
        // Runs 100 ms after the parent has handled the count. Only a count of 2 applies the
        // deferred start state and frees inProgress.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (count == 2) {
                    if (pendingParam != null) {
                        applyParam(pendingParam, false);
                        pendingParam = null;
                    }
                    if (pendingScroll != null) {
                        applyScroll(pendingScroll);
                        pendingScroll = null;
                    }
                     if (pendingX != -1 && pendingY != -1) {
                         // Reapplies the last chosen range, starting from the remembered doodle
                         // position.
                         selectRange(lastDoodleX, lastDoodleY, pendingX, pendingY);
                     }
                    inProgress = false;
                }
            }
        }, 100);
    }

    public ScorePlaySvgUnison(Activity context) {
        super(context);
        useDoodle = false;

        wrapLayout = false;
        fullScreen = false;
        nightMode = false;
        hasRangeSelection = true;
        hideHeader = true;
        showButtons = false;

        DelayCalibrator calibrator = DelayCalibrator.getInstance();
        calibrator.enabled = true;
        // Restores into the shared calibrator the delays that onDestroy saves, or 0 when none are
        // stored.
        SharedPreferences prefs = context.getSharedPreferences("xs_bc", Activity.MODE_PRIVATE);
        int d1 = prefs.getInt("delay_data1", 0);
        int d2 = prefs.getInt("delay_data2", 0);
        calibrator.setDelay1(d1);
        calibrator.setDelay2(d2);

        XSRMService.setRecordingEnabled(true);

        // Starts with the text "0"; scheduleBeatCountdown sets the beat count through b before
        // each count-in.
        beatHintPopup = new BeatHintPopup(context, "0");
        beatHintPopup.f(Gravity.CENTER).a(false).c(0);
        beatHintPopup.b(new BasePopupWindow.e() {
            @Override
            public void onDismiss() {
            }
        });

        // This controller is attached to the doodle layout in setupDoodleView.
        doodleController = Dispatcher.getOrCreate(this);
    }

    @Override
    protected void onTextEvent(String text, double value) {
    }

    @Override
    protected void onAudioEvent(String ev, int offsetSamples) {
    }

    @Override
    protected void restartOnUiThread() {
        playOffsetMs = XSRMService.getSelectedIndex();
        XSRMService.setRecorderLevel(false, 0.0);
        // Restarts through the parent's play step, so the beat count-in in this class's stopAndHide
        // is skipped.
        super.restartOnUiThread();
    }

    @Override
    protected void showFreeCompleteDialog() {
        // chordCount is zeroed, so the next startPlayback sends cc as 0.
        chordCount = 0;
        showStartMessage();
    }

    @Override
    protected void setMainRanges(List<NoteLayout> ranges) {
        super.setMainRanges(ranges);
        // The override is captured only while the last doodle position equals the lesson shown (bookId/pieceId). Only
        // this method assigns it, and getMainRanges prefers it once it is set.
        if (lastDoodleX == bookId && lastDoodleY == pieceId) {
            mainRangesOverride = ranges;
        }
    }

    @Override
    protected List<NoteLayout> getMainRanges() {
        if (mainRangesOverride == null) {
            return super.getMainRanges();
        }
        return mainRangesOverride;
    }

    @Override
    protected void selectRange(int y1, int y2, int y3, int y4) {
        super.selectRange(y1, y2, y3, y4);
        // Kept for isSameBeatRange and for reapplication in onCountChanged.
        pendingX = y3;
        pendingY = y4;
    }

    @Override
    protected boolean isDownloadSupported() {
        return false;
    }

    @Override
    protected void onStopPlayback() {
        resetErrorAccumulator();
        // The recorder level is cleared here only when voice selection is off.
        if (!voiceSelectionEnabled) {
            XSRMService.setRecorderLevel(false, 0.0);
        }
        super.onStopPlayback();
    }

    @Override
    public void onLessonReady() {
        super.onLessonReady();

        speedController = XSRMService.getRecorder();
        // 2048 matches the width set in configureRenderOptions. A recorder with 1024 frames gives
        // 2.0, so an averaged drift beyond 4.0 is corrected.
        scaleFactor = 2048.0 / speedController.getFrameCount();

        // Doodles load only when the path built with the extension dle exists.
        String doodleFile = buildFilePath("", "dle");
        File file = new File(doodleFile);
        if (file.exists()) {
            scoreView.loadDoodles(doodleFile);
            scoreView.startDoodleMode(true);
        }
    }

    @Override
    protected void configureRenderOptions(AudioClip config) {
        config.offset = 0;
        config.width = 2048;
        config.looping = true;
        config.autoStart = true;
        config.muted = true;
    }

    @Override
    public boolean shouldSkip(int delayMs, int offsetMs, boolean onSeek) {
        seeking = true;
        // A seek with an offset below 20 ms resets the offset from the selected index; otherwise
        // it is halved, so 120 becomes 60. seeking is raised around this step so acceptSyncPlay
        // declines meanwhile. The method always returns true.
        playOffsetMs = onSeek && offsetMs < 20 ? XSRMService.getSelectedIndex() : (int)(playOffsetMs / 2.0);
        seeking = false;
        long now = System.currentTimeMillis();
        lastSeekTimeMs = now;
        return true;
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    protected boolean isMidiSupported() {
        return true;
    }

    @Override
    protected boolean isSameBeatRange(int y1, int y2) {
        // True when the pair equals the range last stored by selectRange.
        return y1 == pendingX && y2 == pendingY;
    }

    @Override
    protected ScoreView createBoard(Activity activity, RelativeLayout parent, int w, int h, int count) {
        // The cast assumes the parent builds a PracticeScoreView.
        PracticeScoreView pv =(PracticeScoreView) super.createBoard(activity, parent,w,h,count);
        pv.setOrientation(Configuration.ORIENTATION_LANDSCAPE);
        pv.autoScroll = true;
        pv.setMidHintIndicatorColorResId(R.drawable.teacher_progress_21janbg);
        return pv;
    }

    @Override
    protected boolean matchesCurrentLesson(int x, int y1, int y2) {
        int flag = 0;
        // Matches when x is this mode's ordinal and the pair equals either the lesson shown or the last
        // doodle position.
        if (bookId == y1 && pieceId == y2) {
            flag = 1;
        } else if (lastDoodleX == y1 && lastDoodleY == y2) {
            flag = 1;
        }
        return x == getPlayMode().ordinal() && flag != 0;
    }

    protected void resetErrorAccumulator() {
        errorSum = 0.0;
        errorCount = 0;
    }

    @Override
    protected void resetPractice() {
        resetErrorAccumulator();
        if (!voiceSelectionEnabled) {
            XSRMService.setRecorderLevel(false,0.0);
        }
    }

    @Override
    protected void setViewOff(View view) {
        resetIcon(view, false);
    }

    @Override
    public void onDestroy() {
        // The calibrator delays are saved before teardown so the constructor can reload them.
        SharedPreferences prefs = getContext().getSharedPreferences("xs_bc", Activity.MODE_PRIVATE);
        prefs.edit().putInt("delay_data1", DelayCalibrator.getInstance().getDelay1()).commit();
        prefs.edit().putInt("delay_data2", DelayCalibrator.getInstance().getDelay2()).commit();
        prefs.edit().commit();
        super.onDestroy();
        cancelBeatTimer();
        // The calibrator is a shared instance, so it is disabled here after the constructor
        // enabled it.
        DelayCalibrator.getInstance().enabled = false;
        speedController = null;
        Dispatcher.releaseAsync();
    }

    @Override
    public XSServiceEnums.PracticeMode getPlayMode() {
        return XSServiceEnums.PracticeMode.SCORE_PLAY_SVG_UNISON;
    }

    @Override
    protected String getPlayModeName() {
        return "ScorePlaySvgUnison";
    }
}
