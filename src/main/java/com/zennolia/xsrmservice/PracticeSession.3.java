package com.zennolia.xsrmservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.util.SparseArray;
import android.util.SparseIntArray;
import com.zennolia.xsrmservice.model.Criteria;
import com.zennolia.xsrmservice.model.Frame;
import com.zennolia.xsrmservice.model.NoteEvent;
import com.zennolia.xsrmservice.model.Performance;
import com.zennolia.xsrmservice.model.NotePair;
import com.zennolia.xsrmservice.model.Path2;
import com.zennolia.xsrmservice.model.FrameData;
import com.zennolia.xsrmservice.model.ChartUtils;
import com.zennolia.xsrmservice.recorder.Recorder;
import com.zennolia.xsrmservice.recorder.RecordState;
import com.zennolia.xsrmservice.audio.PlaybackControl;
import com.zennolia.xsrmservice.detect.CacheCleaner;
import com.zennolia.xsrmservice.detect.TimeConstants;
import com.zennolia.xsrmservice.midi.MidiPlayer;
import com.zennolia.xsrmservice.midi.MidiController;
import com.zennolia.xsrmservice.segment2.VoicePipeline;
import com.zennolia.xsrmservice.segment.PitchMatcher;
import com.zennolia.xsrmservice.metrics.PitchTable;
import com.zennolia.xsrmservice.metrics.AudioSource;
import com.zennolia.xsrmservice.metrics.DefaultAudioSource;
import com.zennolia.xsrmservice.metrics.AudioRecorder;
import com.zennolia.xsrmservice.metrics.ThresholdCurve;
import com.zennolia.xsrmservice.audio2.NoteTracker;
import com.zennolia.xsrmservice.audio2.AudioCapture;
import com.zennolia.xsrmservice.audio2.ServiceHandler;
import com.zennolia.xsrmservice.audio2.Sampler;
import com.zennolia.xsrmservice.audio2.ListenerHandler;
import com.zennolia.xsrmservice.audio2.ToleranceConfig;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.BlockingDeque;

/**
 * Routes recognized frames by practice mode. Phrase modes drive tone changes, and other modes feed
 * chord recognition.
 */
public class PracticeSession implements BeatDetector.OnsetListener, NoteTracker.NoteListener, VoicePipeline.SegmentListener, PracticeCallback {

    Context context;
    protected MidiController echoTracker;
    enum InputState{MI_No_Input, MI_Has_Input, MI_Recognized, MI_Recog_No_Input, MI_Report_Generating, MI_Report_Generated}
    XSServiceEnums.PracticeMode mode;
    InputState inputState;
    boolean ready;
    private boolean active = true;
    VoicePipeline audioPlayer;
    PlaybackControl recorder;
    MidiPlayer dataStore;
    PlayerListener listener;
    PlaybackEngine primaryRecorder;
    ListenerHandler mixer;

    protected boolean isPaused;

    protected BlockingDeque<List<Object>> eventQueue;
    protected String lastSenderAddress;
    protected boolean paused2;
    protected int ticket;
    protected int bufferScale;
    protected int totalNum;

    int bufferSize;
    protected DatagramSocket socket;
    protected Thread playbackThread2;

    private XSServiceEnums.InstrumentType instrument = XSServiceEnums.InstrumentType.XS_Acoustic_Piano_REAL; //乐器类型
    private PitchTable audioProcessor = new PitchTable();
    private AudioSource audioOutput = new DefaultAudioSource();
    private AudioRecorder audioRecorder = new AudioRecorder(48000, audioOutput);
    private boolean adaptive = true;   //自适应开关
    private MicRecorder callback = null;
    private BeatDetector player = null;
    private ResultListener activeProcessor = null;
    private PlayerHandler eventHandler = null;
    private AudioCapture commentWriter = null;
    private ServiceHandler audioOutput2 = null;
    private Set<Integer> activeKeys = null;
    private Frame currentNote2 = null;
    private SparseIntArray indexMap = new SparseIntArray();
    private List<Integer> keyList = new ArrayList<Integer>();
    SampleTracker candidateTracker = new SampleTracker();
    Map<String, Integer> counters = new HashMap<>();
    private boolean busy = false;
    private boolean autoAdvance = true;
    private boolean hasPendingWork = false;

    NoteTracker audioAnalyzer;

    protected ThresholdCurve audioFormat;
    byte[] modelData;

    PlaybackQueue activeSequencer;
    protected PlaybackQueue lastSequencer;

    protected Stack<RecordState> recordStates;

    WeakReference<UnisonStudentDelegate> studentDelegateRef;

    // Every segment passed to processSegment
    List<Frame> allSegments;
    List<Criteria> noteList;
    PhraseTracker echoController;
    private NoteSelector noteSelector;
    /**
     * -1 is treated as no tone reported yet.
     */
    int currentNote;
    /**
     * 0 means no start frame yet.
     */
    private long firstTick;
    private long lastFrameTime;
    private long elapsedTime;  // sum of the recent note-change intervals
    /**
     * Number of intervals summed in elapsedTime.
     */
    private long durationOffset;
    private long lastEventTime2; // earliest time for the next tone change

    protected List<Frame> activeSegments;
    protected List<Criteria> pendingNotes;
    Recorder cache;
    int frameCounter;
    PitchMatcher segmentTracker;
    int beatCount;
    double durationSeconds;
    List<AudioChunk> candidates;

    boolean gainEnabled;
    int gainLevel;

    boolean fastMode;

    long lastActivityTime; //最后一次发声的时间

    private void processSegment(Frame frame, boolean eventRole){
        if (mode == XSServiceEnums.PracticeMode.PHRASE_PROMOTE_AI){
            if(this.listener != null)
                this.listener.onAudioFile(frame, eventRole);

            // Timing starts from the first frame of kind 3 and stays 0 until one arrives.
            if(firstTick == 0){
                if(frame.kind == 3) {
                    firstTick = frame.timestamp;
                }
            }

            allSegments.add(frame);
            // A frame the sequencer takes is fully consumed here, so it skips tone tracking.
            if(activeSequencer.offer(frame, false)){
                return;
            }
            // The sequencer is released once it has drained while still playing.
            if(!activeSequencer.notEmpty() && activeSequencer.isPlaying()){
                activeSequencer.release();
            }

            if (noteSelector != null && noteSelector.accept(frame)) {
                int noteIndex = noteSelector.noteIndex;
                Criteria curNote = getNoteAt(noteList, noteIndex);
                // eventRole selects the note one step ahead; otherwise two steps ahead.
                Criteria nextNote = eventRole ? getNoteAt(noteList, noteIndex + 1) :  getNoteAt(noteList, noteIndex + 2);

                if (curNote != null & nextNote != null){
                    // The first accepted frame only records the tone and does not notify.
                    if(currentNote == -1){
                        currentNote = nextNote.tone;
                    }else{
                        int msgHeader = nextNote.tone;
                        // If the tone is unchanged, firstTick is not reset, so the next gap keeps
                        // growing.
                        if(currentNote == msgHeader)
                            return;

                        // A tone change is reported only once the frame passes lastEventTime2.
                        // Otherwise the frame is ignored and firstTick keeps its old value.
                        if(this.listener != null && frame.timestamp > lastEventTime2){
                            this.listener.onAudioFile2(currentNote, msgHeader);
                            currentNote = nextNote.tone;
                            if(firstTick > 0){
                                long totalDur = frame.timestamp - firstTick;
                                long remaining;
                                // The first window is half the gap and later windows are two
                                // thirds of it. A gap of 900 gives 450 first and 600 after that.
                                if(lastEventTime2 == 0)
                                    remaining = totalDur / 2;
                                else
                                    remaining = totalDur * 2/3 ;

                                lastEventTime2 = frame.timestamp + remaining;
                            }
                        }else
                            return;
                    }
                    // Each later gap is measured from this frame.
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

            if (noteSelector != null && noteSelector.accept(frame)) {

                boolean bool = eventRole ? noteSelector.match(0) : noteSelector.match(1);
                if (bool) {
                    int nextKey = noteSelector.currentKey + 1;

                    boolean bool2;
                    if (currentNote == -1) {
                        currentNote = nextKey;
                        firstTick = frame.timestamp;
                    } else {
                        // Without a listener nothing is advanced, so paths and keys stay where
                        // they are.
                        if (currentNote == nextKey || this.listener == null)
                            return;

                        // 提前换调时，只有最佳路径已经足够靠后才允许
                        if (frame.timestamp <= lastEventTime2) {

                            bool2 = false;
                            if (noteSelector.currentKey != -1) {
                                PathSolver solver = noteSelector.solvers.get(noteSelector.currentKey);
                                if (solver != null) {
                                    Path2 bestPath = solver.bestPath;
                                    if (bestPath != null) {
                                        NotePair lastPair = bestPath.last();
                                        int insertIndex = solver.findInsertIndex(lastPair);
                                        if (lastPair != null) {
                                            int countBefore = solver.countBefore(insertIndex);
                                            // An early change is allowed when more than 6 features
                                            // lie before the best path's insert point, or when at
                                            // most one feature remains after it.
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
                        int pathCount = noteSelector.activeIndices.size();
                        for (int i = 0; i < pathCount; i++) {
                            int curKey = noteSelector.activeIndices.get(i);
                            PathSolver pathSolver = noteSelector.solvers.get(curKey);
                            if (pathSolver != null)
                                pathSolver.advance();
                        }

                        // ---------------------------------- 更新当前key
                        if (noteSelector.currentKey < noteSelector.maxIndex) {
                            noteSelector.setCurrent(noteSelector.currentKey + 1);

                            //------------------------------------ 生成新的路径
                            if (noteSelector.activeIndices.get(noteSelector.activeIndices.size() - 1) < noteSelector.maxIndex) {
                                List<Integer> list2 = new ArrayList<>();
                                for (int i = 0; i < pathCount; i++) {
                                    int shiftedKey = noteSelector.activeIndices.get(i) + 1;
                                    if (shiftedKey <= noteSelector.maxIndex) {
                                        list2.add(shiftedKey);
                                        PathSolver pathSolver = noteSelector.solvers.get(shiftedKey);
                                        if (pathSolver != null) {
                                            pathSolver.advance();
                                        }
                                    }
                                }
                                noteSelector.activeIndices = list2;
                            }
                        }

                        currentNote = nextKey;
                        if (firstTick > 0) {
                            long interval = frame.timestamp - firstTick;
                            // The first three gaps always join the running average. After that, a
                            // gap joins only if it is under 1.5 times the average, so one long
                            // pause cannot stretch the window. For example, gaps of 600, 700 and
                            // 800 average 700; a later gap of 1200 is at least 1050, so it is
                            // dropped and 700 is used.
                            if (this.durationOffset < 3) {
                                ++this.durationOffset;
                                this.elapsedTime += interval;
                                interval = this.elapsedTime / this.durationOffset;
                            } else {
                                // Both operands are long, so the division truncates before the
                                // value becomes a double. For example, 2101 / 3 gives 700.0, not
                                // 700.33.
                                double average = this.elapsedTime / this.durationOffset;
                                if (interval < 1.5 * average) {
                                    ++this.durationOffset;
                                    this.elapsedTime += interval;
                                    average = this.elapsedTime / this.durationOffset;
                                }
                                interval = (long) average;
                            }

                            // The first window after a change is half the interval, and every
                            // later one is two thirds of it. With an average of 700, that is 350
                            // first and then 466.
                            if (lastEventTime2 != 0){
                                interval *= 2;
                                this.lastEventTime2 = frame.timestamp + interval/3;
                            }else {
                                this.lastEventTime2 = frame.timestamp + interval/2;
                            }
                        }
                        // The next interval is measured from this change.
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
        // Trimming starts at the chunk of the session's first event.
        int firstNoteIndex = originEvents.get(practiceSession.startEventIndex).chunkIndex;
        int lastIndex = 0;
        int bufferIndex = 0;
        // This many chunks are kept before the first note. For example, a 48000 rate and a
        // minBufferSize of 4096 give 48000 / 2048 / 2 = 11.
        int minusCount = audioPlayer.getSampleRate() / (MicRecorder.minBufferSize /2) / 2; //前后一次忽略
        // The start steps back by up to minusCount chunks, but never below 0.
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

        // This scans backward for the last chunk longer than 50. If none exists, lastIndex stays 0
        // and the method returns below.
        for (int i =candidateSize-1; i>=0; i--){
            if(candidates.get(i).duration > 50){  //大于50之后的都是有效内容，之前的都是噪音
                lastIndex = i;
                break;
            }
        }

        if(lastIndex <= firstNoteIndex)
            return;
        else
            lastIndex += 1;

        practiceSession.chunks = new ArrayList<>();

        for(int i = firstNoteIndex; i< lastIndex; i++){
            practiceSession.chunks.add(candidates.get(i));
        }

        // The player offsets, note positions, beatCount and candidates all shift by the same
        // lastIndex, so their indices stay aligned. Chunks before lastIndex leave candidates, and
        // only those from firstNoteIndex on are kept in chunks.
        this.audioPlayer.offsetTimes(lastIndex);

        PhraseTracker rhythmEngine = echoController;
        int noteCount = rhythmEngine.notes.size();
        for(int i=0; i< noteCount; i++){
            Criteria segment = rhythmEngine.notes.get(i);
            segment.shift(lastIndex);
        }
        List<AudioChunk> list2 = new ArrayList<>();

        for(int i = lastIndex; i< candidates.size(); i++){
            list2.add(candidates.get(i));
        }

        this.beatCount -= lastIndex;
        this.candidates = list2;

        // After trimming, the session moves to report generation.
        this.inputState = InputState.MI_Report_Generating;
    }

    /**
     * sdk 初始化
     *
     * @param listener
     */
    protected void initialize(XSValidateListener listener) {
        support.core.base.Registry.register(new Stroke(context));

        if(this.eventHandler != null)
            this.eventHandler = null;

        eventHandler = new PlayerHandler(this);

        //************************话筒设置
        callback = null;
        commentWriter = new AudioCapture(audioOutput.getBufferSize());

        // High-fidelity capture is on exactly when adaptive mode is off.
        commentWriter.setHighFidelity(!adaptive);    //如果非自适应模式，则开启高仿模式
        audioOutput2 = new ServiceHandler(commentWriter);

        // Capture, playback, MIDI and the recorder all report through the same PlayerHandler.
        commentWriter.setHandler(eventHandler);


        audioProcessor.setReferenceFrequency(261.62);
        // The note table must be built before audioRecorder takes it.
        audioProcessor.buildNotes();

        audioRecorder.setPitchTable(audioProcessor.getNotes());
        audioRecorder.prepare();

        //************************解析播放设置
        player = new BeatDetector();
        player.setAdaptive(adaptive);
        player.listener = this;

        audioAnalyzer = new NoteTracker();
        audioAnalyzer.listener = this;

        //************************播放设置
        primaryRecorder = new PlaybackEngine(context);
        primaryRecorder.handler = eventHandler;
        primaryRecorder.configure(44100, 2, 4096);

        primaryRecorder.progressEnabled = gainEnabled;
        primaryRecorder.progressScale = gainLevel;
        recorder = primaryRecorder;

        dataStore = new MidiPlayer(this.context);
        dataStore.setHandler(this.eventHandler);
        dataStore.setRepeatMode(gainEnabled, gainLevel);

        mixer = new ListenerHandler();

        JNIMp3Encode.init(1,48000,16000,128);

        //************************特殊本地特殊设置
        String debugFlagPath = CacheCleaner.getCachePath() + "/enableDebug";
        File debugFlag = new File(debugFlagPath);
        if (debugFlag.exists()) {
            XSRMService.enableDebug(true);
        }

        //********************  读取模型
        AssetManager assetManager =  this.context.getResources().getAssets();
        String path ="";
        String[] files;
        try {
            // An empty path lists the asset root. If listing fails, model loading is skipped and
            // modelData is left as it was.
            files = assetManager.list(path);
        } catch (IOException e) {
            files = null;
        }
        if (files != null) {
            ArrayList<String> models = new ArrayList<>() ;
            for (int i=0; i< files.length; i++){
                String filename = files[i];
                // Only .wav assets feed modelData.
                if (filename.endsWith(".wav")){
                    models.add(filename);
                }
            }
            // The sort order decides where each file's bytes land in modelData.
            Collections.sort(models, new StringComparator(this));

            // room for eleven 203526-byte parts and a final 203537-byte part, each taken from a file's tail
            this.modelData = new byte[2442323];

            int offset = 0;
            // Each file but the last gives its final 203526 bytes in sorted order. A file that
            // fails to read leaves offset unchanged, so the next file fills that slot.
            for (int i=0; i< models.size()-1; i++){
                String fileName = models.get(i);

                try {
                    InputStream inputStream = assetManager.open(fileName);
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
            try {
                InputStream inputStream = assetManager.open(fileName);

                int available = inputStream.available();
                byte[] bytes2 = new byte[available];
                inputStream.read(bytes2);

                // The last file gives its final 203537 bytes, which fill the rest of the buffer.
                System.arraycopy(bytes2, available - 203537, this.modelData, offset, 203537);
            }  catch (Exception e){
                e.printStackTrace();
            }
        }

        // Success is reported whether or not the models loaded.
        listener.onSuccess("应用通过网络验证");

        cache = new Recorder(context);

        cache.setHandler(eventHandler);
        // The recorder is started only after its handler is set.
        cache.start();
        echoTracker.init();

        SharedPreferences pref = this.context.getSharedPreferences("xs_bc", 0);
        // Stored values are read only while the fields are still 0, so values already set are
        // kept. EPOCH_MILLIS is reloaded only together with ticket.
        if(this.ticket == 0){
            this.ticket = pref.getInt("ticket", 0);
            TimeConstants.EPOCH_MILLIS = pref.getLong("time_offset", 1666255000000L);
        }
        if(this.bufferScale == 0)
            this.bufferScale = pref.getInt("tk_seq", 0);
        // total_num defaults to 1 rather than 0.
        if(this.totalNum == 0)
            this.totalNum = pref.getInt("total_num", 1);
    }

    public void processAudio(Sampler frame) {
        if(mode == XSServiceEnums.PracticeMode.INTELLI_ECHO) {
            accumulateElapsed();
            if (audioPlayer.onFrame(frame, beatCount, null)) {
                // Only frames louder than twice the energy threshold count as activity.
                if (frame.volume > audioAnalyzer.getEnergyThreshold() * 2) {
                    this.lastActivityTime = System.currentTimeMillis();
                    emitDetection();
                }
            }

            // The analyzer steps on every frame, whether or not the player accepted it.
            audioAnalyzer.onFrame(frameCounter);

            audioAnalyzer.trimHead();
        }else{
            if (isPhraseMode()) {
                accumulateElapsed();
                if (segmentTracker.onFrame(frame, beatCount, null)) {
                    if (frame.volume > player.getEnergyThreshold()*2) {
                        this.lastActivityTime = System.currentTimeMillis();
                        emitDetection();
                    }
                }
                player.onFrame(frameCounter);
                player.trimHead();
            }else{
                lastFrameTime = frame.timestamp;
                double micValue = frame.volume;
                audioRecorder.fillPool(frame.samples);

                ArrayList<Integer> activeNotes = null;
                SparseArray<AudioRecorder.ChartDatapoint> snapshot = null;
                int queuedCount = 0;
                // Peaks are counted against the previous frame's activeKeys, which is null after a
                // frame with no peaks.
                int peakBand = audioRecorder.countPeaks(activeKeys);
                if (peakBand > 0) {
                    activeNotes = new ArrayList<>();
                    snapshot = audioRecorder.collectPeaks(10, activeNotes);
                    queuedCount = snapshot.size();
                }
                if (queuedCount > 0) {
                    FrameData frameData = new FrameData();
                    frameData.notes = activeNotes;
                    HashSet<Integer> noteSet = new HashSet<>(activeNotes);
                    frameData.noteSet = noteSet;
                    frameData.peaks = snapshot;

                    frameData.timestamp = lastFrameTime;
                    frameData.volume = micValue;
                    frameData.onset = frame.onset;
                    frameData.burst = frame.burst;
                    frameData.frameKind = frame.frameKind;
                    frameData.frameIndex = frame.frameIndex;
                    frameData.frameOffset = frame.frameOffset;
                    // This keeps this frame's note set for the next frame's countPeaks call.
                    this.activeKeys = noteSet;
                    boolean hasNext = player.onFrame(BeatDetector.getFrameSize());

                    if (hasNext) {

                        TrackInfo similarityResult = new TrackInfo();
                        similarityResult.totalEnergy = 0;
                        similarityResult.timestamp = frameData.timestamp;
                        int queueIdx = frameData.notes.size();
                        for(int j = 0; j < queueIdx; ++j) {
                            CalibrationSample activeNote = new CalibrationSample();
                            int index = frameData.notes.get(j).intValue();
                            activeNote.note = index;
                            activeNote.pitch = frameData.peaks.get(index).pitch;
                            activeNote.energy = frameData.peaks.get(index).energy;
                            similarityResult.totalEnergy += activeNote.energy;

                            similarityResult.samples.add(activeNote);
                            if (index == 60) {
                                similarityResult.middleCIndex = similarityResult.samples.size() - 1;
                            }
                        }
                        // Summed peak energy is capped at the frame volume.
                        if (similarityResult.totalEnergy > frameData.volume) {
                            similarityResult.totalEnergy = frameData.volume;
                        }

                        if (this.autoAdvance) {
                            // A frame that is both a burst and an onset starts a new recognition
                            // run. A run already in progress is reset first.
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
                                if (this.currentNote2 == null) {
                                    this.currentNote2 = new Frame();
                                    ChartUtils.begin(this.currentNote2, frameData);
                                    candidateTracker.update(frameData);
                                } else if (this.hasPendingWork || frameData.notes.size() >= 6 && frameData.volume > ToleranceConfig.volumeScale * 800.0) {
                                    ChartUtils.append(this.currentNote2, frameData);
                                    candidateTracker.update(frameData);
                                    this.hasPendingWork = true;
                                }

                                // The hit tables are rebuilt from scratch on every frame. They
                                // stay empty until the run has at least 3 frames.
                                this.indexMap.clear();
                                this.keyList.clear();
                                if (this.currentNote2.frames.size() >= 3) {
                                    Frame note = this.currentNote2;
                                    List<Integer> keyList = this.keyList;
                                    SparseIntArray hitMap = this.indexMap;
                                    int countItem = note.noteCounts.size();
                                    int countSum = note.frames.size();
                                    // The number of frames a note may be missing from grows with
                                    // the run length: 1 up to 10 frames, 2 up to 20, then 3. For
                                    // example, 15 frames give min 2 and countSum 14, so tolerance
                                    // is 12/14 = 0.857, capped to 0.8. A note must then appear in
                                    // 12 of 14 frames. With 5 frames, tolerance is 3/4, so 3 hits
                                    // are needed.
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
                                            // Held notes are kept whatever their hit ratio.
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
                                    SparseArray<NoteStats> resultList = new SparseArray<>();
                                    int event;
                                    for (int en = 0; en < hitMap.size(); en++) {
                                        event = hitMap.keyAt(en);
                                        // Each note is scored only once per frame.
                                        if (resultList.indexOfKey(event) < 0) {
                                            NoteStats item = new NoteStats();
                                            item.note = event;
                                            candidateTracker.accumulate(event);
                                            item.score = candidateTracker.sumFor(event);
                                            item.sortKey = event;
                                            resultList.put(event, item);
                                        }
                                    }

                                    if (this.candidateTracker.extraNotes.size() > 0) {
                                        for (Integer extraNote : candidateTracker.extraNotes) {
                                            event = extraNote;
                                            // Extra notes are scored only when they are not
                                            // already a hit or already listed.
                                            if (hitMap.indexOfKey(event) < 0 && resultList.indexOfKey(event) < 0) {
                                                NoteStats item = new NoteStats();
                                                item.note = event;
                                                candidateTracker.accumulate(event);
                                                item.score = candidateTracker.sumFor(event);
                                                item.sortKey = event;
                                                resultList.put(event, item);
                                            }
                                        }
                                    }

                                    // A strict match is tried first. The relaxed match runs only
                                    // when the strict one returns "N/A".
                                    String resultLabel = matchSongLabel(resultList, false);

                                    if (resultLabel.equals("N/A")) {
                                        resultLabel = matchSongLabel(resultList, true);
                                    }

                                    if (!resultLabel.equals("N/A")) {
                                        // This counts how often each label has been matched across
                                        // frames.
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
                            // Without autoAdvance, a volume jump is only reported.
                            if (frameData.burst && frameData.onset && this.listener != null)
                                this.listener.onError3("检测到音量突变");
                        }

                        // onFrame is sent for every frame the detector accepts, whether or not
                        // autoAdvance is on.
                        this.listener.onFrame(similarityResult);

                    }
                }else{
                    // When there are no peaks, the key set is cleared and the detector's pending
                    // frame is dropped, so it does not carry into the next frame.
                    activeKeys = null;
                    player.clearPending(BeatDetector.getFrameSize());
                }

                player.trimHead();
            }
        }
    }
}
