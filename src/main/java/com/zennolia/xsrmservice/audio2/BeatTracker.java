/*
 * Finds a repeating beat in 48 kHz 16-bit audio, averages several occurrences of it into a
 * template, and subtracts that template from the stream at each later beat, passing chunks on to
 * the listener. process drives a state machine. In state 0, audio is buffered until minSamples
 * have arrived; subprocess0 then finds three beats one period apart, refines their positions by
 * correlation and builds the template with mixTracks, or falls back to state 4, which passes audio
 * straight through. In states 1 and 2, audio is forwarded until a short window around the next
 * expected beat is buffered; emitWindow aligns the template to that window, and in state 3
 * writeChunk subtracts it before returning to state 1. setTempo and setListener must be called
 * before the first chunk, because beatPeriod, searchEnd, minSamples and sink are read without
 * checks.
 */
package com.zennolia.xsrmservice.audio2;

import com.zennolia.xsrmservice.AppConfig;

import android.util.SparseArray;

import com.zennolia.xsrmservice.ResultListener;
import com.zennolia.xsrmservice.model.AudioChunk;

import java.util.ArrayList;
import java.util.List;

/**
 * Locates a repeating beat in the incoming 48 kHz audio, builds a template of it and
 * subtracts that template from the audio at each following beat position.
 */
public class BeatTracker extends AudioProcessor {

	/**
	 * The second and third detected beats, frameSize samples each, held only while the template is
	 * built and set to null afterwards.
	 */
	private short track1[];
	private short track2[];
	/**
	 * Receives chunks after processing; process, subprocess0, emitWindow and writeChunk call it
	 * without the null check that forward makes.
	 */
	private ResultListener sink;
	/**
	 * Absolute sample position of the next beat to subtract at; it advances by beat periods and is
	 * corrected by each alignment shift.
	 */
	private int initCursor;
	/**
	 * Offset of searchStart inside the first chunk of the pending search window.
	 */
	private int startOffset;
	/**
	 * Position in the next chunk where subtraction starts; each chunk that ends before that point
	 * reduces it by its length.
	 */
	private int writeOffset;
	/**
	 * Next index into activeTrack to subtract; reaching frameSize ends the current beat.
	 */
	private int cursor;
	private int minSamples;
	/**
	 * Points at track0, track0Forward or track0Backward, chosen per beat in emitWindow; because it
	 * aliases that array, copying into it rewrites the template itself.
	 */
	private short[] activeTrack;
	private short[] shiftedBy1;
	private short[] shiftedBy2;
	/**
	 * Signed drift sums between the later-beat template and track0 and its two shifted versions,
	 * taken over positive reference samples; emitWindow consults them once.
	 */
	private double alignErrorPitched, alignErrorUnpitched, alignError2;
	private double tempo;
	/**
	 * Samples per beat, set by setTempo.
	 */
	private double beatPeriod;
	/**
	 * Absolute sample range of the alignment window, from 4 samples before the expected beat to
	 * maxLag + 4 samples after it; during detection, searchEnd instead marks where candidate
	 * scanning ends.
	 */
	private int searchStart;
	private int searchEnd;

	/**
	 * 0 detecting, 1 waiting for the next search window, 2 buffering it, 3 subtracting the
	 * template, 4 passing audio through after detection failed.
	 */
	private volatile int state = 0;
	/**
	 * Range of offsets within a beat frame used by every correlation and error sum; it is reset
	 * around the averaged peak offset once three beats are found.
	 */
	private int minLag = 383;
	private int maxLag = 1116;
	/**
	 * Together these bracket the current chunk as the absolute range prevTotal to totalSamples.
	 */
	private int prevTotal = 0;
	private int totalSamples = 0;

	/**
	 * Scanning windows are 96 samples long and step by 48 (2 ms and 1 ms at 48 kHz); frameSize
	 * 5760 is one 120 ms beat frame.
	 */
	private int initialWindowSize = 96;
	private int trackerNodeCount = 48;
	private int nodeStep = 96/2;
	private int frameSize = 5760;

	// beat template and its two half-sample shifted versions
	private short track0[] = new short[5760];
	private short track0Forward[] = new short[5760];
	private short track0Backward[] = new short[5760];

	/**
	 * Chunks buffered from the start of detection (state 0) or from the start of the search window
	 * (state 2).
	 */
	private List<AudioChunk> pending = new ArrayList<AudioChunk>();
	/**
	 * When true, the next emitWindow may replace the chosen template with the later-beat one; it
	 * is cleared after that single check.
	 */
	private boolean aligned = true;
	private int beatMultiple = 4;
	/**
	 * Sample count at the first chunk that reaches searchEnd; candidate scanning stops there. It
	 * stays -1 until then.
	 */
	private int firstBeatEnd = -1;

	// template taken at a later beat and its two half-sample shifted versions
	private short temp[], temp1[], temp2[];

	/**
	 * Writes into b a copy of a shifted by a fraction of a sample through a sinc kernel: rate - 1
	 * earlier samples and rate later-or-current samples are weighted per output. The first and
	 * last rate samples are copied unchanged because the kernel cannot reach past the array ends.
	 * Results are clamped to the 16-bit range. With freq -0.5, every kernel argument is an odd
	 * multiple of π/2, so x is never zero.
	 */
	protected void sincShiftForward(short a[], int numSamples, int SampRate,
			double freq, int rate, short b[]) {
		//store some of the first pitch samples unshifted
		int i;
		for (i = 0; i < rate; i++) {
			b[i] = a[i];
		}
		//store a bunch of the pitch samples in the middle (shifted)
		int k = numSamples - rate;
		for (; i < k; i++) {
			double sum = 0.0;
			double shifted = freq + 1.0;
			for (int j = 1; j < rate; j++) {
				double x = (j - 1 + shifted) * Math.PI;
				sum = sum + a[i - j] * Math.sin(x) / x;
			}
			for (int j = 0; j < rate; j++) {
				double x = (-j + freq) * Math.PI;
				sum = sum + a[i + j] * Math.sin(x) / x;
			}
			if (sum > 32767) sum = 32767;
			else if (sum < -32768) sum = -32768;
			b[i] = (short) sum;
		}
		//store the last few pitch samples unshifted
		for (; i < numSamples; i++) {
			b[i] = a[i];
		}
	}

	/**
	 * Mirror of sincShiftForward: here the current sample joins the earlier terms and rate - 1
	 * later samples form the rest. With freq 0.5, the output moves half a sample the other way,
	 * and x again never reaches zero.
	 */
	protected void sincShiftBackward(short a[], int numSamples, int SampRate,
			double freq, int rate, short b[]) {
		//store some of the first pitch samples unshifted
		int i;
		for (i = 0; i < rate; i++) {
			b[i] = a[i];
		}
		//store a bunch of the pitch samples in the middle (shifted)
		int k = numSamples - rate;
		for (; i < k; i++) {
			double sum = 0.0;
			for (int j = 0; j < rate; j++) {
				double x = (j + freq) * Math.PI;
				sum = sum + a[i - j] * Math.sin(x) / x;
			}
			double shifted = freq - 1.0;
			for (int j = 1; j < rate; j++) {
				double x = (-(j - 1) + shifted) * Math.PI;
				sum = sum + a[i + j] * Math.sin(x) / x;
			}
			if (sum > 32767) sum = 32767;
			else if (sum < -32768) sum = -32768;
			b[i] = (short) sum;
		}
		//store the last few pitch samples unshifted
		for (; i < numSamples; i++) {
			b[i] = a[i];
		}
	}

	@Override
	protected void process(AudioChunk chunk) {
		// Kept for export while logging is on, as the capture thread keeps its buffers.
		if (AppConfig.logEnabled && !AppConfig.testMode) {
			history.add(chunk);
		}
		// These totals must be updated before dispatch, since states 1 and 2 compare them with
		// searchStart and searchEnd.
		prevTotal = totalSamples;
		totalSamples += chunk.samples.length;
		switch (state) {
			case 0: {
				subprocess0(chunk);
				break;
			}
			case 3: {
				writeChunk(chunk);
				break;
			}
			case 4: {
				sink.onResultAdded(chunk);
				break;
			}
			case 2: {
				pending.add(chunk);
				// Chunks are held back here, not forwarded, until emitWindow passes them on.
				if (totalSamples >= searchEnd) {
					emitWindow();
				}
				break;
			}
			case 1:
				// This chunk contains searchStart, so its offset in the chunk is recorded and
				// buffering begins. Example: prevTotal 143000, a 1920-sample chunk, searchStart
				// 143996 gives startOffset 996.
				if ((totalSamples - 1) >= this.searchStart) {
					startOffset = this.searchStart - prevTotal;
					pending.add(chunk);
					state = 2;
					// If this single chunk already reaches past searchEnd, the window is complete
					// at once.
					if ((totalSamples) > this.searchEnd) {
						emitWindow();
					}
				} else {
					sink.onResultAdded(chunk);
				}
				break;
		}
	}

	/**
	 * Allocates the later-beat template and its two shifted buffers.
	 */
	public BeatTracker() {
		temp = new short[frameSize];
		temp1 = new short[frameSize];
		temp2 = new short[frameSize];
		enabled = true;
	}

	@Override
	protected void reset() {
		resetDone = true;
	}

	@Override
	protected void forward(AudioChunk chunk) {
		if (sink != null) {
			sink.onResultAdded(chunk);
		}
	}

	/**
	 * Returns the index of the first element with the smallest distance to target; ties keep the
	 * earlier index, and an empty list throws. Example: [470, 500, 485] with target 480 gives
	 * distances 10, 20, 5, so the result is 2.
	 */
	private static int nearestIndex(List<Integer> numbers, int target) {
		int n = numbers.size();
		int b = 0, c = numbers.get(0) - target;
		if (c < 0) c = -c;
		for (int i = 1; i < n; i++) {
			int ii = numbers.get(i) - target;
			if (ii < 0) ii = -ii;
			if (ii < c) {
				c = ii;
				b = i;
			}
		}
		return b;
	}

	/**
	 * start and window give the span searched for a peak, and peakPos is absolute. index is first
	 * the position in candidates, which pairs rely on, then the slot 0 to 2 in the assembled
	 * triple.
	 */
	private class BeatCandidate {
		public int start;
		public int window;
		public int peakPos;
		public int peakValue;
		public int index = -1;
	}

	/**
	 * Indices into candidates of the earlier (from) and later (to) peak of a pair.
	 */
	private class BeatPair {
		public int from;
		public int to;
	}

	/**
	 * Turns one pair one period apart into three beats. peakOffset is whichever of the two peak
	 * offsets, or their mean, lies closest to 480. The first peak is then matched against one
	 * second, one second plus a period, and one second plus two periods. Example: period 24000 and
	 * first.peakPos 71500 pick index 1, so the pair becomes beats 2 and 3, and beat 1 starts at
	 * 47500 - peakOffset.
	 */
	private void placeTriple(List<BeatCandidate> candidates, short[] inputSamples, BeatPair beatPair, List<BeatCandidate> bestCandidates) {
		BeatCandidate first = candidates.get(beatPair.from);
		BeatCandidate next = candidates.get(beatPair.to);
		List<Integer> int_array = new ArrayList<Integer>();
		int a = first.peakPos - first.start, b = next.peakPos - next.start, c = (a + b) / 2;
		int_array.add(a);
		int_array.add(b);
		int_array.add(c);
		int peakOffset = int_array.get(nearestIndex(int_array, 480));
		BeatCandidate e = new BeatCandidate();
		e.window = first.window;
		// decide whether the pair is the first two beats or the last two beats
		int_array.clear();
		double period = beatPeriod;
		int_array.add(48000);
		int_array.add((int) (period + 48000.0));
		int_array.add((int) (period * 2.0 + 48000.0));
		int position = nearestIndex(int_array, first.peakPos);
		if (position == 0) {
			e.start = (int) (next.peakPos + beatPeriod - peakOffset);
			findPeak(e, inputSamples);
			bestCandidates.clear();
			bestCandidates.add(first);
			first.index = 0;
			bestCandidates.add(next);
			next.index = 1;
			bestCandidates.add(e);
			e.index = 2;
		} else if (position == 1) {
			e.start = (int) (first.peakPos - beatPeriod - peakOffset);
			findPeak(e, inputSamples);
			bestCandidates.clear();
			bestCandidates.add(e);
			e.index = 0;
			bestCandidates.add(first);
			first.index = 1;
			bestCandidates.add(next);
			next.index = 2;
		} else {
			bestCandidates.clear();
		}
	}

	/**
	 * Runs in state 0. It buffers chunks until minSamples have arrived, then performs detection
	 * once, ending in state 1 with a template or in state 4. Every chunk is still forwarded
	 * unchanged at the end.
	 */
	private void subprocess0(AudioChunk chunk) {
		pending.add(chunk);
		if (totalSamples >= searchEnd && firstBeatEnd == -1) {
			firstBeatEnd = totalSamples;
		}
		if (totalSamples >= minSamples) {

			short[] inputSamples = new short[totalSamples];
			// Rebuilds all audio since the start into one array, since pending has held every
			// chunk from state 0 onward.
			for (int i = 0, j = 0, s = pending.size(); i < s; i++) {
				short[] true_samples = pending.get(i).samples;
				System.arraycopy(true_samples, 0, inputSamples, j, true_samples.length);
				j += true_samples.length;
			}

			// Example: firstBeatEnd 108000 gives (108000 - 96) / 48 = 2248 windows.
			int numberOfWindows = (firstBeatEnd - initialWindowSize) / nodeStep;
			List<BeatCandidate> candidates = new ArrayList<BeatCandidate>();
			// skip the first half second
			int holdOff = 24000 / nodeStep;
			boolean lowPassed = true;
			int countOfEnergy = 0;
			int strongSignalCount = 0;
			int settlePeriod = 0;
			// A crossing is a sign change whose product is below -2000, so both samples must be
			// reasonably loud. strongSignalCount keeps growing until a candidate is taken. Because
			// the windows overlap by 48 samples, a sample can be counted twice.
			for (int i = holdOff; i < numberOfWindows; ++i) {
				short lastVal = inputSamples[i * nodeStep];
				int crossings = 0;
				for (int j = 1; j < initialWindowSize; ++j) {
					short thisVal = inputSamples[i * nodeStep + j];
					if (lastVal * thisVal < -2000)
						++crossings;

					if (thisVal > 1000 || thisVal < -1000)
						++strongSignalCount;
					lastVal = thisVal;
				}
				// A window with a crossing extends the active run. A quiet window ends a run
				// shorter than 15 at once; a longer run ends on its third consecutive quiet
				// window. Either ending rearms lowPassed.
				if (crossings > 0) {
					++countOfEnergy;
					settlePeriod = 0;
				} else if (countOfEnergy < 15 || ++settlePeriod == 3) {
					lowPassed = true;
					countOfEnergy = 0;
					settlePeriod = 0;
				}

				// A candidate needs a run of exactly 30 active windows, a strong-sample ratio
				// above 0.2 and an armed detector. Example: with settlePeriod 0 the ratio is over
				// 1440 samples, so more than 288 strong counts are needed.
				if (countOfEnergy != 30 || !(((double) strongSignalCount / (double) ((countOfEnergy + settlePeriod) *
						nodeStep)) > .2) || lowPassed == false)
					continue;
				BeatCandidate f = new BeatCandidate();
				// Steps back to where the run began. Example: i 1000 and settlePeriod 1 give 48000
				// - 1440 - 48 = 46512.
				f.start = i * nodeStep - nodeStep * 30 - settlePeriod * nodeStep;
				f.window = frameSize;
				f.index = candidates.size();
				candidates.add(f);

				countOfEnergy = 0;
				strongSignalCount = 0;
				settlePeriod = 0;
				// Disarming means a further candidate needs a quiet reset first.
				lowPassed = false;
			}

			List<BeatCandidate> bestCandidates = new ArrayList<BeatCandidate>();
			SparseArray<Integer> bestCandidateLocation = new SparseArray<Integer>();
			for (int s = candidates.size(), i = 0; i < s; i++) {
				BeatCandidate resFrame = candidates.get(i);
				// Only peaks above the sensitivity-scaled threshold count. Candidates that share
				// an absolute peak position are merged into one.
				findPeak(resFrame, inputSamples);
				if (resFrame.peakValue > ToleranceConfig.sensitivity * 9333.333333333334) {
					int closestIndex = bestCandidateLocation.indexOfKey(resFrame.peakPos);
					if (closestIndex < 0) {
						bestCandidateLocation.put(resFrame.peakPos, bestCandidates.size());
						bestCandidates.add(resFrame);
					} else {
						// same peak: keep the candidate whose peak lies closest to 480 samples after its start
						int j1 = bestCandidateLocation.valueAt(closestIndex);
						BeatCandidate compResFrame = bestCandidates.get(j1);
						int first = compResFrame.peakPos - compResFrame.start;
						int tone = resFrame.peakPos - resFrame.start;
						int spbDiff = (480) - first;
						if (spbDiff < 0)
							spbDiff = -spbDiff;
						int sspbDiff = 480 - tone;
						if (sspbDiff < 0)
							sspbDiff = -sspbDiff;
						if (sspbDiff < spbDiff) {
							bestCandidateLocation.put(resFrame.peakPos, j1);
							bestCandidates.set(j1, resFrame);
						}
					}
				}
			}
			String log = "Detected best result size: " + bestCandidates.size();

			//Pair up candidates whose peaks lie one or two beat periods apart
			SparseArray<BeatPair> oneGridBeatPair = new SparseArray<BeatPair>();
			SparseArray<BeatPair> twoGridsBeatPair = new SparseArray<BeatPair>();
			// Pairs are matched against one and two beat periods within 192 samples (4 ms).
			// Example: with period 24000, peaks 23850 apart differ by 150 and form a one-period
			// pair.
			for (int s = bestCandidates.size(), i = 0; i < s - 1; i++) {
				BeatCandidate d = bestCandidates.get(i);
				for (int i1 = (i + 1), s1 = s, i0 = i1; i0 < s1; i0++) {

					BeatCandidate f = bestCandidates.get(i0);
					double fpd = f.peakPos - d.peakPos;
					// f becomes the earlier peak, d the later one
					if (fpd < 0.0) {
						fpd = -fpd;
					} else {
						BeatCandidate e = f;
						f = d;
						d = e;
					}
					double ssspdDist = fpd - beatPeriod;
					if (ssspdDist < 0.0) {
						ssspdDist = -ssspdDist;
					}
					if (ssspdDist < nodeStep * 4) {
						BeatPair multiPeak = new BeatPair();
						multiPeak.from = f.index;
						multiPeak.to = d.index;
						// Pairs are keyed by the earlier candidate, so a later pair with the same
						// earlier beat overwrites the first.
						oneGridBeatPair.put(multiPeak.from, multiPeak);
					}
					double ssspdDist2 = fpd - beatPeriod * 2.0;
					if (ssspdDist2 < 0.0) {
						ssspdDist2 = -ssspdDist2;
					}
					if (ssspdDist2 < nodeStep * 4) {
						BeatPair e2 = new BeatPair();
						e2.from = f.index;
						e2.to = d.index;
						twoGridsBeatPair.put(e2.from, e2);
					}
					// Carries the earlier peak of this pair into the next comparison.
					d = f;
				}
			}
			String log1 = "oneGridBeatPair size: " + oneGridBeatPair.size();
			String log2 = "twoGridsBeatPair size: " + twoGridsBeatPair.size();
			boolean resultAssembled = false;

			// Looks for a chain a-b, b-c, which needs at least two one-period pairs.
			if (oneGridBeatPair.size() > 1) {
				//test to see if we have three results with a common pair [a--b--c]
				for (int i = 0, size = oneGridBeatPair.size(); i < size; ++i) {
					BeatPair beatPair = oneGridBeatPair.valueAt(i);
					int nextLocation = oneGridBeatPair.indexOfKey(beatPair.to);
					if (nextLocation >= 0) {
						// we have bc in addition to ab
						BeatPair beatPair1 = oneGridBeatPair.valueAt(nextLocation);
						BeatCandidate futureBeat2 = candidates.get(beatPair.from);
						BeatCandidate nextBeat1 = candidates.get(beatPair.to);
						BeatCandidate nextBeat2 = candidates.get(beatPair1.to);
						bestCandidates.clear();
						bestCandidates.add(futureBeat2);
						futureBeat2.index = 0;
						bestCandidates.add(nextBeat1);
						nextBeat1.index = 1;
						bestCandidates.add(nextBeat2);
						nextBeat2.index = 2;
						resultAssembled = true;
						break;
					}
				}
			}
			if (resultAssembled == false) {
				// Example: peaks at 48000 and 96000 with a chosen offset of 480 place the middle
				// search start at 72000 - 480 = 71520.
				if (twoGridsBeatPair.size() > 0) {
					// two beats apart: insert the missing middle beat
					BeatPair beatPair = twoGridsBeatPair.valueAt(0);
					BeatCandidate nextBeat;
					BeatCandidate futureBeat;
					futureBeat = candidates.get(beatPair.from);
					nextBeat = candidates.get(beatPair.to);
					List<Integer> int_array = new ArrayList<Integer>();
					int a = futureBeat.peakPos - futureBeat.start, b = nextBeat.peakPos - nextBeat.start, c = (a + b) / 2;
					int_array.add(a);
					int_array.add(b);
					int_array.add(c);
					c = nearestIndex(int_array, 480);
					c = int_array.get(c);

					BeatCandidate e = new BeatCandidate();
					e.start = (futureBeat.peakPos + nextBeat.peakPos) / 2 - c;
					e.window = futureBeat.window;
					findPeak(e, inputSamples);

					bestCandidates.clear();
					bestCandidates.add(futureBeat);
					futureBeat.index = 0;
					bestCandidates.add(e);
					e.index = 1;
					bestCandidates.add(nextBeat);
					nextBeat.index = 2;
				} else if (oneGridBeatPair.size() == 1) {
					BeatPair beatPair = oneGridBeatPair.valueAt(0);
					placeTriple(candidates, inputSamples, beatPair, bestCandidates);
				} else if (oneGridBeatPair.size() > 1) {
					BeatPair beatPair1 = oneGridBeatPair.valueAt(0);
					BeatCandidate nextBeat1 = candidates.get(beatPair1.from);
					BeatPair beatPair2 = oneGridBeatPair.valueAt(1);
					BeatCandidate f = candidates.get(beatPair2.from);
					// 47808 is one second minus 192 samples. The first pair is used if its earlier
					// beat starts at or after it; otherwise the second pair is used only if its
					// own earlier beat does so, and if neither does, detection fails.
					if (nextBeat1.start >= 48000 - nodeStep * 4) {
						// see if we can stick with the first found
						placeTriple(candidates, inputSamples, beatPair1, bestCandidates);
					} else if (f.start < 48000 - nodeStep * 4) {
						bestCandidates.clear();
					} else {
						placeTriple(candidates, inputSamples, beatPair2, bestCandidates);
					}
				}
			}

			if (bestCandidates.size() >= 3) {
				//we found 3 beats with peaks
				int ac = 3;
				int[] dmax = new int[ac];
				for (int i = 0; i < ac; i++) {
					BeatCandidate d = bestCandidates.get(i);
					// findPeak returns the peak offset within each frame, or -1 if the frame has
					// no positive sample.
					dmax[i] = findPeak(d, inputSamples);
				}

				int i4 = 0;
				for (int d : dmax) {
					i4 += d;
				}
				i4 /= ac;

				// Example: peak offsets 470, 480 and 490 average to 480, giving minLag 440 and
				// maxLag 1170; the starts then move by -10, 0 and +10, so every peak sits at
				// offset 480.
				minLag = i4 - 40;
				maxLag = i4 + 690;
				for (int i = 0; i < ac; i++) {
					bestCandidates.get(i).start += dmax[i] - i4;
				}

				// The beat period in milliseconds, e.g. 500 for 24000 samples; refineOffset
				// converts it back to samples.
				double zs = beatPeriod * 1000.0 / 48000.0;

				BeatCandidate selectedCdr = bestCandidates.get(0);
				BeatCandidate car = bestCandidates.get(1);
				car.start = refineOffset(inputSamples, selectedCdr, car, 48000, zs);
				BeatCandidate thirdBeat = bestCandidates.get(2);
				thirdBeat.start = refineOffset(inputSamples, selectedCdr, thirdBeat, 48000, zs * 2.0);

				track1 = new short[frameSize];
				track2 = new short[frameSize];
				for (int i = 0; i < frameSize; i++) {
					// Each start plus frameSize must lie inside the buffered audio.
					track0[i] = inputSamples[selectedCdr.start + i];
					track1[i] = inputSamples[car.start + i];
					track2[i] = inputSamples[thirdBeat.start + i];
				}

				// After this call, track0 holds the average of the three beats, and track0Forward
				// and track0Backward hold its half-sample shifts.
				mixTracks(track0, track1, track2, track0Forward, track0Backward, 7);

				int p = selectedCdr.start;
				// The second group is the three beats numbered beatMultiple - 3 to beatMultiple -
				// 1 from the first, counted from 0: beats 1-3 for 4, 2-4 for 5, 3-5 for 6. Beats
				// already held in track1 and track2 are reused; the rest are placed one period on
				// and aligned within ±4 samples.
				int beatCount = beatMultiple - 3;

				shiftedBy1 = new short[frameSize];
				shiftedBy2 = new short[frameSize];

				// take three more beats, starting beatMultiple beats after the first one
				int position;
				if (beatCount == 1) {

					System.arraycopy(track1, 0, temp, 0, frameSize);

					System.arraycopy(track2, 0, shiftedBy1, 0, frameSize);

					position = (int) ((double) p + (3 * beatPeriod));
					position = alignToReference(track0, inputSamples, position);
					System.arraycopy(inputSamples, position, shiftedBy2, 0, frameSize);
				} else if (beatCount == 2) {

					System.arraycopy(track2, 0, temp, 0, frameSize);

					position = (int) ((double) p + (3 * beatPeriod));
					position = alignToReference(track0, inputSamples, position);
					System.arraycopy(inputSamples, position, shiftedBy1, 0, frameSize);

					position = (int) (position + beatPeriod);
					position = alignToReference(track0, inputSamples, position);
					System.arraycopy(inputSamples, position, shiftedBy2, 0, frameSize);
				} else {
					int misBeats = beatCount;
					position = (int) ((double) p + misBeats * beatPeriod);
					position = alignToReference(track0, inputSamples, position);
					System.arraycopy(inputSamples, position, temp, 0, frameSize);

					position = (int) (position + beatPeriod);
					position = alignToReference(track0, inputSamples, position);
					System.arraycopy(inputSamples, position, shiftedBy1, 0, frameSize);

					position = (int) (position + beatPeriod);
					position = alignToReference(track0, inputSamples, position);
					System.arraycopy(inputSamples, position, shiftedBy2, 0, frameSize);
				}

				// temp becomes the later-beat average, and temp1 and temp2 become its shifted
				// versions.
				mixTracks(temp, shiftedBy1, shiftedBy2, temp1, temp2, 7);
				shiftedBy1 = null;
				shiftedBy2 = null;
				alignError2 = 0.0;
				alignErrorUnpitched = 0.0;
				alignErrorPitched = 0.0;
				double count = 0.0;
				double level = 0.0;
				// Signed differences are summed only where the reference is positive. level sums
				// those reference samples for scaling.
				for (int lag = minLag; lag < maxLag; lag++) {
					short reference = track0[lag];
					short later = temp[lag];
					if (reference > 0) {
						alignErrorPitched += (double) (later - reference);
						level += (double) reference;
						count += 1.0;
					}
					short referenceForward = track0Forward[lag];
					short laterForward = temp1[lag];
					if (referenceForward > 0) {
						alignErrorUnpitched += (double) (laterForward - referenceForward);
					}
					short referenceBackward = track0Backward[lag];
					short laterBackward = temp2[lag];
					if (referenceBackward > 0) {
						alignError2 += (double) (laterBackward - referenceBackward);
					}
				}
				// If no reference sample is positive, count is zero, both means are NaN, and
				// aligned ends false.
				double meanError = alignErrorPitched / count;
				double meanLevel = level / count;
				// a drift of more than 5% of the signal level means the template needs re-checking
				if (meanLevel < 1e-06 || !(Math.abs(meanError) / meanLevel > 0.05)) {
					aligned = false;
				} else {
					aligned = true;
				}
				state = 1;
				track1 = null;
				track2 = null;

				// initCursor becomes the first beat position, stepping from the third beat in
				// whole periods, whose search window starts no earlier than the end of the audio
				// already forwarded. The search window spans from 4 samples before it to
				// maxLag + 4 samples after.
				initCursor = thirdBeat.start;
				int beats = 0;
				// Example: thirdBeat.start 96000, period 24000 and totalSamples 132000 step to
				// 120000, then 144000, which gives searchStart 143996.
				while (initCursor - 4 < totalSamples) {
					beats++;
					initCursor = (int) (thirdBeat.start + beats * beatPeriod);
				}
				searchStart = initCursor - 4;
				searchEnd = initCursor + maxLag + 4;
				// Every buffered chunk has already been forwarded, so the search window starts
				// from an empty list.
				pending.clear();
			} else {
				// With no triple found, all later audio passes through unchanged.
				state = 4;
				pending.clear();
				track1 = null;
				track2 = null;
			}
		}
		// In state 0 every chunk reaches the listener unchanged, including the one that triggers
		// detection.
		sink.onResultAdded(chunk);
	}


	/**
	 * Dot product of the two arrays at their offsets over lags startIndex up to max_tick; an empty
	 * range returns 0.
	 */
	protected double correlate(short a[], int a_offset, short b[], int b_offset, int startIndex, int max_tick) {
		double r = 0.0;
		int lag;
		for (lag = startIndex; lag < max_tick; lag++) {
			r += (a[a_offset + lag] * b[b_offset + lag]);
		}
		return r;
	}

	/**
	 * Scans the frame for the largest positive sample; ties keep the earliest. If no sample is
	 * above 0, it returns -1 and leaves peakPos and peakValue as they were.
	 */
	protected int findPeak(BeatCandidate d, short[] inputSamples) {
		int start = d.start;
		int maxPeakStart = -1;
		short maxSample = 0;
		for (int i = 0; i < d.window; i++) {
			int pos = start + i;
			short sample = inputSamples[pos];
			if (sample > maxSample) {
				d.peakPos = pos;
				d.peakValue = sample;
				maxPeakStart = i;
				maxSample = sample;
			}
		}
		return maxPeakStart;
	}

	/**
	 * Finds where car_beat best correlates with cdr_beat over minLag to maxLag. It tries the
	 * tempo-expected position, then starts ±96 samples around carStart in steps of 24, then every
	 * sample within ±8 of the best, always keeping the strictly higher correlation. Example:
	 * msecPerBeat 500 puts j at 24000 samples past beatAnchor.
	 */
	protected int refineOffset(short[] samples, BeatCandidate cdr_beat, BeatCandidate car_beat, int sampleRate, double msecPerBeat) {
		int beatAnchor = cdr_beat.start, carStart = car_beat.start, bestOffset;
		int j, k, x;
		j = (int) (beatAnchor + ((double) sampleRate * msecPerBeat / 1000));
		int step = (sampleRate / 1000) / 2;
		int lagTol = step * 4;
		k = carStart - lagTol;
		x = carStart + lagTol;

		double bval = correlate(samples, beatAnchor, samples, carStart, minLag, maxLag);
		bestOffset = carStart;
		// try the position expected from the tempo first
		if (j > k && j < x) {
			double b_val = correlate(samples, beatAnchor, samples, j, minLag, maxLag);
			if (b_val > bval) {
				bval = b_val;
				bestOffset = j;
			}
		}
		for (int i = k; i <= x; i += step) {
			double b_val = correlate(samples, beatAnchor, samples, i, minLag, maxLag);
			if (b_val > bval) {
				bval = b_val;
				bestOffset = i;
			}
		}
		// fine search around the best coarse match
		k = bestOffset - 8;
		x = bestOffset + 8;
		for (int i = k; i <= x; i++) {
			double b_val = correlate(samples, beatAnchor, samples, i, minLag, maxLag);
			if (b_val > bval) {
				bval = b_val;
				bestOffset = i;
			}
		}
		return bestOffset;
	}


	/**
	 * Checks the nine positions from position - 4 to position + 4 against the reference template
	 * and returns the one with the strictly highest correlation, keeping position itself on ties.
	 */
	protected int alignToReference(short reference[], short samples[], int position) {
		int maxOffset = position;
		int x = maxOffset + 4;
		double bval = correlate(reference, 0, samples, maxOffset, minLag, maxLag);
		int i = maxOffset - 4;
		for (; i <= x; i++) {
			double b_val = correlate(reference, 0, samples, i, minLag, maxLag);
			if (b_val > bval) {
				bval = b_val;
				maxOffset = i;
			}
		}
		return maxOffset;
	}

	/**
	 * Example: tempo 120 gives a beatPeriod of 24000 samples, or 12000 when rrate is 8, and
	 * searchEnd 108000. numBeats 2 becomes 4 and 3 becomes 6; with 4, minSamples is 48000 + 24000
	 * × 3.5 = 132000.
	 */
	public void setTempo(double timeVal, int numBeats, int rrate) {

		tempo = timeVal;
		String log = "Set tempo: " + tempo;
		beatPeriod = (60.0 / tempo) * 48000.0;
		if (rrate == 8) {
			beatPeriod /= 2.0;
		}
		searchEnd = (int) (48000.0 + (2.5 * beatPeriod));
		if (numBeats == 2)
			numBeats = 4;
		else if (numBeats == 3)
			numBeats = 6;
		beatMultiple = numBeats;
		minSamples = (int) (48000.0 + (beatPeriod * ((double) beatMultiple - .5)));
	}

	public void setListener(ResultListener listener) {
		sink = listener;
	}

	/**
	 * Grows with every chunk while logging is on; getChunks returns this same list, not a copy.
	 */
	private final List<AudioChunk> history = new ArrayList<AudioChunk>();

	/** The chunks taken while logging was on, for writing them out. */
	public List<AudioChunk> getChunks() {
		return history;
	}

	/**
	 * For each of the second and third tracks, keeps whichever of the unshifted, forward-shifted
	 * or backward-shifted versions has the smallest absolute difference from rawTemp over minLag
	 * to maxLag; ties keep the unshifted track. It then averages all three into rawTemp and writes
	 * rawTemp's two shifts into temp3 and sspbTemp, so those buffers end up holding the template's
	 * shifted versions.
	 */
	protected void mixTracks(short rawTemp[], short sspbTrack[], short pitchedTrack[], short temp3[], short sspbTemp[], int rate) {
		double t1, t2, t3;
		sincShiftForward(sspbTrack, frameSize, 48000, -.5, rate + 4, temp3);
		sincShiftBackward(sspbTrack, frameSize, 48000, .5, rate + 4, sspbTemp);
		// pick the version of the second track closest to the reference
		t1 = 0;
		t2 = 0;
		t3 = 0;

		for (int i = minLag; i < maxLag; i++) {
			double xUnpitched = rawTemp[i];
			double yUnpitched = sspbTrack[i];
			double delta = xUnpitched - yUnpitched;
			if (delta < 0.0) delta = -delta;
			t1 = t1 + delta;

			yUnpitched = temp3[i];
			delta = xUnpitched - yUnpitched;
			if (delta < 0.0) delta = -delta;
			t2 = t2 + delta;

			yUnpitched = sspbTemp[i];
			delta = xUnpitched - yUnpitched;
			if (delta < 0.0) delta = -delta;
			t3 = t3 + delta;
		}

		if (t2 < t1 && t2 < t3) {
			int i = 0;
			do {
				sspbTrack[i] = temp3[i];
				i++;
			} while (i < frameSize);
		}

		if (t3 < t1 && t3 < t2) {
			int i = 0;
			do {
				sspbTrack[i] = sspbTemp[i];
				i++;
			} while (i < frameSize);
		}
		sincShiftForward(pitchedTrack, frameSize, 48000, -.5, rate + 4, temp3);
		sincShiftBackward(pitchedTrack, frameSize, 48000, .5, rate + 4, sspbTemp);

		// pick the version of the third track closest to the reference
		t1 = 0;
		t2 = 0;
		t3 = 0;
		for (int i = minLag; i < maxLag; i++) {
			double xUnpitched = rawTemp[i];
			double yUnpitched = pitchedTrack[i];
			double delta = xUnpitched - yUnpitched;
			if (delta < 0.0) delta = -delta;
			t1 = t1 + delta;

			yUnpitched = temp3[i];
			delta = xUnpitched - yUnpitched;
			if (delta < 0.0) delta = -delta;
			t2 = t2 + delta;

			yUnpitched = sspbTemp[i];
			delta = xUnpitched - yUnpitched;
			if (delta < 0.0) delta = -delta;
			t3 = t3 + delta;
		}
		if (t2 < t1 && t2 < t3) {
			int i = 0;
			do {
				pitchedTrack[i] = temp3[i];
				i++;
			} while (i < frameSize);
		}
		if (t3 < t1 && t3 < t2) {
			int i = 0;
			do {
				pitchedTrack[i] = sspbTemp[i];
				i++;
			} while (i < frameSize);
		}
		// average the three tracks into the reference
		for (int i = 0; i < frameSize; i++) {
			double xUnpitched = rawTemp[i];
			xUnpitched += sspbTrack[i];
			xUnpitched += pitchedTrack[i];
			rawTemp[i] = (short) (xUnpitched / 3);
		}
		sincShiftForward(rawTemp, frameSize, 48000, -.5, rate + 4, temp3);
		sincShiftBackward(rawTemp, frameSize, 48000, .5, rate + 4, sspbTemp);
	}

	/**
	 * Copies searchEnd - searchStart (maxLag + 8) samples from the pending chunks and aligns
	 * track0 to them. It then chooses the template closest to the window and replays the held
	 * chunks, subtracting from the aligned beat onward.
	 */
	protected void emitWindow() {
		int length = searchEnd - searchStart;
		short[] window = new short[length];
		int size = pending.size();
		// A single chunk may hold more than the window, so the copy is capped at the window
		// length.
		if (size == 1) {
			short[] first = pending.get(0).samples;
			int available = first.length - startOffset;
			System.arraycopy(first, startOffset, window, 0, available < length ? available : length);
		} else {
			short[] first = pending.get(0).samples;
			System.arraycopy(first, startOffset, window, 0, first.length - startOffset);
			int pos = first.length - startOffset;
			for (int i = 1; i < size - 1; i++) {
				short[] middle = pending.get(i).samples;
				System.arraycopy(middle, 0, window, pos, middle.length);
				pos += middle.length;
			}
			short[] last = pending.get(size - 1).samples;
			// The last chunk is copied only up to searchEnd.
			System.arraycopy(last, 0, window, pos, last.length - (totalSamples - searchEnd));
		}
		// The window begins 4 samples before the expected beat, so the shift ranges from 0 to 8.
		// Reads at shift + lag therefore stay below maxLag + 8.
		int shift = alignToReference(track0, window, 4);
		// A shift of 4 means the beat came where expected; the cursor follows any drift.
		initCursor += shift - 4;
		if (aligned) {
			double signed0 = 0.0;
			double signedForward = 0.0;
			double abs0 = 0.0;
			double absForward = 0.0;
			double absBackward = 0.0;
			double signedBackward = 0.0;
			for (int m = minLag; m < maxLag; m++) {
				short reference = track0[m];
				short sample = window[shift + m];
				int diff0 = sample - reference;
				if (reference > 0) {
					signed0 += (double) diff0;
				}
				if (diff0 < 0) {
					diff0 = -diff0;
				}
				abs0 += (double) diff0;
				short referenceForward = track0Forward[m];
				int diffForward = sample - referenceForward;
				if (referenceForward > 0) {
					signedForward += (double) diffForward;
				}
				if (diffForward < 0) {
					diffForward = -diffForward;
				}
				absForward += (double) diffForward;
				short referenceBackward = track0Backward[m];
				int diffBackward = sample - referenceBackward;
				if (referenceBackward > 0) {
					signedBackward += (double) diffBackward;
				}
				if (diffBackward < 0) {
					diffBackward = -diffBackward;
				}
				absBackward += (double) diffBackward;
			}
			// use the best matching template, replaced by the later beat when that matches the drift better
			if (abs0 < absForward && abs0 < absBackward) {
				activeTrack = track0;
				// The later template replaces this one when removing the recorded drift brings the
				// signed error closer to zero.
				if (Math.abs(signed0 - alignErrorPitched) < Math.abs(signed0)) {
					System.arraycopy(temp, 0, activeTrack, 0, frameSize);
				}
			}
			if (absForward < abs0 && absForward < absBackward) {
				activeTrack = track0Forward;
				if (Math.abs(signedForward - alignErrorUnpitched) < Math.abs(signedForward)) {
					System.arraycopy(temp1, 0, activeTrack, 0, frameSize);
				}
			}
			if (absBackward < abs0 && absBackward < absForward) {
				activeTrack = track0Backward;
				if (Math.abs(signedBackward - alignError2) < Math.abs(signedBackward)) {
					System.arraycopy(temp2, 0, activeTrack, 0, frameSize);
				}
			}
			// The later-template check happens only once.
			aligned = false;
		} else {
			double absForward = 0.0;
			double absBackward = 0.0;
			double abs0 = 0.0;
			for (int m = minLag; m < maxLag; m++) {
				short sample = window[shift + m];
				int diff0 = sample - track0[m];
				if (diff0 < 0) {
					diff0 = -diff0;
				}
				abs0 += (double) diff0;
				int diffForward = sample - track0Forward[m];
				if (diffForward < 0) {
					diffForward = -diffForward;
				}
				absForward += (double) diffForward;
				int diffBackward = sample - track0Backward[m];
				if (diffBackward < 0) {
					diffBackward = -diffBackward;
				}
				absBackward += (double) diffBackward;
			}
			if (abs0 < absForward && abs0 < absBackward) {
				activeTrack = track0;
			}
			if (absForward < abs0 && absForward < absBackward) {
				activeTrack = track0Forward;
			}
			if (absBackward < abs0 && absBackward < absForward) {
				activeTrack = track0Backward;
			}
		}
		// The start of the aligned beat within the first pending chunk.
		writeOffset = startOffset + 4 + shift - 4;
		cursor = 0;
		int size1 = pending.size();
		int i = 0;
		int current;
		// Chunks are subtracted while writing is in progress; once writeChunk finishes the
		// template and sets state 1, the rest are forwarded unchanged.
		while (true) {
			current = state;
			if (i >= size1) {
				break;
			}
			if (current == 1) {
				sink.onResultAdded(pending.get(i));
			} else {
				writeChunk(pending.get(i));
			}
			i++;
		}
		if (current == 2) {
			state = 3;
		}
	}

	/**
	 * Skips whole chunks that end before writeOffset. Otherwise it subtracts template samples from
	 * writeOffset until the chunk or the template runs out, then forwards the chunk.
	 */
	protected void writeChunk(AudioChunk chunk) {
		int length = chunk.samples.length;
		int i = writeOffset;
		if (i >= length) {
			writeOffset = i - length;
		} else {
			// subtract the template from this chunk
			int next;
			do {
				if (i >= 0) {
					// A negative index skips template samples that fall before this chunk while
					// cursor still advances. The compound assignment narrows to short, so results
					// outside the 16-bit range wrap around.
					chunk.samples[i] -= activeTrack[cursor];
				}
				next = ++cursor;
			} while (++i != length && next != frameSize);
			writeOffset = 0;
		}
		sink.onResultAdded(chunk);
		if (cursor == frameSize) {
			// template done, wait for the next beat
			state = 1;
			// The next beat is one period on, truncated to whole samples; the next window's
			// alignment shift absorbs small errors.
			int next = (int) (initCursor + beatPeriod);
			initCursor = next;
			searchStart = next - 4;
			searchEnd = next + maxLag + 4;
			pending.clear();
		}
	}

}
