/*
 * Decodes an audio file, asset or clip into fixed-size 16-bit PCM segments on a worker thread and
 * streams them to an AudioTrack from a playback thread. configure sets the rates and creates the
 * track. load checks the path and starts prepareBuffers, which builds lead-in, pattern and
 * background buffers from three sample blocks and then, through decodeSource, appends decoded
 * segments, pairing each with a pattern block. isPlaying or isActive start a thread that waits for
 * the prepared flag and runs playLoop, which plays segments as soon as the decoder appends them.
 * Volatile flags and synchronized list access coordinate the threads, and progress reaches the UI
 * as handler messages.
 */
package com.zennolia.xsrmservice;

import android.content.Context;
import android.content.res.AssetManager;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Handler;

import com.zennolia.xsrmservice.audio.AudioSource;
import com.zennolia.xsrmservice.audio.BufferedSource;
import com.zennolia.xsrmservice.audio.PlaybackControl;
import com.zennolia.xsrmservice.audio.SourceMarker;
import com.zennolia.xsrmservice.audio.StreamSource;
import com.zennolia.xsrmservice.calibration.DelayCalibrator;
import com.zennolia.xsrmservice.model.AudioChunk;
import com.zennolia.xsrmservice.model.ChartUtils;
import com.zennolia.xsrmservice.model.Margins;
import com.zennolia.xsrmservice.model.NoteEvent2;
import com.zennolia.xsrmservice.model.SampleBlock;
import com.zennolia.xsrmservice.ui.PracticeView;

import beat.audio.analysis.dsp.FileExtensionUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.surina.soundtouch.SoundTouch;

public class PlaybackEngine implements PlaybackControl, SourceMarker {
    /**
     * Set by configure; one segment holds framesPerSegment frames, which is framesPerSegment *
     * channelCount interleaved shorts.
     */
    int sampleRate;
    int channelCount;
    int framesPerSegment;
    /**
     * Set through setPaused; when true, a 20 ms timer calls postPositionUpdate and the playback
     * loops re-base the clock fields below after each written block.
     */
    boolean timerEnabled;
    Timer positionTimer;
    boolean timeRunning;
    /**
     * Clock state for postPositionUpdate: the reported time is basePositionSec plus the
     * milliseconds accumulated since the loop last re-based these fields.
     */
    long lastTimeMillis;
    long elapsedMillis;
    double basePositionSec;
    long startTimeMillis;
    boolean showProgress;
    SoundTouch soundTouch;
    float[] floatBuffer;
    short[] shortBuffer;
    /**
     * Shared all-zero chunk; appendSegment compares against it by reference, so silent blocks must
     * reuse this instance rather than a new zero chunk.
     */
    AudioChunk silenceSegment;
    /**
     * The last* fields, gainFlag and lastModified cache the settings of the previous decode so
     * prepareBuffers can skip decoding when nothing changed.
     */
    boolean lastIsAsset;
    double lastTempo;
    AudioClip trackSettings;
    float lastMode;
    Margins bufferLayout;
    int lastParam;
    boolean gainFlag;
    long lastModified;
    boolean loaded;
    boolean lastFlag;
    /**
     * Set by the worker once the lead-in and background buffers exist; both playback threads poll
     * it before starting the track.
     */
    volatile boolean prepared;
    /**
     * Set by start3 when stopping during playback, so the loops reset the counters after they exit
     * instead of racing with them.
     */
    volatile boolean stopPending;
    /**
     * When true, playLoop reads patternSegments and wraps position at loopBlockCount instead of
     * waiting for decoded audio.
     */
    volatile boolean useDecodedList;
    int loopBlockCount;
    AudioSource audioSource;
    protected boolean forceDsp;
    Thread playbackThread;
    protected volatile boolean seeking;
    protected boolean repeatEnabled;
    volatile boolean finished;
    /**
     * Blocks still to be added to position in repeat mode; setSpeed adds to it and playLoop takes
     * about a fifth of it per block.
     */
    protected int pendingOffset;
    volatile boolean errored;
    /**
     * Decoded blocks plus the silent tail; used as the denominator of playback progress.
     */
    int blockCount;
    int progressScale = 100;
    boolean useShifted = false;
    short[] backgroundBuffer = null;
    int backgroundLength = 0;
    /**
     * Length of one segment in milliseconds; configure recomputes it, e.g. 4096 frames at 48000 Hz
     * gives 85.33, stored as 85.
     */
    long blockDelayMs = 85;
    /**
     * Pre-buffer time from setMode; the start delay is this minus the lead-in length in
     * milliseconds.
     */
    int bufferMs = 1000;
    Handler handler = null;
    Thread workerThread = null;
    long totalSamples = 0;
    /**
     * Index of the segment playLoop is writing; other threads move it through trySeek, setChannel
     * and stop.
     */
    volatile int position = 0;
    /**
     * Index of the next lead-in segment in playBufferedLoop.
     */
    volatile int writeIndex = 0;
    volatile boolean playing = false;
    volatile boolean paused = false;
    AudioTrack audioTrack = null;
    /**
     * Gain applied to pattern and background samples before they are mixed into decoded audio;
     * decodeSource raises it to 1.0 in the DSP or debug-dump mode.
     */
    double mixRatio = 0.4;
    /**
     * Lead-in segments built by prepareBuffers and played by playBufferedLoop.
     */
    List<AudioChunk> segments = new ArrayList<>();
    /**
     * normalSegments holds decoded audio, patternSegments one pattern block per segment index, and
     * shiftedSegments the two mixed; activeSegments points at normal or shifted, as chosen by
     * setUseShifted.
     */
    List<AudioChunk> normalSegments = new ArrayList<>();
    List<AudioChunk> patternSegments = new ArrayList<>();
    List<AudioChunk> shiftedSegments = new ArrayList<>();
    List<AudioChunk> activeSegments = normalSegments;
    List<AudioChunk> backgroundSegments = new ArrayList<>();
    boolean progressEnabled = false;
    int progressPercent = 0;
    /**
     * Index of the last decoded segment produced, -1 before the first; also reported as the frame
     * count of a reused decode.
     */
    int segmentCounter = -1;
    /**
     * When hasLoopLimit is set, playLoop ends once position reaches loopEndIndex and reports
     * progress at that block.
     */
    boolean hasLoopLimit = false;
    int loopEndIndex = 0;
    /**
     * Lead-in pattern repeated three times per beat count; resumeLoop reads it through getSegment.
     */
    List<AudioChunk> decodedSegments = new ArrayList<>();
    int progressMax = 100;
    /**
     * Partial-chunk state of fillSoundTouchSegments, kept in fields so a chunk can be completed
     * across calls.
     */
    int fillIndex = 0;
    double fillSum = 0.0;
    /**
     * A pattern block counts as audible only if some sample magnitude exceeds this value.
     */
    int threshold = 5;
    String lastPath = "";
    /**
     * postPositionUpdate sends running times only above this value, keeping reports increasing; -1
     * lets the first report through.
     */
    double lastReportedSec = -1.0;
    /**
     * seekOffset is the block target for resumeLoop, set by setMuteWithLevel; segmentOffset is the
     * index resumeLoop starts from in decodedSegments.
     */
    protected int seekOffset = 0;
    protected int segmentOffset = 0;
    Context context;

    /**
     * Runs on the worker thread from load. Each of the three sample blocks is copied once per beat
     * of timeSignature[0], at steps of computeStep frames, into a new buffer: the first into a
     * lead-in buffer with margins.bottom frames of leading silence, the second into
     * backgroundBuffer, the third into backgroundSegments. It then sets prepared and decodes the
     * track unless the cached settings show the segments are already complete. Each stage is
     * skipped once the worker is interrupted, and the interrupt is checked per sample inside the
     * loops.
     */
    static void prepareBuffers(PlaybackEngine engine, SampleBlock backgroundBytes, SampleBlock segmentBytes, SampleBlock debugBytes) {
        engine.segments.clear();
        engine.decodedSegments.clear();
        if (!engine.workerThread.isInterrupted()) {
            AudioClip decoder = engine.trackSettings;
            short[] output = backgroundBytes.samples;
            int sampleCount = backgroundBytes.length;
            int channelCount = backgroundBytes.channels;
            int frameOffset = backgroundBytes.offset;
            int count = decoder.timeSignature[0];
            double paddingFrames = FileExtensionUtil.computeStep(decoder, engine.sampleRate);
            Margins margins = engine.bufferLayout;
            int right = margins.right;
            int leading = margins.bottom;
            // Lead-in buffer length in frames is the silent lead margin plus margins.right; e.g.
            // bottom 6000 and right 48000 give 54000 frames.
            int frameCount = right + leading;
            int totalLength = frameCount * channelCount;
            short[] samples = new short[totalLength];
            int width = (int) paddingFrames;
            int available = sampleCount - frameOffset;
            // Each copy is clipped to the frames left after the block's offset; e.g. a step of
            // 12000 with 15000 frames available copies 12000, and with 9000 available copies 9000.
            if (width >= available) {
                width = available;
            }
            // The start frame is computed in double and truncated, so a step of 11025.5 puts the
            // second beat at frame 11025 (plus leading); with four beats, leading 6000 and step
            // 12000, copies start at frames 6000, 18000, 30000 and 42000.
            for (int i = 0; i < count; i++) {
                System.arraycopy(output, frameOffset * channelCount, samples,
                        (int) (leading + i * paddingFrames) * channelCount, width * channelCount);
            }
            engine.splitIntoSegments(samples, frameCount, channelCount, engine.segments);
            // The part after the leading silence is repeated three times per beat count into
            // decodedSegments.
            int repeats = count * 3;
            List<AudioChunk> results = engine.decodedSegments;
            int chunkLength = engine.framesPerSegment * channelCount;
            short[] subList = new short[chunkLength];
            int filled = 0;
            double accumulator = 0.0;
            // filled and accumulator are not reset between repeats, so one chunk can span the end
            // of one repeat and the start of the next; a partial chunk left at the end is dropped.
            for (int i2 = 0; i2 < repeats; i2++) {
                for (int k = leading * channelCount; k < totalLength; k++) {
                    short cur = samples[k];
                    subList[filled] = cur;
                    filled++;
                    // Sums absolute values for the chunk's mean level; a negative short is negated
                    // in int, so -32768 adds 32768.
                    accumulator += cur >= 0 ? (double) cur : -cur;
                    if (filled == chunkLength) {
                        int average = (int) (accumulator / chunkLength);
                        // Level is 20 * log10(mean / 32767) + 100, truncated to an int; a mean of
                        // 3277 gives about 80, full scale gives 100, and a zero mean gives 0
                        // instead of negative infinity.
                        double dbValue = average != 0 ? (int) (Math.log10(average / 32767.0) * 20.0 + 100.0) : 0.0;
                        AudioChunk chunk = new AudioChunk(subList, 0L);
                        chunk.level = dbValue;
                        results.add(chunk);
                        // A new array is needed because the finished chunk keeps a reference to
                        // the old one.
                        subList = new short[chunkLength];
                        filled = 0;
                        accumulator = 0.0;
                    }
                    if (engine.workerThread.isInterrupted()) {
                        break;
                    }
                }
                if (engine.workerThread.isInterrupted()) {
                    break;
                }
            }
        }
        // The second block goes into backgroundBuffer with no leading silence; frameCount here
        // already includes the channel factor, so backgroundLength counts shorts and decodeSource
        // wraps its read index at it.
        if (!engine.workerThread.isInterrupted()) {
            AudioClip decoder = engine.trackSettings;
            short[] output = segmentBytes.samples;
            int sampleCount = segmentBytes.length;
            int channelCount = segmentBytes.channels;
            int frameOffset = segmentBytes.offset;
            int count = decoder.timeSignature[0];
            double paddingFrames = FileExtensionUtil.computeStep(decoder, engine.sampleRate);
            int frameCount = engine.bufferLayout.right * channelCount;
            short[] samples = new short[frameCount];
            int width = (int) paddingFrames;
            int available = sampleCount - frameOffset;
            if (width >= available) {
                width = available;
            }
            for (int i = 0; i < count; i++) {
                System.arraycopy(output, frameOffset * channelCount, samples,
                        (int) (0 + i * paddingFrames) * channelCount, width * channelCount);
            }
            engine.backgroundBuffer = samples;
            engine.backgroundLength = frameCount;
        }
        // The third block is laid out the same way and split into backgroundSegments, cleared
        // first so a reload does not append to old segments.
        if (!engine.workerThread.isInterrupted()) {
            AudioClip decoder = engine.trackSettings;
            short[] output = debugBytes.samples;
            int sampleCount = debugBytes.length;
            int channelCount = debugBytes.channels;
            int frameOffset = debugBytes.offset;
            int count = decoder.timeSignature[0];
            double paddingFrames = FileExtensionUtil.computeStep(decoder, engine.sampleRate);
            int frameCount = engine.bufferLayout.right;
            short[] samples = new short[frameCount * channelCount];
            int width = (int) paddingFrames;
            int available = sampleCount - frameOffset;
            if (width >= available) {
                width = available;
            }
            for (int i = 0; i < count; i++) {
                System.arraycopy(output, frameOffset * channelCount, samples,
                        (int) (0 + i * paddingFrames) * channelCount, width * channelCount);
            }
            engine.backgroundSegments.clear();
            engine.splitIntoSegments(samples, frameCount, channelCount, engine.backgroundSegments);
        }
        // Set whether or not the worker was interrupted, so playback threads polling it stop
        // waiting.
        engine.prepared = true;
        if (!engine.workerThread.isInterrupted()) {
            String path = engine.trackSettings.path;
            // A null or empty path leaves the decoded segments as they are and sends no load
            // message.
            if (path != null && !path.equals("")) {
                boolean shouldReload = true;
                AudioClip settings = engine.trackSettings;
                // Decoding is skipped only for a real path that finished loading before, with the
                // same asset flag, path, tempo, speed, param, buffered mode and DSP setting.
                if (!settings.path.equals("@empty") && !settings.path.equals("@buffers") && engine.loaded
                        && settings.isAsset == engine.lastIsAsset && settings.path.equals(engine.lastPath)
                        && settings.tempo == engine.lastTempo && settings.speed == engine.lastMode
                        && settings.param == engine.lastParam && settings.bufferedMode == engine.lastFlag
                        && engine.gainFlag == (AppConfig.debugDump || engine.forceDsp)) {
                    boolean fileChanged = false;
                    try {
                        File target = new File(settings.path);
                        // A stored lastModified of 0 means no timestamp was recorded, so only a
                        // known, different timestamp counts as a change; any exception forces a
                        // reload.
                        if (engine.lastModified != 0L && target.lastModified() != engine.lastModified) {
                            fileChanged = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        fileChanged = true;
                    }
                    // The previous decode must also have reached its last progress step, e.g. 99
                    // or more when progressMax is 100.
                    if (!fileChanged && engine.progressPercent + 1 >= engine.progressMax) {
                        shouldReload = false;
                    }
                }
                if (shouldReload) {
                    // Cleared under the engine lock because appendSegment and getSegmentAt hold
                    // the same lock while reading or growing these lists.
                    synchronized (engine) {
                        engine.normalSegments.clear();
                        engine.patternSegments.clear();
                        engine.shiftedSegments.clear();
                    }
                    // With keepPosition set, playback resumes at the same block index in the new
                    // decode.
                    if (!engine.trackSettings.keepPosition) {
                        engine.position = 0;
                    }
                    engine.finished = false;
                    engine.lastIsAsset = engine.trackSettings.isAsset;
                    engine.lastPath = engine.trackSettings.path;
                    engine.lastTempo = engine.trackSettings.tempo;
                    engine.lastMode = engine.trackSettings.speed;
                    engine.lastParam = engine.trackSettings.param;
                    engine.gainFlag = AppConfig.debugDump || engine.forceDsp;
                    engine.lastFlag = engine.trackSettings.bufferedMode;
                    File file = new File(engine.trackSettings.path);
                    // A timestamp is kept only for an existing regular file; assets and
                    // placeholder paths store 0, which disables the change check above.
                    if (file.exists() && !file.isDirectory()) {
                        engine.lastModified = file.lastModified();
                    } else {
                        engine.lastModified = 0;
                    }
                    // loaded stays false until decodeSource ends without interruption or error, so
                    // an aborted decode is never reused.
                    engine.loaded = false;
                    engine.decodeSource(engine.trackSettings.path, engine.trackSettings.isAsset);
                } else {
                    // Reuse path: marks decoding finished and sends message 20 with full progress
                    // and the frame count, then message 10 with true, as a finished decode would.
                    engine.finished = true;
                    engine.handler.sendMessage(engine.handler.obtainMessage(20, new NoteEvent2(engine.progressMax, engine.segmentCounter * engine.framesPerSegment)));
                    engine.handler.sendMessage(engine.handler.obtainMessage(10, new Boolean(true)));
                }
            }
        }
    }

    /**
     * Body of the thread from isActive. It waits for prepared, then for the segment at position to
     * be decoded, starts the track, waits delayMs, may replay decodedSegments through resumeLoop,
     * and runs playLoop. An exception is sent as message 12 with its text; in every case the timer
     * is cancelled and the track stopped and flushed afterwards.
     */
    static void runStreamThread(PlaybackEngine engine, int delayMs) {
        try {
            while (!engine.prepared) {
                Thread.sleep(10L);
            }
            // Waits in 10 ms steps until the decoder has reached position, giving up once decoding
            // finished or failed or playback stopped.
            while (engine.playing && engine.position >= engine.activeSegments.size()) {
                Thread.sleep(10L);
                if (engine.finished || engine.errored) {
                    break;
                }
            }
            engine.audioTrack.play();
            if (delayMs > 0) {
                Thread.sleep(delayMs);
            }
            if (engine.playing && engine.trackSettings.seekEnabled) {
                int target = engine.seekOffset;
                // Replays only when setMuteWithLevel gave a positive target that segmentOffset has
                // not yet reached; seeking is copied into each position report meanwhile.
                if (target > 0 && engine.segmentOffset < target) {
                    engine.seeking = true;
                    engine.resumeLoop(engine.seekOffset);
                    engine.seeking = false;
                }
            }
            if (engine.playing && !engine.errored) {
                engine.playLoop();
            }
        } catch (Exception e) {
            e.printStackTrace();
            engine.handler.sendMessage(engine.handler.obtainMessage(12, e.getLocalizedMessage()));
        }
        if (engine.timerEnabled) {
            engine.positionTimer.cancel();
        }
        engine.stopTrack();
        AudioTrack track = engine.audioTrack;
        if (track != null) {
            track.flush();
        }
    }

    /**
     * Writes one segment per block interval until playing is cleared, the loop limit is reached or
     * decoded audio runs out. Each pass advances position unless paused, applies any repeat
     * offset, waits for the decoder if needed, writes the segment, re-bases the clock and sends
     * progress on change. Starts with messages 6 and 35 and ends with 12 or 32 and then 35.
     */
    private void playLoop() throws InterruptedException {
        double d1 = sampleRate;
        AudioChunk first = getSegmentAt(position);
        if (first != null) {
            audioTrack.write(first.samples, 0, first.samples.length);
        }
        long startMillis;
        synchronized (this) {
            startMillis = System.currentTimeMillis();
            lastTimeMillis = startMillis;
            startTimeMillis = startMillis;
            elapsedMillis = 0L;
            // Position in seconds at the start of this block, e.g. block 100 with 4096 frames at
            // 48000 Hz gives 8.533 s.
            basePositionSec = position * framesPerSegment / d1;
        }
        boolean finishedNaturally = true;
        timeRunning = true;
        handler.sendMessage(handler.obtainMessage(6, new Long(startMillis)));
        handler.sendMessage(handler.obtainMessage(35, new Boolean(playing)));
        // With the timer on, the clock is re-based again after the two messages, and later after
        // every write, so postPositionUpdate only interpolates within the current block.
        if (timerEnabled) {
            synchronized (this) {
                startTimeMillis = lastTimeMillis = System.currentTimeMillis();
                elapsedMillis = 0L;
                basePositionSec = position * framesPerSegment / d1;
            }
        }
        int progressSent;
        if (progressEnabled) {
            // Progress is position / blockCount scaled by progressScale, e.g. 250 of 1000 blocks
            // at scale 100 gives 25; zero is not sent.
            progressSent = (int) ((double) position / blockCount * progressScale);
            if (progressSent != 0) {
                handler.sendMessage(handler.obtainMessage(3, new NoteEvent2(progressSent, position * framesPerSegment)));
            }
        } else {
            progressSent = 0;
        }
        long lastFrameTime = System.currentTimeMillis();
        boolean sourceDrained = false;
        while (true) {
            if (!playing) {
                // A cleared playing flag counts as a natural end only if the wait below had
                // already seen decoding end; leaving through the breaks further down keeps
                // finishedNaturally true.
                finishedNaturally = sourceDrained;
                break;
            }
            if (!paused) {
                position++;
                if (repeatEnabled) {
                    int current = position;
                    int delta;
                    synchronized (this) {
                        int pending = this.pendingOffset;
                        if (pending == 0) {
                            delta = 0;
                        } else {
                            // Apply a fifth of the pending offset per block, at least one block
                            delta = pending / 5;
                            // Example: a pending offset of 12 moves 2 blocks and leaves 10; 3
                            // divides to 0 so it moves 1; -7 moves -1 and leaves -6.
                            if (delta == 0) {
                                delta = pending < 0 ? -1 : 1;
                            }
                            this.pendingOffset = pending - delta;
                        }
                    }
                    position = current + delta;
                }
            }
            if (!useDecodedList) {
                if (hasLoopLimit && position >= loopEndIndex) {
                    break;
                }
                // Busy-waits in 10 ms steps until the decoder has appended this block; once
                // decoding finished or failed the wait ends and the check below decides whether
                // playback is over.
                while (position >= activeSegments.size()) {
                    if (finished || errored) {
                        sourceDrained = true;
                        break;
                    }
                    Thread.sleep(10L);
                }
                // Ends after the last decoded block once decoding is done; the size of
                // normalSegments is used even when activeSegments points at the shifted list.
                if ((finished || errored) && position >= normalSegments.size()) {
                    break;
                }
            } else if (position >= loopBlockCount) {
                position = 0;
            }
            // getSegmentAt returns the silent chunk while paused, so a paused loop keeps writing
            // silence at an unchanged position.
            AudioChunk near = getSegmentAt(position);
            if (near != null) {
                audioTrack.write(near.samples, 0, near.samples.length);
            }
            if (timerEnabled) {
                synchronized (this) {
                    startTimeMillis = lastTimeMillis = System.currentTimeMillis();
                    elapsedMillis = 0L;
                    basePositionSec = position * framesPerSegment / d1;
                }
            }
            if (progressEnabled) {
                int prog;
                if (position > 0 && blockCount > 0) {
                    prog = (int) ((double) position / blockCount * progressScale);
                } else {
                    prog = 0;
                }
                if (prog != progressSent) {
                    handler.sendMessage(handler.obtainMessage(3, new NoteEvent2(prog, position * framesPerSegment)));
                }
                progressSent = prog;
            }
            long frameTime = System.currentTimeMillis();
            long elapsed = frameTime - lastFrameTime;
            // A negative difference, from a clock moving backwards, is treated as no time elapsed.
            if (elapsed < 0L) {
                elapsed = 0L;
            }
            long delay = blockDelayMs;
            // Sleeps only for what remains of the block interval, so time spent writing counts
            // toward it.
            if (elapsed < delay) {
                Thread.sleep(delay - elapsed);
            }
            lastFrameTime = System.currentTimeMillis();
        }

        // A stop requested by start3 during playback resets the counters here, after the loop no
        // longer uses them.
        if (stopPending) {
            position = 0;
            writeIndex = 0;
            segmentOffset = 0;
            stopPending = false;
            pendingOffset = 0;
        }
        int msgCode;
        // A natural end stops playing, resets the counters and reports final progress, at the loop
        // limit if one is set, then sends message 12. A stop sends message 32.
        if (finishedNaturally) {
            playing = false;
            position = 0;
            writeIndex = 0;
            segmentOffset = 0;
            pendingOffset = 0;
            if (hasLoopLimit) {
                int loopEnd = loopEndIndex;
                // Final progress at the loop limit, e.g. scale 100, limit 400 of 1000 blocks gives
                // 40.
                int percent = (int) ((double) progressScale * loopEnd / blockCount);
                handler.sendMessage(handler.obtainMessage(3, new NoteEvent2(percent, loopEnd * framesPerSegment)));
            } else {
                handler.sendMessage(handler.obtainMessage(3, new NoteEvent2(progressScale, blockCount * framesPerSegment)));
            }
            msgCode = 12;
        } else {
            msgCode = 32;
        }
        Handler loopHandler = handler;
        loopHandler.sendMessage(loopHandler.obtainMessage(msgCode, null));
        loopHandler.sendMessage(loopHandler.obtainMessage(35, new Boolean(playing)));
    }

    /**
     * Plays the lead-in segments before the main playback loop starts.
     *
     * The loop continues until all lead-in blocks are written or playback is stopped.
     *
     * @throws InterruptedException if thread interrupted during sleep
     */
    private void playBufferedLoop() throws InterruptedException {
        // blockCount here is the number of whole lead-in segments, e.g. (6000 + 48000) / 4096
        // gives 13; message 11 carries the start time.
        long lastFrameTime = System.currentTimeMillis();
        Margins margins = bufferLayout;
        int blockCount = (margins.bottom + margins.right) / framesPerSegment;
        handler.sendMessage(handler.obtainMessage(11, new Long(lastFrameTime)));

        while (writeIndex < blockCount && playing) {
            int currentIndex = writeIndex;
            AudioChunk chunk;
            synchronized (this) {
                // Pausing or the silent setting writes the shared silent chunk; while paused
                // writeIndex is not advanced, so the lead-in resumes where it stopped.
                if (paused || trackSettings.silent) {
                    chunk = silenceSegment;
                } else if (currentIndex < 0 || currentIndex >= segments.size()) {
                    chunk = null;
                } else {
                    chunk = segments.get(currentIndex);
                }
            }
            // An index outside the lead-in list ends the lead-in early rather than writing
            // silence.
            if (chunk == null) {
                break;
            }
            audioTrack.write(chunk.samples, 0, chunk.samples.length);
            long frameTime = System.currentTimeMillis();
            long elapsed = frameTime - lastFrameTime;
            long delay = blockDelayMs;
            if (elapsed < delay) {
                Thread.sleep(delay - elapsed);
            }
            // Re-reading the volatile writeIndex picks up a change made by setChannel while this
            // loop slept.
            int nextIndex = writeIndex;
            if (!paused) {
                nextIndex++;
            }
            writeIndex = nextIndex;
            // Measuring from the time taken before the sleep makes each delay cover the whole
            // interval between writes.
            lastFrameTime = frameTime;
        }
        // A stop requested by start3 during the lead-in resets position and the pending offset;
        // writeIndex is left as is.
        if (stopPending) {
            position = 0;
            stopPending = false;
            pendingOffset = 0;
        }
    }

    @Override
    public void release() {
        // Clears playing and joins the playback thread, which exits after finishing its current
        // write or sleep.
        Thread thread = playbackThread;
        if (thread != null && thread.isAlive()) {
            try {
                playing = false;
                playbackThread.join();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Full shutdown: interrupts and joins the worker first so it stops appending segments, then
     * stops playback, stops and releases the track and cancels the timer. The released AudioTrack
     * stays in the field; a later configure creates a new one.
     */
    public void release2() {
        Thread worker = workerThread;
        if (worker != null) {
            try {
                worker.interrupt();
                workerThread.join();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        release();
        stopTrack();
        AudioTrack track = audioTrack;
        if (track != null) {
            track.release();
        }
        Timer timer = positionTimer;
        if (timer != null) {
            timer.cancel();
        }
        soundTouch.a();
    }

    /**
     * Timer callback every 20 ms, synchronized on the engine because the loops update the clock
     * fields under the same lock. Seconds are basePositionSec plus all milliseconds since the last
     * re-base, e.g. 8.533 s and 40 ms give 8.573 s. While running, message 19 goes out only when
     * the time exceeds the last report; when not running it goes out on every tick with a zero
     * timestamp.
     */
    static void postPositionUpdate(PlaybackEngine engine) {
        synchronized (engine) {
            boolean running = engine.timeRunning && engine.playing;
            long now = System.currentTimeMillis();
            long elapsed = engine.elapsedMillis + (now - engine.lastTimeMillis);
            engine.elapsedMillis = elapsed;
            double seconds = elapsed / 1000.0 + engine.basePositionSec;
            engine.lastTimeMillis = now;
            if (running) {
                if (seconds > engine.lastReportedSec) {
                    NoteEvent2 msg = new NoteEvent2(running, seconds, engine.startTimeMillis + elapsed);
                    msg.seeking = engine.seeking;
                    engine.handler.sendMessage(engine.handler.obtainMessage(19, msg));
                    engine.lastReportedSec = seconds;
                }
            } else {
                NoteEvent2 msg = new NoteEvent2(running, seconds, 0L);
                msg.seeking = engine.seeking;
                engine.handler.sendMessage(engine.handler.obtainMessage(19, msg));
            }
        }
    }

    /**
     * Body of the thread from isPlaying. Unlike runStreamThread it does not wait for decoded
     * segments or replay through resumeLoop, and in buffered mode it plays the lead-in first;
     * failures and cleanup are handled the same way.
     */
    static void runMixedThread(PlaybackEngine engine, int delayMs) {
        try {
            // Poll until background buffer initialized
            while (!engine.prepared) {
                Thread.sleep(10L);
            }

            engine.audioTrack.play();

            // Wait for playback delay for pre-buffering
            if (delayMs > 0) {
                Thread.sleep(delayMs);
            }

            // Play the lead-in segments first when buffered mode is on
            if (engine.playing && engine.trackSettings.bufferedMode) {
                engine.playBufferedLoop();
            }

            // Start main audio playback loop (while active and without errors)
            if (engine.playing && !engine.errored) {
                engine.playLoop();
            }

        } catch (Exception e) {
            e.printStackTrace();
            engine.handler.sendMessage(engine.handler.obtainMessage(12, e.getLocalizedMessage()));
        }

        // Cleanup: cancel playback timer if enabled
        if (engine.timerEnabled) {
            engine.positionTimer.cancel();
        }

        // Stop and flush audio track to ensure proper cleanup
        engine.stopTrack();

        AudioTrack track = engine.audioTrack;
        if (track != null) {
            track.flush();
        }
    }

    /**
     * Joins any running worker before replacing trackSettings, because the worker reads it
     * throughout. Returns false when the path fails the checks below, otherwise computes the
     * buffer layout and starts a new worker; the parameters feed the lead-in, background and
     * background-segment buffers in that order.
     */
    public boolean load(AudioClip EngineInit,
            SampleBlock mainPattern,
            SampleBlock percussionBuffer,
            SampleBlock strumBuffer) {
        Thread worker = workerThread;
        if (worker != null) {
            try {
                worker.interrupt();
                workerThread.join();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        trackSettings = EngineInit;
        // Null settings clear the layout and select the unmixed segment list; playback then
        // refuses to start because bufferLayout is null.
        if (EngineInit == null) {
            bufferLayout = null;
            setUseShifted(false);
            return true;
        }
        boolean isDummyPath;
        if (EngineInit.path != null && !EngineInit.path.isEmpty()) {
            // "@empty" and "@buffers" bypass the file checks; any other path must end, lowercased,
            // with a dot and one of the two suffixes formed below.
            if (trackSettings.path.equals("@empty")) {
                isDummyPath = true;
            } else {
                if (!trackSettings.path.equals("@buffers")) {
                    String lowerPath = trackSettings.path.toLowerCase();
                    if (!lowerPath.endsWith("." + b.a.a.d.d_2.a("mp3"))
                            && !lowerPath.endsWith("." + b.a.a.d.d_2.a("syn"))) {
                        return false;
                    }
                }
                isDummyPath = false;
            }
        } else {
            isDummyPath = false;
        }
        if (!isDummyPath && trackSettings.path != null && !trackSettings.path.equals("@buffers")) {
            // An asset must match one of the top-level asset names after trimming; an IOException
            // while listing leaves it unmatched, so load returns false.
            if (trackSettings.isAsset) {
                String tag = trackSettings.path;
                AssetManager assets = context.getAssets();
                boolean found = false;
                try {
                    String[] names = assets.list("");
                    for (int i = 0; i < names.length; i++) {
                        if (names[i].equals(tag.trim())) {
                            found = true;
                            break;
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (!found) {
                    return false;
                }
            } else if (!new File(trackSettings.path).exists()) {
                return false;
            }
        }
        bufferLayout = FileExtensionUtil.createBufferLayout(trackSettings, sampleRate, framesPerSegment);
        // Cleared before the worker starts so a playback thread started now waits for the new
        // buffers.
        prepared = false;
        errored = false;
        workerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                prepareBuffers(PlaybackEngine.this, mainPattern, percussionBuffer, strumBuffer);
            }
        });
        workerThread.start();
        return true;
    }

    /**
     * Only stores the context; configure has to run before loading or playback, since it sets the
     * rates, the AudioTrack and the SoundTouch instance.
     */
    public PlaybackEngine(Context context) {
        this.context = context;
        finished = false;
    }

    /**
     * Repeats the soundTouch.b call with floatBuffer until it returns zero, converting
     * channelCount times the returned count of floats into shorts and cutting them into chunks of
     * chunkLength. A partial chunk carries over in shortBuffer, fillIndex and fillSum to the next
     * call; with flush set it is emitted zero-padded, its level averaged over the full chunk
     * length.
     */
    private void fillSoundTouchSegments(int frames, List<AudioChunk> output, int chunkLength, boolean flush) {
        int received;
        do {
            // frames * 2 matches the capacity of floatBuffer, which decodeSource sizes to two
            // segments of samples.
            received = soundTouch.b(floatBuffer, frames * 2);
            int sampleCount = channelCount * received;
            for (int i = 0; i < sampleCount; i++) {
                // Floats are scaled by 32767 and truncated, e.g. 0.5 becomes 16383.
                short sample = (short) (int) (floatBuffer[i] * 32767.0F);
                double sum = fillSum += sample >= 0 ? (double) sample : -sample;
                short[] buffer = shortBuffer;
                int index = fillIndex;
                buffer[index] = sample;
                if ((fillIndex = index + 1) == chunkLength) {
                    int average = (int) (sum / chunkLength);
                    double level = average != 0 ? (int) (Math.log10(average / 32767.0) * 20.0 + 100.0) : 0.0;
                    AudioChunk chunk = new AudioChunk(shortBuffer, 0L);
                    chunk.level = level;
                    output.add(chunk);
                    shortBuffer = new short[chunkLength];
                    fillIndex = 0;
                    fillSum = 0.0;
                }
            }
        } while (received != 0);
        if (flush && fillIndex > 0) {
            int average = (int) (fillSum / chunkLength);
            double level = average != 0 ? (int) (Math.log10(average / 32767.0) * 20.0 + 100.0) : 0.0;
            AudioChunk chunk = new AudioChunk(shortBuffer, 0L);
            chunk.level = level;
            output.add(chunk);
            shortBuffer = new short[chunkLength];
            fillIndex = 0;
            fillSum = 0.0;
        }
    }

    /**
     * Mixes background, scaled by mixRatio, into target in place with sum minus product / 32767,
     * or plus it when both are negative, which keeps in-range inputs within 16 bits. Example:
     * 20000 and 20000 give 40000 - 12207.4, stored as 27792. background must have at least as many
     * samples as target.
     */
    private void mixSegment(AudioChunk target, AudioChunk background) {
        int i = 0;
        while (true) {
            short[] data = target.samples;
            if (i >= data.length) {
                return;
            }
            short sample = data[i];
            int mixed = (int) (background.samples[i] * mixRatio);
            int sum = sample + mixed;
            double product = sample * mixed / 32767.0;
            data[i] = (short) (int) (sample < 0 && mixed < 0 ? sum + product : sum - product);
            i++;
        }
    }

    /**
     * Cuts frameCount frames into chunks of framesPerSegment frames with their levels; a trailing
     * partial chunk is dropped, e.g. 54000 frames of 4096 give 13 chunks and drop 752 frames.
     */
    private void splitIntoSegments(short[] samples, int frameCount, int channels, List<AudioChunk> output) {
        int chunkLength = framesPerSegment * channels;
        short[] chunkData = new short[chunkLength];
        int total = frameCount * channels;
        int filled = 0;
        double sum = 0.0;
        for (int i = 0; i < total; i++) {
            int value = samples[i];
            chunkData[filled] = (short) value;
            filled++;
            if (value < 0) {
                value = -value;
            }
            sum += (double) value;
            if (filled == chunkLength) {
                int average = (int) (sum / chunkLength);
                double level = average != 0 ? (int) (Math.log10(average / 32767.0) * 20.0 + 100.0) : 0.0;
                AudioChunk chunk = new AudioChunk(chunkData, 0L);
                chunk.level = level;
                output.add(chunk);
                chunkData = new short[chunkLength];
                filled = 0;
                sum = 0.0;
            }
            if (workerThread.isInterrupted()) {
                break;
            }
        }
    }

    private boolean decodeSource(String path, boolean isAsset) {
        boolean loadSuccess;
        InputStream bufferedInputStream = null;
        AudioSource openedSource = null;
        try {
            progressPercent = 0;
            if (showProgress) {
                handler.sendMessage(handler.obtainMessage(20, new NoteEvent2(0, 0L)));
            }
            boolean isEmpty = path.equals("@empty");
            double durationMs;
            int resampleFactor;
            if (!isEmpty) {
                long durationBytes;
                if (trackSettings.path.equals("@buffers")) {
                    // The "@buffers" path reads from a clip given by the settings' sample rate,
                    // channel count and frames, and passes 0 as the byte length.
                    audioSource = openedSource = new BufferedSource(trackSettings.sampleRate, trackSettings.channelCount, trackSettings.frames);
                    durationBytes = 0L;
                } else {
                    if (isAsset) {
                        bufferedInputStream = context.getAssets().open(path);
                        // For an asset, available() stands in for the byte length used to estimate
                        // the duration.
                        durationBytes = bufferedInputStream.available();
                    } else {
                        File audioFile = new File(path);
                        durationBytes = audioFile.length();
                        bufferedInputStream = new FileInputStream(audioFile);
                    }
                    audioSource = openedSource = new StreamSource(bufferedInputStream);
                }
                // The value is treated as milliseconds below: intro seconds are added times 1000
                // and it is later divided by 1000.
                durationMs = audioSource.getPositionSeconds(durationBytes);
                if (trackSettings.hasIntro) {
                    durationMs += trackSettings.introSeconds * 1000.0;
                }
                if (AppConfig.debugDump || forceDsp) {
                    int sourceRate = audioSource.getSampleRate();
                    int sourceChannels = audioSource.getChannelCount();
                    // Integer arithmetic left to right: a 44100 Hz stereo source into 22050 Hz
                    // mono gives 44100 / 22050 * 2 / 1 = 4, while 44100 into 48000 gives 0.
                    resampleFactor = sourceRate / sampleRate * sourceChannels / channelCount;
                } else {
                    resampleFactor = 1;
                }
            } else {
                durationMs = 0.0;
                resampleFactor = 1;
            }
            // Playing faster shortens the output: speed 2.0 halves it. A positive duration caps
            // it, and for "@empty" replaces it.
            double lengthMs = durationMs / trackSettings.speed;
            double maxSeconds = trackSettings.duration;
            if (maxSeconds > 0.0) {
                double maxMs = maxSeconds * 1000.0;
                // For "@empty" the length is always taken from the clip's duration (s).
                if (isEmpty || maxMs < lengthMs) {
                    lengthMs = maxMs;
                }
            }
            long samples = totalSamples = (long) (lengthMs * sampleRate / 1000.0);
            int segmentFrames = framesPerSegment;
            // One block is kept back: 60000 ms at 48000 Hz is 2880000 frames, 703 whole blocks of
            // 4096, so segmentTotal is 702 and totalSamples becomes 2875392.
            int segmentTotal = (int) (samples / segmentFrames - 1L);
            totalSamples = segmentFrames * segmentTotal;
            if (trackSettings.updatePieceLength) {
                PracticeView.pieceLengthMs = (long) (getDuration() * 1000.0 / sampleRate);
            }
            // The silent tail lasts two beats: at 120 bpm and 48000 Hz that is 48000 frames, or 11
            // whole blocks of 4096.
            long nTail = (long) (60.0 / trackSettings.tempo * 2.0 * sampleRate);
            int tailBlocks = (int) (nTail / framesPerSegment);
            blockCount = segmentTotal + tailBlocks;
            int chunkLength = framesPerSegment * channelCount;
            silenceSegment = new AudioChunk(new short[chunkLength], 0L);
            silenceSegment.level = 0.0;
            short[] patternBuffer = new short[chunkLength];
            double nSum1 = 0.0;
            int readIndex = 0;
            boolean audible = true;
            // backgroundBuffer is read cyclically, wrapping at backgroundLength, so the pattern
            // repeats across the whole track.
            for (int i22 = 0; i22 < segmentTotal && !workerThread.isInterrupted(); i22++) {
                if (audible) {
                    // A new array is needed only when the previous block was stored; a silent
                    // block is replaced by the shared chunk, so its array is reused.
                    patternBuffer = new short[chunkLength];
                }
                nSum1 = 0.0;
                audible = false;
                for (int i23 = 0; i23 < chunkLength; i23++) {
                    int value = backgroundBuffer[readIndex];
                    patternBuffer[i23] = (short) value;
                    if (value < 0) {
                        value = -value;
                    }
                    if (value > threshold) {
                        audible = true;
                    }
                    nSum1 += (double) value;
                    readIndex++;
                    if (readIndex == backgroundLength) {
                        readIndex = 0;
                    }
                }
                if (audible) {
                    int average = (int) (nSum1 / chunkLength);
                    double level = average != 0 ? (int) (Math.log10(average / 32767.0) * 20.0 + 100.0) : 0.0;
                    AudioChunk audioChunk1 = new AudioChunk(patternBuffer, 0L);
                    audioChunk1.level = level;
                    patternSegments.add(audioChunk1);
                } else {
                    patternSegments.add(silenceSegment);
                }
            }
            int patternSize = patternSegments.size();
            int frames = framesPerSegment;
            double bpm = trackSettings.tempo;
            double rate = sampleRate;
            // Round the pattern down to whole beats for looping
            loopBlockCount = (int) ((int) (patternSize * frames / (60.0 / bpm * rate)) * 60.0 / bpm * rate / frames);
            // The silent tail is appended so patternSegments has an entry for every index
            // appendSegment will ask for.
            for (int i24 = 0; i24 < tailBlocks; i24++) {
                patternSegments.add(silenceSegment);
            }
            double lengthBeats = trackSettings.lengthBeats;
            int mixBlocks;
            if (lengthBeats > 0.0) {
                double beatSeconds = 60.0 / trackSettings.tempo;
                int[] shape = trackSettings.timeSignature;
                // A denominator of 8 halves the beat and 16 quarters it; e.g. 120 bpm in eighths
                // with lengthBeats 4 covers 1 s, which is 11 blocks of 4096 at 48000 Hz.
                if (shape[1] == 8) {
                    beatSeconds /= 2.0;
                }
                mixBlocks = (int) ((shape[1] == 16 ? beatSeconds / 4.0 : beatSeconds) * lengthBeats * sampleRate / framesPerSegment);
            } else {
                mixBlocks = 0;
            }
            if (!isEmpty) {
                segmentCounter = -1;
                if (AppConfig.debugDump || forceDsp) {
                    mixRatio = 1.0;
                }
                // Any speed other than 1.0 routes samples through SoundTouch, so one input chunk
                // may yield zero or several output chunks.
                boolean stretch = trackSettings.speed != 1.0;
                List<AudioChunk> localList1 = new ArrayList<>();
                float[] arrayOfFloat = new float[chunkLength];
                floatBuffer = new float[chunkLength + chunkLength];
                shortBuffer = new short[chunkLength];
                fillIndex = 0;
                fillSum = 0.0;
                soundTouch.b();
                while (soundTouch.b(floatBuffer, framesPerSegment * 2) != 0) {
                }
                soundTouch.b(trackSettings.speed);
                short[] decoded = new short[chunkLength];
                int fill;
                int backgroundIndex;
                if (trackSettings.hasIntro) {
                    // Intro silence counts source samples across all channels, divided by
                    // resampleFactor in the DSP mode so it matches resampled output; it goes
                    // through the same chunk path as audio, including stretching and background
                    // mixing.
                    double silentSamples = trackSettings.introSeconds * audioSource.getSampleRate() * audioSource.getChannelCount();
                    int silentCount = (int) silentSamples;
                    if (AppConfig.debugDump || forceDsp) {
                        silentCount = (int) (silentSamples / resampleFactor);
                    }
                    fill = 0;
                    backgroundIndex = 0;
                    for (int i10 = 0; i10 < silentCount && !workerThread.isInterrupted(); i10++) {
                        decoded[fill] = 0;
                        if (stretch) {
                            arrayOfFloat[fill] = 0.0F;
                        }
                        if (++fill == chunkLength) {
                            localList1.clear();
                            if (stretch) {
                                soundTouch.a(arrayOfFloat, framesPerSegment);
                                fillSoundTouchSegments(framesPerSegment, localList1, chunkLength, false);
                            } else {
                                AudioChunk silentChunk = new AudioChunk(decoded, 0L);
                                silentChunk.level = 0.0;
                                localList1.add(silentChunk);
                            }
                            int size = localList1.size();
                            for (int i17 = 0; i17 < size; i17++) {
                                segmentCounter++;
                                AudioChunk chunk = localList1.get(i17);
                                // In buffered mode the first mixBlocks segments get a background
                                // segment mixed in; the background index advances once per mixed
                                // segment.
                                if (trackSettings.bufferedMode && segmentCounter < mixBlocks) {
                                    mixSegment(chunk, backgroundSegments.get(backgroundIndex));
                                    backgroundIndex++;
                                }
                                appendSegment(chunk);
                            }
                            decoded = new short[chunkLength];
                            fill = 0;
                        }
                    }
                } else {
                    fill = 0;
                    backgroundIndex = 0;
                }
                nSum1 = 0.0;
                boolean done = false;
                int lastPercent = 0;
                // Reads frames while the source's hasHeader() returns true, no segment limit has
                // been reached and the worker is not interrupted.
                while (audioSource.hasHeader() && !done && !workerThread.isInterrupted()) {
                    short[] frame = audioSource.readFrame();
                    int length = frame.length;
                    if (AppConfig.debugDump || forceDsp) {
                        frame = FileExtensionUtil.resampleBlock(frame, length, resampleFactor);
                        length = frame.length;
                    }
                    for (int i7 = 0; i7 < length; i7++) {
                        short sample = frame[i7];
                        double gain = trackSettings.gain;
                        // With both terms equal the result is 2gx minus (gx)² / 32767, clamped;
                        // e.g. gain 1.5 on 10000 gives 15000 + 15000 - 6866.6, stored as 23133.
                        if (gain != 1.0) {
                            double value = sample;
                            double first = ChartUtils.clampToShortRange(gain * value);
                            double second = ChartUtils.clampToShortRange(value * trackSettings.gain);
                            double sum = first + second;
                            double product = first * second / 32767.0;
                            sample = (short) (int) ChartUtils.clampToShortRange(first < 0.0 && second < 0.0 ? sum + product
                                    : sum - product);
                        }
                        decoded[fill] = sample;
                        if (stretch) {
                            arrayOfFloat[fill] = sample / 32767.0F;
                        }
                        fill++;
                        nSum1 += sample >= 0 ? (double) sample : -sample;
                        // Samples accumulate until a full chunk of chunkLength shorts is ready.
                        if (fill != chunkLength) {
                            continue;
                        }
                        int average = (int) (nSum1 / chunkLength);
                        // This level belongs to the unstretched chunk; stretched chunks get theirs
                        // from fillSoundTouchSegments.
                        double level = average != 0 ? (int) (Math.log10(average / 32767.0) * 20.0 + 100.0) : 0.0;
                        localList1.clear();
                        if (stretch) {
                            soundTouch.a(arrayOfFloat, framesPerSegment);
                            fillSoundTouchSegments(framesPerSegment, localList1, chunkLength, false);
                        } else {
                            AudioChunk decodedChunk = new AudioChunk(decoded, 0L);
                            decodedChunk.level = level;
                            localList1.add(decodedChunk);
                        }
                        int size = localList1.size();
                        for (int i17 = 0; i17 < size; i17++) {
                            segmentCounter++;
                            AudioChunk chunk = localList1.get(i17);
                            if (trackSettings.bufferedMode && segmentCounter < mixBlocks) {
                                mixSegment(chunk, backgroundSegments.get(backgroundIndex));
                                backgroundIndex++;
                            }
                            if (showProgress) {
                                progressPercent = 0;
                                int counter = segmentCounter;
                                if (counter > 0 && segmentTotal > 0) {
                                    // Decode progress is counter / segmentTotal scaled by
                                    // progressMax; message 20 goes out only when the value
                                    // changes.
                                    progressPercent = (int) ((double) counter / segmentTotal * progressMax);
                                }
                                int percent = progressPercent;
                                if (percent != lastPercent) {
                                    handler.sendMessage(handler.obtainMessage(20, new NoteEvent2(percent, counter * framesPerSegment)));
                                }
                                lastPercent = progressPercent;
                            }
                            // appendSegment returns the new count of decoded segments; reaching
                            // segmentTotal stops decoding so the output matches the computed
                            // length, and the rest of the frame is discarded.
                            if (appendSegment(chunk) == segmentTotal) {
                                done = true;
                                break;
                            }
                        }
                        if (done) {
                            nSum1 = 0.0;
                            fill = 0;
                            break;
                        }
                        decoded = new short[chunkLength];
                        nSum1 = 0.0;
                        fill = 0;
                    }
                }
                // When the source ends early while stretching, the remaining output is drained and
                // a final partial chunk is emitted zero-padded.
                if (!done && !workerThread.isInterrupted() && stretch) {
                    localList1.clear();
                    soundTouch.b();
                    fillSoundTouchSegments(framesPerSegment, localList1, chunkLength, true);
                    int size = localList1.size();
                    for (int i17 = 0; i17 < size; i17++) {
                        segmentCounter++;
                        AudioChunk chunk = localList1.get(i17);
                        if (trackSettings.bufferedMode && segmentCounter < mixBlocks) {
                            mixSegment(chunk, backgroundSegments.get(backgroundIndex));
                            backgroundIndex++;
                        }
                        if (showProgress) {
                            progressPercent = 0;
                            int counter = segmentCounter;
                            if (counter > 0 && segmentTotal > 0) {
                                progressPercent = (int) ((double) counter / segmentTotal * progressMax);
                            }
                            int percent = progressPercent;
                            if (percent != lastPercent) {
                                handler.sendMessage(handler.obtainMessage(20, new NoteEvent2(percent, counter * framesPerSegment)));
                            }
                            lastPercent = progressPercent;
                        }
                        if (appendSegment(chunk) == segmentTotal) {
                            done = true;
                            break;
                        }
                    }
                }
                audioSource.close();
                openedSource = null;
                if (bufferedInputStream != null) {
                    bufferedInputStream.close();
                }
                // finished is set before the silent tail is appended, so playLoop may end on the
                // decoded-audio check before reaching the tail.
                finished = true;
                for (int i19 = 0; i19 < tailBlocks; i19++) {
                    appendSegment(silenceSegment);
                }
            } else {
                int i18 = 0;
                if (!trackSettings.silent) {
                    // For "@empty", the first mixBlocks background segments play unless the clip
                    // is silent, then silence fills up to blockCount.
                    for (; i18 < mixBlocks; i18++) {
                        appendSegment(backgroundSegments.get(i18));
                    }
                }
                for (; i18 < blockCount; i18++) {
                    appendSegment(silenceSegment);
                }
                finished = true;
            }
            loadSuccess = true;
        } catch (Exception ex) {
            ex.printStackTrace();
            if (openedSource != null) {
                try {
                    openedSource.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (bufferedInputStream != null) {
                try {
                    bufferedInputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Marking both errored and finished releases playback loops that are waiting for more
            // segments.
            errored = true;
            finished = true;
            loadSuccess = false;
        }
        // Only a complete, uninterrupted decode is marked loaded, so prepareBuffers never reuses a
        // partial one.
        loaded = !workerThread.isInterrupted() && !errored;
        if (!workerThread.isInterrupted()) {
            handler.sendMessage(handler.obtainMessage(10, new Boolean(loadSuccess)));
        }
        return loadSuccess;
    }

    /**
     * Replays decodedSegments from segmentOffset up to target, one per block interval, without
     * moving position. The reported time runs from position - target + segmentOffset, e.g.
     * position 500, target 40, offset 10 plays indices 10 to 39 while reporting blocks 470 to 499.
     * Sends 33 at the start, 34 for progress and 35 at the end.
     */
    private void resumeLoop(int target) throws InterruptedException {
        double d1 = sampleRate;
        int index = segmentOffset;
        int absolute = position - target + index;
        lastReportedSec = -1.0;
        AudioChunk chunk = getSegment(index);
        if (chunk != null) {
            audioTrack.write(chunk.samples, 0, chunk.samples.length);
        }
        long currentTimeMillis;
        synchronized (this) {
            currentTimeMillis = System.currentTimeMillis();
            lastTimeMillis = currentTimeMillis;
            startTimeMillis = currentTimeMillis;
            elapsedMillis = 0L;
            basePositionSec = framesPerSegment * absolute / d1;
        }
        timeRunning = true;
        handler.sendMessage(handler.obtainMessage(33, new Long(currentTimeMillis)));
        if (timerEnabled) {
            synchronized (this) {
                startTimeMillis = lastTimeMillis = System.currentTimeMillis();
                elapsedMillis = 0L;
                basePositionSec = framesPerSegment * absolute / d1;
            }
        }
        int progressSent;
        if (progressEnabled) {
            progressSent = (int) ((double) absolute / blockCount * progressScale);
            if (progressSent != 0) {
                handler.sendMessage(handler.obtainMessage(34, new NoteEvent2(progressSent, framesPerSegment * absolute)));
            }
        } else {
            progressSent = 0;
        }
        long lastFrameTime = System.currentTimeMillis();
        while (playing) {
            index++;
            absolute++;
            if (index >= target) {
                break;
            }
            chunk = getSegment(index);
            if (chunk != null) {
                audioTrack.write(chunk.samples, 0, chunk.samples.length);
            }
            if (timerEnabled) {
                synchronized (this) {
                    startTimeMillis = lastTimeMillis = System.currentTimeMillis();
                    elapsedMillis = 0L;
                    basePositionSec = framesPerSegment * absolute / d1;
                }
            }
            if (progressEnabled) {
                int progress;
                if (absolute > 0 && blockCount > 0) {
                    progress = (int) ((double) absolute / blockCount * progressScale);
                } else {
                    progress = 0;
                }
                if (progress != progressSent) {
                    handler.sendMessage(handler.obtainMessage(34, new NoteEvent2(progress, framesPerSegment * absolute)));
                }
                progressSent = progress;
            }
            long frameTime = System.currentTimeMillis();
            long elapsed = frameTime - lastFrameTime;
            if (elapsed < 0L) {
                elapsed = 0L;
            }
            long delay = blockDelayMs;
            if (elapsed < delay) {
                Thread.sleep(delay - elapsed);
            }
            lastFrameTime = frameTime;
        }
        handler.sendMessage(handler.obtainMessage(35, new Boolean(playing)));
    }

    private void stopTrack() {
        AudioTrack track = audioTrack;
        // State 1 is AudioTrack.STATE_INITIALIZED; if stop throws, the field is cleared so later
        // calls skip the track.
        if (track != null && track.getState() == 1) {
            try {
                audioTrack.stop();
            } catch (Exception e) {
                audioTrack = null;
                e.printStackTrace();
            }
        }
    }

    @Override
    public double getSpeed() {
        // Returns the current position in seconds, e.g. block 100 with 4096 frames at 48000 Hz
        // gives 8.533.
        double d = position;
        return d * framesPerSegment / sampleRate;
    }

    /**
     * Appends a decoded chunk and the matching shifted entry under the engine lock. The pattern
     * block at the same index decides the entry: a silent pattern adds the chunk itself, a silent
     * chunk adds the pattern, otherwise a copy of the chunk is mixed with the pattern scaled by
     * mixRatio. The copy keeps normalSegments unmixed. patternSegments must already hold an entry
     * at this index. Returns the new count of decoded segments.
     */
    public synchronized int appendSegment(AudioChunk chunk) {
        int seg = normalSegments.size();
        AudioChunk pattern = patternSegments.get(seg);
        AudioChunk silence = silenceSegment;
        if (pattern == silence) {
            shiftedSegments.add(chunk);
        } else if (chunk != silence) {
            short[] audioPayload = chunk.samples;
            short[] mixBuffer = new short[audioPayload.length];
            System.arraycopy(audioPayload, 0, mixBuffer, 0, audioPayload.length);
            AudioChunk mixedChunk = new AudioChunk(mixBuffer, chunk.timestamp);

            for (int i = 0; i < pattern.samples.length; i++) {
                short sample = mixedChunk.samples[i];
                int patternValue = (int) (pattern.samples[i] * mixRatio);
                int sampleSum = sample + patternValue;
                double productScaled = sample * patternValue / 32767.0;
                mixedChunk.samples[i] = (short) (int) (sample < 0 && patternValue < 0 ? sampleSum + productScaled : sampleSum - productScaled);
            }
            // The mixed level is the sum of the two levels, not a level recomputed from the mixed
            // samples.
            mixedChunk.level = chunk.level + pattern.level;
            shiftedSegments.add(mixedChunk);
        } else {
            shiftedSegments.add(pattern);
        }
        normalSegments.add(chunk);
        return normalSegments.size();
    }

    @Override
    public synchronized void setSpeed(double v) {
        int pending = pendingOffset;
        if (pending > 0) {
            return;
        }
        pendingOffset = pending + (int) (v * sampleRate / framesPerSegment);
    }

    @Override
    public void setMode(int bufferMs) {
        this.bufferMs = bufferMs;
    }

    public void configure(int sampleRate, int channelCount, int framesPerSegment) {
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
        this.framesPerSegment = framesPerSegment;
        int channelConfig = channelCount == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
        int minBuffer = AudioTrack.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
        // Stream type 3 is AudioManager.STREAM_MUSIC and mode 1 is AudioTrack.MODE_STREAM, so each
        // write blocks until the data is queued.
        audioTrack = new AudioTrack(3, this.sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT, minBuffer, 1);
        blockDelayMs = (long) (this.framesPerSegment * 1000.0 / this.sampleRate);
        // The SoundTouch instance is created once and reused, but gets the new rate and channel
        // count on every call.
        if (soundTouch == null) {
            soundTouch = new SoundTouch();
        }
        soundTouch.a(this.sampleRate, channelCount);
    }

    @Override
    public void setMuted(boolean repeatEnabled) {
        this.repeatEnabled = repeatEnabled;
    }

    @Override
    public void setMuteWithLevel(boolean muted, double delaySeconds) {
        if (muted) {
            seekOffset = position - (int) (delaySeconds * sampleRate / framesPerSegment);
        } else {
            seekOffset = 0;
        }
    }

    @Override
    public void setRepeatMode(boolean enabled, int scale) {
        progressEnabled = enabled;
        progressScale = scale;
    }

    @Override
    public boolean trySeek(double time, boolean isNormalized) {
        int shifted = (int) (time * sampleRate / framesPerSegment);
        if (isNormalized) {
            position = shifted - 1;
            if (position < 0) {
                position = 0;
                pendingOffset = 0;
            }
            lastReportedSec = 0.0D;
            return true;
        }
        if (shifted < normalSegments.size()) {
            position = shifted - 1;
            if (position < 0) {
                position = 0;
                pendingOffset = 0;
            }
            lastReportedSec = 0.0D;
            return true;
        }
        return false;
    }

    /**
     * Reads the lead-in pattern list used by resumeLoop; out-of-range indices and the silent
     * setting give the shared silent chunk.
     */
    protected AudioChunk getSegment(int index) {
        if (trackSettings.silent) {
            return silenceSegment;
        }
        if (index >= 0 && index < decodedSegments.size()) {
            return decodedSegments.get(index);
        }
        return silenceSegment;
    }

    @Override
    public synchronized void restart() {
        paused = true;
    }

    /**
     * Rebuilds the AudioTrack only when any of the three parameters differs, so repeated calls
     * with the same values keep the current track.
     */
    public void reconfigure(int sampleRate, int channelCount, int segmentFrameCount) {
        boolean changed = sampleRate != this.sampleRate
                || channelCount != this.channelCount
                || segmentFrameCount != this.framesPerSegment;
        if (changed) {
            stopTrack();
            AudioTrack track = audioTrack;
            if (track != null) {
                track.release();
            }
            configure(sampleRate, channelCount, segmentFrameCount);
        }
    }

    @Override
    public void setPaused(boolean enabled) {
        timerEnabled = enabled;
    }

    @Override
    public void setChannel(boolean absolute, int value) {
        int dx = (int) ((double) value * sampleRate / 1000.0D);
        int newPosition;
        if (absolute) {
            writeIndex = dx / framesPerSegment;
            int size = segments.size();
            if (writeIndex >= size) {
                writeIndex = size;
                int frames = framesPerSegment;
                position = (dx - size * frames) / frames;
                return;
            }
            newPosition = 0;
        } else {
            int frames = framesPerSegment;
            int offset = segmentOffset = dx / frames;
            int target = seekOffset;
            if (offset < target) {
                return;
            }
            segmentOffset = target;
            newPosition = position + (dx - target * frames) / framesPerSegment;
        }
        position = newPosition;
    }

    /**
     * Returns silence while paused; otherwise the pattern block in pattern-list mode, or the
     * active list's segment, with silence for an index not yet decoded.
     */
    public synchronized AudioChunk getSegmentAt(int index) {
        if (paused) {
            return silenceSegment;
        }
        if (useDecodedList) {
            return patternSegments.get(index);
        }
        if (index >= 0 && index < activeSegments.size()) {
            return activeSegments.get(index);
        }
        return silenceSegment;
    }

    @Override
    public synchronized void toggle() {
        paused = false;
    }

    /**
     * Switches playback between plain decoded audio and audio mixed with the pattern; the lock
     * keeps getSegmentAt from reading a half-switched reference.
     */
    public synchronized boolean setUseShifted(boolean state) {
        useShifted = state;
        activeSegments = state ? shiftedSegments : normalSegments;
        return state;
    }

    @Override
    public void start3() {
        if (playing) {
            stopPending = true;
        } else {
            position = 0;
            writeIndex = 0;
            segmentOffset = 0;
            stopPending = false;
            pendingOffset = 0;
        }
        paused = false;
        playing = false;
    }

    @Override
    public boolean isPlaying() {
        if (trackSettings == null || bufferLayout == null) {
            return false;
        }
        // The timer is created before the thread starts, so the thread cannot race with the
        // schedule call below.
        Timer localTimer = trackSettings.bufferedMode ? null : new Timer();
        lastTimeMillis = 0L;
        elapsedMillis = 0L;
        basePositionSec = 0.0D;
        lastReportedSec = -1.0D;
        timeRunning = false;
        if (timerEnabled) {
            positionTimer = new Timer();
            positionTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    PlaybackEngine.postPositionUpdate(PlaybackEngine.this);
                }
            }, 0L, 20L);
        }
        int i = bufferMs - bufferLayout.bottom * 1000 / sampleRate;
        if (i < 0) {
            i = 0;
        }
        int j;
        if (trackSettings.preloaded || trackSettings.bufferedMode) {
            j = i;
        } else {
            j = 0;
        }
        playing = true;
        final int finalDelay = j;
        playbackThread = new Thread(new Runnable() {
            @Override
            public void run() {
                PlaybackEngine.runMixedThread(PlaybackEngine.this, finalDelay);
            }
        });
        playbackThread.start();
        if (!trackSettings.bufferedMode) {
            localTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    long now = System.currentTimeMillis();
                    Handler target = PlaybackEngine.this.handler;
                    target.sendMessage(target.obtainMessage(11, new Long(now)));
                    localTimer.cancel();
                }
            }, bufferMs);
        }
        DelayCalibrator calibrator = DelayCalibrator.getInstance();
        if (calibrator.enabled) {
            calibrator.recordStart(System.currentTimeMillis());
        }
        return true;
    }

    @Override
    public boolean isReady() {
        return playing;
    }

    @Override
    public int getPosition() {
        return position;
    }

    @Override
    public void stop() {
        position += 1;
    }

    @Override
    public boolean isActive() {
        if (trackSettings == null || bufferLayout == null) {
            return false;
        }
        timeRunning = false;
        if (timerEnabled) {
            positionTimer = new Timer();
            positionTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    PlaybackEngine.postPositionUpdate(PlaybackEngine.this);
                }
            }, 0L, 20L);
        }
        int delay = bufferMs - bufferLayout.bottom * 1000 / sampleRate;
        if (delay < 0) {
            delay = 0;
        }
        playing = true;
        final int finalDelay = delay;
        playbackThread = new Thread(new Runnable() {
            @Override
            public void run() {
                PlaybackEngine.runStreamThread(PlaybackEngine.this, finalDelay);
            }
        });
        playbackThread.start();
        DelayCalibrator calibrator = DelayCalibrator.getInstance();
        if (calibrator.enabled) {
            calibrator.recordStart(System.currentTimeMillis());
        }
        return true;
    }

    @Override
    public long getDuration() {
        return totalSamples;
    }

    @Override
    public double getProgress() {
        return (position - 1.0) * framesPerSegment / sampleRate;
    }

    @Override
    public void rewind() {
        playing = false;
    }

    @Override
    public int getFrameCount() {
        return sampleRate;
    }
}
