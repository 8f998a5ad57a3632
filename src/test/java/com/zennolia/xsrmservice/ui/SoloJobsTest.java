package com.zennolia.xsrmservice.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sysavan.stugroup.data.sdk.XSServiceEnums;
import com.sysavan.stugroup.host.ProgramHost;
import com.sysavan.stugroup.jobs.JobHost;
import com.zennolia.xsrmservice.BeatMatcher;
import com.zennolia.xsrmservice.CalibrationSample;
import com.zennolia.xsrmservice.ChannelPair;
import com.zennolia.xsrmservice.TrackInfo;
import com.zennolia.xsrmservice.XSRMPracticeResult;
import com.zennolia.xsrmservice.XSRMPracticeViewInterface;
import com.zennolia.xsrmservice.XSRMService;
import com.zennolia.xsrmservice.anim.BufferPair;
import com.zennolia.xsrmservice.render.ElementGroup;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import com.badlogic.gdx.backends.android.AndroidFragmentApplication;

import java.io.File;

import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The solo, phrase and libGDX pages on ScoreHelpScreen: they load book 9001 piece 1 and judge a run played on a MIDI keyboard. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = ProgramHost.SCREEN)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SoloJobsTest {
    /** Before App reads the resource address (stugroup.res_url). */
    @BeforeClass
    public static void backend() {
        ProgramHost.INSTANCE.startBackend();
        SdkHost.midiService();
    }

    /**
     * The solo page lays out, fetches its lesson zip from the resource host, unpacks it, reads the score into its
     * tiles and sets up the session's practice clip.
     */
    @Test
    public void soloPageFetchesItsLesson() {
        SdkHost host = new SdkHost();
        SoloPracticeView page = (SoloPracticeView) XSRMService.onCreatePracticeView(host.activity, host.layout, SdkHost.BOOK, SdkHost.PIECE, 0);
        page.setResultDelegate(host);
        awaitLesson(page);
        SdkHost.until("score read, session set up", () -> page.serviceStarted);
        assertEquals(page.currentScore.getMeasureCount(), page.scoreTiles.size());
        assertTrue(page.scoreTiles.size() > 0);
    }

    /** The phrase page likewise (its zip checked for the phrase cfg). */
    @Test
    public void phrasePageFetchesItsLesson() {
        SdkHost host = new SdkHost();
        PhrasePracticeView2 page = (PhrasePracticeView2) XSRMService.onCreatePhraseView(host.activity, host.layout, SdkHost.BOOK, SdkHost.PIECE, 1, 0);
        page.setResultDelegate(host);
        awaitLesson(page);
        assertTrue(page.startButton.getWidth() > 0); // the tool bar's buttons have the solo layout's size
    }

    /** The phrase page shows the cfg's first phrase (60 62), starts it, and a right take moves it to the next (64 60,
     *  ending on its end beat), played to the end. */
    @Test
    public void phrasePagePlaysItsFirstPhraseThenTheNext() {
        SdkHost host = new SdkHost();
        XSRMService.setUseMidiKeyboard(true, host.activity);
        SdkHost.connectKeyboard();
        PhrasePracticeView2 page = (PhrasePracticeView2) XSRMService.onCreatePhraseView(host.activity, host.layout, SdkHost.BOOK, SdkHost.PIECE, -1, 0);
        page.setResultDelegate(host);
        SdkHost.until("first phrase shown", () -> page.practiceReady);
        assertEquals(2, page.activeTracks.size());
        page.startButton.performClick();
        SdkHost.until("listening", XSRMService::isListening);
        SdkHost.play(600, 60, 62);
        SdkHost.until("next phrase", () -> page.phraseIndex == 1 && XSRMService.isListening());
        assertTrue(host.results.get(0).total_score == 100 && !host.results.get(0).all_finished);
        assertEquals(2, page.activeTracks.size());
        SdkHost.until("the next note hinted after 3 s unplayed", () -> page.hintTimer == null);
        SdkHost.play(600, 64, 60); // the last phrase, which ends on its end beat at the piece's last note
        SdkHost.until("last phrase played", () -> host.results.size() == 2);
        assertTrue(host.results.get(1).all_finished);
        XSRMService.stopRecognize(false); // the page is left, the MIDI setting off again for the tests after
        XSRMService.setUseMidiKeyboard(false, null);
    }

    /** Lays the page out (its resource check starts the lesson download) and waits for the zip to be unpacked. */
    private static void awaitLesson(PracticeView page) {
        // the folder is the lesson's once the factory's post has run initPractice
        SdkHost.until("lesson unpacked", () -> new File(page.getLessonFolder(), SdkHost.PIECE + ".svg").isFile());
        SdkHost.idle(300); // the page reads it (the download's end) within this test
    }

    /**
     * The solo judging: a key heard on its note's slot passes the note, a wrong key there fails it as a wrong pitch,
     * a note nothing was heard for is missed; the score follows.
     */
    @Test
    public void soloRunJudgesWrongAndMissedKeys() {
        SdkHost host = new SdkHost();
        SoloPracticeView page = new SoloPracticePanel(host.activity);
        int[] keys = {39, 41, 43, 39}; // key indexes (MIDI 60 62 64 60 less 21)
        for (int i = 0; i < keys.length; i++) {
            ChannelPair tile = new ChannelPair(0);
            tile.first = new BeatMatcher();
            tile.first.offset = i * 1000;
            tile.first.pendingPitches.add(keys[i]);
            tile.first.beatPitches.put(keys[i], new ElementGroup());
            for (int slot = 0; slot < 7; slot++) page.tileMap.put(i * 40 + slot, tile);
            page.uniqueTiles.add(tile);
        }
        page.scoreTiles.add(new ScoreTileView(host.activity, 0, 0));
        page.startTimeMillis = 0;
        hear(page, 0, 39);
        hear(page, 1000, 41);
        hear(page, 2000, 44); // a wrong key for 64; the last 60 is never played
        XSRMPracticeResult result = new XSRMPracticeResult();
        page.computeScore(result);
        assertEquals(75, result.completeness); // 3 of 4 notes played
        assertEquals(50, result.pitch_accuracy); // 2 of the 3 played notes right
        assertTrue(result.total_score < 75);

        page.uniqueTiles.get(2).first.pendingPitches.clear(); // the third note matched after all: all but the last
        page.computeScore(result);
        assertEquals(75, result.pitch_accuracy);
    }

    private static void hear(SoloPracticeView page, long time, int key) {
        TrackInfo frame = new TrackInfo();
        frame.startTime = time;
        CalibrationSample sample = new CalibrationSample();
        sample.key = key;
        frame.notes.add(sample);
        page.onTrackInfo(frame);
    }

    /**
     * The waterfall page (book 9001 piece 2: two lead-in measures, eight notes, four tail measures) lays out and its
     * libGDX fragment runs the scene on the host's GL thread; once started, the notes fall, a wrong key played on the
     * MIDI keyboard is not judged a hit, the right keys are and raise the score.
     */
    @Test
    public void waterfallPageReachesItsScene() {
        RelativeLayout layout = gdxHost();
        XSRMService.setUseMidiKeyboard(true, (Activity) layout.getContext());
        SdkHost.connectKeyboard();
        WaterfallCommonView_gdx page = (WaterfallCommonView_gdx) XSRMService.createNoteLearningWaterfallView((Activity) layout.getContext(), layout, SdkHost.BOOK, 2);
        SdkHost.until("scene shown", () -> page.renderer != null && page.renderer.getApplicationListener() != null && ((RhythmRenderer) page.renderer.getApplicationListener()).ready);
        RhythmRenderer scene = (RhythmRenderer) page.renderer.getApplicationListener();
        SdkHost.until("key tracks and tiles built", () -> scene.notes.size() == 88 && scene.measures.size() > 0);
        page.startButton.performClick();
        XSRMPracticeResult result = new XSRMPracticeResult();
        for (int i = 0; i < 2; i++) {
            SdkHost.until("a note waiting at the keyboard", () -> scene.missableNotes.size() > 0);
            int key = scene.missableNotes.keyAt(0) + 21, hits = page.bufferPairs.size();
            page.computeScore(result);
            double score = result.total_score;
            SdkHost.play(300, key + 1);
            SdkHost.until("wrong key judged", scene.pendingTouches::isEmpty);
            assertEquals(hits, page.bufferPairs.size());
            SdkHost.play(300, key);
            SdkHost.until("hit", () -> page.bufferPairs.size() == hits + 1);
            page.computeScore(result);
            assertTrue(result.total_score > score);
        }
        page.startButton.performClick(); // stops
        XSRMService.stopRecognize(false);
        XSRMService.setUseMidiKeyboard(false, null);
    }

    /**
     * The freestyle bubble page likewise: once laid out it starts, and its scene's 88 keys are built on the host's GL
     * thread; with the MIDI keyboard on, its start button starts the practice (the session plays its clip and reports
     * the clip's start), and keys played make the scene's bubbles (free play: no score, no wrong key).
     */
    @Test
    public void bubblePageReachesItsScene() {
        RelativeLayout layout = gdxHost();
        XSRMService.setUseMidiKeyboard(true, (Activity) layout.getContext());
        SdkHost.connectKeyboard();
        BubbleRiseCommonView_gdx page = (BubbleRiseCommonView_gdx) XSRMService.createFreestyleBubbleRiseView((Activity) layout.getContext(), layout);
        SdkHost.until("scene keys built", () -> page.serviceStarted && page.noteSprites.size() == 88);
        page.startButton.performClick();
        SdkHost.until("started", () -> page.practicing);
        GameWorld scene = (GameWorld) page.controller.getApplicationListener();
        SdkHost.until("the scene's buttons slid away", () -> scene.phase == 0); // keys are ignored till then
        SdkHost.play(300, 60, 64);
        SdkHost.until("bubbles for the keys played", () -> scene.activeHolds.size() == 2);
        page.startButton.performClick(); // stops
        XSRMService.stopRecognize(false);
        XSRMService.setUseMidiKeyboard(false, null);
    }

    /** Like the app's practice activities (ToSdkStuActivity): a FragmentActivity taking the libGDX fragment's callbacks. */
    public static class GdxActivity extends FragmentActivity implements AndroidFragmentApplication.Callbacks {
        @Override
        public void exit() {
        }
    }

    /** The gdx pages put their libGDX fragment into the host layout: an app's FragmentActivity, the layout with an id. */
    private static RelativeLayout gdxHost() {
        FragmentActivity activity = Robolectric.buildActivity(GdxActivity.class).setup().get();
        RelativeLayout layout = new RelativeLayout(activity);
        layout.setId(View.generateViewId());
        activity.setContentView(layout, new ViewGroup.LayoutParams(1280, 800));
        SdkHost.idle(200);
        return layout;
    }

    /**
     * The solo waterfall (type 5) as the lesson list opens it, book 9001 piece 2 on the MIDI keyboard: once started,
     * the notes keep falling past the first measure (the practice runs for the piece), and a key played while its
     * note is at the keyboard is judged a hit.
     */
    @Test
    public void soloWaterfallFromTheLessonListHitsAFallingNote() {
        JobHost.Practice practice = new JobHost.Practice(5, 2, XSServiceEnums.XSInstrumentMode.XS_Acoustic_Piano_REAL, true);
        View screen = practice.getScreen().get().getWindow().getDecorView();
        SdkHost.until("scene shown", () -> {
            KeyboardWaterfallView page = SdkHost.find(screen, KeyboardWaterfallView.class);
            return page != null && page.renderer != null && page.renderer.getApplicationListener() != null
                    && ((RhythmRenderer) page.renderer.getApplicationListener()).ready;
        });
        KeyboardWaterfallView page = SdkHost.find(screen, KeyboardWaterfallView.class);
        RhythmRenderer scene = (RhythmRenderer) page.renderer.getApplicationListener();
        SdkHost.until("key tracks and tiles built", () -> scene.notes.size() == 88 && scene.measures.size() > 0);
        page.startButton.performClick();
        SdkHost.until("notes falling past the first measure", () -> scene.playhead > 4 * scene.beatLength);
        SdkHost.until("a note hit", () -> {
            int key = -1;
            synchronized (scene) {
                if (scene.hittableNotes.size() > 0) key = scene.hittableNotes.keyAt(0) + 21;
            }
            if (key > 0) SdkHost.play(100, key);
            for (int i = 0; i < page.bufferPairs.size(); i++) {
                BufferPair pair = page.bufferPairs.valueAt(i);
                for (BufferPair.Buffer hand : new BufferPair.Buffer[] {pair.first, pair.second}) {
                    if (hand != null && (hand.ready > 0 || hand.locked)) return true; // judged 3/4 or 0
                }
            }
            return false;
        });
        page.startButton.performClick(); // stops
        practice.leave();
    }
}
