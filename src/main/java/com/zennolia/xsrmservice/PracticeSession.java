package com.zennolia.xsrmservice;

import android.content.Context;
import android.os.Handler;
import android.util.SparseIntArray;
import com.zennolia.xsrmservice.nn.Listener;
import com.zennolia.xsrmservice.audio2.BeatTracker;
import com.zennolia.xsrmservice.audio2.BufferListener;
import com.zennolia.xsrmservice.audio2.CallbackHandler;
import com.zennolia.xsrmservice.audio2.ListenerHandler;
import com.zennolia.xsrmservice.audio2.ServiceHandler;
import com.zennolia.xsrmservice.audio2.ToleranceConfig;
import com.zennolia.xsrmservice.calibration.DelayCalibrator;
import com.zennolia.xsrmservice.json.BroadcastCmd;
import com.zennolia.xsrmservice.json.StuInfo;
import com.zennolia.xsrmservice.metrics.AudioRecorder;
import com.zennolia.xsrmservice.metrics.PitchTable;
import com.zennolia.xsrmservice.metrics.ThresholdCurve;
import com.zennolia.xsrmservice.metrics.StaticToneCurve;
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
import java.lang.ref.WeakReference;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.Timer;
import java.util.concurrent.BlockingDeque;
import com.zennolia.xsrmservice.json.RM;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.util.SparseArray;
import com.zennolia.xsrmservice.model.NotePair;
import com.zennolia.xsrmservice.model.Path2;
import com.zennolia.xsrmservice.model.FrameData;
import com.zennolia.xsrmservice.model.ChartUtils;
import com.zennolia.xsrmservice.audio.PlaybackControl;
import com.zennolia.xsrmservice.detect.CacheCleaner;
import com.zennolia.xsrmservice.detect.TimeConstants;
import com.zennolia.xsrmservice.audio2.Sampler;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashSet;
import com.zennolia.xsrmservice.model.Marker;
import com.zennolia.xsrmservice.model.NoteGroup;
import com.zennolia.xsrmservice.model.NotePosition;
import com.zennolia.xsrmservice.model.PhraseItem;
import com.zennolia.xsrmservice.model.RecordingInfo;
import com.zennolia.xsrmservice.model.RecordingResult;
import com.zennolia.xsrmservice.model.TempoAnalysis;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zennolia.xsrmservice.json.BCChangeVoiceCmd;
import com.zennolia.xsrmservice.json.BCDoodleActionCmd;
import com.zennolia.xsrmservice.json.BCPausePlayCmd;
import com.zennolia.xsrmservice.json.BCReleaseCmd;
import com.zennolia.xsrmservice.json.BCResetPlayCmd;
import com.zennolia.xsrmservice.json.BCResumePlayCmd;
import com.zennolia.xsrmservice.json.BCScrollScoreCmd;
import com.zennolia.xsrmservice.json.BCSetParamCmd;
import com.zennolia.xsrmservice.json.BCStartPlayCmd;
import com.zennolia.xsrmservice.json.BCStuInfoCmd;
import com.zennolia.xsrmservice.json.BCSyncPlayCmd;
import com.zennolia.xsrmservice.json.BCUnisonCmd;
import com.zennolia.xsrmservice.json.RetRecogNLCmd;
import java.net.InetAddress;
import android.media.AudioManager;
import android.os.Build;
import android.util.Xml;
import com.zennolia.xsrmservice.audio.NoiseFloor;
import java.io.FileOutputStream;
import java.util.Date;
import org.xmlpull.v1.XmlSerializer;
import beat.audio.analysis.dsp.FileExtensionUtil;
import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import com.zennolia.xsrmservice.audio2.WavHeaderWriter;
import com.zennolia.xsrmservice.pitch.BinSlots;
import com.zennolia.xsrmservice.segment2.ToneListener;
import java.io.FileInputStream;
import android.preference.PreferenceManager;
import com.zennolia.xsrmservice.audio2.IntelliEchoThread;
import com.zennolia.xsrmservice.segment2.PlaybackClock;
import java.util.TimerTask;
import com.zennolia.xsrmservice.audio2.PcmSample;
import com.zennolia.xsrmservice.control.RecorderControl;
import com.zennolia.xsrmservice.midi.ButtonEvent;
import com.zennolia.xsrmservice.midi.PlaybackThread;
import com.zennolia.xsrmservice.midi.MidiEvent;
import com.zennolia.xsrmservice.midi.NoteOffEvent;
import com.zennolia.xsrmservice.midi.NoteOnEvent;
import com.zennolia.xsrmservice.midi.ModeEvent;
import com.zennolia.xsrmservice.midi.PedalEvent;
import com.zennolia.xsrmservice.midi.ControlEvent;
import com.zennolia.xsrmservice.midi.ResetEvent;
import com.zennolia.xsrmservice.model.AudioChunk;
import com.zennolia.xsrmservice.util.TimeSync;
import java.util.LinkedList;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import android.app.Activity;
import synth.engine.Engine;

/**
 * Encapsulates the state and processing for a single practice/recording session.
 * Practice session: audio recording, MIDI input and network sync.
 * Practice session that picks and prepares the player, pitch source and note matchers for the
 * current practice mode and instrument.
 * Routes recognized frames by practice mode. Phrase modes drive tone changes, and other modes feed
 * chord recognition.
 */
public class PracticeSession implements BeatDetector.OnsetListener,
        VoicePipeline.SegmentListener,
        PracticeCallback {

    /**
     * One received datagram with its own byte buffer and arrival time; receivePackets creates a
     * new instance per packet, so packets waiting in packetQueue never share a buffer.
     */
    class PacketBuffer {
        public long timestamp;
        public byte[] buffer = new byte[BroadcastCmd.PACKET_MAX_LEN];
        public DatagramPacket packet;

        public PacketBuffer() {
            // The packet writes straight into buffer, so after a receive the payload is buffer[0
            // .. packet.getLength()), which is how onBroadcastReceived reads it.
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

    /**
     * Score matcher built by startPlayback(piece, ...) for POST instruments and electronic score
     * play; processSegment, regroupNotes, startRecognition and loadSegments feed it frames, and
     * its discard calls keep it aligned with the candidate chunks.
     */
    PlaybackQueue activeSequencer;
    /**
     * Number of sync rounds in the current clock synchronisation; syncTime resets it and the
     * xs_sync_time reply handler stops retrying after the third.
     */
    protected int syncAttempts;
    protected long lastSyncTime;
    protected boolean repeat;
    boolean isElectronic;
    protected StuInfo studentInfo;
    boolean useGain;
    Listener audioListener;
    protected Thread receiveThread;
    /**
     * Model bytes assembled by initialize from the tails of the .wav assets; setRecording copies
     * them into a direct little-endian buffer for the Listener.
     */
    byte[] modelData;
    protected Thread sendThread;
    protected DatagramSocket controlSocket;
    /**
     * Set by startPlayback(piece, ...) when a selected hand's criteria carry flag 16;
     * startPipeline passes it to the PitchProcessor through setDetecting.
     */
    boolean beatCheckEnabled;
    protected boolean paused;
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
    /**
     * Weak reference so the session does not keep the app delegate alive; getDelegate returns null
     * once it is cleared or after cleanup.
     */
    WeakReference<XSRMServiceAppDelegate> appDelegateRef;
    Recorder cache;
    /**
     * Frames the last recognition or regrouping pass was run on; reports hand it to the listener
     * next to the result.
     */
    protected List<Frame> activeSegments;
    boolean autoStart;
    boolean hasPendingInput;
    SampleBlock dingSound;
    /**
     * Created by the queue-driven analysis thread in startAnalysis; every batch polled from it
     * triggers one regroupNotes pass until analysisStopped is set.
     */
    protected BlockingDeque<List<Object>> eventQueue;
    SampleBlock metroSound;
    protected boolean isPaused;
    String pieceKey;
    IntelliEchoThread intelliEchoThread;
    SoloPiece currentPiece;
    BeatDetector audioAnalyzer;
    int gainLevel;
    protected boolean paused1;
    VoicePipeline audioPlayer;
    XSServiceEnums.Role practiceMode;
    /**
     * Encoded audio chunks (Mp3Buffer) of the echo or phrase take in capture order; onAudioFrame
     * appends them only while enabled is on, and the trimming methods cut off the front once a
     * phrase is reported.
     */
    List<AudioChunk> candidates;
    WeakReference<UnisonTeacherDelegate> teacherDelegateRef;
    /**
     * Index of the newest entry in candidates, -1 when it is empty; it is lowered by the number of
     * chunks dropped from the front so it keeps pointing at the same chunk.
     */
    int beatCount;
    WeakReference<UnisonStudentDelegate> studentDelegateRef;
    /**
     * Echo-mode segment tracker built by setSong; it owns the echo score segments and receives
     * every captured note through addNote.
     */
    PhraseTracker echoController;
    /**
     * Class ticket every incoming command's tk must equal; restored from the "xs_bc" preferences
     * in initialize and replaced by saveSyncInfo.
     */
    protected int ticket;
    /**
     * Ticket sequence number of this student; it is sent in record-state replies and student info,
     * and times 100 gives the delay in ms before the first sync request.
     */
    int bufferScale;
    // Where the teacher sends commands: the address the setting names (unset: this machine).
    protected String broadcastAddress = System.getProperty("stugroup.broadcast_address");
    long lastActivityTime;
    protected boolean skipInputPreset;
    boolean fastMode;
    protected String bookId;
    /**
     * Silence in ms after which an echo take without notes is abandoned; setSong and resetSession
     * compute it from the metre and tempo.
     */
    long echoDelayMs;
    protected int packetCount;
    List<NoteEvent> noteEvents;
    protected boolean listening;
    double durationSeconds;
    protected Thread packetThread;
    double timeoutSeconds;
    protected DatagramSocket sendSocket;
    /**
     * Compared as lengthMs * 1000 against millisecond gaps in onFrame, both for losing input and
     * for the last phrase-end timeout step.
     */
    long lengthMs;
    protected DatagramSocket socket;
    Timer tickTimer;
    /**
     * Seconds per sixteenth note at the piece tempo (15 / tempo); at 120 bpm that is 0.125 s.
     */
    double beatLength;
    /**
     * Used as the destination UDP port for every reply and sync packet this session sends.
     */
    protected int mixMode;
    int loopCount;
    /**
     * Criteria of the current piece and hand selection, in score order; startPlayback(piece, ...)
     * sets it and the matchers align frames against it.
     */
    List<Criteria> noteList;
    SegmentBuffer audioPlayer2;
    /**
     * When off, onAudioFrame does not encode chunks and the chunk trimming methods only change the
     * state.
     */
    private boolean enabled = true;
    boolean handled = false;
    String sourceLabel = "unknown";
    int currentIndex = -1;
    XSServiceEnums.PracticeMode mode;
    /**
     * Both fields start as UNKNOWN_MODE through the chained assignment; applyMode sets them, mode
     * choosing the processing path and requestedMode the slot mode.
     */
    XSServiceEnums.PracticeMode requestedMode = mode = XSServiceEnums.PracticeMode.UNKNOWN_MODE;
    private XSServiceEnums.InstrumentType instrument = XSServiceEnums.InstrumentType.XS_Acoustic_Piano_REAL;
    /**
     * Note pitch table; initialize sets its reference to 261.62 Hz and builds the notes that
     * audioRecorder and the matchers use.
     */
    private PitchTable audioProcessor = new PitchTable();
    /**
     * Replaced by the pipeline's tone curve in setSong and startPlayback(piece, ...); its limit
     * sizes each new microphone AudioRecorder.
     */
    private ToneCurve audioOutput = new StaticToneCurve();
    private AudioRecorder audioRecorder = new AudioRecorder(48000, audioOutput);
    private boolean adaptive = true;
    /**
     * Microphone recorder thread; startPractice creates it and stopRecognition2 stops and drops
     * it, so the next start builds a fresh one.
     */
    private MicRecorder callback = null;
    private BeatDetector player = null;
    private Handler handler = null;
    /**
     * This and handler are the listener and data handler startPractice gives a new MicRecorder;
     * startPipeline and startPlayback reassign them to the chosen processing chain.
     */
    private ResultListener activeProcessor = null;
    private PlayerHandler eventHandler = null;
    private volatile double volume = 1.0;
    private com.zennolia.xsrmservice.audio2.AudioRecorder commentWriter = null;
    private BeatTracker audioSink = null;
    /**
     * Notes of the previous chord-mode frame, passed to countPeaks; null means no previous notes.
     */
    private Set<Integer> activeKeys = null;
    /**
     * Strum being collected in chord mode; null when no strum is open.
     */
    private Frame currentNote2 = null;
    private List<Frame> inputNotes = new ArrayList<>();
    /**
     * Scratch map of note to hit count for the open strum, rebuilt on every accepted frame in
     * processAudio.
     */
    private SparseIntArray indexMap = new SparseIntArray();
    private List<Integer> keyList = new ArrayList<>();
    SampleTracker candidateTracker = new SampleTracker();
    /**
     * How often each chord label was recognised during the current strum; resetState clears it.
     */
    Map<String, Integer> counters = new HashMap<>();
    /**
     * Capture time summed by accumulateElapsed, leaving out gaps of five minutes or more.
     */
    long activeMillis = 0L;
    long lastEventTime = 0L;
    private boolean ignoreInput = false;
    /**
     * On by default, so startPipeline puts a BeatTracker in front of the electronic pitch
     * processor unless setIgnoreOutput turns it off.
     */
    private boolean ignoreOutput = true;
    /**
     * True while a strum is open in chord mode; the next strong onset resets it before starting
     * another.
     */
    private boolean busy = false;
    boolean isCancelled = false;
    private boolean silent = false;
    InputState inputState;
    /**
     * Audio accompaniment engine built in initialize; loadSource reconfigures it to the clip
     * format.
     */
    PlaybackEngine primaryRecorder;
    /**
     * MIDI accompaniment player; loadSource makes it the active recorder for MIDI clips.
     */
    MidiPlayer dataStore;
    AudioClip audioClip;
    /**
     * Buffer layout of the loaded clip from FileExtensionUtil; startPlayback reads its margins to
     * configure the streaming BufferListener.
     */
    Margins decodedResult;
    ListenerHandler mixer;
    boolean autoAdvance = true;
    int retryCount;
    boolean ready;
    private long elapsedTime;
    XSRMPracticeResult practiceResult;
    /**
     * Rank or section key last announced through onAudioFile2; -1 until processSegment sees its
     * first change point.
     */
    int currentNote;
    boolean endOnSilence;
    int hitCount;
    /**
     * Pitch processor thread for the electronic path; set to null before each start so
     * startPipeline builds a new one.
     */
    PitchProcessor noteJudge;
    CallbackHandler pendingSource;
    float pitchFactor;
    private CallbackHandler audioEffect;
    protected PlaybackQueue lastSequencer;
    protected List<Criteria> pendingNotes;
    protected List<Frame> filteredNotes;
    protected AudioRecorder captureStream;
    /**
     * Saved instrument and flag combinations; switchMode pushes one while logging is enabled and
     * popState restores the newest.
     */
    protected Stack<RecordState> undoStack;
    protected String sessionKey;
    /**
     * Clock offsets in ms collected across sync rounds; when all rounds exceed the round-trip
     * limit their average becomes the offset.
     */
    protected List<Integer> expectedNotes;
    protected List<BroadcastCmd> pendingCommands;
    protected String studentId;
    protected String studentName;
    /**
     * Packets from both receive sockets wait here in arrival order until the packet thread hands
     * them to onBroadcastReceived.
     */
    protected BlockingDeque<PacketBuffer> packetQueue;
    /**
     * Command ids seen once and not yet repeated; trackCommandPair uses it to drop the second copy
     * of each command.
     */
    protected Set<Long> seenIds;
    /**
     * Teacher-side counterpart of seenIds for recognition replies, keyed as "sequence|command id".
     */
    protected Set<String> seenKeys;
    Context context;
    /**
     * Time after which the next clock sync is due; set 15 minutes ahead after a sync with a short
     * round trip.
     */
    long lastTimestamp;
    List<Frame> allSegments;
    protected MidiController echoTracker;
    int bufferSize;
    BufferListener playbackThread;
    boolean fullPlayback;
    protected String currentPieceName;
    PlaybackControl recorder;
    private boolean active = true;
    PlayerListener listener;
    private ServiceHandler audioOutput2 = null;
    protected boolean analysisStopped;
    protected Thread playbackThread2;
    protected int sendInterval;
    protected ThresholdCurve audioFormat;
    boolean isActive;
    protected String lastSenderAddress;
    protected boolean paused2;
    protected int totalNum;
    private boolean hasPendingWork = false;
    /**
     * Section tracker built in startPlayback(piece, ...) for multi-section pieces; processSegment
     * asks it when the player has reached the next note or section.
     */
    private Voice noteSelector;
    /**
     * processSegment holds in it the timestamp of the last change point, 0 until a frame of kind 3
     * arrives, and measures intervals from it.
     */
    private long firstTick;  // sum of the recent note-change intervals
    /**
     * How many intervals the running average in processSegment holds; the first three always
     * count, later ones only when below 1.5 times the average.
     */
    private long durationOffset;
    /**
     * Earliest timestamp at which processSegment announces the next change without further checks;
     * 0 before the first spaced change.
     */
    private long lastEventTime2;
    int frameCounter;
    boolean capturing;
    boolean useMidiFile;
    /**
     * Clock offset to the teacher in ms, computed as local time minus teacher time from the sync
     * round trip.
     */
    protected int currentStep;
    /**
     * Environment noise level from the pref_env_noise setting; regroupNotes drops decaying pitches
     * below it plus 0.75.
     */
    protected NoiseFloor noiseFloor;
    private long lastMatchTime;
    boolean started;
    int stepCount;
    boolean prepared;
    /**
     * Not used for the UDP receivers; those run on receiveThread, listenThread and packetThread.
     */
    protected Thread receiverThread;
    protected int lostCount;
    private boolean soundEnabled = true;
    private ListenerHandler listenerHandler = null;
    private Set<Integer> activeIds = null;
    ServiceHandler serviceHandler;
    private long lastUpdateTime;
    protected int sequenceNumber;
    boolean agcEnabled;
    protected boolean optionFlag;
    PhraseTracker echoEvaluator;
    protected Thread workerThread;
    protected int stateCode;
    /**
     * Clock resumed by startPractice for microphone input.
     */
    PlaybackClock playbackClock;
    private boolean isRecordingStarted = false;
    boolean isEvaluating;
    boolean pendingEvaluate;
    int alignIndex;
    boolean isDefaultFlow;
    protected String sessionName;
    protected String sessionTag;
    long intervalCount;
    protected int syncCount;
    protected boolean unisonPlaying;
    protected Thread listenThread;
    /**
     * Receives finishRecording.
     */
    RecorderControl recorderControl;
    boolean reportReady;
    long detectionFrames;
    List<Frame> currentSegments;
    private boolean stopped = false;
    double speedFactor;

    /**
     * Moves the input state to its "no input" counterpart.
     */
    private void markInputLost() {
        // Only the two states with input move; report states and the no-input states stay as they
        // are, so losing the signal never undoes a report in progress.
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
        // Counterpart of markInputLost; report states are left alone, so new sound during report
        // generation does not reset it.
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
        // With enabled off no chunks were recorded, so only the state changes.
        if (rp.enabled) {
            rp.inputState = InputState.MI_Report_Generating;
            int size = rp.candidates.size();
            // No recorded sound: the state is already MI_Report_Generating and the buffers stay as
            // they are.
            if (size == 0) return;
            // The first chunk index is read from the duration field of the frame at the
            // performance's start index.
            int start = ((Frame) notes.get(p.index)).duration;
            // step back a few chunks before the phrase start
            int rewind = 48000 / (MicRecorder.minBufferSize / 2) / 2;
            int end = 0;
            int j = 0;
            // Stops at chunk 0, so start never goes below zero.
            while (j < rewind && start > 0) {
                start--;
                j++;
            }
            // Scans from the newest chunk back for the last one louder than 50; without one, end
            // stays 0 and the next check returns.
            for (int k = size - 1; k >= 0; k--) {
                // Candidates are the encoded Mp3Buffers; their volume is the frame level attached to them.
                if (((Mp3Buffer) rp.candidates.get(k)).volume > 50.0) {
                    end = k;
                    break;
                }
            }
            // Nothing loud after the start: no chunks are attached and nothing is discarded.
            if (end <= start) return;
            // end becomes exclusive, so the last loud chunk is included.
            end++;
            p.chunks = new ArrayList<>();
            for (; start < end; start++) {
                p.chunks.add(rp.candidates.get(start));
            }
            // Both buffers drop the same number of leading chunks as candidates does below,
            // keeping their chunk indices aligned.
            rp.audioPlayer2.discard(end);
            rp.activeSequencer.discard(end);
            ArrayList<AudioChunk> rest = new ArrayList<>();
            for (int k = end; k < size; k++) {
                rest.add(rp.candidates.get(k));
            }
            // Example: 40 candidates, beatCount 39 and end 25 leave 15 chunks and beatCount 14,
            // still the index of the newest chunk.
            rp.beatCount -= end;
            rp.candidates = rest;
        } else {
            rp.inputState = InputState.MI_Report_Generating;
        }
    }

    /**
     * Asks the score segment for the current piece to evaluate the take with trigger(-1, true) and
     * returns its answer; false when no segment matches. Echo mode searches the echo tracker for
     * hand 1, the phrase modes and electronic score play search lastSequencer.
     */
    private boolean matchEchoNote() {
        boolean result = false;
        if (this.mode == XSServiceEnums.PracticeMode.INTELLI_ECHO) {
            SessionScore echo = null;
            this.echoController.setTempo(1);
            PhraseTracker tracker = this.echoController;
            SoloPiece piece = this.currentPiece;
            List<SessionScore> echoNotes = tracker.segments;
            if (echoNotes != null) {
                int size = echoNotes.size();
                for (int k = 0; k < size; k++) {
                    SessionScore candidate = tracker.segments.get(k);
                    if (candidate.piece == piece && candidate.hand == 1) {
                        echo = candidate;
                        break;
                    }
                }
            }
            // The echo segment is released right after it has evaluated.
            if (echo != null) {
                result = echo.trigger(-1, true);
                echo.release();
            }
            return result;
        }
        // Outside the phrase modes only electronic score play on the SVG score is evaluated here;
        // every other mode returns false.
        if (!this.isPhraseMode()
                && !(this.instrument == XSServiceEnums.InstrumentType.XS_Electronic_Piano_REAL
                && this.requestedMode == XSServiceEnums.PracticeMode.SCORE_PLAY_SVG_REAL)) {
            return false;
        }
        PlaybackQueue sequencer = this.lastSequencer;
        SoloPiece piece = this.currentPiece;
        int hand = this.currentIndex;
        List<SessionScore> phraseNotes = sequencer.notes;
        SessionScore match = null;
        if (phraseNotes != null) {
            // currentIndex 1, 2 and 3 are matched through note.matches; any other value falls back
            // to the segments of the same piece.
            if (hand != 1 && hand != 2 && hand != 3) {
                List<SessionScore> samePiece = new ArrayList<>();
                int size = sequencer.notes.size();
                for (int k = 0; k < size; k++) {
                    SessionScore note = sequencer.notes.get(k);
                    if (note.piece == piece) {
                        samePiece.add(note);
                    }
                }
                int count = samePiece.size();
                // One segment of the piece is taken as it is; with several, the first whose
                // handType is 1 or 2; otherwise match stays null and the result false.
                if (count == 1) {
                    match = samePiece.get(0);
                } else if (count > 1) {
                    for (int k = 0; k < count; k++) {
                        SessionScore note = samePiece.get(k);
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
                    SessionScore note = sequencer.notes.get(k);
                    if (note.matches(piece, hand)) {
                        match = note;
                        break;
                    }
                }
            }
        }
        if (match != null) {
            // The reversed flag is set exactly when the piece starts and ends in the same measure.
            match.setReversed(piece.startMeasure == piece.endMeasure);
            result = match.trigger(-1, true);
            // The segment's progress fields are cleared after the trigger, so the next evaluation
            // starts from the beginning.
            match.phase = 0;
            match.count = 0;
            match.pending = null;
        }
        return result;
    }

    /**
     * Stops capture for the current phrase and clears hasPendingInput. With upgrade true the pitch
     * buffers are not flushed; startAnalysis and the report path use that when the buffered data
     * is still needed.
     */
    private void endPhrase(boolean upgrade) {
        // Nothing pending means nothing to stop, so repeated calls are harmless.
        if (!this.hasPendingInput) {
            return;
        }
        if (this.mode == XSServiceEnums.PracticeMode.INTELLI_ECHO) {
            this.fastMode = false;
            this.lastActivityTime = 0L;
            this.stopRecognition2();
            this.stopEngines(true);
            this.hasPendingInput = false;
            if (!upgrade) {
                this.audioPlayer.flush();
            }
        } else if (this.isPhraseMode()) {
            // The phrase modes with the MIDI keyboard (both flags set, as switchMode("midi") does)
            // stop the keyboard instead of the microphone and return before the timer is
            // cancelled.
            if (!AppConfig.upgradeRequired || !AppConfig.forceRefresh) {
                this.fastMode = false;
                this.lastActivityTime = 0L;
                this.stopRecognition2();
                this.stopEngines(true);
                this.hasPendingInput = false;
                // Only microphone input has a segment buffer to flush.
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
            this.stopRecognition();
            this.handled = false;
            this.hasPendingInput = false;
            return;
        }
        // Reached only by the echo path and the microphone phrase path, which are the ones
        // startPractice can give a timer.
        this.cancelTimer();
    }

    /**
     * Clears per-take state before a new start or a test case replay. Echo mode also empties the
     * note and chunk buffers and recomputes echoDelayMs, and the phrase modes rewind to the first
     * section of the criteria.
     */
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
            this.noteEvents.clear();
            this.candidates.clear();
            // -1 matches the now empty candidates list.
            this.beatCount = -1;
            this.audioAnalyzer.reset();
            this.audioPlayer.release();
            if (this.echoController != null) {
                this.echoController.reset(false);
            }
            this.lastActivityTime = 0L;
            this.fastMode = false;
            if (this.currentPiece != null) {
                int unit = this.currentPiece.beatUnit;
                // echoDelayMs is (durationSeconds + two measures) in ms; in 4/4 at 120 bpm with
                // durationSeconds 1.0 that is (1.0 + 4 / 1 * 2 * 60 / 120) * 1000 = 5000 ms.
                // Unlike setSong, durationSeconds is added here.
                double divisor = unit == 16 ? 4.0 : unit == 8 ? 2.0 : 1.0;
                this.echoDelayMs = (long) ((this.durationSeconds
                        + this.currentPiece.beatsPerMeasure / divisor * 2.0 * 60.0 / this.currentPiece.tempo) * 1000.0);
            }
        } else {
            XSServiceEnums.InstrumentType instrument = this.instrument;
            if (instrument == XSServiceEnums.InstrumentType.XS_Acoustic_Piano_REAL
                    || instrument == XSServiceEnums.InstrumentType.XS_Acoustic_FolkGuitar_REAL) {
                // The acoustic real-time path resets the pitch processor only when the neural
                // model is in use.
                if (this.isElectronic && this.noteJudge != null) {
                    this.noteJudge.reset();
                }
            } else if (instrument == XSServiceEnums.InstrumentType.XS_Acoustic_Piano_POST) {
                inputState = InputState.MI_No_Input;
            } else if (instrument == XSServiceEnums.InstrumentType.XS_Electronic_Piano_POST) {
                inputState = InputState.MI_No_Input;
            }
        }
        if (this.isPhraseMode()) {
            this.allSegments.clear();
            // The chunk buffer only exists for recording while enabled is on, matching
            // onAudioFrame.
            if (this.enabled) {
                if (this.candidates != null) {
                    this.candidates.clear();
                }
                this.beatCount = -1;
            }
            this.currentNote = -1;
            if (this.noteList != null) {
                // Rewinds to the section of the first criterion; noteList must not be empty when
                // set.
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

    /**
     * Streaming needs 8192-sample buffers; otherwise the recorder minimum is used, always at 48000
     * Hz.
     */
    private void configureAudio() {
        int bufSize;
        if (this.isStreamingReady()) {
            bufSize = 8192;
        } else {
            bufSize = MicRecorder.minBufferSize;
        }
        this.startPipeline(bufSize, 48000);
    }

    /**
     * Starts capture for the current mode and instrument and returns whether input is now pending;
     * when a take is already running it returns true without restarting. Anything with a start
     * failure ends with hasPendingInput false, so a later call can retry.
     */
    public boolean startPlayback() {
        if (this.eventHandler == null) {
            return false;
        }
        // With the neural model, a missing recorder or a pitch processor that is not ready or
        // still busy means the previous take is over, so the start below proceeds instead of
        // returning early.
        if (!AppConfig.upgradeRequired && this.isElectronic) {
            if (this.callback != null) {
                if (this.noteJudge == null || !this.noteJudge.isReady() || this.noteJudge.isBusy()) {
                    this.hasPendingInput = false;
                }
            } else {
                this.hasPendingInput = false;
            }
        }
        if (this.hasPendingInput) {
            return this.hasPendingInput;
        }
        this.resetSession();
        // The base tolerance scale goes back to 0.75 at every start.
        ToleranceConfig.baseScale = 0.75;
        if (this.mode == XSServiceEnums.PracticeMode.INTELLI_ECHO) {
            if (this.enabled) {
                // Empties the MP3 encoder before chunks of the new take are encoded.
                JNIMp3Encode.flush();
            }
            this.fastMode = true;
            this.lastActivityTime = System.currentTimeMillis();
            this.practiceResult.start_time = this.lastActivityTime;
            this.intelliEchoThread = null;
            this.echoController.setTempo(1);
            // The pipeline takes the tempo as a whole number of beats per minute.
            this.audioPlayer.configure(48000, (int) this.currentPiece.tempo);
            this.startPipeline(MicRecorder.minBufferSize, 48000);
            this.hasPendingInput = true;
            if (!this.startPractice()) {
                this.hasPendingInput = false;
            }
            return this.hasPendingInput;
        }
        XSServiceEnums.InstrumentType instrument = this.instrument;
        if (instrument == XSServiceEnums.InstrumentType.XS_Acoustic_Piano_REAL
                || instrument == XSServiceEnums.InstrumentType.XS_Acoustic_FolkGuitar_REAL) {
            this.player.setAdaptive(this.adaptive);
            // The beat detector's frame size setting comes from the ready flag.
            BeatDetector.setFrameSize(this.ready);
            this.currentNote2 = null;
            this.commentWriter = null;
            if (this.isElectronic) {
                // A null pitch processor makes startPipeline build a new one for this take.
                this.noteJudge = null;
            }
            this.configureAudio();
            if (this.isStreamingReady()) {
                // Streaming puts a BufferListener between the mixer and the matcher; it gets the
                // clip length, the buffer-layout margins and the cowbell range. With a 3000 ms
                // clip the engine's bufferMs is 3000 and the listener gets 2950.
                this.primaryRecorder.bufferMs = this.audioClip.length;
                this.playbackThread = new BufferListener();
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
                // From here startPractice hands microphone data to the mixer and the streaming
                // listener instead of the chain startPipeline chose.
                this.activeProcessor = this.playbackThread;
                this.handler = this.mixer;
            }
            this.hasPendingInput = true;
            // In test mode no microphone is started; hasPendingInput stays true so a test case
            // replay can feed the pipeline.
            if (!AppConfig.testMode && !this.startPractice()) {
                this.hasPendingInput = false;
            }
        } else if (instrument == XSServiceEnums.InstrumentType.XS_Acoustic_Piano_POST) {
            // The POST path fills the result metadata up front, so any error report later carries
            // the piece and mode.
            if (this.enabled) {
                JNIMp3Encode.flush();
            }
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
            if (this.player != null) {
                this.player.setAdaptive(this.adaptive);
            }
            BeatDetector.setFrameSize(this.ready);
            this.currentNote2 = null;
            this.commentWriter = null;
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
            // The electronic real-time path has no microphone; whether the keyboard activates is
            // the result.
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
            // In test mode no keyboard is activated and the take counts as started.
            if (!AppConfig.testMode) {
                this.hasPendingInput = this.echoTracker.tryActivate();
            }
        } else {
            // Other instruments are only marked as started.
            this.hasPendingInput = true;
        }
        // startSession runs whenever endOnSilence is set or the clip starts itself (autoStart), even if the start
        // above failed.
        if (this.endOnSilence || this.audioClip != null && this.audioClip.autoStart) {
            this.startSession();
        }
        return this.hasPendingInput;
    }

    /**
     * Called for each frame timestamp: clears per-frame pitch state, then per mode checks the
     * timeouts that lose input, end a phrase or flush a segment. In chord mode it closes an open
     * strum and reports the position.
     */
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
        // The checks run only while no message 0 is queued on the session handler.
        if (mode == XSServiceEnums.PracticeMode.INTELLI_ECHO) {
            if (!handler.hasMessages(0)) {
                long currentTime = System.currentTimeMillis();
                // fastMode is on from the start of the take; lastActivityTime is refreshed by loud
                // frames in processAudio.
                if (fastMode) {
                    long elapsed = currentTime - lastActivityTime;
                    if (elapsed > lengthMs * 1000) {
                        markInputLost();
                    }
                    // No notes at all after echoDelayMs: the phrase ends with error 3, and the
                    // clock is reset so the error is not repeated on every frame.
                    if (elapsed > echoDelayMs && !AppConfig.testMode && noteEvents.size() == 0) {
                        endPhrase(false);
                        reportError(3);
                        lastActivityTime = currentTime;
                    }
                } else {
                    lastActivityTime = currentTime;
                }
                if (!AppConfig.testMode) {
                    long segmentMs = this.audioPlayer.elapsedSince(timestamp);
                    if (this.audioPlayer.hasSegments()) {
                        // A segment still open after 500 ms is flushed.
                        if (segmentMs > 500) {
                            this.audioPlayer.flush();
                        }
                    } else {
                        // the fuller the note buffer, the shorter the pause that ends a phrase
                        double d = (double) noteEvents.size() / bufferSize;
                        long timeout;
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
                            // A long enough pause ends the echo phrase with result reporting on.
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
                    // In the phrase modes a segment open for more than 1500 ms is flushed.
                    if (this.audioPlayer2.hasSegment() && segmentMs > 1500) {
                        this.audioPlayer2.flush();
                    }
                }
            }
        } else {
            // In chord mode a strum still open ends here: with autoAdvance it is reset, otherwise
            // the listener only hears that the volume dropped.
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
            // Every chord-mode frame ends by reporting its timestamp to the listener.
            this.listener.onSeekDone(timestamp);
        }
    }

    /**
     * Sends name on a new CommandSender thread with an interval of sendInterval * 100; returns
     * false only when creating or starting the thread throws.
     */
    protected boolean startWorker(String name) {
        boolean success = true;
        try {
            new Thread(new CommandSender(this, sendInterval * 100, name)).start();
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    /**
     * "midi" moves acoustic piano instruments to their electronic counterparts, sets both keyboard
     * flags and turns off the neural model; "nn" does the reverse and loads the model. Guitar and
     * other instruments keep their type, and other strings change nothing.
     */
    public void switchMode(String mode) {
        if (AppConfig.logEnabled) {
            // While logging is on, the configuration before the switch is saved so popState can
            // restore it.
            RecordState state = new RecordState();
            state.mode = instrument;
            state.active = AppConfig.upgradeRequired;
            state.paused = AppConfig.forceRefresh;
            state.finished = isElectronic;
            state.failed = fullPlayback;
            undoStack.push(state);
        }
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

    /**
     * Starts the final alignment of a phrase take on practiceThread, either as a queue-driven
     * regroupNotes loop for long pieces or as a single DeferredTask. Without forceRecompute or a
     * sequencer it only ends the phrase.
     */
    protected void startAnalysis(final boolean forceRecompute, final boolean removeFirstLast) {
        if (forceRecompute && activeSequencer != null) {
            // An analysis already running is not started again; only the phrase ends.
            if (practiceThread != null) {
                endPhrase(true);
                return;
            }
            retryCount = 0;
            int measureCount = countMeasures(this.noteList);
            int noteCount = this.noteList.size();
            int segmentCount = allSegments.size();
            int divisor = measureCount / 2;
            if (divisor == 0) {
                divisor = 1;
            }
            // Example: 8 measures give divisor 4, and with 40 criteria and 50 segments perHalf is
            // 50 / 4 / 2 = 6. useQueue needs 6 / 2 >= 4, so 16 measures and 200 segments (200 / 8
            // / 2 = 12) would qualify.
            int perHalf = (segmentCount > noteCount ? segmentCount : noteCount) / divisor / 2;
            // long pieces are analysed incrementally on a queue-driven thread
            boolean useQueue = measureCount >= 4 && perHalf / 2 >= 4;
            // A piece within one measure never uses the queue.
            if (currentPiece.startMeasure == currentPiece.endMeasure) {
                useQueue = false;
            }
            // The queue path also needs at least 12 criteria and 12 input frames.
            if (this.noteList.size() >= 12 && inputNotes.size() >= 12 && useQueue) {
                practiceThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The queue is created inside the thread and seeded with one empty
                            // batch, so the first poll runs regroupNotes once; the loop keeps
                            // polling until the static handleReport sets analysisStopped.
                            eventQueue = new LinkedBlockingDeque<>();
                            analysisStopped = false;
                            eventQueue.add(new ArrayList<>());
                            while (!analysisStopped) {
                                for (List<Object> batch = eventQueue.poll(100L, TimeUnit.MILLISECONDS); batch != null;
                                        batch = eventQueue.poll(100L, TimeUnit.MILLISECONDS)) {
                                    if (analysisStopped) {
                                        break;
                                    }
                                    regroupNotes(forceRecompute, removeFirstLast);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Clearing practiceThread marks the analysis as finished; reportNoPractice
                        // and the static handleReport pick their listener callback by whether it
                        // is set.
                        practiceThread = null;
                        PlayerListener callback = listener;
                        if (callback != null) {
                            callback.onStop();
                        }
                    }
                });
                if (listener != null) {
                    listener.onClose();
                }
                practiceThread.start();
            } else {
                // The single-pass path computes frame durations before DeferredTask receives the
                // frames.
                computeDurations(allSegments);
                DeferredTask embedding;
                embedding = new DeferredTask(this, forceRecompute, removeFirstLast, activeSequencer, noteList, allSegments);
                practiceThread = new Thread(embedding);
                if (listener != null) {
                    listener.onClose();
                }
                practiceThread.start();
            }
            return;
        }
        // No recomputation requested or no sequencer: the phrase ends and the buffers are kept.
        endPhrase(true);
    }

    /**
     * Pauses the take: stops the accompaniment and pauses the active input path. handled records
     * the pause for resumeSession; returns true only when input was pending.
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
                    // The streaming listener learns the accompaniment position at which the pause
                    // happened.
                    playbackThread.markPause(recorder.getPosition());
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

    /**
     * Starts the accompaniment for the loaded clip and returns whether it runs; without a clip it
     * fails.
     */
    public boolean startSession() {
        if (audioClip == null) {
            if (AppConfig.logEnabled && this.listener != null) {
                this.listener.onError3("Piece has not been selected.");
            }
            return false;
        }
        // Pause flag, repeat mode with gain level and clip mode are applied on every start, so
        // changes since the last start take effect.
        recorder.setPaused(isActive);
        recorder.setRepeatMode(repeat, gainLevel);
        recorder.setMode(audioClip.mode);
        if (recorder.getPosition() == 0) {
            return recorder.isPlaying();
        } else {
            return recorder.isActive();
        }
    }

    /**
     * Undoes stopPractice for the active input path and restarts the accompaniment; returns true
     * whenever input is pending, even when nothing was paused.
     */
    public boolean resumeSession() {
        if (eventHandler == null) return false;

        if (hasPendingInput) {
            if (handled) {
                if (instrument == XSServiceEnums.InstrumentType.XS_Acoustic_Piano_REAL
                        || instrument == XSServiceEnums.InstrumentType.XS_Acoustic_FolkGuitar_REAL) {
                    if (commentWriter != null) commentWriter.reset();
                    // The streaming listener learns the engine position at which playback resumes.
                    if (isStreamingReady())
                        playbackThread.markResume(primaryRecorder.position);
                } else if (instrument == XSServiceEnums.InstrumentType.XS_Acoustic_Piano_POST) {
                    if (commentWriter != null) commentWriter.reset();
                } else if (instrument == XSServiceEnums.InstrumentType.XS_Electronic_Piano_REAL
                        || instrument == XSServiceEnums.InstrumentType.XS_Electronic_Piano_POST) {
                    echoTracker.active = true;
                }
                recorder.setPaused(isActive);
                recorder.setRepeatMode(repeat, gainLevel);
                recorder.setMode(audioClip.mode);
                recorder.stop();
                recorder.isActive();
                handled = false;
            }
            return true;
        }
        return false;
    }

    /**
     * Turns an analysis report into the practice result. It stops the queue-driven analysis loop,
     * marks the report generated when its range is found, rescales low scores, and fills the
     * result and per-note entries before calling the listener.
     */
    static void handleReport(PracticeSession session, com.zennolia.xsrmservice.model.Report report) {
        session.analysisStopped = true;
        boolean electronic = session.isElectronic;
        if (!electronic && !AppConfig.upgradeRequired) {
            // The microphone segment buffer is paused while the report range is looked up and
            // resumed afterwards.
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
            // Scores below 60 are stretched onto 55..60: 50 becomes (10 / 20) * 5 + 55 = 57.5 and
            // 40 becomes 55, so only scores below 40 end under 55.
            score = (score - 40.0) / 20.0 * 5.0 + 55.0;
        }
        if (score < 55.0) {
            session.reportLowScore();
        } else {
            boolean enabled = session.enabled;
            List<com.zennolia.xsrmservice.model.NoteResult> notes = report.notes;
            session.practiceResult.end_time = System.currentTimeMillis();
            XSRMPracticeResult result = session.practiceResult;
            SoloPiece piece = session.currentPiece;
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
                // The per-note list is rebuilt for every report, and each note's rm and lm lists
                // are copied into the entry.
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
                // While an analysis thread is set the listener gets onPracticeUpdate, otherwise
                // onPracticeDone.
                if (session.practiceThread != null) {
                    callback.onPracticeUpdate(session.practiceResult, report.items, session.activeSegments);
                } else {
                    callback.onPracticeDone(session.practiceResult, report.items, session.activeSegments);
                }
            }
        }
    }

    /**
     * Ends the take for the active path and returns true when no input is left pending. The
     * electronic real-time path and instruments other than the POST ones always return true.
     */
    public boolean finishSession(boolean forcePitches, boolean removeAround) {
        if (eventHandler == null) {
            return false;
        }
        boolean pendingExists;
        if (mode == XSServiceEnums.PracticeMode.INTELLI_ECHO) {
            // Echo mode hands forcePitches on as the flag that allows an error report.
            finalizeResult(forcePitches, removeAround);
            handled = false;
            pendingExists = hasPendingInput;
        } else if (instrument == XSServiceEnums.InstrumentType.XS_Acoustic_Piano_REAL
                || instrument == XSServiceEnums.InstrumentType.XS_Acoustic_FolkGuitar_REAL) {
            // The accompaniment is stopped only when the recorder reports ready.
            if (recorder.isReady()) {
                stopRecognition();
            }
            if (hasPendingInput) {
                stopRecognition2();
                // The streaming listener is finished and joined before the engines stop.
                if (isStreamingReady()) {
                    if (playbackThread != null) {
                        playbackThread.finish();
                        try {
                            playbackThread.join();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // false: recorded segments are not replayed through onAudioFrame.
                stopEngines(false);
                handled = false;
                hasPendingInput = false;
            }
            pendingExists = hasPendingInput;
        } else if (instrument == XSServiceEnums.InstrumentType.XS_Acoustic_Piano_POST) {
            if (isElectronic) {
                if (noteJudge != null) {
                    // The pitch processor's last result becomes the final segment of the POST
                    // take.
                    Frame frame = noteJudge.pollResult();
                    if (frame != null) {
                        processSegment(frame, true);
                    }
                }
            } else if (audioPlayer2 != null) {
                // Likewise the microphone's note group in progress (the take's last notes).
                audioPlayer2.flush();
            }
            // processPractice may run endPhrase, which clears hasPendingInput before it is read
            // below.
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
                // Any instrument other than the POST electronic one stops the accompaniment and
                // ends the take.
                stopRecognition();
                handled = false;
                hasPendingInput = false;
                return true;
            }
            if (echoTracker != null) {
                // The keyboard's current synth state becomes the last segment of the POST take.
                Frame frame = echoTracker.getSynthState();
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

    /**
     * Switches the neural model on or off: isElec true creates a Listener from modelData, and the
     * flags change only when that succeeded. The return value is the resulting isElectronic, which
     * keeps its old value on failure.
     */
    public boolean setRecording(boolean isElec, boolean enabled) {
        boolean success = true;
        if (isElec) {
            // releaseResources sets audioListener to null, so the model buffer is copied again on
            // every switch to the model.
            releaseResources();
            if (audioListener == null) {
                try {
                    // If initialize found no .wav assets modelData is null; the exception is
                    // caught and success becomes false.
                    ByteBuffer buffer = ByteBuffer.allocateDirect(modelData.length);
                    buffer.order(ByteOrder.LITTLE_ENDIAN);
                    buffer.put(modelData);
                    audioListener = new Listener(buffer, null);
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
        return isElectronic;
    } //最后一次发声的时间

    /**
     * Feeds one recognised frame into the phrase matchers. PHRASE_PROMOTE_AI feeds the sequencer
     * and announces the next note rank once the note tracker accepts the frame; MUSIC_PERFORM_AI
     * advances the section tracker and its candidate paths. Both space out announcements through
     * lastEventTime2.
     */
    private void processSegment(Frame frame, boolean eventRole){
        if (mode == XSServiceEnums.PracticeMode.PHRASE_PROMOTE_AI){
            if(this.listener != null)
                this.listener.onAudioFile(frame, eventRole);

            // The first frame of kind 3 starts the interval timing.
            if(firstTick == 0){
                if(frame.kind == 3) {
                    firstTick = frame.timestamp;
                }
            }

            allSegments.add(frame);
            // A true return from feed ends the handling of this frame.
            if(activeSequencer.feed(frame, false)){
                return;
            }
            // A sequencer that ran out of entries while playing is released.
            if(!activeSequencer.notEmpty() && activeSequencer.isPlaying()){
                activeSequencer.release();
            }

            if (noteSelector != null && noteSelector.addFrame(frame)) {
                int noteIndex = noteSelector.position;
                Criteria curNote = getNoteAt(noteList, noteIndex);
                // With eventRole true the next criterion is looked at, otherwise the one after it.
                Criteria nextNote = eventRole ? getNoteAt(noteList, noteIndex + 1) :  getNoteAt(noteList, noteIndex + 2);

                if (curNote != null & nextNote != null){
                    // The first change point only records the rank without announcing it.
                    if(currentNote == -1){
                        currentNote = nextNote.rank;
                    }else{
                        int msgHeader = nextNote.rank;
                        if(currentNote == msgHeader)
                            return;

                        // A change is announced only after lastEventTime2. The next allowed time
                        // is half the interval since firstTick the first time and two thirds
                        // afterwards: with firstTick 10000 and a frame at 12000 that gives 13000,
                        // later 12000 + 1333 = 13333.
                        if(this.listener != null && frame.timestamp > lastEventTime2){
                            this.listener.onAudioFile2(currentNote, msgHeader);
                            currentNote = nextNote.rank;
                            if(firstTick > 0){
                                long totalDur = frame.timestamp - firstTick;
                                long remaining;
                                if(lastEventTime2 == 0)
                                    remaining = totalDur / 2;
                                else
                                    remaining = totalDur * 2/3 ;

                                lastEventTime2 = frame.timestamp + remaining;
                            }
                        }else
                            return;
                    }
                    // Reached only when both criteria exist, so the interval restarts at each
                    // accepted change point.
                    firstTick = frame.timestamp;
                }
            }
        }else if (isMusicPerform()) {
            if (this.listener != null)
                this.listener.onAudioFile(frame, eventRole);

            if (firstTick == 0) {
                if (frame.kind == 3) {
                    firstTick = frame.timestamp;
                }
            }

            allSegments.add(frame);

            if (noteSelector != null && noteSelector.addFrame(frame)) {

                // eventRole picks how close to the end of the current section the tracker must be.
                boolean bool = eventRole ? noteSelector.isNearEnd(0) : noteSelector.isNearEnd(1);
                if (bool) {
                    int nextKey = noteSelector.currentIndex + 1;

                    boolean bool2;
                    if (currentNote == -1) {
                        currentNote = nextKey;
                        firstTick = frame.timestamp;
                    } else {
                        if (currentNote == nextKey || this.listener == null)
                            return;

                        // 提前换调时，只有最佳路径已经足够靠后才允许
                        if (frame.timestamp <= lastEventTime2) {

                            bool2 = false;
                            if (noteSelector.currentIndex != -1) {
                                Matrix2 solver = noteSelector.tracks.get(noteSelector.currentIndex);
                                if (solver != null) {
                                    Path2 bestPath = solver.bestPath;
                                    if (bestPath != null) {
                                        NotePair lastPair = bestPath.end();
                                        int insertIndex = solver.findInsertIndex(lastPair);
                                        if (lastPair != null) {
                                            int countBefore = solver.countBefore(insertIndex);
                                            if (countBefore > 6 || countBefore >= solver.features.size() - 1) {
                                                bool2 = true;
                                            }
                                        }
                                    }
                                }
                            }
                            if (!bool2)
                                return;
                        }

                        this.listener.onAudioFile2(currentNote, nextKey);

                        // ------------------------------------ 推进当前的路径
                        int pathCount = noteSelector.candidateIndices.size();
                        // Every candidate path is archived and restarted before the sections move
                        // on.
                        for (int i = 0; i < pathCount; i++) {
                            int curKey = noteSelector.candidateIndices.get(i);
                            Matrix2 pathSolver = noteSelector.tracks.get(curKey);
                            if (pathSolver != null)
                                pathSolver.archiveAndReset();
                        }

                        // ---------------------------------- 更新当前key
                        if (noteSelector.currentIndex < noteSelector.maxIndex) {
                            // The current section moves one step, never past maxIndex.
                            noteSelector.setCurrent(noteSelector.currentIndex + 1);

                            //------------------------------------ 生成新的路径
                            if (noteSelector.candidateIndices.get(noteSelector.candidateIndices.size() - 1) < noteSelector.maxIndex) {
                                List<Integer> list2 = new ArrayList<>();
                                for (int i = 0; i < pathCount; i++) {
                                    int shiftedKey = noteSelector.candidateIndices.get(i) + 1;
                                    if (shiftedKey <= noteSelector.maxIndex) {
                                        list2.add(shiftedKey);
                                        Matrix2 pathSolver = noteSelector.tracks.get(shiftedKey);
                                        if (pathSolver != null) {
                                            pathSolver.archiveAndReset();
                                        }
                                    }
                                }
                                noteSelector.candidateIndices = list2;
                            }
                        }

                        currentNote = nextKey;
                        if (firstTick > 0) {
                            long interval = frame.timestamp - firstTick;
                            // The first three intervals always enter the average; later ones only
                            // when below 1.5 times it, and an outlier is replaced by the average.
                            // With an average of 1000 an interval of 1800 is ignored and 1000
                            // used. The average is integer division of longs.
                            if (this.durationOffset < 3) {
                                ++this.durationOffset;
                                this.elapsedTime += interval;
                                interval = this.elapsedTime / this.durationOffset;
                            } else {
                                double average = this.elapsedTime / this.durationOffset;
                                if (interval < 1.5 * average) {
                                    ++this.durationOffset;
                                    this.elapsedTime += interval;
                                    average = this.elapsedTime / this.durationOffset;
                                }
                                interval = (long) average;
                            }

                            // The next allowed change is half an interval away the first time and
                            // two thirds afterwards: an average of 900 gives 450, later 600.
                            if (lastEventTime2 != 0){
                                interval *= 2;
                                this.lastEventTime2 = frame.timestamp + interval/3;
                            }else {
                                this.lastEventTime2 = frame.timestamp + interval/2;
                            }
                        }
                        firstTick = frame.timestamp;
                    }
                }
            }
        }
    }

    /*
     会改：candidates, echoController, beatCount
     */
    public void trimCandidates(Performance practiceSession, List<NoteEvent> originEvents){
        // ------------- 找到有用的第一个点和最后一个
        int candidateSize = candidates.size();
        if(candidateSize == 0)
            return;  //如果没有记录到声音，那么这个candidates处于未使用状态，不需要调整
        // The first chunk is the chunk index of the origin note at the performance's start.
        int firstNoteIndex = originEvents.get(practiceSession.index).chunkIndex;
        int lastIndex = 0;
        int bufferIndex = 0;
        // Half a second of chunks at the pipeline's sample rate is kept before the phrase; with a
        // minimum buffer of 4096 at 48000 Hz that is 11 chunks.
        int minusCount = audioPlayer.getSampleRate() / (MicRecorder.minBufferSize /2) / 2; //前后一次忽略
        while(true){
            if(bufferIndex < minusCount){
                if(firstNoteIndex > 0){
                    firstNoteIndex --;
                    bufferIndex ++;
                }else
                    break;
            }else
                break;
        }

        // This scans backward for the last chunk louder than 50. If none exists, lastIndex stays 0
        // and the method returns below.
        for (int i =candidateSize-1; i>=0; i--){
            if(((Mp3Buffer) candidates.get(i)).volume > 50){  //大于50之后的都是有效内容，之前的都是噪音
                lastIndex = i;
                break;
            }
        }

        // Nothing loud after the first chunk: the buffers and the state stay as they are.
        if(lastIndex <= firstNoteIndex)
            return;
        else
            lastIndex += 1;

        practiceSession.chunks = new ArrayList<>();

        for(int i = firstNoteIndex; i< lastIndex; i++){
            practiceSession.chunks.add(candidates.get(i));
        }

        // Pipeline times and echo notes are shifted by the same count as the chunks dropped from
        // the front.
        this.audioPlayer.offsetTimes(lastIndex);

        PhraseTracker rhythmEngine = echoController;
        int noteCount = rhythmEngine.notes.size();
        for(int i=0; i< noteCount; i++){
            NoteEvent segment = rhythmEngine.notes.get(i);
            segment.offset(lastIndex);
        }
        List<AudioChunk> list2 = new ArrayList<>();

        for(int i = lastIndex; i< candidates.size(); i++){
            list2.add(candidates.get(i));
        }

        // beatCount is lowered by the dropped count, so it still indexes the newest chunk.
        this.beatCount -= lastIndex;
        this.candidates = list2;

        // The state changes only when chunks were cut.
        this.inputState = InputState.MI_Report_Generating;
    }

    /**
     * sdk 初始化
     *
     * @param listener
     */
    protected void initialize(XSValidateListener listener) {
        support.core.base.Registry.register(new Stroke(context));

        // A handler from an earlier call is replaced by a new PlayerHandler bound to this session.
        if(this.eventHandler != null)
            this.eventHandler = null;

        eventHandler = new PlayerHandler(this);

        //************************话筒设置
        callback = null;
        // The first microphone recorder takes its limit from the current tone curve; audioOutput2
        // wraps it as the data handler the capture path writes to.
        commentWriter = new com.zennolia.xsrmservice.audio2.AudioRecorder(audioOutput.getLimit());

        commentWriter.setHighFidelity(!adaptive);    //如果非自适应模式，则开启高仿模式
        audioOutput2 = new ServiceHandler(commentWriter);

        commentWriter.setHandler(eventHandler);


        // Middle C at 261.62 Hz anchors the pitch table; audioRecorder matches peaks against its
        // notes.
        audioProcessor.setReferenceFrequency(261.62);
        audioProcessor.buildNotes();

        audioRecorder.setPitchTable(audioProcessor.getNotes());
        audioRecorder.prepare();

        //************************解析播放设置
        player = new BeatDetector();
        player.setAdaptive(adaptive);
        // Both beat detectors report onsets back to this session; player serves the chord and
        // phrase paths, audioAnalyzer the echo path.
        player.listener = this;

        audioAnalyzer = new BeatDetector();
        audioAnalyzer.listener = this;

        //************************播放设置
        primaryRecorder = new PlaybackEngine(context);
        primaryRecorder.handler = eventHandler;
        // 44100 Hz stereo with 4096-sample buffers until loadSource reconfigures the engine for a
        // clip.
        primaryRecorder.configure(44100, 2, 4096);

        primaryRecorder.progressEnabled = repeat;
        primaryRecorder.progressScale = gainLevel;
        recorder = primaryRecorder;

        dataStore = new MidiPlayer(this.context);
        dataStore.setHandler(this.eventHandler);
        dataStore.setRepeatMode(repeat, gainLevel);

        mixer = new ListenerHandler();

        // The MP3 encoder is set up once here; onAudioFrame encodes with it and cleanup destroys
        // it.
        JNIMp3Encode.init(1,48000,16000,128);

        //************************特殊本地特殊设置
        String debugFlagPath = CacheCleaner.getCachePath() + "/enableDebug";
        File debugFlag = new File(debugFlagPath);
        // A file named enableDebug in the cache directory turns on service debugging.
        if (debugFlag.exists()) {
            XSRMService.enableDebug(true);
        }

        //********************  读取模型
        AssetManager assetManager =  this.context.getResources().getAssets();
        String path ="";
        String[] files;
        try {
            files = assetManager.list(path);
        } catch (IOException e) {
            files = null;
        }
        if (files != null) {
            ArrayList<String> models = new ArrayList<>() ;
            for (int i=0; i< files.length; i++){
                String filename = files[i];
                if (filename.endsWith(".wav")){
                    models.add(filename);
                }
            }
            Collections.sort(models, new StringComparator(this));

            // room for eleven 203526-byte parts and a final 203537-byte part, each taken from a file's tail
            this.modelData = new byte[2442323];

            int offset = 0;
            for (int i=0; i< models.size()-1; i++){
                String fileName = models.get(i);

                // available() is taken as the full asset length. When a file fails, its tail is
                // skipped and offset does not advance, so the next file fills its slot and the end
                // of the buffer stays zero.
                try (InputStream inputStream = assetManager.open(fileName)) {
                    int available = inputStream.available();
                    byte[] bytes2 = new byte[available];
                    inputStream.read(bytes2);
                    System.arraycopy(bytes2, available - 203526, this.modelData, offset, 203526);
                    offset += 203526;
                }  catch (Exception e){
                    e.printStackTrace();
                }
            }

            String fileName = models.get(models.size() - 1);
            try (InputStream inputStream = assetManager.open(fileName)) {

                int available = inputStream.available();
                byte[] bytes2 = new byte[available];
                inputStream.read(bytes2);

                System.arraycopy(bytes2, available - 203537, this.modelData, offset, 203537);
            }  catch (Exception e){
                e.printStackTrace();
            }
        }

        // The listener is told the validation passed once loading is done, whether or not models
        // were found.
        listener.onSuccess("应用通过网络验证");

        cache = new Recorder(context);

        cache.setHandler(eventHandler);
        // The recorder cache runs from here until cleanup shuts it down.
        cache.start();
        echoTracker.init();

        SharedPreferences pref = this.context.getSharedPreferences("xs_bc", 0);
        // Stored sync values are loaded only into fields still at 0, so values set earlier through
        // saveSyncInfo are kept; the stored time offset goes into TimeConstants.EPOCH_MILLIS, the
        // base of every sync timestamp.
        if(this.ticket == 0){
            this.ticket = pref.getInt("ticket", 0);
            TimeConstants.EPOCH_MILLIS = pref.getLong("time_offset", 1666255000000L);
        }
        if(this.bufferScale == 0)
            this.bufferScale = pref.getInt("tk_seq", 0);
        if(this.totalNum == 0)
            this.totalNum = pref.getInt("total_num", 1);
    }

    /**
     * Analyses one captured frame. Echo and phrase modes push it into their pipeline, mark
     * activity for frames louder than twice the detector's energy threshold, and advance the
     * detector by frameCounter. Chord mode finds pitch peaks, collects strums and counts chord
     * labels.
     */
    public void processAudio(Sampler frame) {
        if(mode == XSServiceEnums.PracticeMode.INTELLI_ECHO) {
            accumulateElapsed();
            if (audioPlayer.onFrame(frame, beatCount, null)) {
                // Loud frames keep the onFrame timeouts from firing and move the state back to
                // input present.
                if (frame.average > audioAnalyzer.getEnergyThreshold() * 2) {
                    this.lastActivityTime = System.currentTimeMillis();
                    emitDetection();
                }
            }

            // frameCounter is 960 after applyMode.
            audioAnalyzer.onFrame(frameCounter);

            audioAnalyzer.trimHead();
        }else{
            if (isPhraseMode()) {
                accumulateElapsed();
                if (audioPlayer2.onFrame(frame, beatCount, null)) {
                    if (frame.average > player.getEnergyThreshold()*2) {
                        this.lastActivityTime = System.currentTimeMillis();
                        emitDetection();
                    }
                }
                player.onFrame(frameCounter);
                player.trimHead();
            }else{
                lastFrameTime = frame.timestamp;
                double micValue = frame.average;
                audioRecorder.fillPool(frame.data);

                ArrayList<Integer> activeNotes = null;
                SparseArray<AudioRecorder.ChartPoint> snapshot = null;
                int queuedCount = 0;
                // The peak count is taken relative to the previous frame's active notes.
                int peakBand = audioRecorder.countPeaks(activeKeys);
                if (peakBand > 0) {
                    activeNotes = new ArrayList<>();
                    // At most 10 peaks are collected.
                    snapshot = audioRecorder.collectPeaks(10, activeNotes);
                    queuedCount = snapshot.size();
                }
                if (queuedCount > 0) {
                    FrameData frameData = new FrameData();
                    frameData.notes = activeNotes;
                    HashSet<Integer> noteSet = new HashSet<>(activeNotes);
                    frameData.noteSet = noteSet;
                    frameData.points = snapshot;

                    frameData.timestamp = lastFrameTime;
                    frameData.volume = micValue;
                    frameData.onset = frame.hasOnset;
                    frameData.burst = frame.strongOnset;
                    frameData.frameKind = frame.frameKind;
                    frameData.frameIndex = frame.frameIndex;
                    frameData.frameOffset = frame.frameOffset;
                    this.activeKeys = noteSet;
                    // The frame's notes are evaluated only when the beat detector accepts the
                    // frame.
                    boolean hasNext = player.onFrame(BeatDetector.getFrameSize());

                    if (hasNext) {

                        TrackInfo similarityResult = new TrackInfo();
                        similarityResult.totalEnergy = 0;
                        similarityResult.startTime = frameData.timestamp;
                        int queueIdx = frameData.notes.size();
                        for(int j = 0; j < queueIdx; ++j) {
                            CalibrationSample activeNote = new CalibrationSample();
                            int index = frameData.notes.get(j).intValue();
                            activeNote.note = index;
                            activeNote.key = index;
                            activeNote.pitch = frameData.points.get(index).pitch;
                            activeNote.energy = frameData.points.get(index).energy;
                            similarityResult.totalEnergy += activeNote.energy;

                            similarityResult.notes.add(activeNote);
                            if (index == 60) {
                                similarityResult.middleCIndex = similarityResult.notes.size() - 1;
                            }
                        }
                        if (similarityResult.totalEnergy > frameData.volume) {
                            similarityResult.totalEnergy = frameData.volume;
                        }

                        if (this.autoAdvance) {
                            // A strong onset together with an onset starts a new strum, resetting
                            // an unfinished one first.
                            if (frameData.burst && frameData.onset) {
                                if (this.busy) {
                                    resetState();
                                }
                                this.busy = true;
                                this.listener.onFinish();
                                if (this.listener != null) {
                                    this.listener.onError3("检测到扫弦");
                                }
                                if (this.listener != null) {
                                    this.listener.onError3("开始动态识别...");
                                }
                            }
                            if (this.busy) {
                                // The first frame opens the strum; later frames join only after
                                // one frame with 6 or more notes and volume above volumeScale *
                                // 800 (600 at 0.75) has switched on hasPendingWork.
                                if (this.currentNote2 == null) {
                                    this.currentNote2 = new Frame();
                                    ChartUtils.addFrame(this.currentNote2, frameData);
                                    candidateTracker.update(frameData);
                                } else if (this.hasPendingWork || frameData.notes.size() >= 6 && frameData.volume > ToleranceConfig.volumeScale * 800.0) {
                                    ChartUtils.addFrameWithCount(this.currentNote2, frameData);
                                    candidateTracker.update(frameData);
                                    this.hasPendingWork = true;
                                }

                                this.indexMap.clear();
                                this.keyList.clear();
                                // Once the strum has 3 or more frames, the notes heard in enough
                                // of them are kept. With 12 frames min is 2, countSum 11 (when
                                // frameLimit allows) and tolerance 9 / 11 capped to 0.8, so a note
                                // needs 9 hits; with 5 frames the tolerance is 3 / 4 and a note
                                // needs 3.
                                if (this.currentNote2.frames.size() >= 3) {
                                    Frame note = this.currentNote2;
                                    List<Integer> keyList = this.keyList;
                                    SparseIntArray hitMap = this.indexMap;
                                    int countItem = note.noteCounts.size();
                                    int countSum = note.frames.size();
                                    int min = countSum > 10 ? 2 : 1;
                                    min = countSum > 20 ? 3 : min;
                                    countSum = countSum - 1;
                                    countSum = countSum > note.frameLimit ? note.frameLimit : countSum;
                                    countSum = countSum < 0 ? 1 : countSum;
                                    // share of frames a note must appear in, at most 0.8
                                    double tolerance = (double) (countSum - min) / (double) countSum;
                                    if (!(tolerance < 0.8)) {
                                        tolerance = 0.8;
                                    }
                                    keyList.clear();
                                    List<Integer> tmpHits = new ArrayList<>();
                                    if (note.heldNotes.size() == 0) {
                                        for (int en = 0; en < countItem; en++) {
                                            int hc = note.noteCounts.valueAt(en);
                                            if ((double) hc / (double) countSum >= tolerance) {
                                                keyList.add(note.noteCounts.keyAt(en));
                                                tmpHits.add(hc);
                                            }
                                        }
                                    } else {
                                        for (int en = 0; en < countItem; en++) {
                                            int mi = note.noteCounts.keyAt(en);
                                            int hc = note.noteCounts.valueAt(en);
                                            // Held notes stay in the strum whatever their hit
                                            // ratio.
                                            if ((double) hc / (double) countSum >= tolerance || note.heldNotes.contains(mi)) {
                                                keyList.add(mi);
                                                tmpHits.add(hc);
                                            }
                                        }
                                    }

                                    hitMap.clear();
                                    countItem = keyList.size();
                                    for (int en = 0; en < countItem; en++) {
                                        hitMap.put(keyList.get(en).intValue(), tmpHits.get(en).intValue());
                                    }
                                }

                                if (this.indexMap.size() > 0) {
                                    SparseIntArray hitMap = this.indexMap;
                                    SampleTracker candidateTracker = this.candidateTracker;
                                    // Each kept note gets a candidate whose weight is the
                                    // tracker's accumulated sum for it.
                                    SparseArray<NoteCandidate> resultList = new SparseArray<>();
                                    int event;
                                    for (int en = 0; en < hitMap.size(); en++) {
                                        event = hitMap.keyAt(en);
                                        if (resultList.indexOfKey(event) < 0) {
                                            NoteCandidate item = new NoteCandidate();
                                            item.note = event;
                                            candidateTracker.accumulate(event);
                                            item.weight = candidateTracker.sumFor(event);
                                            item.key = event;
                                            resultList.put(event, item);
                                        }
                                    }

                                    if (this.candidateTracker.settledKeys.size() > 0) {
                                        // Settled keys from earlier frames join the candidates
                                        // even when this frame missed them.
                                        for (Integer extraNote : candidateTracker.settledKeys) {
                                            event = extraNote;
                                            if (hitMap.indexOfKey(event) < 0 && resultList.indexOfKey(event) < 0) {
                                                NoteCandidate item = new NoteCandidate();
                                                item.note = event;
                                                candidateTracker.accumulate(event);
                                                item.weight = candidateTracker.sumFor(event);
                                                item.key = event;
                                                resultList.put(event, item);
                                            }
                                        }
                                    }

                                    // The strict match runs first; the relaxed one additionally
                                    // drops weaker notes a semitone or whole tone from a note
                                    // supported by its fifth.
                                    String resultLabel = matchSongLabel(resultList, false);

                                    if (resultLabel.equals("N/A")) {
                                        resultLabel = matchSongLabel(resultList, true);
                                    }

                                    // Each recognised label increments its count in counters.
                                    if (!resultLabel.equals("N/A")) {
                                        if (counters.containsKey(resultLabel))
                                            counters.put(resultLabel, counters.get(resultLabel) + 1);
                                        else
                                            counters.put(resultLabel, 1);

                                        int maxCount = 0;
                                        for (Map.Entry<String, Integer> item : counters.entrySet()) {
                                            String key = item.getKey();
                                            int valueCnt = item.getValue();
                                            if(valueCnt > maxCount)
                                                maxCount = valueCnt;
                                        }
                                    }
                                }
                            }
                        } else {
                            if (frameData.burst && frameData.onset && this.listener != null)
                                this.listener.onError3("检测到音量突变");
                        }

                        // The listener gets every accepted frame's notes, with the total energy
                        // capped at the frame volume.
                        this.listener.onTrackInfo(similarityResult);

                    }
                }else{
                    // Without peaks the previous notes are forgotten and the detector drops its
                    // pending frames.
                    activeKeys = null;
                    player.clearPending(BeatDetector.getFrameSize());
                }

                player.trimHead();
            }
        }
    }

    /**
     * Analyses an echo performance: detects a consistent octave shift, corrects the timing of
     * short shifted runs, measures the beat length, marks notes held too long, then applies timing
     * and evaluates; error 1 is reported when nothing can be measured or evaluation fails.
     */
    public void analyzePerformance(Performance performance) {
        if (capturing) {
            setCapturing(false);
        }
        RecordingInfo info = performance.info;
        SessionScore session = echoController.findSegment(info.bookId, info.pieceId, info.playMode);
        List<NoteEvent> notes = performance.notes;
        List<NotePair> pairs = performance.pairs;
        List<PhraseItem> items = performance.getPhraseItems();
        NoteEvent first = notes.get(0);
        // A leading note is merged into the second: it takes over the start time and links back to
        // it.
        if (first.leading) {
            NoteEvent second = notes.get(1);
            second.previous = first;
            second.startTime = first.startTime;
        }
        HashSet<Integer> flaggedIndices = new HashSet<>();
        HashSet<Integer> type6Indices = new HashSet<>();
        HashSet<Integer> type7Indices = new HashSet<>();
        int itemCount = items.size();
        boolean hasUnplayed = false;
        // Items of type 6 and 7 exclude their notes from the statistics, and a type 7 note also
        // excludes the note before it; type 5 with value 0 records that notes were left unplayed.
        for (int i = 0; i < itemCount; i++) {
            PhraseItem item = items.get(i);
            int type = item.type;
            if (type == 6) {
                type6Indices.add(item.noteIndex);
            } else {
                if (type != 7) {
                    if (type == 5 && item.value == 0) {
                        hasUnplayed = true;
                    }
                    continue;
                }
                type7Indices.add(item.noteIndex);
            }
            flaggedIndices.add(item.noteIndex);
        }
        // note index -> criteria index
        SparseArray<Integer> criteriaByNote = new SparseArray<>();
        int pairCount = pairs.size();
        int twoOctavesUpCount = 0;
        int octaveDownCount = 0;
        int octaveUpCount = 0;
        int checkedCount = 0;
        // Only the first pair of each note position maps it to a criterion.
        for (int i = 0; i < pairCount; i++) {
            NotePair pair = pairs.get(i);
            if (criteriaByNote.indexOfKey(pair.position) < 0) {
                criteriaByNote.append(pair.position, pair.featureIndex);
            }
            if (!flaggedIndices.contains(pair.position)) {
                checkedCount++;
                // The pair's reading flags an octave shift: visibleFlag up, selectedFlag down, hiddenFlag two up.
                Marker marker = (Marker) pair.primaryReading;
                if (marker.visibleFlag) {
                    octaveUpCount++;
                }
                if (marker.selectedFlag) {
                    octaveDownCount++;
                }
                if (marker.hiddenFlag) {
                    twoOctavesUpCount++;
                }
            }
        }
        double checked = checkedCount;
        // The ratios are over pairs whose notes are not excluded; with none checked they are NaN,
        // which never passes the 0.6 tests.
        double octaveUpRatio = octaveUpCount / checked;
        ArrayList<Double> beatLengths = new ArrayList<>();
        int lastNote = notes.size() - 1;
        SoloPiece piece = session.piece;
        double twoOctavesUpRatio = twoOctavesUpCount / checked;
        // Beat lengths slower than 80 % of the tempo are ignored: at 100 bpm the limit is 60000 /
        // 80 = 750 ms.
        double maxBeatLength = 60000.0 / (piece.tempo * 0.8);
        double octaveDownRatio = octaveDownCount / checked;
        double sumSquares = 0.0;
        double sum = 0.0;
        for (int i = 0; i < lastNote; i++) {
            if (!flaggedIndices.contains(i) && !type7Indices.contains(i + 1)) {
                int criteriaIndex = criteriaByNote.get(i, Integer.valueOf(-1));
                // The last note and notes matched to the final criterion give no beat length.
                if (criteriaIndex != -1 && criteriaIndex != session.criteria.size() - 1) {
                    NoteEvent note = notes.get(i);
                    if (note.duration != 0L) {
                        double beats = session.criteria.get(criteriaIndex).getBeats();
                        // Example: 1000 ms over 2 notated beats is 500 ms per beat.
                        double beatLength = note.duration / beats;
                        if (!(beatLength > maxBeatLength)) {
                            beatLengths.add(Double.valueOf(beatLength));
                            sum += beatLength;
                            sumSquares += beatLength * beatLength;
                        }
                    }
                }
            }
        }
        int beatCount = beatLengths.size();
        boolean analyzed;
        if (beatCount < 1) {
            analyzed = false;
        } else {
            TempoAnalysis tempo = new TempoAnalysis();
            session.tempo = tempo;
            // At most one shift is chosen, in the order up, down, two up, each needing more than
            // 60 % of the checked pairs.
            tempo.octaveUp = octaveUpRatio > 0.6;
            if (!tempo.octaveUp) {
                tempo.octaveDown = octaveDownRatio > 0.6;
                if (!tempo.octaveDown) {
                    tempo.twoOctavesUp = twoOctavesUpRatio > 0.6;
                }
            }
            tempo.longNotes = new HashSet<>();
            session.tempo.heldNotes = new SparseArray<>();
            session.tempo.hasUnplayed = hasUnplayed;
            SparseArray<NoteEvent> shiftedNotes = new SparseArray<>();
            int pairTotal = pairs.size();
            TempoAnalysis current = session.tempo;
            // Notes whose pair lacks the chosen shift flag are collected as candidates for
            // correction.
            if (current.octaveUp) {
                for (int i = 0; i < pairTotal; i++) {
                    NotePair pair = pairs.get(i);
                    if (!((Marker) pair.primaryReading).visibleFlag) {
                        NoteEvent note = notes.get(pair.position);
                        shiftedNotes.append(pair.position, note);
                    }
                }
            } else if (current.octaveDown) {
                for (int i = 0; i < pairTotal; i++) {
                    NotePair pair = pairs.get(i);
                    if (!((Marker) pair.primaryReading).selectedFlag) {
                        NoteEvent note = notes.get(pair.position);
                        shiftedNotes.append(pair.position, note);
                    }
                }
            } else if (current.twoOctavesUp) {
                for (int i = 0; i < pairTotal; i++) {
                    NotePair pair = pairs.get(i);
                    if (!((Marker) pair.primaryReading).hiddenFlag) {
                        NoteEvent note = notes.get(pair.position);
                        shiftedNotes.append(pair.position, note);
                    }
                }
            }
            // key numbers to frequencies, relative to middle C (261.63 Hz)
            double lowFrequency = Math.pow(1.0594630943592953, session.piece.lowestKey - 1.5 - 39.0) * 261.63;
            double highFrequency = Math.pow(1.0594630943592953, session.piece.highestKey + 1.5 - 39.0) * 261.63;
            TempoAnalysis shift = session.tempo;
            // Notes outside the shifted range whose shifted frequency is still above its lower
            // bound are collected too. With highestKey 52 the top bound is about 605 Hz, so after
            // an octave up notes above about 302 Hz qualify.
            if (shift.octaveUp) {
                double low = lowFrequency / 2.0;
                double high = highFrequency / 2.0;
                int noteCount = notes.size();
                for (int i = 0; i < noteCount; i++) {
                    NoteEvent note = notes.get(i);
                    double frequency = note.frequency;
                    if (frequency > high && frequency / 2.0 > low) {
                        shiftedNotes.append(i, note);
                    }
                }
            } else if (shift.octaveDown) {
                double low = lowFrequency * 2.0;
                double high = highFrequency * 2.0;
                int noteCount = notes.size();
                for (int i = 0; i < noteCount; i++) {
                    NoteEvent note = notes.get(i);
                    double frequency = note.frequency;
                    if (frequency < low && frequency * 2.0 < high) {
                        shiftedNotes.append(i, note);
                    }
                }
            } else if (shift.twoOctavesUp) {
                double low = lowFrequency / 4.0;
                double high = highFrequency / 4.0;
                int noteCount = notes.size();
                for (int i = 0; i < noteCount; i++) {
                    NoteEvent note = notes.get(i);
                    double frequency = note.frequency;
                    if (frequency > high && frequency / 4.0 > low) {
                        shiftedNotes.append(i, note);
                    }
                }
            }
            int shiftedCount = shiftedNotes.size();
            if (shiftedCount > 0) {
                // split the shifted notes into runs of consecutive, close notes
                ArrayList<NoteGroup> groups = new ArrayList<>();
                NoteGroup group = new NoteGroup();
                groups.add(group);
                int previousIndex = shiftedNotes.keyAt(0);
                NoteEvent firstNote = shiftedNotes.valueAt(0);
                group.add(firstNote, previousIndex, 0.0);
                int i = 1;
                while (i < shiftedCount) {
                    int index = shiftedNotes.keyAt(i);
                    NoteEvent note = shiftedNotes.valueAt(i);
                    // A run breaks at a non-consecutive index or when the note lies 200 ms or more
                    // from the first shifted note.
                    if (index != previousIndex + 1 || NoteEvent.gapBetween(firstNote, note) >= 200L) {
                        group = new NoteGroup();
                        groups.add(group);
                    }
                    group.add(note, index, 0.0);
                    i++;
                    previousIndex = index;
                }
                // Only runs of at most a quarter beat get the factor: 125 ms at 120 bpm.
                double shortLength = 60000.0 / session.piece.tempo / 4.0;
                TempoAnalysis result = session.tempo;
                double factor = result.octaveUp ? 0.5 : result.octaveDown ? 2.0 : result.twoOctavesUp ? 0.25 : 1.0;
                int groupCount = groups.size();
                for (int j = 0; j < groupCount; j++) {
                    NoteGroup run = groups.get(j);
                    if (run.duration <= shortLength) {
                        run.applyFactor(factor);
                    }
                }
            }
            double count = beatCount;
            double mean = sum / count;
            // The beat length is averaged over values within one standard deviation of the mean.
            // For 480, 500, 520 and 700 the mean is 550 and the deviation about 87, so 480, 500
            // and 520 remain and give 500 ms.
            double deviation = Math.sqrt(sumSquares / count - mean * mean);
            double upper = mean + deviation;
            double lower = mean - deviation;
            int inRange = 0;
            double inRangeSum = 0.0;
            for (int i = 0; i < beatCount; i++) {
                double length = beatLengths.get(i);
                if (length >= lower && length <= upper) {
                    inRangeSum += length;
                    inRange++;
                }
            }
            double estimatedBpm = session.estimateBpm(pairs);
            TempoAnalysis analysis = session.tempo;
            double measuredBpm = 60000.0 / (analysis.msPerBeat = inRangeSum / inRange);
            double bpm = session.piece.tempo;
            double estimatedDiff = estimatedBpm - bpm;
            double measuredDiff = measuredBpm - bpm;
            // The session's estimate replaces the measured beat when it is closer to the notated
            // tempo; at 120 bpm a measured 500 ms is exact and is kept against an estimate of 118.
            if (Math.abs(estimatedDiff) < Math.abs(measuredDiff)) {
                analysis.msPerBeat = 60000.0 / estimatedBpm;
            }
            int noteTotal = notes.size();
            for (int i = 0; i < noteTotal; i++) {
                int criteriaIndex = criteriaByNote.get(i, Integer.valueOf(-1));
                if (criteriaIndex != -1) {
                    NoteEvent note = notes.get(i);
                    long duration = note.duration;
                    // A last note without duration uses its end minus start.
                    if (duration == 0L && i == noteTotal - 1) {
                        duration = note.endTime - note.startTime;
                    }
                    // Notes lasting more than 1.3 times their notated beats are flagged: held when
                    // the next criterion continues the note, long otherwise. At 500 ms per beat a
                    // one-beat note of 700 ms gives 1.4.
                    if (duration != 0L && duration / session.tempo.msPerBeat > session.criteria.get(criteriaIndex).getBeats() * 1.3) {
                        if (session.continuedIndices.contains(criteriaIndex + 1)) {
                            session.tempo.heldNotes.append(i, criteriaIndex);
                        } else {
                            session.tempo.longNotes.add(note);
                        }
                    }
                }
            }
            analyzed = true;
        }
        boolean evaluated;
        if (analyzed) {
            // Timing is applied with lastBeatTime and durationSeconds in ms.
            session.applyTiming(lastBeatTime, (long) (durationSeconds * 1000.0));
            evaluated = session.evaluate(performance.notes);
        } else {
            evaluated = false;
        }
        if (!evaluated) {
            reportError(1);
        }
    }

    /**
     * 最终分析报告计算
     */
    public void buildPracticeResult(RecordingResult results, List<PhraseItem> phrases) {
        // The pipeline is paused and reset, and test mode ends, before the result is built.
        audioPlayer.pause();
        RecordingInfo recordingInfo = results.info;
        SessionScore session = echoController.findSegment(recordingInfo.bookId, recordingInfo.pieceId, recordingInfo.playMode);

        if (session != null && InputState.MI_Report_Generated != inputState) {
            inputState = InputState.MI_Report_Generated;
        }

        audioPlayer.reset();
        AppConfig.testMode = false;

        // Unlike the static handleReport, scores are not rescaled here; anything below 60 is error
        // 1.
        if (recordingInfo.totalScore < 60) {
            reportError(1);
            return;
        }

        // 1. 提前取出本次运行的全量判定数据池
        List<PhraseItem> events = results.phraseItems;

        // 2. 收尾与基础元数据注入
        practiceResult.end_time = System.currentTimeMillis();
        practiceResult.book_id = currentPiece.bookId;
        practiceResult.piece_id = currentPiece.pieceId;
        practiceResult.play_mode = mode.ordinal();

        practiceResult.total_score = recordingInfo.totalScore;
        practiceResult.completeness = recordingInfo.completeness;
        practiceResult.pitch_accuracy = recordingInfo.pitchAccuracy;
        practiceResult.beat_accuracy = recordingInfo.beatAccuracy;
        practiceResult.pitch_accuracy = recordingInfo.pitchAccuracy;
        practiceResult.continuity = recordingInfo.continuity;

        practiceResult.total_devi = recordingInfo.totalDeviation;
        practiceResult.all_finished = true;

        // 3. 按类型整理 XSEchoMark 明细数据 (extraData)
        SparseArray<List<XSEchoMark>> mesL = new SparseArray<>();
        int size = events.size();
        for (int i = 0; i < size; i++) {
            PhraseItem item = events.get(i);
            List<XSEchoMark> marks = mesL.get(item.type);
            if (marks == null) {
                marks = new ArrayList<>();
                mesL.put(item.type, marks);
            }
            XSEchoMark mark = new XSEchoMark();
            int criteriaIndex = item.getCriteriaIndex();
            Criteria criteria = session.criteria.get(criteriaIndex);
            NotePosition position = criteria.notePosition();
            int x = position.x;
            if (item.type == 7) {
                x -= 37;
            }
            mark.x = x;
            mark.y = position.y;
            mark.u = criteria.getUnit();
            mark.s = criteria.staff;
            mark.t = item.type;
            marks.add(mark);
        }

        practiceResult.extraData = mesL;

        // 4. 最终结果标记与派发
        practiceResult.recording_path = null;
        practiceResult.error = 0;
        practiceResult.message = "正常生成报告";

        // 5. 将最终打包好的结果回调给客户端
        if (listener != null) {
            // Only the listener receives the result.
            listener.onPracticeResult(practiceResult);
        }
    }

    // Handles one broadcast packet; the prefix of the payload selects the command.
    protected void onBroadcastReceived(final byte[] data, final DatagramPacket packet, final long revTime) throws
            IOException {
        final String address = packet.getAddress().getHostAddress();
        final int port = packet.getPort();
        int length = packet.getLength();
        // The payload is decoded with the platform charset; every occurrence of a tag is later
        // removed with replace, leaving the JSON.
        final String message = new String(data, 0, length);
        String logmsg = "Receive broadcast at " + address + ":" + port + " -- " + message;
        Object bc = null;
        if (message.startsWith("xs_stu_info")) {
            // Teacher side: a student's info goes to the teacher delegate together with the
            // sender's address.
            UnisonTeacherDelegate d = null;
            if (this.teacherDelegateRef != null) {
                d = this.teacherDelegateRef.get();
                bc = d;
            }
            if (bc != null) {
                String json = message.replace("xs_stu_info", "");
                Gson gson = new GsonBuilder().create();
                try {
                    final BCStuInfoCmd cmd = gson.fromJson(json, BCStuInfoCmd.class);
                    if (cmd != null) {
                        d.addStudentInThread(cmd, address);
                    }
                } catch (Exception err) {
                    err.printStackTrace();
                }
            }
            return;
        } else if (message.startsWith("xs_book_info")) {
            if (!isTeacher()) {
                UnisonStudentDelegate sd = null;
                if (this.studentDelegateRef != null) {
                    sd = this.studentDelegateRef.get();
                    bc = sd;
                }
                if (bc != null) {
                    // Student side: the rest of the message goes to the student delegate.
                    sd.setCallTimeLeft(message.replace("xs_book_info", ""));
                }
            }
            return;
        } else if (message.startsWith("xs_unison")) {
            if (isTeacher()) {
                return;
            }
            String json = message.replace("xs_unison", "");
            Gson gson = new GsonBuilder().create();
            try {
                final BCUnisonCmd cmd = gson.fromJson(json, BCUnisonCmd.class);
                bc = cmd;
            } catch (Exception err) {
                err.printStackTrace();
            }
            lastSenderAddress = address;
            if (bc != null) {
                // Commands carrying another ticket are ignored.
                if (((BCUnisonCmd) bc).tk != ticket) {
                    return;
                }
                // Each command id is acted on at its first arrival; a repeat of the same id is
                // dropped and forgets the id, so a third copy would act again.
                if (trackCommandPair(((BCUnisonCmd) bc).i_)) {
                    logmsg = "Command " + ((BCUnisonCmd) bc).i_ + " - b_ : " + ((BCUnisonCmd) bc).b_ + " is skipped";
                    return;
                }
                // Message 31 carries the command to the handler thread, then the record state goes
                // back to the sender.
                eventHandler.sendMessage(eventHandler.obtainMessage(31, bc));
                sendRecordState();
            }
            return;
        } else if (message.startsWith("xs_release")) {
            if (isTeacher()) {
                return;
            }
            String json = message.replace("xs_release", "");
            Gson gson = new GsonBuilder().create();
            try {
                final BCReleaseCmd cmd = gson.fromJson(json, BCReleaseCmd.class);
                bc = cmd;
            } catch (Exception err) {
                err.printStackTrace();
            }
            lastSenderAddress = address;
            if (bc == null) {
                return;
            }
            if (((BCReleaseCmd) bc).tk != ticket) {
                return;
            }
            if (trackCommandPair(((BCReleaseCmd) bc).i_)) {
                logmsg = "Command " + ((BCReleaseCmd) bc).i_ + " - b_ : " + ((BCReleaseCmd) bc).b_ + " is skipped";
                return;
            }
        } else if (message.startsWith("xs_scan_stu")) {
            if (isTeacher()) {
                return;
            }
            // A busy student does not answer the scan; otherwise the reply carries piece name,
            // sequence, ticket, id and picture and goes to the sender's address at port mixMode.
            if (listener != null && listener.isBusy()) {
                return;
            }
            BCStuInfoCmd infoCmd = new BCStuInfoCmd();
            infoCmd.nm = currentPieceName;
            infoCmd.sq = bufferScale;
            infoCmd.tk = ticket;
            infoCmd.id = studentInfo.id;
            infoCmd.pic = studentInfo.pic;
            byte[] replyData = infoCmd.toJsonString().getBytes();
            DatagramPacket replyPacket = new DatagramPacket(replyData, replyData.length, InetAddress.getByName(address), mixMode);
            sendSocket.send(replyPacket);
            return;
        } else if (message.startsWith("xs_set_ticket")) {
            if (isTeacher()) {
                return;
            }
            if (studentInfo == null) {
                return;
            }
            //region xs_set_ticket
            String json = message.replace("xs_set_ticket", "");
            Gson gson = new GsonBuilder().create();
            try {
                final BCStuInfoCmd cmd = gson.fromJson(json, BCStuInfoCmd.class);
                bc = cmd;
            } catch (Exception err) {
                err.printStackTrace();
            }
            if (listener != null && listener.isBusy()) {
                return;
            }
            if (bc == null) {
                return;
            }
            BCStuInfoCmd c = (BCStuInfoCmd) bc;
            // A ticket assignment counts only for the piece this student has open; the values are
            // stored and echoed back with the student's id and picture.
            if (!c.nm.equals(currentPieceName)) {
                return;
            }
            this.saveSyncInfo(c.tk, c.sq, c.tn, c.to);
            c.id = studentInfo.id;
            c.pic = studentInfo.pic;
            byte[] replyData = c.toJsonString().getBytes();
            DatagramPacket replyPacket = new DatagramPacket(replyData, replyData.length, InetAddress.getByName(address), mixMode);
            sendSocket.send(replyPacket);
            //end region xs_set_ticket
            return;
        } else if (message.startsWith("xs_set_param")) {
            if (isTeacher()) {
                return;
            }
            String json = message.replace("xs_set_param", "");
            Gson gson = new GsonBuilder().create();
            try {
                final BCSetParamCmd cmd = gson.fromJson(json, BCSetParamCmd.class);
                bc = cmd;
            } catch (Exception err) {
                err.printStackTrace();
            }
            lastSenderAddress = address;
            if (bc == null) {
                return;
            }
            BCSetParamCmd c = (BCSetParamCmd) bc;
            if (c.tk != ticket) {
                return;
            }
            if (trackCommandPair(c.i_)) {
                logmsg = "Command " + c.i_ + " - b_ : " + c.b_ + " is skipped";
                return;
            }
        } else if (message.startsWith("xs_start_play")) {
            if (isTeacher()) {
                return;
            }
            String json = message.replace("xs_start_play", "");
            Gson gson = new GsonBuilder().create();
            try {
                final BCStartPlayCmd cmd = gson.fromJson(json, BCStartPlayCmd.class);
                bc = cmd;
            } catch (Exception err) {
                err.printStackTrace();
            }
            lastSenderAddress = address;
            if (bc == null) {
                return;
            }
            BCStartPlayCmd c = (BCStartPlayCmd) bc;
            if (c.tk != ticket) {
                return;
            }
            if (trackCommandPair(c.i_)) {
                logmsg = "Command " + c.i_ + " - b_ : " + c.b_ + " is skipped";
                return;
            }
        } else if (message.startsWith("xs_resume_play")) {
            if (isTeacher()) {
                return;
            }
            String json = message.replace("xs_resume_play", "");
            Gson gson = new GsonBuilder().create();
            try {
                final BCResumePlayCmd cmd = gson.fromJson(json, BCResumePlayCmd.class);
                bc = cmd;
            } catch (Exception err) {
                err.printStackTrace();
            }
            lastSenderAddress = address;
            if (bc == null) {
                return;
            }
            BCResumePlayCmd c = (BCResumePlayCmd) bc;
            if (c.tk != ticket) {
                return;
            }
            if (trackCommandPair(c.i_)) {
                logmsg = "Command " + c.i_ + " - b_ : " + c.b_ + " is skipped";
                return;
            }
        } else if (message.startsWith("xs_pause_play")) {
            if (isTeacher()) {
                return;
            }
            String json = message.replace("xs_pause_play", "");
            Gson gson = new GsonBuilder().create();
            try {
                final BCPausePlayCmd cmd = gson.fromJson(json, BCPausePlayCmd.class);
                bc = cmd;
            } catch (Exception err) {
                err.printStackTrace();
            }
            lastSenderAddress = address;
            if (bc == null) {
                return;
            }
            BCPausePlayCmd c = (BCPausePlayCmd) bc;
            if (c.tk != ticket) {
                return;
            }
            if (trackCommandPair(c.i_)) {
                logmsg = "Command " + c.i_ + " - b_ : " + c.b_ + " is skipped";
                return;
            }
        } else if (message.startsWith("xs_reset_play")) {
            if (isTeacher()) {
                return;
            }
            String json = message.replace("xs_reset_play", "");
            Gson gson = new GsonBuilder().create();
            try {
                final BCResetPlayCmd cmd = gson.fromJson(json, BCResetPlayCmd.class);
                bc = cmd;
            } catch (Exception err) {
                err.printStackTrace();
            }
            lastSenderAddress = address;
            if (bc == null) {
                return;
            }
            BCResetPlayCmd c = (BCResetPlayCmd) bc;
            if (c.tk != ticket) {
                return;
            }
            if (trackCommandPair(c.i_)) {
                logmsg = "Command " + c.i_ + " - b_ : " + c.b_ + " is skipped";
                return;
            }
        } else if (message.startsWith("xs_shift_voice")) {
            if (isTeacher()) {
                return;
            }
            String json = message.replace("xs_shift_voice", "");
            Gson gson = new GsonBuilder().create();
            try {
                final BCChangeVoiceCmd cmd = gson.fromJson(json, BCChangeVoiceCmd.class);
                bc = cmd;
            } catch (Exception err) {
                err.printStackTrace();
            }
            lastSenderAddress = address;
            if (bc == null) {
                return;
            }
            BCChangeVoiceCmd c = (BCChangeVoiceCmd) bc;
            if (c.tk != ticket) {
                return;
            }
            if (trackCommandPair(c.i_)) {
                logmsg = "Command " + c.i_ + " - b_ : " + c.b_ + " is skipped";
                return;
            }
        } else if (message.startsWith("xs_scroll_score")) {
            if (isTeacher()) {
                return;
            }
            String json = message.replace("xs_scroll_score", "");
            Gson gson = new GsonBuilder().create();
            try {
                final BCScrollScoreCmd cmd = gson.fromJson(json, BCScrollScoreCmd.class);
                bc = cmd;
            } catch (Exception err) {
                err.printStackTrace();
            }
            lastSenderAddress = address;
            if (bc == null) {
                return;
            }
            BCScrollScoreCmd c = (BCScrollScoreCmd) bc;
            if (c.tk != ticket) {
                return;
            }
            if (trackCommandPair(c.i_)) {
                logmsg = "Command " + c.i_ + " - b_ : " + c.b_ + " is skipped";
                return;
            }
        } else if (message.startsWith("xs_sync_play")) {
            if (isTeacher()) {
                return;
            }
            String json = message.replace("xs_sync_play", "");
            Gson gson = new GsonBuilder().create();
            try {
                BCSyncPlayCmd cmd = gson.fromJson(json, BCSyncPlayCmd.class);
                bc = cmd;
            } catch (Exception err) {
                err.printStackTrace();
            }
            lastSenderAddress = address;
            if (bc == null) {
                return;
            }
            BCSyncPlayCmd c = (BCSyncPlayCmd) bc;
            if (c.tk != ticket) {
                return;
            }
            // Without a listener the sync command is posted like any unison command; otherwise the
            // listener decides whether to follow it.
            if (listener == null) {
                eventHandler.sendMessage(eventHandler.obtainMessage(31, bc));
            } else if (listener.acceptSyncPlay(c)) {
                listener.syncPlay(c);
            }
            // nr 1 asks for the record state in reply.
            if (c.nr == 1) {
                if (listener != null) {
                    sendRecordState();
                }
            }
            return;
        } else if (message.startsWith("xs_test_alive")) {
            if (isTeacher()) {
                return;
            }
            if (listener == null) {
                return;
            }
            // A probe carries the ticket after a bar; only the matching ticket gets the record
            // state back.
            String tick = message.replace("xs_test_alive|", "");
            boolean alive = false;
            try {
                final int insttick = Integer.parseInt(tick);
                if (insttick == ticket) {
                    alive = true;
                }
            } catch (Exception err) {
                err.printStackTrace();
            }
            if (!alive) {
                return;
            }
            lastSenderAddress = address;
            sendRecordState();
            return;
        } else if (message.startsWith("xs_ret_rec")) {
            if (isTeacher()) {
                //region xs_ret_rec
                String state = message.replace("xs_ret_rec|", "");
                try {
                    int intState = Integer.parseInt(state);
                    if (listener != null) {
                        listener.onRecordState(intState);
                    }
                } catch (Exception err) {
                    err.printStackTrace();
                }
                //end region xs_ret_rec
            }
            return;
        } else if (message.startsWith("xs_sync_time")) {
            if (isTeacher()) {
                // Echo the request with the receive and send times
                String req = message + "|" + ((int) (revTime - TimeConstants.EPOCH_MILLIS)) + "|" + ((int) (System.currentTimeMillis() - TimeConstants.EPOCH_MILLIS));
                byte[] resp = req.getBytes();
                DatagramPacket respPacket = new DatagramPacket(resp, resp.length, InetAddress.getByName(address), mixMode);
                sendSocket.send(respPacket);
            } else {
                // Estimate the clock offset to the teacher from the round trip
                boolean flag = false;
                try {
                    String[] timeElems = message.split("\\|");
                    int query = Integer.parseInt(timeElems[1]);
                    int resp = Integer.parseInt(timeElems[2]);
                    int teacherTime = Integer.parseInt(timeElems[3]);
                    int currentTime = ((int) (revTime - TimeConstants.EPOCH_MILLIS));
                    // With student send t1, teacher receive t2, teacher send t3 and local receive
                    // t4 the offset is (t4 + t1 - t3 - t2) / 2, local minus teacher. For 1000,
                    // 1550, 1560, 1110 it is -500, and the round trip t4 - t1 is 110.
                    currentStep = (currentTime + query - (teacherTime + resp)) / 2;
                    logmsg = "revTime: " + revTime + ", m_TimeDiffToTeacher:" + currentStep;
                    hitCount = (currentTime - query);
                    if (hitCount < 0) {
                        hitCount = -hitCount;
                    }
                    logmsg = "sync time pres: " + hitCount;
                    flag = true;
                } catch (Exception e) {
                    hitCount = 2000;
                    e.printStackTrace();
                    flag = false;
                }
                // Only a parsed round adds its offset to the samples.
                if (flag) {
                    expectedNotes.add(currentStep);
                }
                // A round trip over 20 ms is retried until the third round, then the collected
                // offsets are averaged; a faster one keeps the latest offset and schedules the
                // next sync 15 minutes later.
                if (hitCount > 20) {
                    syncAttempts += 1;
                    if (syncAttempts < 3) {
                        sendSyncTime();
                        return;
                    } else {
                        int n = expectedNotes.size();
                        // No usable sample: the offset is 0 and the sync is reported as failed.
                        if (n <= 0) {
                            currentStep = 0;
                            if (listener != null) {
                                listener.onTimeSynced(currentStep, hitCount, false);
                            }
                            return;
                        }
                        int sum = 0;
                        for (int i = 0; i < n; i++) {
                            sum += expectedNotes.get(i);
                        }
                        currentStep = sum / n;
                        logmsg = "Average time diff: " + currentStep;
                    }
                } else {
                    long nextSyncTime = System.currentTimeMillis() + 15 * 60 * 1000;
                    lastTimestamp = nextSyncTime;
                }
                if (listener != null) {
                    listener.onTimeSynced(currentStep, hitCount, true);
                }
            }
            return;
        } else if (message.startsWith("xs_doodle_act")) {
            if (isTeacher()) {
                return;
            }
            String json = message.replace("xs_doodle_act", "");
            Gson gson = new GsonBuilder().create();
            try {
                final BCDoodleActionCmd cmd = gson.fromJson(json, BCDoodleActionCmd.class);
                bc = cmd;
            } catch (Exception err) {
                err.printStackTrace();
            }
            lastSenderAddress = address;
            if (bc == null) {
                return;
            }
            BCDoodleActionCmd c = (BCDoodleActionCmd) bc;
            if (c.tk != ticket) {
                return;
            }
            if (trackCommandPair(c.i_)) {
                logmsg = "Command " + c.i_ + " - b_ : " + c.b_ + " is skipped";
                return;
            }
        } else if (message.startsWith("xs_rec_nl")) {
            if (isTeacher()) {
                //region xs_rec_nl
                String json = message.replace("xs_rec_nl", "");
                Gson gson = new GsonBuilder().create();
                try {
                    RetRecogNLCmd cmd = gson.fromJson(json, RetRecogNLCmd.class);
                    bc = cmd;
                } catch (Exception err) {
                    err.printStackTrace();
                }
                if (bc != null) {
                    RetRecogNLCmd c = (RetRecogNLCmd) bc;
                    if (c.tk != ticket) {
                        return;
                    }
                    long cmdId = c.i_;
                    // The teacher drops the second copy of each reply with the same toggle as
                    // trackCommandPair, keyed by sequence and command id.
                    String key = c.sq + "|" + cmdId;
                    boolean skip = false;
                    if (seenKeys.contains(key)) {
                        seenKeys.remove(key);
                        logmsg = "Unpaired replies: " + seenKeys.toString();
                        //contains seq|cmdid - skip the reply
                        skip = true;
                    } else {
                        seenKeys.add(key);
                    }
                    if (skip) {
                        logmsg = "Reply " + c.i_ + " - sq : " + c.sq + " - b_ : " + c.b_ + " is skipped";
                        return;
                    }
                }
                //end region xs_rec_nl
            }
            return;
        } else {
            return;
        }
        // Release, set param, start, resume, pause and reset play, shift voice, scroll score and
        // doodle commands reach this line after their ticket and repeat checks.
        eventHandler.sendMessage(eventHandler.obtainMessage(31, bc));
    }

    /**
     * Re-aligns a phrase take: drops pitches that only ring on, aligns the filtered frames with
     * the criteria through BeatGrouper, turns the kept paths into per-frame windows of allowed
     * criteria indices and feeds the sequencer again before reporting. Without an alignment it
     * falls back to startRecognition on all frames.
     */
    protected void regroupNotes(boolean z, boolean z2) {
        this.filteredNotes = new ArrayList<>();
        int size = this.allSegments.size();
        Frame previous = null;
        int i = 0;
        while (true) {
            if (i >= size) {
                break;
            }
            Frame frame = this.allSegments.get(i);
            frame.index = i;
            // drop pitches that only ring on from the previous frame
            if (previous != null && !previous.isRest && !frame.isRest) {
                NoiseFloor floor = this.noiseFloor;
                // Removals are collected first so that frame.activeIds is not changed while it is
                // being iterated. The heard keys are the frame's active ids, which the aligner reads.
                HashSet<Integer> hashSet = new HashSet();
                for (Integer i2 : frame.activeIds) {
                    int pitch = i2;
                    if (previous.activeIds.contains(pitch)) {
                        double level = frame.levels.get(pitch).doubleValue();
                        // A pitch carried over from the previous frame is removed when it is below
                        // the noise floor plus 0.75, weaker than before and under half of its
                        // previous energy.
                        if (level < (floor.level(pitch) + 0.75d) && level < previous.levels.get(pitch).doubleValue() && frame.energy(pitch) < previous.energy(pitch) / 2.0) {
                            hashSet.add(pitch);
                        }
                    }
                }
                if (hashSet.size() > 0) {
                    frame.activeIds.removeAll(hashSet);
                }
            }
            // Rests are kept; other frames only while a pitch remains.
            if (frame.isRest || frame.activeIds.size() > 0) {
                this.filteredNotes.add(frame);
            }
            i++;
            previous = frame;
        }
        PlaybackQueue queue = this.activeSequencer;

        for (int i3 = 0; i3 < queue.slots.size(); i3++) {
            // The slots are marked as grouped before the frames are fed again.
            queue.slots.get(i3).setGrouped(true);
        }
        computeDurations(this.filteredNotes);
        com.zennolia.xsrmservice.segment.BeatGrouper grouper = new com.zennolia.xsrmservice.segment.BeatGrouper(this.noteList, this.filteredNotes, this.currentIndex);
        if (grouper.align()) {
            List<com.zennolia.xsrmservice.model.Path2> paths = grouper.getPaths();
            HashSet<Integer> hashSet2 = new HashSet();
            HashMap<com.zennolia.xsrmservice.model.Path2, com.zennolia.xsrmservice.segment.Cluster> hashMap = new HashMap<>();
            List<com.zennolia.xsrmservice.segment.Cluster> clusters = com.zennolia.xsrmservice.segment.BeatGrouper.cluster(paths);
            int size2 = clusters.size();
            for (int i4 = 0; i4 < size2; i4++) {
                com.zennolia.xsrmservice.segment.Cluster cluster = clusters.get(i4);
                int size3 = cluster.items.size();
                for (int i5 = 0; i5 < size3; i5++) {
                    com.zennolia.xsrmservice.model.Path2 path2 = cluster.items.get(i5);
                    hashMap.put(path2, cluster);
                    // Paths in clusters with more than 9 points are protected from being dropped.
                    if (cluster.pointCount > 9) {
                        hashSet2.add(path2.index);
                    }
                }
            }
            List<com.zennolia.xsrmservice.model.Path2> arrayList = new ArrayList<>(paths);
            // Natural order: longest paths first, then highest score.
            arrayList.sort(null);
            int size4 = arrayList.size();
            HashSet<Integer> hashSet3 = new HashSet();
            int i7 = 0;
            for (int p = 0; p < size4; p++) {
                com.zennolia.xsrmservice.model.Path2 path = arrayList.get(p);
                int f = path.index;
                if (f < i7) {
                    i7 = f;
                }
                int size5 = path.notes.size();

                for (int k = 0; k < size5; k++) {
                    hashSet3.add(path.notes.get(k).featureIndex);
                }
            }
            // The number of distinct criteria the paths match is the base for the coverage test.
            double size6 = hashSet3.size();
            hashSet3.clear();
            // keep the leading paths that together cover 85% of the matched notes
            int coveredEnd = size4;
            // Paths are taken in sorted order until 85 % of that number is covered, 34 of 40 for
            // example; each taken path also protects the other paths of its cluster.
            for (int p = 0; p < size4; p++) {
                com.zennolia.xsrmservice.model.Path2 path = arrayList.get(p);
                hashSet2.add(path.index);
                com.zennolia.xsrmservice.segment.Cluster cVar = hashMap.get(path);
                if (cVar != null) {
                    int size7 = cVar.items.size();

                    for (int k = 0; k < size7; k++) {
                        hashSet2.add(cVar.items.get(k).index);
                    }
                }
                int size8 = path.notes.size();

                for (int k = 0; k < size8; k++) {
                    hashSet3.add(path.notes.get(k).featureIndex);
                }
                if (hashSet3.size() / size6 >= 0.85) {
                    coveredEnd = p + 1;
                    break;
                }
            }
            HashSet<Integer> hashSet4 = new HashSet();
            // Later paths that nothing protected are dropped.
            for (int size9 = coveredEnd; size9 < size4; size9++) {
                com.zennolia.xsrmservice.model.Path2 path = arrayList.get(size9);
                if (!hashSet2.contains(path.index)) {
                    hashSet4.add(path.index);
                }
            }
            hashSet4.removeAll(hashSet2);
            if (paths.get(paths.size() - 1).index == i7) {
                hashSet4.remove(i7);
            }
            List<Integer> arrayList2 = new ArrayList<>();
            List<BeatMatcher.BeatWindow> arrayList3 = new ArrayList<>();
            int size10 = this.filteredNotes.size();

            for (int n = 0; n < size10; n++) {
                arrayList3.add(new BeatMatcher.BeatWindow());
                arrayList2.add(-1);
            }
            SparseArray<Integer> sparseArray = new SparseArray<>();
            int size11 = arrayList.size();

            // The first pairing of a frame fixes its window and records the criterion index; a
            // different later pairing widens the window and clears the index. A frame paired with
            // 12 and then 14 gets 12..14 and index -1.
            for (int n = 0; n < size11; n++) {
                com.zennolia.xsrmservice.model.Path2 path = arrayList.get(n);
                if (!hashSet4.contains(path.index)) {
                    int size12 = path.notes.size();

                    for (int k = 0; k < size12; k++) {
                        NotePair pair = path.notes.get(k);
                        int i8 = pair.position;
                        int i9 = pair.featureIndex;
                        // Paths are visited in sorted order, so when two kept paths pair the same
                        // segment, the later one's note wins in sparseArray while its window still
                        // spans both.
                        sparseArray.put(i8, i9);
                        BeatMatcher.BeatWindow pairInfo = arrayList3.get(i8);
                        if (pairInfo.fixed) {
                            if (i9 < pairInfo.min) {
                                pairInfo.min = i9;
                            }
                            if (i9 > pairInfo.max) {
                                pairInfo.max = i9;
                            }
                            if (pairInfo.min != pairInfo.max) {
                                arrayList2.set(i8, -1);
                            }
                        } else {
                            pairInfo.fixed = true;
                            pairInfo.min = i9;
                            pairInfo.max = i9;
                            arrayList2.set(i8, i9);
                        }
                    }
                }
            }
            int size13 = sparseArray.size();
            // extrapolate ranges for segments before the first match
            if (size13 > 0) {
                // Frames before the first match get windows from their own index to the index
                // shifted by the first match's offset. With frame 3 matched to criterion 5 (offset
                // 2), frame 0 gets 0..2 and frame 1 gets 1..3; a negative offset is clamped at 0.
                int keyAt = sparseArray.keyAt(0);
                if (keyAt > 0) {
                    int intValue = sparseArray.valueAt(0) - keyAt;
                    for (int i12 = 0; i12 < keyAt; i12++) {
                        BeatMatcher.BeatWindow leadInfo = arrayList3.get(i12);
                        leadInfo.fixed = true;
                        int i13 = i12 + 0;
                        if (i13 < 0) {
                            i13 = 0;
                        }
                        int i14 = i12 + intValue;
                        if (i14 < 0) {
                            i14 = 0;
                        }
                        if (i13 <= i14) {
                            leadInfo.min = i13;
                            leadInfo.max = i14;
                        } else {
                            leadInfo.min = i14;
                            leadInfo.max = i13;
                        }
                    }
                }
            }
            // fill the gaps between matched segments with the range spanned by their neighbours
            int i15 = size13 - 1;
            // Frames between two matches get the union of their neighbours' windows: between frame
            // 4 at 10..10 and frame 7 at 13..14, frames 5 and 6 get 10..14.
            for (int i16 = 0; i16 < i15; i16++) {
                int keyAt2 = sparseArray.keyAt(i16);
                int keyAt3 = sparseArray.keyAt(i16 + 1);
                if (keyAt3 - keyAt2 > 1) {
                    BeatMatcher.BeatWindow startInfo = arrayList3.get(keyAt2);
                    BeatMatcher.BeatWindow endInfo = arrayList3.get(keyAt3);
                    int i17 = startInfo.min;
                    int i18 = endInfo.min;
                    if (i18 < i17) {
                        i17 = i18;
                    }
                    int i19 = endInfo.max;
                    int i20 = startInfo.max;
                    if (i20 <= i19) {
                        i20 = i19;
                    }
                    for (int i21 = keyAt2 + 1; i21 < keyAt3; i21++) {
                        BeatMatcher.BeatWindow gapInfo = arrayList3.get(i21);
                        gapInfo.fixed = true;
                        if (i17 <= i20) {
                            gapInfo.min = i17;
                            gapInfo.max = i20;
                        } else {
                            gapInfo.min = i20;
                            gapInfo.max = i17;
                        }
                    }
                }
            }
            // Example: 8 distinct pitch sets give 4 groups, and 40 criteria give a range of 40 / 4
            // / 2 = 5, or 7 when there are 60 frames.
            int countDistinctPitches = countDistinctPitches(this.noteList) / 2;
            if (countDistinctPitches == 0) {
                countDistinctPitches = 1;
            }
            int size14 = this.noteList.size();
            int i23 = (size14 / countDistinctPitches) / 2;
            if (size10 > size14) {
                i23 = (size10 / countDistinctPitches) / 2;
            }
            String str = "beatRange: " + i23;
            this.activeSequencer.setBeatRange(i23, countDistinctPitches);
            int keyAt4 = size13 > 0 ? sparseArray.keyAt(i15) : -1;
            // Frames after the last match get an open window: the last match's offset and the beat
            // range.
            if (size13 > 0 && keyAt4 < size10 - 1) {
                int intValue2 = sparseArray.valueAt(i15);
                for (int i24 = keyAt4 + 1; i24 < size10; i24++) {
                    BeatMatcher.BeatWindow tailInfo = arrayList3.get(i24);
                    tailInfo.fixed = false;
                    tailInfo.offset = intValue2 - keyAt4;
                    tailInfo.range = i23;
                }
            }
            PlaybackQueue rangeQueue = this.activeSequencer;
            rangeQueue.setBeatWindows(arrayList3);

            PlaybackQueue indexQueue = this.activeSequencer;

            for (int i25 = 0; i25 < indexQueue.slots.size(); i25++) {
                indexQueue.slots.get(i25).setNoteIndices(arrayList2);
            }
            PlaybackQueue frameQueue = this.activeSequencer;
            List<Frame> list2 = this.allSegments;

            for (int i26 = 0; i26 < frameQueue.slots.size(); i26++) {
                frameQueue.slots.get(i26).setFrames(list2);
            }
            // A true return from feed stops without a report; a frame with no match advances the
            // sequencer while entries are pending.
            for (int n = 0; n < size10; n++) {
                Frame note = this.filteredNotes.get(n);
                if (this.activeSequencer.feed(note, false)) {
                    return;
                }
                if (!this.activeSequencer.hasMatch() && this.activeSequencer.hasPending()) {
                    this.activeSequencer.advance();
                }
            }
            this.inputState = InputState.MI_No_Input;
            this.lastSequencer = this.activeSequencer;
            this.pendingNotes = this.noteList;
            this.activeSegments = this.filteredNotes;
            // The aligned frames and criteria become the report input, reported with evaluation
            // on.
            handleReport(true, false);
            return;
        }
        computeDurations(this.allSegments);
        startRecognition(z, z2, this.activeSequencer, this.noteList, this.allSegments);
    }

    /**
     * Writes the take as an XML test case for MIDI replay (device summary, piece and mode ids,
     * listener state, volume and pitch settings, the event timestamps, options and sound file
     * name), closes the stream and writes the events as a MIDI file into the cache directory.
     */
    public boolean exportTestCase(FileOutputStream fileOutputStream, String str, List<com.zennolia.xsrmservice.midi.MidiEvent> list) throws IOException {
        if (this.eventHandler == null) {
            return false;
        }
        XmlSerializer serializer = Xml.newSerializer();
        String property = System.getProperty("line.separator");
        serializer.setOutput(fileOutputStream, "UTF-8");
        serializer.startDocument("UTF-8", true);
        serializer.text(property);
        serializer.startTag(null, "testcase");
        serializer.text(property);
        serializer.startTag(null, "comments");
        AudioManager audioManager = (AudioManager) this.context.getSystemService("audio");
        // Stream 3 is AudioManager.STREAM_MUSIC, the stream exportXml names.
        int streamMaxVolume = audioManager.getStreamMaxVolume(3);
        int streamVolume = audioManager.getStreamVolume(3);
        serializer.text("SDK: " + XSRMService.getVersion() + ", Device: " + Build.BRAND + "(" + Build.MODEL + "), App: " + this.context.getPackageName() + ", Sys Vol: " + String.valueOf(streamVolume) + "(" + String.valueOf(streamMaxVolume) + ")");
        serializer.endTag(null, "comments");
        serializer.text(property);
        serializer.startTag(null, "midi");
        // "1" makes loadTestCase take its MIDI branch.
        serializer.text("1");
        serializer.endTag(null, "midi");
        serializer.text(property);
        serializer.startTag(null, "book_id");
        serializer.text(String.format("%d", this.currentPiece.bookId));
        serializer.endTag(null, "book_id");
        serializer.text(property);
        serializer.startTag(null, "piece_id");
        serializer.text(String.format("%d", this.currentPiece.pieceId));
        serializer.endTag(null, "piece_id");
        serializer.text(property);
        serializer.startTag(null, "play_mode");
        serializer.text(String.format("%d", this.mode.ordinal()));
        serializer.endTag(null, "play_mode");
        serializer.text(property);
        serializer.startTag(null, "hand_mode");
        serializer.text(String.format("%d", this.currentIndex));
        serializer.endTag(null, "hand_mode");
        serializer.text(property);
        serializer.startTag(null, "task_index");
        serializer.text(String.format("%d", this.loopCount));
        serializer.endTag(null, "task_index");
        serializer.text(property);
        this.listener.writeState(serializer);
        serializer.startTag(null, "volume_scale");
        serializer.text(String.format("%.3f", ToleranceConfig.volumeScale));
        serializer.endTag(null, "volume_scale");
        serializer.text(property);
        serializer.startTag(null, "volume_gain");
        serializer.text(String.format("%.3f", this.volume));
        serializer.endTag(null, "volume_gain");
        serializer.text(property);
        serializer.startTag(null, "pitch_factor");
        serializer.text(String.format("%.8f", this.pitchFactor));
        serializer.endTag(null, "pitch_factor");
        serializer.text(property);
        int i = MidiController.DEFAULT_FLAGS;
        String str2 = "" + "    ";
        String str3 = str2 + "    ";
        serializer.text("");
        serializer.startTag(null, "midi_events");
        serializer.text(property);
        for (int i2 = 0; i2 < list.size(); i2++) {
            com.zennolia.xsrmservice.midi.MidiEvent event = list.get(i2);
            serializer.text(str2);
            serializer.startTag(null, "midi_event");
            serializer.text(property);
            serializer.text(str3);
            serializer.startTag(null, "timestamp");
            // Only the timestamps are written; loadTestCase reads one timestamp per midi_event.
            serializer.text(String.valueOf(event.timestamp));
            serializer.endTag(null, "timestamp");
            serializer.text(property);
            serializer.text(str2);
            serializer.endTag(null, "midi_event");
            serializer.text(property);
        }
        serializer.text("");
        serializer.endTag(null, "midi_events");
        serializer.text(property);
        writeOptionsXml(serializer);
        serializer.startTag(null, "sound_file");
        serializer.text(str);
        serializer.endTag(null, "sound_file");
        serializer.endTag(null, "testcase");
        serializer.text(property);
        serializer.endDocument();
        fileOutputStream.flush();
        // The stream is closed here, so callers must not write to it afterwards.
        fileOutputStream.close();
        Date exportDate = com.zennolia.xsrmservice.model.ChartUtils.scratchDate;
        File file = new File(com.zennolia.xsrmservice.detect.CacheCleaner.getCachePath());
        if (!file.exists()) {
            file.mkdir();
        }
        com.zennolia.xsrmservice.model.ChartUtils.writeMidiFile(new File(file, str).getAbsolutePath(), list, 4, 4, 62.5d);
        return true;
    }

    /**
     * Stores the piece, the hand selection (currentIndex), the loop count and the criteria, and
     * decides whether low notes are checked. POST instruments and electronic score play also get a
     * sequencer and, for multi-section pieces, a section tracker; microphone phrase modes get a
     * SegmentBuffer. Returns false only when piece or criteria are null.
     */
    public boolean startPlayback(SoloPiece info, List<Criteria> durations, int indexBegin, int numLoops) {
        if (info == null || durations == null) {
            return false;
        }
        this.currentPiece = info;
        this.currentIndex = indexBegin;
        this.loopCount = numLoops;
        this.noteList = durations;
        // The shared ids 0..14 are created once and kept in a static set shared by all sessions.
        if (BinSlots.sharedIds == null) {
            BinSlots.sharedIds = new HashSet<>();
            for (int i = 0; i < 15; i++) {
                BinSlots.sharedIds.add(Integer.valueOf(i));
            }
        }
        boolean low = false;
        Set<Integer> ids = BinSlots.sharedIds;
        Date today = ChartUtils.scratchDate;
        int j = 0;
        int m = this.noteList.size();
        while (true) {
            if (j >= m) {
                break;
            }
            Criteria gr = this.noteList.get(j);
            boolean found = false;
            // Bit 1 of currentIndex selects the primary criteria, bit 2 the secondary, so 3 checks
            // both. Entries without flag 8 are intersected with the shared ids, and the first with
            // flag 16 turns on beatCheckEnabled.
            if ((this.currentIndex & 1) != 0 && gr.primary != null && gr.primary.enabledIds != null) {
                if (!gr.primary.hasFlag8()) {
                    gr.primary.applyIntersection(ids);
                }
                found = gr.primary.hasFlag16();
            }
            if (!found && (this.currentIndex & 2) != 0 && gr.secondary != null && gr.secondary.enabledIds != null) {
                if (!gr.secondary.hasFlag8()) {
                    gr.secondary.applyIntersection(ids);
                }
                found = gr.secondary.hasFlag16();
            }
            if (found) {
                low = true;
                break;
            }
            j++;
        }
        this.beatCheckEnabled = low;
        if (low) {
            String str = "m_DetectLowNotes: " + this.beatCheckEnabled;
        }
        boolean scorePlaySvg = this.instrument == XSServiceEnums.InstrumentType.XS_Electronic_Piano_REAL && this.requestedMode == XSServiceEnums.PracticeMode.SCORE_PLAY_SVG_REAL;
        if (this.instrument == XSServiceEnums.InstrumentType.XS_Acoustic_Piano_POST || this.instrument == XSServiceEnums.InstrumentType.XS_Electronic_Piano_POST || scorePlaySvg) {
            this.lastEventTime = System.currentTimeMillis();
            // The tolerance is static: 0.05 for score play on the SVG score, 0.15 otherwise, for
            // every TrackSlot.
            TrackSlot.tolerance = scorePlaySvg ? 0.05d : 0.15d;
            boolean manualScore = !scorePlaySvg;
            this.activeSequencer = new PlaybackQueue(this.currentPiece, this.noteList, this.currentIndex, this.loopCount, this.audioProcessor, new PlaybackQueueCallback(this));
            this.retryCount = 0;
            XSServiceEnums.PracticeMode post_mode = this.requestedMode;
            for (int ch = 0; ch < this.activeSequencer.slots.size(); ch++) {
                this.activeSequencer.slots.get(ch).setMode(post_mode);
            }
            this.activeSequencer.setStartIndex(0);
            if (this.activeSequencer.slots != null) {
                for (int ch2 = 0; ch2 < this.activeSequencer.slots.size(); ch2++) {
                    this.activeSequencer.slots.get(ch2).setEnabled(false);
                }
            }
            // Every slot starts with an offset of half the criteria count.
            int slotOffset = this.noteList.size() / 2;
            for (int ch4 = 0; ch4 < this.activeSequencer.slots.size(); ch4++) {
                this.activeSequencer.slots.get(ch4).setOffset(slotOffset);
            }
            this.lastSequencer = this.activeSequencer;
            int j2 = 0;
            boolean multiSection = false;
            while (true) {
                // A piece has several sections when two neighbouring criteria differ in
                // startIndex.
                if (j2 >= this.noteList.size() - 1) {
                    break;
                } else if (this.noteList.get(j2).startIndex != this.noteList.get(j2 + 1).startIndex) {
                    multiSection = true;
                    break;
                } else {
                    j2++;
                }
            }
            this.noteSelector = null;
            // The section tracker is built only for multi-section POST pieces. MUSIC_PERFORM_AI
            // gets one solver per section; the other modes one standalone solver over all
            // criteria.
            if (multiSection && manualScore) {
                this.noteSelector = new Voice();
                if (isMusicPerform()) {
                    Voice tracker = this.noteSelector;
                    int section = this.noteList.get(0).startIndex;
                    tracker.minIndex = section;
                    // One solver per section; every later section also starts with the note just before it.
                    List<Criteria> group = new ArrayList<>();
                    Criteria previous = null;
                    int leadIndex = 0;
                    boolean continued = false;
                    for (int k = 0; k < this.noteList.size(); k++) {
                        Criteria current = this.noteList.get(k);
                        // Example: criteria 0..2 in section 10 and 3..4 in section 20 give
                        // tracks[10] over criteria 0..2 and tracks[20] over criteria 2..4, with
                        // leadIndex 2 and openEnded on.
                        if (current.startIndex == section) {
                            group.add(current);
                        } else {
                            Matrix2 solver = new Matrix2(group, this.currentIndex);
                            solver.standalone = false;
                            solver.openEnded = continued;
                            solver.leadIndex = leadIndex;
                            tracker.tracks.put(section, solver);
                            solver.lead = section;
                            List<Criteria> next = new ArrayList<>();
                            section = current.startIndex;
                            next.add(previous);
                            next.add(current);
                            leadIndex = k - 1;
                            continued = true;
                            group = next;
                        }
                        previous = current;
                    }
                    Matrix2 lastSolver = new Matrix2(group, this.currentIndex);
                    lastSolver.standalone = false;
                    lastSolver.openEnded = continued;
                    lastSolver.leadIndex = leadIndex;
                    lastSolver.lead = section;
                    tracker.tracks.put(section, lastSolver);
                    tracker.maxIndex = section;
                    tracker.bestTrack = tracker.minIndex;
                    tracker.bestBeat = 0;
                    tracker.updateBestCandidates();
                    this.noteSelector.callback = new PatternTrackerCallback(this);
                } else {
                    this.noteSelector.matcher = new Matrix2(this.noteList, this.currentIndex);
                    this.noteSelector.matcher.standalone = true;
                }
                // The piece gain scales every solver.
                double scaleFactor = this.currentPiece.gain;
                Matrix2 solver = this.noteSelector.matcher;
                if (solver != null) {
                    solver.setScale(scaleFactor);
                }
                for (int ch3 = 0; ch3 < this.noteSelector.tracks.size(); ch3++) {
                    this.noteSelector.tracks.valueAt(ch3).setScale(scaleFactor);
                }
                // Timing state of processSegment starts over for the new piece.
                this.firstTick = 0L;
                this.lastMatchTime = 0L;
                this.elapsedTime = 0L;
                this.durationOffset = 0L;
            }
        }
        // Microphone phrase modes: segments from the buffer reach processSegment with eventRole
        // false, and its tone curve replaces audioOutput for the recorder startPipeline creates.
        if (isPhraseMode() && !this.isElectronic) {
            this.audioPlayer2 = new SegmentBuffer(new ToneListener() {
                @Override
                public void onData(FrameData poly) {
                }

                @Override
                public void onFrame(Frame frame) {
                    PracticeSession.this.processSegment(frame, false);
                }

                @Override
                public void onReset() {
                }
            }, 48000);
            this.audioOutput = this.audioPlayer2.build();
        }
        return true;
    }

    /**
     * Stores the piece and its hand mode; only echo mode builds the pipeline, the echo tracker and
     * the timing values, and both paths return true unless song is null.
     */
    public boolean setSong(SoloPiece song) {
        if (song == null) {
            return false;
        }
        this.currentPiece = song;
        this.currentIndex = song.handMode;
        double tempoBpm = song.tempo;
        if (this.mode == XSServiceEnums.PracticeMode.INTELLI_ECHO) {
            double beatUnit = 1.0d;
            if (song.beatUnit == 8) {
                beatUnit = 2.0d;
            }
            if (song.beatUnit == 16) {
                beatUnit = 4.0d;
            }
            // echoDelayMs is two measures: in 3/8 at 90 bpm, 3 * 60 / 2 * 2 / 90 * 1000 = 2000 ms.
            this.echoDelayMs = (long) (song.beatsPerMeasure * 60.0d / beatUnit * 2.0d / tempoBpm * 1000.0d);
            this.audioPlayer = new VoicePipeline(this, 48000, (int) tempoBpm);
            this.audioOutput = this.audioPlayer.getPitchDetector();
            ArrayList<SoloPiece> songs = new ArrayList<>();
            songs.add(this.currentPiece);
            this.echoController = new PhraseTracker(songs, this.audioProcessor, this);
            // All echo segments start inactive.
            for (int t = 0; t < this.echoController.segments.size(); t++) {
                this.echoController.segments.get(t).setActive(false);
            }
            SessionScore seg2 = this.echoController.findSegment(song.bookId, song.pieceId, this.currentIndex);
            if (seg2 != null) {
                // bufferSize is the criteria count of the piece's segment; onFrame's fill ratio
                // and finalizeResult compare noteEvents with it.
                this.bufferSize = seg2.criteria.size();
            }
            int endMeasure = song.tracks.get(song.tracks.size() - 1).endIndex + 1;
            double trailingRestBeats = 0.0d;
            // Trailing tracks tagged "N" are summed as rest beats.
            for (int c = song.tracks.size() - 1; c >= 0 && song.tracks.get(c).tags.equals("N"); c--) {
                trailingRestBeats += song.tracks.get(c).score;
            }
            this.beatLength = 15.0d / tempoBpm;
            // Rest time minus a sixteenth: 2 rest beats at 120 bpm give 1.0 - 0.125 = 0.875 s.
            // timeoutSeconds adds the whole piece and 4 s: 8 measures of 4/4 at 120 bpm give 0.875
            // + 16 + 4 = 20.875 s, after which startPractice's timer posts message 23.
            this.durationSeconds = trailingRestBeats * 60.0d / tempoBpm - this.beatLength;
            this.timeoutSeconds = this.durationSeconds + endMeasure * song.beatsPerMeasure / beatUnit * 60.0d / tempoBpm + 4.0d;
            this.audioPlayer.setLowestPitch(song.lowestKey);
            return true;
        }
        return true;
    }

    /**
     * Loads the accompaniment: both players are cleared, then a MIDI clip goes to the MIDI player,
     * and any other clip is checked, its format read from the first MP3 frame, the click sounds
     * loaded for that format and the audio engine configured. A null clip only clears and returns
     * true.
     */
    public boolean loadSource(AudioClip clip) {
        if (this.eventHandler == null) {
            return false;
        }
        this.recorder = this.primaryRecorder;
        this.primaryRecorder.load((AudioClip) null, (SampleBlock) null, (SampleBlock) null, (SampleBlock) null);
        this.dataStore.load((AudioClip) null);
        this.audioClip = null;
        this.channelCount = 0;
        this.sampleRate = 0;
        if (clip != null) {
            if (clip.path.equals("@midi") || clip.path.endsWith(".mid")) {
                this.dataStore.load((AudioClip) null);
                this.audioClip = null;
                this.channelCount = 0;
                this.sampleRate = 0;
                // "@midi" needs MIDI data in the clip, ".mid" an existing file or asset.
                if (clip.path.equals("@midi") && clip.midiData == null) {
                    return false;
                }
                if (clip.path.endsWith(".mid")) {
                    if (clip.fromAssets) {
                        if (!assetExists(clip.path)) {
                            if (!AppConfig.logEnabled) {
                                return false;
                            }
                            String str = "Assets doesn't contain " + clip.path;
                            return false;
                        }
                    } else if (!new File(clip.path).exists()) {
                        if (!AppConfig.logEnabled) {
                            return false;
                        }
                        String str2 = "File " + clip.path + " does not exist";
                        return false;
                    }
                }
                this.audioClip = clip;
                if (!this.dataStore.load(this.audioClip)) {
                    this.audioClip = null;
                    this.decodedResult = null;
                    this.channelCount = 0;
                    this.sampleRate = 0;
                    return false;
                }
                this.recorder = this.dataStore;
                return true;
            }
            // Clips with a lead-in need a start delay of at least 1000 and a prelude of at least
            // 72000.
            if (clip.hasLeadIn) {
                if (clip.startDelay < 1000) {
                    if (AppConfig.logEnabled && this.listener != null) {
                        this.listener.reportError("Delay at the beginning is short than 1");
                    }
                    return false;
                } else if (clip.preludeLength < 72000) {
                    if (AppConfig.logEnabled && this.listener != null) {
                        this.listener.reportError("Prelude is shorter than 72000");
                    }
                    return false;
                }
            }
            // The beat unit of the time signature must be 4, 8 or 16.
            if (clip.timeSignature[1] != 4 && clip.timeSignature[1] != 8 && clip.timeSignature[1] != 16) {
                if (AppConfig.logEnabled && this.listener != null) {
                    this.listener.reportError("Invalid time signature on beat duration unit");
                }
                return false;
            }
            // "@empty" is generated at 48 kHz mono and needs a positive duration; "@buffers" takes
            // rate and channels from the clip.
            boolean generate = clip.path.equals("@empty");
            if (generate) {
                if (clip.duration <= 0.0d) {
                    boolean z = AppConfig.logEnabled;
                    return false;
                }
            } else if (!clip.path.equals("@buffers")) {
                if (clip.fromAssets) {
                    if (!assetExists(clip.path)) {
                        if (AppConfig.logEnabled) {
                            String str3 = "Assets doesn't contain " + clip.path;
                        }
                        return false;
                    }
                } else if (!new File(clip.path).exists()) {
                    if (AppConfig.logEnabled) {
                        String str32 = "File " + clip.path + " does not exist";
                    }
                    return false;
                }
            }
            // Clips longer than 480 without a lead-in count as too large and force DSP.
            boolean isTooLarge = clip.duration > 480.0d && !clip.hasLeadIn;
            this.channelCount = 0;
            if (generate) {
                this.sampleRate = 48000;
                this.channelCount = 1;
            } else if (clip.path.equals("@buffers")) {
                this.sampleRate = clip.bufferRate;
                this.channelCount = clip.bufferChannels;
            } else {
                String path = clip.path;
                try {
                    InputStream stream;
                    if (clip.fromAssets) {
                        stream = this.context.getAssets().open(path);
                    } else {
                        stream = new FileInputStream(new File(path));
                    }
                    Bitstream reader = new Bitstream(stream);
                    Header mp3Frame;
                    try {
                        // In the JLayer header, mode 3 is single channel and modes 0 to 2 are
                        // stereo variants.
                        new Decoder(null);
                        mp3Frame = reader.readFrame();
                        this.sampleRate = mp3Frame.frequency();
                    } catch (Exception readError) {
                        reader.close();
                        stream.close();
                        throw readError;
                    }
                    int mode = mp3Frame.mode();
                    if (mode == 3) {
                        this.channelCount = 1;
                    } else if (mode == 1 || mode == 0 || mode == 2) {
                        this.channelCount = 2;
                    }
                    reader.close();
                    stream.close();
                    if (this.channelCount != 1 && this.channelCount != 2) {
                        if (AppConfig.logEnabled) {
                            String str4 = "Invalid channel number in mp3 file: " + clip.path;
                        }
                        return false;
                    }
                    // Debug dumps and long clips without a lead-in are halved to mono: 48000
                    // becomes 16000, 44100 becomes 22050.
                    if ((AppConfig.debugDump || isTooLarge) && !clip.hasLeadIn) {
                        if (this.sampleRate == 48000) {
                            this.sampleRate = 16000;
                        } else {
                            this.sampleRate /= 2;
                        }
                        this.channelCount = 1;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    if (AppConfig.logEnabled) {
                        String str5 = "Cannot decode mp3 file: " + clip.path;
                    }
                    return false;
                }
            }
            // The clip's chunk size is used unless there is a lead-in or it is not positive (then
            // 4096); 24000 and 22050 Hz use 2048 and 16000 Hz or less 1024.
            int bufferSize = clip.chunkSize;
            if (clip.hasLeadIn || bufferSize <= 0) {
                bufferSize = 4096;
            }
            if (this.sampleRate == 24000 || this.sampleRate == 22050) {
                bufferSize = 2048;
            } else if (this.sampleRate <= 16000) {
                bufferSize = 1024;
            }
            if (bufferSize < 32) {
                boolean z2 = AppConfig.logEnabled;
                return false;
            }
            // Click sounds are named by rate and channels, such as cowbell44100_2.wav, and
            // reloaded only when the format changed. Their offsets scale with the rate: 2400
            // samples at 48 kHz become 1200 at 24 kHz.
            String assetName = String.format(Locale.ROOT, "cowbell%d_%d.wav", Integer.valueOf(this.sampleRate), Integer.valueOf(this.channelCount));
            if (this.cowbellSound == null || this.cowbellSound.channels != this.channelCount || this.cowbellSound.sampleRate != this.sampleRate) {
                if (this.cowbellSound == null) {
                    this.cowbellSound = new SampleBlock();
                }
                try {
                    InputStream cowbellStream = this.context.getAssets().open(assetName);
                    WavHeaderWriter wavHeaderWriter = new WavHeaderWriter(cowbellStream);
                    if (wavHeaderWriter.isValid()) {
                        this.cowbellSound.length = wavHeaderWriter.getLength();
                        this.cowbellSound.samples = wavHeaderWriter.readSamples();
                        this.cowbellSound.channels = this.channelCount;
                        this.cowbellSound.sampleRate = this.sampleRate;
                        this.cowbellSound.offset = (int) ((this.cowbellSound.sampleRate / 48000.0d) * 2400.0d);
                    }
                } catch (Exception ex2) {
                    ex2.printStackTrace();
                    return false;
                }
            }
            String assetName2 = String.format(Locale.ROOT, "metro%d_%d.wav", Integer.valueOf(this.sampleRate), Integer.valueOf(this.channelCount));
            if (this.metroSound == null || this.metroSound.channels != this.channelCount || this.metroSound.sampleRate != this.sampleRate) {
                if (this.metroSound == null) {
                    this.metroSound = new SampleBlock();
                }
                try {
                    InputStream metroStream = this.context.getAssets().open(assetName2);
                    WavHeaderWriter wavHeaderWriter2 = new WavHeaderWriter(metroStream);
                    if (wavHeaderWriter2.isValid()) {
                        this.metroSound.length = wavHeaderWriter2.getLength();
                        this.metroSound.samples = wavHeaderWriter2.readSamples();
                        this.metroSound.channels = this.channelCount;
                        this.metroSound.sampleRate = this.sampleRate;
                        this.metroSound.offset = (int) ((this.metroSound.sampleRate / 48000.0d) * 2040.0d);
                    }
                } catch (Exception ex3) {
                    ex3.printStackTrace();
                    return false;
                }
            }
            String assetName3 = String.format(Locale.ROOT, "ding%d_%d.wav", Integer.valueOf(this.sampleRate), Integer.valueOf(this.channelCount));
            if (this.dingSound == null || this.dingSound.channels != this.channelCount || this.dingSound.sampleRate != this.sampleRate) {
                if (this.dingSound == null) {
                    this.dingSound = new SampleBlock();
                }
                try {
                    InputStream dingStream = this.context.getAssets().open(assetName3);
                    WavHeaderWriter wavHeaderWriter3 = new WavHeaderWriter(dingStream);
                    if (wavHeaderWriter3.isValid()) {
                        this.dingSound.length = wavHeaderWriter3.getLength();
                        this.dingSound.samples = wavHeaderWriter3.readSamples();
                        this.dingSound.channels = this.channelCount;
                        this.dingSound.sampleRate = this.sampleRate;
                        this.dingSound.offset = (int) ((this.dingSound.sampleRate / 48000.0d) * 2300.0d);
                    }
                } catch (Exception ex4) {
                    ex4.printStackTrace();
                    return false;
                }
            }
            this.audioClip = clip;
            this.primaryRecorder.forceDsp = isTooLarge;
            this.primaryRecorder.reconfigure(this.sampleRate, this.channelCount, bufferSize);
            if (!this.primaryRecorder.load(this.audioClip, this.cowbellSound, this.metroSound, this.dingSound)) {
                this.audioClip = null;
                this.decodedResult = null;
                this.channelCount = 0;
                this.sampleRate = 0;
                return false;
            }
            // The buffer layout is what startPlayback reads for the streaming listener.
            this.decodedResult = FileExtensionUtil.createBufferLayout(this.audioClip, this.sampleRate, bufferSize);
        } else {
            this.decodedResult = null;
        }
        return true;
    }

    /**
     * Builds and starts the processing chain for capture with buffer size i and rate i2. Echo mode
     * reuses one IntelliEchoThread, MIDI keyboard mode only wires the keyboard, and otherwise a
     * pitch processor thread (neural model) and/or an AudioRecorder are set up; only echo and
     * model paths start a thread at the end.
     */
    private void startPipeline(int i, int i2) {
        PlayerHandler sessionHandler = this.eventHandler;
        if (sessionHandler == null) {
            return;
        }
        Thread thread;
        if (mode == XSServiceEnums.PracticeMode.INTELLI_ECHO) {
            IntelliEchoThread echoThread = this.intelliEchoThread;
            if (echoThread == null) {
                this.intelliEchoThread = new IntelliEchoThread();
                this.intelliEchoThread.setEventHandler(this.eventHandler);
                this.intelliEchoThread.setRate(i, i2);
            } else {
                echoThread.setRate(i, i2);
            }
            thread = this.intelliEchoThread;
        } else {
            if (AppConfig.upgradeRequired && AppConfig.forceRefresh) {
                this.echoTracker.setHandler(sessionHandler);
                this.echoTracker.setMode(this.instrument);
                return;
            }
            if (this.isElectronic && this.noteJudge == null) {
                this.noteJudge = new PitchProcessor(this.audioListener, this.audioFormat);
                // Piece flag 2 turns on high-frequency compression.
                if (this.currentPiece != null && (this.currentPiece.flags & 2) != 0) {
                    this.noteJudge.setHighFreqCompression(true);
                }
                this.noteJudge.setDetecting(this.beatCheckEnabled);
                this.noteJudge.setRecording(this.agcEnabled);
                this.noteJudge.setSampleRate(48000);
                // skipInputPreset keeps the full note range instead of the piece's.
                if (!skipInputPreset && this.currentPiece != null) {
                    this.noteJudge.setNoteRange(this.currentPiece.lowestKey, this.currentPiece.highestKey);
                }
                this.noteJudge.setPitch(this.pitchFactor);
                this.audioEffect = new CallbackHandler();
                this.audioEffect.setCallback(this.noteJudge);
                if (this.ignoreOutput) {
                    this.audioSink = new BeatTracker();
                    // This dereferences currentPiece and audioClip without a check, so both must be set
                    // whenever ignoreOutput is on. The tempo is the piece tempo times the audioClip's
                    // rate scale, e.g. 120 × 0.5 = 60.
                    this.audioSink.setTempo(this.currentPiece.tempo * this.audioClip.rateScale, this.currentPiece.beatsPerMeasure, this.currentPiece.beatUnit);
                    this.pendingSource = new CallbackHandler();
                    this.pendingSource.setCallback(this.audioSink);
                    this.audioSink.setListener(this.noteJudge);
                    this.audioSink.setEventHandler(this.audioEffect);
                }
            }
            // With the model and full playback the microphone data goes to the pitch processor, or
            // through the BeatTracker in front of it.
            if (this.isElectronic && this.fullPlayback) {
                this.noteJudge.setEventHandler(this.eventHandler);
                this.noteJudge.setMode(this.instrument);
                this.activeProcessor = this.noteJudge;
                this.handler = this.audioEffect;
                if (this.ignoreOutput) {
                    this.activeProcessor = this.audioSink;
                    this.handler = this.pendingSource;
                }
            } else {
                // Otherwise an AudioRecorder handles the data, reusing the existing one with fresh
                // rate and thresholds.
                if (this.commentWriter == null) {
                    this.commentWriter = new com.zennolia.xsrmservice.audio2.AudioRecorder(this.audioOutput.getLimit());
                    this.commentWriter.setSegmentMode(!this.active);
                    this.commentWriter.setSampleRate(i, i2);
                    this.audioOutput2.setTarget(this.commentWriter);
                    this.commentWriter.setHandler(this.eventHandler);
                } else {
                    this.commentWriter.setSegmentMode(!this.active);
                    this.commentWriter.setSampleRate(i, i2);
                    this.commentWriter.refreshThresholds();
                }
                this.activeProcessor = this.commentWriter;
                this.handler = this.audioOutput2;
                this.commentWriter.setGain(this.volume);
                this.commentWriter.start();
            }
            if (!this.isElectronic) {
                return;
            }
            if (this.ignoreOutput) {
                this.audioSink.start();
            }
            // The model path still starts the pitch processor thread here, even when the
            // AudioRecorder handles the data.
            thread = this.noteJudge;
        }
        thread.start();
    }

    /**
     * Sets the state a new session starts from; everything tied to a piece or to capture is built
     * later by initialize, applyMode and the start methods.
     */
    public PracticeSession(Context c) {
        new ArrayList<>();
        inputState = InputState.MI_No_Input;
        dataStore = null;
        audioAnalyzer = null;
        audioClip = null;
        decodedResult = null;
        mixer = null;
        playbackThread = null;
        isEvaluating = false;
        gainLevel = 100;
        pendingEvaluate = false;
        lastFrameTime = 0L;
        practiceResult = new XSRMPracticeResult();
        alignIndex = -1;
        isDefaultFlow = true;
        retryCount = 0;
        noteJudge = null;
        audioEffect = null;
        pitchFactor = 1.0F;
        pendingSource = null;
        // activeSequencer, noteList and allSegments are all still null here, so these three copies
        // start null as well.
        lastSequencer = activeSequencer;
        pendingNotes = noteList;
        activeSegments = allSegments;
        audioFormat = new ThresholdCurve();
        undoStack = new Stack<>();
        currentPieceName = "unknown";
        totalNum = 1;
        expectedNotes = new ArrayList<>();
        pendingCommands = new ArrayList<>();
        sessionName = "";
        sessionTag = "";
        packetQueue = new LinkedBlockingDeque<>();
        seenIds = new HashSet<>();
        seenKeys = new HashSet<>();
        context = c;
        intervalCount = 2L;
        // allSegments and inputNotes become the same list, so changes through either name are shared.
        allSegments = inputNotes;
        // Reads the default preferences through context, so context has to be assigned before this
        // call.
        initDefaults();
        // Created last so the controller receives a session that is already initialised.
        echoTracker = new MidiController(c, this, null);
    }

    /**
     * Starts the input for the take. Echo mode starts a microphone recorder, restarts the pipeline
     * clock and schedules message 23 after timeoutSeconds; other modes start a direct-mode
     * recorder feeding activeProcessor and handler. Returns false when the recorder is not ready.
     */
    private boolean startPractice() {
        if (this.eventHandler == null) {
            return false;
        }
        if (this.mode == XSServiceEnums.PracticeMode.INTELLI_ECHO) {
            this.lastBeatTime = System.currentTimeMillis();
            if (this.callback == null) {
                // The echo recorder has no data handler; only progress messages go to the session
                // handler.
                this.callback = new MicRecorder();
                this.callback.setDataHandler(null);
                this.callback.setProgressHandler(this.eventHandler);
            }
            if (!this.callback.isReady()) {
                return false;
            }
            this.callback.start();
            this.audioPlayer.resetClock();
            // A previous timer is cancelled so only one timeout is pending.
            cancelTimer();
            this.tickTimer = new Timer();
            this.tickTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    eventHandler.sendMessage(eventHandler.obtainMessage(23));
                }
            }, (long) (this.timeoutSeconds * 1000.0));
        } else if (AppConfig.upgradeRequired && AppConfig.forceRefresh) {
            // The MIDI keyboard is the input (startPipeline handed it the session's handler): no microphone
            // recorder runs beside it; the keyboard is activated as for an electronic piano.
            return this.echoTracker.tryActivate();
        } else {
            // An existing recorder is reused as it is and keeps the listener it was created with.
            if (this.callback == null) {
                this.callback = new MicRecorder();
                this.callback.directMode = true;
                this.callback.setListener(this.activeProcessor);
                this.callback.setDataHandler(this.handler);
                this.callback.setProgressHandler(this.eventHandler);
            }
            if (!this.callback.isReady()) {
                return false;
            }
            this.callback.start();
            if (!this.isElectronic && this.playbackClock != null) {
                this.playbackClock.resume();
            }
        }
        return true;
    }

    /**
     * Stops, interrupts and joins the microphone recorder and drops it, so the next start creates
     * a new one.
     */
    private void stopRecognition2() {
        MicRecorder micRecorder = this.callback;
        if (micRecorder != null) {
            micRecorder.stopRecording();
            this.callback.interrupt();
            try {
                this.callback.join();
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.callback = null;
        }
    }

    private static Criteria getNoteAt(List<Criteria> criteriaPats, int i) {
        if (i < 0 || i >= criteriaPats.size()) {
            return null;
        }
        return criteriaPats.get(i);
    }

    // Folds the candidates towards the octave of the first one, drops doubled notes and
    // matches the remaining interval pattern against the known chord types.
    private String matchSongLabel(SparseArray<NoteCandidate> sparseArray, boolean flag) {
        if (sparseArray.size() > 0) {
            SparseArray<NoteCandidate> sparseArray2 = new SparseArray<>();
            int i = 0;
            NoteCandidate weakNote = sparseArray.valueAt(0);
            int keyAt = weakNote.note;
            sparseArray2.put(keyAt, weakNote);
            int size = sparseArray.size();
            int i2 = 1;
            for (int i3 = 1; i3 < size; i3++) {
                NoteCandidate weakNote2 = sparseArray.valueAt(i3);
                // A note 19 semitones (an octave and a fifth) above another is marked as having a
                // fifth below.
                if (sparseArray.indexOfKey(weakNote2.key - 19) >= 0) {
                    weakNote2.hasFifthBelow = true;
                }
                int i4 = weakNote2.note - keyAt;
                boolean z = false;
                // Notes an octave or more above the first are folded down; when the folded note
                // was itself heard the note is a doubling and is skipped. The note field is
                // changed in place.
                while (i4 >= 12) {
                    if (sparseArray.indexOfKey(weakNote2.note -= 12) >= 0) {
                        weakNote2.skipped = true;
                        z = true;
                        break;
                    }
                    i4 = weakNote2.note - keyAt;
                    z = true;
                }
                // A folded note is stored together with its octave below.
                if (z && !weakNote2.skipped && sparseArray2.indexOfKey(weakNote2.note) < 0) {
                    sparseArray2.put(weakNote2.note, weakNote2);
                    int i5 = weakNote2.note - 12;
                    if (sparseArray2.indexOfKey(i5) < 0) {
                        sparseArray2.put(i5, weakNote2);
                    }
                }
                if (!z) {
                    while (i4 <= -12) {
                        if (sparseArray.indexOfKey(weakNote2.note += 12) >= 0) {
                            weakNote2.skipped = true;
                            z = true;
                            break;
                        }
                        i4 = weakNote2.note - keyAt;
                        z = true;
                    }
                    if (z && !weakNote2.skipped && sparseArray2.indexOfKey(weakNote2.note) < 0) {
                        sparseArray2.put(weakNote2.note, weakNote2);
                        int i5 = weakNote2.note + 12;
                        if (sparseArray2.indexOfKey(i5) < 0) {
                            sparseArray2.put(i5, weakNote2);
                        }
                    }
                }
                // Unfolded notes are stored with the octave below when above the first note, or
                // above when below it.
                if (!z && !weakNote2.skipped && sparseArray2.indexOfKey(weakNote2.note) < 0) {
                    sparseArray2.put(weakNote2.note, weakNote2);
                    int i5;
                    if (i4 > 0) {
                        i5 = weakNote2.note - 12;
                        if (sparseArray2.indexOfKey(i5) >= 0) {
                            continue;
                        }
                    } else {
                        if (i4 >= 0) {
                            continue;
                        }
                        i5 = weakNote2.note + 12;
                        if (sparseArray2.indexOfKey(i5) >= 0) {
                            continue;
                        }
                    }
                    sparseArray2.put(i5, weakNote2);
                }
            }
            NoteCandidate weakNote3 = sparseArray2.valueAt(0);
            int keyAt2 = sparseArray2.keyAt(0);
            // Relaxed pass: of two neighbours a semitone or whole tone apart, the weaker one with
            // a fifth below is dropped.
            if (flag) {
                int size2 = sparseArray2.size();
                for (int i3 = 1; i3 < size2; i3++) {
                    NoteCandidate weakNote4 = sparseArray2.valueAt(i3);
                    int keyAt3 = sparseArray2.keyAt(i3);
                    int i4 = keyAt3 - keyAt2;
                    if (i4 == 1 || i4 == 2) {
                        if (weakNote4.hasFifthBelow && weakNote4.weight < weakNote3.weight) {
                            weakNote4.skipped = true;
                            continue;
                        }
                        if (weakNote3.hasFifthBelow && weakNote3.weight < weakNote4.weight) {
                            weakNote3.skipped = true;
                        }
                    }
                    weakNote3 = weakNote4;
                    keyAt2 = keyAt3;
                }
            }
            ArrayList<Integer> arrayList = new ArrayList<>();
            int i6 = sparseArray2.keyAt(0);
            arrayList.add(sparseArray2.valueAt(0).key);
            int size3 = sparseArray2.size();
            String str = "";
            // Intervals between remaining notes are concatenated as decimal digits without
            // separators, so gaps 4 and 3 give "43"; the first chord type whose interval string
            // occurs in it names the chord.
            for (; i2 < size3; i2++) {
                NoteCandidate weakNote5 = sparseArray2.valueAt(i2);
                if (!weakNote5.skipped) {
                    int keyAt4 = sparseArray2.keyAt(i2);
                    str = str + String.valueOf(keyAt4 - i6);
                    arrayList.add(weakNote5.key);
                    i6 = keyAt4;
                }
            }
            int size4 = DefaultTypeList.defaultTypes.size();
            for (; i < size4; i++) {
                ChordType chordType = DefaultTypeList.defaultTypes.get(i);
                int indexOf = str.indexOf(chordType.intervals);
                if (indexOf >= 0) {
                    int intValue = arrayList.get(indexOf);
                    return this.audioProcessor.getPitchClass(intValue) + chordType.suffix;
                }
            }
        }
        return "N/A";
    }

    private void accumulateElapsed() {
        long currentTimeMillis = System.currentTimeMillis();
        long j = currentTimeMillis - this.lastEventTime;
        // Gaps of five minutes or more are left out of activeMillis.
        if (j < 300000) {
            this.activeMillis += j;
        }
        this.lastEventTime = currentTimeMillis;
    }

    private void writeOptionsXml(XmlSerializer xmlSerializer) throws IOException {
        xmlSerializer.startTag(null, "options");
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        xmlSerializer.startTag(null, "pref_env_noise");
        // The same environment-noise setting initDefaults reads, with "0" when unset.
        xmlSerializer.text(defaultSharedPreferences.getString("pref_env_noise", "0"));
        xmlSerializer.endTag(null, "pref_env_noise");
        xmlSerializer.endTag(null, "options");
    }

    private boolean assetExists(String str) {
        AssetManager assets = this.context.getAssets();
        try {
            // Only the asset root is searched, against the trimmed name.
            String[] list = assets.list("");
            for (int i = 0; i < list.length; i++) {
                if (list[i].equals(str.trim())) {
                    return true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Zeroes the scores and reports error code i through the listener, with a message for codes 1
     * to 3 and an empty one otherwise.
     */
    private void reportError(int i) {
        String str = "";
        if (i == 1) {
            str = "你好像没有按我弹的唱哦，认真听我弹奏旋律，再试一次吧。";
        } else if (i == 2) {
            str = "嗯？怎么停下来了，就算不肯定也要大胆地唱出旋律哦！再来一遍吧。";
        } else if (i == 3) {
            str = "我好像没有听到你的声音哦，大声一点再来一次吧";
        }
        this.practiceResult.end_time = System.currentTimeMillis();
        XSRMPracticeResult xSRMPracticeResult = this.practiceResult;
        xSRMPracticeResult.completeness = 0;
        xSRMPracticeResult.pitch_accuracy = 0;
        xSRMPracticeResult.beat_accuracy = 0;
        xSRMPracticeResult.continuity = 0;
        xSRMPracticeResult.total_score = 0.0;
        xSRMPracticeResult.error = i;
        xSRMPracticeResult.message = str;
        this.listener.onPracticeResult(xSRMPracticeResult);
    }

    private boolean isStreamingReady() {
        // MIDI keyboard mode never streams.
        if (AppConfig.upgradeRequired && AppConfig.forceRefresh) {
            return false;
        }
        if (!this.isRecordingStarted) {
            return false;
        }
        AudioClip audioClip = this.audioClip;
        if (audioClip == null) {
            return false;
        }
        String str = audioClip.path;
        if (str == null || str.isEmpty()) {
            return false;
        }
        if (!this.audioClip.ready) {
            return false;
        }
        // Streaming needs a started recording and a ready audioClip with a non-empty path, and the
        // format must be mono at 48000 Hz.
        return this.channelCount == 1 && this.sampleRate == 48000;
    }

    /**
     * Without forcePitches or outside MUSIC_PERFORM_AI, the raw segments and criteria are reported
     * directly; otherwise a new alignment is started.
     */
    private void processPractice(boolean z, boolean z2) {
        if (!z || !isMusicPerform()) {
            this.activeSegments = this.allSegments;
            this.pendingNotes = this.noteList;
            handleReport(z, z2);
            return;
        }
        startAnalysis(true, z2);
    }

    private void cancelTimer() {
        Timer timer = this.tickTimer;
        if (timer != null) {
            timer.purge();
            this.tickTimer.cancel();
            this.tickTimer = null;
        }
    }

    /**
     * Reports the outcome of a finished recognition pass: with evaluation off or no sequencer the
     * phrase just ends; a report in progress is left alone; a generated one ends the phrase.
     * Otherwise no-practice is reported when the sequencer does not accept the piece and hand, or
     * when it accepts but evaluation fails.
     */
    private void handleReport(boolean z, boolean z2) {
        boolean z3 = true;
        boolean z4 = false;
        if (!z || this.lastSequencer == null) {
            endPhrase(true);
            return;
        }

        if (this.inputState != InputState.MI_Report_Generating) {
            if (this.inputState == InputState.MI_Report_Generated) {
                endPhrase(false);
                return;
            }
            endPhrase(z2);
            // A sequencer that does not accept the piece always ends in a no-practice report,
            // whichever way the frame count compares.
            if (this.lastSequencer.accepts(this.currentPiece, this.currentIndex)) {
                if (matchEchoNote()) {
                    z3 = false;
                }
            } else if (this.activeSegments.size() < this.pendingNotes.size()) {
                z4 = true;
                z3 = false;
            }
            if (z3 || z4) {
                reportNoPractice();
            }
        }
    }

    private void finalizeResult(boolean z, boolean z2) {
        // 防止重复处理结果
        if (this.inputState == InputState.MI_Report_Generating) {
            return;
        }
        if (this.inputState == InputState.MI_Report_Generated) {
            endPhrase(false);
            return;
        }
        // endPhrase runs even when z is false, but an error result is reported only when z is
        // true. Code 1 takes precedence over code 2, and code 3 never comes from here.
        // No echo controller exists until an echo song is set (a session left before its download).
        boolean canPlay = this.echoController != null && this.echoController.supports(this.currentPiece);
        endPhrase(z2);
        boolean stopped = false;
        boolean senseless = false;

        // The echo controller decides when it supports the piece; otherwise fewer notes than the
        // criteria count means the player stopped (error 2), and more means they played something
        // else (error 1).
        if (canPlay) {
            senseless = !matchEchoNote();
        } else if (this.noteEvents.size() < this.bufferSize) {
            stopped = true;
        } else {
            senseless = true;
        }
        if (!z) {
            return;
        }
        if (senseless) {
            reportError(1);
            return;
        }
        if (stopped) {
            reportError(2);
        }
    }

    /**
     * Stops the processing threads of the current path, waiting up to 3 s for each. With z true
     * the AudioRecorder's segments are replayed through onAudioFrame, each with its peak offsets
     * sorted first.
     */
    private void stopEngines(boolean z) {
        if (this.mode == XSServiceEnums.PracticeMode.INTELLI_ECHO) {
            if (this.intelliEchoThread == null) {
                return;
            }
            this.intelliEchoThread.stopEcho();
            try {
                this.intelliEchoThread.join();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (AppConfig.upgradeRequired && AppConfig.forceRefresh) {
            // MIDI keyboard mode only detaches the handler.
            this.echoTracker.setHandler(null);
        } else {
            if (this.noteJudge != null) {
                this.noteJudge.requestStop();

                try {
                    this.noteJudge.reset();
                    this.noteJudge.join(3000);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (this.audioSink != null) {
                    this.audioSink.requestStop();

                    try {
                        this.audioSink.join(3000);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
            if (!(this.fullPlayback || this.commentWriter == null)) {
                this.commentWriter.stopProcessing();
                try {
                    this.commentWriter.join(3000);
                    if (z) {
                        for (PcmSample i : this.commentWriter.getSegments()) {
                            List events = i.peakOffsets;
                            if (events != null) {
                                Collections.sort(events);
                            }
                            onAudioFrame(i);
                        }
                    }
                } catch (Exception e22) {
                    e22.printStackTrace();
                }
            }
        }
    }

    private boolean isPhraseMode() {
        return this.mode == XSServiceEnums.PracticeMode.PHRASE_PROMOTE_AI || this.mode == XSServiceEnums.PracticeMode.MUSIC_PERFORM_AI;
    }

    private boolean isMusicPerform() {
        return this.mode == XSServiceEnums.PracticeMode.MUSIC_PERFORM_AI;
    }

    /**
     * Clears all strum state of chord mode.
     */
    private void resetState() {
        this.candidateTracker.reset();
        this.counters.clear();
        this.currentNote2 = null;
        this.busy = false;
        this.hasPendingWork = false;
    }

    /**
     * Reports error 1 with zero scores and no per-note entries; a running analysis thread gets
     * onResultReady, otherwise onPracticeResult.
     */
    private void reportNoPractice() {
        this.practiceResult.end_time = System.currentTimeMillis();
        XSRMPracticeResult practiceResult = this.practiceResult;
        practiceResult.completeness = 0;
        practiceResult.pitch_accuracy = 0;
        practiceResult.beat_accuracy = 0;
        practiceResult.continuity = 0;
        practiceResult.total_score = 0.0;
        practiceResult.error = 1;
        practiceResult.rm = null;
        practiceResult.message = "\u4f60\u597d\u50cf\u6ca1\u6709\u6309\u4e50\u8c31\u5f39\u594f\uff0c\u518d\u8bd5\u4e00\u6b21\u5427\u3002";
        if (practiceThread != null) {
            listener.onResultReady(practiceResult);
        } else {
            listener.onPracticeResult(practiceResult);
        }
    }

    public boolean finishRecording() {
        recorderControl.finish();
        return true;
    }

    /**
     * Stops the networking threads and closes their sockets. Closing a DatagramSocket ends a
     * blocked receive with an exception, which also ends the receive loops.
     */
    protected void stopNetworking() {
        Thread thread = packetThread;
        if (thread != null) {
            thread.interrupt();
            try {
                packetThread.join(3000L);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        DatagramSocket sendSocket = this.sendSocket;
        if (sendSocket != null) {
            sendSocket.close();
        }
        DatagramSocket socket = this.socket;
        if (socket != null) {
            socket.close();
        }
        Thread playbackThread2 = this.playbackThread2;
        if (playbackThread2 != null) {
            playbackThread2.interrupt();
            try {
                this.playbackThread2.join(3000L);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        DatagramSocket controlSocket = this.controlSocket;
        if (controlSocket != null) {
            controlSocket.close();
        }
        Thread listenThread = this.listenThread;
        if (listenThread != null) {
            listenThread.interrupt();
            try {
                this.listenThread.join(3000L);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.playbackThread2 = null;
        this.sendSocket = null;
        this.socket = null;
        this.listenThread = null;
        this.controlSocket = null;
        packetThread = null;
    }

    protected boolean sendSyncTime() {
        boolean started;
        try {
            // The first sync waits bufferScale * 100 ms, later ones totalNum * 100 ms: sequence 3
            // waits 300 ms.
            final int delay = (syncCount == 0 ? bufferScale : totalNum) * 100;
            String message = "Sync count: " + syncCount + ", delay:" + delay;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (delay > 0) {
                            Thread.sleep(delay);
                        }
                        String payload = "xs_sync_time|"
                                + (int) (System.currentTimeMillis() - TimeConstants.EPOCH_MILLIS);
                        byte[] bytes = payload.getBytes();
                        // Each request goes from a new socket to the last sender at port mixMode,
                        // carrying the local send time relative to EPOCH_MILLIS.
                        DatagramSocket socket = new DatagramSocket();
                        try {
                            socket.send(new DatagramPacket(bytes, bytes.length, InetAddress.getByName(PracticeSession.this.lastSenderAddress), PracticeSession.this.mixMode));
                        } finally {
                            socket.close();
                        }
                        String result = "sync time to teacher succeeded: " + payload;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
            started = true;
        } catch (Exception e) {
            e.printStackTrace();
            started = false;
        }
        return started;
    }

    /**
     * Counts distinct key sets of the criteria, at least 1, so callers can divide by it.
     */
    protected int countDistinctPitches(List<Criteria> list) {
        HashSet set = new HashSet<>();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            set.add(list.get(i).getKeys());
        }
        return set.size() > 1 ? set.size() : 1;
    }

    /**
     * type is an ordinal of InstrumentType; with forceElectronic the acoustic piano types become
     * their electronic counterparts.
     */
    public void setPianoType(int type) {
        XSServiceEnums.InstrumentType selected = XSServiceEnums.InstrumentType.values()[type];
        instrument = selected;
        if (Features.forceElectronic) {
            XSServiceEnums.InstrumentType electronic;
            if (selected == XSServiceEnums.InstrumentType.XS_Acoustic_Piano_REAL) {
                electronic = XSServiceEnums.InstrumentType.XS_Electronic_Piano_REAL;
            } else {
                if (selected != XSServiceEnums.InstrumentType.XS_Acoustic_Piano_POST) {
                    return;
                }
                electronic = XSServiceEnums.InstrumentType.XS_Electronic_Piano_POST;
            }
            instrument = electronic;
        }
    }

    /**
     * Sets both modes; the echo and phrase buffers are initialised only when no echo tracker or
     * sequencer exists yet, so a mode change during a piece keeps them.
     */
    public void applyMode(XSServiceEnums.PracticeMode requestedMode, XSServiceEnums.PracticeMode mode) {
        this.mode = mode;
        this.requestedMode = requestedMode;
        if (mode == XSServiceEnums.PracticeMode.INTELLI_ECHO) {
            if (echoController == null) {
                candidates = new ArrayList<>();
                beatCount = -1;
                activeMillis = 0L;
                lastEventTime = 0L;
                hasPendingInput = false;
                new LinkedList<>();
                lastActivityTime = 0L;
                fastMode = false;
                inputState = InputState.MI_No_Input;
                detectionFrames = 2L;
                frameCounter = 960;
                lastEventTime = System.currentTimeMillis();
                noteEvents = new ArrayList<>();
            }
        } else if (isPhraseMode() && activeSequencer == null) {
            if (enabled) {
                candidates = new ArrayList<>();
                beatCount = -1;
            }
            activeMillis = 0L;
            lastEventTime = 0L;
            hasPendingInput = false;
            new LinkedList<>();
            lastActivityTime = 0L;
            fastMode = false;
            inputState = InputState.MI_No_Input;
            detectionFrames = 2L;
            frameCounter = 960;
            lastEventTime = System.currentTimeMillis();
            currentSegments = activeSegments;
            currentNote = -1;
        }
    }

    protected void playUnisonCommand(BroadcastCmd cmd) {
        // While one unison playback runs, later commands only queue up
        if (unisonPlaying) {
            pendingCommands.add(cmd);
            return;
        }
        // The first command also goes into pendingCommands after playback starts, alongside the
        // later queued ones.
        unisonPlaying = true;
        XSRMServiceAppDelegate delegate = appDelegateRef.get();
        if (delegate != null) {
            delegate.startPlayInUnison(cmd.pm, cmd.bd, cmd.pd);
            pendingCommands.add(cmd);
        }
    }

    public void checkPlaybackFinished(PlayerHandler playerHandler) {
        // With auto finish on, an idle handler ends the take for the current path.
        if (Features.autoFinish) {
            if (mode == XSServiceEnums.PracticeMode.INTELLI_ECHO) {
                if (!playerHandler.hasMessages(0)) {
                    stopEngines(false);
                    if (audioPlayer.isRunning()) {
                        audioPlayer.pause();
                        finishSession(false, false);
                    }
                }
            } else {
                boolean phraseMode = isPhraseMode();
                boolean hasMessages = playerHandler.hasMessages(0);
                if (!phraseMode) {
                    if (!hasMessages) {
                        stopEngines(false);
                    }
                } else if (!hasMessages) {
                    // The model or MIDI keyboard input ends with full evaluation; the microphone
                    // only when its buffer is still playing, and without evaluation.
                    if (isElectronic || XSRMService.getUseMidiKeyboard()) {
                        finishSession(true, false);
                    } else if (audioPlayer2.isPlaying()) {
                        audioPlayer2.stop();
                        finishSession(false, false);
                    }
                }
            }
        }
        listener.onPlayerStateChanged();
    }

    /**
     * Every note also goes to the echo tracker, which setSong must have created.
     */
    public void addNote(NoteEvent note, boolean immediate) {
        noteEvents.add(note);
        echoController.addNote(note, false);
    }

    public void forwardResult(AudioChunk chunk) {
        PlayerListener listener = this.listener;
        if (listener != null) {
            listener.onAudioChunk(chunk, volume);
        }
    }

    /**
     * Handles one PCM frame: in echo mode it is encoded to MP3 while enabled, appended to
     * candidates with its level and given to the analyzer; otherwise it goes to the beat detector
     * and its level is reported in dB.
     */
    public void onAudioFrame(PcmSample frame) {
        if (mode == XSServiceEnums.PracticeMode.INTELLI_ECHO) {
            Mp3Buffer buffer = null;
            byte[] encoded = null;
            if (enabled) {
                short[] samples = frame.samples;
                encoded = JNIMp3Encode.encode(samples, samples.length);
                if (encoded != null && encoded.length > 0) {
                    buffer = new Mp3Buffer(encoded, frame);
                    // beatCount becomes the index of the new chunk.
                    beatCount = candidates.size();
                    candidates.add(buffer);
                }
            }
            audioAnalyzer.addSamples(frame, audioPlayer.getSampleRate());
            if (enabled && encoded != null && buffer != null) {
                buffer.volume = frame.level;
            }
        } else {
            player.addSamples(frame, 48000);
            int level = (int) frame.level;
            double db = 0.0;
            if (level != 0) {
                // Level to dB plus 100: a level of 3277 is -20 dB, reported as 80; level 0 reports
                // 0.
                db = (int) (Math.log10(level / 32767.0) * 20.0 + 100.0);
            }
            // Only every second frame reports its level
            if (frame.index % 2L != 0L) {
                listener.onVolumeLevel((int) db);
            }
        }
    }

    public void dispatchMidiMessage(MidiEvent message) {
        PlayerListener listener = this.listener;
        if (listener != null) {
            // 128 and 144 are the MIDI note-off and note-on status values; the larger codes are
            // the controller's own event types.
            switch (message.type) {
                case 128: {
                    NoteOffEvent noteOff = (NoteOffEvent) message;
                    listener.onRelease(noteOff.note, noteOff.velocity);
                    break;
                }
                case 144: {
                    NoteOnEvent noteOn = (NoteOnEvent) message;
                    listener.onNoteOn(noteOn.note, noteOn.velocity);
                    break;
                }
                case 61509: {
                    ModeEvent pad = (ModeEvent) message;
                    listener.onPadStatus(pad.value);
                    break;
                }
                case 61552: {
                    ButtonEvent knob = (ButtonEvent) message;
                    listener.onValueChange(knob.type, knob.pressed ? 1 : 0);
                    break;
                }
                case 61553: {
                    PedalEvent pedal = (PedalEvent) message;
                    listener.onSustain(pedal.pressed, 0, pedal.timestamp);
                    break;
                }
                case 61554: {
                    ControlEvent switchMessage = (ControlEvent) message;
                    listener.onValueChange(switchMessage.type, switchMessage.value);
                    break;
                }
                case 61555:
                    // The keyboard's reset returns it to its first program.
                    listener.onProgramChange(0);
                    break;
                default:
                    break;
            }
            // Control events are not forwarded as MIDI events.
            if (!message.isControl()) {
                this.listener.onMidiEvent(message, volume);
            }
        }
    }

    /**
     * Blocks in receive until a packet arrives and queues it with its arrival time; it ends on
     * interruption or when the socket is closed and receive throws.
     */
    protected void receivePackets(DatagramSocket datagramSocket) throws IOException {
        while (!Thread.currentThread().isInterrupted()) {
            PacketBuffer packetBuffer = new PacketBuffer();
            datagramSocket.receive(packetBuffer.packet);
            packetBuffer.timestamp = System.currentTimeMillis();
            packetQueue.add(packetBuffer);
        }
    }

    public void setAutoAdvance(boolean autoAdvance) {
        this.autoAdvance = autoAdvance;
    }

    /**
     * Matches frames against the criteria with open windows of beatRange, taking window offsets
     * from the section tracker when there is more than one pitch set and beatRange is 8 or more,
     * then reports through handleReport.
     */
    protected void startRecognition(boolean strict, boolean quiet, PlaybackQueue queue, List<Criteria> frames,
            List<Frame> segments) {
        new SparseArray<>();
        int size = segments.size();
        int pitchCount = countDistinctPitches(frames);
        int groups = pitchCount / 2;
        if (groups == 0) {
            groups = 1;
        }
        int frameCount = frames.size();
        // Example: 40 criteria with 4 pitch groups give 40 / 4 / 2 = 5, or 7 with 60 frames.
        int beatRange = frameCount / groups / 2;
        if (size > frameCount) {
            beatRange = size / groups / 2;
        }
        String message = "beatRange: " + beatRange;
        queue.setBeatRange(beatRange, groups);
        ArrayList<BeatMatcher.BeatWindow> windows = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            BeatMatcher.BeatWindow window = new BeatMatcher.BeatWindow();
            window.range = beatRange;
            windows.add(window);
        }
        if (pitchCount > 1 && beatRange / 2 > 3) {
            Voice provider = noteSelector;
            if (provider != null) {
                ArrayList<Integer> offsets = (ArrayList) provider.computeOffsets(beatRange);
                int count = offsets.size();
                if (size < count) {
                    count = size;
                }
                for (int i = 0; i < count; i++) {
                    windows.get(i).offset = offsets.get(i).intValue();
                }
            }
        }
        queue.setBeatWindows(windows);
        for (int i = 0; i < size; i++) {
            if (queue.feed(segments.get(i), false)) {
                return;
            }
            if (!queue.hasMatch() && activeSequencer.hasPending()) {
                queue.advance();
            }
        }
        this.lastSequencer = queue;
        this.pendingNotes = frames;
        this.activeSegments = segments;
        // The no-input state after recognition lets handleReport evaluate the take.
        inputState = InputState.MI_Recog_No_Input;
        handleReport(strict, quiet);
    }

    /**
     * Stores the sync values in fields and in the "xs_bc" preferences initialize reads, committing
     * each.
     */
    public boolean saveSyncInfo(int ticket, int ticketSeq, int totalNum, long timeOffset) {
        this.ticket = ticket;
        this.bufferScale = ticketSeq;
        this.totalNum = totalNum;
        // This offset is global.
        TimeSync.timeOffset = timeOffset;
        SharedPreferences sharedPreferences = context.getSharedPreferences("xs_bc", 0);
        sharedPreferences.edit().putInt("ticket", ticket).commit();
        sharedPreferences.edit().putInt("tk_seq", ticketSeq).commit();
        sharedPreferences.edit().putInt("total_num", totalNum).commit();
        sharedPreferences.edit().putLong("time_offset", timeOffset).commit();
        sharedPreferences.edit().commit();
        return true;
    }

    // Returns true when the id completes a pair seen before
    protected boolean trackCommandPair(long id) {
        if (seenIds.contains(id)) {
            seenIds.remove(id);
            String message = "Unpaired commands: " + seenIds.toString();
            return true;
        }
        seenIds.add(id);
        return false;
    }

    /**
     * Replays a saved test case: resets the session, reads settings, buffers and timestamps from
     * the XML, applies the volume and pitch settings, and starts either a MIDI playback thread or
     * a file reader that feeds the capture chain.
     */
    public boolean loadTestCase(FileInputStream stream) throws IOException, XmlPullParserException {
        if (eventHandler == null) {
            return false;
        }
        resetSession();
        double volumeScale = 0.75;
        ArrayList<Mp3Buffer> buffers = new ArrayList<>();
        ArrayList<Long> midiEvents = new ArrayList<>();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(stream, "UTF-8");
        int eventType = parser.getEventType();
        double volumeGain = 1.0;
        int bufferCount = 0;
        int midi = 0;
        double pitch = 1.0;
        String soundFile = null;
        Mp3Buffer buffer = null;
        long timestamp = 0L;
        // Event 1 is END_DOCUMENT, 2 START_TAG and 3 END_TAG.
        for (; eventType != 1; eventType = parser.next()) {
            if (eventType != 2) {
                if (eventType == 3) {
                    String name = parser.getName();
                    if (name.equals("mp3_buffer")) {
                        buffers.add(buffer);
                        buffer = null;
                    }
                    if (name.equals("midi_event")) {
                        midiEvents.add(Long.valueOf(timestamp));
                        timestamp = 0L;
                    }
                }
            } else {
                String name = parser.getName();
                if (name.equals("midi")) {
                    if (Integer.parseInt(parser.nextText()) == 1) {
                        midi = 1;
                    } else {
                        midi = 0;
                    }
                }
                if (name.equals("volume_scale")) {
                    volumeScale = Double.parseDouble(parser.nextText());
                }
                if (name.equals("volume_gain")) {
                    volumeGain = Double.parseDouble(parser.nextText());
                }
                if (name.equals("pitch_factor")) {
                    pitch = Double.parseDouble(parser.nextText());
                }
                if (name.equals("play_mode")) {
                    Integer.parseInt(parser.nextText());
                }
                if (name.equals("pref_env_noise")) {
                    parser.nextText();
                }
                if (name.equals("mp3_buffers")) {
                    bufferCount = Integer.parseInt(parser.getAttributeValue(0));
                }
                if (name.equals("mp3_buffer")) {
                    buffer = new Mp3Buffer();
                }
                // The midi element must come before the timestamps; without it a timestamp belongs
                // to the open mp3_buffer.
                if (name.equals("timestamp")) {
                    String text = parser.nextText();
                    if (midi != 0) {
                        timestamp = Long.parseLong(text);
                    } else {
                        buffer.timestamp = Long.parseLong(text);
                    }
                }
                if (name.equals("volume")) {
                    buffer.volume = Double.parseDouble(parser.nextText());
                }
                if (name.equals("sound_file")) {
                    soundFile = parser.nextText();
                }
            }
        }
        ToleranceConfig.volumeScale = volumeScale;
        volume = volumeGain;
        BeatDetector detector = player;
        if (detector != null) {
            detector.reset();
        }
        pitchFactor = (float) pitch;
        // Replay runs with real-time mode off.
        XSRMService.setRealtimeMode(false);
        if (midi != 0) {
            setFileName("Loading sound file " + soundFile);
            File file = new File(CacheCleaner.getCachePath());
            AudioDecoder.prepare();
            PlaybackThread midiPlayer = new PlaybackThread(file, soundFile);
            midiPlayer.setTimestamps(midiEvents);
            midiPlayer.setMode(instrument);
            midiPlayer.setHandler(eventHandler);
            midiPlayer.start();
        } else {
            PitchProcessor processor = noteJudge;
            if (processor != null) {
                processor.setPitch(pitchFactor);
            }
            setFileName("Loading sound file " + soundFile);
            File file = new File(CacheCleaner.getCachePath());
            AudioDecoder.prepare();
            // The file reader stands in for the microphone: it feeds what MicRecorder would.
            FileAudioReader bufferPlayer = new FileAudioReader(file, soundFile);
            bufferPlayer.streaming = true;
            bufferPlayer.setSegments(bufferCount, buffers);
            bufferPlayer.setListener(activeProcessor);
            bufferPlayer.setDataHandler(handler);
            bufferPlayer.setProgressHandler(eventHandler);
            bufferPlayer.start();
        }
        return true;
    }

    /**
     * Saves the microphone take as an XML test case, then the streaming originals when streaming,
     * then the recorder's buffers as the sound file.
     */
    public boolean saveTestCase(FileOutputStream stream, String soundFile) throws IOException {
        if (eventHandler == null) {
            return false;
        }
        XmlSerializer serializer = Xml.newSerializer();
        String property = System.getProperty("line.separator");
        serializer.setOutput(stream, "UTF-8");
        serializer.startDocument("UTF-8", Boolean.TRUE);
        serializer.text(property);
        serializer.startTag(null, "testcase");
        serializer.text(property);
        serializer.startTag(null, "comments");
        AudioManager audioManager = (AudioManager) context.getSystemService("audio");
        int streamMaxVolume = audioManager.getStreamMaxVolume(3);
        int streamVolume = audioManager.getStreamVolume(3);
        serializer.text("SDK: " + XSRMService.getVersion() + ", Device: " + Build.BRAND + "(" + Build.MODEL + "), App: "
                + context.getPackageName() + ", Sys Vol: " + String.valueOf(streamVolume) + "("
                + String.valueOf(streamMaxVolume) + ")");
        serializer.endTag(null, "comments");
        serializer.text(property);
        serializer.startTag(null, "volume_scale");
        serializer.text(String.format("%.3f", Double.valueOf(ToleranceConfig.volumeScale)));
        serializer.endTag(null, "volume_scale");
        serializer.text(property);
        serializer.startTag(null, "volume_gain");
        serializer.text(String.format("%.3f", Double.valueOf(volume)));
        serializer.endTag(null, "volume_gain");
        serializer.text(property);
        commentWriter.writeXml("", property, serializer);
        // The element order matches what loadTestCase reads. The writer output and the options come
        // before sound_file.
        writeOptionsXml(serializer);
        serializer.startTag(null, "sound_file");
        serializer.text(soundFile);
        serializer.endTag(null, "sound_file");
        serializer.endTag(null, "testcase");
        serializer.text(property);
        serializer.endDocument();
        stream.flush();
        stream.close();
        // Streaming also writes the original and the synchronised accompaniment next to the sound
        // file.
        if (isStreamingReady()) {
            String baseName = soundFile.replace(".wav", "");
            String originalFile = baseName + "_Org.wav";
            playbackThread.saveOriginal(originalFile);
            String syncedFile = baseName + "_SyncedOrg.wav";
            playbackThread.saveSynced(syncedFile);
        }
        commentWriter.exportBuffers(soundFile);
        return true;
    }

    // Start/stop MIDI import
    public boolean start2(boolean enabled, Activity activity) {
        echoTracker.setActivity(activity);
        echoTracker.ready = false;
        if (enabled) {
            echoTracker.register();
        }
        else {
            echoTracker.unregister();
        }
        return enabled;
    }

    public void addSegment(Frame section, boolean append) {
        processSegment(section, append);
    }

    public void sendNote(AudioChunk data) {
	    listener.onPcmData(data.samples, volume);
	}
	
	public void setFileName(String fileName) {
        if (listener != null) {
            listener.onMessage(fileName);
        }
	}

    /**
     * Runs the sequencer again over the active segments with new windows; the generation number
     * counts the retries.
     */
    public void loadSegments(List<BeatMatcher.BeatWindow> cursors) {
        activeSequencer.stop(false);

        retryCount ++;
	    int count = activeSegments.size();

        activeSequencer.setBeatWindows(cursors);
        activeSequencer.setGeneration(retryCount);

        for(int i = 0; i < count; i ++) {
            Frame segment = activeSegments.get(i);
	        if (activeSequencer.feed(segment, false)) {
	            return;
	        }
	        if (!activeSequencer.hasMatch() && activeSequencer.hasPending()) {
	            activeSequencer.advance();
	        }
	    }

	    lastSequencer = activeSequencer;
	    pendingNotes = noteList;
	    matchEchoNote();
	}

	/**
	 * Like exportTestCase but for microphone buffers: the chunk list is written into the XML, and
	 * the audio goes to a WAV file, next to the BeatTracker's chunks with the input as _EM.wav
	 * when one exists.
	 */
	public boolean exportXml(FileOutputStream output, String wavFile, final List<AudioChunk> audio) throws IOException {
    	if (eventHandler == null)
    		return false;

    	XmlSerializer serializer = Xml.newSerializer();

    	String LS = System.getProperty("line.separator");

    	serializer.setOutput(output, "UTF-8");

    	serializer.startDocument("UTF-8", Boolean.TRUE);
    	serializer.text(LS);
    	serializer.startTag(null, "testcase");

    	serializer.text(LS);

        serializer.startTag(null, "comments");
    	AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    	int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    	int cur = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    	serializer.text("SDK: " + XSRMService.getVersion() + ", Device: " + Build.BRAND + "(" + Build.MODEL + "), App: " +
                context.getPackageName() + ", Sys Vol: " + String.valueOf(cur) + "(" + String.valueOf(max) + ")");
        serializer.endTag(null, "comments");
    	serializer.text(LS);

        serializer.startTag(null, "book_id");
    	serializer.text(String.format("%d", currentPiece.bookId));
    	serializer.endTag(null, "book_id");
    	serializer.text(LS);
    	serializer.startTag(null, "piece_id");
    	serializer.text(String.format("%d", currentPiece.pieceId));
    	serializer.endTag(null, "piece_id");
    	serializer.text(LS);
    	serializer.startTag(null, "play_mode");
    	serializer.text(String.format("%d", mode.ordinal()));
    	serializer.endTag(null, "play_mode");
    	serializer.text(LS);
    	serializer.startTag(null, "hand_mode");
    	serializer.text(String.format("%d", currentIndex));
    	serializer.endTag(null, "hand_mode");
    	serializer.text(LS);
    	serializer.startTag(null, "task_index");
    	serializer.text(String.format("%d", loopCount));
    	serializer.endTag(null, "task_index");
    	serializer.text(LS);

        listener.writeState(serializer);
    	serializer.startTag(null, "volume_scale");
    	serializer.text(String.format("%.3f", ToleranceConfig.volumeScale));
    	serializer.endTag(null, "volume_scale");
    	serializer.text(LS);
    	serializer.startTag(null, "volume_gain");
    	serializer.text(String.format("%.3f", volume));
    	serializer.endTag(null, "volume_gain");
    	serializer.text(LS);
        serializer.startTag(null, "pitch_factor");
        serializer.text(String.format("%.8f", pitchFactor));
        serializer.endTag(null, "pitch_factor");
        serializer.text(LS);

        com.zennolia.xsrmservice.audio2.AudioRecorder.writeBuffersXml(audio, MicRecorder.minBufferSize, "", LS, serializer);

		writeOptionsXml(serializer);

        serializer.startTag(null, "sound_file");
        serializer.text(wavFile);
        serializer.endTag(null, "sound_file");

        serializer.endTag(null, "testcase");
    	serializer.text(LS);

    	serializer.endDocument();
    	output.flush();
    	output.close();

        if (audioSink != null) {
            ChartUtils.writeWavFile(wavFile, audioSink.getChunks(), 48000);
            ChartUtils.writeWavFile(wavFile.replace(".wav", "_EM.wav"), audio, 48000);
        }
        else {
            ChartUtils.writeWavFile(wavFile, audio, 48000);
        }
    	return true;
	}

    public boolean setAutoRestart(boolean shouldRestart) {
        this.silent = shouldRestart;
        return true;
    }

    /**
     * Opens the receiving sockets on the given port and on port + 1234,
     * and starts the thread that handles queued packets.
     */
    protected void startSockets(final int port) {
        // Receive thread: binds sendSocket on port and queues its packets; replies go out through
        // the same socket.
        receiveThread = new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    sendSocket = new DatagramSocket(port);
                    socket = new DatagramSocket();
                    receivePackets(sendSocket);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    if (sendSocket != null)
                        sendSocket.close();

                    if (Thread.currentThread() != null)
                        Thread.currentThread().interrupt();

                    if (packetThread != null)
                        packetThread.interrupt();
                }
            }
        };
        receiveThread.start();

        listenThread = new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    // The control socket listens on port + 1234 and shares the queue.
                    controlSocket = new DatagramSocket(port + 1234);
                    receivePackets(controlSocket);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    if (controlSocket != null)
                        controlSocket.close();

                    if (Thread.currentThread() != null)
                        Thread.currentThread().interrupt();
                }
            }
        };
        listenThread.start();

        // One thread handles all queued packets in order, so onBroadcastReceived never runs twice
        // at once; a failing packet is printed and skipped.
        packetThread = new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    PacketBuffer packet;

                    while(!Thread.currentThread().isInterrupted())
                    {
                        packet = packetQueue.poll(100, TimeUnit.MILLISECONDS);
                        while (packet != null)
                        {
                            try {
                                onBroadcastReceived(packet.buffer, packet.packet, packet.timestamp);
                            } catch (Exception handleError) {
                                handleError.printStackTrace();
                            }
                            packet = packetQueue.poll(100, TimeUnit.MILLISECONDS);
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        };
        packetThread.start();
    }

	public void setPostDelay(long playedDataInBytes) {
		// Only POST instruments report the recording start.
		if (instrument == XSServiceEnums.InstrumentType.XS_Acoustic_Piano_POST || instrument == XSServiceEnums.InstrumentType.XS_Electronic_Piano_POST) {
			listener.onRecordStart(playedDataInBytes);
		}
	}

	public void releaseNote(AudioChunk data) {
		listener.onPcmOutput(data.samples, volume);
	}

	public void setSelectedKeys(List<Integer> matchedKeys) {
		if (noteSelector != null) {
			noteSelector.setCandidates(matchedKeys);
		}
	}

    public boolean isAttached() {
        return this.eventHandler != null;
    }

	public boolean setActive(boolean active) {
		// Controls whether echo and phrase takes record encoded chunks.
		enabled = active;
		return true;
	}

	public long getStartTime() {
		if (eventHandler == null)
			return 0;

		return lastFrameTime;
	}
	
	// Sets each frame's duration to the gap until the start of the next frame
	protected void computeDurations(List<Frame> pieces) {
		int count = pieces.size();
		Frame last = null;
		Frame next;

		for(int idx = 0; idx < count; idx ++) {
			next = pieces.get(idx);
			if (last != null)
				last.duration = (int) (next.startTime - last.startTime);

			last = next;
		}
	}

    public void setIgnoreOutput(boolean ignoreOutput) {
        this.ignoreOutput = ignoreOutput;
    }
	
	public void setPlaying(boolean curState) {
	    this.active = curState;
	}
	
	/**
	 * Stops the pitch processor with a 1 s wait and closes the neural Listener.
	 */
	boolean releaseResources() {
	    if (noteJudge != null) {
	        noteJudge.requestStop();
	        try {
	            noteJudge.join(1000);
	        }
	        catch (Exception e) {
	            e.printStackTrace();
	        }
	    }

	    if (audioListener != null)	{
            audioListener.close();
	        audioListener = null;
	    }
	    
	    return true;
	}

    public boolean setSessionName(String specFile) {
        if (specFile == null) {
            sourceLabel = "unknown";
            pieceKey = sourceLabel;
            return true;
        }

		sourceLabel = specFile;

        try {
            // Key derived from the encoded label, with '/' replaced by '-'
			byte[] arr = sourceLabel.getBytes("UTF-8");
			byte[] encoded = java.util.Base64.getEncoder().encode(arr);
			pieceKey = new String(encoded);
			pieceKey = pieceKey.replace("/", "-");
        }
        catch (Exception exp) {
            exp.printStackTrace();
			pieceKey = sourceLabel;
        }

		return true;
	}

	public boolean setRecordingStarted(boolean enabled) {
        isRecordingStarted = enabled;
        return true;
	}

	public boolean syncTime(boolean force) {
        String label = "Start sync time with teacher, force: " + force;
        long now = System.currentTimeMillis();
        boolean result = true;
        // A resync is due once the deadline has passed or the counter went above 20
        boolean expired = now > lastTimestamp || hitCount > 20;

		// Forced or due syncs restart the round count and samples; without a known teacher address
		// nothing is sent.
		if (force || expired) {
			syncAttempts = 0;
			expectedNotes.clear();
            result = lastSenderAddress != null ? sendSyncTime() : false;
        }

		return result;
	}

    protected XSRMServiceAppDelegate getDelegate() {
		return appDelegateRef == null ? null : appDelegateRef.get();
	}

    public int getPianoType() {
        return instrument.ordinal();
    }

    public boolean isReady() {
        // False with no handler attached. Otherwise true if a device is isCancelled, or else whether
        // one can be isCancelled automatically.
        return eventHandler == null
            ? false
            : echoTracker.isConnected()
            ? true
            : echoTracker.hasAutoConnectDevice();
    }

    protected boolean isTeacher() {
        return practiceMode == XSServiceEnums.Role.XS_Teacher;
    }

    protected void startRecording() {
        Context current = this.context;
    }

    /**
     * Ends any take, stops and releases both players and the model, clears pending messages,
     * detaches the synth engine, destroys the encoder, shuts down the cache, releases the keyboard
     * and closes networking.
     */
    protected void cleanup() {
        this.finishSession(false, false);

        if (primaryRecorder != null) {
            primaryRecorder.stop();
            primaryRecorder.release();
        }

        if (dataStore != null) {
            dataStore.stop();
            dataStore.release();
        }

        if (isElectronic && audioListener != null) {
            releaseResources();
            noteJudge = null;
        }

        if (eventHandler != null) {
            eventHandler.removeCallbacksAndMessages(null);
        }

		Engine.attach(null);
        JNIMp3Encode.destroy();

        listener = null;
        cache.shutdown();
        cache.setHandler(null);

        cache = null;

        appDelegateRef = null;
        echoTracker.release();
        stopNetworking();
    }

    public void notifyMidiDetached() {
        if (listener != null) {
            listener.onMidiInputDeviceDetached();
        }

        XSRMServiceAppDelegate delegate = getDelegate();
        if (delegate != null) {
            delegate.onMidiInputDeviceDetached();
        }
    }

    public void notifyMidiAttached() {
        XSRMServiceAppDelegate delegate = getDelegate();
        if (delegate != null) {
            delegate.onMidiInputDeviceAttached();
        }
    }

    public void popState() {
        if (this.undoStack.size() > 0) {
            RecordState prev = this.undoStack.pop();
            instrument = prev.mode;
            AppConfig.upgradeRequired = prev.active;
            AppConfig.forceRefresh = prev.paused;
            // The saved model state is applied through setRecording, with fullPlayback set from
            // the saved flag first.
            setRecording(prev.finished, this.fullPlayback = prev.failed);
        }
    }

    public void sendRecordState() {
        if (lastSenderAddress != null) {
            // The record state reply carries the ticket sequence after a bar.
            startWorker("xs_ret_rec|" + bufferScale);
        }
    }
    /** Stops the accompaniment that startSession started. */
    public void stopRecognition() {
        if (recorder != null) {
            recorder.stop();
        }
    }

    /** Sound output of the accompaniment; off mutes it. */
    public void setEnabled(boolean enabled) {
        soundEnabled = enabled;
        if (recorder != null) {
            recorder.setMuted(!enabled);
        }
    }

    /** Turns the MIDI keyboard input on or off without registering the device again. */
    public void setEnabled2(boolean enableMidiKeyboard) {
        if (echoTracker != null) {
            echoTracker.active = enableMidiKeyboard;
        }
    }

    /**
     * Called as the views start recognising (the game pages right after startRecording, ignoring the answer): starts
     * the recognition unless it runs already, and answers whether it runs (the views report a failed start otherwise).
     */
    public boolean checkCalibration() {
        return startPlayback();
    }

    /** The handler that posted "loaded" becomes the one the session reports through. */
    void attachHandler(PlayerHandler handler) {
        this.eventHandler = handler;
    }

    /** Without a listener, a teacher's sync-play starts this side's unison playback like any unison command. */
    void startSyncPlay(BCSyncPlayCmd cmd) {
        playUnisonCommand(cmd);
    }

    /** Number of distinct measures the criteria span. */
    private int countMeasures(List<Criteria> criteria) {
        Set<Integer> measures = new HashSet<>();
        for (Criteria c : criteria) {
            measures.add(c.measure);
        }
        return measures.size();
    }

    /**
     * The lists the echo path clears before any mode is applied start empty, the beat count at its
     * reset value, and the noise floor regroupNotes compares against.
     */
    private void initDefaults() {
        noteEvents = new ArrayList<>();
        candidates = new ArrayList<>();
        beatCount = -1;
        // the same environment noise the test cases record in their options
        String noise = PreferenceManager.getDefaultSharedPreferences(context).getString("pref_env_noise", "0");
        noiseFloor = new NoiseFloor(Double.parseDouble(noise));
    }

    /** A score still under 55 after rescaling is reported like a phrase not played along (error 1, zeroed scores). */
    void reportLowScore() {
        reportError(1);
    }

    void setCapturing(boolean capturing) {
        this.capturing = capturing;
    }
}
