package b.a.a.c;

/**
 * Note on. k carries the id of the note it was made from (0 when read from a file).
 */
public class g extends b_2 {
    public long k;

    public g(long tick, int channel, int note, int velocity) {
        super(tick, 0, NOTE_ON, channel, note, velocity);
    }

    public g(long tick, long delta, int channel, int note, int velocity) {
        super(tick, delta, NOTE_ON, channel, note, velocity);
    }

    /** Note number. */
    public int f() {
        return value1;
    }

    /** Velocity. */
    public int g() {
        return value2;
    }
}
