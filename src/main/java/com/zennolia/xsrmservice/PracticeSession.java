package com.zennolia.xsrmservice;

import android.content.Context;
import android.os.Handler;
import android.util.SparseIntArray;
import com.zennolia.xsrmservice.audio.Listener;
import com.zennolia.xsrmservice.audio2.BeatTracker;
import com.zennolia.xsrmservice.audio2.BufferListener;
import com.zennolia.xsrmservice.audio2.CallbackHandler;
import com.zennolia.xsrmservice.audio2.ListenerHandler;
import com.zennolia.xsrmservice.audio2.ServiceHandler;
import com.zennolia.xsrmservice.audio2.SourceReader;
import com.zennolia.xsrmservice.audio2.ToleranceConfig;
import com.zennolia.xsrmservice.json.BroadcastCmd;
import com.zennolia.xsrmservice.json.StuInfo;
import com.zennolia.xsrmservice.metrics.AudioRecorder;
import com.zennolia.xsrmservice.metrics.PitchTable;
import com.zennolia.xsrmservice.metrics.ThresholdCurve;
import com.zennolia.xsrmservice.metrics.ToneCurve;
import com.zennolia.xsrmservice.midi.MidiController;
import com.zennolia.xsrmservice.midi.MidiPlayer;
import com.zennolia.xsrmservice.model.Criteria;
import com.zennolia.xsrmservice.model.Frame;
import com.zennolia.xsrmservice.model.Margins;
import com.zennolia.xsrmservice.model.NoteEvent;
import com.zennolia.xsrmservice.model.Performance;
import com.zennolia.xsrmservice.model.SampleBlock;
import com.zennolia.xsrmservice.model.SoloPiece;
import com.zennolia.xsrmservice.pitch.PitchProcessor;
import com.zennolia.xsrmservice.recorder.RecordState;
import com.zennolia.xsrmservice.recorder.Recorder;
import com.zennolia.xsrmservice.segment2.SegmentBuffer;
import com.zennolia.xsrmservice.segment2.VoicePipeline;
import com.zennolia.xsrmservice.stats.StatsCollector;
import java.lang.ref.WeakReference;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.Timer;
import java.util.concurrent.BlockingDeque;

public class PracticeSession implements BeatDetector.OnsetListener,
        VoicePipeline.SegmentListener,
        PracticeCallback {

    /**
     * The packet wraps buffer directly, so each receive writes into this array. Datagrams longer
     * than PACKET_MAX_LEN are truncated.
     */
    class PacketBuffer {
        public long timestamp;
        public byte[] buffer = new byte[BroadcastCmd.PACKET_MAX_LEN];
        public DatagramPacket packet;

        public PacketBuffer() {
            this.packet = new DatagramPacket(this.buffer, this.buffer.length);
        }
    }

    // ---- state machine ----
    enum InputState {
        MI_No_Input,
        MI_Has_Input,
        MI_Recognized,
        MI_Recog_No_Input,
        MI_Report_Generating,
        MI_Report_Generated
    }

    PlaybackQueue activeSequencer;
    protected int syncAttempts;
    protected long lastSyncTime;
    protected boolean repeat;
    boolean isElectronic;
    protected StuInfo studentInfo;
    boolean useGain;
    Listener audioListener;
    protected Thread receiveThread;
    byte[] modelData;
    protected Thread sendThread;
    protected DatagramSocket controlSocket;
    boolean beatCheckEnabled;
    protected boolean paused;
    private SessionStore sessionStore;
    private long lastFrameTime;
    private long lastBeatTime;
    private long lastPacketTime;
    private long lastReportTime;
    int sampleRate;
    Thread practiceThread;
    int channelCount;
    private ListenerHandler eventSource;
    SampleBlock cowbellSound;
    private boolean monitoring;
    WeakReference<XSRMServiceAppDelegate> appDelegateRef;
    Recorder cache;
    protected List<Frame> activeSegments;
    boolean autoStart;
    boolean hasPendingInput;
    SampleBlock dingSound;
    protected BlockingDeque<List<Object>> eventQueue;
    SessionEvaluator evaluator;
    SampleBlock metroSound;
    protected boolean isPaused;
    String pieceKey;
    SourceReader intelliEchoThread;
    SoloPiece currentPiece;
    BeatDetector audioAnalyzer;
    int gainLevel;
    protected boolean paused1;
    VoicePipeline audioPlayer;
    XSServiceEnums.Role practiceMode;
    List<AudioChunk> candidates;
    WeakReference<UnisonTeacherDelegate> teacherDelegateRef;
    int beatCount;
    WeakReference<UnisonStudentDelegate> studentDelegateRef;
    PhraseTracker echoController;
    protected int ticket;
    int bufferScale;
    protected String broadcastAddress;
    long lastActivityTime;
    protected boolean skipInputPreset;
    boolean fastMode;
    protected String bookId;
    long echoDelayMs;
    protected int packetCount;
    List<NoteEvent> noteEvents;
    protected boolean listening;
    double durationSeconds;
    protected Thread packetThread;
    double timeoutSeconds;
    protected DatagramSocket sendSocket;
    long lengthMs;
    protected DatagramSocket socket;
    Timer tickTimer;
    double beatLength;
    protected int mixMode;
    int loopCount;
    List<Criteria> noteList;
    SegmentBuffer audioPlayer2;
    private boolean enabled = true;
    boolean handled = false;
    String sourceLabel = "unknown";
    int currentIndex = -1;
    XSServiceEnums.PracticeMode mode;
    /**
     * Both the requested and the current mode start as UNKNOWN_MODE.
     */
    XSServiceEnums.PracticeMode requestedMode = mode = XSServiceEnums.PracticeMode.UNKNOWN_MODE;
    private XSServiceEnums.InstrumentType instrument = XSServiceEnums.InstrumentType.XS_Acoustic_Piano_REAL;
    private PitchTable audioProcessor = new PitchTable();
    private ToneCurve audioOutput = new ThresholdCurve();
    /**
     * The source runs at 48000, the same rate passed to startPipeline.
     */
    private AudioRecorder audioRecorder = new AudioRecorder(48000, audioOutput);
    private boolean adaptive = true;
    private MicRecorder callback = null;
    private BeatDetector player = null;
    private Handler handler = null;
    private ResultListener activeProcessor = null;
    private PlayerHandler eventHandler = null;
    private volatile double volume = 1.0;
    private com.zennolia.xsrmservice.audio2.AudioRecorder commentWriter = null;
    private BeatTracker audioSink = null;
    private Set<Integer> activeKeys = null;
    private Frame currentNote2 = null;
    private List<Frame> inputNotes = new ArrayList<>();
    private SparseIntArray indexMap = new SparseIntArray();
    private List<Integer> keyList = new ArrayList<>();
    SampleTracker candidateTracker = new SampleTracker();
    Map<String, Integer> counters = new HashMap<>();
    long activeMillis = 0L;
    long lastEventTime = 0L;
    private boolean ignoreInput = false;
    private boolean ignoreOutput = true;
    private boolean busy = false;
    private boolean isCancelled = false;
    private boolean silent = false;
    InputState inputState;
    PlaybackEngine primaryRecorder;
    MidiPlayer dataStore;
    StatsCollector statsCollector;
    AudioClip audioClip;
    Margins decodedResult;
    BufferListener playbackThread;
    ServiceHandler mixer;
    boolean autoAdvance;
    int retryCount;
    boolean ready;
    private long elapsedTime;
    XSRMPracticeResult practiceResult;
    int currentNote;
    boolean endOnSilence;
    int hitCount;
    PitchProcessor noteJudge;
    CallbackHandler pendingSource;
    float pitchFactor;
    private CallbackHandler audioEffect;
    protected PlaybackQueue lastSequencer;
    protected List<Criteria> pendingNotes;
    protected List<Frame> filteredNotes;
    protected AudioRecorder captureStream;
    protected Stack<RecordState> undoStack;
    protected String sessionKey;
    protected List<Integer> expectedNotes;
    protected List<BroadcastCmd> pendingCommands;
    protected String studentId;
    protected String studentName;
    protected BlockingDeque<PacketBuffer> packetQueue;
    protected Set<Long> seenIds;
    protected Set<String> seenKeys;
    Context context;
    long lastTimestamp;
    List<Frame> allSegments;
    protected MidiController echoTracker;

    /**
     * Moves the input state to its "no input" counterpart.
     */
    private void markInputLost() {
        // Only Has_Input and Recognized lose input. All other states, including the report states,
        // are left unchanged.
        if (inputState == InputState.MI_Has_Input) {
            InputState next = InputState.MI_No_Input;
            if (next == inputState) return;
            inputState = next;
            return;
        }
        if (inputState == InputState.MI_Recognized) {
            InputState next = InputState.MI_Recog_No_Input;
            if (next == inputState) return;
            inputState = next;
        }
    }

    /**
     * Moves the input state to its "has input" counterpart.
     */
    private void emitDetection() {
        // Only the two no-input states regain input. The report states stay as they are.
        if (inputState == InputState.MI_No_Input) {
            InputState next = InputState.MI_Has_Input;
            if (next == inputState) return;
            inputState = next;
            return;
        }
        if (inputState == InputState.MI_Recog_No_Input) {
            InputState next = InputState.MI_Recognized;
            if (next == inputState) return;
            inputState = next;
        }
    }

    /**
     * Hands the recorded chunks of the finished phrase to the performance and
     * drops them from the buffers.
     */
    static void cutReportSegment(PracticeSession rp, Performance p, List<?> notes) {
        if (rp.enabled) {
            // The state becomes MI_Report_Generating before any early return, so it is set even
            // when no chunks are handed over.
            rp.inputState = InputState.MI_Report_Generating;
            int size = rp.candidates.size();
            if (size == 0) return;
            // The frame's duration value is used as an index into candidates, not as a time.
            int start = ((Frame) notes.get(p.index)).duration;
            // step back a few chunks before the phrase start
            int rewind = 48000 / (MicRecorder.minBufferSize / 2) / 2;
            int end = 0;
            int j = 0;
            while (j < rewind && start > 0) {
                start--;
                j++;
            }
            for (int k = size - 1; k >= 0; k--) {
                if (rp.candidates.get(k).duration > 50.0) {
                    end = k;
                    break;
                }
            }
            // This returns when no chunk has a duration above 50.0 (end stays 0) or when the
            // rewound start is at or past it. A start beyond the buffer also returns here, so the
            // copy loop stays in range.
            if (end <= start) return;
            // Make end exclusive so the last loud chunk is included in the performance.
            end++;
            p.chunks = new ArrayList<>();
            for (; start < end; start++) {
                p.chunks.add(rp.candidates.get(start));
            }
            // Both buffers and candidates drop the same first end entries. beatCount is lowered by
            // the same amount so they stay aligned.
            rp.audioPlayer2.discard(end);
            rp.activeSequencer.discard(end);
            ArrayList<AudioChunk> rest = new ArrayList<>();
            for (int k = end; k < size; k++) {
                rest.add(rp.candidates.get(k));
            }
            rp.beatCount -= end;
            rp.candidates = rest;
        } else {
            rp.inputState = InputState.MI_Report_Generating;
        }
    }

    private boolean matchEchoNote() {
        boolean result = false;
        if (this.mode == XSServiceEnums.PracticeMode.INTELLI_ECHO) {
            EchoNote echo = null;
            this.echoController.setTempo(1);
            PhraseTracker tracker = this.echoController;
            SoloPiece piece = this.currentPiece;
            List<EchoNote> echoNotes = tracker.notes;
            if (echoNotes != null) {
                int size = echoNotes.size();
                for (int k = 0; k < size; k++) {
                    EchoNote candidate = tracker.notes.get(k);
                    // Pieces are compared by reference, and only hand 1 notes are used in echo
                    // mode.
                    if (candidate.piece == piece && candidate.hand == 1) {
                        echo = candidate;
                        break;
                    }
                }
            }
            if (echo != null) {
                result = echo.trigger(-1, true);
                echo.release();
            }
            return result;
        }
        // Outside echo mode, matching only runs in phrase mode or for a live electronic piano in
        // SVG score play. Otherwise it reports no match.
        if (!this.isPhraseMode()
                && !(this.instrument == XSServiceEnums.InstrumentType.XS_Electronic_Piano_REAL
                && this.requestedMode == XSServiceEnums.PracticeMode.SCORE_PLAY_SVG_REAL)) {
            return false;
        }
        PlaybackQueue sequencer = this.lastSequencer;
        SoloPiece piece = this.currentPiece;
        int hand = this.currentIndex;
        List<PhraseNote> phraseNotes = sequencer.notes;
        PhraseNote match = null;
        if (phraseNotes != null) {
            // Hands 1, 2 and 3 pick the first note matching both piece and hand. Any other index
            // falls back to a piece-only search.
            if (hand != 1 && hand != 2 && hand != 3) {
                List<PhraseNote> samePiece = new ArrayList<>();
                int size = sequencer.notes.size();
                for (int k = 0; k < size; k++) {
                    PhraseNote note = sequencer.notes.get(k);
                    if (note.piece == piece) {
                        samePiece.add(note);
                    }
                }
                int count = samePiece.size();
                // A single note for the piece is taken whatever its hand. Among several, the first
                // with hand type 1 or 2 wins, and if there is none, nothing is triggered.
                if (count == 1) {
                    match = samePiece.get(0);
                } else if (count > 1) {
                    for (int k = 0; k < count; k++) {
                        PhraseNote note = samePiece.get(k);
                        int type = note.handType();
                        if (type == 1 || type == 2) {
                            match = note;
                            break;
                        }
                    }
                }
            } else {
                int size = phraseNotes.size();
                for (int k = 0; k < size; k++) {
                    PhraseNote note = sequencer.notes.get(k);
                    if (note.matches(piece, hand)) {
                        match = note;
                        break;
                    }
                }
            }
        }
        if (match != null) {
            // The note is reversed when the piece starts and ends at the same position.
            match.setReversed(piece.startPos == piece.endPos);
            result = match.trigger(-1, true);
            // Clear the progress after triggering so the next phrase starts from zero.
            match.phase = 0;
            match.count = 0;
            match.pending = null;
        }
        return result;
    }

    private void endPhrase(boolean upgrade) {
        // Ending is a no-op unless a start left input pending.
        if (!this.hasPendingInput) {
            return;
        }
        if (this.mode == XSServiceEnums.PracticeMode.INTELLI_ECHO) {
            this.fastMode = false;
            this.lastActivityTime = 0L;
            this.stopRecognition2();
            this.stopEngines(true);
            this.hasPendingInput = false;
            // An upgrade keeps the recorded audio, so the flush is skipped.
            if (!upgrade) {
                this.audioPlayer.flush();
            }
        } else if (this.isPhraseMode()) {
            // When both upgradeRequired and forceRefresh are set, recognition keeps running and
            // the buffers are not flushed. The MIDI controller is switched off instead.
            if (!AppConfig.upgradeRequired || !AppConfig.forceRefresh) {
                this.fastMode = false;
                this.lastActivityTime = 0L;
                this.stopRecognition2();
                this.stopEngines(true);
                this.hasPendingInput = false;
                if (!this.isElectronic && !upgrade) {
                    this.audioPlayer2.flush();
                }
            } else {
                this.fastMode = false;
                this.lastActivityTime = 0L;
                this.stopEngines(true);
                this.echoTracker.active = false;
                this.hasPendingInput = false;
                return;
            }
        } else {
            // Non-phrase modes return before cancelTimer, so only the echo and normal phrase paths
            // cancel the timer.
            this.stopRecognition();
            this.handled = false;
            this.hasPendingInput = false;
            return;
        }
        this.cancelTimer();
    }

    private void resetSession() {
        this.activeKeys = null;
        if (this.player != null) {
            this.player.reset();
        }
        this.inputNotes.clear();
        this.currentNote2 = null;
        this.resetState();
        this.activeMillis = 0L;
        if (this.mode == XSServiceEnums.PracticeMode.INTELLI_ECHO) {
            // In echo mode the lists are cleared without null checks, so they must already exist.
            this.noteEvents.clear();
            this.candidates.clear();
            this.beatCount = -1;
            this.audioAnalyzer.stop();
            this.audioPlayer.release();
            if (this.echoController != null) {
                this.echoController.reset(false);
            }
            this.lastActivityTime = 0L;
            this.fastMode = false;
            if (this.currentPiece != null) {
                int unit = this.currentPiece.beatUnit;
                double divisor = unit == 16 ? 4.0 : unit == 8 ? 2.0 : 1.0;
                // Delay in ms is durationSeconds plus two passes of the piece's beats at its
                // tempo. Sixteenth and eighth units are scaled down by 4 and 2. For example, 2 s
                // with 8 beats, unit 8 and tempo 120 gives 2 + 8/2*2*60/120 = 6 s, so 6000 ms. A
                // tempo of 0 gives infinity, which casts to Long.MAX_VALUE.
                this.echoDelayMs = (long) ((this.durationSeconds
                        + this.currentPiece.beats / divisor * 2.0 * 60.0 / this.currentPiece.tempo) * 1000.0);
            }
        } else {
            XSServiceEnums.InstrumentType instrument = this.instrument;
            if (instrument == XSServiceEnums.InstrumentType.XS_Acoustic_Piano_REAL
                    || instrument == XSServiceEnums.InstrumentType.XS_Acoustic_FolkGuitar_REAL) {
                if (this.isElectronic && this.noteJudge != null) {
                    this.noteJudge.reset();
                }
            } else if (instrument == XSServiceEnums.InstrumentType.XS_Acoustic_Piano_POST) {
                // POST instruments go back to the initial input state on reset.
                inputState = InputState.MI_No_Input;
            } else if (instrument == XSServiceEnums.InstrumentType.XS_Electronic_Piano_POST) {
                inputState = InputState.MI_No_Input;
            }
        }
        if (this.isPhraseMode()) {
            this.allSegments.clear();
            if (this.enabled) {
                if (this.candidates != null) {
                    this.candidates.clear();
                }
                // -1 is used here as the reset beat count, so the first count after it is 0.
                this.beatCount = -1;
            }
            // currentNote is -1 without a note list. With a list it needs at least one entry, or
            // get(0) throws.
            this.currentNote = -1;
            if (this.noteList != null) {
                this.currentNote = this.noteList.get(0).startIndex;
            }
            if (this.isElectronic) {
                if (this.noteJudge != null) {
                    this.noteJudge.reset();
                }
            } else if (this.audioPlayer2 != null) {
                this.audioPlayer2.clear();
            }
            if (this.activeSequencer != null) {
                this.activeSequencer.setEnabled(false);
            }
            this.lastActivityTime = 0L;
            this.fastMode = false;
        }
    }

    private void configureAudio() {
        int bufSize;
        if (this.isStreamingReady()) {
            // Streaming uses a fixed 8192 buffer and other input uses the recorder minimum. Both
            // run at 48000.
            bufSize = 8192;
        } else {
            bufSize = MicRecorder.minBufferSize;
        }
        this.startPipeline(bufSize, 48000);
    }

    public boolean startPlayback() {
        if (this.eventHandler == null) {
            return false;
        }
        // An electronic device that has no recorder callback, or whose MIDI reader is missing, not
        // ready or busy, is treated as not pending so it restarts below.
        if (!AppConfig.upgradeRequired && this.isElectronic) {
            if (this.callback != null) {
                if (this.noteJudge == null || !this.noteJudge.isReady() || this.noteJudge.isBusy()) {
                    this.hasPendingInput = false;
                }
            } else {
                this.hasPendingInput = false;
            }
        }
        // A session that is still pending is left running and reported as started. Only a cleared
        // flag leads to a reset and a new start.
        if (this.hasPendingInput) {
            return this.hasPendingInput;
        }
        this.resetSession();
        // This shared static scale is reset on every start.
        ToleranceConfig.baseScale = 0.75;
        if (this.mode == XSServiceEnums.PracticeMode.INTELLI_ECHO) {
            if (this.enabled) {
                JNIMp3Encode.flush();
            }
            this.fastMode = true;
            this.lastActivityTime = System.currentTimeMillis();
            // The start time uses the same timestamp as lastActivityTime.
            this.practiceResult.start_time = this.lastActivityTime;
            this.intelliEchoThread = null;
            this.echoController.setTempo(1);
            // The tempo is truncated to an int here.
            this.audioPlayer.configure(48000, (int) this.currentPiece.tempo);
            this.startPipeline(MicRecorder.minBufferSize, 48000);
            this.hasPendingInput = true;
            // The flag is set before startPractice and cleared again if it fails.
            if (!this.startPractice()) {
                this.hasPendingInput = false;
            }
            return this.hasPendingInput;
        }
        XSServiceEnums.InstrumentType instrument = this.instrument;
        if (instrument == XSServiceEnums.InstrumentType.XS_Acoustic_Piano_REAL
                || instrument == XSServiceEnums.InstrumentType.XS_Acoustic_FolkGuitar_REAL) {
            this.player.setAdaptive(this.adaptive);
            BeatDetector.setFrameSize(this.ready);
            this.currentNote2 = null;
            this.commentWriter = null;
            if (this.isElectronic) {
                this.noteJudge = null;
            }
            this.configureAudio();
            if (this.isStreamingReady()) {
                this.primaryRecorder.bufferMs = this.audioClip.length;
                this.playbackThread = new BufferListener();
                // The thread gets the handler as it was before it is swapped for the mixer below,
                // so these two steps must keep this order.
                this.playbackThread.setDataHandler(this.handler);
                this.playbackThread.setEventHandler(this.eventHandler);
                this.playbackThread.setSilent(this.silent);
                int left = this.decodedResult.left;
                this.playbackThread.configure(48000, left, left - this.decodedResult.top,
                        this.decodedResult.right, this.primaryRecorder.bufferMs - 50, this.decodedResult.middle);
                this.playbackThread.setRange(this.cowbellSound.start, this.cowbellSound.end);
                this.playbackThread.setPlayer(this.primaryRecorder);
                this.playbackThread.setGain(254.285);
                this.mixer.setListener(this.playbackThread);
                this.playbackThread.start();
                this.activeProcessor = this.playbackThread;
                // From here on, data goes through the mixer to the buffer listener, which is also
                // the active processor.
                this.handler = this.mixer;
            }
            this.hasPendingInput = true;
            // In test mode startPractice is skipped, but the session still counts as pending.
            if (!AppConfig.testMode && !this.startPractice()) {
                this.hasPendingInput = false;
            }
        } else if (instrument == XSServiceEnums.InstrumentType.XS_Acoustic_Piano_POST) {
            if (this.enabled) {
                JNIMp3Encode.flush();
            }
            this.fastMode = true;
            this.lastActivityTime = System.currentTimeMillis();
            if (this.activeSequencer != null) {
                this.activeSequencer.setPosition(0);
            }
            this.practiceResult.start_time = this.lastActivityTime;
            // The stored mode is the enum ordinal, so reordering PracticeMode changes stored
            // values.
            this.practiceResult.play_mode = this.mode.ordinal();
            this.practiceResult.book_id = this.currentPiece.bookId;
            this.practiceResult.piece_id = this.currentPiece.pieceId;
            this.practiceResult.phrase_index = this.loopCount;
            this.practiceResult.hand_mode = this.currentIndex;
            this.practiceResult.message = "";
            if (this.player != null) {
                this.player.setAdaptive(this.adaptive);
            }
            BeatDetector.setFrameSize(this.ready);
            this.currentNote2 = null;
            this.commentWriter = null;
            // Unlike the live acoustic path, the reader is dropped even when the device is not
            // electronic.
            this.noteJudge = null;
            this.configureAudio();
            this.hasPendingInput = true;
            if (!AppConfig.testMode && !this.startPractice()) {
                this.hasPendingInput = false;
            }
        } else if (instrument == XSServiceEnums.InstrumentType.XS_Electronic_Piano_REAL) {
            this.currentNote2 = null;
            this.commentWriter = null;
            this.noteJudge = null;
            this.configureAudio();
            // For a live electronic piano, the pending state is whatever controller activation
            // reports.
            this.hasPendingInput = this.echoTracker.tryActivate();
        } else if (instrument == XSServiceEnums.InstrumentType.XS_Electronic_Piano_POST) {
            this.fastMode = true;
            this.lastActivityTime = System.currentTimeMillis();
            if (this.activeSequencer != null) {
                this.activeSequencer.setPosition(0);
            }
            this.practiceResult.start_time = this.lastActivityTime;
            this.practiceResult.play_mode = this.mode.ordinal();
            this.practiceResult.book_id = this.currentPiece.bookId;
            this.practiceResult.piece_id = this.currentPiece.pieceId;
            this.practiceResult.phrase_index = this.loopCount;
            this.practiceResult.hand_mode = this.currentIndex;
            this.practiceResult.message = "";
            this.currentNote2 = null;
            this.commentWriter = null;
            this.noteJudge = null;
            this.configureAudio();
            this.hasPendingInput = true;
            // In test mode the controller is not activated and the session stays pending.
            if (!AppConfig.testMode) {
                this.hasPendingInput = this.echoTracker.tryActivate();
            }
        } else {
            // Other instruments are marked pending without starting any input.
            this.hasPendingInput = true;
        }
        // startSession runs whenever endOnSilence is set, even if the start above failed.
        if (this.endOnSilence) {
            this.startSession();
        }
        return this.hasPendingInput;
    }
}
