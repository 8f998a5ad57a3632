/*
 * Checks FileExtensionUtil's sample arithmetic on AudioClip settings: the step per beat, the
 * buffer layout and block decimation.
 */
package beat.audio.analysis.dsp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.zennolia.xsrmservice.AudioClip;
import com.zennolia.xsrmservice.model.Margins;

import org.junit.Test;

/** The beat clip's buffer arithmetic PlaybackEngine and the session lay their buffers out by. */
public class FileExtensionUtilTest {

    private static AudioClip clip(double bpm, int beats, int unit, double leadIn) {
        AudioClip clip = new AudioClip();
        clip.tempo = bpm;
        clip.timeSignature = new int[]{beats, unit};
        clip.scaledLeadIn = leadIn;
        return clip;
    }

    @Test
    public void eighthsHalveTheBeatAndABarHoldsItsBeats() {
        AudioClip sixEight = clip(120, 6, 8, 0.5);
        // At 120 bpm a quarter is 24000 samples of 48000. An eighth unit halves it to 12000, and a
        // sixteenth quarters it to 6000.
        assertEquals(12000.0, FileExtensionUtil.computeStep(sixEight, 48000), 1e-9);
        Margins m = FileExtensionUtil.createBufferLayout(sixEight, 48000, 1024);
        // The 0.5 s lead-in is 24000 samples; six 12000 steps make 72000.
        assertEquals(24000, m.bottom);
        assertEquals(72000, m.right);
        assertEquals(24000 + 1024, m.left);
        // Integer division: 96000 / 1024 gives 93.
        assertEquals((24000 + 72000) / 1024, m.middle);
        assertEquals(6000.0, FileExtensionUtil.computeStep(clip(120, 4, 16, 0), 48000), 1e-9);
    }

    @Test
    public void aClipWithoutTimeSignatureHasNoBar() {
        AudioClip accompaniment = new AudioClip();
        accompaniment.scaledLeadIn = 1.0;
        Margins m = FileExtensionUtil.createBufferLayout(accompaniment, 44100, 4096);
        assertEquals(0, m.right);
        assertEquals(44100, m.bottom);
    }

    @Test
    public void decimationKeepsEveryFactorthSample() {
        short[] in = {1, 2, 3, 4, 5, 6, 7};
        // Only the first 6 samples are used, keeping indices 0, 2 and 4; factor 1 returns the
        // input unchanged.
        assertArrayEquals(new short[]{1, 3, 5}, FileExtensionUtil.resampleBlock(in, 6, 2));
        assertArrayEquals(in, FileExtensionUtil.resampleBlock(in, 7, 1));
    }
}
