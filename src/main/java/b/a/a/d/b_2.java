package b.a.a.d;

import b.a.a.c.d_2;

/**
 * Listener of a MIDI file being played by c_2.
 */
public interface b_2 {
    /** An event is due; ms is its position from the start of the file. */
    void a(d_2 event, long ms);

    /** Playback started; true when from the beginning. */
    void a(boolean fromBeginning);

    /** Playback stopped; true when the end of the file was reached. */
    void b(boolean finished);
}
