/*
 * Decides which keys have been stable across successive frames and keeps per-key sums of point
 * values and weights. Each key seen in a frame gets a countdown of 5, which drops by one every
 * frame. A key that is seen again before its countdown runs out earns a hit. Seven hits settle the
 * key, and later frames skip it. An expired key loses its countdown and hits but keeps its sums.
 * reset clears everything for a new run.
 */
package com.zennolia.xsrmservice;

import android.util.SparseArray;
import android.util.SparseIntArray;

import com.zennolia.xsrmservice.metrics.AudioRecorder.ChartPoint;
import com.zennolia.xsrmservice.model.FrameData;

import java.util.HashSet;
import java.util.Set;

public class SampleTracker {
	private SparseIntArray countdown = new SparseIntArray();
	private SparseIntArray hitCounts = new SparseIntArray();
	private SparseArray<Accumulator> accumulators = new SparseArray<>();
	public Set<Integer> settledKeys = new HashSet<>();
	private Set<Integer> expired = new HashSet<>();

	public void reset() {
		countdown.clear();
		hitCounts.clear();
		settledKeys.clear();
		accumulators.clear();
	}

	public void update(FrameData data) {
		for (int i = 0; i < data.points.size(); i++) {
			int keyNumber = data.points.keyAt(i);
			if (settledKeys.contains(keyNumber))
				continue;

			ChartPoint point = data.points.valueAt(i);
			// A first sighting, or one after expiry, adds to the sums but not to the hits. For
			// example, a key seen in 8 frames in a row has hits 1 to 7 on frames 2 to 8 and is
			// settled on the eighth.
			if (countdown.get(keyNumber, 0) == 0) {
				countdown.put(keyNumber, 5);
				accumulate(keyNumber, point);

			} else {
				countdown.put(keyNumber, 5);
				accumulate(keyNumber, point);
				int hits = hitCounts.get(keyNumber, 0);
				hits++;
				hitCounts.put(keyNumber, hits);
				if (hits == 7)
					settledKeys.add(keyNumber);
			}
		}
		// Every countdown is lowered after the updates, so a key seen this frame is left at 4. If
		// it then stays absent, it expires on the fourth missing frame.
		expired.clear();
		for (int i = 0; i < countdown.size(); i++) {
			int key = countdown.keyAt(i);
			int count = countdown.valueAt(i);
			count--;
			if (count == 0) {
				expired.add(key);
				continue;
			}

			countdown.put(key, count);
		}
		// Deleting after the loop avoids changing the array while its indexes are being walked.
		for (int key : expired) {
			countdown.delete(key);
			hitCounts.delete(key);
		}
	}

	private void accumulate(int keyNumber, ChartPoint point) {
		Accumulator acc = accumulators.get(keyNumber, null);
		if (acc == null) {
			acc = new Accumulator();
			accumulators.put(keyNumber, acc);
		}
		acc.total += point.value;
		acc.weight += point.weight;
		acc.count++;
	}

	/** Counts one scoring of the key in a frame (its accumulator is made if missing); the sums stay as update gathered them. */
	public void accumulate(int keyNumber) {
		Accumulator acc = accumulators.get(keyNumber, null);
		if (acc == null) {
			acc = new Accumulator();
			accumulators.put(keyNumber, acc);
		}
		acc.count++;
	}

	public double averageFor(int keyNumber) {
		Accumulator acc = accumulators.get(keyNumber, null);
		// The total is divided by the count, and the public accumulate also raises the count. An
		// existing accumulator always has a count of at least 1.
		return acc == null ? 0 : (acc.total / acc.count);

	}

	public double sumFor(int keyNumber) {
		Accumulator acc = accumulators.get(keyNumber, null);
		return acc == null ? 0 : acc.weight;
	}

	class Accumulator {
		public double total = 0.0;
		public double weight = 0.0;
		public int count = 0;
	}
}
