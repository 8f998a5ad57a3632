/*
 * Synthesises 16-bit PCM tones and feeds them to AudioRecorder. sessionRecorder builds a
 * PitchTable at 261.62 and passes its notes to a recorder using PianoToneCurve. The tests fill a
 * frame and check peak counts, which keys are found, how a chord splits into primary and secondary
 * notes, and matching against candidate keys. A recorder with StaticToneCurve is also fed in two
 * parts until a voice pitch can be polled.
 */
package com.zennolia.xsrmservice.metrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The recogniser finds the keys of generated piano-like tones, as the session hands them over. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AudioRecorderTest {
    /**
     * The same rate drives the synthesis and the recorder, so the frequencies in the samples are
     * the ones the recorder sees.
     */
    private static final int RATE = 48000;

    /** Keys with a few decaying partials each, 16-bit. */
    private static int[] tone(int length, double amplitude, int... keys) {
        int[] pcm = new int[length];
        for (int i = 0; i < length; i++) {
            double v = 0;
            for (int k : keys) {
                // Key 48 gives 440 Hz, key 36 gives 220 Hz, and key 39 gives 440 * 2^(-0.75) ≈
                // 261.6 Hz; key 66 gives about 1244.5 Hz.
                double f = 440 * Math.pow(2, (k - 48) / 12.0);
                for (int h = 1; h <= 4; h++) {
                    // Partial h gets amplitude / h, so at 3000 the four partials are 3000, 1500,
                    // 1000 and 750. A three-key sum stays within 3 * 6250 = 18750, inside 16-bit
                    // range.
                    v += amplitude / h * Math.sin(2 * Math.PI * f * h * i / RATE);
                }
            }
            // The cast truncates toward zero.
            pcm[i] = (int) v;
        }
        return pcm;
    }

    private static AudioRecorder sessionRecorder() {
        // as PracticeSession.initialize builds it
        PitchTable table = new PitchTable();
        table.setReferenceFrequency(261.62);
        table.buildNotes();
        AudioRecorder recorder = new AudioRecorder(RATE, new PianoToneCurve());
        recorder.setPitchTable(table.getNotes());
        recorder.prepare();
        return recorder;
    }

    @Test
    public void chordKeysAreFoundWithoutTheirPartials() {
        AudioRecorder recorder = sessionRecorder();
        recorder.setFrameSize(4096);
        recorder.fillPool(tone(4096, 3000, 39, 43, 46));
        // Three peaks for three keys, although each key also adds partials (key 39's second
        // partial is near 523 Hz, key 51).
        assertEquals(3, recorder.countPeaks(null));
        List<Integer> notes = new ArrayList<>();
        // collectPeaks fills notes with the keys found and returns their points keyed by key; the
        // pitch for key 39 is within half a key.
        SparseArray<AudioRecorder.ChartPoint> peaks = recorder.collectPeaks(10, notes);
        assertEquals("[39, 43, 46]", notes.toString());
        assertEquals(39.0, peaks.get(39).pitch, 0.5);
        // With argument 1046.5, all three keys (highest near 392 Hz) land in primaryNotes.
        assertEquals("[39, 43, 46]", recorder.analyzeChord(1046.5).primaryNotes.toString());
    }

    @Test
    public void onlyCandidateKeysAreMatchedAndSilenceFindsNothing() {
        AudioRecorder recorder = sessionRecorder();
        // Keys 48 and 55 sound, and only 55 and 58 are candidates, so only 55 matches; key 48 is
        // ignored because it is not a candidate.
        recorder.setSamples(tone(4096, 3000, 48, 55));
        java.util.Set<Integer> candidates = new java.util.HashSet<>();
        candidates.add(55);
        candidates.add(58);
        assertEquals(1, recorder.matchNotes(candidates));
        // All-zero samples give no peaks.
        recorder.setSamples(new int[4096]);
        assertEquals(0, recorder.countPeaks(null));
    }

    @Test
    public void chordInfoPutsHighKeysInTheSecondaryList() {
        AudioRecorder recorder = sessionRecorder();
        recorder.setFrameSize(4096);
        recorder.fillPool(tone(4096, 3000, 39, 66));
        assertEquals(2, recorder.countPeaks(null));
        AudioRecorder.ChordInfo info = recorder.getInfo();
        // Key 39 (≈261.6 Hz) stays primary and key 66 (≈1244.5 Hz) goes to the secondary list.
        assertEquals("[39]", info.primaryNotes.toString());
        assertEquals("[66]", info.secondaryNotes.toString());
    }

    @Test
    public void voicePitchGivesTheKeyVoicePipelineComputes() {
        // 1024 samples alone yield no result; after another 2048 samples exactly one ChartPoint is
        // ready.
        AudioRecorder recorder = new AudioRecorder(RATE, new StaticToneCurve());
        recorder.setBase(261.62);
        recorder.feed(tone(1024, 8000, 36));
        assertEquals(0, recorder.countSamples(null));
        recorder.feed(tone(2048, 8000, 36));
        assertEquals(1, recorder.countSamples(null));
        AudioRecorder.ChartPoint p = recorder.poll();
        assertEquals(220.0, p.frequency, 1.0);
        // Dividing log10 by log10(2) gives log2, so key = trunc(12 * log2(f / rate) + 39.5). For
        // 220 Hz, a rate of 261.62 gives 12 * log2 ≈ -3.0, so 36.5 truncates to 36.
        int key = (int) (Math.log10(p.frequency / recorder.getRate()) * 12.0 / 0.3010299956639812 + 39.5);
        assertEquals(36, key);
        // The only result was taken by the first poll, so the queue is empty.
        assertNull(recorder.poll());
    }
}
