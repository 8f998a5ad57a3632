/*
 * Holds, for one track, Timeline2 entries keyed by level and shape elements keyed by id. It
 * creates entries on demand and lays them all out against a shared timeline and a set of changes.
 */
package com.zennolia.xsrmservice.render;

import android.util.SparseArray;

import java.util.Set;

public class StaffLayer {
	public SubTimeline layout;
	public int trackId, voiceIndex;
	public SparseArray<Timeline2> entriesById = new SparseArray<Timeline2>();
	public SparseArray<Element> shapesById = new SparseArray<Element>();
	public double maxExtent = 10000, minExtent = 0;

	public StaffLayer(int track) { trackId = track; }

	public Timeline2 entryAt(int level) {
		// An entry gets voiceIndex and trackId as they are when it is first created; later changes
		// don't reach existing entries.
		Timeline2 entry = entriesById.get(level, null);
		if (entry == null) {
			entry = new Timeline2(level);
			entry.minLevel = voiceIndex;
			entry.maxLevel = trackId;
			entriesById.put(level, entry);
		}
		return entry;
	}

	public void layoutAll(Timeline timeline, Set<Integer> changes) {
		int entryCount = entriesById.size();
		// SparseArray yields keys in ascending order, and each entry is distributed using its key
		// as the position.
		for (int i = 0; i < entryCount; i ++) {
			Timeline2 entry = entriesById.valueAt(i);
			int position = entriesById.keyAt(i);
			entry.distribute(timeline, changes, position, trackId);
		}
		Timeline2.distributeItems(shapesById, changes, timeline, -1);
	}

	public double getSpacing(int column) {
		if (entriesById.size() == 0)
			return 0;

		// Uses the entry with the lowest key and returns the top of its first marker's beam at the
		// given column; with no entries the result is 0.
		Timeline2 secondary = entriesById.valueAt(0);
		return secondary.findFirstMarker().beams.get(column).bounds.top;
	}
}
