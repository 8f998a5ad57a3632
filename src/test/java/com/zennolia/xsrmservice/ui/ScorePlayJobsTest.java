/*
 * Checks each score-play page built on ScorePracticeView2, plus two pages opened from the lesson
 * list through JobHost.Practice. loaded is the common entry point: it sets the host as result
 * delegate and waits for the board to hold the piece's 4 notes. For free-play pages it also waits
 * for the accompaniment player to report a duration, then returns the page cast to the caller's
 * type. Tests then drive the page directly with clicks, MIDI events, onMessage rounds and
 * broadcast commands. They read back the page's fields, the files it wrote, or the results the
 * host collects. The class starts the backend and the host MIDI service once.
 */
package com.zennolia.xsrmservice.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.widget.SeekBar;

import com.sysavan.stugroup.data.sdk.XSServiceEnums;
import com.sysavan.stugroup.host.ProgramHost;
import com.sysavan.stugroup.jobs.JobHost;
import com.zennolia.xsrmservice.R;
import com.zennolia.xsrmservice.XSPracticeTask;
import com.zennolia.xsrmservice.XSRMPracticeResult;
import com.zennolia.xsrmservice.XSRMPracticeViewInterface;
import com.zennolia.xsrmservice.XSRMService;
import com.zennolia.xsrmservice.detect.CacheCleaner;
import com.zennolia.xsrmservice.json.BCScrollScoreCmd;
import com.zennolia.xsrmservice.json.BCSyncPlayCmd;
import com.zennolia.xsrmservice.json.StuInfo;
import com.zennolia.xsrmservice.midi.NoteOffEvent;
import com.zennolia.xsrmservice.midi.NoteOnEvent;

import java.io.File;
import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The score-play pages on ScorePracticeView2: free play, real, unison, annotate, task, teaching 21-Jan and selection pages. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = ProgramHost.SCREEN)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScorePlayJobsTest {
    @BeforeClass
    public static void backend() {
        ProgramHost.INSTANCE.startBackend();
        SdkHost.midiService();
    }

    /** The page's board gets the piece's 4 notes from the resource host; its tool bar has a start button; free-play pages load the accompaniment. */
    static <T extends ScorePracticeView2> T loaded(SdkHost host, XSRMPracticeViewInterface page) {
        assertNotNull(page);
        page.setResultDelegate(host);
        // The board and its note list are null-checked because neither may exist yet when the
        // polling begins.
        SdkHost.until("score board loaded", () -> {
            PracticeScoreView board = SdkHost.find(host.layout, PracticeScoreView.class);
            return board != null && board.allNotes != null && board.allNotes.size() == 4;
        });
        // This cast to T is unchecked. A caller that names the wrong page type gets its
        // ClassCastException where it assigns the result, not here.
        @SuppressWarnings("unchecked") T view = (T) page;
        assertNotNull(view.startButton);
        if (view instanceof PracticeFreePlayActivity) { // and its accompaniment, loaded on lesson ready
            SdkHost.until("accompaniment in the session", () -> view.player != null && view.player.getDuration() > 0);
        }
        return view;
    }

    @Test
    public void freePlayPageCountsItsRoundsToTheCompletionPopup() {
        SdkHost host = new SdkHost();
        PracticeFreePlayActivity page = loaded(host, XSRMService.createScorePlaySvg21JanView(host.activity, host.layout, SdkHost.BOOK, SdkHost.PIECE, 0));
        // With 2 rounds set, the session's report after start makes practicedCount 1: started, but
        // not all rounds done. onMessage(null) then counts round 2 of 2, which sets allRoundsDone,
        // and after a 300 ms idle completionState is -1.
        page.setTotalPlayCount(2);
        page.startButton.performClick();
        SdkHost.until("the session reports the round", () -> page.practicedCount == 1);
        assertTrue(page.started);
        assertFalse(page.allRoundsDone);
        page.onMessage(null);
        assertTrue(page.allRoundsDone);
        SdkHost.idle(300);
        assertTrue(page.completionState == -1); // the free-complete popup is up
    }

    /** The real page's take: the session's MIDI reports of the played keys are written as .mid at the result and rendered to .wav. */
    @Test
    public void realPageRendersItsTakeToWav() {
        SdkHost host = new SdkHost();
        ScorePlayRealPage page = loaded(host, XSRMService.createScorePlaySvgRealView(host.activity, host.layout, SdkHost.BOOK, SdkHost.PIECE, 0));
        int[] keys = {60, 62, 64, 60};
        // Note i goes on at i*500 and i*0.5 s and off 400 later, with velocity 90 on and 0 off.
        // Key 60 sounds from 0 to 0.4 s, 62 from 0.5 to 0.9 s, 64 from 1.0 to 1.4 s, and 60 again
        // from 1.5 to 1.9 s.
        for (int i = 0; i < keys.length; i++) { // the session's MIDI reports of the played keys
            page.onMidiEvent(new NoteOnEvent(0, i * 500L, keys[i], 90), i * 0.5);
            page.onMidiEvent(new NoteOffEvent(0, i * 500L + 400, keys[i], 0), i * 0.5 + 0.4);
        }
        page.onPracticeResult(new XSRMPracticeResult());
        // The rendered file is found by the end of its name, _BOOK_PIECE_handMode.wav, in the
        // cache directory. listFiles returns null if that path is not a directory, which the next
        // assertion catches.
        File[] wavs = new File(CacheCleaner.getCachePath()).listFiles((d, n) -> n.endsWith("_" + SdkHost.BOOK + "_" + SdkHost.PIECE + "_" + page.handMode + ".wav"));
        assertNotNull(wavs);
        // A canonical WAV header is 44 bytes, so a longer file holds samples. listFiles gives no
        // order, so the last entry is simply one of the matches.
        assertTrue(wavs.length > 0 && wavs[wavs.length - 1].length() > 44);
    }

    /** The real page's finished practice with a key played exports the take as a clip: no share-data failure dialog. */
    @Test
    public void realPageFinishedPracticeExportsItsTake() {
        SdkHost host = new SdkHost();
        ScorePlayRealPage page = loaded(host, XSRMService.createScorePlaySvgRealView(host.activity, host.layout, SdkHost.BOOK, SdkHost.PIECE, 0));
        // One key, 60, held for 0.4 s, gives the take something to export. onPracticeDone with
        // empty lists must then leave messageDialog null.
        page.onMidiEvent(new NoteOnEvent(0, 0L, 60, 90), 0.0);
        page.onMidiEvent(new NoteOffEvent(0, 400L, 60, 0), 0.4);
        page.onPracticeDone(new XSRMPracticeResult(), new ArrayList<>(), new ArrayList<>());
        assertNull(page.messageDialog);
    }

    @Test
    public void unisonStudentPageShowsThePiece() {
        SdkHost host = new SdkHost();
        loaded(host, XSRMService.createScorePlaySvgUnisonView(host.activity, host.layout, SdkHost.BOOK, SdkHost.PIECE, 0));
    }

    /** The unison student page, stopped, plays on the teacher's sync-play (UDP on 127.0.0.1). */
    @Test
    public void unisonStudentPageStoppedPlaysOnTheTeachersSyncPlay() {
        SdkHost host = new SdkHost();
        ScorePlaySvgUnison page = loaded(host, XSRMService.createScorePlaySvgUnisonView(host.activity, host.layout, SdkHost.BOOK, SdkHost.PIECE, 0));
        // The ticket's first argument, 3, is the same value the sync command carries in tk below.
        XSRMService.setTeacherTicket(3, 1, 3, 0);
        StuInfo stu = new StuInfo();
        stu.name = "stu";
        stu.id = 7;
        // Receiver and sender use the same port, 41273, and each enable call must report success
        // before the command is sent.
        assertTrue(XSRMService.enableReceiveBroadcast(true, stu, 41273));
        assertTrue(XSRMService.enableBroadcastCommand(true, "teacher", 41273));
        SdkHost.idle(300);
        BCSyncPlayCmd sync = new BCSyncPlayCmd();
        sync.tk = 3;
        assertTrue(XSRMService.sendBroadcastCmd(sync, 0));
        SdkHost.until("playing", page::isPlaying);
        // Receiving is turned off again with the same student and port once the page is playing.
        XSRMService.enableReceiveBroadcast(false, stu, 41273);
    }

    @Test
    public void annotatePageShowsThePiece() {
        SdkHost host = new SdkHost();
        loaded(host, XSRMService.createStudentAnnotateUnisonView(host.activity, host.layout, SdkHost.BOOK, SdkHost.PIECE));
    }

    @Test
    public void taskPageCountsRoundsAndScoresTheTask() {
        SdkHost host = new SdkHost();
        XSPracticeTask task = new XSPracticeTask();
        task.task_id = 7;
        task.total_count = 2;
        RepeatPracticeView page = loaded(host, XSRMService.createScorePlaySvg21JanTaskView(host.activity, host.layout, SdkHost.BOOK, SdkHost.PIECE, task));
        // Before any round, the progress view is at most 1 wide: the ternary maps a width above 1
        // to 1, and the assertion expects 0.
        assertEquals(0, page.progressView.getLayoutParams().width > 1 ? 1 : 0);
        // After startResult, each onMessage(null) counts one round. With total_count 2, the first
        // gives 作业遍数：1/2 and the second completes all rounds.
        page.startResult();
        page.onMessage(null);
        assertEquals("作业遍数：1/2", page.playCountText.getText().toString());
        page.onMessage(null);
        assertTrue(page.allRoundsDone);
        page.dismissQueryDialog(); // the result goes out as the page is left
        SdkHost.until("task result", () -> !host.results.isEmpty());
        assertEquals(7, host.results.get(0).taskId);
        // The reported result carries the task's id, 7, and with every round done a full score of
        // 100.
        assertEquals(100.0, host.results.get(0).total_score, 0.0);
    }

    @Test
    public void teaching21JanPagesShowThePiece() {
        SdkHost host = new SdkHost();
        loaded(host, XSRMService.createTeachingScorePlaySvg21JanView(host.activity, host.layout, SdkHost.BOOK, SdkHost.PIECE, 0));
        // A second host gives the unison teacher page its own activity and layout. Its board is
        // checked through the page's scoreView field rather than looked up in a layout.
        SdkHost other = new SdkHost();
        XSRMPracticeViewInterface teach = XSRMService.createScorePlaySvgUnisonTeachView(other.activity, other.layout, SdkHost.BOOK, SdkHost.PIECE, 0);
        teach.setResultDelegate(other);
        SdkHost.until("unison teacher's board loaded", () -> ((ScorePracticeView2) teach).scoreView != null && ((ScorePracticeView2) teach).scoreView.allNotes != null && ((ScorePracticeView2) teach).scoreView.allNotes.size() == 4);
    }

    @Test
    public void selectionPagesShowThePiece() {
        SdkHost host = new SdkHost();
        loaded(host, XSRMService.onCreateScorePlayView(host.activity, host.layout, SdkHost.BOOK, SdkHost.PIECE));
        // Each page gets its own host, so the second board is looked up in its own layout.
        SdkHost svg = new SdkHost();
        loaded(svg, XSRMService.onCreateScorePlaySvgView(svg.activity, svg.layout, SdkHost.BOOK, SdkHost.PIECE));
    }

    /** A task result before the last round scores 0, and the progress bar never runs past its width. */
    @Test
    public void unfinishedTaskScoresZero() {
        SdkHost host = new SdkHost();
        XSPracticeTask task = new XSPracticeTask();
        task.total_count = 3;
        RepeatPracticeView page = loaded(host, XSRMService.createScorePlaySvg21JanTaskView(host.activity, host.layout, SdkHost.BOOK, SdkHost.PIECE, task));
        // One round of three is counted, so the result sent on leaving scores 0.
        page.startResult();
        page.onMessage(null);
        // A slot start at ten times the maximum width must still leave the bar exactly
        // progressMaxWidth wide.
        page.onSlotStart(10 * page.progressMaxWidth, 0L);
        assertEquals(page.progressMaxWidth, page.progressView.getLayoutParams().width);
        page.dismissQueryDialog();
        SdkHost.until("task result", () -> !host.results.isEmpty());
        assertEquals(0.0, host.results.get(0).total_score, 0.0);
    }

    /** 自由练习 (type 4) as the lesson list opens it (no instrument): once its board shows the piece, start plays its accompaniment. */
    @Test
    public void freePlayPageFromTheLessonListPlays() {
        // Type 4 is the free-practice page. The page is searched for in the screen's decor view on
        // each poll, because it only appears once the screen builds it.
        JobHost.Practice practice = new JobHost.Practice(4, SdkHost.PIECE, XSServiceEnums.XSInstrumentMode.XS_NO_INSTRUMENT, false);
        SdkHost.until("page shown", () -> SdkHost.find(practice.getScreen().get().getWindow().getDecorView(), PracticeFreePlayActivity.class) != null);
        PracticeFreePlayActivity page = SdkHost.find(practice.getScreen().get().getWindow().getDecorView(), PracticeFreePlayActivity.class);
        SdkHost.until("score board loaded", () -> page.scoreView != null && page.scoreView.allNotes != null && page.scoreView.allNotes.size() == 4);
        SdkHost.until("accompaniment in the session", () -> page.player != null && page.player.getDuration() > 0);
        // The start button toggles: this click plays, and the second click pauses.
        page.startButton.performClick();
        SdkHost.until("playing", page::isPlaying);
        page.startButton.performClick(); // pauses
        SdkHost.until("paused", () -> !page.isPlaying());
        practice.leave();
    }

    /** The teaching score page (type 10) played to its end shows it stopped with one round counted; start plays it again. */
    @Test
    public void teachingPagePlayedToItsEndPlaysAgain() {
        // Type 10 is the teaching score page. A non-null session info is what the test waits for
        // before starting.
        JobHost.Practice practice = new JobHost.Practice(10, SdkHost.PIECE, XSServiceEnums.XSInstrumentMode.XS_NO_INSTRUMENT, false);
        SdkHost.until("page shown", () -> SdkHost.find(practice.getScreen().get().getWindow().getDecorView(), ScorePlayView2.class) != null);
        ScorePlayView2 page = SdkHost.find(practice.getScreen().get().getWindow().getDecorView(), ScorePlayView2.class);
        SdkHost.until("accompaniment loaded", () -> XSRMService.getSessionInfo() != null);
        page.startButton.performClick();
        // Requiring a position above 2 shows that playback really advanced. The later wait for
        // isPlaying to go false therefore means the piece reached its end, not that it never
        // started.
        SdkHost.until("playing", () -> page.isPlaying() && page.player.getPosition() > 2);
        assertEquals(0, page.practicedCount);
        SdkHost.until("played to its end", () -> !page.isPlaying());
        // Playing through to the end counts exactly one round.
        assertEquals(1, page.practicedCount);
        page.startButton.performClick();
        SdkHost.until("playing again", () -> page.isPlaying() && page.player.getPosition() > 2);
        practice.leave();
    }

    /** The board fills a scroll command (as the unison teacher's page sends it) with the row in the middle of its view: the piece's one row. */
    @Test
    public void scrollCommandTellsTheRowInTheMiddleOfTheView() {
        SdkHost host = new SdkHost();
        loaded(host, XSRMService.createScorePlaySvgUnisonView(host.activity, host.layout, SdkHost.BOOK, SdkHost.PIECE, 0));
        PracticeScoreView board = SdkHost.find(host.layout, PracticeScoreView.class);
        // The command is only filled after layout, when there is one system view with a height
        // above 0. With a single row, the middle row's index sy is 0.
        SdkHost.until("board laid out", () -> board.systemViews.size() == 1 && board.systemViews.get(0).getHeight() > 0);
        BCScrollScoreCmd cmd = new BCScrollScoreCmd();
        assertTrue(board.onScrollScoreCmd(cmd));
        assertEquals(0, cmd.sy);
    }

    /** The teaching page's volume popup: dragging its bar to 80 sets the music volume to 80% of its maximum. */
    @Test
    public void teachingPageVolumeBarDraggedSetsTheVolume() {
        SdkHost host = new SdkHost();
        ScorePlayView2 page = loaded(host, XSRMService.createScorePlaySvgForTeachingView(host.activity, host.layout, SdkHost.BOOK, SdkHost.PIECE));
        page.volumeButton.performClick();
        SeekBar bar = ShadowDialog.getLatestDialog().findViewById(R.id.sbVolume);
        // The listener is called directly with fromUser true, as a drag would call it. With
        // integer division the level is 80·max/100; for example, a maximum of 15 gives 12.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 80, true);
        AudioManager audio = (AudioManager) host.activity.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(80 * audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 100, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
