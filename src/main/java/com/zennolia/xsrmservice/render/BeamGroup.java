/*
 * In the mode where Defaults.selected is 3, this code lazily builds one beam for the element. It
 * takes the first element of the left link's series and finds the matching Measure on the
 * timeline. It builds a beam from that Measure and, when the Measure has flag 1024, hangs a curve
 * below the beam. draw keeps the result in beams2 and reuses it on later draws. Every other mode
 * falls back to Element.draw.
 */
package com.zennolia.xsrmservice.render;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

public class BeamGroup extends Element {
	public List<VectorGroup> beams2;

	public BeamGroup(int type) { super(type, 26); }

	protected boolean layoutBeam(Timeline timeline) {
		Element start = null;
		// The left link, its series and the series' first element must all exist, or nothing is
		// laid out and beams2 stays null.
		if (leftLink == null || leftLink.series == null || (start = leftLink.series.first()) == null)
			return false;

		// Integer division gives the position searched on the timeline, for example index 13 gives
		// position 3.
		int position = start.index / 4;
		boolean echo = start.isFlag1024();
		Measure spacer = timeline.findMatch(start.flagCount, position, echo);
		if (spacer == null)
			return false;

		ArrayList<Measure> members = new ArrayList<Measure>();
		members.add(spacer);
		bounds = new Bounds();
		bounds.reset();

		beams2 = new ArrayList<VectorGroup>();
		VectorGroup beam = buildBeam(members, timeline);
		Measure note = members.get(0);
		if (note.isFlag1024()) {
			Bounds tb = new Bounds();
			tb.reset();
			timeline.collectBounds(note.id, note.index, tb);
			// A quarter of the distance from the collected bounds' centre to their bottom, for
			// example bottom 40 and centre 20 give 5.
			double scale = (tb.bottom - tb.centerY()) / 4;
			double tx = beam.bounds.centerX(), ty;
			double bottom = Timeline.maxDuration(members);
			// Together with the else branch, this takes the lower of the two bottoms and then adds
			// scale: a beam bottom of 30 with 25 from maxDuration gives 35.
			if (bottom > beam.bounds.bottom)
				bottom += scale;
			else
				bottom = beam.bounds.bottom + scale;
			ty = bottom;

			// The curve runs from the beam's horizontal centre at ty to its right edge one scale
			// step lower.
			VectorNode pathGroup = buildCurve(new Point2(tx, ty), new Point2(beam.bounds.right, ty + scale), false, note.bounds2);
			beam.addChild(pathGroup);
		}
		bounds.unionBounds(beam.bounds);
		beams2.add(beam);
		return true;
	}

	@Override
	public void draw(Canvas canvas, Paint paint, AffineMatrix trans, Cursor cursor, Timeline timeline) {
		if (Defaults.selected == 3) {
			extraBounds.reset();
			clipBounds.reset();
			cachedPath = null;

			boolean hasBeams = true;
			if (beams2 == null) // create beams at start
				hasBeams = layoutBeam(timeline);
			if (beams2 != null) {
				int count = beams2.size();
				for (int i = 0; i < count; i ++) {
					VectorGroup beam = beams2.get(i);
					beam.drawElement(canvas, paint, this,style, trans, cursor);
				}
			}
			// Clearing beams2 after a failed layout makes the next draw call try layoutBeam again.
			if (!hasBeams)
				beams2 = null;
		}
		else
			super.draw(canvas, paint, trans, cursor, timeline);
	}
}
