package com.zennolia.xsrmservice;

import com.zennolia.xsrmservice.audio2.PcmSample;
import com.zennolia.xsrmservice.model.AudioChunk;

/**
 * An echo-practice recording block kept as MP3: the encoded bytes of one captured block, its time
 * and its level. A test case stores the time and volume of each.
 */
public class Mp3Buffer extends AudioChunk {
    public byte[] data;
    public int length;
    public double volume;

    public Mp3Buffer() {
        super(null, 0L);
    }

    public Mp3Buffer(byte[] encoded, PcmSample block) {
        super(block.samples, block.timestamp);
        data = encoded;
        length = encoded.length;
    }
}
