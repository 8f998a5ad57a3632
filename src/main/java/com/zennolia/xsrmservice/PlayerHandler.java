/*
 * Routes messages posted by the readers, the recorder and other senders to a PracticeSession. The
 * message's what code picks the action. Every case first takes the session from a weak reference
 * and does nothing if it has been collected. It then either calls a method on the session or
 * forwards the payload to session.listener when that is set. Most cases check the payload type
 * with instanceof and ignore any other type, but cases 2, 10, 12, 28, 32 and the broadcast
 * fallback cast without a check. Messages are handled on the thread whose Looper this handler is
 * bound to.
 */
package com.zennolia.xsrmservice;

import android.os.Handler;
import android.os.Message;

import com.zennolia.xsrmservice.audio2.PcmSample;
import com.zennolia.xsrmservice.json.BCReleaseCmd;
import com.zennolia.xsrmservice.json.BCSyncPlayCmd;
import com.zennolia.xsrmservice.json.BCUnisonCmd;
import com.zennolia.xsrmservice.json.BroadcastCmd;
import com.zennolia.xsrmservice.midi.MidiEvent;
import com.zennolia.xsrmservice.model.AudioChunk;
import com.zennolia.xsrmservice.model.Frame;
import com.zennolia.xsrmservice.model.NoteEvent2;

import java.lang.ref.WeakReference;

/**
 * 练习会话的消息处理器。
 * <p>
 * 内部使用 {@link WeakReference} 持有 {@link PracticeSession}。
 *
 * @see PracticeSession
 */
public class PlayerHandler extends Handler {
	/**
	 * A weak reference means a queued message does not keep a finished session alive.
	 */
	private WeakReference<PracticeSession> playerRef;

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		PracticeSession player;
		switch (msg.what) {
		case 0: //audio data
			// Only PcmSample payloads are acted on. Any other object sent with code 0 is dropped.
			if (msg.obj instanceof PcmSample) {
				player = playerRef.get();
				if (player == null)
					return;
				player.onAudioFrame((PcmSample) msg.obj);
			}
			break;
		case 1: //recording start time
			if (msg.obj instanceof Long) {
				player = playerRef.get();
				if (player == null)
					return;
				if (player.listener != null)
					player.listener.onRecordStart((Long)msg.obj);
			}
			break;
		// Code 2 is the end signal the file reader sends with its last chunk. The chunk is read
		// but unused, and the session re-attaches this handler.
		case 2://loaded
			player = playerRef.get();
			if (player == null)
				return;
			AudioChunk chunk = (AudioChunk) (msg.obj);
			player.attachHandler(this);
			break;
		case 3:
			if (msg.obj instanceof NoteEvent2) {
				player = playerRef.get();
				if (player == null)
					return;
				// NoteEvent2 carries the slot position in state and the marker time in amount.
				NoteEvent2 gm = (NoteEvent2) msg.obj;
				int position = gm.state;
				long time = gm.amount;
				if (player.listener != null)
					player.listener.onSlotStart(position, time);
			}
			break;
		case 6: //playing started (its start time)
			if (msg.obj instanceof Long) {
				player = playerRef.get();
				if (player == null)
					return;
				if (player.listener != null)
					player.listener.onEnd((Long) msg.obj);
			}
			break;
		case 7: //audio data
			if (msg.obj instanceof AudioChunk) {
				player = playerRef.get();
				if (player == null)
					return;
				player.forwardResult((AudioChunk) msg.obj);
			}
			break;
		case 10: //loaded full
			player = playerRef.get();
			if (player == null)
				return;
			// The payload must be a non-null Boolean for the unboxing to succeed.
			boolean record=(Boolean)msg.obj;
			if(AppConfig.logEnabled) {
				if (player.listener != null)
					player.listener.onError3("Data from mp3 file is fully loaded");
			}
			if (player.listener != null)
				player.listener.onBufferLoaded(record);
			break;
		case 11:
			if (msg.obj instanceof Long) {
				player = playerRef.get();
				if (player == null)
					return;
				Long offset = (Long) msg.obj;
				if (player.listener != null)
					player.listener.onOffset(offset);
			}
			break;
		case 12:
			player = playerRef.get();
			if (player == null)
				return;
			String filename = (String)msg.obj;
			// When endOnSilence is set, the session is finished before the listener receives the
			// file name.
			if(player.endOnSilence)
				player.finishSession(true, false);
			if(player.listener!=null)
				player.listener.onMessage(filename);
			break;
		case 13:
			if (msg.obj instanceof AudioChunk) {
				player = playerRef.get();
				if (player == null)
					return;
				AudioChunk gmNoteOff = (AudioChunk) msg.obj;
				player.releaseNote(gmNoteOff);
			}
			break;
		case 14:
			if (msg.obj instanceof AudioChunk) {
				player = playerRef.get();
				if (player == null)
					return;
				AudioChunk gmNoteOn = (AudioChunk) msg.obj;
				player.sendNote(gmNoteOn);
			}
			break;
		case 15:
			if (msg.obj instanceof String) {
				player = playerRef.get();
				if (player == null)
					return;
				String name = (String)msg.obj;
				player.setFileName(name);
			}
			break;
		case 17:
			if (msg.obj instanceof Long) {
				player = playerRef.get();
				if (player == null)
					return;
				Long position = (Long)msg.obj;
				if (player.listener != null)
					player.listener.onSeek(position);
			}
			break;
		case 19:
			if (msg.obj instanceof NoteEvent2) {
				player = playerRef.get();
				if (player == null)
					return;
				NoteEvent2 vo = (NoteEvent2) msg.obj;
				// In this event, a non-zero state means on, and amount is scaled by 10000; for
				// example, 5000 becomes 0.5. Sustain events go to onSustain. The rest go to
				// onNoteEvent when marker is set, or else to onNoteOff.
				if (vo.sustain)
				{
					boolean isOn = (vo.state == 0) ? false : true;
					double percent = vo.amount / 10000.0;
					long time = vo.time;
					if (player.listener != null)
						player.listener.onSustain(isOn, percent, time);
				} else {
					boolean isOn = (vo.state == 0) ? false : true;
					double percent = vo.amount / 10000.0;
					long time = vo.time;
					boolean isMarker = vo.marker;
					if (player.listener != null) {
						if (isMarker) {
							player.listener.onNoteEvent(isOn, percent, time);
						} else {
							player.listener.onNoteOff(isOn, percent, time);
						}
					}
				}
			}
			break;
		case 20:
			if (msg.obj instanceof NoteEvent2) {
				player = playerRef.get();
				if (player == null)
					return;
				NoteEvent2 gm = (NoteEvent2) msg.obj;
				int position = gm.state;
				long time = gm.amount;
				if (player.listener != null)
					player.listener.onSlotStop(position, time);
			}
			break;
		case 23:
			player = playerRef.get();
			if (player == null)
				return;
			player.finishSession(true, true);
			break;
		case 24:
			if (msg.obj instanceof TrackInfo) {
				player = playerRef.get();
				if (player == null)
					return;
				TrackInfo ti = (TrackInfo) msg.obj;
				if (player.listener != null)
					player.listener.onTrackInfo(ti);
			}
			break;
		case 25:
			if (msg.obj instanceof Frame) {
				player = playerRef.get();
				if (player == null)
					return;
				Frame ms = (Frame) msg.obj;
				player.addSegment(ms, false);
			}
			break;
		case 26:
			if (msg.obj instanceof Long) {
				player = playerRef.get();
				if (player == null)
					return;
				Long delay = (Long) msg.obj;
				player.setPostDelay(delay);
			}
			break;
		case 27:
			if (msg.obj instanceof Frame) {
				player = playerRef.get();
				if (player == null)
					return;
				Frame ms = (Frame) msg.obj;
				player.addSegment(ms, true);
			}
			break;
		case 28:
			player = playerRef.get();
			if (player == null)
				return;
			// The payload is an Object array of timestamp, result id, audio URL and image URL. The
			// first two must be Long values, and the timestamp is unused.
			Object[]data = (Object[]) msg.obj;
			long timestamp = (long) data[0];
			long resultId = (long) data[1];
			String audioUrl = (String) data[2];
			String imageUrl = (String) data[3];
			XSRMServiceAppDelegate handler = player.getDelegate();
			if (handler != null)
				handler.onRecordingReady(resultId, audioUrl, imageUrl);
			break;
		case 29:
			if (msg.obj instanceof MidiEvent) {
				player = playerRef.get();
				if (player == null)
					return;
				MidiEvent vo = (MidiEvent) msg.obj;
				player.dispatchMidiMessage(vo);
				break;
			}
			break;
		case 31://unison, release, sync play or other broadcast
			// The broadcast types are tried in this order: unison, release, sync play, then any
			// other BroadcastCmd. For unison, the paused flag blocks repeats and is set before the
			// listener is asked. It is cleared again if the listener declines, but it stays set
			// when the delegate is gone. The listener's default canStartUnison returns false,
			// which declines.
			if(msg.obj instanceof BCUnisonCmd) {
				player = playerRef.get();
				if (player == null)
					return;
				BCUnisonCmd cmd = (BCUnisonCmd) msg.obj;
				if (player.paused)
					return;
				player.paused = true;
				XSRMServiceAppDelegate delegate = player.appDelegateRef.get();
				if (delegate != null) {
					boolean accept = true;
					if (player.listener != null)
						accept = player.listener.canStartUnison(cmd.pm, cmd.bd, cmd.pd);
					if (accept) {
						delegate.startPlayInUnison(cmd.pm, cmd.bd, cmd.pd);
					} else {
						player.paused = false;
					}
				}
				break;
			}
			if(msg.obj instanceof BCReleaseCmd) {
				player = playerRef.get();
				if (player == null)
					return;

				BCReleaseCmd cmd = (BCReleaseCmd) msg.obj;
				if (player.listener != null && player.listener.acceptBroadcast(cmd)) {
					player.listener.canReleaseUnison(cmd.pm, cmd.bd, cmd.pd);
					// The session's seen ids and keys are cleared only after the listener accepts
					// the release.
					player.seenIds.clear();
					player.seenKeys.clear();
				}
				break;
			}
			if (msg.obj instanceof BCSyncPlayCmd) {
				player = playerRef.get();
				if (player == null)
					return;
				BCSyncPlayCmd cmd = (BCSyncPlayCmd)msg.obj;
				// Sync play starts only when no listener is set. Otherwise the command is dropped
				// here.
				if(player.listener==null)
					player.startSyncPlay(cmd);
				break;
			}

			player = playerRef.get();
			if (player == null)
				return;
			// Any other payload must be a BroadcastCmd. Without a listener it is played as a
			// unison command. With one, it is handled only if acceptBroadcast returns true.
			BroadcastCmd cmd = (BroadcastCmd)msg.obj;
			if(player.listener==null) {
				player.playUnisonCommand(cmd);
				return;
			}
			if (player.listener.acceptBroadcast(cmd)) {
				player.listener.handleBroadcast(cmd);
			}
			break;
		case 32://note message
			player = playerRef.get();
			if (player == null)
				return;
			String msgData = (String)msg.obj;
			if (player.listener != null)
				player.listener.onNote(msgData);
			break;
		case 33://position tick
			if (msg.obj instanceof Long) {
				player = playerRef.get();
				if (player == null)
					return;
				Long position = (Long)msg.obj;
				if (player.listener != null)
					player.listener.onPositionTick((long)position);
			}
			break;
		case 35://updated playing state
			if (msg.obj instanceof Boolean) {
				player = playerRef.get();
				if (player == null)
					return;
				Boolean state = (Boolean) msg.obj;
				if (player.listener != null)
					player.listener.onStateChanged((boolean)state);
			}
			break;
		}
	}

	public PlayerHandler(PracticeSession player) {
		playerRef = new WeakReference<PracticeSession>(player);
	}
}
