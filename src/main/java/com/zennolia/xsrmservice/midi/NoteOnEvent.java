/*
 * Note press with key, velocity and an id from a static counter starting at 1, tagged 0x90
 * whatever the channel.
 */
package com.zennolia.xsrmservice.midi;

public class NoteOnEvent extends MidiEvent {

	public int note;
	public int velocity;
	public long id;

	private static long sequence = 0L;
	
	
	public NoteOnEvent(int channel, long time, int n, int v){
		type = 0x90;
		id = ++sequence;
		timestamp = time;
		note = n;
		velocity = v;
	}
	
}
