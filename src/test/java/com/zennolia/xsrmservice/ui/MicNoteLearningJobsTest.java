package com.zennolia.xsrmservice.ui;

import static org.junit.Assert.assertEquals;

import com.sysavan.stugroup.host.ProgramHost;
import com.zennolia.xsrmservice.XSRMService;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;

/** The note-learning page on the microphone (the default input): a piano tone at the expected key is heard. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = ProgramHost.SCREEN)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MicNoteLearningJobsTest {
    /**
     * The host's microphone (a device the host lacks): it gives 48 kHz samples at the pace a real one does, silence
     * or the piano-like tone last struck (five harmonics, a 5 ms attack, then decaying).
     */
    static final class Microphone implements ShadowAudioRecord.AudioRecordSource {
        volatile double freq;
        volatile long read, struck;

        void strike(int key) {
            struck = read;
            freq = 440 * Math.pow(2, (key - 69) / 12.0);
        }

        @Override
        public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
            try {
                Thread.sleep(size / 48);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            for (int i = 0; i < size; i++, read++) {
                double s = 0, time = (read - struck) / 48000.0;
                for (int h = 1; h <= 5 && freq > 0; h++) s += Math.sin(2 * Math.PI * freq * h * time) / h;
                data[offset + i] = (short) (8000 * s * Math.min(1, time / 0.005) * Math.exp(-time / 0.6));
            }
            return size;
        }
    }

    @BeforeClass
    public static void backend() {
        ProgramHost.INSTANCE.startBackend();
        SdkHost.midiService();
    }

    @After
    public void leave() {
        XSRMService.stopRecognize(false);
        ShadowAudioRecord.clearSource();
        SdkHost.idle(300);
    }

    @Test
    public void pianoToneAtTheExpectedKeyIsHeard() {
        Microphone mic = new Microphone();
        ShadowAudioRecord.setSourceProvider(record -> mic);
        SdkHost host = new SdkHost();
        PracticeHost page = NoteLearningJobsTest.startedPage(host, (PracticeHost) XSRMService.createNoteLearningAIView(host.activity, host.layout, SdkHost.BOOK, SdkHost.PIECE));
        mic.strike(65);
        SdkHost.idle(2000);
        assertEquals(0, page.phraseIndex);
        mic.strike(60);
        NoteLearningJobsTest.until(host, "the played key heard", () -> page.phraseIndex == 1);
    }
}
