/*
 * Records mono 16-bit PCM at 48 kHz from the microphone on a background thread. Each read is
 * copied into an array of exactly the length read and wrapped in an AudioChunk. It goes to the
 * listener in directMode, or else to the data handler as code 0, with a copy to the progress
 * handler as code 7 when caching is on. start runs the thread only while it is stopped, and
 * stopRecording ends the loop after the read in progress. In silent mode the recorder is started
 * and stopped without reading. The native recorder is released after every run.
 */
package com.zennolia.xsrmservice;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

import com.zennolia.xsrmservice.model.AudioChunk;

/**
 * 麦克风录音线程。
 * <p>
 * 从设备麦克风采集音频数据，
 * 将音频 chunk 通过 Handler 或 ResultListener 传出。
 *
 * @see AudioRecord
 * @see ResultListener
 */
public class MicRecorder extends Thread {
	/**
	 * This is the platform's minimum buffer in bytes for this format. It sizes the AudioRecord,
	 * and half of it is used as the read length in shorts.
	 */
	public static int minBufferSize = AudioRecord.getMinBufferSize(48000,
			AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);

	private AudioRecord recorder;
	private Handler dataHandler = null;
	/**
	 * It is volatile because stopRecording writes it from another thread while the loop reads it.
	 * It starts as true so that start may launch the thread.
	 */
	private volatile boolean stopped = true;
	private short[] buffer = null;
	private long startTime = 0l;
	private boolean silent = false;
	private Handler progressHandler = null;
	private ResultListener listener;
	public boolean directMode=false;

	public MicRecorder() {
		recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 48000, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, minBufferSize);
	}

	public void setProgressHandler(Handler progressHandler) {
		this.progressHandler = progressHandler;
	}

	public void setListener(ResultListener listener) {
		this.listener = listener;
	}

	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	public boolean isReady(){
		return recorder != null && recorder.getState() == AudioRecord.STATE_INITIALIZED;
	}

	public void stopRecording() {
		stopped = true;
	}

	public void setDataHandler(Handler dataHandler) {
		this.dataHandler = dataHandler;
	}

	@Override
	public void run() {
		super.run();

		try {
		recorder.startRecording();
		if (!silent) {
			startTime = System.currentTimeMillis();
			// The progress handler must be set when not silent, because the start time is sent to
			// it unconditionally.
			progressHandler.sendMessage(progressHandler.obtainMessage(1, new Long(startTime)));
			int bufferSize = minBufferSize / 2;
			buffer = new short[bufferSize];
			while (!stopped) {
				int value = recorder.read(buffer, 0, bufferSize);
				// A negative result is an AudioRecord error code and is skipped. A result of zero
				// still produces an empty chunk.
				if (value >= 0) {
					// The copy keeps only the samples actually read, so the shared buffer can be
					// reused by the next read.
					short[] sample = new short[value];
					System.arraycopy(buffer, 0, sample, 0, value);
					AudioChunk result = new AudioChunk(sample);
					if (directMode) {
						listener.onResultAdded(result);
					} else
						dataHandler.sendMessage(dataHandler.obtainMessage(0, (Object) result));

					if (AppConfig.cacheEnabled && progressHandler != null)
						progressHandler.sendMessage(progressHandler.obtainMessage(7, (Object) result));
				}
			}
		}
		recorder.stop();
		} finally {
			// Release runs in finally, so the native recorder is freed even if startRecording or a
			// send throws. This instance cannot record again after that.
			recorder.release();
		}
	}

	@Override
	public void start() {
		if (stopped) {
			stopped = false;
			super.start();
		}
	}
}
