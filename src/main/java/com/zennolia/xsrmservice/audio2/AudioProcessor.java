package com.zennolia.xsrmservice.audio2;

import android.os.Handler;

import com.zennolia.xsrmservice.ResultListener;
import com.zennolia.xsrmservice.model.AudioChunk;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A worker thread that takes microphone chunks as a ResultListener and processes them in order.
 * Subclasses override process (the whole chunk) or processAudio (what process does by default);
 * results go to handler. A chunk held back by the CallbackHandler waits in pendingChunk until ready.
 */
public abstract class AudioProcessor extends Thread implements ResultListener, CallbackHandler.Callback2 {
    public volatile boolean ready;
    public volatile AudioChunk pendingChunk;
    protected Handler handler;
    protected volatile boolean stopRequested;
    /** off: chunks are forwarded untouched */
    protected volatile boolean enabled = true;
    /** set by a subclass's reset */
    protected volatile boolean resetDone;
    private final BlockingQueue<AudioChunk> queue = new LinkedBlockingQueue<>();

    @Override
    public void run() {
        while (!stopRequested) {
            try {
                AudioChunk chunk = queue.poll(100L, TimeUnit.MILLISECONDS);
                if (chunk == null) {
                    if (ready && pendingChunk != null) {
                        chunk = pendingChunk;
                        pendingChunk = null;
                        ready = false;
                    } else {
                        continue;
                    }
                }
                if (enabled) {
                    process(chunk);
                } else {
                    forward(chunk);
                }
            } catch (InterruptedException e) {
                break;
            }
        }
        reset();
    }

    protected void process(AudioChunk chunk) {
        processAudio(chunk);
    }

    protected void processAudio(AudioChunk chunk) {
        forward(chunk);
    }

    /** Passes a chunk on unchanged; nothing by default. */
    protected void forward(AudioChunk chunk) {
    }

    /** Called once the thread has stopped. */
    protected void reset() {
    }

    @Override
    public void onResultAdded(AudioChunk chunk) {
        queue.offer(chunk);
    }

    @Override
    public void onResultRemoved(AudioChunk chunk) {
        queue.remove(chunk);
    }

    public void setEventHandler(Handler handler) {
        this.handler = handler;
    }

    /** Chunks are still waiting to be processed. */
    public boolean isBusy() {
        return !queue.isEmpty();
    }

    /** Ends the thread after the chunk in hand; join to wait for it. */
    public void requestStop() {
        stopRequested = true;
    }
}
