/*
 * Note-off channel event whose first data byte is the note number and whose second is the
 * velocity.
 */
package b.a.a.c;

/**
 * Note off.
 */
public class f extends b_2 {

    /**
     * Delta 0; the writer recomputes deltas from ticks in any case.
     */
    public f(long tick, int channel, int note, int velocity) {
        super(tick, 0, NOTE_OFF, channel, note, velocity);
    }

    public f(long tick, long delta, int channel, int note, int velocity) {
        super(tick, delta, NOTE_OFF, channel, note, velocity);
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
