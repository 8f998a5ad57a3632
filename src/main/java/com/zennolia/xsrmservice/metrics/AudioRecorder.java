package com.zennolia.xsrmservice.metrics;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Pitch and chord recogniser over 16-bit PCM. Keys are piano indices 0..87 (A0 = 0, C4 = 39,
 * A4 = 48), the frequencies come from the note table (setPitchTable) or from the base C4 (setBase).
 * The curve bounds the search: getDecay is the lowest and getLimit the highest frequency, and
 * getIndex(key) (at most getCount) is how many partials a key's salience sums.
 * <p>
 * Two uses: feed/countSamples/poll find one pitch per frame (voice, autocorrelation), while
 * fillPool or setSamples, then countPeaks or matchNotes, then collectPeaks find the notes of a
 * chord from the spectrum (harmonic sums, each found note's partials damped before the next).
 */
public class AudioRecorder {

    /** One found pitch or key; values are in FFT magnitude units except where named. */
    public static class ChartPoint {
        public double frequency;
        /** fractional key index on the 0..87 scale */
        public double pitch;
        public double energy;
        public double value;
        public double base;
        /** salience against the strongest key of the frame, in 1/10000 */
        public double ratio;
        public double peakValue;
        public double extent;
        public double weight = 1;
        public double fullScale = 10000.0;
        public double force;
        public boolean fresh;
    }

    /** Found keys split at a frequency: below it primary, from it up secondary. */
    public static class ChordInfo {
        public List<Integer> primaryNotes = new ArrayList<>();
        public List<Integer> secondaryNotes = new ArrayList<>();
    }

    private static final int KEYS = 88;
    /** the curve damps a found key's partials to this share before the next key is searched */
    private static final double PARTIAL_DAMPING = 0.2;
    private static final double RELATIVE_THRESHOLD = 0.15;
    private static final int MAX_NOTES = 10;

    private final ToneCurve curve;
    private int sampleRate;
    private int frameSize = 2048;
    private double base = 261.6255653005986;
    private double lowest;
    private final double[] keyFrequency = new double[KEYS];
    private boolean tableSet = false;
    private boolean paused = false;

    private int[] pool = new int[0];
    private int poolLength = 0;

    private double[] window;
    private double[] re;
    private double[] im;
    private double[] magnitude;

    private ChartPoint found = null;
    private final Map<Integer, ChartPoint> peaks = new HashMap<>();
    private final List<Integer> peakOrder = new ArrayList<>();

    public AudioRecorder(int sampleRate, ToneCurve curve) {
        this.sampleRate = sampleRate;
        this.curve = curve;
        this.lowest = curve != null ? curve.getDecay() : 27.5;
        prepare();
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    /** The analysis frame; rounded up to a power of two. */
    public void setFrameSize(int size) {
        int n = 256;
        while (n < size) {
            n <<= 1;
        }
        if (n != frameSize) {
            frameSize = n;
            window = null;
        }
        prepare();
    }

    public void setBufferSize(int size) {
        setFrameSize(size);
    }

    /** Frequency of C4 (key 39); used for keys when no note table is set. */
    public void setBase(double base) {
        this.base = base;
        tableSet = false;
        prepare();
    }

    public double getRate() {
        return base;
    }

    public void setLowestFrequency(double frequency) {
        lowest = frequency;
    }

    public void setPitchTable(PitchTable.Note[] notes) {
        for (int k = 0; k < KEYS && k < notes.length; k++) {
            if (notes[k] != null) {
                keyFrequency[k] = notes[k].frequency;
            }
        }
        tableSet = true;
    }

    public void prepare() {
        if (!tableSet) {
            for (int k = 0; k < KEYS; k++) {
                keyFrequency[k] = base * Math.pow(2.0, (k - 39) / 12.0);
            }
        }
        if (window == null || window.length != frameSize) {
            window = new double[frameSize];
            for (int i = 0; i < frameSize; i++) {
                window[i] = 0.5 - 0.5 * Math.cos(2 * Math.PI * i / (frameSize - 1));
            }
            re = new double[frameSize];
            im = new double[frameSize];
            magnitude = new double[frameSize / 2];
        }
    }

    public void reset() {
        paused = false;
        poolLength = 0;
        found = null;
        peaks.clear();
        peakOrder.clear();
    }

    public void pauseRecording() {
        paused = true;
    }

    // ---- single pitch ----

    public void feed(int[] samples) {
        append(samples, samples.length);
    }

    /**
     * Looks for one pitch in the newest frame and returns how many are waiting for poll (0 or 1).
     * A previous pitch keeps the octave when the period at its octave fits almost as well.
     */
    public int countSamples(ChartPoint previous) {
        if (found != null) {
            return 1;
        }
        if (poolLength < frameSize) {
            return 0;
        }
        int off = poolLength - frameSize;
        double energy = 0;
        for (int i = 0; i < frameSize; i++) {
            energy += (double) pool[off + i] * pool[off + i];
        }
        double rms = Math.sqrt(energy / frameSize);
        if (rms < 20) {
            return 0;
        }
        double high = curve != null ? Math.min(curve.getFrequency(), curve.getLimit()) : 4186;
        int minLag = Math.max(2, (int) (sampleRate / high));
        int maxLag = Math.min(frameSize / 2, (int) (sampleRate / Math.max(lowest, 20.0)) + 1);
        if (maxLag <= minLag + 2) {
            return 0;
        }
        int width = frameSize - maxLag;
        double[] d = new double[maxLag + 1];
        double running = 0;
        d[0] = 1;
        for (int tau = 1; tau <= maxLag; tau++) {
            double sum = 0;
            for (int i = 0; i < width; i++) {
                double diff = pool[off + i] - pool[off + i + tau];
                sum += diff * diff;
            }
            running += sum;
            d[tau] = running > 0 ? sum * tau / running : 1;
        }
        int best = -1;
        for (int tau = minLag; tau < maxLag; tau++) {
            if (d[tau] < 0.15 && d[tau] <= d[tau - 1] && d[tau] <= d[tau + 1]) {
                best = tau;
                break;
            }
        }
        if (best < 0) {
            return 0;
        }
        if (previous != null && previous.frequency > 0) {
            int prevLag = (int) Math.round(sampleRate / previous.frequency);
            for (int lag : new int[]{best * 2, best / 2}) {
                if (Math.abs(lag - prevLag) <= 2 && lag > minLag && lag < maxLag
                        && d[lag] < d[best] + 0.05) {
                    best = lag;
                }
            }
        }
        double shift = 0;
        double denom = d[best - 1] - 2 * d[best] + d[best + 1];
        if (denom != 0) {
            shift = 0.5 * (d[best - 1] - d[best + 1]) / denom;
        }
        ChartPoint p = new ChartPoint();
        p.frequency = sampleRate / (best + shift);
        p.pitch = keyOf(p.frequency);
        p.energy = rms;
        p.value = rms;
        p.base = nearestKeyFrequency(p.frequency);
        p.fresh = true;
        found = p;
        return 1;
    }

    public ChartPoint poll() {
        ChartPoint p = found;
        found = null;
        return p;
    }

    public void clear() {
        found = null;
    }

    /** Drops the buffered samples, so the next pitch comes from new ones only. */
    public void flush() {
        poolLength = 0;
    }

    // ---- chords ----

    public void fillPool(int[] samples) {
        append(samples, samples.length);
    }

    public void setSamples(int[] samples) {
        poolLength = 0;
        append(samples, samples.length);
    }

    /** Finds the keys sounding in the pool; keys of the previous frame need half the salience. */
    public int countPeaks(Set<Integer> previousKeys) {
        return detect(null, previousKeys);
    }

    /** Like countPeaks, but only the given keys can be found. */
    public int matchNotes(Set<Integer> candidates) {
        return detect(candidates, null);
    }

    /** The strongest found keys (at most max), added to notes in rising order. */
    public SparseArray<ChartPoint> collectPeaks(int max, List<Integer> notes) {
        List<Integer> keys = new ArrayList<>(peakOrder.subList(0, Math.min(max, peakOrder.size())));
        Collections.sort(keys);
        SparseArray<ChartPoint> out = new SparseArray<>();
        for (int k : keys) {
            out.put(k, peaks.get(k));
            if (notes != null) {
                notes.add(k);
            }
        }
        return out;
    }

    public ChordInfo analyzeChord(double split) {
        ChordInfo info = new ChordInfo();
        List<Integer> keys = new ArrayList<>(peakOrder);
        Collections.sort(keys);
        for (int k : keys) {
            (keyFrequency[k] < split ? info.primaryNotes : info.secondaryNotes).add(k);
        }
        return info;
    }

    public ChordInfo getInfo() {
        return analyzeChord(1046.5);
    }

    private void append(int[] samples, int n) {
        if (paused || n <= 0) {
            return;
        }
        int keep = Math.max(frameSize, 4096);
        if (pool.length < keep) {
            pool = Arrays.copyOf(pool, keep);
        }
        if (n >= keep) {
            for (int i = 0; i < keep; i++) {
                pool[i] = samples[n - keep + i];
            }
            poolLength = keep;
            return;
        }
        int drop = Math.max(0, poolLength + n - keep);
        if (drop > 0) {
            System.arraycopy(pool, drop, pool, 0, poolLength - drop);
            poolLength -= drop;
        }
        for (int i = 0; i < n; i++) {
            pool[poolLength + i] = samples[i];
        }
        poolLength += n;
    }

    private int detect(Set<Integer> only, Set<Integer> previous) {
        peaks.clear();
        peakOrder.clear();
        if (poolLength == 0) {
            return 0;
        }
        prepare();
        int off = Math.max(0, poolLength - frameSize);
        int len = Math.min(frameSize, poolLength);
        for (int i = 0; i < frameSize; i++) {
            re[i] = i < len ? pool[off + i] * window[i] : 0;
            im[i] = 0;
        }
        fft(re, im);
        double binHz = (double) sampleRate / frameSize;
        double high = curve != null ? curve.getLimit() : 4186;
        int top = Math.min(magnitude.length - 1, (int) (high * 2 / binHz));
        for (int b = 0; b < magnitude.length; b++) {
            magnitude[b] = Math.hypot(re[b], im[b]);
        }
        double[] sorted = Arrays.copyOfRange(magnitude, 1, Math.max(2, top));
        Arrays.sort(sorted);
        // floor: the median bin, and never below a -60 dBFS sine
        double floor = Math.max(sorted[sorted.length / 2], 32.0 * frameSize / 4);

        double strongest = 0;
        for (int round = 0; round < MAX_NOTES; round++) {
            int bestKey = -1;
            double bestSalience = 0;
            for (int k = 0; k < KEYS; k++) {
                double f = keyFrequency[k];
                if (f < lowest || f > high || peaks.containsKey(k)
                        || (only != null && !only.contains(k))) {
                    continue;
                }
                double s = salience(k, binHz, floor);
                if (previous != null && previous.contains(k)) {
                    s *= 2;
                }
                if (s > bestSalience) {
                    bestSalience = s;
                    bestKey = k;
                }
            }
            if (bestKey < 0 || bestSalience < strongest * RELATIVE_THRESHOLD) {
                break;
            }
            if (round == 0) {
                strongest = bestSalience;
            }
            addPeak(bestKey, bestSalience, strongest, binHz);
            damp(bestKey, binHz);
        }
        return peakOrder.size();
    }

    /** Weighted partial sum of key k; 0 when neither the fundamental nor partials 2 and 3 stand above the floor. */
    private double salience(int k, double binHz, double floor) {
        double f = keyFrequency[k];
        int partials = partialsOf(k);
        double first = partial(f, binHz);
        boolean present = first > floor * 4;
        if (!present && partials >= 3) {
            present = partial(2 * f, binHz) > floor * 4 && partial(3 * f, binHz) > floor * 4;
        }
        if (!present) {
            return 0;
        }
        double sum = 0;
        for (int h = 1; h <= partials; h++) {
            double m = partial(h * f, binHz);
            if (m > floor) {
                sum += (m - floor) / h;
            }
        }
        return sum;
    }

    private int partialsOf(int k) {
        if (curve == null) {
            return 1;
        }
        return Math.max(1, Math.min(curve.getCount(), curve.getIndex(k)));
    }

    /**
     * The largest magnitude near frequency f, weighted by how far its interpolated peak lies from
     * f: full within a few cents, a third at 40 cents, nearly nothing from a semitone off.
     */
    private double partial(double f, double binHz) {
        int lo = Math.max(1, (int) Math.floor(f * 0.9715 / binHz) - 1);
        int hi = Math.min(magnitude.length - 2, (int) Math.ceil(f * 1.0293 / binHz) + 1);
        if (lo > hi) {
            return 0;
        }
        int bin = lo;
        for (int b = lo; b <= hi; b++) {
            if (magnitude[b] > magnitude[bin]) {
                bin = b;
            }
        }
        double peak = peakFrequency(bin, binHz);
        double cents = 1200 * Math.log(peak / f) / Math.log(2);
        return magnitude[bin] * Math.exp(-(cents / 38) * (cents / 38));
    }

    private double peakFrequency(int bin, double binHz) {
        if (bin < 1 || bin >= magnitude.length - 1) {
            return bin * binHz;
        }
        double a = magnitude[bin - 1], c = magnitude[bin], e = magnitude[bin + 1];
        double d = a - 2 * c + e;
        return (bin + (d != 0 ? 0.5 * (a - e) / d : 0)) * binHz;
    }

    private void damp(int k, double binHz) {
        double f = keyFrequency[k];
        // all partials the curve allows, also for high keys whose salience sums fewer
        int partials = curve != null ? Math.max(partialsOf(k), curve.getCount()) : 1;
        for (int h = 1; h <= partials; h++) {
            int lo = (int) Math.floor(h * f * 0.9715 / binHz) - 1;
            int hi = (int) Math.ceil(h * f * 1.0293 / binHz) + 1;
            for (int b = Math.max(1, lo); b <= hi && b < magnitude.length; b++) {
                magnitude[b] *= h == 1 ? 0 : PARTIAL_DAMPING;
            }
        }
    }

    private void addPeak(int k, double salience, double strongest, double binHz) {
        double f = keyFrequency[k];
        int lo = Math.max(1, (int) Math.floor(f * 0.9715 / binHz));
        int hi = Math.min(magnitude.length - 2, (int) Math.ceil(f * 1.0293 / binHz));
        int bin = lo;
        for (int b = lo; b <= hi; b++) {
            if (magnitude[b] > magnitude[bin]) {
                bin = b;
            }
        }
        double c = magnitude[bin];
        double measured = peakFrequency(bin, binHz);
        ChartPoint p = new ChartPoint();
        // a fundamental that is not resolved (low keys) keeps the nominal frequency
        p.frequency = Math.abs(measured - f) < f * 0.03 ? measured : f;
        p.pitch = keyOf(p.frequency);
        p.energy = salience;
        p.value = salience;
        p.base = f;
        p.ratio = strongest > 0 ? salience / strongest * 10000 : 10000;
        p.peakValue = c;
        p.extent = binHz;
        p.fresh = true;
        peaks.put(k, p);
        peakOrder.add(k);
    }

    private double keyOf(double frequency) {
        return 39 + 12 * Math.log(frequency / base) / Math.log(2);
    }

    private double nearestKeyFrequency(double frequency) {
        int k = (int) Math.round(keyOf(frequency));
        return k >= 0 && k < KEYS ? keyFrequency[k] : frequency;
    }

    /** In-place radix-2 FFT; the length is a power of two. */
    private static void fft(double[] x, double[] y) {
        int n = x.length;
        for (int i = 1, j = 0; i < n; i++) {
            int bit = n >> 1;
            for (; (j & bit) != 0; bit >>= 1) {
                j ^= bit;
            }
            j ^= bit;
            if (i < j) {
                double t = x[i]; x[i] = x[j]; x[j] = t;
                t = y[i]; y[i] = y[j]; y[j] = t;
            }
        }
        for (int len = 2; len <= n; len <<= 1) {
            double ang = -2 * Math.PI / len;
            double wr = Math.cos(ang), wi = Math.sin(ang);
            for (int i = 0; i < n; i += len) {
                double cr = 1, ci = 0;
                for (int j = 0; j < len / 2; j++) {
                    int a = i + j, b = a + len / 2;
                    double tr = x[b] * cr - y[b] * ci;
                    double ti = x[b] * ci + y[b] * cr;
                    x[b] = x[a] - tr; y[b] = y[a] - ti;
                    x[a] += tr; y[a] += ti;
                    double nr = cr * wr - ci * wi;
                    ci = cr * wi + ci * wr;
                    cr = nr;
                }
            }
        }
    }
}
