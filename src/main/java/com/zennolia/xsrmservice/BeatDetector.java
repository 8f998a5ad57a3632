/*
 * Buffers incoming PCM blocks in a doubly linked list and cuts 8192-sample windows from it, each
 * starting at an onset found in the head block. addSamples copies each block, stores its mean
 * absolute amplitude in pcm.average, and keeps the block's peak offsets and levels for onset
 * search. It may drop a head block that has no onset, and it skips windows that are quiet and
 * carry no onset flag, reporting both through onFrame. It passes every other window to
 * processAudio. The caller then releases consumed samples with onFrame(offset), clearPending or
 * flushPending. Onset search either compares segment energy with threshold or, in adaptive mode,
 * scans peak lists with detectOnset.
 */
package com.zennolia.xsrmservice;

import android.util.SparseArray;

import com.zennolia.xsrmservice.audio2.AudioRecorder;
import com.zennolia.xsrmservice.audio2.PcmSample;
import com.zennolia.xsrmservice.audio2.Sampler;
import com.zennolia.xsrmservice.audio2.ToleranceConfig;

import java.util.List;

public class BeatDetector {
	/**
	 * addSamples casts this to PracticeSession to call onFrame and processAudio, so it must be set
	 * before the second block arrives.
	 */
	public OnsetListener listener = null;
	
	/**
	 * One appended block. startIndex -1 means no window start has been located in it yet; endIndex
	 * marks how far the block has been consumed.
	 */
	private static class FrameNode {
		public long timestamp = 0;
		public long sampleStart = 0;
		public FrameNode prev = null;
		public FrameNode next = null;
		public int startIndex = -1;
		public int endIndex = 0;
		public int[] samples = null;
		/**
		 * Filled from PcmSample.peakOffsets and peakLevels; detectOnset scans them as
		 * high-frequency and intensity onset candidates.
		 */
		public List<Integer> onsetPositions = null;
		public SparseArray<Short> onsetValues = null;
		public boolean hasOnset = false;
		public boolean strongOnset = false;
		public short onsetStrength = 0;
	}
	
	private FrameNode head = null;
	private FrameNode tail = null;
	/**
	 * Static, so it is shared by every instance; addSamples passes it as the search length when a
	 * window is quiet.
	 */
	private static int frameSize = 2048;
	private int minGap = 4;
	/**
	 * Mean absolute amplitude at or above which a window or segment counts as energetic: 10^2.6 ≈
	 * 398.1, so a scale of 1 gives about 398.
	 */
	private double threshold = Math.pow(10, 2.6) * ToleranceConfig.scale;
	private Sampler currentFrame = null;
	/**
	 * Block and index of the last sample of the window most recently handed to processAudio;
	 * flushPending walks back from here.
	 */
	private FrameNode pendingFrame = null;
	private int pendingIndex = -1;
	public long lastOnsetTime = 0;
	public int lastOnsetPos = 0;
	public int lastOnsetType = 0; // 0: none; 1: high-freq peak; 2: intensity peak
	public short lastOnsetValue = 0; 
	private boolean lastWasStrong = true;
	
	public void addSamples(PcmSample pcm, int sampleRate) {
		FrameNode node = new FrameNode();
		node.timestamp = pcm.timestamp;
		int len = pcm.samples.length;
		node.samples = new int[len];
		double sum = 0;
		for (int i = 0; i < len; i++) {
			int d = pcm.samples[i];
			node.samples[i] = d;
			if (d > 0) sum += d;
			else sum -= d;
		}
		// An empty block gives 0/0, which is NaN.
		pcm.average = sum / len;
		node.onsetPositions = pcm.peakOffsets;
		node.onsetValues = pcm.peakLevels;
		// A first block only starts the list; no search happens until a second block arrives.
		if (head == null) {
			head = node;
			node.sampleStart = pcm.timestamp;
			tail = node;
		} else {
			node.sampleStart = pcm.timestamp;
			node.prev = tail;
			tail.next = node;
			tail = node;
			// Each append clears the pending window, so a flush before the next processAudio call
			// does nothing.
			currentFrame = null;
			pendingFrame = null;
			pendingIndex = -1;
			
			// drop a leading block that holds no onset
			if (head != null && head.startIndex == -1 && hasBlocksAfter(head, 4096) && !hasEnergyInWindow(4096, minGap)) {
				((PracticeSession) listener).onFrame(head.sampleStart);
				// At most one head block is dropped per call, and only once 4096 samples follow
				// it. In adaptive mode hasEnergyInWindow may instead set an onset in head, which
				// keeps it.
				removeHead();			
			}
			// Without a located start in head, blocks keep accumulating.
			if (head == null || head.startIndex == -1) return;
			
			while (head != null && head.startIndex != -1 && hasBlocksAfter(head, 8192)) {
				currentFrame = new Sampler(8192);
				// The start index is converted to milliseconds; for example, index 441 at 44100 Hz
				// adds 10.
				currentFrame.timestamp = head.sampleStart + head.startIndex * 1000 / sampleRate;
				currentFrame.hasOnset = head.hasOnset;
				currentFrame.strongOnset = head.strongOnset;
				currentFrame.frameTimestamp = head.timestamp;
				currentFrame.startIndex = head.startIndex;
				currentFrame.onsetStrength = head.onsetStrength;
				double average = 0;
				FrameNode node2 = head;
				int sourceIndex = head.startIndex, destIndex = 0;
				boolean enough = false;
				int lastSourceIndex = 0;
				while (node2 != null) {
					int len2 = node2.samples.length;
					while (sourceIndex < len2) {
						int d = node2.samples[sourceIndex];
						currentFrame.data[destIndex] = d;
						if (d > 0) average += d; else average -= d;
						destIndex += 1;
						// The breaks leave node2 on the block that holds the window's final
						// sample, with lastSourceIndex at that sample.
						if (destIndex == 8192) {enough = true; lastSourceIndex = sourceIndex; break;}
						sourceIndex += 1;
					}
					if (destIndex >= 8192) break;
					node2 = node2.next;
					sourceIndex = 0;
				}
				if (enough) {
					currentFrame.average = average = average / 8192;
					// For a quiet window with no onset, the code first searches for a later onset.
					// If none is found, head jumps to the window's last block, with endIndex just
					// past the final sample, and trimHead drops that block if it is used up. If
					// one is found, head now starts at the onset and the loop runs again.
					if (!currentFrame.hasOnset && !(average > threshold)) {
						if (!adaptive || !detectOnset(frameSize)) {
							node2.endIndex = lastSourceIndex + 1;
							node2.prev = null;
							head = node2;
						}
						trimHead();
						((PracticeSession) listener).onFrame(currentFrame.timestamp);
						continue;
					}
					// The while condition is re-tested against head as processAudio leaves it.
					pendingFrame = node2;
					pendingIndex = lastSourceIndex;
					((PracticeSession) listener).processAudio(currentFrame);
				}
			}
		}
	}
	/**
	 * Counts samples from node.startIndex (none if it is -1) plus every later block, and returns
	 * true once n is reached. For example, a 4096-sample head with startIndex 1000 gives 3096; a
	 * following 2048-sample block brings the total to 5144, which is at least 4096.
	 */
	private boolean hasBlocksAfter(FrameNode node, int n) {
		if (node == null) return false;
		int n2 = 0;
		if (node.startIndex != -1) n2 += node.samples.length - node.startIndex;
		node = node.next;
		while (node != null) {
			n2 += node.samples.length;
			if (n2 >= n) return true;
			node = node.next;
		}
		return false;
	}
	
	/**
	 * In the non-adaptive branch n is not used. The window from head.startIndex (or 0) is split
	 * into parts segments, each head.samples.length/parts long, so 2048-sample blocks and 4 parts
	 * give 512-sample segments. The first segment at or above threshold becomes the onset. Running
	 * past the tail returns false.
	 */
	private boolean hasEnergyInWindow(int n, int parts) {
		if (adaptive) return detectOnset(n);
		FrameNode node2 = head;
		int startIndex = head.startIndex;
		if (startIndex == -1) startIndex = 0;
		int s = head.samples.length / parts;
		for (int i = 0; i < parts; i++) {
			int sum = 0;
			FrameNode node4 = node2;
			int idx = startIndex;
			for (int j = 0; j < s; j++) {
				int d = node4.samples[idx];
				if (d < 0) sum -= d; else sum += d;
				idx++;
				if (idx == node4.samples.length) {
					node4 = node4.next;
					if (node4 == null) return false;
					idx = 0;
				}
			}
			if ((double) sum / s >= threshold) {
				setLastOnset(node2.timestamp, startIndex, 1, (short) 0);
				return true;
			}
			node2 = node4;
			startIndex = idx;
		}
		return false;
	}
	
	/**
	 * Requires a non-null head; tail is left unchanged.
	 */
	private void removeHead() {
		FrameNode c = head;
		head = c.next;
		c.next = null;
		if (head != null) head.prev = null;
	}
	
	/**
	 * True selects peak-list search (detectOnset); false selects energy segments.
	 */
	private boolean adaptive = true;
	
	/**
	 * Distances are sample counts computed as timestamp*2048 + index, so offset 8192 scans
	 * 8192/2048+1 = 5 blocks from head. A peak qualifies only if it lies more than maxFrameSize
	 * past the last onset and less than offset past head's start.
	 */
	private boolean detectOnset(int offset) {
		int frameCount = offset / 2048 + 1;
		
		FrameNode node2 = head;
		long blockTime = head.timestamp;
		int blockOffset = head.startIndex == -1 ? 0 : head.startIndex;
		boolean isHfc = false; long hfcTime = 0; int hfcPos = -1;
		for (int i = 0; !isHfc && i < frameCount && node2 != null; i++) {
			long deltaTimePos = (node2.timestamp - lastOnsetTime) * 2048L;
			long deltaTimeOffset = (node2.timestamp - blockTime) * 2048L;
			List<Integer> onsets = node2.onsetPositions;
			if (onsets != null) {
				for (int j = 0, pos, len = onsets.size(); j < len; j++) {
					pos = node2.onsetPositions.get(j);
					if (pos - lastOnsetPos + deltaTimePos > AudioRecorder.maxFrameSize && pos - blockOffset + deltaTimeOffset < offset) {
						isHfc = true; hfcTime = node2.timestamp; hfcPos = pos; break;
					}
				}
			}
			node2 = node2.next;
		}
		// If the high-frequency peak is in the last scanned block, the intensity search is
		// lengthened to reach maxFrameSize samples past it. For example, with head 10, frameCount
		// 5, the peak at block 14 index 1500 and maxFrameSize 600, (14*2048+2100)/2048 - 10 + 1 =
		// 6 blocks.
		if (isHfc && hfcTime == head.timestamp + frameCount - 1) {
			// extend the search so the intensity peak after a late high-freq onset is still seen
			int halfPitchCycle = AudioRecorder.maxFrameSize;
			int steadyOffset = (int) ((hfcTime * 2048L + hfcPos + halfPitchCycle) / 2048L - head.timestamp + 1);
			if (steadyOffset > frameCount) frameCount = steadyOffset;
		}
		node2 = head;
		boolean isMag = false; long magTime = 0; int magPos = -1; short magStrength = 0;
		for (int i = 0; !isMag && i < frameCount && node2 != null; i++) {
			long deltaTimePos = (node2.timestamp - lastOnsetTime) * 2048L;
			long deltaTimeOffset = (node2.timestamp - blockTime) * 2048L;
			SparseArray<Short> onsetData = node2.onsetValues;
			if (onsetData != null) {
				for (int j = 0, key, len = onsetData.size(); j < len; j++) {
					key = node2.onsetValues.keyAt(j);
					if (key - lastOnsetPos + deltaTimePos > AudioRecorder.maxFrameSize && key - blockOffset + deltaTimeOffset < offset) {
						isMag = true; magTime = node2.timestamp; magPos = key; magStrength = node2.onsetValues.valueAt(j); break;
					}
				}
			}
			node2 = node2.next;
		}
		boolean strong = true;
		// A high-frequency peak alone is accepted only within 8192 samples after an intensity
		// onset, and it keeps that onset's strength. Otherwise it records type 1 and reports no
		// onset.
		if (isHfc && !isMag) {
			if (lastOnsetType == 2 &&
				(hfcTime - lastOnsetTime) * 2048L + (hfcPos - lastOnsetPos) < 8192L)
				setLastOnset(hfcTime, hfcPos, 1, lastOnsetValue);
			else {
				lastOnsetType = 1;
				return false;
			}
		} else if (isMag && !isHfc) {
			setLastOnset(magTime, magPos, 2, magStrength);
			strong = false;
		} else if (isHfc && isMag) {
			if (hfcTime < magTime || hfcTime == magTime && hfcPos < magPos) {
				long dist = (magTime - hfcTime) * 2048L + (magPos - hfcPos);
				if (dist >= AudioRecorder.maxFrameSize) {
					String str = "Mag onset pos is far from hfc pos, use middle position, dist = " + dist;
					// Example: high-frequency at (10, 100) = 20580 and intensity at (11, 500) =
					// 23028 give a midpoint of 21804, that is block 10, index 1324.
					long mid = (hfcTime * 2048L + hfcPos + magTime * 2048L + magPos) / 2;
					setLastOnset(mid / 2048L, (int) (mid % 2048L), 1, magStrength);
				} else
					setLastOnset(hfcTime, hfcPos, 1, magStrength);
			} else
				setLastOnset(hfcTime, hfcPos, 1, magStrength);
		} else
			return false;
		// head is now the onset block after setLastOnset trimmed the list.
		node2 = head; node2.hasOnset = true; node2.strongOnset = strong; node2.onsetStrength = lastOnsetValue;
		return true;
	}
	/**
	 * Drops every block before time, so head must reach a block at that time. lastWasStrong is
	 * true when the onset lies after the block's previous start; a start of -1 always counts as
	 * before it.
	 */
	private void setLastOnset(long time, int pos, int type, short strength) {
		while (head.timestamp < time) removeHead();
		lastWasStrong = pos > head.startIndex;
		head.startIndex = pos; head.endIndex = pos;
		lastOnsetTime = head.timestamp; lastOnsetPos = pos; lastOnsetType = type; lastOnsetValue = strength;
	}
	public static void setFrameSize(boolean use1024) {
		frameSize = use1024 ? 1024 : 2048;
	}
	public static int getFrameSize() {
		return frameSize;
	}
	
	/**
	 * Drops head only once endIndex reaches its length.
	 */
	public void trimHead() {
		if (head == null) return;
		if (head.endIndex >= head.samples.length)
			removeHead();
	}
	
	/**
	 * Releases the pending window unless adaptive search finds a new onset within offset samples.
	 */
	public void clearPending(int offset) {
		if (pendingFrame != null && (!adaptive || !detectOnset(offset)))
			flushPending(8192 - offset);
	}
	
	public double getEnergyThreshold() {
		return threshold;
	}
	
	public void setAdaptive(boolean adaptive) {
		this.adaptive = adaptive;
	}
	
	/**
	 * offset is how many samples of the last window were consumed. If a new onset is found, the
	 * result is lastWasStrong; otherwise head moves to the first unconsumed sample.
	 */
	public boolean onFrame(int offset) {
		if (adaptive) {
			lastWasStrong = true;
			if (detectOnset(offset))
				return lastWasStrong;
		}
		// remove already handled blocks
		flushPending(8192 - offset);
		return true;
	}
	
	/**
	 * count is how many samples to step back from the pending window's end. For example, with
	 * pendingIndex 1000 and count 500 (offset 7692), head.startIndex becomes 1001-500 = 501, which
	 * is window sample 7692. Blocks passed on the way back get -1 indexes, and earlier blocks are
	 * unlinked.
	 */
	public void flushPending(int count) {
		if (pendingFrame != null) {
			// walk back from the pending frame, clearing consumed blocks
			int index = pendingIndex + 1;
			FrameNode node2 = pendingFrame;
			while (node2.prev != null && index < count) {
				count -= index + 1;
				node2.startIndex = -1;
				node2.endIndex = -1;
				node2 = node2.prev;
				index = node2.samples.length - 1;
			}
			node2.startIndex = node2.endIndex = index - count;
			node2.prev = null;
			head = node2;
		}
	}
	
	public BeatDetector() {
		head = null;
		tail = null;
		minGap = 4;
		Math.pow(10, 3);
		threshold = Math.pow(10, 2.6) * ToleranceConfig.scale;
		currentFrame = null;
		pendingFrame = null;
		pendingIndex = -1;
		lastOnsetTime = 0;
		lastOnsetPos = 0;
		lastOnsetType = 0;
		lastOnsetValue = 0;
		lastWasStrong = true;
		adaptive = true;
	}
	
	public interface OnsetListener {
	}
	
	/**
	 * threshold, adaptive and lastWasStrong survive a reset.
	 */
	public void reset() {
		head = null;
		tail = null;
		currentFrame = null;
		pendingFrame = null;
		pendingIndex = -1;
		lastOnsetTime = 0;
		lastOnsetPos = 0;
		lastOnsetType = 0;
		lastOnsetValue = 0;
	}
	/**
	 * Picks up a changed ToleranceConfig.scale.
	 */
	public void recomputeThreshold() {
		Math.pow(10, 3);
		threshold = Math.pow(10, 2.6) * ToleranceConfig.scale;
	}
}
