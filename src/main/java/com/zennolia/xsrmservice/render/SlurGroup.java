/*
 * Draws a slur between the elements on its left and right links. When Defaults.selected is 3, it
 * builds curves once from the linked notes and keeps them in curves. Link kind 0 places the ends
 * at timeline points of each series' first element, and kind 1 places them at the linked elements'
 * position rectangles. Failed construction drops that cache so the next draw retries. In other
 * modes the children act as templates. A flagged cursor draws them directly. A single child is
 * cloned and its bezier ends moved. Several children yield a newly computed two-curve outline.
 */
package com.zennolia.xsrmservice.render;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class SlurGroup extends Element {
	public List<Element> children = new ArrayList<Element>();
	public List<VectorGroup> curves;
	/**
	 * Orders elements by ascending type value.
	 */
	static class PositionComparator implements Comparator {
		@Override
		public int compare(Object c1, Object c2) {
			Element v1 = (Element)c1, v2 = (Element)c2;
			return v1.type - v2.type;
		}
	}
	protected PositionComparator order = new PositionComparator();

	public SlurGroup(int type) { super(type, 77); }

	/**
	 * The left point comes from the last child and the right point from the first; both throw when
	 * children is empty.
	 */
	@Override
	public Point2 getLeftPoint() { return children.get(children.size() - 1).getLeftPoint(); }
	@Override
	public Point2 getRightPoint() { return children.get(0).getRightPoint(); }

	@Override
	public void draw(Canvas canvas, Paint paint, AffineMatrix trans, Cursor cursor, Timeline timeline) {
		// Cleared whenever construction fails, which resets curves after drawing.
		boolean hasSlur = true;

		if (Defaults.selected == 3) {
			extraBounds.reset();
			clipBounds.reset();
			cachedPath = null;

			if (curves == null) { // create curve at start
				boolean build = false;
				// Both links must exist and have the same kind; only kinds 0 and 1 can produce a
				// slur.
				if  (leftLink == null || rightLink == null || leftLink.kind != rightLink.kind)
					hasSlur = false;
				else if (leftLink.kind == 0) {
					if (leftLink.series == null || rightLink.series == null)
						hasSlur = false;
					else {
						Measure note1 = (Measure)(leftLink.series.first());
						Measure note2 = (Measure)(rightLink.series.first());
						// A flag 1024 note at either end caches an empty list, so nothing is
						// drawn, hasSlur stays true and the empty cache is kept.
						if (note1.isFlag1024() || note2.isFlag1024())
							curves = new ArrayList<VectorGroup>();
						else
							build = true;
					}
				}
				else if (leftLink.kind == 1) {
					if (leftLink.element == null || rightLink.element == null)
						hasSlur = false;
					else {
						Measure seg1 = (Measure)(leftLink.element);
						Measure seg2 = (Measure)(rightLink.element);
						if (seg1.isFlag1024() || seg2.isFlag1024())
							curves = new ArrayList<VectorGroup>();
						else
							build = true;
					}
				}
				else
					hasSlur = false;

				if (build && leftLink.kind == 0) {
					int count = children.size();
					// With one child the curve runs straight from the first note's timeline point
					// to the second note's, taking its style from that child's first beam.
					if (count == 1) {
						curves = new ArrayList<VectorGroup>();
						VectorGroup group = new VectorGroup();
						group.copyFrom(children.get(0).beams.get(0));

						Measure note1 = (Measure)(leftLink.series.first());
						Point2 p1 = timeline.toInfo(note1);
						Measure note2 = (Measure)(rightLink.series.first());
						Point2 p2 = timeline.toInfo(note2);

						Bounds itemBounds = new Bounds();
						itemBounds.reset();
						timeline.collectBounds(note1.id, note1.index, itemBounds);
						// A quarter of the note's centre-to-bottom height, for example bottom 24
						// and centre 16 give 2; both ends move up by it.
						double upper = (itemBounds.bottom - itemBounds.centerY()) / 4;
						p1.y -= upper;
						p2.y -= upper;

						VectorNode vectorNode = buildCurve(p1, p2, true, note1.bounds2);
						if (vectorNode != null) {
							group.bounds.unionBounds(vectorNode.bounds);
							group.children.add(vectorNode);
							curves.add(group);
						}
						else {
							hasSlur = false;
						}
					}
					else if (count > 1) {
						curves = new ArrayList<VectorGroup>();
						VectorGroup group = new VectorGroup();
						Element first = children.get(0);
						group.copyFrom(first.beams.get(0));

						Measure note1 = (Measure)(leftLink.series.first());
						Point2 p1 = timeline.toInfo(note1);
						Point2 p2 = first.getLeftPoint();

						Bounds itemBounds = new Bounds();
						itemBounds.reset();
						timeline.collectBounds(note1.id, note1.index, itemBounds);
						double upper = (itemBounds.bottom - itemBounds.centerY()) / 4;
						// The chained assignment raises p1 first and then copies its y to p2, so
						// the first piece is level.
						p2.y = p1.y -= upper;

						VectorNode vectorNode = buildCurve(p1, p2, true, note1.bounds2);
						if (vectorNode != null) {
							group.bounds.unionBounds(vectorNode.bounds);
							group.children.add(vectorNode);

							p1 = children.get(count - 1).getRightPoint();
							p2 = timeline.toInfo((Measure)(rightLink.series.first()));
							p1.y = p2.y -= upper;

							// The second piece reuses the first note's matrix but moves its
							// translation to the new start point.
							AffineMatrix trans2 = new AffineMatrix(note1.bounds2);
							trans2.translateX = p1.x;
							trans2.translateY = p1.y;
							vectorNode = buildCurve(p1, p2, true, trans2);
							if (vectorNode != null) {
								group.bounds.unionBounds(vectorNode.bounds);
								group.children.add(vectorNode);
								curves.add(group);
							}
							else {
								hasSlur = false;
							}
						}
						else {
							hasSlur = false;
						}
					}
					else
						hasSlur = false;
				}
				else if (build && leftLink.kind == 1) {
					int count = children.size();
					if (count == 1) {
						curves = new ArrayList<VectorGroup>();
						VectorGroup group = new VectorGroup();
						group.copyFrom(children.get(0).beams.get(0));

						Measure note1 = (Measure)leftLink.element;
						Point2 p1 = new Point2();
						// Kind 1 starts at the top right of the first element's rectangle and ends
						// at the top left of the second one.
						p1.x = note1.position.right;
						p1.y = note1.position.top;
						Measure note2 = (Measure)rightLink.element;
						Point2 p2 = new Point2();
						p2.x = note2.position.left;
						p2.y = note2.position.top;

						Bounds itemBounds = new Bounds();
						itemBounds.reset();
						timeline.collectBounds(note1.id, note1.index, itemBounds);
						double upper = (itemBounds.bottom - itemBounds.centerY()) / 4;
						// Here upper pulls both ends inward horizontally, for example right 100
						// and left 140 with upper 2 give 102 and 138.
						p1.x += upper;
						p2.x -= upper;

						VectorNode vectorNode = buildCurve(p1, p2, true, note1.bounds2);
						if (vectorNode != null) {
							group.bounds.unionBounds(vectorNode.bounds);
							group.children.add(vectorNode);
							curves.add(group);
						}
						else {
							hasSlur = false;
						}
					}
					else if (count > 1) {
						curves = new ArrayList<VectorGroup>();
						VectorGroup group = new VectorGroup();
						Element first = children.get(0);
						group.copyFrom(first.beams.get(0));

						Measure note1 = (Measure)leftLink.element;
						Point2 p1 = new Point2();
						p1.x = note1.position.right;
						p1.y = note1.position.top;
						Point2 p2 = first.getLeftPoint();

						Bounds itemBounds = new Bounds();
						itemBounds.reset();
						timeline.collectBounds(note1.id, note1.index, itemBounds);
						double upper = (itemBounds.bottom - itemBounds.centerY()) / 4;
						p1.x += upper;
						// The first piece's end takes the start's y, so it is level.
						p2.y = p1.y;

						VectorNode vectorNode = buildCurve(p1, p2, true, note1.bounds2);
						if (vectorNode != null) {
							group.bounds.unionBounds(vectorNode.bounds);
							group.children.add(vectorNode);

							p1 = children.get(count - 1).getRightPoint();
							Measure note2 = (Measure)rightLink.element;
							p2 = new Point2();
							p2.x = note2.position.left;
							p2.y = note2.position.top;
							p2.x -= upper;
							// The second piece's start takes the end note's y, so it is level too.
							p1.y = p2.y;

							AffineMatrix trans2 = new AffineMatrix(note1.bounds2);
							trans2.translateX = p1.x;
							trans2.translateY = p1.y;
							vectorNode = buildCurve(p1, p2, true, trans2);
							if (vectorNode != null) {
								group.bounds.unionBounds(vectorNode.bounds);
								group.children.add(vectorNode);
								curves.add(group);
							}
							else {
								hasSlur = false;
							}
						}
						else {
							hasSlur = false;
						}
					}
					else
						hasSlur = false;
				}
			}

			if (curves != null) {
				int curveCount = curves.size();
				for (int i = 0; i < curveCount; i ++) {
					VectorGroup group = curves.get(i);
					group.drawElement(canvas, paint, this, style, trans, cursor);
				}
			}

			// Dropping the cache after a failure makes the next draw rebuild it.
			if (!hasSlur)
				curves = null;
			return;
		}

		int count = children.size();
		if (count == 0)
			return;

		// A flagged cursor draws every child as is, passing this slur's flag 128 on to each, then
		// draws the base element.
		if (cursor.flagged) {
			for (int i = 0; i < count; i ++) {
				Element element = children.get(i);
				element.setFlagAt(hasFlag(128), 128);
				element.draw(canvas, paint, trans, cursor, timeline);
			}
			super.draw(canvas, paint, trans, cursor, timeline);
			return;
		}

		// Both series need set content bounds; until then nothing is drawn.
		if (!leftLink.series.contentBounds.isSet() || !rightLink.series.contentBounds.isSet())
			return;
		Bounds lb = leftLink.series.contentBounds, rb = rightLink.series.contentBounds;

		Element theElement;
		if (count == 1) {
			try {
				// The single child is cloned and then given this slur's flag 128; a failed clone
				// aborts the draw.
				theElement = (Element)children.get(0).clone();
				theElement.setFlagAt(hasFlag(128), 128);
			}
			catch (Exception e) {
				e.printStackTrace();
				return;
			}

			Point2 orig1 = theElement.getRightPoint(), orig2 = theElement.getLeftPoint();
			if (orig1 == null || orig2 == null)
				return;

			// Each end is taken relative to its series' bounds centre plus the series offset. It
			// is then scaled and placed at the content-bound centre, for example 30 - 20 + 5 = 15,
			// scaled by 2 on a margin of 100 gives 130.
			double lsx = orig1.x - leftLink.series.bounds.centerX() + leftLink.series.offset;
			double lsy = orig1.y - leftLink.series.bounds.centerY();

			double lex = orig2.x - rightLink.series.bounds.centerX() + rightLink.series.offset;
			double ley = orig2.y - rightLink.series.bounds.centerY();

			double marginSl = lb.centerX();
			// The cursor offset is added only when the series' start marker capacity differs from
			// cursor.previousIndex.
			if (leftLink.series.startMarker.capacity != cursor.previousIndex)
				marginSl += cursor.offsetFor(leftLink.series.startMarker.capacity);
			double marginEl = rb.centerX();
			if (rightLink.series.startMarker.capacity != cursor.previousIndex)
				marginEl += cursor.offsetFor(rightLink.series.startMarker.capacity);
			double centerYs = leftLink.series.contentBounds.centerY(), centerYe = rightLink.series.contentBounds.centerY();
			// Both ends use the left series' horizontal scale.
			double scale = leftLink.series.transform.scaleX;
			lsy = centerYs + scale * lsy;
			ley = centerYe + scale * ley;
			lsx = marginSl + scale * lsx;
			lex = marginEl + scale * lex;

			theElement.transform(trans);
			// Only a PathSegment in the first child of the first beam is adjusted; it is read as
			// M, C, C commands.
			VectorNode vectorNode = theElement.beams.get(0).children.get(0);
			if (vectorNode instanceof PathSegment) {
				PathSegment bezier = (PathSegment)vectorNode;
				Point2 posOld = bezier.startPoint();
				// The start's move is kept in dx2, dy2 and the end's in dx1, dy1, so each control
				// point can follow its nearest end.
				double dx2 = lsx - posOld.x, dy2 = lsy - posOld.y;
				posOld = bezier.endPoint();
				double dx1 = lex - posOld.x, dy1 = ley - posOld.y;

				// C n1x n1y n2x n2y n3x n3y
				// n1x n1y = n0x n0y + (n1x n1y - n0x n0y)
				// n2x n2y = n3x n3y + (n2x n2y - n3x n3y)
				Point2 p0 = bezier.commands.get(0).points[0];
				p0.x = lsx;
				p0.y = lsy;
				p0 = bezier.commands.get(1).points[0];
				p0.x += dx2;
				p0.y += dy2;
				p0 = bezier.commands.get(1).points[1];
				p0.x += dx1;
				p0.y += dy1;
				p0 = bezier.commands.get(1).points[2];
				p0.x = lex;
				p0.y = ley;

				// C n4x n4y n5x n5y n6x n6y
				// n4x n4y = n3x n3y + (n4x n4y - n3x n3y)
				// n5x n5y = n0x n0y + (n5x n5y - n0x n0y)
				p0 = bezier.commands.get(2).points[0];
				p0.x += dx1;
				p0.y += dy1;
				p0 = bezier.commands.get(2).points[1];
				p0.x += dx2;
				p0.y += dy2;
				p0 = bezier.commands.get(2).points[2];
				p0.x = lsx;
				p0.y = lsy;
			}

			// Bounds are refreshed after the points move and before drawing.
			theElement.updateBounds();
			theElement.drawBasic(canvas, paint);

			return;
		}

		// With several children the ends come from the first child's right point and the last
		// child's left point.
		Point2 orig1 = getRightPoint(), orig2 = getLeftPoint();

		double lsx = orig1.x - leftLink.series.bounds.centerX() + leftLink.series.offset;
		double lsy = orig1.y - leftLink.series.bounds.centerY();

		double lex = orig2.x - rightLink.series.bounds.centerX() + rightLink.series.offset;
		double ley = orig2.y - rightLink.series.bounds.centerY();

		double marginSl = lb.centerX();
		if (leftLink.series.startMarker.capacity != cursor.previousIndex)
			marginSl += cursor.offsetFor(leftLink.series.startMarker.capacity);
		double marginEl = rb.centerX();
		if (rightLink.series.startMarker.capacity != cursor.previousIndex)
			marginEl += cursor.offsetFor(rightLink.series.startMarker.capacity);
		double centerYs = leftLink.series.contentBounds.centerY(), centerYe = rightLink.series.contentBounds.centerY();
		double scale = leftLink.series.transform.scaleX;
		lsy = centerYs + scale * lsy;
		ley = centerYe + scale * ley;
		lsx = marginSl + scale * lsx;
		lex = marginEl + scale * lex;

		double angle1 = 0, angle2 = 0;
		theElement = children.get(0);
		// If cloning throws, the original child is used without the transform.
		try {
			theElement = (Element)theElement.clone();
			theElement.transform(trans);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		VectorNode vectorNode = theElement.beams.get(0).children.get(0);
		if (vectorNode instanceof PathSegment) {
			PathSegment bezier = (PathSegment)vectorNode;
			Point2 pSc = bezier.commands.get(0).points[0];
			Point2[] bz = bezier.commands.get(1).points;
			Point2 pSl = bz[0], pSr = bz[2];
			double dx1 = pSl.x - pSc.x, dy1 = pSl.y - pSc.y;
			double dx2 = pSr.x - pSc.x, dy2 = pSr.y - pSc.y;
			// Angle at the start between the first control point and the curve's end, from the
			// normalized dot product; a zero-length vector yields NaN.
			angle1 = Math.acos((dx1 * dx2 + dy1 * dy2) / (Math.sqrt(dx1 * dx1 + dy1 * dy1) * Math.sqrt(dx2 * dx2 + dy2 * dy2)));
		}
		double w1 = theElement.getWidth();

		Element lastElement = children.get(count - 1);
		try {
			lastElement = (Element)lastElement.clone();
			lastElement.transform(trans);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		vectorNode = lastElement.beams.get(0).children.get(0);
		if (vectorNode instanceof PathSegment) {
			PathSegment bezier = (PathSegment)vectorNode;
			Point2[] bz = bezier.commands.get(1).points;
			Point2 pEl = bz[1], pEr = bz[2];
			Point2 pEc = bezier.commands.get(0).points[0];
			double dx1 = pEl.x - pEr.x, dy1 = pEl.y - pEr.y;
			double dx2 = pEc.x - pEr.x, dy2 = pEc.y - pEr.y;
			// Angle at the end between its second control point and the start point.
			angle2 = Math.acos((dx1 * dx2 + dy1 * dy2) / (Math.sqrt(dx1 * dx1 + dy1 * dy1) * Math.sqrt(dx2 * dx2 + dy2 * dy2)));
		}
		double w2 = lastElement.getWidth();

		double d1, d2;
		// The smaller of the two angles is used for both ends.
		if (angle1 < angle2)
			angle2 = angle1;
		double dx1 = lex - lsx;
		double dy1 = ley - lsy;
		double dist = Math.sqrt(dx1 * dx1 + dy1 * dy1) / 5;

		// The bulge is a quarter of dist up to 2, and beyond that 0.5 plus a log term capped at 3,
		// all times 5. A span of 10 gives 2.5, and a span of 40 gives dist 8 and about 8.52.
		if (dist <= 2)
			d1 = dist * 0.5 * 0.5;
		else {
			d1 = 0.5;
			d2 = 2 * Math.log10(1 + 0.5 * (dist - 2));
			if (d2 > 3) d2 = 3;
			d1 += d2;
		}
		d1 *= 5;
		// scale is reused as the mean width of the first and last child and sets the outline's
		// thickness.
		scale = (w1 + w2) / 2;

		double len = Math.sqrt(dx1 * dx1 + dy1 * dy1);
		// Coincident ends make len zero and the direction NaN.
		double dx2 = dx1 / len;
		double dy2 = dy1 / len;
		// Flag 1 puts the bulge on the other side of the chord.
		double angle = (hasFlag(1))? -angle2: angle2;
		// Dividing by the sine keeps each control point d1 away from the chord, for example an
		// angle of 30 degrees doubles the radius.
		double radius = d1 / Math.sin(angle2);
		double dx = radius * (Math.cos(angle) * dx2 + (-Math.sin(angle)) * dy2);
		double dy = radius * (Math.sin(angle) * dx2 + Math.cos(angle) * dy2);

		double cx1 = lsx + dx, cy1 = lsy + dy;
		// The direction turned a quarter, (dy2, -dx2) times scale, for example (1, 0) gives (0,
		// -scale).
		double dx3 = scale * (Math.cos(-Math.PI / 2) * dx2 + (-Math.sin(-Math.PI / 2)) * dy2);
		double dy3 = scale * (Math.sin(-Math.PI / 2) * dx2 + Math.cos(-Math.PI / 2) * dy2);

		// The end control point mirrors the start one: reversed direction and negated angle.
		double dxn = -dx2, dyn = -dy2;
		angle = -angle;
		dx = radius * (Math.cos(angle) * dxn + (-Math.sin(angle)) * dyn);
		dy = radius * (Math.sin(angle) * dxn + Math.cos(angle) * dyn);
		double cx2 = lex + dx, cy2 = ley + dy;

		PathSegment pathGroup = new PathSegment();
		PathCommand pathNode;

		// The outline goes out along the bulge to the end and back through the same controls
		// shifted by the thickness offset, closing a crescent.
		pathNode = new PathCommand("M");
		double px1 = cx1 + dx3, py1 = (cy1 + dy3), px2 = cx2 + dx3, py2 = (cy2 + dy3);
		pathNode.points[0].x = lsx;
		pathNode.points[0].y = lsy;
		pathGroup.addCommand(pathNode);

		pathNode = new PathCommand("C");
		pathNode.points[0].x = cx1;
		pathNode.points[0].y = cy1;
		pathNode.points[1].x = cx2;
		pathNode.points[1].y = cy2;
		pathNode.points[2].x = lex;
		pathNode.points[2].y = ley;
		pathGroup.addCommand(pathNode);

		pathNode = new PathCommand("C");
		pathNode.points[0].x = px2;
		pathNode.points[0].y = py2;
		pathNode.points[1].x = px1;
		pathNode.points[1].y = py1;
		pathNode.points[2].x = lsx;
		pathNode.points[2].y = lsy;
		pathGroup.addCommand(pathNode);

		// Fill and stroke settings are copied from the template's first beam.
		VectorGroup pathChild1 = theElement.beams.get(0), pathGroup2 = new VectorGroup();
		pathGroup2.hasFill = pathChild1.hasFill;
		pathGroup2.fillColor = pathChild1.fillColor;
		pathGroup2.hasStroke = pathChild1.hasStroke;
		pathGroup2.strokeColor = pathChild1.strokeColor;
		pathGroup2.strokeWidth = pathChild1.strokeWidth;
		pathGroup2.strokeCap = pathChild1.strokeCap;
		pathGroup2.strokeJoin = pathChild1.strokeJoin;
		pathGroup2.bounds.unionBounds(pathGroup.bounds);
		pathGroup2.children.add(pathGroup);

		// A new element with this slur's type and typeId carries the outline; only flag 128 is
		// copied across.
		theElement = new Element(type, typeId);
		theElement.setFlagAt(hasFlag(128), 128);
		theElement.addBeam(pathGroup2);
		theElement.drawBasic(canvas, paint);
	}
}
