/*
 * Holds one block of raw audio bytes with the timestamp and duration taken from a PcmSample, or
 * zero and null defaults when built empty.
 */
package com.zennolia.xsrmservice;

import com.zennolia.xsrmservice.audio2.PcmSample;

public class AudioSegment {
	public long timestamp = 0l;
	public byte[] data = null;
	public double duration = 0.0;
	public AudioSegment() {
	}
	public AudioSegment(byte[] data, PcmSample item){
		this.data=data;
		timestamp=item.timestamp;
		duration=item.duration;
	}
}
