package beat.audio.analysis.dsp;

import com.zennolia.xsrmservice.AudioClip;
import com.zennolia.xsrmservice.model.Margins;

/**
 * PlaybackEngine's buffer arithmetic for a beat clip: the frames of one beat, the buffer's layout (lead-in and one
 * bar) and the plain decimation it applies in DSP mode.
 */
public class FileExtensionUtil {

    /**
     * Frames of one beat of the clip: 60 / bpm seconds for a quarter, half of it when the bar counts eighths
     * (timeSignature[1] 8), a quarter of it when it counts sixteenths (as PlaybackEngine sizes its mixed blocks).
     */
    public static double computeStep(AudioClip clip, int sampleRate) {
        double beatSeconds = 60.0 / clip.tempo;
        if (clip.timeSignature[1] == 8) {
            beatSeconds /= 2.0;
        } else if (clip.timeSignature[1] == 16) {
            beatSeconds /= 4.0;
        }
        return beatSeconds * sampleRate;
    }

    /**
     * The buffer layout of a beat clip, in frames: bottom = the lead-in (the clip's lead-in at its speed), right =
     * one bar (timeSignature[0] beats), so a repeat of the bar starting at bottom fits in bottom + right; top = one block
     * (framesPerSegment), the playback's write-ahead; left = bottom + top, the latency of what is heard behind what
     * was written; middle = the blocks of the lead-in and first bar.
     */
    public static Margins createBufferLayout(AudioClip clip, int sampleRate, int framesPerSegment) {
        Margins m = new Margins();
        m.bottom = (int) (clip.scaledLeadIn * sampleRate);
        // A clip without a time signature (an accompaniment, not a beat) has no bar.
        m.right = clip.timeSignature == null ? 0 : (int) Math.ceil(clip.timeSignature[0] * computeStep(clip, sampleRate));
        m.top = framesPerSegment;
        m.left = m.bottom + m.top;
        m.middle = (m.bottom + m.right) / framesPerSegment;
        return m;
    }

    /** Keeps every factor-th of the first length samples (factor 2 turns 96 kHz into 48 kHz, or stereo into one channel's worth). */
    public static short[] resampleBlock(short[] frame, int length, int factor) {
        if (factor <= 1) return frame;
        short[] out = new short[length / factor];
        for (int i = 0; i < out.length; i++) out[i] = frame[i * factor];
        return out;
    }
}
