/*
 * Carries the value of SysEx setting 0x45/4/0, tagged type 0xf045 and reported as control.
 */
package com.zennolia.xsrmservice.midi;

public class ModeEvent extends MidiEvent {
	
	public int value;
	
	public ModeEvent(long time, int v){
		type = 0xf045;
		timestamp = time;
		value = v;
	}

	@Override
	public boolean isControl() {
		return true;
	}
}
