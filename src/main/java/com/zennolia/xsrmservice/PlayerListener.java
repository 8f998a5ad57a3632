/*
 * Declares the callbacks a practice session's user implements. Only the abstract methods must be
 * written, because the rest default to doing nothing or returning false. PlayerHandler calls many
 * of them on its Looper thread after looking up the session's listener. Because the boolean hooks
 * default to false, a listener that does not override them declines unison starts and drops
 * broadcasts.
 */
package com.zennolia.xsrmservice;

import com.zennolia.xsrmservice.json.BCSyncPlayCmd;
import com.zennolia.xsrmservice.json.BroadcastCmd;
import com.zennolia.xsrmservice.midi.MidiEvent;
import com.zennolia.xsrmservice.model.AudioChunk;
import com.zennolia.xsrmservice.model.Frame;
import com.zennolia.xsrmservice.model.PhraseItem;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

/**
 * 练习会话的业务回调接口。
 * <p>
 * 部分回调由 {@link PlayerHandler} 触发。
 */
public interface PlayerListener {
	void onPcmData(short[] pcm, double timbre);
	void onPcmOutput(short[] pcm, double timbre);
	void onAudioFile(Frame item, boolean append);
	void onStart();
	void onFinish();
	void onRecordStart(long time);
	void onChannel(int type);
	/**
	 * Receives the Boolean sent with PlayerHandler code 10.
	 */
	void onBufferLoaded(boolean record);
	void onSeek(long time);
	void onSeekDone(long time);
	default void onNote(String message) {}
	/**
	 * Receives the Long sent with PlayerHandler code 6.
	 */
	void onEnd(long time);
	void onAudioChunk(AudioChunk data, double timbre);
	default void onMidiEvent(MidiEvent vo, double timbre) {}
	/** Typed MIDI-keyboard callbacks (dispatchMidiMessage), before the raw onMidiEvent of a non-control event. */
	default void onNoteOn(int note, int velocity) {}
	default void onRelease(int note, int velocity) {}
	default void onPadStatus(int status) {}
	default void onValueChange(int id, int value) {}
	default void onProgramChange(int program) {}
	void onDuration(long duration);
	/**
	 * Through code 19, the first argument is the on or off state, the second is the amount divided
	 * by 10000, and the third is the event time. It is used for events that have the marker flag.
	 */
	default void onNoteEvent(boolean isMarker, double timbre, long position) {}
	/**
	 * Receives the same arguments for code 19 events that have neither the marker nor the sustain
	 * flag.
	 */
	void onNoteOff(boolean isMarker, double timbre, long position);
	void onTrackInfo(TrackInfo info);
	default void onTrackProgress(long progress, int slot){}
	default void onLoopSection(long marker, int trackNumber){}
	default void onLoopRange(long marker, int start, int end){}
	default void onFlagChange(long stage, boolean state){}
	default void onMarkerChange(long stage, boolean state){}
	void onSlotUpdate(int slot, int value);
	/**
	 * Through code 3, position is the event's state and marker is its amount.
	 */
	void onSlotStart(int position, long marker);
	default void onPositionTick(long position) {}
	/**
	 * Receives code 19 events with the sustain flag, using the same argument scaling as
	 * onNoteEvent.
	 */
	default void onSustain(boolean isMarker, double timbre, long position) {}
	default void onRepeat(long marker, int times){}
	default void onTick(long time){}
	void onSlotStop(int position, long marker);
	void onMessage(String text);
	default void writeState(XmlSerializer writer) throws IOException {};
	void onOffset(long offset);
	default void onStateChanged(boolean playing){}
	default boolean isPressed(int number) {return false;}
	default boolean shouldSkip(int number,int vol, boolean b){return false;}
	void onPracticeResult(XSRMPracticeResult result);
	default void onResultReady(XSRMPracticeResult result){};
	void onPracticeDone(XSRMPracticeResult result, List<PhraseItem>phrases,List<Frame> frames);
	default void onPracticeUpdate(XSRMPracticeResult result, List<PhraseItem>phrases,List<Frame> frames){};
	default void onMidiInputDeviceDetached(){}

	void onError3(String message);
	default void onClose(){}
	default boolean isActive(){return false;}
	/**
	 * Returning false makes PlayerHandler clear the paused flag and skip the unison start.
	 */
	default boolean canStartUnison(int playMode, int beatDelay, int pitchDelta){return false;}
	default boolean canReleaseUnison(int playMode, int beatDelay, int pitchDelta){return false;}
	/**
	 * This gates both handleBroadcast and canReleaseUnison in PlayerHandler. The default of false
	 * drops those broadcasts.
	 */
	default boolean acceptBroadcast(BroadcastCmd bc){return false;}
	default boolean handleBroadcast(BroadcastCmd bc){return false;}
	default boolean acceptSyncPlay(BCSyncPlayCmd sst){return false;}
	default void onStop(){}
	default void onAudioFile2(int note, int key) {}
	/** A busy listener makes the student side ignore the teacher's scan and info requests. */
	default boolean isBusy() {return false;}
	/** Plays along with a teacher's sync-play command that acceptSyncPlay took. */
	default void syncPlay(BCSyncPlayCmd cmd) {}
	default void onRecordState(int state) {}
	default void onTimeSynced(int step, int count, boolean synced) {}
	default void reportError(String message) {}
	/** Input level in dB, 0 to 100 against full scale. */
	default void onVolumeLevel(int db) {}
	default void onPlayerStateChanged() {}
}
