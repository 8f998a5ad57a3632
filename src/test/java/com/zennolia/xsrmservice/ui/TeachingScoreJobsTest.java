/*
 * Drives the practice pages that XSRMService builds, on a Robolectric screen against a backend
 * started once for the class. Each test opens a page through open, which hands it the SdkHost as
 * result delegate and waits for its score board. The test then clicks buttons or feeds touch
 * events and polls with SdkHost.until for the outcome. The teacher tests listen on a loopback UDP
 * socket whose port goes to enableBroadcastCommand, and read the command texts the page sends
 * there.
 */
package com.zennolia.xsrmservice.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.sysavan.stugroup.host.ProgramHost;
import com.zennolia.xsrmservice.XSRMPracticeViewInterface;
import com.zennolia.xsrmservice.XSRMService;
import com.zennolia.xsrmservice.doodle.DoodleLayout;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The app's practice screen (ToSdkActivity): the teaching score pages, their accompaniment, doodles and teacher commands. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = ProgramHost.SCREEN)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TeachingScoreJobsTest {
    @BeforeClass
    public static void backend() {
        // Runs once for the class, before any test builds an SdkHost.
        ProgramHost.INSTANCE.startBackend();
    }

    /** Each page's accompaniment download ends within its test (else it ends in the next test's setup). */
    @After
    public void accompanimentLoaded() {
        SdkHost.until("accompaniment loaded", () -> XSRMService.getSessionInfo() != null);
    }

    /** A page from the factory, its board loaded with the piece's 4 notes. */
    private static <T extends ScorePracticeView2> T open(SdkHost host, XSRMPracticeViewInterface page, Class<T> type) {
        assertNotNull(page);
        page.setResultDelegate(host);
        // Polls until the page has put a PracticeScoreView with all four notes into the host
        // layout. A page of another class makes type.cast below throw ClassCastException.
        SdkHost.until("score board loaded", () -> {
            PracticeScoreView board = SdkHost.find(host.layout, PracticeScoreView.class);
            return board != null && board.allNotes != null && board.allNotes.size() == 4;
        });
        return type.cast(page);
    }

    @Test
    public void teachingPageShowsThePiece() {
        SdkHost host = new SdkHost();
        ScorePlayView2 page = open(host, XSRMService.createScorePlaySvgForTeachingView(host.activity, host.layout, SdkHost.BOOK, SdkHost.PIECE), ScorePlayView2.class);
        assertTrue(page.scoreVisible);
    }

    @Test
    public void playButtonPlaysTheAccompanimentAndPauses() {
        SdkHost host = new SdkHost();
        ScorePlayView2 page = open(host, XSRMService.createScorePlaySvgForTeachingView(host.activity, host.layout, SdkHost.BOOK, SdkHost.PIECE), ScorePlayView2.class);
        // Waits for the session info before the first click, as the @After step does, so the click
        // acts on a loaded accompaniment.
        SdkHost.until("accompaniment loaded", () -> XSRMService.getSessionInfo() != null);
        page.startButton.performClick();
        // A position above 2 shows the player has actually advanced, not merely that isPlaying has
        // turned true.
        SdkHost.until("accompaniment playing", () -> page.isPlaying() && page.player.getPosition() > 2);
        page.startButton.performClick();
        SdkHost.until("paused", () -> !page.isPlaying());
        // Pausing must freeze the position, so it is read once paused and must be the same after
        // idling 500.
        int at = page.player.getPosition();
        SdkHost.idle(500);
        assertEquals(at, page.player.getPosition());
    }

    @Test
    public void teacherDoodlesAreSavedAndLoaded() {
        SdkHost host = new SdkHost();
        ScorePlayView2 page = open(host, XSRMService.createScorePlaySvgForTeachingView(host.activity, host.layout, SdkHost.BOOK, SdkHost.PIECE), ScorePlayView2.class);
        // Turns returnMode on, so the doodle layer takes the touch events below.
        page.switchModeText.performClick();
        assertTrue(page.returnMode);
        DoodleLayout layer = page.scoreView.getDoodleLayout();
        long t = SystemClock.uptimeMillis();
        // One synthetic stroke: down at (100,100), then five moves 20 apart in time, each stepping
        // by (30,10) and reaching (250,150) at i = 5, then up at that point at t + 200. So exactly
        // one action is expected on page 0 after reloading.
        layer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int i = 1; i <= 5; i++) {
            layer.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 100 + 30 * i, 100 + 10 * i, 0));
        }
        layer.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 250, 150, 0));
        SdkHost.idle(200);
        assertTrue(layer.hasActions());
        ScorePlayView2.saveNote(page, "lesson1");
        // The saved doodles are looked for at the path buildFilePath gives for the same name with
        // the dle extension.
        File saved = new File(page.buildFilePath("lesson1", "dle"));
        assertTrue(saved.exists());

        // Clearing first makes the later count come only from what loadDoodles reads back from the
        // file.
        layer.clearDoodle();
        assertFalse(layer.hasActions());
        assertTrue(page.scoreView.loadDoodles(saved.getPath()));
        assertEquals(1, layer.getActionsOf(0).size());
    }

    @Test
    public void scorePlayForTeachShowsPageOneAndPlays() {
        SdkHost host = new SdkHost();
        ScorePlayView page = (ScorePlayView) XSRMService.onCreateScorePlayForTeachView(host.activity, host.layout, SdkHost.BOOK, SdkHost.PIECE);
        page.setResultDelegate(host);
        // Page 1 counts as shown when the score is visible, the board holds the piece's 4 notes
        // and the solo piece has one system bitmap.
        SdkHost.until("page 1 shown with its notes", () -> page.scoreVisible && page.scoreView.allNotes.size() == 4
                && page.scoreView.getSoloPiece().systemBitmaps.size() == 1);
        SdkHost.until("accompaniment loaded", () -> XSRMService.getSessionInfo() != null);
        page.startButton.performClick();
        SdkHost.until("playing", () -> page.isPlaying() && page.player.getPosition() > 2);
    }

    @Test
    public void teacherPageSendsItsCommands() throws Exception {
        SdkHost host = new SdkHost();
        // Port 0 binds any free loopback port. Each receive times out after 5 s, so a command that
        // never comes fails the test instead of hanging it.
        try (DatagramSocket students = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            students.setSoTimeout(5000);
            // The ticket's first value, 9, is what each command must carry as tk:9.
            XSRMService.setTeacherTicket(9, 1, 30, 0);
            XSRMService.enableBroadcastCommand(true, "teacher", students.getLocalPort());
            TeacherUnisonPlayer page = open(host, XSRMService.createTeacherAnnotateUnisonView(host.activity, host.layout, SdkHost.BOOK, SdkHost.PIECE), TeacherUnisonPlayer.class);
            page.pushText.performClick();
            String unison = await(students, "xs_unison{");
            // The unison command must name the ticket and the same book and piece the page was
            // opened with.
            assertTrue(unison, unison.contains(",tk:9,") && unison.contains(",bd:" + SdkHost.BOOK + ",pd:" + SdkHost.PIECE));
            page.startButton.performClick();
            assertTrue(await(students, "xs_start_play{").contains(",tk:9,"));
            // onDestroy runs inside the try, so the page is destroyed before the socket closes.
            page.onDestroy();
        }
    }

    @Test
    public void commandsWithoutATicketAreNotSent() throws Exception {
        SdkHost host = new SdkHost();
        try (DatagramSocket students = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            // Here the pass is a receive that times out after 1.5 s. Any datagram that arrives
            // sooner is reported through fail with its text.
            students.setSoTimeout(1500);
            XSRMService.enableBroadcastCommand(true, "teacher", students.getLocalPort());
            TeacherUnisonPlayer page = open(host, XSRMService.createTeacherAnnotateUnisonView(host.activity, host.layout, SdkHost.BOOK, SdkHost.PIECE), TeacherUnisonPlayer.class);
            page.pushText.performClick();
            try {
                fail("sent without a ticket: " + receive(students));
            } catch (SocketTimeoutException expected) {
            }
            page.onDestroy();
        }
    }

    /** The next command the students get that starts with prefix (others sent between are passed over). */
    private static String await(DatagramSocket socket, String prefix) throws Exception {
        String text;
        // Each receive may throw SocketTimeoutException, which ends the test when the wanted
        // command never arrives.
        do {
            text = receive(socket);
        } while (!text.startsWith(prefix));
        return text;
    }

    private static String receive(DatagramSocket socket) throws Exception {
        // A datagram longer than 4096 bytes is cut to the buffer size, and only the getLength
        // bytes received are decoded as UTF-8.
        DatagramPacket packet = new DatagramPacket(new byte[4096], 4096);
        socket.receive(packet);
        return new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
    }

    private static void fail(String message) {
        throw new AssertionError(message);
    }
}
