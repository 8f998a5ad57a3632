/*
 * Runs as a worker thread that takes audio chunks queued by onResultAdded, scales and clamps their
 * samples by gain, regroups them into 2048-sample PcmSample segments and passes each finished
 * segment to the handler as message 0. In segment mode (fillSegments) a segment is sent as soon as
 * it fills. Otherwise (analyzeBuffer) up to three segments stay cached while two detectors mark
 * beats in them: detectPeak works on the spectral flux of overlapping windowed FFT frames and
 * writes peakLevels, and a chain of three sliding windows over sample magnitudes writes
 * peakOffsets. A segment leaves the cache, with its offsets sorted, when a fourth is added. After
 * finishAfter or onResultRemoved names a last chunk and that chunk has been processed, run flushes
 * the cache and sends the chunk as message 2, so setHandler must be called before the first
 * segment fills.
 */
package com.zennolia.xsrmservice.audio2;

import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;

import com.zennolia.xsrmservice.AppConfig;
import com.zennolia.xsrmservice.MicRecorder;
import com.zennolia.xsrmservice.ResultListener;
import com.zennolia.xsrmservice.detect.DoubleRunningAverage;
import com.zennolia.xsrmservice.detect.IntSlidingWindow;
import com.zennolia.xsrmservice.dsp.FFT;
import com.zennolia.xsrmservice.model.AudioChunk;
import com.zennolia.xsrmservice.model.ChartUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.xmlpull.v1.XmlSerializer;

public class AudioRecorder extends Thread implements ResultListener{
    private Handler handler = null;
    /**
     * Unbounded hand-off from onResultAdded on the caller's thread to run on this thread.
     */
    private BlockingQueue<AudioChunk> queue = new LinkedBlockingQueue<>();
    /**
     * Volatile so that stopProcessing on another thread ends the run loop within one 100 ms poll.
     */
    private volatile boolean stopped = false;
    private boolean finishing = false;

    private int sampleRate = 48000;
    /**
     * Chunks counted since baseTimestamp; chunk n is restamped baseTimestamp + n*frameDurationMs.
     */
    private long sampleCount = 0;
    private long baseTimestamp = 0;
    /**
     * Set by setSampleRate as 500*rate/nSamplesPerSecond; for example, rate 960 at 48000 gives 10
     * ms between chunk stamps.
     */
    private double frameDurationMs;
    private int rate;
    /**
     * Next free index in currentSegment.samples, from 0 to 2047; a segment is complete when it
     * reaches 2048.
     */
    private int writePos;
    private PcmSample currentSegment;
    /**
     * Cache of up to three consecutive segments in analyze mode, oldest first; a peak found late
     * can still be written into an earlier segment while that segment is here.
     */
    private LinkedList<PcmSample> segments;
    /**
     * Number of segments since segmentTimestamp was last re-anchored.
     */
    private long frameCounter;
    private long segmentTimestamp;
    private double frameIntervalMs;
    private int hop;
    /**
     * Chained windows of hop samples, created in setSampleRate (which the constructor calls), so
     * each call to it discards their state.
     */
    private IntSlidingWindow startDetector;
    private IntSlidingWindow peakDetector;
    private IntSlidingWindow endDetector;
    /**
     * 0 is idle, 1 is rising and tracking the maximum, 2 is peak confirmed; used only by the
     * sample-magnitude detector.
     */
    private int riseState;
    private int stableCount;
    private int lastLevel;
    private int peakLevel;
    private long peakSegmentId;
    private int peakSample;
    /**
     * PcmSample.index of the segment where the next FFT frame starts, with fftOffset as its start
     * inside that segment; -1 means no frame has been taken yet.
     */
    private long segmentIdCursor;
    private int fftOffset;
    /**
     * Static and rewritten by setSampleRate, so all instances share the value from the last call;
     * it is 480 at 48000 Hz.
     */
    private static int hopSize = 48 * 10;
    /**
     * Number of FFT bins that spectralFlux sums.
     */
    private int delaySamples;
    private double[] window;
    private double[] fftBuffer;
    private double[] scratch;
    /**
     * Bin amplitudes of the previous frame, overwritten in place by spectralFlux.
     */
    private double[] prevMagnitudes;
    /**
     * Previous spectral flux value; detectPeak feeds the filter with the change against it.
     */
    private double prevSample;
    public static int maxFrameSize = 1920;


    @Override
    public void run(){
        super.run();

        try {
            // segmentMode is read once, before the loop, so changing it after the thread has
            // started does not switch paths.
            if(segmentMode){
                while (!stopped) {
                    AudioChunk buffer = null;
                    // The 100 ms timeout lets the outer loop check stopped again while the queue
                    // is idle.
                    while((buffer=queue.poll(100, TimeUnit.MILLISECONDS))!=null && !stopped) {
                        // Holding the monitor keeps the synchronized reset from running in the
                        // middle of a chunk.
                        synchronized (this) {
                            fillSegments(buffer);
                        }
                        // This is an identity check: the loop ends only after the very object
                        // passed to finishAfter or onResultRemoved has been processed.
                        if (finishing && buffer == lastBuffer) {
                            stopped = true;
                        }
                    }
                }
            }else{
                while (!stopped) {
                    AudioChunk buffer = null;
                    while((buffer=queue.poll(100, TimeUnit.MILLISECONDS))!=null && !stopped) {
                        synchronized (this) {
                            analyzeBuffer(buffer);
                        }
                        if (finishing && buffer == lastBuffer) {
                            stopped = true;
                        }
                    }
                }
            }

        }
        catch (Exception e) {
            // Any exception, including an interrupt during poll, ends processing here; the final
            // messages below are still sent.
            e.printStackTrace();
        }

        // After stopProcessing without a finishing request, nothing is sent.
        if (finishing) {
            /*hand over all cached segments, then the last buffer.*/
            for (PcmSample segment : segments) {
                // The sample detector appends offsets as peaks are confirmed, which is not
                // necessarily position order, so they are sorted before sending.
                List<Integer> peakOffsets = segment.peakOffsets;
                if(peakOffsets!=null) {
                    Collections.sort(peakOffsets);
                }
                handler.sendMessage(handler.obtainMessage(0, segment));
            }
            // Message 2 carries the final chunk, whose timestamp has already been rewritten to the
            // smoothed value.
            handler.sendMessage(handler.obtainMessage(2, lastBuffer));
        }
    }

    // threshold for peak filtering
    DoubleRunningAverage levelFilter;
    /**
     * 100 while waiting for a peak and 0 after one is confirmed, so state 2 holds until the
     * smoothed flux falls to exactly 0.
     */
    private int threshold;

    // indicating if the peak point moves upward or downward.
    private int  peakState;
    /**
     * Updated only when a candidate differs from it, so a run of equal candidates leaves the state
     * unchanged.
     */
    private int  lastPeakLevel;
    // record the max peak since the moving state changes from upward to downward
    private short peakValue;
    // segment id and position of that max peak
    private long  peakId;
    private int peakPos;
    // record peak segment
    private PcmSample peakSegment;
    private int    peakOffset;
    // record the last several peaks.
    private LinkedList<Short> recentPeaks;
    /**
     * Sum of recentPeaks, kept in step with every add and removal.
     */
    private long       recentSum;

    /**
     * Peak picker on the flux stream. It smooths the change in flux, then runs a three-state
     * machine that records the highest point of each rise. On the first fall of a rise whose peak
     * exceeds averageThreshold, it writes that level into peakLevels of the cached segment at the
     * peak's offset. It then adapts averageThreshold to a tenth of the mean of the last three
     * confirmed peaks.
     */
    private void detectPeak( double magDelta, long segId, int startIndex )
    {
        // the filter is fed with the change against the previous flux value
        if(!levelFilter.add(magDelta - prevSample)){
            // Until the running average reports a value (add returns false), only the flux history
            // advances.
            prevSample = magDelta;
            return;
        }
        double peakCandidateRaw = levelFilter.average;
        short peakCandidate;
        // Clamped to 0..32760 so it fits a short; a negative change counts as 0.
        peakCandidateRaw = (peakCandidateRaw < 0)? 0 : peakCandidateRaw;
        peakCandidate = (short)((peakCandidateRaw>32760)?32760:peakCandidateRaw);

        int mSegmentSize = 2048;
        // Frame centre (1024 of 2048) moved back two hops: for example, startIndex 480 with
        // hopSize 480 gives 480 - 960 + 1024 = 544. The result may fall outside 0..2047 and is
        // normalised when the peak is located.
        int realPos = startIndex - hopSize*2 + 1024;

        // Not above the threshold: reset the peak state.
        if ( peakCandidate <= threshold )
        {
            peakValue = 0;
            peakId    = -1;
            peakPos   = -1;
            peakSegment = null;
            peakOffset = -1;
            peakState = 0;
            lastPeakLevel = 0;
            // Back to the waiting threshold; after a confirmed peak the threshold was 0, so this
            // branch then runs only for a candidate of exactly 0.
            threshold = 100;
        }
        else // if the value is larger than the threshold.
        {
            if ( peakCandidate > lastPeakLevel ) // going toward upward.
            {
                switch( peakState )
                {
                    case 0:
                        peakState = 1;
                        // Initialise all peak information
                        if ( peakCandidate > peakValue )
                        {
                            peakValue   = peakCandidate;
                            peakId      = segId;
                            peakPos     = realPos;
                        }
                        break;
                    case 1:
                        if ( peakCandidate > peakValue )
                        {
                            peakValue   = peakCandidate;
                            peakId      = segId;
                            peakPos     = realPos;
                        }
                        break;
                    case 2:
                        // peak already located: only raise its recorded level
                        if ( peakCandidate > peakValue )
                        {
                            peakValue = peakCandidate;
                            // Holds only if the falling branch managed to place the peak in a
                            // segment; otherwise the raised level stays in peakValue alone.
                            if ( peakId != -1 && peakPos != -1 && peakSegment != null && peakOffset != -1 )
                            {
                                if ( peakSegment.peakLevels == null )
                                    peakSegment.peakLevels = new SparseArray<>();

                                peakSegment.peakLevels.put(peakOffset, peakCandidate );
                            }
                        }
                        break;
                    default:
                        break;
                }

                lastPeakLevel = peakCandidate;
            }
            else if ( peakCandidate < lastPeakLevel )
            {
                switch ( peakState )
                {
                    case 0:
                        break;
                    case 1: // On the way of downward from a peak.
                    {
                        // If the level of the peak is bigger than average level
                        if ( peakValue > averageThreshold )
                        {
                            // A peak is confirmed once per rise; later falls in state 2 do nothing
                            // until the reset branch clears the state.
                            peakState = 2;

                            long targetPeakId = peakId;
                            int targetPeakPos = peakPos;

                            // find the cached segment holding the peak
                            Iterator<PcmSample> ite = segments.iterator();
                            // idx ends at segments.size() when no cached segment has the peak's
                            // timestamp.
                            int idx=0;
                            while (ite.hasNext()) {
                                if(ite.next().timestamp==targetPeakId){
                                    break;
                                }
                                idx++;
                            }

                            if(idx==segments.size()){
                                String errMsg = "Cannot locate peak Id";
                                Log.e("XSRMService", errMsg);
                            }else{
                                // Negative positions belong to earlier segments, one segment back
                                // per 2048 samples; for example, -300 becomes 1748 in the previous
                                // segment.
                                while(targetPeakPos<0){
                                    targetPeakPos += mSegmentSize;
                                    idx--;
                                }
                                if(idx >= 0) {
                                    // Positions past the end move forward the same way; for
                                    // example, 2100 becomes 52 in the next segment.
                                    while (targetPeakPos >= mSegmentSize) {
                                        targetPeakPos -= mSegmentSize;
                                        idx++;
                                    }
                                    if (targetPeakPos < 0 || targetPeakPos >= mSegmentSize) {
                                        String msg = "Error: sample exeeds the m_SegmentSize: " + String.valueOf(targetPeakPos);
                                    }
                                    PcmSample tp = segments.get(idx);
                                    if (tp != null) {
                                        if (tp.peakLevels == null) {
                                            tp.peakLevels = new SparseArray<>();
                                        }
                                        tp.peakLevels.put(targetPeakPos, peakValue);
                                        peakSegment = tp;
                                        peakOffset = targetPeakPos;
                                    } else {
                                        String errMsg = "rawData is null";
                                        Log.e("XSRMService", errMsg);
                                    }
                                }else{
                                    String errMsg = "peakId and peakSample is before the cache.";
                                    Log.e("XSRMService", errMsg);
                                }
                            }

                            // A peak more than 100 times the adaptive threshold discards the
                            // history, so the average restarts from this peak.
                            if ( peakValue > 100 * averageThreshold )
                            {
                                recentPeaks.clear();
                                recentSum = 0;
                            }

                            // add new peak level to the peak height list
                            recentPeaks.add(peakValue);
                            recentSum += peakValue;

                            // calculate average peak height.
                            if ( recentPeaks.size() == 4 )
                            {
                                recentSum -= recentPeaks.removeFirst();
                            }
                            long average = recentSum/recentPeaks.size();
                            average = ( average>32760 )?32760 : average;

                            // The cast applies to average before the division, so this is integer
                            // division; for example, peaks 3000, 4000 and 5000 average 4000 and
                            // give 400.
                            averageThreshold = (short)average / 10;

                            threshold = 0;
                        }
                        break;
                    }
                    case 2:
                    {
                        break;
                    }
                }

                lastPeakLevel = peakCandidate;
            }
        }

        // Updated on every call so that the next change is measured against this frame.
        prevSample = magDelta;
    }

    private int[] bitReversal;
    private double[] fftTwiddles;

    /**
     * Appends one chunk to the segment cache. Each time the current segment fills, it runs the FFT
     * peak picker over every frame that now has complete data, opens a new segment and releases
     * the oldest one beyond three. Every sample also passes through the sliding-window detector,
     * and a released segment is sent as message 0 at the end of the sample that caused its
     * release.
     */
    private void analyzeBuffer(AudioChunk buffer){
        // The chunk is restamped baseTimestamp + sampleCount*frameDurationMs, and the base moves
        // to the chunk's own stamp whenever the projection equals it, which always happens for the
        // first chunk. For example, with base 1000 and 10 ms steps, the third chunk becomes 1020
        // even if it arrived stamped 1021.
        if(sampleCount==0){
            baseTimestamp = buffer.timestamp;
        }
        long pos = (long)(baseTimestamp+sampleCount*frameDurationMs);
        if(pos==buffer.timestamp){
            sampleCount = 0;
            baseTimestamp = buffer.timestamp;
        }
        buffer.timestamp = pos;
        sampleCount++;

        // The first chunk after construction or reset opens the first segment at the smoothed
        // time.
        if(segments.size()==0){
            segmentTimestamp = buffer.timestamp;
            currentSegment = new PcmSample(2048, segmentTimestamp);
            segments.add(currentSegment);
        }
        for(int i=0;i<buffer.samples.length;i++) {
            // The sample is scaled by gain and clamped to ±32760; for example, gain 2 turns 20000
            // into 32760.
            int sample = (int) (buffer.samples[i] * gain);
            PcmSample segmentReleased = null;
            if (sample > 32760) {
                sample = 32760;
            }else if (sample < -32760) {
                sample = -32760;
            }
            currentSegment.samples[writePos] = (short) sample;
            writePos++;
            if (writePos == 2048) {
                /*begin detect peak of segment*/

                // Start the cursor at the current segment.
                if ( segmentIdCursor == -1 )
                {
                    // On the first full segment, frames start at its beginning.
                    segmentIdCursor = currentSegment.index;
                    fftOffset = 0;
                }

                //continue from the position of segmentIdCursor & fftOffset.
                int readIndex = (int)(segmentIdCursor-segments.getFirst().index);
                PcmSample nextSegment, currSegment;
                currSegment = segments.get(readIndex);

                while(currSegment != null){
                    // A frame lying wholly inside currSegment is taken only while fftOffset is at
                    // most 0; each frame adds hopSize, so at 0 exactly one such frame is taken.
                    while( 2048 - fftOffset >= 2048)
                    {
                        for ( int k = 0; k < 2048; k++ )
                        {
                            // Real parts get the Hamming-windowed samples and imaginary parts get
                            // 0, interleaved as re, im.
                            fftBuffer[0 + k*2] =
                                    (double)(currSegment.samples[k + fftOffset] * window[k]);
                            fftBuffer[1 + k*2] = 0;
                        }

                        FFT.transform(4096, 1, fftBuffer, bitReversal, fftTwiddles);
                        double f = spectralFlux(2048, fftBuffer, prevMagnitudes, delaySamples);
                        // The segment timestamp and frame start let detectPeak find this segment
                        // again in the cache.
                        detectPeak(f, currSegment.timestamp, fftOffset);

                        fftOffset += hopSize;
                    }

                    readIndex = readIndex+1;
                    nextSegment = null;
                    // The just-filled segment is the last cached one, so the walk stops there and
                    // resumes from the same cursor when the next segment fills.
                    if ( (2048 - fftOffset) > 0 && readIndex < segments.size() )
                    {
                        nextSegment = segments.get(readIndex);
                    }
                    if(nextSegment == null){
                        break;
                    }

                    // frames spanning the end of this segment and the start of the next one
                    int offset = 2048 - fftOffset;
                    // With hopSize 480 and fftOffset 480, frames start at 480, 960, 1440 and 1920;
                    // fftOffset then reaches 2400, giving offset -352, so the next frame starts
                    // 352 samples into nextSegment.
                    while ( offset > 0 )
                    {
                        for ( int k = 0; k < offset; k++ )
                        {
                            fftBuffer[0 + k*2] = (double)(currSegment.samples[k + fftOffset] * window[k]);
                            fftBuffer[1 + k*2] = 0;
                        }
                        for ( int k = offset; k < 2048; k++ )
                        {
                            fftBuffer[0 + k*2] = (double)(nextSegment.samples[k-offset] * window[k]);
                            fftBuffer[1 + k*2] = 0;
                        }
                        FFT.transform(4096, 1, fftBuffer, bitReversal, fftTwiddles);
                        detectPeak(
                                spectralFlux(2048, fftBuffer, prevMagnitudes, delaySamples),
                                currSegment.timestamp, fftOffset
                        );

                        fftOffset += hopSize;
                        offset = 2048 - fftOffset;
                    }

                    // Turns the overshoot into the start offset inside nextSegment, which becomes
                    // the cursor.
                    fftOffset = -offset;
                    currSegment = nextSegment;
                    segmentIdCursor = currSegment.index;
                }

                /*end detect peak of segment*/

                /*a new segment begins.*/
                frameCounter++;
                // The new segment's time is the last anchor plus frameCounter*frameIntervalMs
                // rather than the previous time plus a step, so truncation by the long cast does
                // not add up. When the offset is a whole number of ms the anchor moves; for
                // example, at 32000 Hz every segment is exactly 64 ms.
                double offsetMs = frameCounter*frameIntervalMs;
                long timestamp = (long)(segmentTimestamp+offsetMs);
                if((long)offsetMs==offsetMs){
                    frameCounter = 0;
                    segmentTimestamp = timestamp;
                }
                currentSegment = new PcmSample(2048, timestamp);
                // Indices stay consecutive, which the readIndex calculation relies on.
                currentSegment.index = segments.getLast().index + 1;
                /*a new segment ends.*/
                segments.add(currentSegment);
                // Keeps three segments; the removed one is sent after this sample's detector step
                // below.
                if(segments.size()>3){
                    segmentReleased = segments.removeFirst();
                }
                writePos = 0;
            }

            /*peak-detect related code*/
            if(sample<0)sample=-sample;
            // The magnitude goes through three chained windows, and each stage gets input only
            // when the one before it reports true; only then is the final value t examined.
            if(startDetector.add(sample)) {
                if(peakDetector.addWithDelta(startDetector.value)){
                    if(endDetector.add(peakDetector.value)){
                        short t = (short)endDetector.value;
                        long id = currentSegment.timestamp;
                        // Position 1.5 hops before the write position; for example, hop 480 and
                        // writePos 100 give -620, which is later moved to 1428 in the previous
                        // segment.
                        int samplePos = writePos - hop - hop/2;
                        // A positive t drives the rise states, while a t of 0 or below ends the
                        // event and resets them.
                        if(t>0){
                            if(t>lastLevel){
                                if(riseState==0){
                                    riseState=1;
                                }else if(riseState==1){
                                    if(t>peakLevel){
                                        peakLevel = t;
                                        peakSegmentId = id;
                                        peakSample = samplePos;
                                    }
                                }else if(riseState==2){
                                    if(t>peakLevel){
                                        peakLevel = t;
                                    }
                                }
                                // stableCount counts every positive step since the last reset, not
                                // only equal ones.
                                stableCount++;
                                lastLevel = t;
                            }else if(t==lastLevel){
                                stableCount++;
                            }else{//(t<lastLevel && t>0)
                                if(riseState==1){
                                    // A peak is confirmed only after at least hop positive steps,
                                    // with a level above minThreshold and a fall below 90% of that
                                    // level; for example, a peak of 800 needs t below 720.
                                    if(stableCount>=hop && peakLevel>minThreshold && t<peakLevel*0.9){
                                        riseState=2;
                                    }
                                }
                                stableCount++;
                                lastLevel = t;
                            }
                        }else{
                            // A confirmed event is recorded only if its peak exceeded
                            // maxThreshold; otherwise the reset below drops it.
                            if(riseState==2 && stableCount>=hop && peakLevel>maxThreshold){
                                long targetPeakId = peakSegmentId;
                                int targetPeakPos = peakSample;

                                // find the cached segment holding the peak
                                Iterator<PcmSample> ite = segments.iterator();
                                int idx=0;
                                while (ite.hasNext()) {
                                    if(ite.next().timestamp==targetPeakId){
                                        break;
                                    }
                                    idx++;
                                }

                                if(idx==segments.size()){
                                    String errMsg = "Cannot locate peak Id";
                                    Log.e("XSRMService", errMsg);
                                }else{
                                    // Only negative positions need moving, because samplePos is
                                    // always less than writePos and so below 2048.
                                    while(targetPeakPos<0){
                                        targetPeakPos += 2048;
                                        idx--;
                                    }
                                    if(idx >= 0) {
                                        PcmSample tp = segments.get(idx);
                                        if (tp != null) {
                                            if (tp.peakOffsets == null) {
                                                tp.peakOffsets = new ArrayList<Integer>();
                                            }
                                            tp.peakOffsets.add(targetPeakPos);
                                        } else {
                                            String errMsg = "rawData is null";
                                            Log.e("XSRMService", errMsg);
                                        }
                                    }else{
                                        String errMsg = "peakId and peakSample is before the cache.";
                                        Log.e("XSRMService", errMsg);
                                    }
                                }

                            }
                            // Runs after every non-positive t, whether or not a peak was stored.
                            peakLevel = 0;
                            peakSegmentId = -1;
                            peakSample = 0;
                            riseState = 0;
                            lastLevel = 0;
                            stableCount = 0;
                        }
                    }
                }
            }
            // The released segment has left the cache, so no later peak can be added to it.
            if(segmentReleased!=null){
                if(segmentReleased.peakOffsets!=null) {
                    Collections.sort(segmentReleased.peakOffsets);
                }
                handler.sendMessage(handler.obtainMessage(0, segmentReleased));
            }
        }
    }

    /**
     * Sums, over bins 1 to delaySamples, the squared increase of each bin's amplitude 2|X|/fftLen
     * over the previous frame, and adds a bin-weighted total of the amplitudes; both terms are
     * scaled and divided by the bin count. Bin 0 is skipped, and prevNorm is overwritten with this
     * frame's amplitudes, so calls must come in frame order.
     */
    private static double spectralFlux( int fftLen, double[] fftBuffer, double[] prevNorm, int delaySamples )
    {
        double sum = 0;
        int half = delaySamples+1;

        double weightedTotal = 0;
        for ( int i = 1; i < half; i++ )
        {
            double a = fftBuffer[i*2+0];
            double b = fftBuffer[i*2+1];
            double norm = 2*Math.sqrt(a*a + b*b)/fftLen;

            weightedTotal += i * norm;

            double t = (norm - prevNorm[i]);
            // Only rising energy counts toward the flux.
            t = (t<0) ? 0 : t;
            sum += t*t;

            prevNorm[i] = norm;
        }
        return (sum/200.0 + weightedTotal*6.0)/delaySamples;
    }

    private boolean segmentMode = false;

    private volatile double gain = 1;

    /**
     * Writes an mp3_buffers element carrying recording_buffer_len, with one mp3_buffer child per
     * chunk that holds only that chunk's timestamp. Indentation of indent, indent plus four spaces
     * and indent plus eight spaces, and lineFeed, are emitted as text for layout. An empty list
     * yields the element with no children.
     */
    public static void writeBuffersXml(List<AudioChunk> buffers,int recordingBufferLen,String indent, String lineFeed, XmlSerializer serializer) throws IOException {
        String s2, s3;
        int k_Buffers;
        int j;

        s2 = indent + "    ";
        s3 = s2 + "    ";

        k_Buffers = buffers.size();
        serializer.text(indent);
        serializer.startTag(null, "mp3_buffers");
        serializer.attribute(null, "recording_buffer_len", String.valueOf(recordingBufferLen));
        serializer.text(lineFeed);
        for(j = 0; j < k_Buffers; j++){
            AudioChunk buffer = buffers.get(j);
            serializer.text(s2);
            serializer.startTag(null, "mp3_buffer");
            serializer.text(lineFeed);

            serializer.text(s3);
            serializer.startTag(null, "timestamp");
            serializer.text(String.valueOf(buffer.timestamp));
            serializer.endTag(null, "timestamp");
            serializer.text(lineFeed);

            serializer.text(s2);
            serializer.endTag(null, "mp3_buffer");
            serializer.text(lineFeed);
        }
        serializer.text(indent);
        serializer.endTag(null, "mp3_buffers");
        serializer.text(lineFeed);
    }

    private AudioChunk lastBuffer;
    /**
     * Segment-mode counterpart of analyzeBuffer, with the same timestamp smoothing, gain and
     * clamping. Each full segment is sent at once as message 0 and nothing is cached or analysed,
     * so this method adds nothing to segments. A partly filled segment stays in currentSegment.
     */
    private void fillSegments(AudioChunk buffer){
        if(sampleCount==0){
            baseTimestamp = buffer.timestamp;
        }
        long pos = (long)(baseTimestamp+sampleCount*frameDurationMs);
        if(pos==buffer.timestamp){
            sampleCount = 0;
            baseTimestamp = buffer.timestamp;
        }
        buffer.timestamp = pos;
        sampleCount++;
        // currentSegment is null only before the first chunk or after reset.
        if(currentSegment==null){
            segmentTimestamp = buffer.timestamp;
            currentSegment = new PcmSample(2048, segmentTimestamp);
        }
        for(int i=0;i<buffer.samples.length;i++){
            int sample = (int)(buffer.samples[i]*gain);
            if(sample>32760){
                sample = 32760;
            }else if(sample<-32760){
                sample=-32760;
            }
            currentSegment.samples[writePos] = (short)sample;
            writePos++;
            if(writePos==2048){
                frameCounter++;
                double offsetMs = frameCounter*frameIntervalMs;
                long timestamp = (long)(segmentTimestamp+offsetMs);
                if((long)offsetMs==offsetMs){
                    frameCounter = 0;
                    segmentTimestamp = timestamp;
                }
                handler.sendMessage(handler.obtainMessage(0, currentSegment));
                currentSegment = new PcmSample(2048, timestamp);
                writePos = 0;
            }
        }
    }

    /**
     * Returns the cache itself rather than a copy; run changes it while holding this object's
     * lock.
     */
    public LinkedList<PcmSample> getSegments(){
        return segments;
    }

    /**
     * Takes effect from the next sample processed; the field is volatile so the worker thread sees
     * the change.
     */
    public void setGain(double gain){
        this.gain = gain;
    }

    public void setSegmentMode(boolean b){
        segmentMode = b;
    }

    /**
     * Derives every rate-dependent size from nSamplesPerSecond: at 48000, hop and hopSize are 480,
     * maxFrameSize is 1920 and frameIntervalMs is about 42.67. It rebuilds the three detectors and
     * reads duration, which must already be set.
     */
    public void setSampleRate(int rate, int nSamplesPerSecond){
        this.sampleRate = nSamplesPerSecond;
        this.rate = rate;
        frameDurationMs = (double)500*rate/nSamplesPerSecond;
        hop = nSamplesPerSecond/100;
        maxFrameSize = (nSamplesPerSecond/25);
        hopSize = nSamplesPerSecond/100;
        // The duration value divided by nSamplesPerSecond/2048, plus 1; for example, 1000 at 48000
        // gives 1000/23.4375 = 42.67, so 43 bins.
        delaySamples = (int)(duration/(nSamplesPerSecond/(double)(2048)))+1;
        // Length of one 2048-sample segment in ms.
        frameIntervalMs = 2.048E06/nSamplesPerSecond;
        startDetector = new IntSlidingWindow(hop);
        peakDetector = new IntSlidingWindow(hop);
        endDetector = new IntSlidingWindow(hop);
    }

    public void setHandler(Handler handler){
        this.handler = handler;
    }

    private List<AudioChunk> debugBuffers = new ArrayList<>();

    private boolean paused = false;

    @Override
    public void onResultAdded(AudioChunk buffer) {
        if(AppConfig.logEnabled && !AppConfig.testMode) {
            debugBuffers.add(buffer);
        }
        if(!paused) {
            queue.add(buffer);
        }
    }

    /**
     * Writes every chunk collected since construction; this class never clears the list.
     */
    public void exportBuffers(String path){
        ChartUtils.writeWavFile(path, debugBuffers, sampleRate);
    }

    public void writeXml(String indent, String lineFeed, XmlSerializer output) throws IOException {
        // rate, the first argument of setSampleRate, is written as recording_buffer_len.
        writeBuffersXml(debugBuffers, rate, indent, lineFeed, output);
    }

    public void pauseRecording(){
        paused = true;
    }

    @Override
    public void onResultRemoved(AudioChunk buffer) {
        finishing = true;
        lastBuffer = buffer;
    }

    /**
     * Allocates the FFT work arrays, the level filter and the caches, then calls setSampleRate
     * with MicRecorder.minBufferSize and 48000. duration is stored before that call because
     * delaySamples is computed from it.
     */
    public AudioRecorder(double duration){
        window = new double[2048];
        fftBuffer = new double[4098];
        fftBuffer[0] = 0;
        scratch = new double[4098];
        scratch[0] = 0;
        prevMagnitudes = new double[2048];
        bitReversal = new int[100];
        bitReversal[0] = 0;
        fftTwiddles = new double[(2*4096) * 10];
        levelFilter = new DoubleRunningAverage(5);
        segments = new LinkedList<>();
        recentPeaks = new LinkedList<>();
        segmentIdCursor = -1;
        fftOffset = -1;
        threshold = 100;
        peakId = -1;
        peakOffset = -1;
        this.duration = duration;
        setSampleRate(MicRecorder.minBufferSize, 48000);
        for(int i=0;i<window.length;i++){
            // Hamming window over 2048 points.
            window[i] = 0.54 - 0.46*Math.cos(i*2* Math.PI/window.length);
        }
    }

    /**
     * sampleCount 0 makes the next chunk the new time base. Emptying segments and the cursor makes
     * analyzeBuffer start a fresh first segment and read from it.
     */
    public synchronized void reset(){
        // Unpausing lets onResultAdded queue chunks again.
        paused = false;
        sampleCount = 0;
        writePos = 0;
        frameCounter = 0;
        segments.clear();
        currentSegment = null;
        segmentIdCursor = -1;
    }

    /**
     * Ends run within one poll timeout; without an earlier finishAfter, nothing is flushed.
     */
    public void stopProcessing(){
        stopped = true;
    }

    private double duration;

    /**
     * Marks c as the last chunk, and run stops after processing that exact object and then
     * flushes; if c is never queued, run keeps polling.
     */
    public void finishAfter(AudioChunk c){
        finishing = true;
        lastBuffer = c;
    }

    public void refreshThresholds(){
        // With scale 1 these are 100, 1000 and 500. High fidelity keeps them as written.
        double scale = highFidelity ? 1.0 : ToleranceConfig.scale;
        // Overwrites the value that detectPeak adapted from recent peaks.
        averageThreshold = 100 * scale;
        maxThreshold = 1000 * scale;
        minThreshold = maxThreshold/2;
    }

    /** High fidelity (the session's non-adaptive mode): the beat thresholds do not follow the tolerance setting. */
    private boolean highFidelity;

    /**
     * Recomputes the thresholds at once, so the change applies from the next sample.
     */
    public void setHighFidelity(boolean on){
        highFidelity = on;
        refreshThresholds();
    }

    // beat thresholds, scaled by the tolerance setting
    private double averageThreshold = 100 * ToleranceConfig.scale;
    private double maxThreshold = 1000 * ToleranceConfig.scale;
    /**
     * Initialised from maxThreshold above, so the order of these field declarations matters.
     */
    private double minThreshold = maxThreshold/2;
}
