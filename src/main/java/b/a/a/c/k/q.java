/*
 * Time-signature meta event, 4/4 by default with 24 clocks per click and 8 thirty-seconds per
 * quarter. It keeps the denominator as a plain number and re-encodes it as a power of two when
 * written.
 */
package b.a.a.c.k;

/**
 * Time signature: numerator, denominator (a power of two), MIDI clocks per metronome click, 32nds per quarter.
 */
public class q extends i {
    private int numerator = 4;
    private int denominator = 4;
    private int meter = 24;
    private int division = 8;

    public q() {
        this(0, 0);
    }

    q(long tick, long delta) {
        super(tick, delta, TIME_SIGNATURE, null);
    }

    public void a(int numerator, int denominator, int meter, int division) {
        this.numerator = numerator;
        this.denominator = denominator;
        this.meter = meter;
        this.division = division;
    }

    public int getNumerator() {
        return numerator;
    }

    public int getDenominator() {
        return denominator;
    }

    @Override
    protected byte[] getData() {
        // Floor of log2: 8 gives 3, and 6 gives 2, so 6 is written as 4. Zero or a negative value
        // is written as 0.
        int power = 31 - Integer.numberOfLeadingZeros(Math.max(1, denominator));
        return new byte[]{(byte) numerator, (byte) power, (byte) meter, (byte) division};
    }
}
