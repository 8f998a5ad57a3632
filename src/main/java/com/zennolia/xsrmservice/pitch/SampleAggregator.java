/*
 * Groups incoming samples into windows of windowMs milliseconds, starting at the first sample's
 * timestamp; a sample at or past the window end flushes the pending window and then opens the next
 * one. There are two paths. addSample and flush produce a TrackInfo with one CalibrationSample per
 * pageId. addSampleGrouped and flushGrouped produce a Frame through summarize, split into
 * sub-frames per timestamp offset. Both paths read precomputed FrameData by frameIndex and, after
 * a flush, remove every touched frameIndex from both source arrays. setBaseline must be called
 * before any flush, because every threshold adds to baseline.getAdjustment.
 */
package com.zennolia.xsrmservice.pitch;

import android.util.SparseArray;

import com.zennolia.xsrmservice.CalibrationSample;
import com.zennolia.xsrmservice.TrackInfo;
import com.zennolia.xsrmservice.metrics.AudioRecorder.ChartPoint;
import com.zennolia.xsrmservice.metrics.AudioRecorder.ChordInfo;
import com.zennolia.xsrmservice.metrics.PitchTable;
import com.zennolia.xsrmservice.metrics.ThresholdCurve;
import com.zennolia.xsrmservice.model.Frame;
import com.zennolia.xsrmservice.model.FrameData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SampleAggregator {
    /**
     * Supplies a fallback base frequency per pageId when no precomputed point exists; its notes
     * are built once in the constructor.
     */
    PitchTable calibrator = new PitchTable();

    /**
     * 窗口时长 ms
     */
    int windowMs = 80;
    /**
     * Zero means no window is open; the next sample's timestamp becomes the start.
     */
    long windowStart = 0;
    List<Sample> pending = new ArrayList<>();

    /**
     * KEY = 帧序号
     */
    private SparseArray<FrameData> frames;

    private SparseArray<ChordInfo> pageInfos;

    private ThresholdCurve baseline;

    /**
     * The frameIndex values seen since the last flush began; summarize adds to it as well, so
     * flushGrouped clears it before summarizing.
     */
    private Set<Integer> touchedFrames = new HashSet<>();

    public SampleAggregator() {
        calibrator.buildNotes();
    }

    /**
     * Returns null while the sample stays inside the window. Example: with windowStart 1000, a
     * sample at 1079 is queued, while one at 1080 flushes and returns the finished track.
     */
    public TrackInfo addSample(Sample sample) {
        TrackInfo track = null;
        if (windowStart == 0) {
            windowStart = sample.timestamp;
        }

        long delta = sample.timestamp - windowStart;
        if (delta < windowMs) {
            pending.add(sample);
        } else {
            track = flush();
            // flush reset windowStart to 0, so this call opens a new window starting with this
            // sample and queues it; its null result is dropped.
            addSample(sample);
        }
        return track;
    }


    public Frame summarize(List<Sample> samples) {
        Frame frame = new Frame();
        frame.ready = true;
        frame.levels = new SparseArray<>();
        FrameData data = new FrameData();
        data.points = new SparseArray<>();
        data.keys = new HashSet<>();
        data.order = new ArrayList<>();
        long minTime = 0L;
        // Starts at 0, so a window holding only negative scaled values reports 0.
        double maxScaleValue = 0f;
        int totalPending = samples.size();
        for (int i = 0; i < totalPending; i++) {
            Sample sample = samples.get(i);
            int pageId = sample.pageId;
            int frameIndex = sample.frameIndex;
            touchedFrames.add(frameIndex);

            // The first sample of a pageId builds its point; later samples only raise peakValue.
            int ln = data.points.indexOfKey(pageId);
            ChartPoint point;
            if (ln < 0) {
                point = new ChartPoint();
                point.ratio = 10000;
                point.base = calibrator.getFrequency(pageId);
                point.peakValue = sample.scaledValue;
                point.weight = 1;
                point.fresh = true;
                data.points.put(pageId, point);

                // points and keys gain each pageId together, so this block runs once per pageId.
                if (!data.keys.contains(pageId)) {
                    data.order.add(pageId);
                    data.keys.add(pageId);

                    // 0 stands for unset; only the first sample of each pageId is used, giving the
                    // earliest of those timestamps.
                    if (0 == minTime) {
                        minTime = sample.timestamp;
                    } else {
                        minTime = Math.min(minTime, sample.timestamp);
                    }
                    if (sample.scaledValue > maxScaleValue) {
                        maxScaleValue = sample.scaledValue;
                    }
                    // Scaled values use a 10000 scale, so 6000 gives 0.6. With an adjustment of
                    // 0.1, it is flagged because 0.6 > 0.5.
                    double t = sample.scaledValue / 10000f;
                    double limit = baseline.getAdjustment(pageId) + 0.4;
                    if (t > limit) {
                        frame.flaggedKeys.add(pageId);
                        frame.state = 3;
                    }
                }
                frame.keys.add(pageId);
                frame.noteCounts.put(pageId, 1);
                frame.levels.put(pageId, point.base);
            } else {
                point = data.points.valueAt(ln);
                if (sample.scaledValue > point.peakValue) {
                    point.peakValue = sample.scaledValue;
                }
            }

            FrameData frameData = null;
            if (frames != null) {
                frameData = frames.get(frameIndex);
                if (frameData == null) {
                    String msg = "frame not found! frameIndex = " + frameIndex;
                }
            }

            // A precomputed point for this pageId overrides the values built from the samples and
            // clears fresh.
            if (frameData != null) {
                ChartPoint prev = frameData.points.get(pageId);
                if (prev != null) {
                    point.ratio = prev.ratio;
                    point.base = prev.base;
                    point.peakValue = prev.peakValue;
                    point.weight = prev.weight;

                    // 将其细节更新到FRAME
                    frame.levels.put(pageId, point.base);

                    point.fresh = false;
                }
            }

            // 记录幅度最大的
            double peakValue = frame.peaks.get(pageId, 0d);
            // Unlike the flag check, this keeps the highest ratio over every sample of the pageId.
            double peak = sample.scaledValue / 10000f;
            if (peak > peakValue) {
                frame.peaks.put(pageId, peak);
            }
        }
        data.maxValue = maxScaleValue;
        data.startTime = minTime;
        data.complete = true;
        data.closed = true;
        frame.frames.add(data);
        frame.timestamp = minTime;

        int flag = frame.peaks.size();
        for (int i = 0; i < flag; i++) {
            double peak = frame.peaks.valueAt(i);
            int key = frame.peaks.keyAt(i);
            // Hits need 0.49 above the adjustment. With an adjustment of 0.1, a peak of 0.6 hits,
            // while 0.55 does not.
            if (peak > baseline.getAdjustment(key) + 0.49) {
                frame.hits.add(key);
            }
        }

        return frame;
    }

    /**
     * 依frameIndex获取计算好的数据
     */
    public void setFrameSources(SparseArray<FrameData> frames, SparseArray<ChordInfo> pageInfos) {
        // Both arrays are kept by reference, and each flush removes the entries it consumed from
        // them.
        this.frames = frames;
        this.pageInfos = pageInfos;
    }

    public void setBaseline(ThresholdCurve baseline) {
        this.baseline = baseline;
    }


    TrackInfo flush() {
        touchedFrames.clear();
        TrackInfo track = new TrackInfo();
        track.rawData = new HashSet<Integer>();

        SparseArray<CalibrationSample> written = new SparseArray<CalibrationSample>();
        int totalPending = pending.size();
        for (int i = 0; i < totalPending; i++) {
            Sample sample = pending.get(i);
            int pageId = sample.pageId;
            int frameIndex = sample.frameIndex;
            touchedFrames.add(frameIndex);

            FrameData data = null;
            if (frames != null) {
                data = frames.get(frameIndex);
                if (data == null) {
                    String msg = "frame not found! frameIndex = " + frameIndex;
                } else {
                    // gain becomes the largest maxValue among the frames that were found.
                    double maxValue = data.maxValue;
                    if (maxValue > track.gain) {
                        track.gain = maxValue;
                    }
                }
            }

            ChartPoint point = null;
            if (data != null) {
                point = data.points.get(pageId);
            }

            // written holds one CalibrationSample per pageId for this window.
            int ln = written.indexOfKey(sample.pageId);
            CalibrationSample sameKey;
            if (ln < 0) {
                sameKey = new CalibrationSample();
                sameKey.pageId = sample.pageId;
                track.rawData.add(sameKey.pageId);
                // It stays estimated unless a precomputed point supplies base and scaledValue.
                sameKey.estimated = true;
                if (null != point) {
                    sameKey.base = point.base;
                    sameKey.scaledValue = point.peakValue;
                    sameKey.estimated = false;
                } else {
                    sameKey.base = calibrator.getFrequency(sample.pageId);
                    sameKey.scaledValue = sample.scaledValue;
                }

                // 重新计算百分比
                sameKey.ratio = sample.scaledValue / 10000f;


                // 发现音符
                double weight = baseline.getAdjustment(pageId);
                // Sustained needs 0.80 above the adjustment. With an adjustment of 0.1, a ratio of
                // 0.95 qualifies.
                if (sameKey.ratio > weight + 0.80) {
                    if (track.sustainedKeys == null) {
                        track.sustainedKeys = new HashSet<>();
                    }
                    track.sustainedKeys.add(sameKey.pageId);
                }

                // 加入新音符
                track.notes.add(sameKey);
                written.put(sameKey.pageId, sameKey);
            } else {
                sameKey = written.valueAt(ln);

                // 重新计算百分比
                double r = sample.scaledValue / 10000f;
                // Only a higher ratio replaces the stored values; without a point, base keeps its
                // earlier value.
                if (r > sameKey.ratio) {
                    // 重新计算基线与当前峰值
                    if (null != point) {
                        sameKey.base = point.base;
                        sameKey.scaledValue = point.peakValue;
                        sameKey.estimated = false;
                    } else {
                        sameKey.scaledValue = sample.scaledValue;
                    }
                    sameKey.ratio = r;
                }

                double weight = baseline.getAdjustment(pageId);
                // This checks the current sample's ratio whether or not it beat the stored one.
                if (r > weight + 0.80) {
                    if (track.sustainedKeys == null) {
                        track.sustainedKeys = new HashSet<>();
                    }
                    track.sustainedKeys.add(sameKey.pageId);
                }
            }
        }

        // 追加解析出的新音符
        for (int key : touchedFrames) {
            // pageInfos must be set whenever samples are pending.
            ChordInfo info = pageInfos.get(key);
            if (info != null) {
                track.events.add(info);
            }
        }

        // Read before windowStart is reset below.
        track.startTime = windowStart;
        pending.clear();
        windowStart = 0L;


        // 清理
        if (null != frames) {
            // Runs after events are gathered, so the ChordInfo for this window is read before it
            // is removed.
            for (int key : touchedFrames) {
                // 清理上次转存的内容
                frames.remove(key);
                pageInfos.remove(key);
            }
        }

        return track;
    }

    //==================================
    // 一桢内带一堆音符以及关联数据
    //==================================
    public Frame addSampleGrouped(Sample sample) {
        // Uses the same windowing as addSample, but its result is a grouped Frame.
        Frame total = null;
        if (windowStart == 0) {
            windowStart = sample.timestamp;
        }

        long delta = sample.timestamp - windowStart;
        if (delta < windowMs) {
            pending.add(sample);
        } else {
            total = flushGrouped();
            addSampleGrouped(sample);
        }
        return total;
    }


    public Frame flushGrouped() {
        touchedFrames.clear();

        // Called even when pending is empty, which yields a Frame with timestamp 0.
        Frame total = summarize(pending);

        SparseArray<List<Sample>> rawData = new SparseArray<>();

        int totalPending = pending.size();
        if (totalPending > 0) {
            // Groups use the millisecond offset from the first pending sample. Timestamps 1000,
            // 1000 and 1030 give keys 0 and 30, which SparseArray keeps in ascending order.
            long startTime = pending.get(0).timestamp;
            for (int i = 0; i < totalPending; i++) {
                Sample sample = pending.get(i);
                long spend = sample.timestamp - startTime;

                List<Sample> list = rawData.get((int) spend, null);
                if (null == list) {
                    list = new ArrayList<>();
                    rawData.put((int) spend, list);
                }
                list.add(sample);
            }
        }

        int time = rawData.size();
        // Sub-frames are built only when the samples hold more than one distinct offset.
        if (time > 1) {
            total.groups = new ArrayList<>();
            for (int i = 0; i < time; i++) {
                List<Sample> samples = rawData.valueAt(i);
                Frame frame = summarize(samples);
                total.groups.add(frame);
            }
        }

        pending.clear();
        windowStart = 0L;

        // 清理
        if (null != frames) {
            // Removal waits until every summarize call has read the precomputed frames.
            for (int key : touchedFrames) {
                // 清理上次转存的内容
                frames.remove(key);
                pageInfos.remove(key);
            }
        }

        return total;
    }
}
