/*
 * Runs on its own thread to read a .wav or .mp3 file from disk, cut its 16-bit samples into
 * equal-sized short arrays and emit each one as an AudioChunk. A chunk goes to the ResultListener
 * when streaming is true, or else to the data handler as a code 0 message. The chunk size comes
 * from setSegments, so it must be called before start. With a segment list, each chunk takes the
 * timestamp of the next segment in order, and chunks past the end of the list are dropped. Without
 * one, chunks are paced in real time. After the last chunk, an end signal carries lastChunk.
 */
package com.zennolia.xsrmservice;

import android.os.Handler;

import com.zennolia.xsrmservice.audio2.WavHeaderWriter;
import com.zennolia.xsrmservice.model.AudioChunk;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

public class FileAudioReader extends Thread {
	private File dir;
	private String fileName;
	public boolean streaming=false;
	private Handler dataHandler = null, progressHandler = null;
	private int bufferSize = 0; //in bytes
	private List<Mp3Buffer> segments = null;
	private int segmentIndex = -1;
	private int chunkDurationMs = 2;
	private ResultListener listener;
	private AudioChunk lastChunk = null;
	int skipSamples = 0;

	public FileAudioReader(File dir, String fileName) {
		this.dir = dir;
		this.fileName = fileName;
	}

	/**
	 * Converts the byte buffer size into the chunk's playing time. For example, 4096 bytes is 2048
	 * samples, and at 44100 Hz that gives 2048000 / 44100 = 46 ms with integer division. Results
	 * below 2 ms are raised to 2.
	 */
	private void updateChunkDuration(int fileSampleRate) {
		//need at least 2 ms for each chunk
		chunkDurationMs = (bufferSize / 2) * 1000 / fileSampleRate;
		if (chunkDurationMs < 2)
			chunkDurationMs = 2;
	}

	/**
	 * Without segments, the thread sleeps for one chunk's duration so delivery roughly follows
	 * real time. With segments, it sleeps a fixed 5 ms. Once every segment has been used, later
	 * chunks return early with no send and no sleep.
	 */
	private void emitChunk(short[] value) throws InterruptedException {
		long sleepTime = 0l;
		if (segments == null) {
			AudioChunk result = new AudioChunk(value);

			// Streaming mode needs a listener to be set, and the other mode needs a data handler.
			if (streaming)
				listener.onResultAdded(result);
			else {
				dataHandler.sendMessage(dataHandler.obtainMessage(0, (Object) result));
			}
			lastChunk = result;
			sleepTime = chunkDurationMs;

		} else {

			segmentIndex++;
			if (segmentIndex >= segments.size())
				return;

			Mp3Buffer segment = segments.get(segmentIndex);
			AudioChunk result = new AudioChunk(value, segment.timestamp);
			if (streaming)
				listener.onResultAdded(result);
			else {
				dataHandler.sendMessage(dataHandler.obtainMessage(0, (Object) result));
			}
			// A second copy goes to the progress handler as code 7 when caching is on.
			if (AppConfig.cacheEnabled && progressHandler != null) {
				progressHandler.sendMessage(progressHandler.obtainMessage(7, (Object) result));
			}

			lastChunk = result;

			sleepTime = 5;
		}
		Thread.sleep(sleepTime);
	}

	@Override
	public void run() {
		// This local shadows the field and turns the byte count into a count of 16-bit samples.
		int bufferSize = this.bufferSize / 2;
		try {

			short[] buffer = new short[bufferSize];
			if (fileName.endsWith(".wav")) {
				WavHeaderWriter writer = new WavHeaderWriter(dir.getAbsolutePath() + "/" + fileName);
				if (writer.load()) {

					updateChunkDuration((int) writer.getSampleRate());
					int samples = writer.getSampleCount();
					short[] data = writer.getSamples();
					// Code 1 reports the start time: the current wall-clock time, or the first
					// segment's timestamp when segments exist.
					if (progressHandler != null) {
						if (segments == null || segments.size() == 0)
							progressHandler.sendMessage(
									progressHandler.obtainMessage(1, new Long(System.currentTimeMillis())));
						else {
							Mp3Buffer first = segments.get(0);
							progressHandler
									.sendMessage(progressHandler.obtainMessage(1, new Long(first.timestamp)));
						}
					}
					int count = 0;
					for (int i = 0; i < samples; i++) {
						// The first skipSamples samples are dropped. Samples left after the last
						// full chunk are never emitted.
						if (i >= skipSamples) {
							buffer[count] = data[i];
							count++;
							if (count == bufferSize) {
								emitChunk(buffer);
								count = 0;

								// A new array is allocated so the next chunk is not written into
								// the array that was just handed on.
								buffer = new short[bufferSize];
							}
						}
					}
				}
			} else if (fileName.endsWith(".mp3")) {
				File file = new File(dir, fileName);
				FileInputStream fis = new FileInputStream(file);
				try {
				javazoom.jl.decoder.Bitstream reader = new javazoom.jl.decoder.Bitstream(fis);
				javazoom.jl.decoder.Decoder decoder = new javazoom.jl.decoder.Decoder(null);
				javazoom.jl.decoder.Header frame = reader.readFrame();
				updateChunkDuration(frame.frequency());
				int count = 0;
				while (frame != null) {
					javazoom.jl.decoder.Obuffer output = decoder.decodeFrame(frame, reader);
					if (output instanceof javazoom.jl.decoder.SampleBuffer) {
						short[] data = ((javazoom.jl.decoder.SampleBuffer) output).getBuffer();
						for (int i = 0; i < data.length / 2; i++) {
							buffer[count] = data[i];
							count++;
							if (count == bufferSize) {
								emitChunk(buffer);
								count = 0;

								buffer = new short[bufferSize];
							}
						}
					}

					// The JLayer Bitstream needs closeFrame before the next readFrame.
					reader.closeFrame();
					frame = reader.readFrame();
				}
				reader.close();
				} finally {
					fis.close();
				}
			}

			// The end signal goes to onResultRemoved when streaming, or else to the data handler
			// as code 2.
			if (streaming) {
				if (listener != null)
					listener.onResultRemoved(lastChunk);
			} else {
				if (dataHandler != null)
					dataHandler.sendMessage(dataHandler.obtainMessage(2, (Object) lastChunk));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * bufferSize is in bytes. segments may be null, which selects the real-time paced mode.
	 */
	public void setSegments(int bufferSize, List<Mp3Buffer> segments) {
		this.bufferSize = bufferSize;
		this.segments = segments;
	}

	public void setProgressHandler(Handler progressHandler) {
		this.progressHandler = progressHandler;
	}

	public void setListener(ResultListener listener) {
		this.listener = listener;
	}

	public void setDataHandler(Handler dataHandler) {
		this.dataHandler = dataHandler;
	}
}
