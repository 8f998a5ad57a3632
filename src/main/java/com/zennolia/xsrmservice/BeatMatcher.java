/*
 * Tracks expected score elements by pitch index and decides whether each expected beat was struck
 * in time. addNotes splits track.tags on '|' and files each named element by pitch. Parentless
 * elements go into beatPitches and pendingPitches, and into highPitches too when they have a next
 * element; elements with a parent go into lowPitches. matchBeats removes pending pitches played
 * within 175 of refTime plus offset and colours their groups by timing. showBeats paints
 * still-pending pitches red, and resetMatches refills pendingPitches from beatPitches for another
 * pass.
 */
package com.zennolia.xsrmservice;

import android.graphics.Color;
import android.util.SparseArray;

import com.zennolia.xsrmservice.metrics.PitchTable;
import com.zennolia.xsrmservice.model.Track;
import com.zennolia.xsrmservice.render.Bounds;
import com.zennolia.xsrmservice.render.ChordLink;
import com.zennolia.xsrmservice.render.Element;
import com.zennolia.xsrmservice.render.ElementGroup;
import com.zennolia.xsrmservice.report.ReportMark;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BeatMatcher {
	static int matchColorGreen = Color.rgb(0x22, 0xb1, 0x4c);
	static int tempoColorRed = Color.rgb(0xed, 0x1c, 0x24);
	static int beatColorRed = Color.rgb(0xed, 0x1c, 0x24);
	static int beatColorGreen = Color.rgb(0x22, 0xb1, 0x4c);
	public SparseArray<ElementGroup> beatPitches = new SparseArray<ElementGroup>();
	/**
	 * A pitch leaves this set only when matchBeats matches it; an empty set makes matchBeats
	 * return true.
	 */
	public Set<Integer> pendingPitches = new HashSet<Integer>();
	public SparseArray<ElementGroup> lowPitches = new SparseArray<ElementGroup>(), highPitches = new SparseArray<ElementGroup>();
	
	/**
	 * Counts typeId 12 beat elements across addNotes calls; resetMatches leaves it unchanged.
	 */
	public int strongCount = 0;
	/**
	 * Set by matchBeats to !speedChanged; showBeats then uses tempoColorRed with lastIndex 6
	 * instead of beatColorRed with 5.
	 */
	public boolean needsRefresh;
	public double offset = 0; 
	public double tempoScore = 0;
	
	public void addNotes(Track track, PitchTable allPitches) {
		String[] names = track.tags.split("\\|");
		for (String note : names) {
			int pitch = allPitches.indexOfNote(note);
			ElementGroup elements = track.itemsByName.get(note);
			for (int i = 0, len = elements.elements.size(); i < len; i++) {
				Element item = elements.elements.get(i);
				if (item.getParent() == null) {
					pendingPitches.add(pitch);
					ElementGroup lowCache = beatPitches.get(pitch);
					if (lowCache == null) {
						lowCache = new ElementGroup();
						beatPitches.put(pitch, lowCache);
					}
					// The contains checks keep each element once per group, even across repeated
					// tags or calls.
					if (!lowCache.elements.contains(item))
						lowCache.elements.add(item);
					if (item.typeId == 12) strongCount++;

					// Elements without a next element stay out of highPitches.
					if (item.getNext() == null) continue;
					lowCache = highPitches.get(pitch);
					if (lowCache == null) {
						lowCache = new ElementGroup();
						highPitches.put(pitch, lowCache);
					}
					if (!lowCache.elements.contains(item))
						lowCache.elements.add(item);
				} else {
					ElementGroup lowCache = lowPitches.get(pitch);
					if (lowCache == null) {
						lowCache = new ElementGroup();
						lowPitches.put(pitch, lowCache);
					}
					if (!lowCache.elements.contains(item))
						lowCache.elements.add(item);
				}
			}
		}
	}
	
	/**
	 * Appends a new ReportMark for each element with bounds in every group that has been marked
	 * (lastIndex not -1).
	 */
	public void collectMarks(List<ReportMark> marks) {
		for (int i = 0, len = beatPitches.size(); i < len; i++) {
			ElementGroup group = beatPitches.valueAt(i);
			if (group.lastIndex == -1) continue;
			for (int j = 0, count = group.elements.size(); j < count; j++) {
				Element item = group.elements.get(j);
				Bounds bounds = item.bounds;
				if (bounds != null) {
					ReportMark mark = new ReportMark();
					double left = bounds.left;
					double right = item.bounds.right;
					ChordLink link = item.topLink;
					marks.add(mark);
				}
			}
		}
	}
	
	// returns true if any pending beat was matched, or if none was pending
	public boolean matchBeats(TrackInfo pitches, PitchTracker allPitches, long refTime, boolean speedChanged) {
		if (pendingPitches.size() == 0) return true;
		boolean anyMatched = false;
		for (int i = 0, len = pitches.notes.size(); i < len; i++) {
			int pitch = pitches.notes.get(i).key;
			// Slots already done are skipped, so a played pitch is matched once.
			if (allPitches.slots[pitch].done) continue;
			long time = allPitches.slots[pitch].events.isEmpty() ? 0 :  allPitches.slots[pitch].events.get(0).time;
			// Example: an event at 1100 with refTime 1000 and offset 20 gives delay 80, which
			// stays MATCHED in green.
			double delay = time - refTime - offset;
			boolean matched = false;
			// strikes further than 175 off the beat are not matched
			if (delay < -175.0 || delay > 175.0) {
				continue;
			} else if (pendingPitches.remove(pitch)) {
				matched = true;
				XSServiceEnums.ReportMarkType type = XSServiceEnums.ReportMarkType.MATCHED;

				int color = matchColorGreen;
				if (delay < -80.0) {
					// Delays from -80 to -175 map to 0..1; the score passes 0.6 only below -137.
					// For example, -150 gives 70/95 ≈ 0.74, and tempoScore keeps the largest
					// value.
					double tmpTempoScore = (delay + 80.0) / -95.0;
					if (tmpTempoScore > 0.6) {
						if (tmpTempoScore > tempoScore) tempoScore = tmpTempoScore;
						type = XSServiceEnums.ReportMarkType.FASTER_THAN_BEAT;
						color = beatColorGreen;

						String message = "Tempo: faster: " + String.valueOf(delay);
					}
				} else if (delay > 80.0) {
					double tmpTempoScore = (delay - 80.0) / 95.0;
					if (tmpTempoScore > 0.6) {
						if (tmpTempoScore > tempoScore) tempoScore = tmpTempoScore;
						type = XSServiceEnums.ReportMarkType.SLOWER_THAN_BEAT;
						color = beatColorGreen;
						String message = "Tempo: slower: " + String.valueOf(delay);
					}
				}

				ElementGroup matchedGroup = beatPitches.get(pitch);
				// Stores the mark type's ordinal; showBeats writes 5 or 6 instead.
				matchedGroup.lastIndex = type.ordinal();
				matchedGroup.setFlagByType12(true, color);
				allPitches.slots[pitch].done = true;
			}
			anyMatched = anyMatched || matched;
		}
		needsRefresh = !speedChanged;
		return anyMatched;
	}

	public void updatePitches(Set<Integer> pitches) {
		if(highPitches.size() == 0) return;
		for (int i = 0, len = highPitches.size(); i < len; i++)
			highPitches.valueAt(i).propagateState(pitches);
	}
	
	public boolean hasPendingBeats() {
		return pendingPitches.size() > 0;
	}
	
	public boolean hasLowPitches() {
		if (lowPitches.size() == 0) return false;
		boolean hasLows = false;
		for (int i = 0, len = lowPitches.size(); i < len; i++)
			hasLows = lowPitches.valueAt(i).propagateParents() || hasLows;
		return hasLows;
	}
	
	/**
	 * Every beat pitch becomes pending again; strongCount and offset are left unchanged.
	 */
	public void resetMatches() {
		pendingPitches.clear();
		for (int pitch, len = beatPitches.size(), i = 0; i < len; i++) {
			pitch = beatPitches.keyAt(i);
			pendingPitches.add(pitch);
			ElementGroup group = beatPitches.valueAt(i);
			group.lastIndex = -1;
			group.resetAll();
		}
		for (int i = 0, len = lowPitches.size(); i < len; i++) {
			ElementGroup group = lowPitches.valueAt(i);
			group.lastIndex = -1;
			group.resetAll();
		}
		tempoScore = 0;
		needsRefresh = false;
	}
	
	public boolean showBeats() {
		boolean showMark = false;
		if (pendingPitches.size() > 0) {
			for (int pitch: pendingPitches) {
				ElementGroup group = beatPitches.get(pitch);
				if (needsRefresh)  {
					group.setFlagByType12(true, tempoColorRed);
					group.lastIndex = 6;
				} else {
					group.setFlagByType12(true, beatColorRed);
					group.lastIndex = 5;
				}
			}
			showMark = true;
		}
		return showMark;
	}

	/**
	 * Where a played frame may match: fixed, the criteria min..max the aligner gave it; else within range of the
	 * expected one, moved by offset.
	 */
	public static class BeatWindow {
		public boolean fixed;
		public int min;
		public int max;
		public int range;
		public int offset;
	}
}
