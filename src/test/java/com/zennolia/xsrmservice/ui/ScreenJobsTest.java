package com.zennolia.xsrmservice.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.sysavan.stugroup.host.ProgramHost;
import com.zennolia.xsrmservice.TrackInfo;
import com.zennolia.xsrmservice.XSRMPracticeViewInterface;
import com.zennolia.xsrmservice.XSRMService;
import com.zennolia.xsrmservice.json.RM;

import java.util.Arrays;
import java.util.HashSet;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The phrase advance AI page (ScoreAiPracticeScreen on PracticeScreen) and the score viewer (ScoreViewerPage). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = ProgramHost.SCREEN)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenJobsTest {
    @BeforeClass
    public static void backend() {
        ProgramHost.INSTANCE.startBackend();
    }

    /** Recognition ends with the page, while the session still reports to it (its last microphone frames). */
    @After
    public void leave() {
        XSRMService.stopRecognize(false);
        SdkHost.idle(300);
    }

    /** Turns the looper until done holds, the screen drawing a frame each turn as a display does. */
    static void shows(SdkHost host, String what, BooleanSupplier done) {
        Bitmap frame = Bitmap.createBitmap(1280, 800, Bitmap.Config.ARGB_8888);
        SdkHost.until(what, () -> {
            host.layout.draw(new Canvas(frame));
            return done.getAsBoolean();
        });
    }

    static boolean loaded(SdkHost host) {
        PracticeScoreView board = SdkHost.find(host.layout, PracticeScoreView.class);
        return board != null && board.allNotes != null && board.allNotes.size() == 4;
    }

    static ScoreAiPracticeScreen phrasePage(SdkHost host) {
        XSRMPracticeViewInterface page = XSRMService.createPhraseAdvanceAIView(host.activity, host.layout, SdkHost.BOOK, SdkHost.PIECE, 0);
        assertNotNull(page);
        page.setResultDelegate(host);
        shows(host, "phrase page loaded", () -> loaded(host));
        return (ScoreAiPracticeScreen) page;
    }

    @Test
    public void phraseAdvancePageStartsItsFirstPhrase() {
        SdkHost host = new SdkHost();
        ScoreAiPracticeScreen page = phrasePage(host);
        SdkHost.idle(500);
        // The phrase's notes are judged in turn from its first; recognition runs; the switch shows standard mode.
        assertEquals(4, page.criteriaList.size());
        assertSame(page.criteriaList.get(0), page.currentNote);
        assertEquals(0, page.currentIndex);
        assertTrue(XSRMService.isListening());
        assertEquals("标准模式", page.modeLabel.getText().toString());
    }

    @Test
    public void scoreViewerShowsTheReportMarks() {
        SdkHost host = new SdkHost();
        RM enter = new RM();
        enter.t = 1;
        enter.b1 = 1;
        RM exit = new RM();
        exit.t = 2;
        exit.b1 = 9;
        RM high = new RM();
        high.t = 7;
        high.b1 = 2;
        XSRMPracticeViewInterface page = XSRMService.createScoreViewer(host.activity, host.layout, SdkHost.BOOK, SdkHost.PIECE, Arrays.asList(enter, exit, high));
        assertNotNull(page);
        ScoreViewerPage viewer = (ScoreViewerPage) page;
        shows(host, "marks laid on the score", () -> loaded(host) && viewer.activeCriteria != null);
        assertEquals(4, viewer.activeCriteria.size());
        assertEquals(1, viewer.highMarks.size());
        assertTrue(viewer.zeroMarks.isEmpty());
    }

    @Test
    public void strictModeCountsATakeImprovedOnlyAgainstASecondTake() {
        SdkHost host = new SdkHost();
        ScoreAiPracticeScreen page = phrasePage(host);
        page.standardMode = false;
        TrackInfo first = new TrackInfo();
        first.sustainedKeys = new HashSet<>();
        TrackInfo second = new TrackInfo();
        second.mutedKeys = new HashSet<>();
        assertFalse(page.isSilentMatch(first, null));
        assertTrue(page.isSilentMatch(first, second));
    }
}
