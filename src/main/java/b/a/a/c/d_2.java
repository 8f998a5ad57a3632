package b.a.a.c;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A MIDI-file event: absolute tick (e.g. 480 per quarter note) and its delta from the event before it in the track.
 */
public abstract class d_2 implements Comparable<d_2> {
    protected long tick;
    protected long delta;

    protected d_2(long tick, long delta) {
        this.tick = tick;
        this.delta = delta;
    }

    /** Absolute tick. */
    public long h() {
        return tick;
    }

    /** Delta ticks from the previous event of the track. */
    public long i() {
        return delta;
    }

    /** Writes the bytes after the delta time; running status leaves out a repeated status byte. */
    public abstract void a(OutputStream out, int runningStatus) throws IOException;

    /** Status byte used for running status, -1 for meta and system events. */
    public int j() {
        return -1;
    }

    /** Orders events of the same tick: meta events first, then note-offs, then the rest, end of track last. */
    protected int k() {
        return 2;
    }

    @Override
    public int compareTo(d_2 other) {
        if (tick != other.tick)
            return tick < other.tick ? -1 : 1;
        return Integer.compare(k(), other.k());
    }
}
