package com.zennolia.xsrmservice.ui;

import org.robolectric.shadows.ShadowAudioRecord;

/**
 * The host's microphone (a device the host lacks): the source Robolectric's ShadowAudioRecord reads for the session's
 * AudioRecord. It gives 48 kHz samples at the pace a real one does, silence or the piano-like tone last struck (five
 * harmonics, a 5 ms attack, then decaying).
 */
public final class HostMicrophone implements ShadowAudioRecord.AudioRecordSource {
    private volatile double freq;
    private volatile long read, struck;

    /** The tone of a MIDI key sounds from the next samples read. */
    public void strike(int key) {
        struck = read;
        freq = 440 * Math.pow(2, (key - 69) / 12.0);
    }

    /** Seconds of the tone last struck read so far. */
    public double sounded() {
        return (read - struck) / 48000.0;
    }

    @Override
    public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
        try {
            Thread.sleep(size / 48);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        for (int i = 0; i < size; i++, read++) {
            double s = 0, time = (read - struck) / 48000.0;
            for (int h = 1; h <= 5 && freq > 0; h++) s += Math.sin(2 * Math.PI * freq * h * time) / h;
            data[offset + i] = (short) (8000 * s * Math.min(1, time / 0.005) * Math.exp(-time / 0.6));
        }
        return size;
    }
}
