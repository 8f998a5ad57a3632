/*
 * Reads a standard MIDI file from a stream into a resolution and a list of tracks, and writes them
 * back to a file. Reading checks the MThd header and reads each chunk whole, but decodes only MTrk
 * chunks. readTrack decodes a chunk with readVariable delta times and inserts each meta, note or
 * other channel event into its track by tick. Writing emits the header, then serialises each
 * track's events into a buffer, using delta times and running status, so the chunk length can be
 * written before the body.
 */
package b.a.a;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import b.a.a.c.d_2;
import b.a.a.c.k.i;

/**
 * A standard MIDI file: resolution (ticks per quarter note) and tracks. Reads and writes format 0/1 files.
 */
public class a_2 {
    private int resolution;
    private final List<b_2> tracks;

    public a_2(int resolution, List<b_2> tracks) {
        this.resolution = resolution;
        // A null list becomes an empty one, so later loops over tracks need no null check.
        this.tracks = tracks != null ? tracks : new ArrayList<b_2>();
    }

    public a_2(InputStream in) throws IOException {
        tracks = new ArrayList<>();
        DataInputStream data = new DataInputStream(new BufferedInputStream(in));
        try {
            if (data.readInt() != 0x4D546864) // "MThd"
                throw new IOException("not a MIDI file");
            // The header length is normally 6; any bytes past the three shorts are skipped below,
            // and a length under 6 skips nothing.
            int headerLength = data.readInt();
            // The format is read only to move past it; the writer picks the format from the track
            // count instead.
            data.readUnsignedShort(); // format
            int count = data.readUnsignedShort();
            resolution = data.readUnsignedShort();
            skip(data, headerLength - 6);
            // Exactly count chunks are read; a chunk that is not MTrk is consumed and dropped but
            // still counts.
            for (int t = 0; t < count; t++) {
                int id = data.readInt();
                int length = data.readInt();
                byte[] chunk = new byte[length];
                data.readFully(chunk);
                if (id == 0x4D54726B) // "MTrk"
                    tracks.add(readTrack(chunk));
            }
        } finally {
            // Closing the wrapper also closes the caller's stream, whether reading succeeded or
            // failed.
            data.close();
        }
    }

    /**
     * InputStream.skip may return 0 before the end of the stream; reading one byte instead makes
     * progress, or throws EOFException at the end rather than looping forever.
     */
    private static void skip(DataInputStream in, int n) throws IOException {
        while (n > 0) {
            int s = (int) in.skip(n);
            if (s <= 0) {
                in.readByte();
                s = 1;
            }
            n -= s;
        }
    }

    private static b_2 readTrack(byte[] buf) throws IOException {
        b_2 track = new b_2();
        // A one-element array lets readVariable advance the same cursor that this loop reads from.
        int[] pos = {0};
        long tick = 0;
        int status = 0;
        while (pos[0] < buf.length) {
            long delta = readVariable(buf, pos);
            tick += delta;
            // A byte of 0x80 or more is a status and is consumed. A lower byte is already the
            // first data byte of a running-status event. Only channel statuses below 0xF0 replace
            // the running status.
            int first = buf[pos[0]] & 0xFF;
            if (first >= 0x80) {
                pos[0]++;
                if (first < 0xF0)
                    status = first;
            } else if (status == 0) {
                throw new IOException("running status without a status byte");
            }
            // Meta event: type, variable length, data. End of track stops decoding and is not
            // stored, because the writer appends its own.
            if (first == 0xFF) {
                int type = buf[pos[0]++] & 0xFF;
                int length = (int) readVariable(buf, pos);
                byte[] data = new byte[length];
                System.arraycopy(buf, pos[0], data, 0, length);
                pos[0] += length;
                if (type == i.END_OF_TRACK)
                    break;
                track.a(i.create(tick, delta, type, data));
            } else if (first == 0xF0 || first == 0xF7) {
                // System exclusive data is skipped, but its delta has already been added to tick.
                int length = (int) readVariable(buf, pos);
                pos[0] += length; // system exclusive: not kept
            } else {
                // Types 0xC and 0xD carry one data byte, the others two. For example, 0x93 0x3C
                // 0x00 gives type 9 with velocity 0, which is stored as a note off for note 60 on
                // channel 3.
                int data1 = buf[pos[0]++] & 0xFF;
                int type = status >> 4;
                int data2 = (type == 0xC || type == 0xD) ? 0 : buf[pos[0]++] & 0xFF;
                // a note on with velocity 0 is a note off
                if (type == 0x9 && data2 == 0)
                    track.a(new b.a.a.c.f(tick, delta, status & 0x0F, data1, 0));
                else
                    track.a(b.a.a.c.b_2.create(tick, delta, status, data1, data2));
            }
        }
        return track;
    }

    /**
     * Each byte adds 7 bits and a set high bit means another byte follows. For example, 0x81 0x00
     * gives 128. Reading also stops at the end of the buffer.
     */
    private static long readVariable(byte[] buf, int[] pos) {
        long value = 0;
        int c;
        do {
            c = buf[pos[0]++] & 0xFF;
            value = (value << 7) | (c & 0x7F);
        } while ((c & 0x80) != 0 && pos[0] < buf.length);
        return value;
    }

    public static void writeVariable(OutputStream out, long value) throws IOException {
        // Packs 7-bit groups low-first into an int, with the continuation bit set, then emits the
        // highest group first. For example, 128 packs to 0x81 and writes 0x81 0x00. An int holds
        // four groups, so this covers values up to 28 bits.
        int buffer = (int) (value & 0x7F);
        while ((value >>= 7) > 0) {
            buffer <<= 8;
            buffer |= 0x80 | (value & 0x7F);
        }
        while (true) {
            out.write(buffer & 0xFF);
            if ((buffer & 0x80) != 0)
                buffer >>>= 8;
            else
                break;
        }
    }

    /** Length in ticks: the last event of any track. */
    public long a() {
        // Returns 0 when there are no tracks.
        long length = 0;
        for (b_2 track : tracks)
            length = Math.max(length, track.b());
        return length;
    }

    /** Ticks per quarter note. */
    public int b() {
        return resolution;
    }

    /** The tracks. */
    public List<b_2> c() {
        return tracks;
    }

    /** Writes the file (format 1, or 0 with a single track). */
    public void a(File file) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(new byte[]{'M', 'T', 'h', 'd', 0, 0, 0, 6});
            // Format 1 for several tracks, format 0 for one or none.
            writeShort(out, tracks.size() > 1 ? 1 : 0);
            writeShort(out, tracks.size());
            writeShort(out, resolution);
            for (b_2 track : tracks) {
                // The body is buffered because the chunk length must precede it.
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                long last = 0;
                // Starting at -1 forces the first channel event to write its status. Meta events
                // return -1, so the channel event after one writes its status again.
                int running = -1;
                for (d_2 event : track.a()) {
                    // Deltas are recomputed from absolute ticks, not taken from the stored delta.
                    writeVariable(body, event.h() - last);
                    last = event.h();
                    event.a(body, running);
                    running = event.j();
                }
                // End of track is appended at delta 0 after the last event.
                writeVariable(body, 0);
                body.write(new byte[]{(byte) 0xFF, 0x2F, 0});
                out.write(new byte[]{'M', 'T', 'r', 'k'});
                int n = body.size();
                // Big-endian 32-bit chunk length.
                out.write(new byte[]{(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n});
                body.writeTo(out);
            }
        } finally {
            out.close();
        }
    }

    /**
     * Big-endian 16 bits; any higher bits of v are dropped.
     */
    private static void writeShort(OutputStream out, int v) throws IOException {
        out.write((v >> 8) & 0xFF);
        out.write(v & 0xFF);
    }
}
