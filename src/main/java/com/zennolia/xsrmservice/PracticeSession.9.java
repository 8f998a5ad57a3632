package com.zennolia.xsrmservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.util.SparseArray;
import android.util.Xml;
import com.zennolia.xsrmservice.audio2.AudioFrame;
import com.zennolia.xsrmservice.audio2.AudioMixer;
import com.zennolia.xsrmservice.audio2.EchoAnalyzer;
import com.zennolia.xsrmservice.audio2.TestCaseWriter;
import com.zennolia.xsrmservice.audio2.WavDumper;
import com.zennolia.xsrmservice.control.RecorderControl;
import com.zennolia.xsrmservice.json.BroadcastCmd;
import com.zennolia.xsrmservice.midi.EventBuffer;
import com.zennolia.xsrmservice.midi.KnobMessage;
import com.zennolia.xsrmservice.midi.MidiFilePlayer;
import com.zennolia.xsrmservice.midi.MidiMessage;
import com.zennolia.xsrmservice.midi.NoteOffMessage;
import com.zennolia.xsrmservice.midi.NoteOnMessage;
import com.zennolia.xsrmservice.midi.PadMessage;
import com.zennolia.xsrmservice.midi.PedalMessage;
import com.zennolia.xsrmservice.midi.ProgramMessage;
import com.zennolia.xsrmservice.midi.SwitchMessage;
import com.zennolia.xsrmservice.model.AudioChunk;
import com.zennolia.xsrmservice.model.Frame;
import com.zennolia.xsrmservice.model.NoteEvent;
import com.zennolia.xsrmservice.model.Segment;
import com.zennolia.xsrmservice.pitch.PitchProcessor;
import com.zennolia.xsrmservice.recording.AudioRecorder;
import com.zennolia.xsrmservice.util.Storage;
import com.zennolia.xsrmservice.util.TimeSync;
import com.zennolia.xsrmservice.voice.PhrasePlayer;
import com.zennolia.xsrmservice.segment2.VoicePipeline;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingDeque;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class PracticeSession implements BeatDetector.OnsetListener, EchoAnalyzer.NoteListener, VoicePipeline.SegmentListener, PracticeCallback {
    PlaybackQueue activeSequencer;
    protected int syncCount;
    protected boolean unisonPlaying;
    boolean isElectronic;
    protected Thread packetThread;
    protected Thread listenThread;
    protected DatagramSocket controlSocket;
    private BeatOffsetProvider beatOffsets;
    Thread practiceThread;
    WeakReference<XSRMServiceAppDelegate> appDelegateRef;
    boolean hasPendingInput;
    protected BlockingDeque<List<Object>> eventQueue;
    PlayerListener listener;
    protected boolean broadcasting;
    EchoAnalyzer echoAnalyzer;
    int frameCounter;
    protected boolean listening;
    VoicePipeline audioPlayer;
    XSServiceEnums.Role role;
    List<Mp3Buffer> candidates;
    int beatCount;
    WeakReference<UnisonStudentDelegate> studentDelegateRef;
    EchoController echoController;
    protected int ticket;
    protected String teacherHost;
    long lastActivityTime;
    protected boolean connected;
    boolean fastMode;
    protected String bookId;
    protected int teacherPort;
    List<NoteEvent> pendingNotes;
    double durationSeconds;
    protected Thread playbackThread2;
    protected DatagramSocket sendSocket;
    protected DatagramSocket socket;
    protected int bufferScale;
    List<Frame> frameList;
    PhrasePlayer audioPlayer2;
    private boolean enabled = true;
    int activeIndex = -1;
    XSServiceEnums.PracticeMode mode;
    XSServiceEnums.PracticeMode requestedMode = mode = XSServiceEnums.PracticeMode.UNKNOWN_MODE;
    private XSServiceEnums.InstrumentType instrument = XSServiceEnums.InstrumentType.XS_Acoustic_Piano_REAL;
    private AudioRecorder recorder = new AudioRecorder(48000, recorderListener);
    private RecorderHolder recorderHolder = null;
    private BeatDetector beatDetector = null;
    private Handler handler = null;
    private Callback2 callback = null;
    private PlayerHandler eventHandler = null;
    private volatile double volume = 1.0;
    private TestCaseWriter commentWriter = null;
    private Set<Integer> activeKeys = null;
    private List<Segment> activeSegments = new ArrayList<>();
    Map<String, Integer> counters = new HashMap<>();
    long activeMillis = 0L;
    long lastEventTime = 0L;
    private boolean busy = false;
    private boolean autoAdvance = true;
    InputState inputState;
    RecorderControl recorderControl;
    WavDumper mFileManager;
    boolean reportReady;
    XSRMPracticeResult practiceResult;
    int currentNote;
    PitchProcessor pitchProcessor;
    float pitchFactor;
    protected PlaybackQueue lastQueue;
    protected List<Frame> lastFrames;
    protected List<Segment> lastSegments;
    protected int totalNum;
    protected List<BroadcastCmd> unisonCommands;
    protected BlockingDeque<PacketBuffer> packetQueue;
    protected Set<Long> pendingCommands;
    Context context;
    long detectionFrames;
    List<Segment> currentSegments;
    protected EventBuffer midiBuffer;

    class PacketBuffer {
        public long timestamp;
        /**
         * Datagrams longer than PACKET_MAX_LEN are cut to this length by DatagramPacket.
         */
        public byte[] buffer = new byte[BroadcastCmd.PACKET_MAX_LEN];
        public DatagramPacket packet;

        public PacketBuffer() {
            packet = new DatagramPacket(buffer, buffer.length);
        }
    }

    enum InputState {
        MI_No_Input,
        MI_Has_Input,
        MI_Recognized,
        MI_Recog_No_Input,
        MI_Report_Generating,
        MI_Report_Generated
    }

    private void reportNoPlay() {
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
        // The result is posted when a practice thread exists and delivered directly otherwise. All
        // scores are zeroed and error is set to 1.
        if (practiceThread != null) {
            listener.postPracticeResult(practiceResult);
        } else {
            listener.onPracticeResult(practiceResult);
        }
    }

    public boolean finishRecording() {
        recorderControl.finish();
        return true;
    }

    /**
     * Each thread is interrupted and then joined for up to 3 s. A join can time out and leave the
     * thread running. Closing the sockets is what releases threads blocked in receive.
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
        // The fields are cleared only after all threads and sockets are handled, so a second call
        // finds nothing left to stop.
        this.playbackThread2 = null;
        this.sendSocket = null;
        this.socket = null;
        this.listenThread = null;
        this.controlSocket = null;
        packetThread = null;
    }

    protected boolean syncTimeToTeacher() {
        boolean started;
        try {
            // The first sync waits bufferScale * 100 ms and later syncs wait totalNum * 100 ms.
            // For example, a ticket sequence of 3 gives a first delay of 300 ms.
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
                                + (int) (System.currentTimeMillis() - TimeSync.timeOffset);
                        byte[] bytes = payload.getBytes();
                        DatagramSocket socket = new DatagramSocket();
                        socket.send(new DatagramPacket(bytes, bytes.length, InetAddress.getByName(PracticeSession.this.teacherHost), PracticeSession.this.teacherPort));
                        socket.close();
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

    protected int countDistinctPitches(List<Frame> list) {
        HashSet set = new HashSet<>();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            set.add(list.get(i).pitch);
        }
        // The result is at least 1, even for an empty list, because callers divide by values
        // derived from it.
        return set.size() > 1 ? set.size() : 1;
    }

    public void setPianoType(int type) {
        // type must be a valid ordinal of InstrumentType, or the array index throws.
        XSServiceEnums.InstrumentType selected = XSServiceEnums.InstrumentType.values()[type];
        instrument = selected;
        // With forced electronic mode, the two acoustic types map to their electronic
        // counterparts. Any other type keeps the selection made just above.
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
     * The requested mode comes first and the effective mode second. Phrase and echo state is reset
     * only for the effective mode.
     */
    public void setSong(XSServiceEnums.PracticeMode requestedMode, XSServiceEnums.PracticeMode mode) {
        this.mode = mode;
        this.requestedMode = requestedMode;
        if (mode == XSServiceEnums.PracticeMode.INTELLI_ECHO) {
            // Echo state is reset only while no echo controller exists yet, so repeated calls do
            // not clear a running session.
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
                pendingNotes = new ArrayList<>();
            }
        } else if (isPhraseMode() && activeSequencer == null) {
            // When the session is disabled, earlier candidates and beatCount are kept.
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

    protected void playInUnison(BroadcastCmd cmd) {
        // While one unison playback runs, later commands only queue up
        if (unisonPlaying) {
            unisonCommands.add(cmd);
            return;
        }
        // The first command also goes into unisonCommands after playback starts, alongside the
        // later queued ones.
        unisonPlaying = true;
        XSRMServiceAppDelegate delegate = appDelegateRef.get();
        if (delegate != null) {
            delegate.startPlayInUnison(cmd.pm, cmd.bd, cmd.pd);
            unisonCommands.add(cmd);
        }
    }

    public void checkPlaybackFinished(PlayerHandler playerHandler) {
        if (Features.autoFinish) {
            if (mode == XSServiceEnums.PracticeMode.INTELLI_ECHO) {
                // Pending messages of type 0 mean playback is still queued, so nothing stops yet.
                if (!playerHandler.hasMessages(0)) {
                    stopEngines(false);
                    if (audioPlayer.isRunning()) {
                        audioPlayer.stop();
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
                    // With an electronic piano or a MIDI keyboard, the session finishes with true
                    // and the phrase player is left alone. Otherwise it finishes only if the
                    // phrase player was still playing.
                    if (isElectronic || XSRMService.getUseMidiKeyboard()) {
                        finishSession(true, false);
                    } else if (audioPlayer2.isPlaying()) {
                        audioPlayer2.stop();
                        finishSession(false, false);
                    }
                }
            }
        }
        // The listener is notified in every case, even when auto-finish is off or playback is
        // still queued.
        listener.onPlayerStateChanged();
    }

    public void addNote(NoteEvent note, boolean immediate) {
        pendingNotes.add(note);
        echoController.onNoteDetected(note, false);
    }

    public void forwardResult(AudioChunk chunk) {
        PlayerListener listener = this.listener;
        if (listener != null) {
            listener.onAudioChunk(chunk, volume);
        }
    }

    public void onAudioFrame(AudioFrame frame) {
        if (mode == XSServiceEnums.PracticeMode.INTELLI_ECHO) {
            Mp3Buffer buffer = null;
            byte[] encoded = null;
            if (enabled) {
                short[] samples = frame.samples;
                encoded = JNIMp3Encode.encode(samples, samples.length);
                if (encoded != null && encoded.length > 0) {
                    buffer = new Mp3Buffer(encoded, frame);
                    // beatCount is read before the add, so it holds the index of the buffer about
                    // to be appended. For example, with 3 stored buffers it becomes 3.
                    beatCount = candidates.size();
                    candidates.add(buffer);
                }
            }
            // Analysis runs even when encoding failed or is disabled. The level is attached to the
            // buffer only after analysis.
            echoAnalyzer.analyze(frame, audioPlayer.getPosition());
            if (enabled && encoded != null && buffer != null) {
                buffer.volume = frame.level;
            }
        } else {
            beatDetector.process(frame, recorder.getPosition());
            int level = (int) frame.level;
            double db = 0.0;
            if (level != 0) {
                // Level is read against a 16-bit full scale of 32767 and shifted by +100, then
                // truncated. For example, 32767 gives 100 and 3277 gives about 80. A level of 0 is
                // skipped because log10(0) is negative infinity, so db stays 0.
                db = (int) (Math.log10(level / 32767.0) * 20.0 + 100.0);
            }
            // Only every second frame reports its level
            if (frame.index % 2L != 0L) {
                listener.onVolumeLevel((int) db);
            }
        }
    }

    public void dispatchMidiMessage(MidiMessage message) {
        PlayerListener listener = this.listener;
        if (listener != null) {
            // 128 and 144 are the MIDI note-off and note-on status bytes.
            switch (message.type) {
                case 128: {
                    NoteOffMessage noteOff = (NoteOffMessage) message;
                    listener.onRelease(noteOff.note, noteOff.velocity);
                    break;
                }
                case 144: {
                    NoteOnMessage noteOn = (NoteOnMessage) message;
                    listener.onNoteOn(noteOn.note, noteOn.velocity, noteOn.channel);
                    break;
                }
                case 61509: {
                    PadMessage pad = (PadMessage) message;
                    listener.onPadStatus(pad.pad, pad.status);
                    break;
                }
                case 61552: {
                    KnobMessage knob = (KnobMessage) message;
                    listener.onValueChange(knob.id, knob.value);
                    break;
                }
                case 61553: {
                    PedalMessage pedal = (PedalMessage) message;
                    listener.onRelease(pedal.id, pedal.value);
                    break;
                }
                case 61554: {
                    SwitchMessage switchMessage = (SwitchMessage) message;
                    listener.onValueChange(switchMessage.id, switchMessage.value);
                    break;
                }
                case 61555:
                    listener.onProgramChange(((ProgramMessage) message).program);
                    break;
                default:
                    break;
            }
            // Messages that are not internal are also forwarded raw, after the typed callback for
            // that message.
            if (!message.isInternal()) {
                this.listener.onMidiMessage(message, volume);
            }
        }
    }

    /**
     * The receive call blocks, so an interrupt alone ends this loop only after the next packet
     * arrives. Closing the socket makes receive throw an IOException, which leaves the loop by
     * propagating out of the method.
     */
    protected void receivePackets(DatagramSocket datagramSocket) throws IOException {
        while (!Thread.currentThread().isInterrupted()) {
            // A new buffer is made for every packet because the queued entry keeps its own byte
            // array. Reusing one buffer would overwrite packets that are still waiting in the
            // queue.
            PacketBuffer packetBuffer = new PacketBuffer();
            datagramSocket.receive(packetBuffer.packet);
            packetBuffer.timestamp = System.currentTimeMillis();
            packetQueue.add(packetBuffer);
        }
    }

    public void setAutoAdvance(boolean autoAdvance) {
        this.autoAdvance = autoAdvance;
    }

    protected void recognizePhrases(boolean strict, boolean quiet, PlaybackQueue queue, List<Frame> frames,
            List<Segment> segments) {
        new SparseArray<>();
        int size = segments.size();
        int pitchCount = countDistinctPitches(frames);
        // With fewer than two distinct pitches, groups is forced to 1 so the divisions below never
        // divide by zero.
        int groups = pitchCount / 2;
        if (groups == 0) {
            groups = 1;
        }
        int frameCount = frames.size();
        // The window size comes from the frame count split over the pitch groups. For example, 5
        // distinct pitches give 2 groups, and 40 frames then give 40 / 2 / 2 = 10. When there are
        // more segments than frames, the segment count is used instead.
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
        // Offsets are applied only when there is more than one pitch and beatRange is at least 8,
        // since beatRange / 2 must exceed 3 in integer division.
        if (pitchCount > 1 && beatRange / 2 > 3) {
            BeatOffsetProvider provider = beatOffsets;
            if (provider != null) {
                ArrayList<Integer> offsets = (ArrayList) provider.getOffsets(beatRange);
                int count = offsets.size();
                // The count is clamped to the number of segments so that no window index runs past
                // the list. Windows beyond the provided offsets keep their default offset.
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
            // If feed returns true, recognition stops at once. In that case the last queue, frames
            // and segments are not stored and no report is produced.
            if (queue.feed(segments.get(i), false)) {
                return;
            }
            if (!queue.hasMatch() && activeSequencer.shouldAdvance()) {
                queue.advance();
            }
        }
        this.lastQueue = queue;
        this.lastFrames = frames;
        this.lastSegments = segments;
        inputState = InputState.MI_Recog_No_Input;
        handleReport(strict, quiet);
    }

    public boolean saveSyncInfo(int ticket, int ticketSeq, int totalNum, long timeOffset) {
        this.ticket = ticket;
        // The ticket sequence is kept in bufferScale, which sets the first sync delay.
        this.bufferScale = ticketSeq;
        this.totalNum = totalNum;
        // This offset is global and is subtracted from every sync payload sent to the teacher.
        TimeSync.timeOffset = timeOffset;
        SharedPreferences sharedPreferences = context.getSharedPreferences("xs_bc", 0);
        // Each key is committed on its own, synchronously, so earlier keys persist even if a later
        // write fails.
        sharedPreferences.edit().putInt("ticket", ticket).commit();
        sharedPreferences.edit().putInt("tk_seq", ticketSeq).commit();
        sharedPreferences.edit().putInt("total_num", totalNum).commit();
        sharedPreferences.edit().putLong("time_offset", timeOffset).commit();
        sharedPreferences.edit().commit();
        return true;
    }

    // Returns true when the id completes a pair seen before
    protected boolean trackCommandPair(long id) {
        // An id seen an odd number of times stays pending. An even count clears it.
        if (pendingCommands.contains(id)) {
            pendingCommands.remove(id);
            String message = "Unpaired commands: " + pendingCommands.toString();
            return true;
        }
        pendingCommands.add(id);
        return false;
    }

    public boolean loadTestCase(FileInputStream stream) throws IOException, XmlPullParserException {
        if (eventHandler == null) {
            return false;
        }
        // The session is reset before parsing. When there is no event handler, the method returns
        // false before touching any state.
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
        for (; eventType != 1; eventType = parser.next()) {
            // XmlPullParser event types are 1 for END_DOCUMENT, 2 for START_TAG and 3 for END_TAG.
            if (eventType != 2) {
                if (eventType == 3) {
                    String name = parser.getName();
                    if (name.equals("mp3_buffer")) {
                        // Every closing mp3_buffer appends the current buffer, and the reference
                        // is then cleared for the next one.
                        buffers.add(buffer);
                        buffer = null;
                    }
                    if (name.equals("midi_event")) {
                        // Each closing midi_event records the last timestamp and then resets it,
                        // so an event without a timestamp records 0.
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
                    // play_mode and pref_env_noise are read only to consume their text, and their
                    // values are discarded.
                    Integer.parseInt(parser.nextText());
                }
                if (name.equals("pref_env_noise")) {
                    parser.nextText();
                }
                if (name.equals("mp3_buffers")) {
                    // The buffer count is taken from the first attribute of mp3_buffers, not from
                    // how many buffers are parsed.
                    bufferCount = Integer.parseInt(parser.getAttributeValue(0));
                }
                if (name.equals("mp3_buffer")) {
                    buffer = new Mp3Buffer();
                }
                // The midi tag must come before any timestamps, because it decides whether a
                // timestamp belongs to a MIDI event or to the open mp3_buffer. Outside MIDI mode,
                // timestamp and volume must sit inside an mp3_buffer element.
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
        // This is a static field, so the scale applies to every mixer user, not just this session.
        AudioMixer.volumeScale = volumeScale;
        volume = volumeGain;
        BeatDetector detector = beatDetector;
        if (detector != null) {
            detector.reset();
        }
        // The pitch factor reaches the processor only in the buffer path. MIDI playback does not
        // use it.
        pitchFactor = (float) pitch;
        // Realtime mode is switched off before test-case playback starts.
        XSRMService.setRealtimeMode(false);
        if (midi != 0) {
            setFileName("Loading sound file " + soundFile);
            File file = new File(Storage.getSoundDirectory());
            AudioDecoder.prepare();
            MidiFilePlayer midiPlayer = new MidiFilePlayer(file, soundFile);
            midiPlayer.setEvents(midiEvents);
            midiPlayer.setInstrument(instrument);
            midiPlayer.setEventHandler(eventHandler);
            midiPlayer.start();
        } else {
            PitchProcessor processor = pitchProcessor;
            if (processor != null) {
                processor.setPitchFactor(pitchFactor);
            }
            setFileName("Loading sound file " + soundFile);
            File file = new File(Storage.getSoundDirectory());
            AudioDecoder.prepare();
            BufferPlayer bufferPlayer = new BufferPlayer(file, soundFile);
            bufferPlayer.fromTestCase = true;
            bufferPlayer.setBuffers(bufferCount, buffers);
            bufferPlayer.setCallback(callback);
            bufferPlayer.setMainHandler(handler);
            bufferPlayer.setEventHandler(eventHandler);
            bufferPlayer.start();
        }
        return true;
    }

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
        // Stream type 3 is AudioManager.STREAM_MUSIC.
        int streamMaxVolume = audioManager.getStreamMaxVolume(3);
        int streamVolume = audioManager.getStreamVolume(3);
        serializer.text("SDK: " + XSRMService.getVersion() + ", Device: " + Build.BRAND + "(" + Build.MODEL + "), App: "
                + context.getPackageName() + ", Sys Vol: " + String.valueOf(streamVolume) + "("
                + String.valueOf(streamMaxVolume) + ")");
        serializer.endTag(null, "comments");
        serializer.text(property);
        serializer.startTag(null, "volume_scale");
        serializer.text(String.format("%.3f", Double.valueOf(AudioMixer.volumeScale)));
        serializer.endTag(null, "volume_scale");
        serializer.text(property);
        serializer.startTag(null, "volume_gain");
        serializer.text(String.format("%.3f", Double.valueOf(volume)));
        serializer.endTag(null, "volume_gain");
        serializer.text(property);
        commentWriter.writeXml("", property, serializer);
        // The element order matches what loadTestCase reads. The writer output and exportXml come
        // before sound_file.
        exportXml(serializer);
        serializer.startTag(null, "sound_file");
        serializer.text(soundFile);
        serializer.endTag(null, "sound_file");
        serializer.endTag(null, "testcase");
        serializer.text(property);
        serializer.endDocument();
        stream.flush();
        // The stream is closed here, so the caller must not write to it afterwards.
        stream.close();
        if (isStreamingReady()) {
            // Every ".wav" occurrence in the name is removed. For example, "take.wav" yields
            // "take_Org.wav" and "take_SyncedOrg.wav".
            String baseName = soundFile.replace(".wav", "");
            String originalFile = baseName + "_Org.wav";
            mFileManager.saveOriginal(originalFile);
            String syncedFile = baseName + "_SyncedOrg.wav";
            mFileManager.saveSynced(syncedFile);
        }
        commentWriter.saveSound(soundFile);
        return true;
    }
}
