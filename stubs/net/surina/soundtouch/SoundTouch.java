// Stands in for the SoundTouch JNI wrapper net.surina.soundtouch.SoundTouch (a native library in
// the original, never published), under the compiled member names the SDK calls:
//   a() clear, b() flush, a(rate, channels) setup, a(pitch ratio), b(tempo ratio),
//   a(samples, frames) put, b(out, maxFrames) receive (returns frames, 0 = nothing left).
// Done in plain Java: tempo by WSOLA (windowed overlap-add at the best-matching offset), pitch by
// stretching the tempo by 1/pitch and then resampling by pitch (linear interpolation).
package net.surina.soundtouch;

public class SoundTouch {

    private int channels = 1;
    private int frameLen, hop, search;
    private float[] window;
    private float tempo = 1f, pitch = 1f;

    private final Fifo in = new Fifo(), stretched = new Fifo(), out = new Fifo();
    private float[] tail;            // second half of the last windowed frame, to overlap-add
    private double analysisPos;      // where the next frame ideally starts in `in`, in frames
    private int prevStart = -1;      // where the last frame started in `in`
    private double resamplePos;      // read position in `stretched`, in frames
    private long framesIn, framesOut;

    /** Sample rate in Hz and channel count of the interleaved samples. */
    public void a(int sampleRate, int channels) {
        this.channels = channels;
        frameLen = Math.max(64, sampleRate * 40 / 1000) & ~1;   // 40 ms frames, 50% overlap
        hop = frameLen / 2;
        search = sampleRate * 12 / 1000;                         // ±12 ms alignment search
        window = new float[frameLen];
        for (int i = 0; i < frameLen; i++) {
            window[i] = (float) (0.5 - 0.5 * Math.cos(2 * Math.PI * i / frameLen));
        }
        a();
    }

    /** Pitch as a ratio (2 = an octave up), keeping the tempo. */
    public void a(float pitch) {
        this.pitch = pitch;
    }

    /** Tempo as a ratio (2 = twice as fast), keeping the pitch. */
    public void b(float tempo) {
        this.tempo = tempo;
    }

    /** Drops all input and output not yet received. */
    public void a() {
        out.clear();
        reset();
    }

    /** Pushes the input held back for overlap through, so receive returns all of it. */
    public void b() {
        long expected = Math.round(framesIn / (double) tempo);
        float[] silence = new float[hop * channels];
        while (framesOut < expected && framesIn > 0) {
            process(silence, hop, false);
        }
        if (framesOut > expected) out.dropLast((int) (framesOut - expected) * channels);
        reset();
    }

    /** Adds frames (frames × channels interleaved floats). */
    public void a(float[] samples, int frames) {
        process(samples, frames, true);
    }

    /** Copies up to maxFrames processed frames into out; returns how many. */
    public int b(float[] buffer, int maxFrames) {
        int frames = Math.min(maxFrames, out.size / channels);
        System.arraycopy(out.data, 0, buffer, 0, frames * channels);
        out.drop(frames * channels);
        return frames;
    }

    private void reset() {
        in.clear();
        stretched.clear();
        tail = null;
        analysisPos = 0;
        prevStart = -1;
        resamplePos = 0;
        framesIn = framesOut = 0;
    }

    private void process(float[] samples, int frames, boolean counted) {
        if (window == null) throw new IllegalStateException("call a(sampleRate, channels) first");
        if (counted) framesIn += frames;
        float stretch = tempo / pitch;   // tempo change left to WSOLA once resampling has run
        if (Math.abs(stretch - 1f) < 1e-4f && tail == null && in.size == 0) {
            stretched.append(samples, 0, frames * channels);
        } else {
            in.append(samples, 0, frames * channels);
            wsola(stretch);
        }
        resample();
    }

    private void wsola(float stretch) {
        int ch = channels;
        while (true) {
            int target = (int) analysisPos;
            if ((in.size / ch) < target + search + frameLen) return;
            int start = target;
            if (tail != null) start = bestOffset(target, prevStart + hop);
            float[] d = in.data;
            float[] mixed = new float[hop * ch];
            float[] nextTail = new float[hop * ch];
            for (int i = 0; i < hop; i++) {
                for (int c = 0; c < ch; c++) {
                    float head = d[(start + i) * ch + c] * window[i];
                    mixed[i * ch + c] = (tail == null ? 0 : tail[i * ch + c]) + head;
                    nextTail[i * ch + c] = d[(start + hop + i) * ch + c] * window[hop + i];
                }
            }
            stretched.append(mixed, 0, mixed.length);
            tail = nextTail;
            prevStart = start;
            analysisPos += hop * stretch;
            int drop = Math.min((int) analysisPos - search, prevStart + hop);
            if (drop > 0) {
                in.drop(drop * ch);
                analysisPos -= drop;
                prevStart -= drop;
            }
        }
    }

    /** Start within target ± search whose first half best matches the natural continuation. */
    private int bestOffset(int target, int natural) {
        int ch = channels;
        float[] d = in.data;
        int best = target;
        double bestScore = -Double.MAX_VALUE;
        for (int s = Math.max(0, target - search); s <= target + search; s++) {
            double corr = 0, energy = 1e-9;
            for (int i = 0; i < hop; i += 4) {
                for (int c = 0; c < ch; c++) {
                    float x = d[(s + i) * ch + c];
                    corr += x * d[(natural + i) * ch + c];
                    energy += x * x;
                }
            }
            double score = corr / Math.sqrt(energy);
            if (score > bestScore) {
                bestScore = score;
                best = s;
            }
        }
        return best;
    }

    private void resample() {
        int ch = channels;
        int avail = stretched.size / ch;
        if (Math.abs(pitch - 1f) < 1e-4f) {
            out.append(stretched.data, 0, avail * ch);
            stretched.drop(avail * ch);
            framesOut += avail;
            return;
        }
        float[] d = stretched.data;
        float[] frame = new float[ch];
        while (resamplePos + 1 < avail) {
            int i = (int) resamplePos;
            float f = (float) (resamplePos - i);
            for (int c = 0; c < ch; c++) {
                frame[c] = d[i * ch + c] * (1 - f) + d[(i + 1) * ch + c] * f;
            }
            out.append(frame, 0, ch);
            framesOut++;
            resamplePos += pitch;
        }
        int used = Math.min((int) resamplePos, avail);
        stretched.drop(used * ch);
        resamplePos -= used;
    }

    /** A growable float queue. */
    private static final class Fifo {
        float[] data = new float[4096];
        int size;

        void append(float[] src, int off, int len) {
            if (size + len > data.length) {
                float[] bigger = new float[Math.max(data.length * 2, size + len)];
                System.arraycopy(data, 0, bigger, 0, size);
                data = bigger;
            }
            System.arraycopy(src, off, data, size, len);
            size += len;
        }

        void drop(int n) {
            System.arraycopy(data, n, data, 0, size - n);
            size -= n;
        }

        void dropLast(int n) {
            size = Math.max(0, size - n);
        }

        void clear() {
            size = 0;
        }
    }
}
