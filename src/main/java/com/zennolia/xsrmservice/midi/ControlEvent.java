/*
 * Carries the raw value of SysEx setting 0x70/1/0, tagged type 0xf072.
 */
package com.zennolia.xsrmservice.midi;

public class ControlEvent extends MidiEvent{
	public int value;
	
	public ControlEvent(long time, int v){
		type = 0xf072;
		timestamp = time;
		value = v;
	}

	@Override
	public boolean isControl() {
		return true;
	}
}
