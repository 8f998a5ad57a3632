package com.zennolia.xsrmservice;

import analysis.beat.grid.margin.MarginBuilder;
import android.content.Context;
import android.os.Handler;
import synth.engine.Mp3Decoder;
import synth.engine.Mp3Frame;
import synth.engine.Mp3Reader;
import com.zennolia.xsrmservice.audio.AudioFilter;
import com.zennolia.xsrmservice.audio.AudioProcessor;
import com.zennolia.xsrmservice.audio.DefaultPitchDetector;
import com.zennolia.xsrmservice.audio.PitchDetector;
import com.zennolia.xsrmservice.audio.PlaybackControl;
import com.zennolia.xsrmservice.audio2.AudioAnalyzer;
import com.zennolia.xsrmservice.audio2.ListenerHandler;
import com.zennolia.xsrmservice.audio2.ServiceHandler;
import com.zennolia.xsrmservice.audio2.WavHeaderWriter;
import com.zennolia.xsrmservice.json.BroadcastCmd;
import com.zennolia.xsrmservice.midi.MidiController;
import com.zennolia.xsrmservice.midi.MidiPlayer;
import com.zennolia.xsrmservice.model.ChartUtils;
import com.zennolia.xsrmservice.model.Criteria;
import com.zennolia.xsrmservice.model.Frame;
import com.zennolia.xsrmservice.model.FrameData;
import com.zennolia.xsrmservice.model.Margins;
import com.zennolia.xsrmservice.model.NoteEvent;
import com.zennolia.xsrmservice.model.SampleBlock;
import com.zennolia.xsrmservice.model.SoloPiece;
import com.zennolia.xsrmservice.pitch.BinSlots;
import com.zennolia.xsrmservice.segment2.ToneGenerator;
import com.zennolia.xsrmservice.segment2.ToneListener;
import com.zennolia.xsrmservice.segment2.VoicePipeline;
import com.zennolia.xsrmservice.metrics.AudioSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingDeque;

/**
 * Practice session that picks and prepares the player, pitch source and note matchers for the
 * current practice mode and instrument.
 */
public class PracticeSession implements BeatDetector.OnsetListener, AudioAnalyzer.Callback, VoicePipeline.SegmentListener, PracticeCallback {
    PlaybackQueue activeSequencer;
    boolean isElectronic;
    private PatternTracker noteSelector;
    private long firstTick;
    private long lastMatchTime;
    private long elapsedTime;
    private long durationOffset;
    int channelCount;
    int sampleRate;
    SampleBlock cowbellSound;
    boolean started;
    SampleBlock metroSound;
    protected BlockingDeque<List<Object>> packetQueue;
    PlayerListener listener;
    SampleBlock dingSound;
    protected boolean receiving;
    SoloPiece currentPiece;
    AudioAnalyzer analyzer;
    protected boolean beatCheckEnabled;
    VoicePipeline audioPlayer;
    XSServiceEnums.ServiceState serviceState;
    WeakReference<UnisonTeacherDelegate> teacherDelegate;
    int stepCount;
    WeakReference<UnisonStudentDelegate> studentDelegate;
    PhraseTracker echoController;
    int bufferSize;
    protected boolean socketOpen;
    boolean prepared;
    long echoDelayMs;
    protected int localPort;
    List<NoteEvent> noteEvents;
    double durationSeconds;
    protected Thread receiverThread;
    double beatLength;
    protected DatagramSocket socket;
    double timeoutSeconds;
    int loopCount;
    protected int packetCount;
    List<Criteria> noteList;
    ToneGenerator audioPlayer2;
    protected int lostCount;
    private boolean enabled = true;
    int currentIndex = -1;
    XSServiceEnums.PracticeMode mode;
    XSServiceEnums.PracticeMode requestedMode = mode = XSServiceEnums.PracticeMode.UNKNOWN_MODE;
    private XSServiceEnums.InstrumentType instrument = XSServiceEnums.InstrumentType.XS_Acoustic_Piano_REAL;
    private AudioProcessor audioProcessor = new AudioProcessor();
    private PitchDetector audioOutput = new DefaultPitchDetector();
    private PlaybackControl playbackControl = new PlaybackControl(48000, audioOutput);
    private boolean soundEnabled = true;
    private StatusWatcher watcher = null;
    private Handler handler = null;
    private ServiceEventHandler eventHandler = null;
    private ListenerHandler listenerHandler = null;
    private Set<Integer> activeIds = null;
    long lastEventTime = 0L;
    ClipPlayer primaryRecorder;
    MidiPlayer dataStore;
    AudioSource recorder;
    AudioClip currentClip;
    Margins decodedResult;
    ServiceHandler serviceHandler;
    boolean paused;
    private long lastUpdateTime;
    int retryCount;
    protected PlaybackQueue lastSequencer;
    protected List<Criteria> pendingNotes;
    protected List<Frame> frames;
    protected AudioFilter audioFilter;
    protected int sequenceNumber;
    Context context;
    protected MidiController midiController;

    /**
     * The packet wraps this same array, so every receive into the packet writes into buffer, up to
     * PACKET_MAX_LEN bytes.
     */
    class PacketBuffer {
        public byte[] buffer = new byte[BroadcastCmd.PACKET_MAX_LEN];
        public DatagramPacket packet;
        public long timestamp;

        public PacketBuffer() {
            this.packet = new DatagramPacket(this.buffer, this.buffer.length);
        }
    }

    /**
     * Returns false only for a null piece or null criteria list. Bit 0 of indexBegin selects the
     * primary part and bit 1 the secondary part when looking for low notes.
     */
    public boolean startPlayback(SoloPiece info, List<Criteria> durations, int indexBegin, int numLoops) {
        if (info == null || durations == null) {
            return false;
        }
        this.currentPiece = info;
        this.currentIndex = indexBegin;
        this.loopCount = numLoops;
        this.noteList = durations;
        // Filled once with ids 0 to 14 and then shared by every later call and session.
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
            // A part's apply runs only the first time it is seen. The secondary part is checked
            // only when the primary part found no low notes.
            if ((this.currentIndex & 1) != 0 && gr.primary != null && gr.primary.bands != null) {
                if (!gr.primary.isApplied()) {
                    gr.primary.apply(ids);
                }
                found = gr.primary.hasLowNotes();
            }
            if (!found && (this.currentIndex & 2) != 0 && gr.secondary != null && gr.secondary.bands != null) {
                if (!gr.secondary.isApplied()) {
                    gr.secondary.apply(ids);
                }
                found = gr.secondary.hasLowNotes();
            }
            if (found) {
                low = true;
                break;
            }
            j++;
        }
        // True as soon as any criteria in a selected part has low notes. An empty list leaves it
        // false.
        this.beatCheckEnabled = low;
        if (low) {
            String str = "m_DetectLowNotes: " + this.beatCheckEnabled;
        }
        // The SVG score mode counts only for the real electronic piano. The two POST instruments
        // enter the next block in any mode.
        boolean scorePlaySvg = this.instrument == XSServiceEnums.InstrumentType.XS_Electronic_Piano_REAL && this.requestedMode == XSServiceEnums.PracticeMode.SCORE_PLAY_SVG_REAL;
        if (this.instrument == XSServiceEnums.InstrumentType.XS_Acoustic_Piano_POST || this.instrument == XSServiceEnums.InstrumentType.XS_Electronic_Piano_POST || scorePlaySvg) {
            this.lastEventTime = System.currentTimeMillis();
            // The SVG score mode uses the tighter tolerance, 0.05 against 0.15.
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
            // Integer half of the criteria count, for example 7 criteria give an offset of 3.
            int slotOffset = this.noteList.size() / 2;
            for (int ch4 = 0; ch4 < this.activeSequencer.slots.size(); ch4++) {
                this.activeSequencer.slots.get(ch4).setOffset(slotOffset);
            }
            this.lastSequencer = this.activeSequencer;
            int j2 = 0;
            boolean multiSection = false;
            // Multi-section means at least two neighbouring criteria differ in startIndex. A list
            // of 0 or 1 criteria is never multi-section.
            while (true) {
                if (j2 >= this.noteList.size() - 1) {
                    break;
                } else if (this.noteList.get(j2).startIndex != this.noteList.get(j2 + 1).startIndex) {
                    multiSection = true;
                    break;
                } else {
                    j2++;
                }
            }
            // Cleared on every start, so the note selector exists only for multi-section pieces
            // outside the SVG score mode.
            this.noteSelector = null;
            if (multiSection && manualScore) {
                this.noteSelector = new PatternTracker();
                if (isMusicPerform()) {
                    PatternTracker tracker = this.noteSelector;
                    int section = this.noteList.get(0).startIndex;
                    tracker.minIndex = section;
                    // One solver per section; every later section also starts with the note just before it.
                    List<Criteria> group = new ArrayList<>();
                    Criteria previous = null;
                    int leadIndex = 0;
                    boolean continued = false;
                    // Sections are taken to be contiguous runs of one startIndex. A startIndex
                    // that comes back later is put under the same key and replaces the earlier
                    // solver.
                    for (int k = 0; k < this.noteList.size(); k++) {
                        Criteria current = this.noteList.get(k);
                        if (current.startIndex == section) {
                            group.add(current);
                        } else {
                            PathSolver solver = new PathSolver(group, this.currentIndex);
                            solver.standalone = false;
                            solver.continued = continued;
                            solver.leadIndex = leadIndex;
                            tracker.tracks.put(section, solver);
                            solver.section = section;
                            List<Criteria> next = new ArrayList<>();
                            section = current.startIndex;
                            next.add(previous);
                            next.add(current);
                            // Index in noteList of the carried-over note. The first section keeps
                            // leadIndex 0 and continued false.
                            leadIndex = k - 1;
                            continued = true;
                            group = next;
                        }
                        previous = current;
                    }
                    PathSolver lastSolver = new PathSolver(group, this.currentIndex);
                    lastSolver.standalone = false;
                    lastSolver.continued = continued;
                    lastSolver.leadIndex = leadIndex;
                    lastSolver.section = section;
                    tracker.tracks.put(section, lastSolver);
                    // The range runs from the first criteria's startIndex to the last section's.
                    // get(0) cannot fail here, because multi-section implies at least two
                    // criteria.
                    tracker.maxIndex = section;
                    tracker.bestTrack = tracker.minIndex;
                    tracker.bestBeat = 0;
                    tracker.updateBestCandidates();
                    this.noteSelector.callback = new PatternCallback(this);
                } else {
                    this.noteSelector.matcher = new PathSolver(this.noteList, this.currentIndex);
                    this.noteSelector.matcher.standalone = true;
                }
                // The performance branch fills only tracks and the other branch only matcher, so
                // both are scaled with the piece gain.
                double scaleFactor = this.currentPiece.gain;
                PathSolver solver = this.noteSelector.matcher;
                if (solver != null) {
                    solver.setScale(scaleFactor);
                }
                for (int ch3 = 0; ch3 < this.noteSelector.tracks.size(); ch3++) {
                    this.noteSelector.tracks.valueAt(ch3).setScale(scaleFactor);
                }
                // Matching clocks start from zero for each new playback.
                this.firstTick = 0L;
                this.lastMatchTime = 0L;
                this.elapsedTime = 0L;
                this.durationOffset = 0L;
            }
        }
        // Phrase mode on an acoustic instrument takes its pitch source from the tone generator,
        // and every frame is passed to processSegment. playbackControl was built with the earlier
        // audioOutput, and reassigning the field does not change any reference it already holds.
        if (isPhraseMode() && !this.isElectronic) {
            this.audioPlayer2 = new ToneGenerator(new ToneListener() {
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
     * Returns false only for null. Outside INTELLI_ECHO it only stores the song and its first
     * beat.
     */
    public boolean setSong(SoloPiece song) {
        if (song == null) {
            return false;
        }
        this.currentPiece = song;
        this.currentIndex = song.firstBeat;
        double tempoBpm = song.tempo;
        if (this.mode == XSServiceEnums.PracticeMode.INTELLI_ECHO) {
            double beatUnit = 1.0d;
            // Maps the beat note to quarter-note units: 4 stays 1, 8 gives 2, 16 gives 4. Any
            // other value is treated as 4.
            if (song.beatUnit == 8) {
                beatUnit = 2.0d;
            }
            if (song.beatUnit == 16) {
                beatUnit = 4.0d;
            }
            // Two bars in milliseconds. 4/4 at 120 bpm gives 4 * 60 / 1 * 2 / 120 * 1000 = 4000
            // ms, and 6/8 at 120 bpm gives 3000 ms.
            this.echoDelayMs = (long) (song.beatsPerBar * 60.0d / beatUnit * 2.0d / tempoBpm * 1000.0d);
            this.audioPlayer = new VoicePipeline(this, 48000, (int) tempoBpm);
            this.audioOutput = this.audioPlayer.getPitchDetector();
            ArrayList<SoloPiece> songs = new ArrayList<>();
            songs.add(this.currentPiece);
            this.echoController = new PhraseTracker(songs, this.audioProcessor, this);
            // Every segment starts inactive.
            for (int t = 0; t < this.echoController.segments.size(); t++) {
                this.echoController.segments.get(t).setActive(false);
            }
            PhraseSegment seg2 = this.echoController.findSegment(song.bank, song.channel, this.currentIndex);
            // Without a matching segment, bufferSize keeps its previous value.
            if (seg2 != null) {
                this.bufferSize = seg2.notes.size();
            }
            // Needs at least one track. An empty track list throws here.
            int endMeasure = song.tracks.get(song.tracks.size() - 1).endIndex + 1;
            double trailingRestBeats = 0.0d;
            // Adds up the scores of the trailing tracks tagged "N", walking back from the end.
            for (int c = song.tracks.size() - 1; c >= 0 && song.tracks.get(c).tags.equals("N"); c--) {
                trailingRestBeats += song.tracks.get(c).score;
            }
            // A sixteenth note in seconds at a quarter-note tempo, for example 0.125 s at 120 bpm.
            this.beatLength = 15.0d / tempoBpm;
            // The trailing rest minus one sixteenth. Four rest beats at 120 bpm give 2.0 - 0.125 =
            // 1.875 s.
            this.durationSeconds = trailingRestBeats * 60.0d / tempoBpm - this.beatLength;
            // Rest time plus the length of every measure plus a 4 s margin. For 8 measures of 4/4
            // at 120 bpm that is 1.875 + 16 + 4 = 21.875 s.
            this.timeoutSeconds = this.durationSeconds + endMeasure * song.beatsPerBar / beatUnit * 60.0d / tempoBpm + 4.0d;
            this.audioPlayer.setLowestPitch(song.offset);
            return true;
        }
        return true;
    }

    /**
     * Fails before touching any state when no event handler is set. Otherwise both players are
     * emptied first, so a failed load leaves nothing loaded and recorder stays primaryRecorder.
     */
    public boolean loadSource(AudioClip clip) {
        if (this.eventHandler == null) {
            return false;
        }
        this.recorder = this.primaryRecorder;
        this.primaryRecorder.load((AudioClip) null, (SampleBlock) null, (SampleBlock) null, (SampleBlock) null);
        this.dataStore.load((AudioClip) null);
        this.currentClip = null;
        this.channelCount = 0;
        this.sampleRate = 0;
        if (clip != null) {
            // MIDI clips skip the lead-in, time-signature and mp3 checks. "@midi" needs in-memory
            // midiData, and ".mid" needs an existing asset or file.
            if (clip.path.equals("@midi") || clip.path.endsWith(".mid")) {
                this.dataStore.load((AudioClip) null);
                this.currentClip = null;
                this.channelCount = 0;
                this.sampleRate = 0;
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
                this.currentClip = clip;
                if (!this.dataStore.load(this.currentClip)) {
                    this.currentClip = null;
                    this.decodedResult = null;
                    this.channelCount = 0;
                    this.sampleRate = 0;
                    return false;
                }
                // recorder switches to the MIDI player only after a successful load.
                this.recorder = this.dataStore;
                return true;
            }
            if (clip.hasLeadIn) {
                // A lead-in clip needs startDelay of at least 1000 and preludeLength of at least
                // 72000.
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
            // Only 4, 8 and 16 are accepted as beat units, matching the mapping used in setSong.
            if (clip.timeSignature[1] != 4 && clip.timeSignature[1] != 8 && clip.timeSignature[1] != 16) {
                if (AppConfig.logEnabled && this.listener != null) {
                    this.listener.reportError("Invalid time signature on beat duration unit");
                }
                return false;
            }
            // "@empty" is generated silence and needs a positive duration. "@buffers" skips the
            // existence check and takes its rate and channels from the clip.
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
            // Long clips without a lead-in are downsampled to mono and flagged forceDsp.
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
                    Mp3Reader reader = new Mp3Reader(stream);
                    new Mp3Decoder(null);
                    Mp3Frame mp3Frame = reader.readFrame();
                    // Rate and channel mode come from the first mp3 frame only.
                    this.sampleRate = mp3Frame.getSampleRate();
                    int mode = mp3Frame.getChannelMode();
                    // MPEG channel modes: 3 is single channel, 0 to 2 are the stereo variants. Any
                    // other value leaves channelCount 0 and the clip is rejected.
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
                    if ((AppConfig.debugDump || isTooLarge) && !clip.hasLeadIn) {
                        // 48000 drops to a third (16000). Other rates are halved, for example
                        // 44100 becomes 22050.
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
            // Lead-in clips or a non-positive chunkSize use 4096. The rate rules below override
            // either value: 22050 and 24000 use 2048, and 16000 or lower uses 1024.
            int bufferSize = clip.chunkSize;
            if (clip.hasLeadIn || bufferSize <= 0) {
                bufferSize = 4096;
            }
            if (this.sampleRate == 24000 || this.sampleRate == 22050) {
                bufferSize = 2048;
            } else if (this.sampleRate <= 16000) {
                bufferSize = 1024;
            }
            // Only a chunkSize from 1 to 31 at a rate the overrides do not cover reaches this
            // rejection.
            if (bufferSize < 32) {
                boolean z2 = AppConfig.logEnabled;
                return false;
            }
            // One asset per rate and channel count, for example "cowbell44100_2.wav". It is
            // reloaded only when the rate or channels differ.
            String assetName = String.format("cowbell%d_%d.wav", Integer.valueOf(this.sampleRate), Integer.valueOf(this.channelCount));
            if (this.cowbellSound == null || this.cowbellSound.channels != this.channelCount || this.cowbellSound.sampleRate != this.sampleRate) {
                if (this.cowbellSound == null) {
                    this.cowbellSound = new SampleBlock();
                }
                try {
                    InputStream cowbellStream = this.context.getAssets().open(assetName);
                    WavHeaderWriter wavHeaderWriter = new WavHeaderWriter(cowbellStream);
                    // An invalid header does not fail the load. The block keeps its old rate and
                    // channels, so the next call tries it again.
                    if (wavHeaderWriter.isValid()) {
                        this.cowbellSound.length = wavHeaderWriter.getLength();
                        this.cowbellSound.samples = wavHeaderWriter.readSamples();
                        this.cowbellSound.channels = this.channelCount;
                        this.cowbellSound.sampleRate = this.sampleRate;
                        // The offset is scaled from 2400 samples at 48 kHz, giving 800 at 16 kHz.
                        this.cowbellSound.offset = (int) ((this.cowbellSound.sampleRate / 48000.0d) * 2400.0d);
                    }
                } catch (Exception ex2) {
                    ex2.printStackTrace();
                    return false;
                }
            }
            String assetName2 = String.format("metro%d_%d.wav", Integer.valueOf(this.sampleRate), Integer.valueOf(this.channelCount));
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
                        // 2040 samples at 48 kHz become 680 at 16 kHz.
                        this.metroSound.offset = (int) ((this.metroSound.sampleRate / 48000.0d) * 2040.0d);
                    }
                } catch (Exception ex3) {
                    ex3.printStackTrace();
                    return false;
                }
            }
            String assetName3 = String.format("ding%d_%d.wav", Integer.valueOf(this.sampleRate), Integer.valueOf(this.channelCount));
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
                        // 2300 samples at 48 kHz become 766 at 16 kHz after truncation.
                        this.dingSound.offset = (int) ((this.dingSound.sampleRate / 48000.0d) * 2300.0d);
                    }
                } catch (Exception ex4) {
                    ex4.printStackTrace();
                    return false;
                }
            }
            this.currentClip = clip;
            // forceDsp must be set before reconfigure and load so that they see it.
            this.primaryRecorder.forceDsp = isTooLarge;
            this.primaryRecorder.reconfigure(this.sampleRate, this.channelCount, bufferSize);
            if (!this.primaryRecorder.load(this.currentClip, this.cowbellSound, this.metroSound, this.dingSound)) {
                this.currentClip = null;
                this.decodedResult = null;
                this.channelCount = 0;
                this.sampleRate = 0;
                return false;
            }
            // Margins are built with the final, possibly reduced, rate and buffer size.
            this.decodedResult = MarginBuilder.build(this.currentClip, this.sampleRate, bufferSize);
        } else {
            // A null clip still succeeds, with nothing loaded.
            this.decodedResult = null;
        }
        return true;
    }
}
