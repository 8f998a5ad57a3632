package d.a.b.a.a;

/**
 * One channel of a synthesizer (javax.sound.midi MidiChannel shape).
 */
public interface c_2 {
    /** Program change: the instrument of the channel. */
    void a(int program);
}
