/*
 * Cuts an incoming byte stream into whole messages for a downstream receiver, keeping its state
 * across onSend calls. Channel data bytes gather in a three-byte buffer. Running status puts the
 * last status byte back in front, so data bytes without their own status still form full messages.
 * SysEx passes on as slices of the caller's array. Real-time bytes (0xF8 and up) are sent alone at
 * once, even in the middle of a SysEx.
 */
package com.zennolia.xsrmservice.midi;

import android.media.midi.MidiReceiver;

import java.io.IOException;

public class RunningStatusFilter extends MidiReceiver {
    private MidiReceiver downstream;
    private byte[] buffer = new byte[3];
    private byte runningStatus;
    private int bufferCount;
    private int remainingBytes;
    private boolean inSysex;

    public RunningStatusFilter(MidiReceiver downstream) {
        this.downstream = downstream;
    }

    @Override
    public void onSend(byte[] msg, int offset, int count, long timestamp) throws IOException {
        // A SysEx left open by an earlier packet continues from this packet's first byte.
        int sysexStart = this.inSysex ? offset : -1;
        int end = offset + count;

        while(offset < end) {
            int b = msg[offset] & 0xFF;
            if (b >= 128) {
                if (b < 240) {
                    // Channel status 0x80 to 0xEF becomes the running status; the data count comes
                    // from Utf8Lengths.sequenceLength of the status, minus one for the status
                    // itself.
                    this.runningStatus = (byte)b;
                    this.bufferCount = 1;
                    this.remainingBytes = Utf8Lengths.sequenceLength((byte)b) - 1;
                } else if (b >= 248) {
                    // A real-time byte splits the SysEx: the part before it is sent, then the byte
                    // itself, and the SysEx resumes right after it.
                    if (this.inSysex) {
                        this.downstream.send(msg, sysexStart, offset - sysexStart, timestamp);
                        sysexStart = offset + 1;
                    }

                    this.downstream.send(msg, offset, 1, timestamp);
                } else if (b == 240) {
                    this.inSysex = true;
                    sysexStart = offset;
                } else if (b == 247) {
                    if (this.inSysex) {
                        this.downstream.send(msg, sysexStart, offset - sysexStart + 1, timestamp);
                        sysexStart = -1;
                        this.inSysex = false;
                    }
                } else {
                    // Other system common bytes clear running status, so the data that follows
                    // uses this byte as its status.
                    this.buffer[0] = (byte)b;
                    this.runningStatus = 0;
                    this.bufferCount = 1;
                    this.remainingBytes = Utf8Lengths.sequenceLength((byte)b) - 1;
                }
            } else if (!this.inSysex) {
                int index = this.bufferCount++;
                this.buffer[index] = (byte)b;
                // When the last data byte arrives the message is sent, and the counters are reset
                // from buffer[0] so further data bytes reuse the same status.
                if (--this.remainingBytes == 0) {
                    if (this.runningStatus != 0) {
                        this.buffer[0] = this.runningStatus;
                    }

                    this.downstream.send(this.buffer, 0, this.bufferCount, timestamp);
                    this.remainingBytes = Utf8Lengths.sequenceLength(this.buffer[0]) - 1;
                    this.bufferCount = 1;
                }
            }

            ++offset;
        }

        // SysEx bytes still open at the end of the packet are sent now; inSysex stays true so the
        // next packet carries on with them.
        if (sysexStart >= 0 && sysexStart < offset) {
            this.downstream.send(msg, sysexStart, offset - sysexStart, timestamp);
        }

    }
}
