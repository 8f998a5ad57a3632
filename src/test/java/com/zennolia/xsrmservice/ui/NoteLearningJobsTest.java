/*
 * Drives the note-learning pages with keys played on the host's MIDI keyboard and checks how each
 * page judges them. It covers the plain page, the range page and its start control, the lesson's
 * single-note page, and the task page's label. Most tests get their host from hostWithKeyboard,
 * which turns the app's MIDI setting on and connects the keyboard. startedPage then waits for the
 * first phrase to be listening before any key is played. After each test, recognition stops and
 * the MIDI setting and AppConfig.forceRefresh are reset, because this static state would otherwise
 * carry into the next test.
 */
package com.zennolia.xsrmservice.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sysavan.stugroup.data.sdk.XSServiceEnums.XSInstrumentMode;
import com.sysavan.stugroup.host.ProgramHost;
import com.sysavan.stugroup.jobs.JobHost;
import com.zennolia.xsrmservice.AppConfig;
import com.zennolia.xsrmservice.XSRMService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The note-learning pages (PracticeHost): a phrase's keys played on the MIDI keyboard are judged, the run goes on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = ProgramHost.SCREEN)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NoteLearningJobsTest {
    @BeforeClass
    public static void backend() {
        ProgramHost.INSTANCE.startBackend();
        SdkHost.midiService();
    }

    /** The page is left (recognition stops) and the MIDI setting is off again for the tests after. */
    @org.junit.After
    public void leave() {
        XSRMService.stopRecognize(false);
        XSRMService.setUseMidiKeyboard(false, null);
        // AppConfig outlives each test, so the flag is put back to false here.
        AppConfig.forceRefresh = false;
        SdkHost.idle(300);
    }

    /** The app's MIDI setting on and the host's keyboard (SdkHost.midiService) opened by the SDK. */
    static SdkHost hostWithKeyboard() {
        // The host is built first because setUseMidiKeyboard takes its activity.
        SdkHost host = new SdkHost();
        XSRMService.setUseMidiKeyboard(true, host.activity);
        SdkHost.connectKeyboard();
        return host;
    }

    /**
     * Sets the host as result delegate and waits until the first phrase holds 4 criteria and
     * recognition is listening. It then checks that the board shows the piece's 4 notes and idles
     * 500 ms more. It returns the same page, so callers can wrap a factory call in it.
     */
    static PracticeHost startedPage(SdkHost host, PracticeHost page) {
        page.setResultDelegate(host);
        SdkHost.until("first phrase started", () -> page.criteriaList.size() == 4 && XSRMService.isListening());
        PracticeScoreView board = SdkHost.find(host.layout, PracticeScoreView.class);
        assertEquals(4, board.allNotes.size());
        SdkHost.idle(500);
        return page;
    }

    @Test
    public void noteLearningRunJudgesThePlayedKeysToTheEnd() {
        SdkHost host = hostWithKeyboard();
        PracticeHost page = startedPage(host, (PracticeHost) XSRMService.createNoteLearningAIView(host.activity, host.layout, SdkHost.BOOK, SdkHost.PIECE));
        // Each right key moves phraseIndex on by one, so 60, 62 and 64 bring it to 3. The fourth
        // key, 60 again, ends the run with every note right and a total score of 100.
        SdkHost.play(600, 60, 62, 64);
        SdkHost.until("three notes judged", () -> page.phraseIndex == 3);
        SdkHost.play(600, 60);
        SdkHost.until("result reported", () -> !host.results.isEmpty());
        assertTrue(host.results.get(0).all_finished);
        assertEquals(100.0, host.results.get(0).total_score, 0.0);
    }

    @Test
    public void wrongKeyIsJudgedWrong() {
        SdkHost host = hostWithKeyboard();
        PracticeHost page = startedPage(host, (PracticeHost) XSRMService.createNoteLearningAIView(host.activity, host.layout, SdkHost.BOOK, SdkHost.PIECE));
        // Neither 61 nor 65 is the expected 60, so the page stays on phrase 0 and reports no
        // result. A wrong key neither advances nor ends the run, and the right key afterwards
        // still advances it.
        SdkHost.play(600, 61, 65);
        SdkHost.idle(1000);
        assertEquals(0, page.phraseIndex);
        assertTrue(host.results.isEmpty());
        SdkHost.play(600, 60);
        SdkHost.until("the right key judged right", () -> page.phraseIndex == 1);
    }

    @Test
    public void rangePageStartsItsPhraseAndJudges() {
        SdkHost host = hostWithKeyboard();
        PracticeHost page = startedPage(host, (PracticeHost) XSRMService.createNoteLearningRangeAIView(host.activity, host.layout, SdkHost.BOOK, SdkHost.PIECE, 0));
        assertFalse(page.expectedKeys.isEmpty());
        SdkHost.play(600, 60);
        SdkHost.until("first note judged", () -> page.phraseIndex == 1);
    }

    @Test
    public void rangePageStartControlStartsItsPractice() {
        SdkHost host = hostWithKeyboard();
        NoteLearningRangePractice page = (NoteLearningRangePractice) startedPage(host, (PracticeHost) XSRMService.createNoteLearningRangeAIView(host.activity, host.layout, SdkHost.BOOK, SdkHost.PIECE, 0));
        // Tapping the free-segment text stops listening. Clicking the start container must then
        // listen again, and its label reads 暂停 with a text size above 0.
        page.freeSegmentText.performClick();
        SdkHost.idle(300);
        assertFalse(XSRMService.isListening());
        page.startContainer.performClick();
        SdkHost.until("range practice started again", XSRMService::isListening);
        assertEquals("暂停", page.startText.getText().toString());
        assertTrue(page.startText.getTextSize() > 0);
    }

    @Test
    public void singleNotePageAdvancesOnItsKey() {
        // Opens the lesson screen for practice type 11, as the lesson list does. The finally block
        // leaves the screen even when a wait or an assertion fails.
        JobHost.Practice practice = new JobHost.Practice(11, 1, XSInstrumentMode.XS_Acoustic_Piano_REAL, true);
        try {
            android.view.View screen = practice.getScreen().get().getWindow().getDecorView();
            SdkHost.until("page shown", () -> SdkHost.find(screen, NoteLearningSingle.class) != null);
            NoteLearningSingle page = SdkHost.find(screen, NoteLearningSingle.class);
            SdkHost.until("first question listening", () -> XSRMService.isListening() && !page.expectedKeys.isEmpty());
            SdkHost.idle(1000); // its spoken prompt first (500 ms on), as a user hears it before playing
            SdkHost.play(600, 60);
            // startIndex 1 means the first of the four questions was answered, so the progress
            // label reads 1/4.
            SdkHost.until("next question", () -> page.startIndex == 1);
            assertEquals("1/4", page.progressLabel.getText().toString());
        } finally {
            practice.leave();
        }
    }

    @Test
    public void taskPageShowsItsPhraseLabel() {
        SdkHost host = hostWithKeyboard();
        com.zennolia.xsrmservice.XSPracticeTask task = new com.zennolia.xsrmservice.XSPracticeTask();
        // A task with hand_mode 3 and total_count 5 gives the label text waited for below.
        task.hand_mode = 3;
        task.total_count = 5;
        NoteLearningTaskView page = (NoteLearningTaskView) XSRMService.createNoteLearningTaskAIView(host.activity, host.layout, SdkHost.BOOK, SdkHost.PIECE, java.util.Collections.singletonList(task), 0);
        page.setResultDelegate(host);
        // phraseLabel is null-checked because the page may not have built it yet when the polling
        // starts.
        SdkHost.until("task label shown", () -> page.phraseLabel != null && page.phraseLabel.isShown()
                && page.phraseLabel.getText().toString().equals("当前作业: 双手5遍"));
    }
}
