/*
 * Carries a pedal state that MidiController decodes from SysEx setting 0x70/0/1, tagged type
 * 0xf071 and reported as a control event.
 */
package com.zennolia.xsrmservice.midi;

public class PedalEvent extends MidiEvent {
    public boolean pressed;

    /*
    f0 70 00 01 00/01 f7, 01 means released
     */

    public PedalEvent(long time, boolean is_pressed) {
        type = 0xf071;
        timestamp = time;
        pressed = is_pressed;
    }

    @Override
    public boolean isControl() {
        return true;
    }
}
