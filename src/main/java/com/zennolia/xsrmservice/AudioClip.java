package com.zennolia.xsrmservice;

import com.zennolia.xsrmservice.midi.MidiEvent;
import com.zennolia.xsrmservice.model.AudioChunk;

import java.util.List;

/**
 * What to play and how: the accompaniment or recording a practice plays (an mp3 file or asset,
 * "@midi" from events, "@buffers" from recorded chunks, "@empty" for a silent track) and the
 * settings the players, views and recogniser read from it. Times are ms unless named seconds.
 */
public class AudioClip {
    /** the rate everything is played and recorded at */
    public static int getSampleRate() {
        return 48000;
    }

    // ---- source ----
    public String path;
    public String filePath;
    public String name;
    public boolean fromAssets;
    public boolean isAsset;
    public boolean inAssets;
    public List<MidiEvent> events;
    public byte[] midiData;
    public List<AudioChunk> frames;
    public List<Object> data;
    public int sampleRate;
    public int channelCount;
    public int bufferRate;
    public int bufferChannels;
    public int bufferSize;
    public int bufferMs;
    public int chunkSize;
    public int maxSize;
    public int[] shape;
    public int mode;
    public int param;
    public int flags;
    public int width;

    // ---- timing ----
    public double tempo;
    public double bpm;
    public float speed = 1.0f;
    public double tempoFactor = 1.0;
    public double rateScale = 1.0;
    public double velocityFactor = 1.0;
    public int[] timeSignature = new int[2];
    public double duration;
    public double totalTime;
    public double introSeconds;
    public double lengthBeats;
    public double maxSeconds;
    public double leadIn;
    public double scaledLeadIn;
    public double weakBeats;
    public double barDuration;
    public double startTime;
    public double position;
    public int start;
    public int end;
    public int offset;
    public int length;
    public int startDelay;
    public int preludeLength;
    public int maxDuration;
    public double gain = 1.0;

    // ---- flags ----
    public boolean bufferedMode;
    public boolean preloaded;
    public boolean streaming;
    public boolean cacheEnabled;
    public boolean keepPosition;
    public boolean seekEnabled;
    public boolean loop;
    public boolean looping;
    public boolean countIn;
    public boolean precount;
    public boolean hasIntro;
    public boolean hasLeadIn;
    public boolean hasMakeupBeats;
    public boolean emptyTrack;
    public boolean updateLength;
    public boolean updatePieceLength;
    public boolean autoStart;
    public boolean autoEnd;
    public boolean enabled;
    public boolean visible;
    public boolean voiceSelectionEnabled;
    public boolean muted;
    public boolean silent;
    public boolean prepared;
    public boolean ready;
    public boolean playing;
    public boolean paused;
    public boolean ended;
}
