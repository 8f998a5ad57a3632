/*
 * Reset request decoded from SysEx setting 0x70/0/15, tagged type 0xf073.
 */
package com.zennolia.xsrmservice.midi;

public class ResetEvent extends MidiEvent {
	
	public ResetEvent(long time){
		type = 0xf073;
		timestamp = time;
	}

	@Override
	public boolean isControl() {
		return true;
	}
}
