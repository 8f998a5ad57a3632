/*
 * Holds one key press, filled in by NoteRecorder.noteOn.
 */
package com.zennolia.xsrmservice.midi;

public class NoteEvent {
    // 琴键索引（MIDI音符号减21）
    public int key;
    public long startTime;
    public long duration;
    // 力度（按 0~10000 换算）
    public double velocity;
}
