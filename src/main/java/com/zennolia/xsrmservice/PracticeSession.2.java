package com.zennolia.xsrmservice;
import android.content.Context;
import android.os.Handler;
import com.zennolia.xsrmservice.json.BroadcastCmd;
import com.zennolia.xsrmservice.json.RM;
import com.zennolia.xsrmservice.model.NoteEvent;
import java.lang.ref.WeakReference;
import java.net.DatagramPacket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

public class PracticeSession
        implements
        BeatDetector.OnsetListener,
        com.zennolia.xsrmservice.audio2.NoteHub.NoteListener,
        com.zennolia.xsrmservice.segment2.VoicePipeline.SegmentListener,
        PracticeCallback {
    boolean hasPendingInput;
    int bufferScale;
    int bufferSize;
    protected boolean isPaused;
    com.zennolia.xsrmservice.segment2.VoicePipeline audioPlayer;
    com.zennolia.xsrmservice.audio2.BufferListener bufferThread;
    boolean isElectronic;
    boolean fullPlayback;
    protected Stack<com.zennolia.xsrmservice.recorder.RecordState> undoStack;
    com.zennolia.xsrmservice.nn.Listener audioListener;
    protected com.zennolia.xsrmservice.midi.MidiController echoTracker;
    long echoDelayMs;
    List<NoteEvent> noteEvents;
    InputState inputState;
    private boolean enabled = true;
    boolean handled = false;
    long lengthMs;
    boolean ready;
    XSRMPracticeResult practiceResult;
    WeakReference<UnisonStudentDelegate> studentDelegateRef;
    XSServiceEnums.PracticeMode mode;
    int currentIndex = -1;
    protected String currentPieceName;
    private XSServiceEnums.InstrumentType instrument = XSServiceEnums.InstrumentType.XS_Acoustic_Piano_REAL;
    boolean gainEnabled;
    int gainLevel;
    AudioClip currentClip;
    protected BlockingDeque<List<Object>> eventQueue;
    com.zennolia.xsrmservice.pitch.PitchProcessor midiReader;
    com.zennolia.xsrmservice.audio.PlaybackControl recorder;
    List<com.zennolia.xsrmservice.model.Frame> allSegments;
    PlaybackQueue activeSequencer;
    List<com.zennolia.xsrmservice.model.Criteria> noteList;
    protected PlaybackQueue lastSequencer;
    PlaybackEngine primaryRecorder;
    com.zennolia.xsrmservice.audio2.NoteHub audioAnalyzer;
    com.zennolia.xsrmservice.segment2.SegmentSink audioPlayer2;
    private com.zennolia.xsrmservice.metrics.PitchTable audioProcessor = new com.zennolia.xsrmservice.metrics.PitchTable();
    private com.zennolia.xsrmservice.metrics.AudioRecorder audioRecorder = new com.zennolia.xsrmservice.metrics.AudioRecorder(48_000, audioOutput);
    private boolean active = true;
    private BeatDetector player = null;
    private Handler handler = null;
    private ResultListener activeProcessor = null;
    PlayerListener listener;
    private PlayerHandler eventHandler = null;
    private volatile double volume = 1.0;
    private com.zennolia.xsrmservice.audio2.AudioRecorder commentWriter = null;
    private com.zennolia.xsrmservice.audio2.ServiceHandler audioOutput2 = null;
    private Set<Integer> activeKeys = null;
    private com.zennolia.xsrmservice.model.Frame currentNote2 = null;
    private List<com.zennolia.xsrmservice.model.Frame> inputNotes = new ArrayList<>();
    private List<Integer> keyList = new ArrayList<>();
    Map<String, Integer> counters = new HashMap<>();
    long activeMillis = 0;
    protected boolean analysisStopped;
    protected Thread playbackThread2;
    protected int sendInterval;
    boolean fastMode;
    long lastActivityTime;
    com.zennolia.xsrmservice.model.SoloPiece currentPiece;
    byte[] modelData;
    private long lastFrameTime;
    protected com.zennolia.xsrmservice.metrics.ThresholdCurve audioFormat;
    boolean endOnSilence;
    int retryCount;
    double durationSeconds;
    Thread practiceThread;
    protected List<com.zennolia.xsrmservice.model.Criteria> pendingNotes;
    protected List<com.zennolia.xsrmservice.model.Frame> activeSegments;
    boolean isActive;
    private boolean autoAdvance = true;
    Context context;

    public void onFrame(long timestamp) {
        if (mode == XSServiceEnums.PracticeMode.INTELLI_ECHO) {
            this.audioPlayer.clearPitch();
        } else if (isPhraseMode()) {
            this.audioPlayer2.clear();
        } else {
            lastFrameTime = timestamp;
            activeKeys = null;
        }
        Handler handler = eventHandler;
        if (mode == XSServiceEnums.PracticeMode.INTELLI_ECHO) {
            // Timing checks are skipped while a what=0 message is queued. Echo and phrase modes
            // require eventHandler to be non-null.
            if (!handler.hasMessages(0)) {
                long currentTime = System.currentTimeMillis();
                if (fastMode) {
                    long elapsed = currentTime - lastActivityTime;
                    // lengthMs is scaled by 1000 before comparing with a millisecond gap, so
                    // lengthMs 5 means 5000 ms.
                    if (elapsed > lengthMs * 1000) {
                        markInputLost();
                    }
                    if (elapsed > echoDelayMs && !AppConfig.testMode && noteEvents.size() == 0) {
                        endPhrase(false);
                        reportError(3);
                        // Resetting the clock means error 3 is raised again only after another
                        // echoDelayMs of silence, not on every frame.
                        lastActivityTime = currentTime;
                    }
                } else {
                    // Outside fastMode the clock follows the present, so no stale gap builds up
                    // before fastMode is turned on.
                    lastActivityTime = currentTime;
                }
                if (!AppConfig.testMode) {
                    long segmentMs = this.audioPlayer.update(timestamp);
                    if (this.audioPlayer.isCapturing()) {
                        if (segmentMs > 500) {
                            this.audioPlayer.flush();
                        }
                    } else {
                        // the fuller the note buffer, the shorter the pause that ends a phrase
                        double d = (double) noteEvents.size() / bufferSize;
                        long timeout;
                        // With echoDelayMs 2000 and bufferSize 100: 30 events wait 2000 ms, 50
                        // wait 1500, 80 wait 1000. Above 90 the wait is lengthMs * 1000 * 2 / 3,
                        // so lengthMs 3 gives 2000. If bufferSize is 0, d is Infinity or NaN,
                        // which also takes that last branch.
                        if (d <= 0.3) {
                            timeout = echoDelayMs;
                        } else {
                            long numerator, denominator;
                            if (d <= 0.6) {
                                numerator = echoDelayMs * 3;
                                denominator = 4;
                                timeout = numerator / denominator;
                            } else if (d <= 0.9) {
                                numerator = echoDelayMs;
                                denominator = 2;
                                timeout = numerator / denominator;
                            } else {
                                timeout = lengthMs * 1000 * 2 / 3;
                            }
                        }
                        if (segmentMs >= timeout) {
                            finalizeResult(true, false);
                            lastActivityTime = currentTime;
                        }
                    }
                }
            }
        } else if (isPhraseMode()) {
            if (!handler.hasMessages(0)) {
                long currentTime = System.currentTimeMillis();
                if (fastMode) {
                    if (currentTime - lastActivityTime > lengthMs * 1000) {
                        markInputLost();
                    }
                } else {
                    lastActivityTime = currentTime;
                }
                if (!AppConfig.testMode) {
                    long segmentMs = this.audioPlayer2.update(timestamp);
                    if (this.audioPlayer2.hasSegment() && segmentMs > 1500) {
                        this.audioPlayer2.flush();
                    }
                }
            }
        } else {
            if (this.currentNote2 != null) {
                if (autoAdvance) {
                    resetState();
                    if (this.listener != null) {
                        this.listener.onError3("动态识别结束");
                    }
                } else if (this.listener != null) {
                    this.listener.onError3("检测到音量减弱");
                }
            }
            // listener is dereferenced without a null check, so this branch requires one to be
            // set.
            this.listener.onSeekDone(timestamp);
        }
    }

    protected boolean startWorker(String name) {
        boolean success = true;
        try {
            // sendInterval is scaled by 100, so 5 gives 500. Returns false only if creating or
            // starting the thread throws.
            new Thread(new CommandSender(this, sendInterval * 100, name)).start();
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    /**
     * The parameter shadows the mode field. A null string throws, and an unknown string changes
     * nothing beyond the snapshot.
     */
    public void switchMode(String mode) {
        if (AppConfig.logEnabled) {
            // When logging is on, the instrument and flags are pushed before they change, so
            // undoStack must be non-null then.
            com.zennolia.xsrmservice.recorder.RecordState state = new com.zennolia.xsrmservice.recorder.RecordState();
            state.mode = instrument;
            state.active = AppConfig.upgradeRequired;
            state.paused = AppConfig.forceRefresh;
            state.finished = isElectronic;
            state.failed = fullPlayback;
            undoStack.push(state);
        }
        // "midi" swaps acoustic piano for the electronic variant, keeping REAL or POST. Other
        // instruments keep their type, but the flags still change.
        if (mode.equals("midi")) {
            XSServiceEnums.InstrumentType current = instrument;
            if (current == XSServiceEnums.InstrumentType.XS_Acoustic_Piano_REAL) {
                instrument = XSServiceEnums.InstrumentType.XS_Electronic_Piano_REAL;
            } else if (current == XSServiceEnums.InstrumentType.XS_Acoustic_Piano_POST) {
                instrument = XSServiceEnums.InstrumentType.XS_Electronic_Piano_POST;
            }
            AppConfig.upgradeRequired = true;
            AppConfig.forceRefresh = true;
            setRecording(false, false);
        } else if (mode.equals("nn")) {
            XSServiceEnums.InstrumentType current = instrument;
            if (current == XSServiceEnums.InstrumentType.XS_Electronic_Piano_REAL) {
                instrument = XSServiceEnums.InstrumentType.XS_Acoustic_Piano_REAL;
            } else if (current == XSServiceEnums.InstrumentType.XS_Electronic_Piano_POST) {
                instrument = XSServiceEnums.InstrumentType.XS_Acoustic_Piano_POST;
            }
            AppConfig.upgradeRequired = false;
            AppConfig.forceRefresh = false;
            setRecording(true, true);
        }
    }

    protected void startAnalysis(final boolean forceRecompute, final boolean removeFirstLast) {
        if (forceRecompute && activeSequencer != null) {
            // Only one analysis thread at a time. While one exists, this call just ends the
            // phrase.
            if (practiceThread != null) {
                endPhrase(true);
                return;
            }
            retryCount = 0;
            int measureCount = countMeasures(this.noteList);
            int noteCount = this.noteList.size();
            int segmentCount = allSegments.size();
            // At least 1, so pieces with fewer than two measures don't divide by zero.
            int divisor = measureCount / 2;
            if (divisor == 0) {
                divisor = 1;
            }
            // With 8 measures and 200 segments, divisor is 4 and perHalf is 200 / 4 / 2 = 25, so
            // 25 / 2 = 12 allows the queue. With 60 segments perHalf is 7, and 7 / 2 = 3 keeps the
            // one-shot path. Integer division truncates at each step.
            int perHalf = (segmentCount > noteCount ? segmentCount : noteCount) / divisor / 2;
            // long pieces are analysed incrementally on a queue-driven thread
            boolean useQueue = measureCount >= 4 && perHalf / 2 >= 4;
            // A single-measure range is always analysed in one shot.
            if (currentPiece.startMeasure == currentPiece.endMeasure) {
                useQueue = false;
            }
            if (this.noteList.size() >= 12 && inputNotes.size() >= 12 && useQueue) {
                practiceThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The deque is created on the worker thread, so eventQueue stays null
                            // until the thread runs. The empty batch seeded next makes the first
                            // analysis run at once.
                            eventQueue = new LinkedBlockingDeque<>();
                            analysisStopped = false;
                            eventQueue.add(new ArrayList<>());
                            while (!analysisStopped) {
                                // The 100 ms poll timeout means analysisStopped is rechecked at
                                // least that often while idle. Any batch, even an empty one,
                                // triggers a full runAnalysis.
                                for (List<Object> batch = eventQueue.poll(100L, TimeUnit.MILLISECONDS); batch != null;
                                        batch = eventQueue.poll(100L, TimeUnit.MILLISECONDS)) {
                                    if (analysisStopped) {
                                        break;
                                    }
                                    runAnalysis(forceRecompute, removeFirstLast);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Clearing practiceThread lets the next startAnalysis start a new thread
                        // instead of ending the phrase.
                        practiceThread = null;
                        PlayerListener callback = listener;
                        if (callback != null) {
                            callback.onAnalysisFinished();
                        }
                    }
                });
                // The listener is told before the thread starts, so onClose precedes any analysis
                // callback.
                if (listener != null) {
                    listener.onClose();
                }
                practiceThread.start();
            } else {
                prepareSegments(allSegments);
                Embedding embedding;
                embedding = new Embedding(this, forceRecompute, removeFirstLast, activeSequencer, noteList, allSegments);
                practiceThread = new Thread(embedding);
                if (listener != null) {
                    listener.onClose();
                }
                practiceThread.start();
            }
            return;
        }
        endPhrase(true);
    }

    /**
     * Pauses only when input is pending. handled marks the pause so resumeSession knows to undo
     * it.
     */
    public boolean stopPractice() {
        if (eventHandler == null) {
            return false;
        }

        if (hasPendingInput) {
            recorder.release();
            if (instrument == XSServiceEnums.InstrumentType.XS_Acoustic_Piano_REAL
                    || instrument == XSServiceEnums.InstrumentType.XS_Acoustic_FolkGuitar_REAL) {
                if (isStreamingReady()) {
                    bufferThread.markPause(recorder.getPosition());
                }
                if (commentWriter != null) commentWriter.pauseRecording();
            } else if (instrument == XSServiceEnums.InstrumentType.XS_Acoustic_Piano_POST) {
                if (commentWriter != null) commentWriter.pauseRecording();
            } else if (instrument == XSServiceEnums.InstrumentType.XS_Electronic_Piano_REAL
                    || instrument == XSServiceEnums.InstrumentType.XS_Electronic_Piano_POST) {
                echoTracker.active = false;
            }
            handled = true;
            return true;
        }
        return false;
    }

    public boolean startSession() {
        if (currentClip == null) {
            if (AppConfig.logEnabled && this.listener != null) {
                this.listener.onError3("Piece has not been selected.");
            }
            return false;
        }
        recorder.setPaused(isActive);
        recorder.setRepeatMode(gainEnabled, gainLevel);
        recorder.setMode(currentClip.mode);
        // At position 0 the result reports playback, otherwise activity.
        if (recorder.getPosition() == 0) {
            return recorder.isPlaying();
        } else {
            return recorder.isActive();
        }
    }

    public boolean resumeSession() {
        if (eventHandler == null) return false;

        if (hasPendingInput) {
            // Undoes only a pause made by stopPractice. Pending input alone still returns true.
            if (handled) {
                if (instrument == XSServiceEnums.InstrumentType.XS_Acoustic_Piano_REAL
                        || instrument == XSServiceEnums.InstrumentType.XS_Acoustic_FolkGuitar_REAL) {
                    commentWriter.reset();
                    if (isStreamingReady())
                        bufferThread.markResume(primaryRecorder.position);
                } else if (instrument == XSServiceEnums.InstrumentType.XS_Acoustic_Piano_POST) {
                    commentWriter.reset();
                } else if (instrument == XSServiceEnums.InstrumentType.XS_Electronic_Piano_REAL
                        || instrument == XSServiceEnums.InstrumentType.XS_Electronic_Piano_POST) {
                    echoTracker.active = true;
                }
                recorder.setPaused(isActive);
                recorder.setRepeatMode(gainEnabled, gainLevel);
                recorder.setMode(currentClip.mode);
                recorder.stop();
                recorder.isActive();
                handled = false;
            }
            return true;
        }
        return false;
    }

    static void handleReport(PracticeSession session, com.zennolia.xsrmservice.model.Report report) {
        // Set first, so the queue-driven analysis loop exits after its current batch.
        session.analysisStopped = true;
        boolean electronic = session.isElectronic;
        if (!electronic && !AppConfig.upgradeRequired) {
            session.audioPlayer2.pause();
        }
        com.zennolia.xsrmservice.model.ScoreSummary summary = report.summary;
        if (session.activeSequencer.findSegment(summary.rangeStart, summary.rangeEnd, summary.rangeKey) != null) {
            InputState state = InputState.MI_Report_Generated;
            if (state != session.inputState) {
                session.inputState = state;
            }
        }
        if (!session.isElectronic && !AppConfig.upgradeRequired) {
            session.audioPlayer2.resume();
        }
        double score = summary.totalScore;
        // scores below 60 are rescaled so that 40..60 maps onto 55..60
        if (!(score >= 60.0)) {
            // Scores below 60 are rescaled: 50 becomes 57.5, 40 becomes 55, and 30 becomes 52.5,
            // which goes to reportLowScore. So any score from 40 upward reaches the report branch.
            // A NaN score stays NaN, fails the 55 check and is reported as normal.
            score = (score - 40.0) / 20.0 * 5.0 + 55.0;
        }
        if (score < 55.0) {
            session.reportLowScore();
        } else {
            boolean enabled = session.enabled;
            List<com.zennolia.xsrmservice.model.NoteResult> notes = report.notes;
            session.practiceResult.end_time = System.currentTimeMillis();
            XSRMPracticeResult result = session.practiceResult;
            com.zennolia.xsrmservice.model.SoloPiece piece = session.currentPiece;
            result.book_id = piece.bookId;
            result.piece_id = piece.pieceId;
            result.play_mode = session.mode.ordinal();
            result.total_score = score;
            result.completeness = summary.completeness;
            result.pitch_accuracy = summary.pitchAccuracy;
            result.beat_accuracy = summary.beatAccuracy;
            result.continuity = summary.continuity;
            result.total_devi = summary.totalDeviation;
            result.all_finished = true;
            result.recording_path = null;
            result.error = 0;
            result.message = "正常生成报告";
            result.extraData = report.extraData;
            int size = notes.size();
            if (size >= 0) {
                session.practiceResult.rm = new ArrayList<>();
                for (int index = 0; index < size; index++) {
                    com.zennolia.xsrmservice.model.NoteResult note = notes.get(index);
                    List<RM> rmList = session.practiceResult.rm;
                    RM entry = new RM();
                    entry.t = note.t;
                    entry.b1 = note.b1;
                    entry.b2 = note.b2;
                    entry.d1 = note.d1;
                    entry.d2 = note.d2;
                    // The rm and lm lists are copied, so entries never share a list with the note
                    // results. A null list leaves the field unset.
                    if (note.rm != null) {
                        entry.rm = new ArrayList<>(note.rm);
                    }
                    if (note.lm != null) {
                        entry.lm = new ArrayList<>(note.lm);
                    }
                    rmList.add(entry);
                }
            }
            PlayerListener callback = session.listener;
            if (callback != null) {
                // A running practiceThread means analysis is still incremental, so the listener
                // gets an update rather than the final report.
                if (session.practiceThread != null) {
                    callback.onReportUpdated(session.practiceResult, notes, session.activeSegments);
                } else {
                    callback.onReportGenerated(session.practiceResult, notes, session.activeSegments);
                }
            }
        }
    }

    /**
     * Returns true when no input is left pending. Electronic REAL and the remaining non-POST
     * instruments always return true.
     */
    public boolean finishSession(boolean forcePitches, boolean removeAround) {
        if (eventHandler == null) {
            return false;
        }
        boolean pendingExists;
        if (mode == XSServiceEnums.PracticeMode.INTELLI_ECHO) {
            finalizeResult(forcePitches, removeAround);
            handled = false;
            pendingExists = hasPendingInput;
        } else if (instrument == XSServiceEnums.InstrumentType.XS_Acoustic_Piano_REAL
                || instrument == XSServiceEnums.InstrumentType.XS_Acoustic_FolkGuitar_REAL) {
            if (recorder.isReady()) {
                stopRecognition();
            }
            if (hasPendingInput) {
                stopRecognition2();
                if (isStreamingReady()) {
                    // Joining waits for the buffer thread to drain before the engines stop.
                    if (bufferThread != null) {
                        bufferThread.finish();
                        try {
                            bufferThread.join();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                stopEngines(false);
                handled = false;
                hasPendingInput = false;
            }
            pendingExists = hasPendingInput;
        } else if (instrument == XSServiceEnums.InstrumentType.XS_Acoustic_Piano_POST) {
            if (isElectronic) {
                if (midiReader != null) {
                    // The reader's last buffered frame is processed first, so the final note
                    // counts in the result.
                    com.zennolia.xsrmservice.model.Frame frame = midiReader.takeLastFrame();
                    if (frame != null) {
                        processSegment(frame, true);
                    }
                }
            }
            processPractice(forcePitches, removeAround);
            if (endOnSilence) {
                stopRecognition();
            }
            pendingExists = hasPendingInput;
        } else if (instrument == XSServiceEnums.InstrumentType.XS_Electronic_Piano_REAL) {
            if (endOnSilence) {
                stopRecognition();
            }
            if (hasPendingInput) {
                stopEngines(false);
                echoTracker.active = false;
                handled = false;
                hasPendingInput = false;
            }
            return true;
        } else {
            if (instrument != XSServiceEnums.InstrumentType.XS_Electronic_Piano_POST) {
                stopRecognition();
                handled = false;
                hasPendingInput = false;
                return true;
            }
            if (echoTracker != null) {
                com.zennolia.xsrmservice.model.Frame frame = echoTracker.takeLastFrame();
                if (frame != null) {
                    processSegment(frame, true);
                }
            }
            processPractice(forcePitches, removeAround);
            if (endOnSilence) {
                stopRecognition();
            }
            pendingExists = hasPendingInput;
        }
        return !pendingExists;
    }

    public boolean setRecording(boolean isElec, boolean enabled) {
        boolean success = true;
        if (isElec) {
            releaseResources();
            if (audioListener == null) {
                try {
                    // The model bytes are copied into a direct little-endian buffer. The listener
                    // is built once and reused while non-null.
                    ByteBuffer buffer = ByteBuffer.allocateDirect(modelData.length);
                    buffer.order(ByteOrder.LITTLE_ENDIAN);
                    buffer.put(modelData);
                    audioListener = new com.zennolia.xsrmservice.nn.Listener(buffer, null);
                } catch (Exception e) {
                    audioListener = null;
                    e.printStackTrace();
                    success = false;
                }
            }
        } else {
            releaseResources();
        }
        if (success) {
            isElectronic = isElec;
            fullPlayback = enabled;
        }
        // Returns the current mode rather than success. If loading the model fails, isElectronic
        // and fullPlayback keep their old values and the caller sees the previous mode.
        return isElectronic;
    }

    enum InputState {
        MI_No_Input,
        MI_Has_Input,
        MI_Recognized,
        MI_Recog_No_Input,
        MI_Report_Generating,
        MI_Report_Generated
    }

    class PacketBuffer {
        public long timestamp;
        /**
         * Sized to the largest packet, and the packet wraps this same array, so received bytes
         * land here.
         */
        public byte[] buffer = new byte[BroadcastCmd.PACKET_MAX_LEN];
        public DatagramPacket packet;

        public PacketBuffer() {
            packet = new DatagramPacket(buffer, buffer.length);
        }
    }
}
