/*
 * Runs one recording session on its own thread: run opens the recorder, stamps the start, then
 * reads until stopEcho sets the flag, packing samples into fixed blocks. Each block's timestamp is
 * derived from the count of samples already delivered, not from the clock, so block times stay
 * evenly spaced. setRate takes effect only if called before start, because run reads bufferSize
 * and sampleRate once.
 */
package com.zennolia.xsrmservice.audio2;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

/**
 * Microphone capture for echo practice: posts the recording start time (what 1) and then every
 * full block of 2048 samples as a PcmSample (what 0) to the event handler, each with its running
 * index and its peak level.
 */
public class IntelliEchoThread extends Thread {
    private static final int BLOCK = 2048;
    private Handler eventHandler;
    private int bufferSize = 4096;
    private int sampleRate = 48000;
    private volatile boolean stopped;

    public void setEventHandler(Handler handler) {
        this.eventHandler = handler;
    }

    /** bufferSize in bytes, as AudioRecord takes it. */
    public void setRate(int bufferSize, int sampleRate) {
        this.bufferSize = bufferSize;
        this.sampleRate = sampleRate;
    }

    public void stopEcho() {
        stopped = true;
    }

    @Override
    public void run() {
        // The recorder's buffer is at least 4096 bytes, which holds exactly one block of 2048
        // 16-bit samples.
        AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(bufferSize, BLOCK * 2));
        // A recorder that fails to initialise ends the thread without posting anything, not even
        // the start time.
        if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
            recorder.release();
            return;
        }
        recorder.startRecording();
        long start = System.currentTimeMillis();
        if (eventHandler != null) {
            eventHandler.sendMessage(eventHandler.obtainMessage(1, Long.valueOf(start)));
        }
        // bufferSize counts bytes, so the read array holds half as many shorts; the default 4096
        // gives 2048-sample reads.
        short[] read = new short[bufferSize / 2];
        PcmSample block = new PcmSample(BLOCK, start);
        int fill = 0;
        long index = 0;
        long samplesDone = 0;
        while (!stopped) {
            int n = recorder.read(read, 0, read.length);
            // Error codes (n below zero) and empty reads are skipped, and the loop keeps reading
            // until stopped.
            if (n <= 0) {
                continue;
            }
            for (int i = 0; i < n; i++) {
                block.samples[fill++] = read[i];
                // Read sizes need not line up with BLOCK: one read can finish a block and start
                // the next, with the remainder carried over in fill.
                if (fill == BLOCK) {
                    int peak = 0;
                    for (short s : block.samples) {
                        peak = Math.max(peak, Math.abs((int) s));
                    }
                    block.level = peak;
                    block.index = index++;
                    block.duration = BLOCK * 1000.0 / sampleRate;
                    if (eventHandler != null) {
                        eventHandler.sendMessage(eventHandler.obtainMessage(0, block));
                    }
                    samplesDone += BLOCK;
                    // A new object is made for each block because the posted one now belongs to
                    // the receiver. At 48000 Hz, after the first block samplesDone is 2048, giving
                    // start + 42 ms (integer division truncates 42.67).
                    block = new PcmSample(BLOCK, start + samplesDone * 1000L / sampleRate);
                    fill = 0;
                }
            }
        }
        // Samples in a partly filled block at stop are dropped.
        recorder.stop();
        recorder.release();
    }
}
