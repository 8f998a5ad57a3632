/*
 * Groups per-frame pitch records into notes. addSample buffers each record with a change rate, its
 * pitch step from the previous frame scaled so 100 is one semitone, and returns a NoteEvent when
 * it finds a cut. A cut comes from a time gap of 200 or more, from a second stable frame after a
 * large change that ends an earlier stable run, or, after enough stable frames, from the smoothed
 * pitch drifting 85 cents from a baseline or from the tracked peak or trough. buffer and changes
 * stay index-aligned, and every removal takes from both. frameThreshold is static, so
 * setFrameLength on one instance changes all of them.
 */
package com.zennolia.xsrmservice.segment2;

import com.zennolia.xsrmservice.detect.DoubleRunningAverage;
import com.zennolia.xsrmservice.metrics.PitchTable;
import com.zennolia.xsrmservice.model.ChartUtils;
import com.zennolia.xsrmservice.model.NoteEvent;
import com.zennolia.xsrmservice.model.TrackRecord;

import java.util.ArrayList;
import java.util.List;

public class VoiceSegmenter {
    /**
     * Null after reset, so the next sample gets rate 0 and does not touch pendingCount.
     */
    private TrackRecord previous = null;
    /**
     * changes.get(i) is the rate at which buffer.get(i) left its predecessor; both lists always
     * grow and shrink together.
     */
    private List<TrackRecord> buffer = new ArrayList<TrackRecord>();
    private List<Double> changes = new ArrayList<Double>();
    /**
     * Fed every buffered frequency; its average is the smoothed pitch compared with basePitch.
     * reset leaves it alone, so it carries values across segments.
     */
    private DoubleRunningAverage window = new DoubleRunningAverage(3);
    private double riseFactor = 0.0;  // frequency step of one semitone up from the previous frame
    private double fallFactor = 0.0;  // frequency step of one semitone down from the previous frame
    private double basePitch = 0.0;   // current segment's baseline pitch
    /**
     * Time of the last buffered sample, or 0 after reset or clearTime.
     */
    private long lastTime = 0L;

    // Peak/trough tracking for splitting merged notes
    private double peakValue = 0.0;
    /**
     * Peak and trough hold the highest and lowest cents from basePitch seen since the baseline was
     * set, with the buffer index where each occurred.
     */
    private double peakScore = 0.0;
    private int peakIndex = 0;
    private double troughValue = 0.0;
    private double troughScore = 0.0;
    private int troughIndex = 0;

    /**
     * Starts at -1; a rate of 50 or more sets it to 0 and each smaller rate adds 1.
     */
    private int pendingCount = -1; // stable frames since the last large change

    /**
     * With the default of 7, peak tracking starts on the seventh stable frame.
     */
    public static int frameThreshold = 7; // frames before segmentation logic activates

    public VoiceSegmenter() {
    }

    /**
     * Returns at most one NoteEvent per call and null otherwise. The returned note may carry a
     * continued flag or a nextLink built from frames after the cut.
     */
    public NoteEvent addSample(TrackRecord sample, int sampleRate) {
        int i = 0;

        // Detect time gaps (time-distance based segmentation)
        if (buffer.size() > 0 && sample.time - lastTime >= 200L) {
            NoteEvent note = new NoteEvent();
            ChartUtils.addRecord(note, buffer.get(0));
            int size = buffer.size();
            for (i = 1; i < size; i++) {
                ChartUtils.addRecordTracked(note, buffer.get(i));
            }
            // The recursive call sees an empty buffer and a null previous, so it only buffers the
            // sample and returns null, which is dropped.
            reset();
            String reason = "Voice note is segmented by time and volume dist at recogResult id = " + String.valueOf(sample.id);
            // Re-add this sample to start a new segment
            addSample(sample, sampleRate);
            return note;
        } else {
            // Derive change rate: pitch delta / one-semitone step -> 100 means one semitone
            double volume = sample.volume;
            lastTime = sample.time;
            buffer.add(sample);
            window.add(sample.pitch.frequency);
            NoteEvent cutNote = null;

            if (previous != null) {
                double pitchDelta = sample.pitch.frequency - previous.pitch.frequency;
                double rate;
                // With the previous frame at 440 Hz, riseFactor is about 26.16, so a rise to
                // 453.08 Hz gives rate 50. fallFactor is about 24.69, so a drop of 24.69 Hz gives
                // rate 100. The rate is never negative.
                if (pitchDelta > 0.0) {
                    rate = (pitchDelta / riseFactor) * 100.0;
                } else if (pitchDelta < 0.0) {
                    rate = -((pitchDelta / fallFactor) * 100.0);
                } else {
                    rate = 0.0;
                }
                changes.add(rate);

                // Half a semitone or more counts as a large change and restarts the stable count.
                if (rate >= 50.0) {
                    pendingCount = 0;
                } else {
                    pendingCount++;

                    // Exactly two stable frames after a large change: changes at bufSize-2 and
                    // bufSize-1 are small, and the one at bufSize-3 is large.
                    if (pendingCount == 2) {
                        int bufSize = buffer.size();
                        // Enough frames to look for a whole earlier note; otherwise only the
                        // frames before the jump are cut.
                        if (bufSize >= frameThreshold) {
                            // Compute average of last 3 frames
                            double last3Sum = 0.0;
                            // Average of the three newest frames, the note that is just starting.
                            for (int szLast = bufSize - 3; szLast < bufSize; szLast++) {
                                last3Sum += buffer.get(szLast).pitch.frequency;
                            }
                            double last3Avg = last3Sum / 3.0;

                            // Find the first run of stable changes
                            int segStart = 0;
                            int segEnd = 0;
                            int segLen = 0;
                            // maxIdx is the frame where the latest large change landed; the scan
                            // stops there.
                            int maxIdx = bufSize - 3;
                            i = 0;
                            segStart = -1;
                            segEnd = -1;
                            // Finds the first run of rates below 50. segEnd is the first large
                            // change after it, and stays -1 if no large change ends the run within
                            // maxIdx.
                            while (i <= maxIdx) {
                                if (changes.get(i).doubleValue() < 50.0) {
                                    if (segStart == -1) {
                                        segStart = i;
                                    }
                                    segLen++;
                                } else if (segLen > 0) {
                                    segEnd = i;
                                    break;
                                }
                                i++;
                            }
                            // Needs a closed run of more than two stable frames; otherwise nothing
                            // is cut on this frame.
                            if (segEnd != -1 && segLen > 2) {
                                int candLen = segEnd - segStart;
                                // When the run ends right at the latest jump and has 5 or more
                                // frames, its last two frames are left out of the average. For
                                // example, segStart 0 and segEnd 10 give an average over the first
                                // 8 frames.
                                if (segEnd == maxIdx && candLen >= 5) {
                                    candLen -= 2;
                                }
                                int count = 0;
                                double segSum = 0.0;
                                // Every frame from segStart to segEnd-1 goes into cutNote, but
                                // only the first candLen go into the average.
                                for (i = segStart; i < segEnd; i++) {
                                    TrackRecord voiceSample = buffer.get(i);
                                    if (count < candLen) {
                                        segSum += voiceSample.pitch.frequency;
                                        count++;
                                    }
                                    if (cutNote == null) {
                                        cutNote = new NoteEvent();
                                        ChartUtils.addRecord(cutNote, voiceSample);
                                    } else {
                                        ChartUtils.addRecordTracked(cutNote, voiceSample);
                                    }
                                }
                                double candAvg = segSum / (double) count;
                                double cents;
                                int consumed;
                                // A run that leads straight into the new note and lies within 50
                                // cents of it is treated as one note: the jump's rate is zeroed
                                // and nothing is cut.
                                if (segEnd == maxIdx && (cents = PitchTable.centsBetween(candAvg, last3Avg)) < 50.0
                                        && cents > -50.0) {
                                    // Pitch matches last average - discard
                                    changes.set(maxIdx, 0.0);
                                    cutNote = null;
                                } else {
                                    TrackRecord lastSample = buffer.get(segEnd);
                                    TrackRecord firstUnused = buffer.get(maxIdx);
                                    // Distance in samples between the frame at segEnd and the
                                    // frame at maxIdx, combined from bufferIndex and sampleIndex.
                                    long timeDiff = (firstUnused.bufferIndex - lastSample.bufferIndex) * 2048L
                                            + (firstUnused.sampleIndex - lastSample.sampleIndex);
                                    // The short-gap limit is sampleRate·40/1000 samples, e.g. 1920
                                    // at 48000. If the gap is positive and the new note's average
                                    // is within a fixed ratio of the run's average, the gap frames
                                    // are flattened to candAvg and the cut is dropped.
                                    if (timeDiff <= sampleRate * 40 / 1000) {
                                        // Short gap
                                        if (timeDiff > 0L && (last3Avg > candAvg / 1.029302236643492) && (last3Avg < candAvg * 1.029302236643492)) {
                                            // Last 3 frames match candidate -> flatten pitch and clear changes
                                            consumed = segEnd;
                                            while (consumed <= maxIdx) {
                                                changes.set(consumed, 0.0);
                                                consumed++;
                                            }
                                            for (consumed = segEnd; consumed < maxIdx; consumed++) {
                                                buffer.get(consumed).pitch.frequency = candAvg;
                                            }
                                            cutNote = null;
                                        } else {
                                            int byteGap;
                                            double firstFrameAvg = lastSample.pitch.frequency;
                                            // If the frame at segEnd already matches the new note,
                                            // frames before segEnd are dropped and three rates are
                                            // zeroed. Otherwise every frame before maxIdx is
                                            // dropped and one rate is zeroed. cutNote is still
                                            // returned in both cases.
                                            if (firstFrameAvg > last3Avg / 1.029302236643492
                                                    && firstFrameAvg < last3Avg * 1.029302236643492) {
                                                // Start of new note matches last 3 -> drop frames before it
                                                byteGap = segEnd;
                                                consumed = 3;
                                            } else {
                                                consumed = 1;
                                                byteGap = maxIdx;
                                            }
                                            for (int j = 0; j < byteGap; j++) {
                                                changes.remove(0);
                                                buffer.remove(0);
                                            }
                                            i = 0;
                                            while (i < consumed) {
                                                changes.set(i, 0.0);
                                                i++;
                                            }
                                        }
                                    } else {
                                        // Long gap = normal segment boundary
                                        NoteEvent nextNote = null;
                                        // Frames between the cut and the jump form a follow-on
                                        // note flagged continued and linked from cutNote.
                                        // Afterwards only the last three frames stay buffered.
                                        for (i = segEnd; i < maxIdx; i++) {
                                            TrackRecord nextSample = buffer.get(i);
                                            if (nextNote == null) {
                                                nextNote = new NoteEvent();
                                                nextNote.continued = true; // next segment continues
                                                ChartUtils.addRecord(nextNote, nextSample);
                                            } else {
                                                ChartUtils.addRecordTracked(nextNote, nextSample);
                                            }
                                        }
                                        cutNote.nextLink = nextNote;
                                        for (int j = 0; j < maxIdx; j++) {
                                            changes.remove(0);
                                            buffer.remove(0);
                                        }
                                        changes.set(0, 0.0);
                                    }
                                }
                            }
                        } else {
                            // Buffer too small; check for recent change in last 2 frames
                            int recentStart = buffer.size() - 1 - 2;
                            // Fewer than frameThreshold frames: if the change before the two
                            // stable frames was large, everything except those two is cut as a
                            // continued note. For example, 5 buffered frames give a 3-frame note.
                            boolean recentChange = recentStart >= 0 && changes.get(recentStart).doubleValue() >= 50.0;
                            if (recentChange) {
                                int cutSize = bufSize - pendingCount;
                                for (i = 0; i < cutSize; i++) {
                                    TrackRecord trimmed = buffer.get(i);
                                    if (cutNote == null) {
                                        cutNote = new NoteEvent();
                                        ChartUtils.addRecord(cutNote, trimmed);
                                    } else {
                                        ChartUtils.addRecordTracked(cutNote, trimmed);
                                    }
                                }
                                cutNote.continued = true;
                                for (i = 0; i < cutSize; i++) {
                                    changes.remove(0);
                                    buffer.remove(0);
                                }
                                changes.set(0, 0.0);
                            }
                        }
                    }

                    // The baseline is the average of the first three buffered frames, and peak and
                    // trough restart from it at 0 cents.
                    if (pendingCount == frameThreshold) {
                        double min = estimateBase(3, 0);
                        basePitch = min;
                        peakValue = min;
                        peakScore = 0.0;
                        peakIndex = 0;
                        troughValue = basePitch;
                        troughScore = 0.0;
                        troughIndex = 0;
                    }

                    if (pendingCount >= frameThreshold) {
                        // From here on, every stable frame compares the smoothed pitch with
                        // basePitch and records new extremes.
                        double currentPitch = window.average;
                        double cents = PitchTable.centsBetween(currentPitch, basePitch);
                        // Splits at 85 cents from the base, or 85 cents past a peak or trough in
                        // the other direction. For example, peakScore 40 and cents -50 differ by
                        // 90, so the note is cut near the peak's index.
                        if (cents > peakScore) {
                            peakValue = currentPitch;
                            peakScore = cents;
                            peakIndex = buffer.size() - 1;
                        } else if (cents < troughScore) {
                            troughValue = currentPitch;
                            troughScore = cents;
                            troughIndex = buffer.size() - 1;
                        }

                        // Split when pitch moves far from the base or from the tracked peak/trough
                        if (cents >= 85.0 || cents <= -85.0) {
                            cutNote = cutSegment(basePitch, 0, currentPitch);
                        } else if (cents < 0.0 && peakScore - cents >= 85.0) {
                            cutNote = cutSegment(peakValue, peakIndex, currentPitch);
                        } else if (cents > 0.0 && cents - troughScore >= 85.0) {
                            cutNote = cutSegment(troughValue, troughIndex, currentPitch);
                        }
                    }
                }
            } else {
                // Keeps changes aligned with buffer for the first sample after a reset.
                changes.add(Double.valueOf(0.0));
            }

            previous = sample;
            double currentPitchFrame = sample.pitch.frequency;
            // The steps are taken from this frame, so the next call measures its rate against this
            // pitch.
            riseFactor = currentPitchFrame * 0.05946309435929531; // one semitone up
            fallFactor = currentPitchFrame * 0.05612568731830658; // one semitone down
            // Any cut restarts peak and trough tracking; basePitch is kept, or was re-estimated by
            // cutSegment.
            if (cutNote != null) {
                peakValue = 0.0;
                peakScore = 0.0;
                peakIndex = 0;
                troughValue = 0.0;
                troughScore = 0.0;
                troughIndex = 0;
            }
            return cutNote;
        }
    }

    // Estimate baseline pitch from sliding window of `left` frames
    // At offset 0, return simple average of first `left` frames
    // At offset > 0, find window with lowest variance (smoothest)
    private double estimateBase(int left, int offset) {
        // The buffer must hold at least left records, or get throws IndexOutOfBoundsException.
        int i = 0;
        double result;
        if (offset == 0) {
            double sum = 0.0;
            for (i = 0; i < left; i++) {
                sum += buffer.get(i).pitch.frequency;
            }
            // For example, left 3 over 440, 442 and 444 gives 442.
            result = sum / left;
        } else {
            double avg2 = 100000.0; // lowest variance found
            double bestMean = 0.0;
            int iEnd = offset - left;
            i = 0;

            while (i < iEnd) {
                double sux = 0.0;
                double mean = 0.0;
                int iEnd2 = i + left;

                int pSq;
                for (pSq = i; pSq < iEnd2; pSq++) {
                    double val = buffer.get(pSq).pitch.frequency;
                    mean += val;
                    sux += val * val; // for variance: E[x^2] - E[x]^2
                }

                mean /= (double) left;
                // Over 440, 442 and 444: E[x²] is 195366.67 and the mean squared is 195364, so the
                // variance is about 2.67.
                sux = sux / (double) left - mean * mean;
                // The starting bound of 100000 means a window whose variance is above it is never
                // chosen, and bestMean then stays 0.
                if (sux < avg2) {
                    avg2 = sux;
                    bestMean = mean;
                }
                i++;
            }
            result = bestMean;
        }
        return result;
    }

    /**
     * The last buffered sample, from splitAt on and leaving the last minTail to the next note, whose pitch is
     * nearer val1 (the note ending) than val2 (the note starting); splitAt - 1 when none is.
     */
    private static int findSplit(double val1, double val2, int splitAt, List<TrackRecord> samples, int minTail) {
        // The last minTail samples are kept out of the search. For example, with val1 440, val2
        // 494 and samples 441, 445, 480 from splitAt on, 480 is nearer 494, so the index of 445 is
        // returned.
        int split = splitAt - 1;
        for (int i = splitAt; i < samples.size() - minTail; i++) {
            double f = samples.get(i).pitch.frequency;
            if (Math.abs(f - val1) > Math.abs(f - val2)) break;
            split = i;
        }
        return split;
    }

    // Cut a segment at the given split point, adjust remaining buffer
    private NoteEvent cutSegment(double val1, int splitAt, double val2) {
        // If splitAt is 0 and the first sample is already nearer val2, splitIdx is -1 and no note
        // is built; null is returned and only the first rate is zeroed.
        int splitIdx = findSplit(val1, val2, splitAt, buffer, 3);
        NoteEvent note = null;

        // Build NoteEvent from buffered samples up to split point
        for (int i = 0; i <= splitIdx; i++) {
            // Frames 0 through splitIdx form the note; the first one starts it and the rest are
            // added tracked.
            TrackRecord sample = buffer.get(i);
            if (note == null) {
                note = new NoteEvent();
                ChartUtils.addRecord(note, sample);
            } else {
                ChartUtils.addRecordTracked(note, sample);
            }
        }

        // Remove used samples from both buffers
        for (int i = 0; i <= splitIdx; i++) {
            changes.remove(0);
            buffer.remove(0);
        }

        // The new first frame has lost its predecessor, so its rate is reset to 0.
        changes.set(0, 0.0);
        // Only the removed frames come off the stable count. If enough remain, the baseline is
        // re-estimated from the new first three frames.
        pendingCount -= splitIdx + 1;

        if (pendingCount >= frameThreshold) {
            basePitch = estimateBase(3, 0);
        }

        return note;
    }

	/**
	* 重置整个对象
	*/
    public void reset() {
        // Returns to the state of a new instance, except for window and the static frameThreshold.
        previous = null;
        buffer.clear();
        changes.clear();
        riseFactor = 0.0;
        fallFactor = 0.0;
        basePitch = 0.0;
        peakValue = 0.0;
        peakScore = 0.0;
        peakIndex = 0;
        troughValue = 0.0;
        troughScore = 0.0;
        troughIndex = 0;
        lastTime = 0L;
        pendingCount = -1;
    }

    /**
	* 将缓存中每个数据帧的时间都减去 frametime
	* @param frametime
	*		需要减扣的帧的时间
	*/
    public void shiftTimes(int frametime) {
        // Adjust buffered sample timestamps by subtracting frametime
        int size = buffer.size();
        // Only frameTime changes; time and lastTime are untouched, so gap detection is unaffected.
        for (int i = 0; i < size; i++) {
            TrackRecord sample = buffer.get(i);
            sample.frameTime = sample.frameTime - frametime;
        }
    }

    /**
	* 取出缓存中第一段稳定的音符，然后重置
	* @return
	* 		生成的音符数据对象/null
	*/
    public NoteEvent flush() {
        NoteEvent result = null;
        int size = buffer.size();
        int startIdx = -1;
        int validCount = 0;

        // Find contiguous run of sub-threshold changes from the left
        for (int i = 0; i < size; i++) {
            // Large rates before the first stable one are skipped. A run that reaches the end of
            // the buffer ends at size.
            if (changes.get(i).doubleValue() < 50.0) {
                if (startIdx == -1) {
                    startIdx = i;
                }
                validCount++;
            } else if (validCount > 0) {
                size = i;
                break; // end of valid run
            }
        }

        // For example, rates 0, 10, 80, 5 give a run of two and return null, while 0, 10, 20, 80
        // give a three-record note.
        if (validCount > 2) {
            for (int i = startIdx; i < size; i++) {
                TrackRecord sample = buffer.get(i);
                if (result == null) {
                    result = new NoteEvent();
                    ChartUtils.addRecord(result, sample);
                } else {
                    ChartUtils.addRecordTracked(result, sample);
                }
            }
        } else {
            result = null;
        }

        // Runs in every case, so frames outside the returned run are dropped.
        reset();
        return result;
    }

    /**
	* 根据参数设置 frameThreshold
	*/
    public void setFrameLength(int delta_usec) {
        // Integer division: 60 gives 9 and 100 gives 5, while 0 throws ArithmeticException.
        int framelength = 540 / delta_usec;
        VoiceSegmenter.frameThreshold = framelength;
    }

    /**
	* 返回最后一个数据帧的时间
	*/
    public long getLastTime() {
        return lastTime;
    }

    /**
	* 缓存的帧数
	*/
    public int size() {
        return buffer.size();
    }

    /**
	* 清除当前设置的时间
	*/
    public void clearTime() {
        // Until the next sample sets it again, elapsedSince in VoicePipeline returns 0, and with
        // records still buffered, the next sample's gap is measured from 0.
        lastTime = 0L;
    }
}
