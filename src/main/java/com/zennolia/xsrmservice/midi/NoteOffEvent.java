/*
 * Note release with key number and velocity, tagged 0x80 whatever the channel passed in.
 */
package com.zennolia.xsrmservice.midi;

public class NoteOffEvent extends MidiEvent {
	public int note;
	public int velocity;
	
	public NoteOffEvent(int channel, long time, int n, int v){
		type = 0x80;
		timestamp = time;
		note = n;
		velocity = v;
	}
}
