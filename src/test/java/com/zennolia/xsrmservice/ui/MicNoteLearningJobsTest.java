/*
 * Checks the note-learning page with the microphone as its input, and checks that a microphone
 * recording stops cleanly. In the first test, a tone at one key leaves the phrase index at 0, and
 * the expected key's tone then moves it to 1. In the second, a recorder stopped straight after its
 * start must end its thread. The class starts the backend and the host MIDI service once. After
 * each test, recognition stops and the host idles 300 ms.
 */
package com.zennolia.xsrmservice.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Handler;
import android.os.Looper;

import com.sysavan.stugroup.host.ProgramHost;
import com.zennolia.xsrmservice.MicRecorder;
import com.zennolia.xsrmservice.XSRMService;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The note-learning page on the microphone (the default input): the expected key's tone is heard, another's is not. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = ProgramHost.SCREEN)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MicNoteLearningJobsTest {
    @BeforeClass
    public static void backend() {
        ProgramHost.INSTANCE.startBackend();
        SdkHost.midiService();
    }

    @After
    public void leave() {
        XSRMService.stopRecognize(false);
        SdkHost.idle(300);
    }

    @Test
    public void pianoToneAtTheExpectedKeyIsHeard() {
        SdkHost host = new SdkHost();
        PracticeHost page = NoteLearningJobsTest.startedPage(host, (PracticeHost) XSRMService.createNoteLearningAIView(host.activity, host.layout, SdkHost.BOOK, SdkHost.PIECE));
        // Key 65 sounds at 440·2^((65−69)/12), about 349 Hz, which is not the first expected key.
        // After 2 s of it the page must still be on phrase 0.
        host.microphone.strike(65);
        SdkHost.idle(2000);
        assertEquals(0, page.phraseIndex);
        // Striking resets the tone's start, so key 60 (about 261.6 Hz) sounds from its attack on
        // the next samples read, and the page advances.
        host.microphone.strike(60);
        SdkHost.until("the played key heard", () -> page.phraseIndex == 1);
    }

    /** A recording stopped right after its start ends (the session's stop waits for its thread). */
    @Test
    public void microphoneStoppedAtOnceEnds() throws InterruptedException {
        new SdkHost();
        MicRecorder mic = new MicRecorder();
        mic.setProgressHandler(new Handler(Looper.getMainLooper()));
        mic.setDataHandler(new Handler(Looper.getMainLooper()));
        mic.start();
        mic.stopRecording();
        // The join is bounded at 2 s, so a recorder thread that never ends fails the assertion
        // instead of hanging the test.
        mic.join(2000);
        assertFalse(mic.isAlive());
    }
}
