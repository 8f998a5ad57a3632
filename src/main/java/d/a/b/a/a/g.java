package d.a.b.a.a;

/**
 * Takes MIDI messages (javax.sound.midi Receiver shape).
 */
public interface g {
    /** Sends a message; timeStamp in ms, -1 for now. */
    void a(h message, long timeStamp);
}
