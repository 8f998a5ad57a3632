package com.zennolia.xsrmservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.media.midi.MidiDeviceInfo;
import android.view.MotionEvent;
import android.view.View;

import com.sysavan.stugroup.host.ProgramHost;
import com.zennolia.xsrmservice.detect.CacheCleaner;
import com.zennolia.xsrmservice.doodle.DoodleLayout2;
import com.zennolia.xsrmservice.json.BCUnisonCmd;
import com.zennolia.xsrmservice.json.StuInfo;
import com.zennolia.xsrmservice.midi.MidiEvent;
import com.zennolia.xsrmservice.midi.NoteOnEvent;
import com.zennolia.xsrmservice.model.AudioChunk;
import com.zennolia.xsrmservice.model.SoloPiece;
import com.zennolia.xsrmservice.ui.SdkHost;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** XSRMService's jobs that are not practice pages: lifecycle, MIDI, recordings, unison, doodle, voice, hand mode. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = ProgramHost.SCREEN)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServiceJobsTest {
    /** The app delegate's callbacks (App's own is replaced for the test). */
    static class AppDelegate implements XSRMServiceAppDelegate, UnisonStudentDelegate {
        /**
         * A synchronized list, so the service's callbacks can add while SdkHost.until reads it
         * from the test. Each entry is a short text the tests match exactly, such as "ready 5
         * 77_take.mp3".
         */
        final List<String> calls = Collections.synchronizedList(new ArrayList<>());

        @Override
        public void onRecordingReady(long start_ms, String recording, String note_track) {
            // The note track is not recorded; only the start and the recording name take part in
            // the match.
            calls.add("ready " + start_ms + " " + recording);
        }

        @Override
        public void startPlayInUnison(int subsection, int phrase_id, int start_time) {
            // The three arguments are joined with spaces. The unison test sends pm 2 and bd 4,
            // then waits for "unison 2 4 0".
            calls.add("unison " + subsection + " " + phrase_id + " " + start_time);
        }

        @Override
        public void setCallTimeLeft(String timeText) {
            // The text is kept as received; the unison test expects the JSON that follows the
            // xs_book_info prefix.
            calls.add("time " + timeText);
        }
    }

    /** The resource host and the students' address (this machine) are set before App reads them. */
    @BeforeClass
    public static void settings() {
        ProgramHost.INSTANCE.startBackend();
        SdkHost.midiService();
        // The loopback address lets the teacher and student ends of the unison test, both set up
        // in this process, reach each other.
        System.setProperty("stugroup.broadcast_address", "127.0.0.1");
        // Chained assignment gives all three base URLs the same resource-host value.
        AppConfig.baseUrl = AppConfig.practiceBaseUrl = AppConfig.voiceBaseUrl = System.getProperty("stugroup.res_url");
    }

    @Test
    public void lifecycleValidatesAndDestroys() {
        SdkHost host = new SdkHost();
        // Building SdkHost leaves the service validated, which this first assertion relies on.
        assertTrue(XSRMService.isValidated());
        XSRMService.destroy();
        assertFalse(XSRMService.isValidated());
        final String[] answer = new String[1];
        XSValidateListener listener = new XSValidateListener() {
            @Override public void onSuccess(String message) { answer[0] = "ok"; }
            @Override public void onFailure(String message) { answer[0] = "fail"; }
        };
        // After destroy, validation fails whatever the key. validate answers the listener before
        // returning, since answer[0] is read straight after.
        XSRMService.validate("any key", listener);
        assertEquals("fail", answer[0]);
        // Giving the service an activity again is what turns the same key into a success.
        XSRMService.create(host.activity);
        XSRMService.validate("any key", listener);
        assertEquals("ok", answer[0]);
        assertTrue(XSRMService.isValidated());
    }

    /** A practice page's listener: the keys the session hears. */
    static PlayerListener listener(List<Integer> keys) {
        // A dynamic proxy answers every PlayerListener method, so no other method needs writing.
        // Only onNoteOn is recorded, and only its first argument.
        return (PlayerListener) Proxy.newProxyInstance(PlayerListener.class.getClassLoader(), new Class<?>[] {PlayerListener.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("onNoteOn")) keys.add((Integer) args[0]);
                    // Methods returning boolean answer false; all others answer null.
                    return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                });
    }

    /** The host's keyboard is listed, selected through the service and opened by the SDK; its keys reach the session. */
    @Test
    public void midiKeyboardNotesReachTheSession() throws Exception {
        SdkHost host = new SdkHost();
        // The first listed device is the host's keyboard, whose product property reads "Keyboard".
        MidiDeviceInfo keyboard = XSRMService.getMidiDeviceInfos().get(0);
        assertEquals("Keyboard", keyboard.getProperties().getString(MidiDeviceInfo.PROPERTY_PRODUCT));
        // Order matters here: MIDI input is switched on and the device selected before
        // connectKeyboard. After that the keyboard is the current device.
        assertTrue(XSRMService.setUseMidiKeyboard(true, host.activity));
        assertTrue(XSRMService.selectMidiDeviceInfo(keyboard));
        SdkHost.connectKeyboard();
        assertEquals(keyboard, XSRMService.getCurrMidiDeviceInfo());
        try {
            List<Integer> keys = new ArrayList<>();
            XSRMService.setResultListener(listener(keys));
            assertTrue(XSRMService.setInstrumentMode(XSServiceEnums.InstrumentType.XS_Electronic_Piano_REAL.ordinal()));
            assertTrue(XSRMService.startSoloPiece(piece()));
            XSRMService.startRecognize();
            // Keys 60 and 62 go out on the keyboard, and the listener must hear both in that
            // order.
            SdkHost.play(100, 60, 62);
            SdkHost.until("notes heard", () -> keys.size() == 2);
            assertEquals(Arrays.asList(60, 62), keys);
        } finally {
            // Switching MIDI input off answers false here. forceRefresh is reset so the class's
            // later tests see it false.
            assertFalse(XSRMService.setUseMidiKeyboard(false, host.activity));
            AppConfig.forceRefresh = false;
        }
    }

    /** A SysEx shorter than six bytes (the pedal's without its value) is no pedal, whatever time its packet carries. */
    @Test
    public void midiShortSysExIsNoPedal() throws Exception {
        SdkHost host = new SdkHost();
        assertTrue(XSRMService.setUseMidiKeyboard(true, host.activity));
        assertTrue(XSRMService.selectMidiDeviceInfo(XSRMService.getMidiDeviceInfos().get(0)));
        SdkHost.connectKeyboard();
        try {
            List<String> heard = Collections.synchronizedList(new ArrayList<>());
            XSRMService.setResultListener((PlayerListener) Proxy.newProxyInstance(PlayerListener.class.getClassLoader(),
                    new Class<?>[] {PlayerListener.class}, (proxy, method, args) -> {
                        if (method.getName().equals("onNoteOn") || method.getName().equals("onSustain")) heard.add(method.getName());
                        return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                    }));
            assertTrue(XSRMService.startSoloPiece(piece()));
            XSRMService.startRecognize();
            // The timestamp is the current nanoTime with its low byte replaced by 0xf7, the same
            // value as the SysEx's last byte. The message has five bytes, one short of the six a
            // pedal needs.
            SdkHost.send((System.nanoTime() & ~0xffL) | 0xf7, (byte) 0xf0, (byte) 0x70, (byte) 0x00, (byte) 0x01, (byte) 0xf7);
            // The short SysEx is given time to be handled before the key. The final list then
            // shows whether it raised onSustain.
            SdkHost.idle(20);
            SdkHost.play(100, 60);
            SdkHost.until("key heard", () -> heard.contains("onNoteOn"));
            // Exactly one entry, so the short SysEx produced no onSustain.
            assertEquals(Arrays.asList("onNoteOn"), heard);
        } finally {
            assertFalse(XSRMService.setUseMidiKeyboard(false, host.activity));
            AppConfig.forceRefresh = false;
        }
    }

    /** Book 9001 piece 1 as the resource host serves it. */
    static SoloPiece piece() throws Exception {
        // Builds the URL res_url/hbjpt/data/<BOOK>/<PIECE>.json. try-with-resources closes the
        // stream, and parse must answer true.
        URL url = new URL(System.getProperty("stugroup.res_url") + "/hbjpt/data/" + SdkHost.BOOK + "/" + SdkHost.PIECE + ".json");
        try (InputStream in = url.openStream()) {
            SoloPiece piece = new SoloPiece();
            assertTrue(piece.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
            return piece;
        }
    }

    @Test
    public void recordingsAndTestCasesRoundTrip() throws Exception {
        new SdkHost();
        // A saved recording loads back, while a name that was never saved fails to load.
        assertTrue(XSRMService.saveRecording("case1.xml", "case1.wav"));
        assertTrue(XSRMService.loadRecording("case1.xml"));
        assertFalse(XSRMService.loadRecording("missing.xml"));
        // A piece and a listener are set up before saveExercise is called.
        assertTrue(XSRMService.startSoloPiece(piece()));
        XSRMService.setResultListener(listener(new ArrayList<>()));
        List<MidiEvent> events = new ArrayList<>();
        events.add(new NoteOnEvent(0, 10, 60, 90));
        assertTrue(XSRMService.saveExercise("case2.xml", "case2.wav", events));
        // A silent 512-sample chunk is enough to write the third case.
        assertTrue(XSRMService.saveRecordingList("case3.xml", "case3.wav", Collections.singletonList(new AudioChunk(new short[512], 0))));
        for (String name : new String[] {"case1.xml", "case2.xml", "case3.xml"}) {
            // File.length answers 0 for a missing file, so this checks that each file exists and
            // has content.
            assertTrue(name, new File(CacheCleaner.getCachePath(), name).length() > 0);
        }
    }

    @Test
    public void recorderConvertsRecordingAndTellsTheApp() throws Exception {
        new SdkHost();
        AppDelegate app = new AppDelegate();
        XSRMService.setAppDelegate(app);
        File dir = new File(XSRMService.getRecordingDir());
        dir.mkdirs();
        // Writes 16000 big-endian 16-bit samples of a sine at amplitude 8000 as a raw .xss file
        // whose name starts with 77.
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(dir, "77_take.xss")))) {
            for (int i = 0; i < 16000; i++) out.writeShort((int) (8000 * Math.sin(i / 10.0)));
        }
        // The app is then told "ready 5 77_take.mp3". The .xss turns into an .mp3 with the same
        // stem, and the first id comes back as start_ms.
        XSRMService.setRecordingIds(5, 77);
        SdkHost.until("recording ready", () -> app.calls.contains("ready 5 77_take.mp3"));
        assertTrue(new File(dir, "77_take.mp3").length() > 0);
    }

    /** Playback placed a minute in lands on the block a minute in (4096 frames at 44100 Hz). */
    @Test
    public void playbackPlacedAMinuteInLandsThere() {
        new SdkHost();
        // 60000 ms at 44100 Hz is 2,646,000 frames. In 4096-frame blocks that is 645.99…, which
        // integer division cuts to 645.
        assertTrue(XSRMService.setRecorderOption(true, 60000));
        assertEquals(60 * 44100 / 4096, XSRMService.getRecordingFormat());
    }

    @Test
    public void unisonCommandReachesTheStudent() {
        new SdkHost();
        AppDelegate app = new AppDelegate();
        XSRMService.setAppDelegate(app);
        // The student side holds ticket 3. A command with tk 3 reaches the delegate, while one
        // with tk 4 must never show as "unison 9".
        XSRMService.setTeacherTicket(3, 1, 3, 0);
        StuInfo stu = new StuInfo();
        stu.name = "stu";
        stu.id = 7;
        // Receiving and sending share one port, so the student end hears this process's own
        // teacher broadcasts.
        assertTrue(XSRMService.enableReceiveBroadcast(true, stu, 41269));
        assertTrue(XSRMService.setUnisonStudentDelegate(app));
        assertTrue(XSRMService.enableBroadcastCommand(true, "teacher", 41269));
        // Idles 300 ms before any command is sent, so both broadcast ends have run their setup.
        SdkHost.idle(300);
        BCUnisonCmd other = new BCUnisonCmd();
        other.tk = 4; // another teacher's class: dropped
        other.pm = 9;
        assertTrue(XSRMService.sendBroadcastCmd(other, 0));
        BCUnisonCmd cmd = new BCUnisonCmd();
        cmd.tk = 3;
        cmd.pm = 2;
        cmd.bd = 4;
        assertTrue(XSRMService.sendBroadcastCmd(cmd, 0));
        // A raw command: the text after the xs_book_info prefix reaches setCallTimeLeft unchanged.
        assertTrue(XSRMService.broadcastCommand("xs_book_info{\"t\":\"05:00\"}"));
        SdkHost.until("unison start", () -> app.calls.contains("unison 2 4 0"));
        SdkHost.until("time left", () -> app.calls.contains("time {\"t\":\"05:00\"}"));
        // Checked only after the tk 3 command arrived, which gave the dropped tk 4 command, sent
        // first, its chance to show.
        assertFalse(app.calls.toString(), app.calls.toString().contains("unison 9"));
        XSRMService.enableReceiveBroadcast(false, stu, 41269);
    }

    @Test
    public void doodleViewDrawsAStroke() {
        SdkHost host = new SdkHost();
        // The view is laid out at 1280×800 and idled before any touch reaches it.
        View doodle = XSRMService.createDoodleView(host.activity, "doodle", host);
        assertTrue(doodle instanceof DoodleLayout2);
        host.layout.addView(doodle, 1280, 800);
        SdkHost.idle(200);
        long t = android.os.SystemClock.uptimeMillis();
        // One gesture, down then move then up, from (100,100) to (300,200) at 20 ms steps.
        doodle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        doodle.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 150, 0));
        doodle.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 300, 200, 0));
        SdkHost.idle(100);
        // That single stroke is one action on page 0.
        assertEquals(1, ((DoodleLayout2) doodle).getPageActions(0).size());
    }

    @Test
    public void voicePracticeReportsToADelegateSetAfterTheFactory() {
        SdkHost host = new SdkHost();
        // baseUrl and dataDir are restored in finally, whatever the voice page leaves in them.
        String baseUrl = AppConfig.baseUrl;
        String dataDir = AppConfig.dataDir;
        try {
            XSRMPracticeViewInterface page = XSRMService.onCreateVoicePractice(0, SdkHost.BOOK, SdkHost.PIECE);
            // The delegate is set only after the factory call, and reports still reach it: the
            // first download status carries SdkHost.BOOK.
            page.setResultDelegate(host);
            SdkHost.until("download status", () -> !host.statuses.isEmpty());
            assertEquals(SdkHost.BOOK, host.statuses.get(0).book_id);
        } finally {
            AppConfig.baseUrl = baseUrl;
            AppConfig.dataDir = dataDir;
        }
    }

    @Test
    public void handModeComesFromThePiece() {
        SdkHost host = new SdkHost();
        // No hand mode is passed in; it is taken from the piece. The first result the host gets
        // must carry error 0.
        XSRMPracticeViewInterface page = XSRMService.serviceForHandMode(host.activity, host.layout, SdkHost.BOOK, SdkHost.PIECE);
        page.setResultDelegate(host);
        SdkHost.until("hand mode", () -> !host.results.isEmpty());
        assertEquals(0, host.results.get(0).error);
    }
}
