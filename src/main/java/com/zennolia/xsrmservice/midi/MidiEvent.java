/*
 * Base for decoded events: a millisecond timestamp and a type code, not a control event unless
 * overridden.
 */
package com.zennolia.xsrmservice.midi;

public class MidiEvent {
    public long  timestamp;
    public int   type;

    public boolean isControl() {
        return false;
    }
}
