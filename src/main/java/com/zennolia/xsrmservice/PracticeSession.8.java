package com.zennolia.xsrmservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.SparseArray;
import android.util.SparseIntArray;
import com.zennolia.xsrmservice.analysis.Analyzer;
import com.zennolia.xsrmservice.audio.AudioListener;
import com.zennolia.xsrmservice.audio2.BeatTracker;
import com.zennolia.xsrmservice.audio2.BufferListener;
import com.zennolia.xsrmservice.audio2.CallbackHandler;
import com.zennolia.xsrmservice.audio2.IntelliEchoThread;
import com.zennolia.xsrmservice.audio2.ListenerHandler;
import com.zennolia.xsrmservice.audio2.NoteHub.NoteListener;
import com.zennolia.xsrmservice.audio2.PcmSample;
import com.zennolia.xsrmservice.audio2.RecorderHandler;
import com.zennolia.xsrmservice.audio2.SegmentRecorder;
import com.zennolia.xsrmservice.dsp.AudioTarget;
import com.zennolia.xsrmservice.dsp.DefaultAudioTarget;
import com.zennolia.xsrmservice.dsp.NoteNames;
import com.zennolia.xsrmservice.dsp.OutputStage;
import com.zennolia.xsrmservice.metrics.ThresholdCurve;
import com.zennolia.xsrmservice.json.BroadcastCmd;
import com.zennolia.xsrmservice.midi.MidiController;
import com.zennolia.xsrmservice.midi.MidiPlayer;
import com.zennolia.xsrmservice.model.Criteria;
import com.zennolia.xsrmservice.model.Frame;
import com.zennolia.xsrmservice.model.Margins;
import com.zennolia.xsrmservice.model.NoteEvent;
import com.zennolia.xsrmservice.model.SoloPiece;
import com.zennolia.xsrmservice.pitch.PitchProcessor;
import com.zennolia.xsrmservice.recorder.RecordState;
import com.zennolia.xsrmservice.segment2.PlaybackClock;
import com.zennolia.xsrmservice.segment2.VoicePipeline;
import com.zennolia.xsrmservice.segment2.VoicePipeline.SegmentListener;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.DatagramPacket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;
import org.xmlpull.v1.XmlSerializer;

public class PracticeSession implements BeatDetector.OnsetListener, NoteListener, SegmentListener, PracticeCallback{

    PlaybackQueue activeSequencer;
    boolean isElectronic;
    boolean fullPlayback;
    AudioListener audioListener;
    boolean agcEnabled;
    protected boolean skipInputPreset;
    int channelCount;
    int sampleRate;
    private BeatTracker audioSink;
    private boolean ignoreOutput;
    PlayerListener listener;
    protected boolean optionFlag;
    IntelliEchoThread intelliEchoThread;
    SoloPiece currentPiece;
    protected boolean beatCheckEnabled;
    VoicePipeline voicePipeline;
    XSServiceEnums.ServiceOption option;
    WeakReference<UnisonTeacherDelegate> teacherDelegateRef;
    EchoEvaluator echoEvaluator;
    int bufferSize;
    List<NoteEvent> noteEvents;
    double durationSeconds;
    protected Thread workerThread;
    long lastBeatTime;
    Timer tickTimer;
    double timeoutSeconds;
    protected int stateCode;
    int loopCount;
    List<Criteria> allSegments;
    PlaybackClock playbackClock;
    private boolean enabled = true;
    int currentIndex = -1;
    XSServiceEnums.PracticeMode mode;
    private XSServiceEnums.InstrumentType instrument = XSServiceEnums.InstrumentType.XS_Acoustic_Piano_REAL;
    private NoteNames noteNames = new NoteNames();
    private AudioTarget audioOutput = new DefaultAudioTarget();
    private OutputStage outputStage = new OutputStage(48000, audioOutput);
    private boolean active = true;
    private MicRecorder callback = null;
    private Handler handler = null;
    private ResultListener activeProcessor = null;
    private SessionHandler eventHandler = null;
    private volatile double volume = 1.0;
    private SegmentRecorder commentWriter = null;
    private RecorderHandler audioOutput2 = null;
    private Set<Integer> activeKeys = null;
    private Frame currentNote2 = null;
    private List<Frame> inputNotes = new ArrayList<>();
    private SparseIntArray indexMap = new SparseIntArray();
    CandidateTracker candidateTracker = new CandidateTracker();
    Map<String, Integer> counters = new HashMap<>();
    long activeMillis = 0L;
    long lastEventTime = 0L;
    private boolean busy = false;
    private boolean hasPendingWork = false;
    private boolean isRecordingStarted = false;
    InputState inputState;
    PracticePlayer practicePlayer;
    MidiPlayer midiPlayer;
    Analyzer analyzer;
    AudioClip clip;
    Margins margins;
    ListenerHandler mixer;
    BufferListener bufferListener;
    boolean isEvaluating;
    int gainLevel;
    boolean pendingEvaluate;
    private long lastFrameTime;
    XSRMPracticeResult practiceResult;
    int alignIndex;
    boolean isDefaultFlow;
    int retryCount;
    PitchProcessor midiReader;
    CallbackHandler audioEffect;
    float pitchFactor;
    private CallbackHandler pendingSource;
    protected PlaybackQueue lastSequencer;
    protected List<Criteria> pendingNotes;
    protected List<Frame> activeSegments;
    protected ThresholdCurve audioFormat;
    protected Stack<RecordState> undoStack;
    protected String currentPieceName;
    protected int totalNum;
    protected List<Integer> expectedNotes;
    protected List<BroadcastCmd> broadcastCmds;
    protected String sessionName;
    protected String sessionTag;
    protected BlockingDeque<Packet> packetQueue;
    protected Set<Long> seenIds;
    protected Set<String> seenNames;
    Context context;
    long intervalCount;
    List<Frame> noteList;
    protected MidiController echoTracker;

    class Packet {
        public long timestamp;
        public byte[] data = new byte[BroadcastCmd.PACKET_MAX_LEN];
        public DatagramPacket packet;

        public Packet() {
            // The packet wraps the same array, so received bytes land directly in data, up to
            // PACKET_MAX_LEN.
            packet = new DatagramPacket(data, data.length);
        }
    }

    enum InputState {
        MI_No_Input, MI_Has_Input, MI_Recognized,
        MI_Recog_No_Input,
        MI_Report_Generating,
        MI_Report_Generated,
    }

    private void startPipeline(int i, int i2) {
        SessionHandler sessionHandler = this.eventHandler;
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
            // In this configuration only the echo tracker is rewired. No thread is started and no
            // processor is chosen.
            if (AppConfig.upgradeRequired && AppConfig.forceRefresh) {
                this.echoTracker.setHandler(sessionHandler);
                this.echoTracker.setMode(this.instrument);
                return;
            }
            // The pitch reader is built once and reused on later starts. The new pitch settings
            // apply only on that first build.
            if (this.isElectronic && this.midiReader == null) {
                this.midiReader = new PitchProcessor(this.audioListener, this.audioFormat);
                if (this.currentPiece != null && (this.currentPiece.flags & 2) != 0) {
                    this.midiReader.setHighFreqCompression(true);
                }
                this.midiReader.setDetecting(this.beatCheckEnabled);
                this.midiReader.setRecording(this.agcEnabled);
                // Fixed at 48000 to match the output stage and the rate isStreamingReady requires.
                this.midiReader.setSampleRate(48000);
                if (!skipInputPreset && this.currentPiece != null) {
                    this.midiReader.setNoteRange(this.currentPiece.lowNote, this.currentPiece.highNote);
                }
                this.midiReader.setPitch(this.pitchFactor);
                this.audioEffect = new CallbackHandler();
                this.audioEffect.setCallback(this.midiReader);
                if (this.ignoreOutput) {
                    this.audioSink = new BeatTracker();
                    // This dereferences currentPiece and clip without a check, so both must be set
                    // whenever ignoreOutput is on. The tempo is the piece tempo times the clip's
                    // rate scale, e.g. 120 × 0.5 = 60.
                    this.audioSink.setTempo(this.currentPiece.tempo * this.clip.rateScale, this.currentPiece.minBeat, this.currentPiece.maxBeat);
                    this.pendingSource = new CallbackHandler();
                    this.pendingSource.setCallback(this.audioSink);
                    // The beat tracker feeds both the pitch reader and its callback handler, and
                    // it becomes the active processor below.
                    this.audioSink.setSink(this.midiReader);
                    this.audioSink.setSink(this.audioEffect);
                }
            }
            // The processor and handler picked here are what startPractice hands to a new
            // MicRecorder. Because that recorder is only built when none exists, a change here
            // takes effect only after stopRecognition2 has cleared it.
            if (this.isElectronic && this.fullPlayback) {
                this.midiReader.setEventHandler(this.eventHandler);
                this.midiReader.setMode(this.instrument);
                this.activeProcessor = this.midiReader;
                this.handler = this.audioEffect;
                if (this.ignoreOutput) {
                    this.activeProcessor = this.audioSink;
                    this.handler = this.pendingSource;
                }
            } else {
                // audioOutput2 must already be set before the first electronic-free start, since
                // it is dereferenced without a check. Segment mode is the inverse of active.
                if (this.commentWriter == null) {
                    this.commentWriter = new SegmentRecorder(this.audioOutput.getLimit());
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
            // Non-electronic input starts only the segment recorder and no extra thread.
            if (!this.isElectronic) {
                return;
            }
            // The beat tracker starts before the pitch reader thread, so its sinks are already fed
            // when reading begins.
            if (this.ignoreOutput) {
                this.audioSink.start();
            }
            thread = this.midiReader;
        }
        thread.start();
    }

    public PracticeSession(Context c) {
        new ArrayList<>();
        inputState = InputState.MI_No_Input;
        practicePlayer = null;
        midiPlayer = null;
        analyzer = null;
        clip = null;
        margins = null;
        mixer = null;
        bufferListener = null;
        isEvaluating = false;
        gainLevel = 100;
        pendingEvaluate = false;
        lastFrameTime = 0L;
        practiceResult = new XSRMPracticeResult();
        alignIndex = -1;
        isDefaultFlow = true;
        retryCount = 0;
        midiReader = null;
        audioEffect = null;
        pitchFactor = 1.0F;
        pendingSource = null;
        // Field initializers have run but these source fields are still null, so the three aliases
        // start null. processPractice reassigns activeSegments and pendingNotes before any report.
        lastSequencer = activeSequencer;
        pendingNotes = allSegments;
        activeSegments = noteList;
        audioFormat = new ThresholdCurve();
        undoStack = new Stack<>();
        currentPieceName = "unknown";
        totalNum = 1;
        expectedNotes = new ArrayList<>();
        broadcastCmds = new ArrayList<>();
        sessionName = "";
        sessionTag = "";
        packetQueue = new LinkedBlockingDeque<>();
        seenIds = new HashSet<>();
        seenNames = new HashSet<>();
        context = c;
        intervalCount = 2L;
        // noteList and inputNotes become the same list, so changes through either name are shared.
        noteList = inputNotes;
        initDefaults();
        echoTracker = new MidiController(c, this, null);
    }

    private boolean startPractice() {
        if (this.eventHandler == null) {
            return false;
        }
        if (this.mode == XSServiceEnums.PracticeMode.INTELLI_ECHO) {
            this.lastBeatTime = System.currentTimeMillis();
            if (this.callback == null) {
                this.callback = new MicRecorder();
                this.callback.setDataHandler(null);
                this.callback.setProgressHandler(this.eventHandler);
            }
            // On failure the unready recorder stays assigned, so the next call retries it instead
            // of building a new one.
            if (!this.callback.isReady()) {
                return false;
            }
            this.callback.start();
            this.voicePipeline.resetClock();
            // Cancelling first keeps at most one timeout pending. A timeout of 2.5 s gives a 2500
            // ms delay before message 23 is posted.
            cancelTimer();
            this.tickTimer = new Timer();
            this.tickTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    eventHandler.sendMessage(eventHandler.obtainMessage(23));
                }
            }, (long) (this.timeoutSeconds * 1000.0));
        } else {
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

    private void stopRecognition2() {
        MicRecorder micRecorder = this.callback;
        if (micRecorder != null) {
            // Recording is stopped before the interrupt, and the join waits for the thread to end.
            // Clearing the field makes the next start build a recorder with the current processor
            // and handler.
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
        // Out-of-range indices, including negatives, return null instead of throwing.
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
                // A candidate with another key 19 below it (an octave plus the seven steps of a
                // fifth, on the same scale as the 12-step octave folding) is flagged so the
                // adjacent-step pruning further down can drop it.
                if (sparseArray.indexOfKey(weakNote2.key - 19) >= 0) {
                    weakNote2.hasFifthBelow = true;
                }
                int i4 = weakNote2.note - keyAt;
                boolean z = false;
                // Lowers the candidate's own note by 12 in place while it sits at least an octave
                // above the first note. Example: first note 60 and candidate 76 give 64 (gap 4).
                // If the input already has a key at a lowered value, the candidate counts as a
                // doubling and is skipped.
                while (i4 >= 12) {
                    if (sparseArray.indexOfKey(weakNote2.note -= 12) >= 0) {
                        weakNote2.skipped = true;
                        z = true;
                        break;
                    }
                    i4 = weakNote2.note - keyAt;
                    z = true;
                }
                // A folded note is stored twice, at its folded key and one octave below, both keys
                // pointing to the same candidate object.
                if (z && !weakNote2.skipped && sparseArray2.indexOfKey(weakNote2.note) < 0) {
                    sparseArray2.put(weakNote2.note, weakNote2);
                    int i5 = weakNote2.note - 12;
                    if (sparseArray2.indexOfKey(i5) < 0) {
                        sparseArray2.put(i5, weakNote2);
                    }
                }
                // Mirror of the loop above for candidates at least an octave below the first note:
                // they are raised by 12 until within an octave.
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
                // A note already within an octave is stored with one copy shifted an octave
                // towards the first note. A gap of 0 adds no copy.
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
            // SparseArray keeps keys in ascending order, so index 0 is the lowest folded key.
            NoteCandidate weakNote3 = sparseArray2.valueAt(0);
            int keyAt2 = sparseArray2.keyAt(0);
            if (flag) {
                int size2 = sparseArray2.size();
                // For neighbours 1 or 2 steps apart, the lighter one that has a fifth below is
                // dropped. When the upper one is dropped, the lower one stays the reference for
                // the next comparison.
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
            // The interval string joins the gaps between consecutive unskipped keys with no
            // separator. Example: keys 48, 52, 55 give "43", and the list holds the three original
            // keys. The first entry is always included, and a skipped entry leaves the gap
            // measured across it.
            ArrayList<Integer> arrayList = new ArrayList<>();
            int i6 = sparseArray2.keyAt(0);
            arrayList.add(sparseArray2.valueAt(0).key);
            int size3 = sparseArray2.size();
            String str = "";
            for (; i2 < size3; i2++) {
                NoteCandidate weakNote5 = sparseArray2.valueAt(i2);
                if (!weakNote5.skipped) {
                    int keyAt4 = sparseArray2.keyAt(i2);
                    str = str + String.valueOf(keyAt4 - i6);
                    arrayList.add(weakNote5.key);
                    i6 = keyAt4;
                }
            }
            // The first chord type whose interval pattern occurs anywhere in the string wins, so
            // list order sets priority. The match position indexes the key list, which lines up
            // note by note only while every gap is a single digit.
            int size4 = DefaultTypeList.defaultTypes.size();
            for (; i < size4; i++) {
                ChordType chordType = DefaultTypeList.defaultTypes.get(i);
                int indexOf = str.indexOf(chordType.intervals);
                if (indexOf >= 0) {
                    int intValue = arrayList.get(indexOf);
                    return this.noteNames.getPitchClass(intValue) + chordType.suffix;
                }
            }
        }
        // An empty input or no matching chord type gives this label.
        return "N/A";
    }

    private void accumulateElapsed() {
        long currentTimeMillis = System.currentTimeMillis();
        long j = currentTimeMillis - this.lastEventTime;
        // Gaps of 5 minutes (300000 ms) or more are not counted, but the timestamp still advances.
        // The first call, made from 0, therefore adds nothing.
        if (j < 300000) {
            this.activeMillis += j;
        }
        this.lastEventTime = currentTimeMillis;
    }

    private void writeOptionsXml(XmlSerializer xmlSerializer) throws IOException {
        // Writes <options><pref_env_noise>…</pref_env_noise></options>, with "0" when the
        // preference is unset. The caller owns the surrounding document.
        xmlSerializer.startTag(null, "options");
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        xmlSerializer.startTag(null, "pref_env_noise");
        xmlSerializer.text(defaultSharedPreferences.getString("pref_env_noise", "0"));
        xmlSerializer.endTag(null, "pref_env_noise");
        xmlSerializer.endTag(null, "options");
    }

    private boolean assetExists(String str) {
        AssetManager assets = this.context.getAssets();
        try {
            // Only the top level of the assets folder is listed. The name is trimmed and compared
            // exactly, and a listing failure returns false.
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

    private void reportError(int i) {
        String str = "";
        // Codes 1 to 3 carry a user-facing message. Any other code gives an empty message with the
        // same zeroed scores. listener must be non-null.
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
        if (AppConfig.upgradeRequired && AppConfig.forceRefresh) {
            return false;
        }
        if (!this.isRecordingStarted) {
            return false;
        }
        AudioClip audioClip = this.clip;
        if (audioClip == null) {
            return false;
        }
        String str = audioClip.path;
        if (str == null || str.isEmpty()) {
            return false;
        }
        if (!this.clip.ready) {
            return false;
        }
        // Streaming needs a started recording and a ready clip with a non-empty path, and the
        // format must be mono at 48000 Hz.
        return this.channelCount == 1 && this.sampleRate == 48000;
    }

    private void processPractice(boolean z, boolean z2) {
        // Only a music-perform session with z set goes to analysis. Every other case first points
        // the report at the live note and segment lists.
        if (!z || !isMusicPerform()) {
            this.activeSegments = this.noteList;
            this.pendingNotes = this.allSegments;
            handleReport(z, z2);
            return;
        }
        startAnalysis(true, z2);
    }

    private void cancelTimer() {
        Timer timer = this.tickTimer;
        if (timer != null) {
            // purge before cancel drops any already-cancelled tasks. The field is cleared so a
            // later start schedules a fresh timer.
            timer.purge();
            this.tickTimer.cancel();
            this.tickTimer = null;
        }
    }

    private void handleReport(boolean z, boolean z2) {
        boolean z3 = true;
        boolean z4 = false;
        // Only an accepted sequencer with a matching echo note skips reportNoPractice. Every other
        // path below reports.
        if (!z || this.lastSequencer == null) {
            endPhrase(true);
            return;
        }

        // While a report is being generated this call does nothing, not even endPhrase.
        if (this.inputState != InputState.MI_Report_Generating) {
            if (this.inputState == InputState.MI_Report_Generated) {
                endPhrase(false);
                return;
            }
            endPhrase(z2);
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
        boolean canPlay = this.echoEvaluator.supports(this.currentPiece);
        endPhrase(z2);
        boolean stopped = false;
        boolean senseless = false;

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
            this.echoTracker.setHandler(null);
        } else if (!this.isElectronic) {
        } else {
            // Each join is bounded to 3000 ms, so a stuck worker delays shutdown by at most that
            // long per thread. The pitch reader is stopped before the beat tracker that feeds it.
            if (this.midiReader != null) {
                this.midiReader.requestStop();

                try {
                    this.midiReader.reset();
                    this.midiReader.join(3000);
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
            // Collected segments are replayed through onAudioFrame, events sorted first, only when
            // z is true. A failed join skips the replay entirely.
            if (!(this.fullPlayback || this.commentWriter == null)) {
                this.commentWriter.requestStop();
                try {
                    this.commentWriter.join(3000);
                    if (z) {
                        for (PcmSample i : this.commentWriter.getSegments()) {
                            List events = i.events;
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
     * Clears per-phrase tracking only. Mode, recorders and threads are left untouched.
     */
    private void resetState() {
        this.candidateTracker.reset();
        this.counters.clear();
        this.currentNote2 = null;
        this.busy = false;
        this.hasPendingWork = false;
    }
}
