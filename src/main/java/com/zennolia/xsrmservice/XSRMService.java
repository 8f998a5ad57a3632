/*
 * Exposes a practice engine through static calls that go through one PracticeSession kept in a
 * static field, plus a PitchTable built once and shared. create must run before the session-backed
 * calls do anything. Until then, and after destroy, they return false, 0, null, an empty list or
 * "unknown" and change nothing. Most methods forward a flag or a query to the session or to one of
 * its parts (recorder, primaryRecorder, echoTracker, noteJudge, cache). A group of factories build
 * practice views whose setup is posted to the caller's RelativeLayout. AppConfig holds
 * process-wide settings that several calls write without a session, and the closing block maps the
 * views' names onto the earlier calls.
 */
package com.zennolia.xsrmservice;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.midi.MidiDeviceInfo;
import android.os.Environment;
import android.view.View;
import android.widget.RelativeLayout;

import com.zennolia.xsrmservice.audio.PlaybackControl;
import com.zennolia.xsrmservice.detect.CacheCleaner;
import com.zennolia.xsrmservice.doodle.DoodleLayout2;
import com.zennolia.xsrmservice.json.BroadcastCmd;
import com.zennolia.xsrmservice.json.RM;
import com.zennolia.xsrmservice.json.StuInfo;
import com.zennolia.xsrmservice.metrics.PitchTable;
import com.zennolia.xsrmservice.metrics.ThresholdCurve;
import com.zennolia.xsrmservice.midi.MidiEvent;
import com.zennolia.xsrmservice.model.AudioChunk;
import com.zennolia.xsrmservice.model.Criteria;
import com.zennolia.xsrmservice.model.Frame;
import com.zennolia.xsrmservice.model.SoloPiece;
import com.zennolia.xsrmservice.ui.ControlBar;
import com.zennolia.xsrmservice.ui.HomeworkPracticeView;
import com.zennolia.xsrmservice.ui.KeyboardBubbleRiseView;
import com.zennolia.xsrmservice.ui.KeyboardWaterfallView;
import com.zennolia.xsrmservice.ui.MidiAdjustmentView;
import com.zennolia.xsrmservice.ui.MusicPerformAiPage;
import com.zennolia.xsrmservice.ui.NoteLearningAIView;
import com.zennolia.xsrmservice.ui.NoteLearningRangePractice;
import com.zennolia.xsrmservice.ui.NoteLearningSingle;
import com.zennolia.xsrmservice.ui.NoteLearningTaskView;
import com.zennolia.xsrmservice.ui.NoteTeachingPracticeView;
import com.zennolia.xsrmservice.ui.PhrasePracticeView;
import com.zennolia.xsrmservice.ui.PhrasePracticeView2;
import com.zennolia.xsrmservice.ui.PhrasePromoteAIPage;
import com.zennolia.xsrmservice.ui.PhrasePromoteTeachingPage;
import com.zennolia.xsrmservice.ui.PracticeDownloadView;
import com.zennolia.xsrmservice.ui.PracticeFreePlayActivity;
import com.zennolia.xsrmservice.ui.PracticeServiceView;
import com.zennolia.xsrmservice.ui.PracticeView2;
import com.zennolia.xsrmservice.ui.RangePracticeView;
import com.zennolia.xsrmservice.ui.RepeatPracticeView;
import com.zennolia.xsrmservice.ui.ScoreAiPracticeScreen;
import com.zennolia.xsrmservice.ui.ScorePlayRealPage;
import com.zennolia.xsrmservice.ui.ScorePlayScreen;
import com.zennolia.xsrmservice.ui.ScorePlayView;
import com.zennolia.xsrmservice.ui.ScorePlayView2;
import com.zennolia.xsrmservice.ui.ScorePlaySvg21JanPage;
import com.zennolia.xsrmservice.ui.ScorePlaySvgPracticeView;
import com.zennolia.xsrmservice.ui.ScorePlaySvgUnison;
import com.zennolia.xsrmservice.ui.ScorePlaySvgUnisonPage;
import com.zennolia.xsrmservice.ui.ScoreView;
import com.zennolia.xsrmservice.ui.ScoreViewerPage;
import com.zennolia.xsrmservice.ui.SoloChallenge20Aug;
import com.zennolia.xsrmservice.ui.SoloChallengeView;
import com.zennolia.xsrmservice.ui.SoloPracticePanel;
import com.zennolia.xsrmservice.ui.SoloPracticeScreen;
import com.zennolia.xsrmservice.ui.StudentAnnotateScreen;
import com.zennolia.xsrmservice.ui.SvgScorePlayScreen;
import com.zennolia.xsrmservice.ui.SynphonyScorePlayScreen;
import com.zennolia.xsrmservice.ui.TeacherUnisonPlayer;
import com.zennolia.xsrmservice.ui.TeachingMusicPracticeView;
import com.zennolia.xsrmservice.ui.TeachingPhrasePromoteAIView;
import com.zennolia.xsrmservice.ui.TeachingScorePlaySvg21Jan;
import com.zennolia.xsrmservice.ui.WaterfallNoteLearningView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class XSRMService {
    /**
     * The one session the instance-backed calls act on. It is null until create runs and again
     * after destroy. The methods that read it check it first, so a call made in those windows
     * returns a default instead of reaching a session.
     */
    private static PracticeSession instance;
    /**
     * Built by the first create and kept across destroy, so later creates reuse the same table.
     * getTimestampIndex and getAssetLoader read it with no session check; before the first create
     * it is null.
     */
    private static PitchTable resourceLoader;

    /**
     * Needs both a session and its echoTracker. The answer is whatever echoTracker.sendQuery
     * returns, and false when either is missing. isMidiCalibrated gives the same result.
     */
    public static boolean isMidiReady() {
        if (instance != null && instance.echoTracker != null) {
            return instance.echoTracker.sendQuery();
        }
        return false;
    }

    public static void resetState() {
        // Does nothing.
    }

    /**
     * Reports the session's isElectronic flag, or false with no session; no call in this class
     * writes that flag.
     */
    public static boolean isRunning() {
        if (instance != null) {
            return instance.isElectronic;
        }
        return false;
    }

    public static boolean sendBroadcastCmd(BroadcastCmd cmd, int option) {
        if (instance != null) {
            // The command is serialized twice, with false and with true (the form kept as
            // jsonPretty). This happens before the send switch is checked, so a call made while
            // sending is off still serializes.
            String json = cmd.toJsonString(false);
            String jsonPretty = cmd.toJsonString(true);
            // paused2 is the send switch that enableBroadcastCommand sets. While it is false
            // nothing is sent and the result is false.
            if (instance.paused2) {
                // Both strings and their bytes, in the platform default charset (UTF-8 on
                // Android), go to a new thread. So true means the send was handed off, not that it
                // arrived, and option passes through unchanged. Each call starts its own thread,
                // so two quick calls are not ordered against each other.
                new Thread(new BroadcastSender(instance, option, json.getBytes(), json, jsonPretty.getBytes(), jsonPretty)).start();
                return true;
            }
            return false;
        }
        return false;
    }

    public static boolean drainBroadcastCmds(List<BroadcastCmd> cmds) {
        if (instance != null) {
            // Pending commands are appended to the caller's list, which keeps what it already
            // held, and the session's queue is then cleared. With nothing pending the call still
            // returns true and leaves cmds as it was.
            cmds.addAll(instance.pendingCommands);
            instance.pendingCommands.clear();
            return true;
        }
        return false;
    }

    public static boolean broadcastCommand(String cmd) {
        // Uses the same send switch as sendBroadcastCmd, but the raw text goes out as it is, with
        // option 0 and a single payload. cmd.getBytes is reached only when sending is on, so a
        // null cmd throws only in that case.
        if (instance != null && instance.paused2) {
            new Thread(new BroadcastTextTask(instance, 0, cmd.getBytes(), cmd)).start();
            return true;
        }
        return false;
    }

    /**
     * Returns the session's audioClip, or null with no session. isExternalTimingEnabled and
     * getCurrentClip both rely on this value.
     */
    public static AudioClip getSessionInfo() {
        if (instance != null) {
            return instance.audioClip;
        }
        return null;
    }

    public static int getRecordingCount() {
        // The zero defaults here and in the three recorder getters below come back when either the
        // session or its recorder is missing. So a caller cannot tell "no recorder" from a real
        // zero.
        if (instance == null || instance.recorder == null) {
            return 0;
        }
        return instance.recorder.getFrameCount();
    }

    public static long getRecordingDuration() {
        if (instance == null || instance.recorder == null) {
            return 0L;
        }
        return instance.recorder.getDuration();
    }

    /**
     * Sets the send switch together with bookId (taken from deviceId) and mixMode in one step.
     * Disabling still overwrites bookId and mixMode with the passed values. No sockets are opened
     * or closed here, unlike enableReceiveBroadcast.
     */
    public static boolean enableBroadcastCommand(boolean enable, String deviceId, int noteMixingMode) {
        if (instance != null) {
            instance.paused2 = enable;
            instance.bookId = deviceId;
            instance.mixMode = noteMixingMode;
            return true;
        }
        return false;
    }

    public static boolean enableReceiveBroadcast(boolean enabled, StuInfo info, int noteMixingMode) {
        if (instance == null) {
            return false;
        }
        // isCancelled holds whether receiving is on. A call that asks for the state already in
        // force changes nothing and returns true.
        if (enabled != instance.isCancelled) {
            // Turning on needs a non-null info. For example, enabled=true with info=null while off
            // fails this test and takes the else branch: networking is stopped, receiving stays
            // off, and the call still returns true.
            if (enabled && info != null) {
                // studentInfo is set before startSockets runs. The student's name then becomes
                // both currentPieceName and the session name.
                instance.studentInfo = info;
                instance.startSockets(noteMixingMode);
                instance.isCancelled = enabled;
                instance.mixMode = noteMixingMode;
                instance.currentPieceName = info.name;
                instance.setSessionName(instance.currentPieceName);
            } else {
                // Turning off clears the student, stops networking, resets mixMode to 0 and sets
                // both names to null.
                instance.studentInfo = null;
                instance.stopNetworking();
                instance.isCancelled = false;
                instance.mixMode = 0;
                instance.currentPieceName = null;
                instance.setSessionName(null);
            }
            return true;
        }
        return true;
    }

    /**
     * The format comes from recorder.getPosition and the level from recorder.getProgress.
     * getTimingSequence and getTimingPosition make the same two reads.
     */
    public static int getRecordingFormat() {
        if (instance == null || instance.recorder == null) {
            return 0;
        }
        return instance.recorder.getPosition();
    }

    public static double getRecordingLevel() {
        if (instance == null || instance.recorder == null) {
            return 0.0d;
        }
        return instance.recorder.getProgress();
    }

    /**
     * Returns the device echoTracker reports as current, or null when there is no session or no
     * tracker.
     */
    public static MidiDeviceInfo getCurrMidiDeviceInfo() {
        if (instance != null && instance.echoTracker != null) {
            return instance.echoTracker.getCurrentDevice();
        }
        return null;
    }

    public static List<MidiDeviceInfo> getMidiDeviceInfos() {
        // Returns a new empty list rather than null when there is no session or tracker, so
        // callers can iterate without a null check. Each such call gets its own list.
        return instance != null && instance.echoTracker != null ? instance.echoTracker.getAvailableDevices() : new ArrayList<>();
    }

    /**
     * Reads the session's ticket. setTeacherTicket hands its values to saveSyncInfo and does not
     * write this field directly.
     */
    public static int getTeacherTicket() {
        if (instance != null) {
            return instance.ticket;
        }
        return 0;
    }

    public static String getUserPathName() {
        // With no session the result is the literal "unknown"; otherwise it is the session's
        // pieceKey.
        if (instance != null) {
            return instance.pieceKey;
        }
        return "unknown";
    }

    public static boolean setAutoStart(boolean enable) {
        // Only stores isActive. setPreviewMode and setAutoPageTurn both land here.
        if (instance != null) {
            instance.isActive = enable;
            return true;
        }
        return false;
    }

    public static boolean isListening() {
        // Reads hasPendingInput, which setListening and beginListening write.
        if (instance != null) {
            return instance.hasPendingInput;
        }
        return false;
    }

    /**
     * Hands out the session's ThresholdCurve, or null with no session; getThresholdCurve is the
     * same call.
     */
    public static ThresholdCurve getRecognizer() {
        if (instance != null) {
            return instance.audioFormat;
        }
        return null;
    }

    public static PlaybackControl getRecorder() {
        // Returns the session's own PlaybackControl reference, so calls made on it change the live
        // recorder directly, outside these wrappers.
        if (instance != null) {
            return instance.recorder;
        }
        return null;
    }

    public static int getSelectedIndex() {
        // Reads currentStep, or 0 with no session, so the first index and "no session" look alike.
        if (instance != null) {
            return instance.currentStep;
        }
        return 0;
    }

    public static boolean isAnalyzing() {
        if (instance == null || instance.primaryRecorder == null) {
            return false;
        }
        // The flag is read while holding the primaryRecorder's monitor, so the read is ordered
        // with any code that writes it under that same lock. applyMidiOption changes the same
        // setting through setUseShifted.
        synchronized (instance.primaryRecorder) {
            return instance.primaryRecorder.useShifted;
        }
    }

    public static boolean midiIsEnabled() {
        // Reads the tracker's ready field directly rather than asking it, unlike isMidiReady and
        // isMidiConnectedNow.
        if (instance != null && instance.echoTracker != null) {
            return instance.echoTracker.ready;
        }
        return false;
    }

    public static boolean startRecording() {
        // restart, toggle, isReady and rewind on the recorder back startRecording, stopRecording,
        // isRecording and resumeRecording. isPlaying and startExternalTiming read isRecording.
        if (instance != null) {
            instance.recorder.restart();
            return true;
        }
        return false;
    }

    public static boolean stopRecording() {
        if (instance != null) {
            instance.recorder.toggle();
            return true;
        }
        return false;
    }

    public static boolean isRecording() {
        if (instance != null) {
            return instance.recorder.isReady();
        }
        return false;
    }

    public static boolean resumeRecording() {
        if (instance != null) {
            instance.recorder.rewind();
            return true;
        }
        return false;
    }

    public static boolean selectMidiDeviceInfo(MidiDeviceInfo deviceInfo) {
        // The result is openDevice's own. With no session or tracker the call returns false and no
        // device is opened.
        if (instance == null || instance.echoTracker == null) {
            return false;
        }
        return instance.echoTracker.openDevice(deviceInfo);
    }

    public static void setAppDelegate(XSRMServiceAppDelegate delegate) {
        // The delegate is held weakly. Once the caller drops its own reference it can be collected
        // and the reference clears, so the caller must keep it alive. null removes it, and with no
        // session the call is ignored.
        if (instance != null) {
            if (delegate != null) {
                instance.appDelegateRef = new WeakReference<>(delegate);
            } else {
                instance.appDelegateRef = null;
            }
        }
    }

    /**
     * Records in the private "rec_map" preferences (mode 0) that resId maps to recordingId. The
     * recording's state is reset to 0. apply() writes asynchronously, and cache.requestScan runs right
     * after the edit is queued.
     */
    public static void setRecordingIds(long recordingId, long resId) {
        if (instance != null) {
            // For example, resId 7 and recordingId 42 write res_7 = 42 and rem_42 = 0.
            SharedPreferences.Editor edit = instance.context.getSharedPreferences("rec_map", 0).edit();
            edit.putLong("res_" + resId, recordingId);
            edit.putInt("rem_" + recordingId, 0);
            edit.apply();
            instance.cache.requestScan();
        }
    }

    public static void setRecordingUploaded(long recordingId) {
        if (instance != null) {
            SharedPreferences.Editor edit = instance.context.getSharedPreferences("rec_map", 0).edit();
            // Sets the same rem_ key that setRecordingIds sets to 0, this time to 2; the res_
            // mapping is left untouched. An id that was never mapped still gets a rem_ entry
            // written.
            edit.putInt("rem_" + recordingId, 2);
            edit.apply();
            instance.cache.requestScan();
        }
    }

    public static boolean setUnisonStudentDelegate(UnisonStudentDelegate delegate) {
        // The student delegate can only be set while isTeacher reports false, and the teacher
        // delegate only while it reports true. A call made under the other role returns false and
        // leaves the previous reference as it was.
        if (instance == null || instance.isTeacher()) {
            return false;
        }
        if (delegate != null) {
            // Held weakly, like the app delegate, so the caller must keep its own reference for
            // the delegate to stay reachable.
            instance.studentDelegateRef = new WeakReference<>(delegate);
        } else {
            instance.studentDelegateRef = null;
        }
        return true;
    }

    public static boolean setUnisonTeacherDelegate(UnisonTeacherDelegate delegate) {
        if (instance == null || !instance.isTeacher()) {
            return false;
        }
        if (delegate != null) {
            instance.teacherDelegateRef = new WeakReference<>(delegate);
        } else {
            instance.teacherDelegateRef = null;
        }
        return true;
    }

    public static boolean setUserRole(int role) {
        if (instance == null) {
            return false;
        }
        // role must be 0, 1 or 2 and indexes Role.values() directly, so this check depends on the
        // enum keeping at least three constants in that order. For example, role 3 or -1 returns
        // false and keeps the old mode.
        if (role >= 0 && role < 3) {
            instance.practiceMode = XSServiceEnums.Role.values()[role];
            return true;
        }
        return false;
    }

    public static boolean isMidiAvailable() {
        // The result comes from echoTracker.sendHeartbeat. startMidiAdjustment and
        // stopMidiAdjustment both end here, so they make the same call.
        if (instance != null && instance.echoTracker != null) {
            return instance.echoTracker.sendHeartbeat();
        }
        return false;
    }

    /**
     * The ready flag is set before the scan request, so the scan sees the recording as ready.
     */
    public static void triggerWaitingRecordingReady() {
        if (instance != null) {
            instance.cache.setConverterReady(true);
            instance.cache.requestScan();
        }
    }

    public static boolean isCertified() {
        // Reads the session's handled flag, or false with no session; no call in this class sets
        // that flag.
        if (instance != null) {
            return instance.handled;
        }
        return false;
    }

    public static void runDiagnostics() {
        if (instance != null) {
            // A new MicRecorder, separate from the session's recorders, is opened silently,
            // started and stopped at once. If isReady is false nothing runs. The session only has
            // to exist; none of its state is read or changed.
            MicRecorder micRecorder = new MicRecorder();
            if (micRecorder.isReady()) {
                micRecorder.setSilent(true);
                micRecorder.start();
                micRecorder.stopRecording();
            }
        }
    }

    public static void dumpDebugInfo() {
        // Runs only after enableDebug(true), and then calls popState on the session.
        if (AppConfig.logEnabled && instance != null) {
            instance.popState();
        }
    }

    public static boolean isMidiConnectedNow() {
        // The result comes from echoTracker.sendAck; isMidiInputAttached gives the same.
        if (instance == null || instance.echoTracker == null) {
            return false;
        }
        return instance.echoTracker.sendAck();
    }

    public static boolean evaluateNotes(long time, Set<Integer> leftHand, Set<Integer> rightHand) {
        // The time and both hands' note sets go to noteJudge.findPeaks unchanged. A false result
        // can also mean there is no session or no judge.
        if (instance != null && instance.noteJudge != null) {
            return instance.noteJudge.findPeaks(time, leftHand, rightHand);
        }
        return false;
    }

    public static void setResultListener(PlayerListener playerListener) {
        // There is one listener slot, so a new listener replaces the previous one. setListener,
        // addListener and setNoteCallback all go through here, so adding a second listener drops
        // the first. paused is cleared on every call made with a session, including one with a
        // null listener.
        if (instance != null) {
            instance.listener = playerListener;
            instance.paused = false;
        }
    }

    public static boolean setPracticeOptions(boolean keepTime, int errorThreshold) {
        // keepTime becomes showProgress and errorThreshold becomes progressMax on primaryRecorder,
        // with no range check. setRecorderOption sends the same pair to the playback recorder
        // instead.
        if (instance != null && instance.primaryRecorder != null) {
            instance.primaryRecorder.showProgress = keepTime;
            instance.primaryRecorder.progressMax = errorThreshold;
            return true;
        }
        return false;
    }

    public static void setMetronome(boolean enable) {
        if (instance != null) {
            // agcEnabled is stored even when there is no noteJudge. The judge hears of the change
            // only if it exists at call time. setCountingEnabled routes here.
            instance.agcEnabled = enable;
            if (instance.noteJudge != null) {
                instance.noteJudge.setRecording(enable);
            }
        }
    }

    public static void setLoopMode(boolean enable) {
        if (instance != null && instance.primaryRecorder != null) {
            // Sets useDecodedList on primaryRecorder. setLoopEnabled and setRecordWhilePlaying
            // both write this one flag.
            instance.primaryRecorder.useDecodedList = enable;
        }
    }

    public static boolean enableReceiveBroadcast(boolean receive, String deviceId, int noteMixingMode) {
        if (instance == null) {
            return false;
        }
        // Shares isCancelled with the StuInfo overload, so turning receiving on through one and
        // then again through the other does nothing the second time.
        if (receive != instance.isCancelled) {
            if (receive) {
                // Here deviceId becomes both names. No student info is stored or cleared, so a
                // studentInfo left by the other overload stays in place after receiving is turned
                // off.
                instance.startSockets(noteMixingMode);
                instance.isCancelled = receive;
                instance.mixMode = noteMixingMode;
                instance.currentPieceName = deviceId;
                instance.setSessionName(deviceId);
            } else {
                instance.stopNetworking();
                instance.isCancelled = receive;
                instance.mixMode = 0;
                instance.currentPieceName = null;
                instance.setSessionName(null);
            }
        }
        // With a session the result is true whether or not the state changed.
        return true;
    }

    public static boolean setSkipFirstBar(boolean skipFirstBar) {
        // Writes the session's ready flag; setCountInEnabled routes here.
        if (instance != null) {
            instance.ready = skipFirstBar;
            return true;
        }
        return false;
    }

    public static boolean setScoreVisible(boolean scoreVisible) {
        // Writes endOnSilence; setBarVisible and setClipEnabled both route here.
        if (instance != null) {
            instance.endOnSilence = scoreVisible;
            return true;
        }
        return false;
    }

    public static boolean setRecordingEnabled(boolean enable) {
        if (instance == null || instance.recorder == null) {
            return false;
        }
        // enable is passed to setMuted as it is, so true here calls setMuted(true).
        instance.recorder.setMuted(enable);
        return true;
    }

    public static boolean setListening(boolean listening) {
        // Only stores hasPendingInput; nothing starts or stops here.
        if (instance != null) {
            instance.hasPendingInput = listening;
            return true;
        }
        return false;
    }

    public static boolean connectMidi() {
        if (instance == null || instance.echoTracker == null) {
            return false;
        }
        // The result comes from echoTracker.sendPing. midiInputConnect also stores it in
        // AppConfig.midiInput.
        return instance.echoTracker.sendPing();
    }

    public static boolean setRecordingParams(boolean repeat, int channelCount) {
        if (instance != null) {
            // repeat and channelCount are kept on the session (as repeat and gainLevel) even
            // without a recorder, and the call still returns true. The recorder gets them through
            // setRepeatMode only if it exists now.
            instance.repeat = repeat;
            instance.gainLevel = channelCount;
            if (instance.recorder != null) {
                instance.recorder.setRepeatMode(repeat, channelCount);
            }
            return true;
        }
        return false;
    }

    public static boolean applyMidiOption(boolean useShifted) {
        if (instance == null || instance.primaryRecorder == null) {
            return false;
        }
        // The result is setUseShifted's own. isAnalyzing reads the resulting flag under the
        // recorder's lock, and setMetronomeEnabled routes here.
        return instance.primaryRecorder.setUseShifted(useShifted);
    }

    /**
     * allSegments is cleared and refilled in place rather than replaced, so anything holding that
     * list sees the new pieces. activeSegments is then pointed at it before analysis restarts.
     */
    public static boolean setMusicPieces(List<Frame> pieces) {
        if (instance != null) {
            instance.allSegments.clear();
            instance.allSegments.addAll(pieces);
            instance.activeSegments = instance.allSegments;
            // startAnalysis(true, false) runs on every call, even when pieces is empty. A null
            // pieces throws in addAll after allSegments has already been cleared.
            instance.startAnalysis(true, false);
            return true;
        }
        return false;
    }

    public static boolean setRecorderLevel(boolean mute, double selectedPosition) {
        if (instance == null || instance.recorder == null) {
            return false;
        }
        // mute and selectedPosition go to setMuteWithLevel as given; setTranspose routes here.
        instance.recorder.setMuteWithLevel(mute, selectedPosition);
        return true;
    }

    public static void removeResultListener(PlayerListener listener) {
        // Removal is by reference, so removing a listener that was already replaced leaves the
        // newer one in place.
        if (instance != null && listener == instance.listener) {
            instance.listener = null;
        }
    }

    public static boolean practiceSoloPiece(ScoreView piece) {
        // getSoloPiece is read before the session check, so piece must be non-null even when there
        // is no session. After that the path is the same as startSoloPiece: the session's setSong.
        SoloPiece soloPiece = piece.getSoloPiece();
        if (instance != null) {
            return instance.setSong(soloPiece);
        }
        return false;
    }

    public static boolean checkAmplitude(double progress, boolean hasMax) {
        if (instance == null || instance.recorder == null) {
            return false;
        }
        // The result is trySeek's own. seekTo passes its arguments straight through, while
        // setPlayStart swaps them, taking (enabled, time).
        return instance.recorder.trySeek(progress, hasMax);
    }

    public static boolean setRecorderOption(boolean keepTime, int errorThreshold) {
        if (instance == null || instance.recorder == null) {
            return false;
        }
        // Forwards to the playback recorder's setChannel, not to primaryRecorder as
        // setPracticeOptions does.
        instance.recorder.setChannel(keepTime, errorThreshold);
        return true;
    }

    public static boolean setCountIn(boolean showProgress, double progressMax) {
        if (instance == null || instance.primaryRecorder == null) {
            return false;
        }
        // hasLoopLimit takes showProgress first, so it is set even when loopEndIndex ends up 0.
        instance.primaryRecorder.hasLoopLimit = showProgress;
        // Limit in segments; when disabled or negative it is reset to 0.
        if (!showProgress || (instance.primaryRecorder.loopEndIndex = (int) (progressMax * instance.primaryRecorder.sampleRate / instance.primaryRecorder.framesPerSegment) + 1) < 0) {
            instance.primaryRecorder.loopEndIndex = 0;
        }
        return true;
    }

    public static boolean setAutoPlay(boolean autoPlay) {
        // Writes skipInputPreset; setDemoEnabled routes here.
        if (instance != null) {
            instance.skipInputPreset = autoPlay;
            return true;
        }
        return false;
    }

    public static void setScoreScale(float scale) {
        if (instance != null) {
            // pitchFactor is stored even without a noteJudge; the judge is updated only if it
            // exists now.
            instance.pitchFactor = scale;
            if (instance.noteJudge != null) {
                instance.noteJudge.setPitch(scale);
            }
        }
    }

    public static boolean setJudgeThreshold(int judgeThreshold) {
        // Unlike setScoreScale, nothing is stored on the session, so a threshold set before a
        // judge exists is lost, and the result is false.
        if (instance == null || instance.noteJudge == null) {
            return false;
        }
        instance.noteJudge.setDelay(judgeThreshold);
        return true;
    }

    public static boolean endSession() {
        // Calls stopRecognition and returns true whenever a session exists.
        if (instance != null) {
            instance.stopRecognition();
            return true;
        }
        return false;
    }

    public static void setDebugFlags(boolean cacheEnabled, boolean offlineMode, boolean verbose) {
        // Writes static AppConfig fields and needs no session. setRecognizeOptions and
        // setFeedbackDisplay route here and always return true.
        AppConfig.cacheEnabled = cacheEnabled;
        AppConfig.offlineMode = offlineMode;
        AppConfig.verbose = verbose;
    }

    public static boolean setNoteMode(int sourceIndex, int targetIndex) {
        if (instance == null) {
            return false;
        }
        // Both ints index PracticeMode.values() with no range check, so an index outside the enum
        // throws ArrayIndexOutOfBoundsException instead of returning false, unlike setUserRole.
        // setModes, setPracticeModes and initPractice all route here.
        instance.applyMode(XSServiceEnums.PracticeMode.values()[sourceIndex], XSServiceEnums.PracticeMode.values()[targetIndex]);
        return true;
    }

    public static boolean startSession(AudioClip clip) {
        // The result comes from loadSource. setAudioClip, setCurrentClip and setScoreModel all
        // route here.
        if (instance != null) {
            return instance.loadSource(clip);
        }
        return false;
    }

    public static boolean startSoloPiece(SoloPiece piece) {
        // The result comes from setSong; practiceSoloPiece and setPracticeData reach the same
        // call.
        if (instance != null) {
            return instance.setSong(piece);
        }
        return false;
    }

    public static boolean startPiecePractice(SoloPiece piece, List<Criteria> criteria, int progressMax, int errorThreshold) {
        // Uses the four-argument startPlayback on the session, not the zero-argument one behind
        // startRecognize; loadPiece routes here.
        if (instance != null) {
            return instance.startPlayback(piece, criteria, progressMax, errorThreshold);
        }
        return false;
    }

    public static boolean loadRecording(String fileName) {
        if (instance != null) {
            try {
                // The file is looked up by name under CacheCleaner.getCachePath(). A missing file,
                // or any exception from loadTestCase, is caught, printed and reported as false.
                // setTestCase and setTestCaseName land here.
                return instance.loadTestCase(new FileInputStream(new File(new File(CacheCleaner.getCachePath()), fileName)));
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    public static boolean saveRecording(String fileName, String value) {
        if (instance != null) {
            try {
                File file = new File(CacheCleaner.getCachePath());
                // mkdir creates only the last directory level. If the cache path's parent is
                // missing it fails without an exception, createNewFile then throws, and the method
                // returns false.
                if (!file.exists()) {
                    file.mkdir();
                }
                File file2 = new File(file, fileName);
                // createNewFile's result is ignored, so an existing file is reused.
                // FileOutputStream truncates it before saveTestCase writes value into it.
                file2.createNewFile();
                return instance.saveTestCase(new FileOutputStream(file2), value);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    public static boolean saveExercise(String fileName, String value, List<MidiEvent> events) {
        if (instance != null) {
            try {
                File file = new File(CacheCleaner.getCachePath());
                if (!file.exists()) {
                    file.mkdir();
                }
                // No createNewFile here: FileOutputStream creates the file or truncates an
                // existing one. saveMidiTestCase routes here.
                return instance.exportTestCase(new FileOutputStream(new File(file, fileName)), value, events);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * When both upgradeRequired and forceRefresh are set, ready is forced to false whatever the
     * caller passed.
     */
    public static boolean startWithOptions(boolean ready, boolean startLooper) {
        if (AppConfig.upgradeRequired && AppConfig.forceRefresh) {
            ready = false;
        }
        if (instance != null) {
            // setRecording receives ready as possibly overridden above. setHandOptions and
            // setMetronomeOptions share this path.
            return instance.setRecording(ready, startLooper);
        }
        return false;
    }

    public static int getTimestampIndex(String value) {
        // Reads the shared PitchTable with no null check, so create must have run at least once.
        // No live session is needed, since the table outlives destroy. getResourceId boxes this
        // int into an Integer.
        return resourceLoader.indexOfNote(value);
    }

    public static long getTimestamp() {
        // Returns getStartTime, or 0 with no session; getCurrentTime routes here.
        if (instance != null) {
            return instance.getStartTime();
        }
        return 0L;
    }

    public static void setOutputEnabled(boolean enabled) {
        if (instance != null) {
            // Calls the session's setEnabled; setAccompanyEnabled routes here.
            instance.setEnabled(enabled);
        }
    }

    /**
     * Like the two-argument saveRecording, but the stream goes to exportXml with the clip list.
     * Note that saveRecording with three arguments lands here, while saveRecording with two goes
     * to saveTestCase. saveTestCase and saveWavTestCase also route here.
     */
    public static boolean saveRecordingList(String fileName, String value, List<AudioChunk> clips) {
        if (instance != null) {
            try {
                File file = new File(CacheCleaner.getCachePath());
                if (!file.exists()) {
                    file.mkdir();
                }
                File file2 = new File(file, fileName);
                file2.createNewFile();
                return instance.exportXml(new FileOutputStream(file2), value, clips);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    public static void setSongName(String name) {
        if (instance != null) {
            // The name is handed to switchMode; setReplayFile and setTestCaseFile reach the same
            // call.
            instance.switchMode(name);
        }
    }

    public static void setSelectedTracks(List<Integer> selectedTracks) {
        if (instance != null) {
            // The caller's list is passed on without a copy.
            instance.setSelectedKeys(selectedTracks);
        }
    }

    public static boolean setCheckNotes(boolean checkNotes) {
        if (instance != null) {
            // Calls setAutoRestart with checkNotes.
            instance.setAutoRestart(checkNotes);
            return true;
        }
        return false;
    }

    public static void create(Context context) {
        // getExternalFilesDir returns null when shared storage is unavailable, so the internal
        // files dir is used instead. The choice is fixed into AppConfig.filesDir, which
        // setCacheDir builds on.
        File externalFilesDir = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        if (externalFilesDir == null) {
            externalFilesDir = context.getFilesDir();
        }
        AppConfig.filesDir = externalFilesDir.getAbsolutePath();
        // maxMemory is in bytes, so dividing twice by 1024 gives whole megabytes. For example, a
        // 256 MB heap limit gives 256, which is below 512, so debugDump is switched on. create
        // never sets it back to false.
        int maxMemory = (int) ((Runtime.getRuntime().maxMemory() / 1024) / 1024);
        String str = "Max Memory: " + maxMemory;
        if (maxMemory < 512) {
            AppConfig.debugDump = true;
        }
        // The pitch table is built only on the first create; later creates keep it.
        if (resourceLoader == null) {
            resourceLoader = new PitchTable();
            resourceLoader.buildNotes();
        }
        // An existing session is cleaned up before it is replaced, so at most one session is live.
        if (instance != null) {
            destroy();
        }
        instance = new PracticeSession(context);
        // Old files are pruned off the caller's thread. create returns at once, and nothing joins
        // this thread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public final void run() {
                // maxDeletions and maxAgeMillis are static fields, so each age is assigned right
                // before the cleanPath it is meant for. That is 1814400000 ms (21 days) for the
                // data dir and 604800000 ms (7 days) for recordings. maxDeletions is set once to
                // 30 and holds for both calls.
                CacheCleaner.maxDeletions = 30;
                CacheCleaner.maxAgeMillis = 1814400000L;
                CacheCleaner.cleanPath(getDataDir());
                CacheCleaner.maxAgeMillis = 604800000L;
                CacheCleaner.cleanPath(getRecordingDir());
            }
        });
        // Priority 10 is Thread.MAX_PRIORITY.
        thread.setPriority(10);
        thread.start();
    }

    public static View createDoodleView(Activity activity, String sessionName, final XSRMPracticeResultDelegate practiceResultDelegate) {
        // Unlike the other factories this needs no session. The view is built and returned at once
        // with background 0, which is fully transparent ARGB, and it is not added to any layout
        // here.
        DoodleLayout2 doodleLayout = new DoodleLayout2(activity, sessionName, practiceResultDelegate);
        doodleLayout.setBackgroundColor(0);
        return doodleLayout;
    }

    /**
     * Pattern shared by the factories below: the view is built at once on the calling thread and
     * returned, but its setup, attachTo and addView are posted to rl and run later on the UI
     * thread. So right after return the view is neither set up nor in the layout. With no session
     * the result is null and nothing is built.
     */
    public static XSRMPracticeViewInterface createFreestyleBubbleRiseView(Activity activity, final RelativeLayout rl) {
        if (instance == null) {
            return null;
        }
        final KeyboardBubbleRiseView keyboardBubbleRiseView = new KeyboardBubbleRiseView(activity);
        // In each posted task attachTo runs before addView. MATCH_PARENT in both directions makes
        // the view fill rl.
        rl.post(() -> {
            keyboardBubbleRiseView.attachTo(rl);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
            );
            rl.addView(keyboardBubbleRiseView, params);
        });
        return keyboardBubbleRiseView;
    }

    /**
     * Only attachTo and addView are posted; this view gets no initPractice call.
     */
    public static XSRMPracticeViewInterface createMidiAdjustView(Activity activity, final RelativeLayout rl) {
        if (instance == null) {
            return null;
        }
        final MidiAdjustmentView midiAdjustmentView = new MidiAdjustmentView(activity);
        rl.post(() -> {
            midiAdjustmentView.attachTo(rl);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
            );
            rl.addView(midiAdjustmentView, layoutParams);
        });
        return midiAdjustmentView;
    }

    /**
     * setMaxScore runs before initPractice here. The last initPractice argument is 1 in this and
     * most factories, while the two phrase factories pass repeatMode.
     */
    public static XSRMPracticeViewInterface createMusicPerformAIView(Activity activity, final RelativeLayout rl, final int scorePageCount, final int repeatTimes, final int maxScore) {
        if (instance == null) {
            return null;
        }
        final PracticeView2 practiceView2 = new PracticeView2(activity);
        rl.post(() -> {
            practiceView2.setMaxScore(maxScore);
            practiceView2.initPractice(scorePageCount, repeatTimes, 1);
            practiceView2.attachTo(rl);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
            );
            rl.addView(practiceView2, layoutParams);
        });
        return practiceView2;
    }

    public static XSRMPracticeViewInterface createMusicPerformRangeView(Activity activity, final RelativeLayout rl, final int scorePageCount, final int repeatTimes, final int handMode) {
        if (instance == null) {
            return null;
        }
        final RangePracticeView rangePracticeView = new RangePracticeView(activity);
        rl.post(() -> {
            // setHandMode follows initPractice and comes before attachTo.
            rangePracticeView.initPractice(scorePageCount, repeatTimes, 1);
            rangePracticeView.setHandMode(handMode);
            rangePracticeView.attachTo(rl);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
            );
            rl.addView(rangePracticeView, layoutParams);
        });
        return rangePracticeView;
    }

    public static XSRMPracticeViewInterface createMusicPerformSmartAIView(Activity activity, final RelativeLayout rl, final int scorePageCount, final int repeatTimes, final int maxScore) {
        if (instance == null) {
            return null;
        }
        final TeachingMusicPracticeView teachingMusicPracticeView = new TeachingMusicPracticeView(activity);
        rl.post(() -> {
            // Same order as the music-perform AI view: maximum score first, then initPractice.
            teachingMusicPracticeView.setMaxScore(maxScore);
            teachingMusicPracticeView.initPractice(scorePageCount, repeatTimes, 1);
            teachingMusicPracticeView.attachTo(rl);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
            );
            rl.addView(teachingMusicPracticeView, layoutParams);
        });
        return teachingMusicPracticeView;
    }

    /**
     * The caller's list is passed without a copy, and only when the posted task runs, so edits
     * made before then are what setTasks receives.
     */
    public static XSRMPracticeViewInterface createMusicPerformTaskView(Activity activity, final RelativeLayout rl, final int scorePageCount, final int repeatTimes, final List<XSPracticeTask> statusList) {
        if (instance == null) {
            return null;
        }
        final HomeworkPracticeView homeworkPracticeView = new HomeworkPracticeView(activity);
        rl.post(() -> {
            homeworkPracticeView.initPractice(scorePageCount, repeatTimes, 1);
            homeworkPracticeView.setTasks(statusList);
            homeworkPracticeView.attachTo(rl);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
            );
            rl.addView(homeworkPracticeView, layoutParams);
        });
        return homeworkPracticeView;
    }

    public static XSRMPracticeViewInterface createNoteLearingSmartView(Activity activity, final RelativeLayout rl, final int scorePageCount, final int repeatTimes, final int imageTag) {
        if (instance == null) {
            return null;
        }
        final NoteTeachingPracticeView noteTeachingPracticeView = new NoteTeachingPracticeView(activity);
        rl.post(() -> {
            noteTeachingPracticeView.initPractice(scorePageCount, repeatTimes, 1);
            noteTeachingPracticeView.attachTo(rl);
            // The image tag is set after attachTo, as in the other image-tag factories below.
            noteTeachingPracticeView.setImageTag(imageTag);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
            );
            rl.addView(noteTeachingPracticeView, layoutParams);
        });
        return noteTeachingPracticeView;
    }

    public static XSRMPracticeViewInterface createNoteLearningAIView(Activity activity, final RelativeLayout rl, final int scorePageCount, final int repeatTimes) {
        if (instance == null) {
            return null;
        }
        final NoteLearningAIView noteLearningAIView = new NoteLearningAIView(activity);
        rl.post(() -> {
            noteLearningAIView.initPractice(scorePageCount, repeatTimes, 1);
            noteLearningAIView.attachTo(rl);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
            );
            rl.addView(noteLearningAIView, layoutParams);
        });
        return noteLearningAIView;
    }

    public static XSRMPracticeViewInterface createNoteLearningRangeAIView(Activity activity, final RelativeLayout rl, final int scorePageCount, final int repeatTimes, final int startIndex) {
        if (instance == null) {
            return null;
        }
        final NoteLearningRangePractice noteLearningRangePractice = new NoteLearningRangePractice(activity);
        rl.post(() -> {
            noteLearningRangePractice.initPractice(scorePageCount, repeatTimes, 1);
            noteLearningRangePractice.attachTo(rl);
            // The image tag is fixed to 0 here, and startIndex is set last.
            noteLearningRangePractice.setImageTag(0);
            noteLearningRangePractice.setStartIndex(startIndex);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
            );
            rl.addView(noteLearningRangePractice, layoutParams);
        });
        return noteLearningRangePractice;
    }

    public static XSRMPracticeViewInterface createNoteLearningSingleView(Activity activity, final RelativeLayout rl, final int scorePageCount, final int repeatTimes) {
        if (instance == null) {
            return null;
        }
        final NoteLearningSingle noteLearningSingle = new NoteLearningSingle(activity);
        rl.post(() -> {
            noteLearningSingle.initPractice(scorePageCount, repeatTimes, 1);
            noteLearningSingle.attachTo(rl);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
            );
            rl.addView(noteLearningSingle, layoutParams);
        });
        return noteLearningSingle;
    }

    /**
     * Tasks and image tag both arrive inside the posted task, after attachTo; the task list is not
     * copied.
     */
    public static XSRMPracticeViewInterface createNoteLearningTaskAIView(Activity activity, final RelativeLayout rl, final int scorePageCount, final int repeatTimes, final List<XSPracticeTask> statusList, final int imageTag) {
        if (instance == null) {
            return null;
        }
        final NoteLearningTaskView noteLearningTaskView = new NoteLearningTaskView(activity);
        rl.post(() -> {
            noteLearningTaskView.initPractice(scorePageCount, repeatTimes, 1);
            noteLearningTaskView.attachTo(rl);
            noteLearningTaskView.setTasks(statusList);
            noteLearningTaskView.setImageTag(imageTag);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
            );
            rl.addView(noteLearningTaskView, layoutParams);
        });
        return noteLearningTaskView;
    }

    public static XSRMPracticeViewInterface createNoteLearningWaterfallView(Activity activity, final RelativeLayout rl, final int scorePageCount, final int repeatTimes) {
        if (instance == null) {
            return null;
        }
        final WaterfallNoteLearningView waterfallNoteLearningView = new WaterfallNoteLearningView(activity);
        rl.post(() -> {
            waterfallNoteLearningView.initPractice(scorePageCount, repeatTimes, 1);
            waterfallNoteLearningView.attachTo(rl);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
            );
            rl.addView(waterfallNoteLearningView, layoutParams);
        });
        return waterfallNoteLearningView;
    }

    public static XSRMPracticeViewInterface createNoteTeachingView(Activity activity, final RelativeLayout rl, final int scorePageCount, final int repeatTimes, final int imageTag) {
        if (instance == null) {
            return null;
        }
        final ControlBar controlBar = new ControlBar(activity);
        rl.post(() -> {
            controlBar.initPractice(scorePageCount, repeatTimes, 1);
            controlBar.attachTo(rl);
            controlBar.setImageTag(imageTag);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
            );
            rl.addView(controlBar, layoutParams);
        });
        return controlBar;
    }

    public static XSRMPracticeViewInterface createPhraseAdvanceAIView(Activity activity, final RelativeLayout rl, final int scorePageCount, final int repeatTimes, final int startIndex) {
        if (instance == null) {
            return null;
        }
        final ScoreAiPracticeScreen scoreAiPracticeScreen = new ScoreAiPracticeScreen(activity);
        rl.post(() -> {
            scoreAiPracticeScreen.initPractice(scorePageCount, repeatTimes, 1);
            scoreAiPracticeScreen.attachTo(rl);
            // startIndex is set after attachTo, unlike the phrase factories, which set it before.
            scoreAiPracticeScreen.setStartIndex(startIndex);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
            );
            rl.addView(scoreAiPracticeScreen, layoutParams);
        });
        return scoreAiPracticeScreen;
    }

    public static XSRMPracticeViewInterface createPhrasePromoteAIView(Activity activity, final RelativeLayout rl, final int scorePageCount, final int repeatTimes) {
        if (instance == null) {
            return null;
        }
        final PhrasePromoteAIPage phrasePromoteAIPage = new PhrasePromoteAIPage(activity);
        rl.post(() -> {
            phrasePromoteAIPage.initPractice(scorePageCount, repeatTimes, 1);
            phrasePromoteAIPage.attachTo(rl);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
            );
            rl.addView(phrasePromoteAIPage, layoutParams);
        });
        return phrasePromoteAIPage;
    }

    public static XSRMPracticeViewInterface createPhrasePromoteSmartAIView(Activity activity, final RelativeLayout rl, final int scorePageCount, final int repeatTimes) {
        if (instance == null) {
            return null;
        }
        final TeachingPhrasePromoteAIView teachingPhrasePromoteAIView = new TeachingPhrasePromoteAIView(activity);
        rl.post(() -> {
            teachingPhrasePromoteAIView.initPractice(scorePageCount, repeatTimes, 1);
            teachingPhrasePromoteAIView.attachTo(rl);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
            );
            rl.addView(teachingPhrasePromoteAIView, layoutParams);
        });
        return teachingPhrasePromoteAIView;
    }

    public static XSRMPracticeViewInterface createScorePlaySvg21JanSmartView(Activity activity, final RelativeLayout rl, final int scorePageCount, final int repeatTimes, final int imageTag) {
        if (instance == null) {
            return null;
        }
        final TeachingScorePlaySvg21Jan teachingScorePlaySvg21Jan = new TeachingScorePlaySvg21Jan(activity);
        rl.post(() -> {
            teachingScorePlaySvg21Jan.initPractice(scorePageCount, repeatTimes, 1);
            teachingScorePlaySvg21Jan.attachTo(rl);
            teachingScorePlaySvg21Jan.setImageTag(imageTag);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
            );
            rl.addView(teachingScorePlaySvg21Jan, layoutParams);
        });
        return teachingScorePlaySvg21Jan;
    }

    /**
     * A single XSPracticeTask, despite the parameter name, is handed to setTasks inside the posted
     * task.
     */
    public static XSRMPracticeViewInterface createScorePlaySvg21JanTaskView(Activity activity, final RelativeLayout rl, final int scorePageCount, final int repeatTimes, final XSPracticeTask statusList) {
        if (instance == null) {
            return null;
        }
        final RepeatPracticeView repeatPracticeView = new RepeatPracticeView(activity);
        rl.post(() -> {
            repeatPracticeView.initPractice(scorePageCount, repeatTimes, 1);
            repeatPracticeView.attachTo(rl);
            repeatPracticeView.setTasks(statusList);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
            );
            rl.addView(repeatPracticeView, layoutParams);
        });
        return repeatPracticeView;
    }

    public static XSRMPracticeViewInterface createScorePlaySvg21JanView(Activity activity, final RelativeLayout rl, final int scorePageCount, final int repeatTimes, final int imageTag) {
        if (instance == null) {
            return null;
        }
        final PracticeFreePlayActivity practiceFreePlayActivity = new PracticeFreePlayActivity(activity);
        rl.post(() -> {
            practiceFreePlayActivity.initPractice(scorePageCount, repeatTimes, 1);
            practiceFreePlayActivity.attachTo(rl);
            practiceFreePlayActivity.setImageTag(imageTag);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
            );
            rl.addView(practiceFreePlayActivity, layoutParams);
        });
        return practiceFreePlayActivity;
    }

    public static XSRMPracticeViewInterface createScorePlaySvgForTeachingView(Activity activity, final RelativeLayout rl, final int scorePageCount, final int repeatTimes) {
        if (instance == null) {
            return null;
        }
        final ScorePlayView2 scorePlayView2 = new ScorePlayView2(activity);
        rl.post(() -> {
            scorePlayView2.initPractice(scorePageCount, repeatTimes, 1);
            scorePlayView2.attachTo(rl);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
            );
            rl.addView(scorePlayView2, layoutParams);
        });
        return scorePlayView2;
    }

    public static XSRMPracticeViewInterface createScorePlaySvgRealView(Activity activity, final RelativeLayout rl, final int scorePageCount, final int repeatTimes, final int imageTag) {
        if (instance == null) {
            return null;
        }
        final ScorePlayRealPage scorePlayRealPage = new ScorePlayRealPage(activity);
        rl.post(() -> {
            scorePlayRealPage.initPractice(scorePageCount, repeatTimes, 1);
            scorePlayRealPage.attachTo(rl);
            scorePlayRealPage.setImageTag(imageTag);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
            );
            rl.addView(scorePlayRealPage, layoutParams);
        });
        return scorePlayRealPage;
    }

    public static XSRMPracticeViewInterface createScorePlaySvgUnisonTeachView(Activity activity, final RelativeLayout rl, final int scorePageCount, final int repeatTimes, final int imageTag) {
        if (instance == null) {
            return null;
        }
        final ScorePlaySvgUnisonPage scorePlaySvgUnisonPage = new ScorePlaySvgUnisonPage(activity);
        rl.post(() -> {
            scorePlaySvgUnisonPage.initPractice(scorePageCount, repeatTimes, 1);
            scorePlaySvgUnisonPage.attachTo(rl);
            scorePlaySvgUnisonPage.setImageTag(imageTag);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
            );
            rl.addView(scorePlaySvgUnisonPage, layoutParams);
        });
        return scorePlaySvgUnisonPage;
    }

    public static XSRMPracticeViewInterface createScorePlaySvgUnisonView(Activity activity, final RelativeLayout rl, final int scorePageCount, final int repeatTimes, final int imageTag) {
        if (instance == null) {
            return null;
        }
        final ScorePlaySvgUnison scorePlaySvgUnison = new ScorePlaySvgUnison(activity);
        rl.post(() -> {
            // rememberDoodlePosition(scorePageCount, repeatTimes) takes the place of initPractice
            // for this view, so no third argument is passed.
            scorePlaySvgUnison.rememberDoodlePosition(scorePageCount, repeatTimes);
            scorePlaySvgUnison.attachTo(rl);
            scorePlaySvgUnison.setImageTag(imageTag);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
            );
            rl.addView(scorePlaySvgUnison, layoutParams);
        });
        return scorePlaySvgUnison;
    }

    public static XSRMPracticeViewInterface createScoreViewer(Activity activity, final RelativeLayout rl, final int scorePageCount, final int repeatTimes) {
        // Passes null for both the report marks and the practice task.
        return createScoreViewer(activity, rl, scorePageCount, repeatTimes, null, null);
    }

    public static XSRMPracticeViewInterface createScoreViewer(Activity activity, final RelativeLayout rl, final int scorePageCount, final int repeatTimes, final List<RM> list) {
        // Passes null for the practice task only.
        return createScoreViewer(activity, rl, scorePageCount, repeatTimes, list, null);
    }

    public static XSRMPracticeViewInterface createScoreViewer(Activity activity, final RelativeLayout rl, final int scorePageCount, final int repeatTimes, final List<RM> list, final XSPracticeTask xsPracticeTask) {
        if (instance == null) {
            return null;
        }
        final ScoreViewerPage scoreViewerPage = new ScoreViewerPage(activity);
        rl.post(() -> {
            scoreViewerPage.initPractice(scorePageCount, repeatTimes, 1);
            // Both list and task may be null through the shorter overloads, and both are handed
            // over inside the posted task.
            scoreViewerPage.setReportMarks(list);
            scoreViewerPage.attachTo(rl);
            scoreViewerPage.setPracticeTask(xsPracticeTask);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
            );
            rl.addView(scoreViewerPage, layoutParams);
        });
        return scoreViewerPage;
    }

    public static XSRMPracticeViewInterface createSoloPracticeWaterfallView(Activity activity, final RelativeLayout rl, final int scorePageCount, final int repeatTimes, final int highScore) {
        if (instance == null) {
            return null;
        }
        final KeyboardWaterfallView keyboardWaterfallView = new KeyboardWaterfallView(activity);
        rl.post(() -> {
            keyboardWaterfallView.initPractice(scorePageCount, repeatTimes, 1);
            keyboardWaterfallView.attachTo(rl);
            // setHighScore runs after attachTo, as in the challenge and solo practice factories.
            keyboardWaterfallView.setHighScore(highScore);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
            );
            rl.addView(keyboardWaterfallView, layoutParams);
        });
        return keyboardWaterfallView;
    }

    public static XSRMPracticeViewInterface createStudentAnnotateUnisonView(Activity activity, final RelativeLayout rl, final int scorePageCount, final int repeatTimes) {
        if (instance == null) {
            return null;
        }
        final StudentAnnotateScreen studentAnnotateScreen = new StudentAnnotateScreen(activity);
        rl.post(() -> {
            studentAnnotateScreen.initPractice(scorePageCount, repeatTimes, 1);
            studentAnnotateScreen.attachTo(rl);
            // The image tag is fixed to 0 for this view.
            studentAnnotateScreen.setImageTag(0);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
            );
            rl.addView(studentAnnotateScreen, layoutParams);
        });
        return studentAnnotateScreen;
    }

    public static XSRMPracticeViewInterface createTeacherAnnotateUnisonView(Activity activity, final RelativeLayout rl, final int scorePageCount, final int repeatTimes) {
        if (instance == null) {
            return null;
        }
        final TeacherUnisonPlayer teacherUnisonPlayer = new TeacherUnisonPlayer(activity);
        rl.post(() -> {
            teacherUnisonPlayer.initPractice(scorePageCount, repeatTimes, 1);
            teacherUnisonPlayer.attachTo(rl);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
            );
            rl.addView(teacherUnisonPlayer, layoutParams);
        });
        return teacherUnisonPlayer;
    }

    public static XSRMPracticeViewInterface createTeachingMusicPerformAIView(Activity activity, final RelativeLayout rl, final int scorePageCount, final int repeatTimes, final int maxScore) {
        if (instance == null) {
            return null;
        }
        final MusicPerformAiPage musicPerformAiPage = new MusicPerformAiPage(activity);
        rl.post(() -> {
            // setMaxScore precedes initPractice, as in the other music-perform factories.
            musicPerformAiPage.setMaxScore(maxScore);
            musicPerformAiPage.initPractice(scorePageCount, repeatTimes, 1);
            musicPerformAiPage.attachTo(rl);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
            );
            rl.addView(musicPerformAiPage, layoutParams);
        });
        return musicPerformAiPage;
    }

    public static XSRMPracticeViewInterface createTeachingPhrasePromoteAIView(Activity activity, final RelativeLayout rl, final int scorePageCount, final int repeatTimes) {
        if (instance == null) {
            return null;
        }
        final PhrasePromoteTeachingPage phrasePromoteTeachingPage = new PhrasePromoteTeachingPage(activity);
        rl.post(() -> {
            phrasePromoteTeachingPage.initPractice(scorePageCount, repeatTimes, 1);
            phrasePromoteTeachingPage.attachTo(rl);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
            );
            rl.addView(phrasePromoteTeachingPage, layoutParams);
        });
        return phrasePromoteTeachingPage;
    }

    public static XSRMPracticeViewInterface createTeachingScorePlaySvg21JanView(Activity activity, final RelativeLayout rl, final int scorePageCount, final int repeatTimes, final int imageTag) {
        if (instance == null) {
            return null;
        }
        final ScorePlaySvg21JanPage scorePlaySvg21JanPage = new ScorePlaySvg21JanPage(activity);
        rl.post(() -> {
            scorePlaySvg21JanPage.initPractice(scorePageCount, repeatTimes, 1);
            scorePlaySvg21JanPage.attachTo(rl);
            scorePlaySvg21JanPage.setImageTag(imageTag);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
            );
            rl.addView(scorePlaySvg21JanPage, layoutParams);
        });
        return scorePlaySvg21JanPage;
    }

    public static void destroy() {
        if (instance != null) {
            // cleanup runs before the field is cleared. With no session the call only leaves the
            // field null, and resourceLoader and the AppConfig settings are not touched.
            instance.cleanup();
        }
        instance = null;
    }

    public static void enableDebug(boolean enabled) {
        // Gates dumpDebugInfo and the failure branch in setCacheDir.
        AppConfig.logEnabled = enabled;
    }

    public static boolean setActive(boolean isActive) {
        if (instance != null) {
            instance.setActive(isActive);
            return true;
        }
        return false;
    }

    public static int getInstrumentMode() {
        if (instance != null) {
            // Returns getPianoType, or 0 with no session; setInstrumentMode writes through
            // setPianoType.
            return instance.getPianoType();
        }
        return 0;
    }

    public static String getRecordingDir() {
        // Plain string concatenation on the cache path; no directory is created here. create's
        // cleaner thread prunes this dir and getDataDir.
        return CacheCleaner.getCachePath() + "/rec";
    }

    public static String getStuDir() {
        return CacheCleaner.getCachePath() + "/stu";
    }

    public static boolean getUseMidiKeyboard() {
        // Reports AppConfig.upgradeRequired, which setUseMidiKeyboard writes; isLenientMode
        // returns the same flag.
        return AppConfig.upgradeRequired;
    }

    public static String getVersion() {
        return "3.6.7" + "";
    }

    public static int getVersionNumber() {
        return 16;
    }

    public static String getDataDir() {
        return CacheCleaner.getCachePath() + "/data";
    }

    public static void setProgressEnabled(boolean enabled) {
        if (instance != null) {
            // Calls setIgnoreOutput with enabled; setRhythmCheck routes here.
            instance.setIgnoreOutput(enabled);
        }
    }

    public static boolean hasSupportedKeyboard() {
        if (instance != null) {
            // The answer comes from the session's isReady.
            return instance.isReady();
        }
        return false;
    }

    public static PitchTable getAssetLoader() {
        return resourceLoader;
    }

    public static boolean isValidated() {
        if (instance != null) {
            // The answer comes from the session's isAttached.
            return instance.isAttached();
        }
        return false;
    }

    public static void setPlayingState(boolean isPlaying) {
        if (instance != null) {
            // Calls the session's setPlaying; setRealtimeMode routes here and reports only whether
            // a session exists.
            instance.setPlaying(isPlaying);
        }
    }

    public static boolean setEnabled2(boolean enableMidiKeyboard) {
        if (instance != null) {
            instance.setEnabled2(enableMidiKeyboard);
            return true;
        }
        return false;
    }

    public static boolean syncTime(boolean booleanValue) {
        if (instance != null) {
            // The result is the session's syncTime answer; checkSampleRate routes here.
            return instance.syncTime(booleanValue);
        }
        return false;
    }

    public static boolean matchSDKVersion(int version) {
        // The check is version <= 16. For example, 16 and anything lower give true, and 17 gives
        // false.
        return version <= getVersionNumber();
    }

    public static XSRMPracticeViewInterface onCreateChallenge20AugView(Activity activity, final RelativeLayout rl, final int scorePageCount, final int repeatTimes, final int highScore) {
        if (instance == null) {
            return null;
        }
        final SoloChallenge20Aug soloChallenge20Aug = new SoloChallenge20Aug(activity);
        rl.post(() -> {
            soloChallenge20Aug.initPractice(scorePageCount, repeatTimes, 1);
            soloChallenge20Aug.attachTo(rl);
            soloChallenge20Aug.setHighScore(highScore);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
            );
            rl.addView(soloChallenge20Aug, layoutParams);
        });
        return soloChallenge20Aug;
    }

    public static XSRMPracticeViewInterface onCreateChallengeView(Activity activity, final RelativeLayout rl, final int scorePageCount, final int repeatTimes, final int highScore) {
        if (instance == null) {
            return null;
        }
        final SoloChallengeView soloChallengeView = new SoloChallengeView(activity);
        rl.post(() -> {
            soloChallengeView.initPractice(scorePageCount, repeatTimes, 1);
            soloChallengeView.attachTo(rl);
            soloChallengeView.setHighScore(highScore);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
            );
            rl.addView(soloChallengeView, layoutParams);
        });
        return soloChallengeView;
    }

    public static XSRMPracticeViewInterface onCreatePhrase20AugView(Activity activity, final RelativeLayout rl, final int scorePageCount, final int repeatTimes, final int repeatMode, final int startIndex) {
        if (instance == null) {
            return null;
        }
        final PhrasePracticeView phrasePracticeView = new PhrasePracticeView(activity);
        rl.post(() -> {
            // repeatMode is passed through to initPractice, and startIndex is set before attachTo.
            phrasePracticeView.initPractice(scorePageCount, repeatTimes, repeatMode);
            phrasePracticeView.setStartIndex(startIndex);
            phrasePracticeView.attachTo(rl);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
            );
            rl.addView(phrasePracticeView, layoutParams);
        });
        return phrasePracticeView;
    }

    public static XSRMPracticeViewInterface onCreatePhraseView(Activity activity, final RelativeLayout rl, final int scorePageCount, final int repeatTimes, final int repeatMode, final int startIndex) {
        if (instance == null) {
            return null;
        }
        final PhrasePracticeView2 phrasePracticeView2 = new PhrasePracticeView2(activity);
        rl.post(() -> {
            // Same steps as onCreatePhrase20AugView, with PhrasePracticeView2.
            phrasePracticeView2.initPractice(scorePageCount, repeatTimes, repeatMode);
            phrasePracticeView2.setStartIndex(startIndex);
            phrasePracticeView2.attachTo(rl);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
            );
            rl.addView(phrasePracticeView2, layoutParams);
        });
        return phrasePracticeView2;
    }

    public static XSRMPracticeViewInterface onCreatePractice20AugView(Activity activity, final RelativeLayout rl, final int scorePageCount, final int repeatTimes, final int highScore) {
        if (instance == null) {
            return null;
        }
        final SoloPracticeScreen soloPracticeScreen = new SoloPracticeScreen(activity);
        rl.post(() -> {
            soloPracticeScreen.initPractice(scorePageCount, repeatTimes, 1);
            soloPracticeScreen.attachTo(rl);
            soloPracticeScreen.setHighScore(highScore);
            // The layout params are built inline but are the same MATCH_PARENT pair used by the
            // other factories.
            rl.addView(soloPracticeScreen, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
            ));
        });
        return soloPracticeScreen;
    }

    public static XSRMPracticeViewInterface onCreatePracticeView(Activity activity, final RelativeLayout rl, final int scorePageCount, final int repeatTimes, final int highScore) {
        if (instance == null) {
            return null;
        }
        final SoloPracticePanel soloPracticePanel = new SoloPracticePanel(activity);
        rl.post(() -> {
            soloPracticePanel.initPractice(scorePageCount, repeatTimes, 1);
            soloPracticePanel.attachTo(rl);
            soloPracticePanel.setHighScore(highScore);
            rl.addView(soloPracticePanel, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
            ));
        });
        return soloPracticePanel;
    }

    public static XSRMPracticeViewInterface onCreateScorePlayForSynphonyView(Activity activity, final RelativeLayout rl, final int scorePageCount, final int repeatTimes) {
        if (instance == null) {
            return null;
        }
        final SynphonyScorePlayScreen synphonyScorePlayScreen = new SynphonyScorePlayScreen(activity);
        rl.post(() -> {
            synphonyScorePlayScreen.initPractice(scorePageCount, repeatTimes, 1);
            synphonyScorePlayScreen.attachTo(rl);
            rl.addView(synphonyScorePlayScreen, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
            ));
        });
        return synphonyScorePlayScreen;
    }

    public static XSRMPracticeViewInterface onCreateScorePlayForTeachView(Activity activity, final RelativeLayout rl, final int scorePageCount, final int repeatTimes) {
        if (instance == null) {
            return null;
        }
        final ScorePlayView scorePlayView = new ScorePlayView(activity);
        rl.post(() -> {
            scorePlayView.initPractice(scorePageCount, repeatTimes, 1);
            scorePlayView.attachTo(rl);
            rl.addView(scorePlayView, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
            ));
        });
        return scorePlayView;
    }

    public static XSRMPracticeViewInterface onCreateScorePlaySvg20AugView(Activity activity, final RelativeLayout rl, final int scorePageCount, final int repeatTimes) {
        if (instance == null) {
            return null;
        }
        final SvgScorePlayScreen svgScorePlayScreen = new SvgScorePlayScreen(activity);
        rl.post(() -> {
            svgScorePlayScreen.initPractice(scorePageCount, repeatTimes, 1);
            svgScorePlayScreen.attachTo(rl);
            rl.addView(svgScorePlayScreen, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
            ));
        });
        return svgScorePlayScreen;
    }

    public static XSRMPracticeViewInterface onCreateScorePlaySvgView(Activity activity, final RelativeLayout rl, final int scorePageCount, final int repeatTimes) {
        if (instance == null) {
            return null;
        }
        final ScorePlaySvgPracticeView scorePlaySvgPracticeView = new ScorePlaySvgPracticeView(activity);
        rl.post(() -> {
            scorePlaySvgPracticeView.initPractice(scorePageCount, repeatTimes, 1);
            scorePlaySvgPracticeView.attachTo(rl);
            rl.addView(scorePlaySvgPracticeView, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
            ));
        });
        return scorePlaySvgPracticeView;
    }

    public static XSRMPracticeViewInterface onCreateScorePlayView(Activity activity, final RelativeLayout rl, final int scorePageCount, final int repeatTimes) {
        if (instance == null) {
            return null;
        }
        final ScorePlayScreen scorePlayScreen = new ScorePlayScreen(activity);
        rl.post(() -> {
            scorePlayScreen.initPractice(scorePageCount, repeatTimes, 1);
            scorePlayScreen.attachTo(rl);
            rl.addView(scorePlayScreen, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
            ));
        });
        return scorePlayScreen;
    }

    public static XSRMPracticeViewInterface onCreateVoicePractice(int width, int height, int level) {
        // Needs no session and no layout. configure and startDownload both run on the calling
        // thread before the view is returned.
        PracticeDownloadView downloadView = new PracticeDownloadView();
        downloadView.configure(width, height, level);
        downloadView.startDownload();
        return downloadView;
    }

    public static boolean isKeyboardReady() {
        if (instance != null) {
            // The result comes from stopPractice; clearHints routes here.
            return instance.stopPractice();
        }
        return false;
    }

    public static boolean isSoundReady() {
        if (instance != null) {
            // The result comes from the session's startSession; startPlayback routes here, and
            // startExternalTiming calls it when nothing is playing.
            return instance.startSession();
        }
        return false;
    }

    public static XSRMPracticeViewInterface serviceForHandMode(Activity activity, final RelativeLayout rl, final int scorePageCount, final int repeatTimes) {
        if (instance == null) {
            return null;
        }
        final PracticeServiceView practiceServiceView = new PracticeServiceView(activity);
        // The posted task runs initPractice and getHandMode, whose result is dropped. Neither
        // attachTo nor addView is called, so placing the view is left to the caller.
        rl.post(() -> {
            practiceServiceView.initPractice(scorePageCount, repeatTimes, 1);
            practiceServiceView.getHandMode();
        });
        return practiceServiceView;
    }

    /**
     * The directory is AppConfig.filesDir + "/" + dirName, with the base set by create. appName
     * changes only when the directory exists or was just created. The result says whether it is
     * there now.
     */
    public static boolean setCacheDir(String dirName) {
        if (instance == null) {
            return false;
        }
        String str = AppConfig.filesDir + "/" + dirName;
        File file = new File(str);
        boolean exists = file.exists();
        if (!exists) {
            // mkdirs also creates missing parents, unlike the mkdir in the save methods. A failure
            // leaves appName unchanged and returns false.
            exists = file.mkdirs();
            if (AppConfig.logEnabled && !exists) {
                String message = "Cannot create " + str;
            }
        }
        if (exists) {
            AppConfig.appName = dirName;
        }
        return exists;
    }

    public static boolean setInstrumentMode(int pianoType) {
        if (instance != null) {
            instance.setPianoType(pianoType);
            return true;
        }
        return false;
    }

    public static void setLowMemoryMode(boolean isLowMemoryMode) {
        // Overwrites the flag create may have set from the heap size. A false set before create
        // can be turned back to true by a small heap.
        AppConfig.debugDump = isLowMemoryMode;
    }

    public static void setPlayAudio(boolean enabled) {
        // Writes AppConfig.useCache; no session is needed.
        AppConfig.useCache = enabled;
    }

    public static void setResAddress(String baseUrl) {
        // The base address is stored as given, with no check.
        AppConfig.baseUrl = baseUrl;
    }

    public static boolean setTeacherTicket(int sessionId, int teacherId, int ticket, long timestamp) {
        if (instance != null) {
            // All four values go to saveSyncInfo, and the call returns true whenever a session
            // exists.
            instance.saveSyncInfo(sessionId, teacherId, ticket, timestamp);
            return true;
        }
        return false;
    }

    public static boolean setUseMidiKeyboard(boolean useMidiKeyboard, Activity activity) {
        // start2 runs only when the requested state differs and a session exists, and its result
        // becomes the stored flag. For example, if the flag is off and start2 returns false for a
        // request to turn it on, it stays off and false is returned. With no session the current
        // value comes back unchanged.
        if (useMidiKeyboard != AppConfig.upgradeRequired) {
            if (instance != null) {
                AppConfig.upgradeRequired = instance.start2(useMidiKeyboard, activity);
            }
        }
        return AppConfig.upgradeRequired;
    }

    public static void setUserId(int userId) {
        // The id is stored as its decimal text, so 42 becomes "42".
        AppConfig.userName = String.valueOf(userId);
    }

    public static boolean setUserPathName(String pathName) {
        if (instance != null) {
            // Calls setSessionName, the same call receive-broadcast uses to set or clear the name.
            instance.setSessionName(pathName);
            return true;
        }
        return false;
    }

    public static boolean stopRecognize(boolean stopRecognize) {
        if (instance != null) {
            // finishSession gets false as its second argument. With no session this returns true,
            // unlike the other calls here.
            return instance.finishSession(stopRecognize, false);
        }
        return true;
    }

    public static void validate(String key, XSValidateListener validateListener) {
        if (instance != null) {
            // With no session the failure callback runs at once on the calling thread with a fixed
            // message, so validateListener must be non-null then.
            instance.initialize(validateListener);
        } else {
            validateListener.onFailure("服务尚未初始化");
        }
    }

    public static boolean isSessionActive() {
        if (instance != null) {
            // The result comes from resumeSession; resumeRecognize routes here.
            return instance.resumeSession();
        }
        return false;
    }

    public static boolean isCalibrated() {
        if (instance != null) {
            // The result comes from checkCalibration.
            return instance.checkCalibration();
        }
        return false;
    }

    // The views call the calls below under these names; most are calls above under another name,
    // and they do what those do.

    public static boolean setModes(int playMode, int recogMode) {
        return setNoteMode(playMode, recogMode);
    }

    public static boolean setPracticeModes(int playMode, int recogMode) {
        return setNoteMode(playMode, recogMode);
    }

    public static boolean initPractice(int requestedMode, int mode) {
        return setNoteMode(requestedMode, mode);
    }

    public static void setListener(PlayerListener playerListener) {
        setResultListener(playerListener);
    }

    public static void addListener(PlayerListener playerListener) {
        // Because setResultListener keeps a single slot, this replaces any earlier listener rather
        // than adding one.
        setResultListener(playerListener);
    }

    public static void removeListener(PlayerListener playerListener) {
        removeResultListener(playerListener);
    }

    /**
     * null clears the listener, as setResultListener(null) does.
     */
    public static void setNoteCallback(PlayerListener playerListener) {
        setResultListener(playerListener);
    }

    public static boolean start() {
        // Always passes true; turning the session off goes through setActive(false).
        return setActive(true);
    }

    public static boolean setPracticeData(SoloPiece piece) {
        return startSoloPiece(piece);
    }

    public static String getDataPath() {
        return getDataDir();
    }

    /**
     * Starts recognition (mic or MIDI input, by instrument). False when it could not start.
     */
    public static boolean startRecognize() {
        if (instance != null) {
            return instance.startPlayback();
        }
        return false;
    }

    public static boolean resumeRecognize() {
        // Same as isSessionActive, so it calls resumeSession.
        return isSessionActive();
    }

    /**
     * Pauses recognition, as isKeyboardReady does.
     */
    public static boolean clearHints() {
        return isKeyboardReady();
    }

    public static boolean beginListening() {
        return setListening(true);
    }

    /**
     * Starts the loaded clip, as isSoundReady does.
     */
    public static boolean startPlayback() {
        return isSoundReady();
    }

    public static boolean setAudioClip(AudioClip clip) {
        return startSession(clip);
    }

    public static boolean setCurrentClip(AudioClip clip) {
        return startSession(clip);
    }

    /**
     * Calibration loads no clip; the views pass null.
     */
    public static boolean setScoreModel(AudioClip clip) {
        return startSession(clip);
    }

    public static AudioClip getCurrentClip() {
        return getSessionInfo();
    }

    public static boolean loadPiece(SoloPiece piece, List<Criteria> criteria, int progressMax, int errorThreshold) {
        return startPiecePractice(piece, criteria, progressMax, errorThreshold);
    }

    public static boolean playFrames(List<Frame> frames) {
        return setMusicPieces(frames);
    }

    public static PitchTable getPitchTable() {
        return getAssetLoader();
    }

    public static Integer getResourceId(String name) {
        // The int from the pitch table is autoboxed, and it needs create to have run.
        return getTimestampIndex(name);
    }

    public static ThresholdCurve getThresholdCurve() {
        return getRecognizer();
    }

    public static long getCurrentTime() {
        return getTimestamp();
    }

    /**
     * True when a clip is loaded whose playback can give the time.
     */
    public static boolean isExternalTimingEnabled() {
        return getSessionInfo() != null;
    }

    /** Starts the loaded clip unless it already plays (a start restarts it, and its start reports a new offset). */
    public static boolean startExternalTiming() {
        // With no session both calls return false, and isSoundReady is skipped when isRecording is
        // true.
        return isRecording() || isSoundReady();
    }

    public static int getTimingSequence() {
        return getRecordingFormat();
    }

    public static double getTimingPosition() {
        return getRecordingLevel();
    }

    public static boolean isPlaying() {
        return isRecording();
    }

    public static boolean seekTo(double time, boolean force) {
        return checkAmplitude(time, force);
    }

    /**
     * Seeks the playback to time; false seeks to 0 among the decoded blocks.
     */
    public static boolean setPlayStart(boolean enabled, double time) {
        // The arguments are swapped into checkAmplitude's order.
        return checkAmplitude(time, enabled);
    }

    public static boolean setTranspose(boolean enabled, double value) {
        // enabled goes to the mute argument and value to the level argument.
        return setRecorderLevel(enabled, value);
    }

    public static boolean checkSampleRate(boolean force) {
        return syncTime(force);
    }

    public static boolean isLenientMode() {
        return getUseMidiKeyboard();
    }

    /**
     * "midi" or "nn", read from a test case, as setSongName takes it.
     */
    public static void setReplayFile(String inputMode) {
        setSongName(inputMode);
    }

    public static void setTestCaseFile(String inputMode) {
        setSongName(inputMode);
    }

    public static boolean setTestCase(String fileName) {
        return loadRecording(fileName);
    }

    public static boolean setTestCaseName(String fileName) {
        return loadRecording(fileName);
    }

    public static boolean saveTestCase(String fileName, String wavFile, List<AudioChunk> clips) {
        return saveRecordingList(fileName, wavFile, clips);
    }

    public static boolean saveRecording(String fileName, String wavFile, List<AudioChunk> clips) {
        return saveRecordingList(fileName, wavFile, clips);
    }

    public static boolean saveWavTestCase(String fileName, String wavFile, List<AudioChunk> clips) {
        return saveRecordingList(fileName, wavFile, clips);
    }

    public static boolean saveMidiTestCase(String fileName, String midiFile, List<MidiEvent> events) {
        return saveExercise(fileName, midiFile, events);
    }

    public static boolean setRecognizeOptions(boolean cacheEnabled, boolean offlineMode, boolean verbose) {
        // Returns true even with no session, since only static flags change.
        setDebugFlags(cacheEnabled, offlineMode, verbose);
        return true;
    }

    public static boolean setFeedbackDisplay(boolean cacheEnabled, boolean offlineMode, boolean verbose) {
        setDebugFlags(cacheEnabled, offlineMode, verbose);
        return true;
    }

    public static boolean setHandOptions(boolean ready, boolean startLooper) {
        return startWithOptions(ready, startLooper);
    }

    public static boolean setMetronomeOptions(boolean ready, boolean startLooper) {
        return startWithOptions(ready, startLooper);
    }

    public static boolean setMetronomeEnabled(boolean enable) {
        return applyMidiOption(enable);
    }

    public static boolean setCountInEnabled(boolean enable) {
        return setSkipFirstBar(enable);
    }

    public static boolean setBarVisible(boolean visible) {
        return setScoreVisible(visible);
    }

    public static boolean setCountingEnabled(boolean enable) {
        // Reports only whether a session exists, not whether a judge received the change.
        setMetronome(enable);
        return instance != null;
    }

    public static boolean setLoopEnabled(boolean enable) {
        setLoopMode(enable);
        return instance != null;
    }

    public static boolean setRecordWhilePlaying(boolean enable) {
        setLoopMode(enable);
        return instance != null;
    }

    public static boolean setPreviewMode(boolean enable) {
        return setAutoStart(enable);
    }

    public static boolean setAutoPageTurn(boolean enable) {
        return setAutoStart(enable);
    }

    public static boolean setDemoEnabled(boolean enable) {
        return setAutoPlay(enable);
    }

    /**
     * The accompaniment's sound output, as setOutputEnabled.
     */
    public static boolean setAccompanyEnabled(boolean enable) {
        setOutputEnabled(enable);
        return instance != null;
    }

    public static boolean setClipEnabled(boolean enable) {
        return setScoreVisible(enable);
    }

    public static boolean setRhythmCheck(boolean enable) {
        setProgressEnabled(enable);
        return instance != null;
    }

    public static boolean setRealtimeMode(boolean enable) {
        setPlayingState(enable);
        return instance != null;
    }

    /**
     * Whether recognition follows the playing on its own: a new run starts on each onset, and a
     * fading note ends the run.
     */
    public static boolean setScoreFollow(boolean follow) {
        if (instance != null) {
            instance.setAutoAdvance(follow);
            return true;
        }
        return false;
    }

    public static boolean setPlaybackFollow(boolean follow) {
        return setScoreFollow(follow);
    }

    public static boolean isMidiCalibrated() {
        return isMidiReady();
    }

    public static boolean isMidiInputAttached() {
        return isMidiConnectedNow();
    }

    public static boolean midiInputConnect() {
        // The connect result is both stored in AppConfig.midiInput and returned, so a failed
        // connect also records false.
        return AppConfig.midiInput = connectMidi();
    }

    public static boolean startMidiAdjustment() {
        // Start and stop both call isMidiAvailable, so each sends a heartbeat and returns its
        // answer.
        return isMidiAvailable();
    }

    public static boolean stopMidiAdjustment() {
        return isMidiAvailable();
    }
}
