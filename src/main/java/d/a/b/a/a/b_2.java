package d.a.b.a.a;

/**
 * Thrown when a MIDI message is set with values out of range (javax.sound.midi InvalidMidiDataException shape).
 */
public class b_2 extends Exception {
    public b_2(String message) {
        super(message);
    }
}
