package com.zennolia.xsrmservice.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonObject;
import com.sysavan.stugroup.data.sdk.XSServiceEnums.XSInstrumentMode;
import com.sysavan.stugroup.jobs.JobHost;
import com.sysavan.stugroup.host.ProgramHost;
import com.zennolia.xsrmservice.AppConfig;
import com.zennolia.xsrmservice.XSPracticeTask;
import com.zennolia.xsrmservice.XSRMPracticeResult;
import com.zennolia.xsrmservice.XSRMPracticeViewInterface;
import com.zennolia.xsrmservice.XSRMService;
import com.zennolia.xsrmservice.XSServiceEnums;
import com.zennolia.xsrmservice.holy.popupdialog.SelectPhrasePopup;

import java.util.Arrays;
import java.util.Collections;
import java.util.function.IntConsumer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** The recognised practice pages on PracticeScreen2: the piece loads, a performance on the MIDI keyboard is judged and reported. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = ProgramHost.SCREEN)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PerformJobsTest {
    /** App.onCreate, run before each test, reads the resource address: the backend runs before it. */
    @BeforeClass
    public static void backend() {
        ProgramHost.INSTANCE.startBackend();
        SdkHost.midiService();
    }

    /** The lesson's practice screen a test opened, left after it. */
    private JobHost.Practice practice;

    /** MIDI input off again (AppConfig outlives each test's App), so the next test's session opens the keyboard. */
    @After
    public void midiOff() {
        if (practice != null) practice.leave();
        XSRMService.setUseMidiKeyboard(false, null);
        AppConfig.forceRefresh = false;
    }

    /** The page's board holds the piece's 4 notes and, for the performance pages, its start button shows. */
    static <T extends PracticeScreen2> T ready(SdkHost host, XSRMPracticeViewInterface page, Class<T> type, boolean start) {
        assertNotNull(page);
        page.setResultDelegate(host);
        T view = type.cast(page);
        SdkHost.until("score board loaded", () -> {
            PracticeScoreView board = SdkHost.find(host.layout, PracticeScoreView.class);
            return board != null && board.allNotes != null && board.allNotes.size() == 4;
        });
        if (start) SdkHost.until("start button shown", () -> view.startButton.getVisibility() == View.VISIBLE);
        return view;
    }

    /**
     * The user's input for a performance on a MIDI keyboard (an electronic piano, post-judged), and the keyboard
     * opened (connectKeyboard).
     */
    static void midiKeyboard(SdkHost host) {
        XSRMService.setInstrumentMode(XSServiceEnums.InstrumentType.XS_Electronic_Piano_POST.ordinal());
        assertTrue(XSRMService.setUseMidiKeyboard(true, host.activity));
        SdkHost.connectKeyboard();
    }

    /** Start, play the keys, stop: the result the page reports to the delegate. */
    static XSRMPracticeResult perform(SdkHost host, PracticeScreen2 page, int... keys) {
        midiKeyboard(host);
        page.startButton.performClick();
        SdkHost.until("recognising", XSRMService::isListening);
        SdkHost.play(400, keys);
        SdkHost.idle(1500);
        page.startButton.performClick();
        SdkHost.until("result reported", () -> !host.results.isEmpty());
        return host.results.get(0);
    }

    @Test
    public void performancePageJudgesThePiece() {
        SdkHost host = new SdkHost();
        PracticeView2 page = ready(host, XSRMService.createMusicPerformAIView(host.activity, host.layout, SdkHost.BOOK, SdkHost.PIECE, 0), PracticeView2.class, true);
        XSRMPracticeResult result = perform(host, page, 60, 62, 64, 60);
        assertEquals(SdkHost.BOOK, result.book_id);
        assertEquals(SdkHost.PIECE, result.piece_id);
    }

    @Test
    public void rightTakeScoresAboveAWrongTake() {
        SdkHost host = new SdkHost();
        PracticeView2 page = ready(host, XSRMService.createMusicPerformAIView(host.activity, host.layout, SdkHost.BOOK, SdkHost.PIECE, 0), PracticeView2.class, true);
        XSRMPracticeResult right = perform(host, page, 60, 62, 64, 60);
        host.results.clear();
        SdkHost.idle(1500);
        XSRMPracticeResult wrong = perform(host, page, 60, 63, 65, 61);
        assertEquals(0, right.error);
        assertTrue(right.total_score > wrong.total_score);
    }

    @Test
    public void teachingPerformancePageIsReady() {
        SdkHost host = new SdkHost();
        ready(host, XSRMService.createTeachingMusicPerformAIView(host.activity, host.layout, SdkHost.BOOK, SdkHost.PIECE, 0), MusicPerformAiPage.class, true);
    }

    @Test
    public void rangePageKeepsItsHandMode() {
        SdkHost host = new SdkHost();
        RangePracticeView page = ready(host, XSRMService.createMusicPerformRangeView(host.activity, host.layout, SdkHost.BOOK, SdkHost.PIECE, 2), RangePracticeView.class, false);
        // Once ready the page asks for the range's first note (selection mode 1) before the start button shows
        SdkHost.until("range selection asked", () -> page.selectionMode == 1);
        assertEquals(View.GONE, page.startButton.getVisibility());
        assertEquals(2, page.handMode);
    }

    @Test
    public void homeworkPageTakesItsTaskRounds() {
        SdkHost host = new SdkHost();
        XSPracticeTask task = new XSPracticeTask();
        task.hand_mode = 2;
        task.practiced_count = 1;
        task.total_count = 3;
        HomeworkPracticeView page = ready(host, XSRMService.createMusicPerformTaskView(host.activity, host.layout, SdkHost.BOOK, SdkHost.PIECE, Collections.singletonList(task)), HomeworkPracticeView.class, true);
        assertEquals(1, page.practicedCount);
        assertEquals(3, page.totalCount);
    }

    @Test
    public void phrasePromotePageSelectsAPhrase() {
        SdkHost host = new SdkHost();
        PhrasePromoteAIPage page = ready(host, XSRMService.createPhrasePromoteAIView(host.activity, host.layout, SdkHost.BOOK, SdkHost.PIECE), PhrasePromoteAIPage.class, false);
        SdkHost.until("phrase selector shown", () -> page.popupHolder.popup instanceof SelectPhrasePopup);
        RecyclerView list = ReflectionHelpers.getField(page.popupHolder.popup, "recyclerView");
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        assertEquals(page.trackList.size(), adapter.getItemCount());
        // The user taps the first phrase: the page takes it and offers its start button
        adapter.getOnItemClickListener().onItemClick(adapter, null, 0);
        SdkHost.idle(500);
        assertEquals(View.VISIBLE, page.startButton.getVisibility());
    }

    /**
     * One take on the lesson's 演奏 page as a user plays it: the start button (开始弹奏) once it shows, each key played,
     * the button again (结束弹奏); the score, completeness and intonation the screen then saved.
     */
    public static double[] take(JobHost.Practice p, IntConsumer play, int... keys) {
        PracticeView2 page = (PracticeView2) p.getScreen().get().xsrmPracticeView;
        SdkHost.until("start button shown", () -> page.startButton.getVisibility() == View.VISIBLE && !XSRMService.isListening());
        int saved = p.saved().size();
        page.startButton.performClick();
        SdkHost.until("recognising", XSRMService::isListening);
        for (int key : keys) play.accept(key);
        SdkHost.idle(1500);
        page.startButton.performClick();
        SdkHost.until("take saved", () -> p.saved().size() > saved);
        JsonObject details = p.saved().get(0);
        return new double[] {details.get("score").getAsDouble(), details.get("complete").getAsDouble(), details.get("intonation").getAsDouble()};
    }

    /**
     * The lesson list's 演奏 (acoustic piano, post-judged) on the microphone: the keys struck 0.7 s apart (as the
     * microphone reads), each a tone that decays; the right take completes at least three notes in four, a wrong none.
     */
    @Test
    public void lessonPerformanceScoresARightMicrophoneTakeAboveAWrongOne() {
        JobHost.Practice p = practice = new JobHost.Practice(3, SdkHost.PIECE, XSInstrumentMode.XS_Acoustic_Piano_POST, false);
        IntConsumer strike = key -> {
            SdkHost.until("0.7 s since the last key (or the start)", () -> p.getMicrophone().sounded() >= 0.7);
            p.getMicrophone().strike(key);
            SdkHost.until("0.7 s of the key heard", () -> p.getMicrophone().sounded() >= 0.7);
        };
        double[] right = take(p, strike, 60, 62, 64, 60);
        double[] wrong = take(p, strike, 65, 67, 59, 71);
        assertTrue(Arrays.toString(right) + " " + Arrays.toString(wrong), right[0] > wrong[0] && right[1] >= 75 && wrong[1] == 0);
    }
}
