/*
 * Puts RunningStatusFilter in front of a MidiReceiver that copies each message it gets, then feeds
 * raw bytes through send. Data bytes with no status byte get the last status byte put in front of
 * them. A message cut across two sends is held until its last byte arrives, and a system-exclusive
 * block from F0 to F7 arrives as one message.
 */
package com.zennolia.xsrmservice.midi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.media.midi.MidiReceiver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The MIDI keyboard's byte stream is cut into whole messages before the controller reads them. */
public class RunningStatusFilterTest {
    /**
     * Only the [offset, offset + count) slice is copied, so the asserts don't depend on the
     * filter's own buffer.
     */
    private final List<byte[]> received = new ArrayList<>();
    private final RunningStatusFilter filter = new RunningStatusFilter(new MidiReceiver() {
        @Override
        public void onSend(byte[] msg, int offset, int count, long timestamp) {
            received.add(Arrays.copyOfRange(msg, offset, offset + count));
        }
    });

    @Test
    public void runningStatusRepeatsTheLastNoteOn() throws Exception {
        // 64, 90 follow with no status byte and so become a second 0x90 message; 0xC0 takes one
        // data byte, giving a two-byte message.
        byte[] bytes = {(byte) 0x90, 60, 100, 64, 90, (byte) 0xC0, 5};
        filter.send(bytes, 0, bytes.length, 0);
        assertEquals(3, received.size());
        assertArrayEquals(new byte[]{(byte) 0x90, 60, 100}, received.get(0));
        assertArrayEquals(new byte[]{(byte) 0x90, 64, 90}, received.get(1));
        assertArrayEquals(new byte[]{(byte) 0xC0, 5}, received.get(2));
    }

    @Test
    public void messagesSplitAcrossSendsAndSysexPassWhole() throws Exception {
        // 0x80 needs two data bytes and only one has arrived, so nothing is delivered until the
        // next send supplies the 0.
        filter.send(new byte[]{(byte) 0x80, 60}, 0, 2, 0);
        assertEquals(0, received.size());
        filter.send(new byte[]{0, (byte) 0xF0, 1, 2, (byte) 0xF7}, 0, 5, 0);
        assertArrayEquals(new byte[]{(byte) 0x80, 60, 0}, received.get(0));
        assertArrayEquals(new byte[]{(byte) 0xF0, 1, 2, (byte) 0xF7}, received.get(1));
    }
}
