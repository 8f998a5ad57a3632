/*
 * Round-trips MIDI data through a_2. One test writes a two-track file with division 480 and reads
 * back the header value, track count, event order and tempo. Another parses hand-built bytes that
 * use running status. The third plays a track on a b.a.a.d.c_2 player, stops after the first
 * event, resumes from the kept position and checks that the event is not played twice.
 */
package com.zennolia.xsrmservice.midi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import b.a.a.a_2;
import b.a.a.b_2;
import b.a.a.c.d_2;
import b.a.a.c.f;
import b.a.a.c.g;
import b.a.a.c.k.n;

/** The .mid files ChartUtils writes are read back by PlaybackThread: notes, channels and tempo survive. */
public class MidiFileTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void writtenFileReadsBack() throws Exception {
        b_2 meta = new b_2();
        // The readback of 960000 equals 60,000,000 / 62.5, so the value given to a(62.5) replaces
        // the 500000 from the constructor.
        n tempo = new n(0L, 0L, 500000);
        tempo.a(62.5);
        meta.a(tempo);
        b_2 notes = new b_2();
        notes.a(new f(480, 0, 60, 0));
        notes.a(new g(0, 0, 60, 100));
        notes.a(new g(480, 0, 64, 90));
        notes.a(new f(960, 0, 64, 0));
        List<b_2> tracks = new ArrayList<>();
        tracks.add(meta);
        tracks.add(notes);
        File file = folder.newFile("t.mid");
        // Writes the header value 480 and both tracks to the temporary file; the reading
        // constructor below parses that file.
        new a_2(480, tracks).a(file);

        a_2 read = new a_2(new FileInputStream(file));
        assertEquals(480, read.b());
        assertEquals(2, read.c().size());
        // a() gives 960, the largest first constructor argument among the events added.
        assertEquals(960, read.a());
        List<d_2> events = read.c().get(1).a();
        assertEquals(4, events.size());
        // at tick 480 the note-off comes before the next note-on
        assertTrue(events.get(0) instanceof g);
        assertEquals(60, ((g) events.get(0)).f());
        assertTrue(events.get(1) instanceof f);
        assertTrue(events.get(2) instanceof g);
        assertEquals(64, ((g) events.get(2)).f());
        // The fourth constructor argument (90) comes back from g().
        assertEquals(90, ((g) events.get(2)).g());
        n readTempo = (n) read.c().get(0).a().get(0);
        assertEquals(960000, readTempo.getMpqn());
    }

    @Test
    public void noteOnWithoutVelocityIsANoteOff() throws Exception {
        // Header: length 6, format 0, one track, division 0x01E0 = 480. The track length of 12
        // covers three 4-byte events. The delta 0x83 0x60 decodes as 3 * 128 + 96 = 480, and the
        // status byte is left out, so 0x90 is reused with velocity 0.
        byte[] bytes = {'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0x01, (byte) 0xE0,
                'M', 'T', 'r', 'k', 0, 0, 0, 12,
                0x00, (byte) 0x90, 60, 100,
                (byte) 0x83, 0x60, 60, 0,      // running status, delta 480
                0x00, (byte) 0xFF, 0x2F, 0x00};
        File file = folder.newFile("r.mid");
        java.nio.file.Files.write(file.toPath(), bytes);
        List<d_2> events = new a_2(new FileInputStream(file)).c().get(0).a();
        assertEquals(2, events.size());
        assertTrue(events.get(1) instanceof f);
        // Two events are listed, and the end-of-track bytes are not among them; h() reports the
        // 480 ticks after the delta.
        assertEquals(480, events.get(1).h());
    }

    /** Stopped right after an event, then started again from the kept position, the player does not play that event again. */
    @Test
    public void resumeAfterAnEventDoesNotReplayIt() throws Exception {
        b_2 notes = new b_2();
        notes.a(new g(0, 0, 60, 100));
        notes.a(new f(480, 0, 60, 0));
        List<b_2> tracks = new ArrayList<>();
        tracks.add(notes);
        b.a.a.d.c_2 player = new b.a.a.d.c_2(new a_2(480, tracks));
        // The callback writes these and the test thread reads them, so they are concurrent types.
        final List<d_2> played = new java.util.concurrent.CopyOnWriteArrayList<>();
        final java.util.concurrent.CountDownLatch first = new java.util.concurrent.CountDownLatch(1);
        final java.util.concurrent.CountDownLatch end = new java.util.concurrent.CountDownLatch(1);
        // Every event delivered is recorded and releases the first latch; the end latch opens only
        // when b is called with true.
        player.a(new b.a.a.d.b_2() {
            public void a(d_2 event, long ms) {
                played.add(event);
                first.countDown();
            }
            public void a(boolean fromBeginning) {
            }
            public void b(boolean finished) {
                if (finished)
                    end.countDown();
            }
        }, d_2.class);
        // Start, wait for one event, stop with e(), pass back f() and b() as the start values, and
        // start again. The run must end with exactly two events, the second an f, so the first one
        // is not replayed.
        player.d();
        assertTrue(first.await(5, java.util.concurrent.TimeUnit.SECONDS));
        player.e();
        player.a(player.f(), player.b());
        player.d();
        assertTrue(end.await(5, java.util.concurrent.TimeUnit.SECONDS));
        assertEquals(2, played.size());
        assertTrue(played.get(1) instanceof f);
    }
}
