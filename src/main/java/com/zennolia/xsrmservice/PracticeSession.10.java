package com.zennolia.xsrmservice;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.util.Xml;
import com.zennolia.xsrmservice.audio2.AudioRecorder;
import com.zennolia.xsrmservice.audio2.AudioSink;
import com.zennolia.xsrmservice.audio2.BeatTracker;
import com.zennolia.xsrmservice.audio2.NoteTracker;
import com.zennolia.xsrmservice.audio2.ToleranceConfig;
import com.zennolia.xsrmservice.metrics.ThresholdCurve;
import com.zennolia.xsrmservice.metrics.ToneCurve;
import com.zennolia.xsrmservice.detect.ByteCodec;
import com.zennolia.xsrmservice.device.Listener;
import com.zennolia.xsrmservice.json.BroadcastCmd;
import com.zennolia.xsrmservice.midi.MidiController;
import com.zennolia.xsrmservice.midi.MidiPlayer;
import com.zennolia.xsrmservice.model.AudioChunk;
import com.zennolia.xsrmservice.model.ChartUtils;
import com.zennolia.xsrmservice.model.Criteria;
import com.zennolia.xsrmservice.model.Frame;
import com.zennolia.xsrmservice.model.SoloPiece;
import com.zennolia.xsrmservice.pitch.PitchProcessor;
import com.zennolia.xsrmservice.recorder.RecordState;
import com.zennolia.xsrmservice.recorder.Recorder;
import com.zennolia.xsrmservice.segment2.VoicePipeline;
import synth.engine.Engine;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.List;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.TimeUnit;
import org.xmlpull.v1.XmlSerializer;

/**
 * Practice session: audio recording, MIDI input and network sync.
 */
public class PracticeSession implements OnsetDetector.OnsetListener, NoteTracker.NoteListener, VoicePipeline.SegmentListener, PracticeCallback {

    XSServiceEnums.PracticeMode mode;

    enum InputState { MI_No_Input, MI_Has_Input, MI_Recognized, MI_Recog_No_Input, MI_Report_Generating, MI_Report_Generated };

	private boolean enabled = true;
    String sourceLabel = "unknown";
    String pieceKey;

	Context context;

	WeakReference<XSRMServiceAppDelegate> appDelegateRef;

	WeakReference<UnisonStudentDelegate> studentDelegateRef;

    List<Criteria> noteList;

	MidiPlayer dataStore;
	Recorder cache;

    int currentIndex = -1;
    int loopCount;
    protected int bufferScale;
    protected long lastTimestamp;

	// MIDI設備控制器
	protected MidiController echoTracker;

    private boolean ignoreOutput;

    PlaybackEngine primaryRecorder;
    boolean ready;
    private boolean isRecordingStarted = false;
    private boolean silent = false;
    private boolean stopped = false;
    protected int hitCount;
    int retryCount;

    protected PlaybackQueue lastSequencer;

    protected List<Criteria> pendingNotes;
	protected List<Integer> expectedNotes;

    protected List<Frame> activeSegments;

 	protected ThresholdCurve audioFormat;

    protected BlockingDeque<PacketBuffer> packetQueue;
    protected Stack<RecordState> undoStack;

    // 当前演奏的音乐数据
    SoloPiece currentPiece;

    protected int syncAttempts;

    PlaybackQueue activeSequencer;

    protected Thread receiveThread;
    protected Thread listenThread;
    protected Thread packetThread;

    protected DatagramSocket sendSocket;
    protected DatagramSocket socket;
    protected DatagramSocket controlSocket;

    protected String lastSenderAddress;
    protected boolean connected;
    protected boolean broadcasting;

    Listener audioListener;
    PitchProcessor midiReader;
    private ToneCurve audioOutput = new ToneCurve(48000, curveListener);
    boolean fastMode;
    boolean isElectronic;
    boolean fullPlayback;

    // Pitch shift
    float pitchFactor;
    protected boolean beatCheckEnabled;

    long durationSeconds = 0L;
    double speedFactor;
    private long lastFrameTime;

    SessionListener listener;
    XSServiceEnums.Role practiceMode;
    private XSServiceEnums.InstrumentType instrument = XSServiceEnums.InstrumentType.XS_Acoustic_Piano_REAL;
    private boolean active = true;
    private RecordTask recordTask = null;
    private OnsetDetector onsetDetector = null;
    private ServiceHandler eventHandler = null;
    private volatile double volume = 1.0;
    private BeatTracker beatTracker = null;
    private Set<Integer> activeKeys = null;
    private NoteSelector noteSelector;
    private AudioSink audioSink;

    // Start/stop MIDI import
    public boolean startMidiInput(boolean enabled, Activity activity) {
        echoTracker.setActivity(activity);
        // ready is reset before registering or unregistering. The return value is just the flag
        // passed in.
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
            listener.onFileName(fileName);
        }
	}

    public void loadSegments(List<RangeIndex.RangeInfo> cursors) {
        // The sequencer is stopped and given a new generation number before any frames are fed, so
        // each reload is numbered after the previous one.
        activeSequencer.stop(false);

        retryCount ++;
	    int count = activeSegments.size();

        activeSequencer.setRanges(cursors);
        activeSequencer.setGeneration(retryCount);

        for(int i = 0; i < count; i ++) {
            Frame segment = activeSegments.get(i);
	        // A true result ends loading at once. lastSequencer, pendingNotes and the echo match
	        // below are then left as they were.
	        if (activeSequencer.addFrame(segment, false)) {
	            return;
	        }
	        // Frames are handled as they are added, but only while the sequencer is not paused and
	        // reports it can take more.
	        if (!activeSequencer.isPaused() && activeSequencer.canHandle()) {
	            activeSequencer.handleNext();
	        }
	    }

	    lastSequencer = activeSequencer;
	    pendingNotes = noteList;
	    matchEchoNote();
	}

	public boolean exportXml(FileOutputStream output, String wavFile, final List<AudioChunk> audio) throws IOException {
    	// Nothing is written and the stream is left open when no handler is attached.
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
    	// The volume is written as "current(max)" for the music stream, e.g. "7(15)".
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
    	// currentIndex starts at -1, so this reads -1 until a hand has been chosen.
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

        AudioRecorder.writeBuffersXml(audio, RecordTask.minBufferSize, "", LS, serializer);

		writeOptionsXml(serializer);

        serializer.startTag(null, "sound_file");
        serializer.text(wavFile);
        serializer.endTag(null, "sound_file");

        serializer.endTag(null, "testcase");
    	serializer.text(LS);

    	serializer.endDocument();
    	output.flush();
    	// The caller's stream is closed here, so it cannot be reused after this call.
    	output.close();

        // With a sink, the sink's chunks take the given name and the passed audio goes to a "_EM"
        // copy, e.g. "take.wav" and "take_EM.wav". replace changes every ".wav" in the path, not
        // just the suffix.
        if (audioSink != null) {
            // 48000 Hz matches the rate given to the tone curve above.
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
        receiveThread = new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    // Binds the given port. The second socket is unbound and gets an ephemeral
                    // local port.
                    sendSocket = new DatagramSocket(port);
                    socket = new DatagramSocket();
                    receivePackets(sendSocket);
                }
                catch (Exception e)
                {
                    // A bind or receive failure closes the socket and stops packet handling, so
                    // queued packets are not processed for a dead receiver.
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
                    // The control channel listens at a fixed offset from the given port, e.g. port
                    // 5000 gives 6234. If it fails, only this thread ends and the main receiver
                    // keeps running.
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

        packetThread = new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    PacketBuffer packet;

                    // The interrupt flag is checked only between drains. An interrupt during poll
                    // throws InterruptedException, which ends the loop through the catch below.
                    while(!Thread.currentThread().isInterrupted())
                    {
                        // The 100 ms timeout lets an idle thread notice an interrupt at least
                        // every 100 ms instead of blocking forever.
                        packet = packetQueue.poll(100, TimeUnit.MILLISECONDS);
                        // Drains everything already queued before the interrupt flag is checked
                        // again.
                        while (packet != null)
                        {
                            onBroadcastReceived(packet.buffer, packet.packet, packet.timestamp);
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
		// Only the two POST instrument types report the start offset.
		if (instrument == XSServiceEnums.InstrumentType.XS_Acoustic_Piano_POST || instrument == XSServiceEnums.InstrumentType.XS_Electronic_Piano_POST) {
			listener.onRecordStart(playedDataInBytes);
		}
	}

	public void releaseNote(AudioChunk data) {
		listener.onPcmChunk(data.samples, volume);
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
				last.duration = next.start - last.start;

			last = next;
		}
	}

    public void setIgnoreOutput(boolean ignoreOutput) {
        this.ignoreOutput = ignoreOutput;
    }
	
	public void setPlaying(boolean curState) {
	    this.active = curState;
	}
	
	boolean releaseResources() {
	    if (midiReader != null) {
	        midiReader.shutdown();
	        try {
	            // Waits at most one second for the reader thread to end, then continues either
	            // way.
	            midiReader.join(1000);
	        }
	        catch (Exception e) {
	            e.printStackTrace();
	        }
	    }

	    if (audioListener != null)	{
            audioListener.close();
	        // Cleared so a second call skips the close.
	        audioListener = null;
	    }
	    
	    return true;
	}

    public boolean setSessionName(String specFile) {
        // Null resets both the label and the key to "unknown".
        if (specFile == null) {
            sourceLabel = "unknown";
            pieceKey = sourceLabel;
            return true;
        }

		sourceLabel = specFile;

        try {
            // Key derived from the encoded label, with '/' replaced by '-'
			byte[] arr = sourceLabel.getBytes("UTF-8");
			byte[] encoded = ByteCodec.encode(arr);
			// Uses the platform default charset to turn the encoded bytes back into text.
			pieceKey = new String(encoded);
			pieceKey = pieceKey.replace("/", "-");
        }
        catch (Exception exp) {
            exp.printStackTrace();
			// If encoding fails, the raw label is used as the key, '/' included.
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

		if (force || expired) {
			// The counters are reset even when no sender is known yet. In that case the call
			// returns false, and it returns true when no sync was due.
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
        // False with no handler attached. Otherwise true if a device is connected, or else whether
        // one can be connected automatically.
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

    protected void cleanup() {
        // The session is finished before players and recorders are released.
        this.finishSession(false, false);

        if (primaryRecorder != null) {
            primaryRecorder.stop();
            primaryRecorder.release();
        }

        if (dataStore != null) {
            dataStore.stop();
            dataStore.release();
        }

        // The MIDI reader is shut down only for electronic instruments that have an audio
        // listener.
        if (isElectronic && audioListener != null) {
            releaseResources();
            midiReader = null;
        }

        if (eventHandler != null) {
            eventHandler.removeCallbacksAndMessages(null);
        }

		Engine.attach(null);
        JNIMp3Encode.destroy();

        // Once cleared, methods that check listener for null stop reporting.
        listener = null;
        cache.stop();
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
            // fullPlayback is assigned before the call and passed as its second argument. An empty
            // stack does nothing.
            setRecording(prev.finished, this.fullPlayback = prev.failed);
        }
    }

    public void sendRecordState() {
        if (lastSenderAddress != null) {
            // The sent text is the prefix plus the buffer scale, e.g. "xs_ret_rec|3".
            startWorker("xs_ret_rec|" + bufferScale);
        }
    }

    class PacketBuffer {
        public long timestamp;
        /**
         * Allocated once at the maximum packet length. The DatagramPacket wraps this same array,
         * so a receive fills buffer directly and longer datagrams are truncated.
         */
        public byte[] buffer = new byte[BroadcastCmd.PACKET_MAX_LEN];
        public DatagramPacket packet;

        public PacketBuffer() {
            packet = new DatagramPacket(buffer, buffer.length);
        }
    }

}
