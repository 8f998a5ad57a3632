/*
 * Turns incoming 16-bit PCM chunks into piano note onsets. processAudio scales the samples to
 * floats and turns 48 kHz input into 16 kHz by averaging each three samples, passing them through
 * the SoundTouch shifter when a pitch is set. It then cuts the stream into 2048-sample frames
 * every 512 samples, and the SpectrumAnalyzer turns each frame into 229 values. Each block of
 * eight such spectra goes to the Listener, and detectOnsets then follows every bin of the spectra
 * rows over time, feeding accepted onsets to the SampleAggregator and posting its results through
 * the handler. When recording at 48 kHz, raw audio is kept in step with the frames so the
 * AudioRecorder can check it against the bins that fired. setSampleRate must run before audio
 * arrives, since it creates windowFilter and pitchShifter.
 */
package com.zennolia.xsrmservice.pitch;

import android.os.Handler;
import android.util.SparseArray;

import com.zennolia.xsrmservice.TrackInfo;
import com.zennolia.xsrmservice.XSServiceEnums;
import com.zennolia.xsrmservice.audio2.AudioProcessor;
import com.zennolia.xsrmservice.audio2.SpectrumAnalyzer;
import com.zennolia.xsrmservice.detect.DoubleRunningAverage;
import com.zennolia.xsrmservice.detect.FloatRingBuffer;
import com.zennolia.xsrmservice.detect.ShortRingBuffer;
import com.zennolia.xsrmservice.metrics.AudioRecorder;
import com.zennolia.xsrmservice.metrics.PianoToneCurve;
import com.zennolia.xsrmservice.metrics.ThresholdCurve;
import com.zennolia.xsrmservice.model.AudioChunk;
import com.zennolia.xsrmservice.model.Frame;
import com.zennolia.xsrmservice.model.FrameData;
import com.zennolia.xsrmservice.nn.Listener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.surina.soundtouch.SoundTouch;

public class PitchProcessor extends AudioProcessor {
    private SpectrumAnalyzer windowFilter;//音频分析
    private AudioRecorder analyzer;
    private boolean recording;//是否录制

    /**
     * Raw 48 kHz shorts kept only while recording, sliced into recChunks in step with the spectrum
     * frames.
     */
    private ShortRingBuffer recBuf;//录音
    private List<short[]> recChunks;//录音片段
    private SparseArray<FrameData> results;//片段数据
    private SparseArray<AudioRecorder.ChordInfo> chordMap;//弹奏和弦时的和弦
    private int[] pcm;
    private Set<Integer> activeBins;//弹奏声音

    private SoundTouch pitchShifter;
    private boolean pitchShiftActive;
    private float pitchRatio;

    private FloatRingBuffer inputBuf;//输入
    private FloatRingBuffer spectrumBuf;
    private boolean rateSupported = true;
    private boolean highFreqCompression;

    /**
     * Keyed by (timestamp - origin) / 32, one entry per 32 ms frame, filled only for bins below 15
     * and read by findPeaks.
     */
    private SparseArray<BinSlots> frames;//音频采样窗口
    /**
     * In milliseconds; an onset burst must be this old before the aggregator window is checked.
     * setMode sets it to 160 or 1200.
     */
    private long minInterval;//最小时间间隔
    /**
     * One tracker per spectrum bin index, holding the current amplitude run used by detectOnsets.
     */
    private SparseArray<FrameRecord> trackers;
    private long lastEvent;//上次弹奏时间
    private SampleAggregator noteBuffer;
    private volatile boolean delayPending;
    private long delayUntil;
    private int delayOffset;
    private volatile boolean firstChunk = true;
    /**
     * Frame index of the latest accepted onset, or -1 when none is waiting to be flushed.
     */
    private int pendingIndex;
    private long lastReported;
    private long startTime;// 开始时间
    private boolean detecting;
    private int frameIndex;//时间片段位置
    private int maxNote, minNote;//最大和最小的请求音频数
    private long origin;
    private Listener listener;//采集监听层
    private ThresholdCurve tuning;
    /**
     * Wraps frame, so the Listener always sees the latest spectrum block without a new array.
     */
    private Object[] args;
    private Map<Integer, Object> outputs;// 0 -> spectra
    private double threshold;//阈值
    /**
     * Lowest bin amplitude that is stored into frames or counted for high-bin compression.
     */
    private static final double ENERGY_RATIO = 1e-4;
    private float[] frame;
    private float[][] spectra; //new float[8][88],频率和幅度
    private FloatRingBuffer pcmBuf;
    private float[] floatBuf;
    private int sampleRate = 48000;
    private XSServiceEnums.InstrumentType mode;
    /**
     * 2048 samples at 16 kHz; consecutive frames start FRAME_SPACE = 512 samples (32 ms) apart,
     * which sets the 32 ms per frame index used throughout.
     */
    private static final int FRAME_SIZE = 2048;
    private static final int FRAME_SPACE = 512;

    /**
     * For each id, adds it to ids when the frame at ts is a strict local maximum against its
     * neighbours, or else when it is larger than both of the next two frames. Any of the five
     * frames that does not exist makes that test fail. ids in bins must be below 15, the slot
     * count of BinSlots. Returns false without touching ids while detection is off.
     */
    public boolean findPeaks(long ts, Set<Integer> bins, Set<Integer> ids) {
        if (!detecting) {
            return false;
        }

        for (int id : bins) {
            int frameIndex = (int) ((ts - origin) / 32L);
			BinSlots left = frames.get(frameIndex - 1);
			BinSlots pivot = frames.get(frameIndex);
			BinSlots right = frames.get(frameIndex + 1);

            // local maximum at the frame
            Weight l = null,
                   p = null,
                   r = null;
            if (left != null && pivot != null && right != null) {
                l = left.slots[id];
                p = pivot.slots[id];
                r = right.slots[id];
            }
            if (l != null && p != null && r != null && p.value > l.value && p.value > r.value) {
                ids.add(id);
                continue;
            }

            // falling from the frame
            BinSlots l2 = frames.get(frameIndex);
            BinSlots p2 = frames.get(frameIndex + 1);
            BinSlots r2 = frames.get(frameIndex + 2);
            l = p = r = null;
            if (l2 != null && p2 != null && r2 != null) {
                l = l2.slots[id];
                p = p2.slots[id];
                r = r2.slots[id];
            }
            if (l != null && p != null && r != null && l.value > p.value && p.value > r.value) {
                ids.add(id);
                continue;
            }

            if (l != null && p != null && r != null && l.value > p.value && l.value > r.value) {
                ids.add(id);
            }
        }

        return true;
    }

    public void setSampleRate(int sr) {
        sampleRate = sr;
        // Only 48 kHz input is downsampled and recorded; at other rates samples go to pcmBuf
        // unchanged.
        rateSupported = sr == 48000;

        // The recorder is built here if setRecording(true) was called before this method, and by
        // setRecording otherwise.
        if (rateSupported && recording) {
            PianoToneCurve source = new PianoToneCurve();
            analyzer = new AudioRecorder(sampleRate, source);
            analyzer.setFrameSize(4096);
            analyzer.setSampleRate(sampleRate);
            noteBuffer.setFrameSources(results, chordMap);
        }

        windowFilter = new SpectrumAnalyzer(16000, FRAME_SIZE, 32.7, 8000.0, 229);

        // Reused across calls so a second setSampleRate does not drop the shifter instance.
        if (pitchShifter == null) {
            pitchShifter = new SoundTouch();
        } else {
            pitchShifter.a();
        }
        pitchShifter.a(16000, 1);
    }

    /**
     * The buffers are sized for the fixed framing: floatBuf holds one 2048-sample frame, and frame
     * holds eight 229-value spectra (1832). spectra is shared through outputs under key 0, and
     * histo supplies per-bin threshold adjustments to detectOnsets and to the aggregator.
     */
    public PitchProcessor(Listener l, ThresholdCurve histo) {
        pcmBuf = new FloatRingBuffer(2000);
        floatBuf = new float[2048];
        new DoubleRunningAverage(50);

        inputBuf = new FloatRingBuffer(4000);
        spectrumBuf = new FloatRingBuffer(2000);

        frame = new float[1832];
        frameIndex = 0;
        spectra = new float[8][88];
        outputs = new HashMap<>();
        lastEvent = 0;

        threshold = 0.1f;
        trackers = new SparseArray<>();
        noteBuffer = new SampleAggregator();
        mode = XSServiceEnums.InstrumentType.XS_Acoustic_Piano_REAL;
        lastReported = 0;
        pendingIndex = -1;
        minInterval = 160;
        recording = false;

        recBuf = new ShortRingBuffer(20000);
        recChunks = new ArrayList<>();
        results = new SparseArray<>();
        chordMap = new SparseArray<>();
        pcm = new int[4096];
        activeBins = new HashSet<>();

        minNote = 0;
        maxNote = 87;
        pitchRatio = 1f;
        detecting = true;
        origin = 0;
        frames = new SparseArray<>();
        listener = l;
        outputs.put(0, spectra);
        args = new Object[]{ frame };
        tuning = histo;
        noteBuffer.setBaseline(histo);
    }

    @Override
    protected void processAudio(AudioChunk data) {
        // The first chunk after construction or reset sets the time base for all frame timestamps.
        if (firstChunk) {
            startTime = data.timestamp;
            firstChunk = false;
            lastReported = lastEvent = startTime;
        }
        long last = lastReported;
        // After more than 15000 ms without a reported onset, a message 26 carries the current
        // timestamp, and the clock restarts from it.
        if (last > 0 && data.timestamp - last > 15000) {
            Handler h = handler;
            if (h != null) {
                h.sendMessage(h.obtainMessage(26, Long.valueOf(data.timestamp)));
            }
            lastReported = data.timestamp;
        }
        // setDelay only sets a flag, so the deadline is turned into an absolute time here,
        // relative to this chunk; onsets at or before delayUntil are not played.
        if (delayPending) {
            delayUntil = data.timestamp + delayOffset;
            delayPending = false;
        }

        if (data.samples.length > floatBuf.length) {
            floatBuf = new float[data.samples.length];
        }
        int cnt = data.samples.length;
        for (int s = 0; s < cnt; s++) {
            // Dividing by 32767 maps the short range to about -1.0 to 1.0.
            floatBuf[s] = (float) (data.samples[s] / 32767.0);// 将 pcm 转换为[-1 ~ 1]
        }

        if (rateSupported) {
            if (recording) {
                recBuf.write(data.samples, 0, cnt);
            }
            inputBuf.write(floatBuf, 0, cnt);
            // 48 kHz -> 16 kHz by averaging each three samples
            int n = inputBuf.available() / 3;
            if (n > 0) {
                int total = n * 3;
                if (total > floatBuf.length) {
                    floatBuf = new float[total];
                }
                inputBuf.read(floatBuf, 0, total, false);
                for (int s = 0; s < n; s++) {
                    int k = s * 3;
                    // Writing in place works because s never exceeds k, so each triple is read
                    // before its slot is overwritten.
                    floatBuf[s] = (floatBuf[k] + floatBuf[k + 1] + floatBuf[k + 2]) / 3.0f;
                }
                if (pitchShiftActive) {
                    pitchShifter.a(floatBuf, n);
                    // Only the sample count reported back by the shifter is written to pcmBuf.
                    int shifted = pitchShifter.b(floatBuf, n);
                    if (shifted > 0) {
                        pcmBuf.write(floatBuf, 0, shifted);
                    }
                } else {
                    pcmBuf.write(floatBuf, 0, n);
                }
            }
        } else if (pitchShiftActive) {
            pitchShifter.a(floatBuf, cnt);
            int shifted = pitchShifter.b(floatBuf, cnt);
            if (shifted > 0) {
                pcmBuf.write(floatBuf, 0, shifted);
            }
        } else {
            pcmBuf.write(floatBuf, 0, cnt);
        }

        cnt = pcmBuf.available();
        boolean processed = false;
        while (cnt >= FRAME_SIZE) {
            // Reads a full frame and then skips only 512 samples, so consecutive frames overlap by
            // 1536.
            pcmBuf.read(floatBuf, 0, FRAME_SIZE, true);
            windowFilter.computeBands(floatBuf, frame);
            spectrumBuf.write(frame, 0, 229);
            pcmBuf.skip(FRAME_SPACE);
            if (rateSupported && recording) {
                // 6144 and 1536 are three times the frame size and the hop, so each raw 48 kHz
                // chunk covers the same span as its 16 kHz frame.
                short[] chunk = new short[6144];
                recBuf.read(chunk, 0, 6144);
                recBuf.skip(1536);
                recChunks.add(chunk);
            }
            cnt = pcmBuf.available();
            processed = true;

            if (stopRequested) {
                break;
            }
        }

        // No new frame was produced, so no spectrum block can be complete yet.
        if (!processed) {
            return; // await next round
        }

        do {
            int coeffCnt;
            // 1832 = 8 × 229, one block of eight spectra; skipping 458 = 2 × 229 advances by two
            // frames, so blocks overlap by six, matching frameIndex += 2.
            if (spectrumBuf.available() >= 1832 && (coeffCnt = spectrumBuf.read(frame, 0, 1832, true)) == 1832) {
                spectrumBuf.skip(458);
            } else {
                coeffCnt = 0;
            }
            if (coeffCnt <= 0) {
                return;
            }

            // Offer result
            if (pendingIndex != -1 && (frameIndex - pendingIndex) * 32 > minInterval) {
                // Uses the same +64 ms offset as the onset timestamps in detectOnsets, so both are
                // on one clock.
                long now = startTime + frameIndex * 32 + 64L;
                if (mode == XSServiceEnums.InstrumentType.XS_Acoustic_Piano_REAL) {
                    TrackInfo ld = null;
                    if (noteBuffer.windowStart > 0 && !noteBuffer.pending.isEmpty()
                            && now - noteBuffer.windowStart >= noteBuffer.windowMs) {
                        ld = noteBuffer.flush();
                    }
                    if (ld != null && ld.notes.size() > 0) {
                        Handler h = handler;
                        if (h != null) {
                            h.sendMessage(h.obtainMessage(24, ld));
                        }
                    }
                } else if (mode == XSServiceEnums.InstrumentType.XS_Acoustic_Piano_POST) {
                    Frame ld = null;
                    if (noteBuffer.windowStart > 0 && !noteBuffer.pending.isEmpty()
                            && now - noteBuffer.windowStart >= noteBuffer.windowMs) {
                        ld = noteBuffer.flushGrouped();
                    }
                    if (ld != null) {
                        Handler h = handler;
                        if (h != null) {
                            h.sendMessage(h.obtainMessage(27, ld));
                        }
                    }
                }
                // Cleared so the flush check runs once per burst, until detectOnsets sets a new
                // pending index.
                pendingIndex = -1;
            }

            // frame and spectra are shared by reference through args and outputs; detectOnsets
            // reads spectra right after this call.
            listener.onFrame(args, outputs);

            detectOnsets(spectra);
            frameIndex += 2;

            // Keeps recChunks aligned with the 8-spectrum block, so index s in detectOnsets is
            // the chunk for row s.
            if (rateSupported && recording) {
                // Two chunks are dropped per block to match the two-frame advance.
                recChunks.remove(0);
                recChunks.remove(0);
            }
        } while (!stopRequested);
    }

    /**
     * Returns the aggregator's grouped flush, or null when nothing is pending.
     */
    public Frame pollResult() {
        if (noteBuffer == null || noteBuffer.pending == null || noteBuffer.pending.size() <= 0) {
            return null;
        }
        return noteBuffer.flushGrouped();
    }

    /**
     * The next chunk re-bases startTime, and trackers, pending samples and active bins start
     * empty.
     */
    public void reset() {
        frameIndex = 0;
        firstChunk = true;
        startTime = 0;
        lastEvent = 0;
        pendingIndex = -1;
        trackers.clear();
        noteBuffer.windowStart = 0;
        noteBuffer.pending.clear();
        activeBins.clear();
    }

    /**
     * Each call handles only rows 3 and 4 of the eight-row block. Because blocks advance two
     * frames, every frame is scanned once, with three rows of context on either side. Row s is
     * timestamped startTime + (frameIndex + s - 3) × 32 + 64 ms. Returns true when any bin fired
     * in either row.
     */
    boolean detectOnsets(float[][] frame) {

        boolean ret = false;

        for (int s = 3; s < frame.length - 3; s++) {
            float[] dft = frame[s];

            activeBins.clear();
            final long ts = this.startTime + (frameIndex + s - 3) * 32 + 64L;
            boolean notify = false;
            for (int i = 0; i < dft.length; i++) {
                float d = dft[i];// dft 幅度值
                // Bins 0 to 14 with enough energy are copied into frames so findPeaks can look at
                // their shape over time.
                if (detecting && i < 15 && d >= ENERGY_RATIO) {
                    // origin is set from the first stored frame, so frame indices count from 0.
                    if (frames.size() == 0) {
                        origin = ts;
                    }
					int idx = (int) ((ts - origin) / 32L);//当前时间帧的位置
					BinSlots slots = frames.get(idx);
                    if (slots == null) {
						slots = new BinSlots();
                        frames.put(idx, slots);
                    }
					Weight weight = slots.slots[i];
                    if (weight == null) {
                        weight = new Weight(i);
                        slots.slots[i] = weight;
                    }
                    weight.value = d;
                }
                if (highFreqCompression && i >= 79 && d > ENERGY_RATIO) {// 最高音压缩
                    // Pulls high-bin values toward 1; for example d = 0.5 becomes 1 - 0.5 × 0.9 /
                    // 0.9999, about 0.55.
                    d = (float) (1.0 - (1.0 - d) * 0.9f / 0.9999);
                }

                int ret2 = 0;
                if (!(d <= 0f)) {
                    double amp = d;
                    // A timestamp of 0 marks an amplitude below threshold; the stable check later
                    // rejects peaks whose time is 0.
                    long peakTs = amp > threshold ? ts : 0;

                    FrameRecord lt = trackers.get(i, null);
                    if (lt == null) {
                        lt = new FrameRecord();
                        trackers.put(i, lt);
                    }

                    int count = lt.count;
                    double mean;
                    double peak;
                    long peakTime;
                    boolean rising;
                    // A fresh run resumes from the secondary min/max record when one exists, or
                    // else starts from this amplitude.
                    if (count == 0) {
                        mean = lt.minimum;
                        peak = lt.maximum;
                        peakTime = lt.firstTime;
                        if (mean > 0 && peak > 0) {
                            if (amp < mean)
                                mean = amp;
                            if (amp >= peak) {
                                peak = amp;
                                peakTime = peakTs;
                                rising = true;
                            } else {
                                rising = false;
                            }
                            lt.minimum = 0;
                            lt.maximum = 0;
                            lt.firstTime = 0;
                        } else {
                            mean = peak = amp;
                            peakTime = peakTs;
                            rising = true;
                        }
                        count = 1;
                    } else if (amp < lt.peak && lt.stale) {
                        lt.count = 1;
                        lt.mean = amp;
                        lt.peak = amp;
                        lt.lastTime = peakTs;
                        continue;
                    } else {
                        peak = lt.peak;
                        count++;
                        lt.stale = false;
                        mean = lt.mean;
                        peakTime = lt.lastTime;

                        // mean only ever moves down, so it holds the lowest amplitude of the run,
                        // which is what the contrast test needs.
                        if (amp < mean)
                            mean = amp;
                        if (amp > peak) {
                            peak = amp;
                            peakTime = peakTs;
                            rising = true;
                        } else {
                            rising = false;
                        }

                        // After five frames a second min/max/time record starts; it becomes the
                        // starting point when the run is later reset to count 0.
                        if (count > 5) {
                            double minimum = lt.minimum;
                            double maximum = lt.maximum;
                            long firstTime = lt.firstTime;
                            if (minimum > 0 && maximum > 0) {
                                if (amp < minimum)
                                    minimum = amp;
                                if (amp >= maximum) {
                                    maximum = amp;
                                    firstTime = peakTs;
                                }
                            } else {
                                minimum = maximum = amp;
                                firstTime = peakTs;
                            }
                            lt.minimum = minimum;
                            lt.maximum = maximum;
                            lt.firstTime = firstTime;
                        }
                    }

                    lt.count = count;
                    lt.mean = mean;
                    lt.peak = peak;
                    lt.lastTime = peakTime;

                    Sample sample = lt.sample;
                    if (sample != null) {
                        // A recent onset's strength is raised if a higher peak arrives within 80
                        // ms; otherwise the link to it is dropped.
                        if (peakTime - sample.timestamp < 80 && peak > sample.scaledValue / 10000.0) {
                            sample.scaledValue = peak * 10000.0;
                        } else {
                            lt.sample = null;
                        }
                    }

                    double thres = tuning.getAdjustment(i) + 0.9f;
                    // The peak must exceed the run's lowest amplitude by this factor: 50 below bin
                    // 67, 44.4 for 67 to 78, 38.8 from 79. In bin 40 a low of 0.002 needs a peak
                    // above 0.1.
                    double band = i < 67 ? 50.0 : i < 79 ? 44.4 : 38.8;
                    boolean valid = rising || peak >= thres;
                    valid = valid && mean * band < peak;

                    boolean stable = peak >= threshold && peakTime > 0;
                    if (!valid || !stable) {
                        // Runs of ten or more frames without an onset are reset, so the next frame
                        // starts over.
                        if (count >= 10)
                            lt.count = 0;
                        continue;
                    }

                    // Per-bin debounce: timestamps differ by multiples of 32 ms, so 57.6 means the
                    // peaks must be at least two frames (64 ms) apart.
                    if (peakTime - lt.updatedAt >= 57.6) {
                        lt.updatedAt = peakTime;

                        long pivot = peakTime;
                        // Onset times never go backwards; a peak earlier than the last event is
                        // moved up to it.
                        if (lastEvent > pivot) {
                            pivot = lastEvent;
                        } else {
                            lastEvent = pivot;
                        }

                        boolean played = false;
                        // Bins outside the note range, or peaks before the delay deadline, still
                        // set ret2 = 1, so they update pendingIndex but reach no aggregator.
                        if (i >= minNote && i <= maxNote && pivot > delayUntil) {
                            Sample onset = new Sample();
                            onset.pageId = i;
                            onset.scaledValue = peak * 10000.0;
                            onset.timestamp = pivot;
                            onset.frameIndex = frameIndex + s - 3;
                            lt.sample = onset;// 当前有效

                            if (this.mode == XSServiceEnums.InstrumentType.XS_Acoustic_Piano_REAL) {
                                TrackInfo ld = noteBuffer.addSample(onset);
                                if (ld != null && ld.notes.size() > 0) {
                                    Handler h = handler;
                                    if (h != null) {
                                        h.sendMessage(h.obtainMessage(24, ld));
                                    }
                                }
                            } else if (this.mode == XSServiceEnums.InstrumentType.XS_Acoustic_Piano_POST) {
                                Object ld = noteBuffer.addSampleGrouped(onset);
                                if (ld != null) {
                                    Handler h = handler;
                                    if (h != null) {
                                        h.sendMessage(h.obtainMessage(25, ld));
                                    }
                                }
                            }
                            played = true;
                        }

                        lastReported = pivot;
                        // Bit 1 means an onset was accepted, and bit 2 means it was also handed to
                        // the aggregator.
                        ret2 = played ? 3 : 1;
                    }

                    // restart tracking from this frame
                    lt.count = 1;
                    lt.mean = amp;
                    lt.peak = amp;
                    lt.lastTime = peakTs;
                    lt.minimum = 0;
                    lt.maximum = 0;
                    lt.firstTime = 0;
                    lt.stale = true;
                }

                if ((ret2 & 1) != 0) {
                    pendingIndex = frameIndex + s - 3;
                    activeBins.add(i);
                    ret = true;
                }
                if ((ret2 & 2) != 0)
                    notify = true;
            }

            // Audio for an onset is analysed once per pendingIndex, and only while recording at 48
            // kHz.
            if (notify && activeBins.size() > 0 && rateSupported && recording
                    && results.indexOfKey(pendingIndex) < 0) {
                // recChunks index s is the raw chunk for spectrum row s, because chunks are added
                // and removed in step with the frames; the first 4096 of its 6144 samples are
                // copied.
                short[] buf = recChunks.get(s);
                int index = pendingIndex;
                for (int i2 = 0; i2 < 4096; i2++) {
                    pcm[i2] = buf[i2];
                }

                analyzer.setSamples(pcm);
                if (analyzer.matchNotes(activeBins) > 0) {
					FrameData fd = new FrameData();
                    fd.notes = new ArrayList<>();
					SparseArray<AudioRecorder.ChartPoint> chart = analyzer.collectPeaks(10, fd.notes);
                    fd.noteSet = new HashSet<>(fd.notes);
                    fd.points = chart;
                    fd.info = analyzer.getInfo();
                    results.put(index, fd);
                    if (mode == XSServiceEnums.InstrumentType.XS_Acoustic_Piano_REAL) {
						AudioRecorder.ChordInfo info = analyzer.analyzeChord(1046.5);
                        // A chord is kept only when both its primary and secondary lists have more
                        // than two notes.
                        if (info.primaryNotes.size() > 2 && info.secondaryNotes.size() > 2) {
                            chordMap.put(index, info);
                        }
                    }
                }
            }
        }

        return ret;
    }

    //设置音调
    public void setPitch(float pitch) {
        // Ratios within 0.001 of 1 turn shifting off; repeating the current ratio is a no-op.
        // pitchShifter must already exist from setSampleRate.
        if (Math.abs(pitch - 1) < 0.001) {
            pitchShiftActive = false;
            pitchRatio = 1;
            return;
        }
        if (Math.abs(pitch - pitchRatio) < 0.001) {
            return;
        }
        pitchShiftActive = true;
        pitchShifter.a(pitch);
        pitchRatio = pitch;
    }

    public void setDelay(int delay) {
        // Only a flag is set here; processAudio turns it into an absolute deadline on its own
        // thread.
        delayPending = true;
        delayOffset = delay;
    }

    public void setNoteRange(int start, int end) {
        if (start >= end) {
            int x = start;
            start = end;
            end = x;
        }
        minNote = start;
        maxNote = end;

        // Ranges under an octave are widened by 12 on each side, then clamped to 0 to 87; 40 to 45
        // becomes 28 to 57, and 3 to 8 becomes 0 to 20.
        if (maxNote - minNote < 12) {
            minNote -= 12;
            maxNote += 12;
        }
        if (minNote < 0) {
            minNote = 0;
        }
        if (maxNote > 87) {
            maxNote = 87;
        }
    }

    public void setMode(XSServiceEnums.InstrumentType mode) {
        this.mode = mode;
        // Other modes keep the previous minInterval and produce no aggregator output.
        if (this.mode == XSServiceEnums.InstrumentType.XS_Acoustic_Piano_REAL) {
            minInterval = 160;
        } else if (this.mode == XSServiceEnums.InstrumentType.XS_Acoustic_Piano_POST) {
            minInterval = 1200;
        }
    }

    public boolean isReady() {
        return listener != null && (sampleRate == 16000 || sampleRate == 48000);
    }

    public void setRecording(boolean flag) {
        recording = flag;
        // The analyzer is built once and only for 48 kHz input; it also hands results and chordMap
        // to the aggregator.
        if (flag && rateSupported && analyzer == null) {
            PianoToneCurve source = new PianoToneCurve();
            analyzer = new AudioRecorder(sampleRate, source);
            analyzer.setFrameSize(4096);
            analyzer.setSampleRate(sampleRate);
            noteBuffer.setFrameSources(results, chordMap);
        }
    }

    public void setHighFreqCompression(boolean flag) {
        highFreqCompression = flag;
    }

    public void setDetecting(boolean on) {
        detecting = on;
    }
}
