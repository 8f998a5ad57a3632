/*
 * Pairs up to two BeatMatchers and forwards reset, matching and pending-beat display to each one
 * that is set. matchAll and hasActive call both matchers before combining the results, so each one
 * updates its own state.
 */
package com.zennolia.xsrmservice;

public class ChannelPair {
	public BeatMatcher first = null, second = null;
	public int index = -1, size;
	public ChannelPair(int index) {
		this.index = index;
	}
	public void releaseAll() {
		if (first != null)
			first.resetMatches();
		if (second != null)
			second.resetMatches();
	}
	public boolean matchAll(TrackInfo pitches, PitchTracker allPitches, long refTime, boolean speedChanged) {
		boolean match1 = false;
		if (first != null)
			match1 = first.matchBeats(pitches, allPitches, refTime, speedChanged);
		boolean match2 = false;
		if (second != null)
			match2 = second.matchBeats(pitches, allPitches, refTime, speedChanged);
		return match1 || match2;
	}
	public boolean hasActive() {
		boolean has = false;
		if (first != null)
			has = first.showBeats();
		boolean has2 = false;
		if (second != null)
			has2 = second.showBeats();
		return has || has2;
	}
}
