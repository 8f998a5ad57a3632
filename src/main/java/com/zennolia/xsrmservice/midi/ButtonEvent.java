/*
 * Carries a button press or release that MidiController decodes from SysEx setting 0x70/0/0,
 * tagged type 0xf070 and reported as a control event.
 */
package com.zennolia.xsrmservice.midi;

public class ButtonEvent extends MidiEvent {
    public boolean pressed;

    /*
    f0 70 00 00 00/01 f7, 00 means pressed
     */
    public ButtonEvent(long time, boolean is_pressed) {
        type = 0xf070;
        timestamp = time;
        pressed = is_pressed;
    }

    @Override
    public boolean isControl() {
        return true;
    }
}
