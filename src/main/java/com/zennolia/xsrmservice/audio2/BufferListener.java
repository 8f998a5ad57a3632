package com.zennolia.xsrmservice.audio2;

import android.os.Handler;

import com.zennolia.xsrmservice.AppConfig;
import com.zennolia.xsrmservice.PlaybackEngine;
import com.zennolia.xsrmservice.ResultListener;
import com.zennolia.xsrmservice.model.AudioChunk;
import com.zennolia.xsrmservice.model.ChartUtils;

import java.util.ArrayList;
import java.util.List;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stands between the microphone and the recogniser's handler while the accompaniment streams.
 * Chunks pass on in order as what 0; those recorded while the accompaniment is paused (between
 * markPause and markResume) are dropped, and each passed chunk's time is moved back by the
 * playback latency configure gives, so it lines up with what was playing. In silent mode nothing
 * is passed on. finishAfter ends the thread once that chunk is through and hands it on as what 2.
 * While logging, the chunks are kept so a test case can save them as recorded and as synced
 * (without the first latency's worth of samples).
 */
public class BufferListener extends Thread implements ResultListener {
    private final BlockingQueue<AudioChunk> queue = new LinkedBlockingQueue<>();
    private Handler dataHandler;
    private Handler eventHandler;
    private PlaybackEngine player;
    private boolean silent;
    private int sampleRate = 48000;
    private long latencyMs;
    private int latencySamples;
    private final List<AudioChunk> recorded = new ArrayList<>();
    private int rangeStart;
    private int rangeEnd;
    private double gain = 1.0;
    private volatile boolean paused;
    private volatile boolean stopped;
    private volatile AudioChunk last;

    public void setDataHandler(Handler handler) {
        dataHandler = handler;
    }

    public void setEventHandler(Handler handler) {
        eventHandler = handler;
    }

    public void setPlayer(PlaybackEngine player) {
        this.player = player;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public void setGain(double gain) {
        this.gain = gain;
    }

    /** The sample range of the click in the accompaniment. */
    public void setRange(int start, int end) {
        rangeStart = start;
        rangeEnd = end;
    }

    /**
     * Playback geometry from the decoded margins: latency is the samples from the left margin,
     * at sampleRate; the others describe the click window and are kept with it.
     */
    public void configure(int sampleRate, int latencySamples, int lead, int right, int windowMs, int middle) {
        this.sampleRate = sampleRate;
        this.latencySamples = latencySamples;
        this.latencyMs = latencySamples * 1000L / sampleRate;
    }

    public void markPause(int position) {
        paused = true;
    }

    public void markResume(int position) {
        paused = false;
    }

    @Override
    public void onResultAdded(AudioChunk chunk) {
        if (!paused) {
            queue.offer(chunk);
        }
    }

    @Override
    public void onResultRemoved(AudioChunk chunk) {
        finishAfter(chunk);
    }

    public void fillSegments(AudioChunk chunk) {
        onResultAdded(chunk);
    }

    public void finishAfter(AudioChunk chunk) {
        last = chunk;
    }

    public void finish() {
        stopped = true;
    }

    public void saveOriginal(String path) {
        ChartUtils.writeWavFile(path, recorded, sampleRate);
    }

    public void saveSynced(String path) {
        List<AudioChunk> synced = new ArrayList<>();
        int skip = latencySamples;
        for (AudioChunk c : recorded) {
            if (skip >= c.samples.length) {
                skip -= c.samples.length;
                continue;
            }
            short[] rest = new short[c.samples.length - skip];
            System.arraycopy(c.samples, skip, rest, 0, rest.length);
            synced.add(new AudioChunk(rest, c.timestamp));
            skip = 0;
        }
        ChartUtils.writeWavFile(path, synced, sampleRate);
    }

    @Override
    public void run() {
        while (!stopped) {
            AudioChunk chunk;
            try {
                chunk = queue.poll(100L, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                break;
            }
            if (chunk == null) {
                continue;
            }
            if (AppConfig.logEnabled && !AppConfig.testMode) {
                recorded.add(chunk);
            }
            chunk.timestamp -= latencyMs;
            if (!silent && dataHandler != null) {
                dataHandler.sendMessage(dataHandler.obtainMessage(0, chunk));
            }
            if (chunk == last) {
                if (dataHandler != null) {
                    dataHandler.sendMessage(dataHandler.obtainMessage(2, chunk));
                }
                stopped = true;
            }
        }
    }
}
