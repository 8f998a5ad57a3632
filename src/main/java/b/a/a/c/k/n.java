package b.a.a.c.k;

/**
 * Tempo: microseconds per quarter note (500000 = 120 bpm).
 */
public class n extends i {
    private int mpqn;

    public n(long tick, long delta, int mpqn) {
        super(tick, delta, TEMPO, null);
        this.mpqn = mpqn;
    }

    /** Sets the tempo in beats per minute. */
    public void a(double bpm) {
        mpqn = (int) Math.round(60000000.0 / bpm);
    }

    public int getMpqn() {
        return mpqn;
    }

    public double getBpm() {
        return 60000000.0 / mpqn;
    }

    @Override
    protected byte[] getData() {
        return new byte[]{(byte) (mpqn >> 16), (byte) (mpqn >> 8), (byte) mpqn};
    }
}
