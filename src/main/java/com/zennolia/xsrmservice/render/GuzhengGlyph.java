/*
 * Draws a glyph with an extra placement when the guzheng font is active, Defaults.selected is 3
 * and symbolName is registered in GlyphRegistry under index 0. In that case it builds a matrix
 * that scales the glyph by 1.5 and turns it half around its own centre. It combines that matrix
 * with the incoming transform and then shifts the glyph using the element's timeline bounds. In
 * every other case the incoming transform goes straight to Element.draw.
 */
package com.zennolia.xsrmservice.render;

import android.graphics.Canvas;
import android.graphics.Paint;

public class GuzhengGlyph extends Element {
	public String symbolName;

	public GuzhengGlyph(int type) { super(type, 1); }

	@Override
	public void draw(Canvas canvas, Paint paint, AffineMatrix trans, Cursor cursor, Timeline timeline) {
		boolean done = false;
		if (Defaults.fontName.equals("guzheng") && symbolName != null && Defaults.selected == 3
				&& GlyphRegistry.indexByName != null && GlyphRegistry.indexByName.containsKey(symbolName)) {
			done = true;
			if (GlyphRegistry.indexByName.get(symbolName) == 0) {
				double mx = -bounds.centerX(), my = -bounds.centerY();
				// With an angle of minus pi, cos is -1 and sin is about 0, so the rotation turns
				// the glyph half around.
				double radians = -Math.PI;
				double cos = Math.cos(radians), sin = Math.sin(radians);
				double dx = bounds.centerX(), dy = bounds.centerY();

				Bounds tb = new Bounds();
				tb.reset();
				timeline.collectBounds(id, index, tb);
				// Half the distance from the centre to the bottom of the element's timeline
				// bounds; shift below is a third of it, for example 9 gives 3.
				double difference = (tb.bottom - tb.centerY()) / 2;
				int position = index / 4;
				// Used only when no matching Measure is found: the glyph is lifted by four times
				// difference.
				double top = -difference * 4;
				Measure spacer = timeline.findMatch(flagCount, position, false);
				if (spacer != null) {
					Point2 delta = timeline.toInfo(spacer);
					// Places the glyph relative to the matched Measure's y, for example bottom 50,
					// delta.y 30 and difference 10 give -(20 + 8) = -28.
					top = -(bounds.bottom - delta.y + 0.8 * difference);
				}
				double shift = difference / 3;

				// scale by 1.5 around the centre
				AffineMatrix m1 = new AffineMatrix();
				m1.scaleX = 1.5;
				m1.shearY = 0;
				m1.shearX = 0;
				m1.scaleY = 1.5;
				m1.translateX = mx * 1.5 + my * 0.0 + 0.0;
				m1.translateY = mx * 0.0 + my * 1.5 + 0.0;

				// rotate
				AffineMatrix m2 = new AffineMatrix();
				// Multiplies the scale matrix by the rotation entries, so it keeps the centre
				// offset scaled by 1.5 and turns it with the glyph.
				m2.scaleX = m1.scaleX * cos + m1.shearY * -sin;
				m2.shearY = m1.scaleX * sin + m1.shearY * cos;
				m2.shearX = m1.shearX * cos + m1.scaleY * -sin;
				m2.scaleY = m1.shearX * sin + m1.scaleY * cos;
				m2.translateX = m1.translateX * cos + -sin * m1.translateY + 0.0;
				m2.translateY = m1.translateX * sin + m1.translateY * cos + 0.0;

				// move back to the centre
				AffineMatrix m3 = new AffineMatrix();
				m3.scaleX = m2.scaleX * 1.0 + m2.shearY * 0.0;
				m3.shearY = m2.scaleX * 0.0 + m2.shearY * 1.0;
				m3.shearX = m2.shearX * 1.0 + m2.scaleY * 0.0;
				m3.scaleY = m2.shearX * 0.0 + m2.scaleY * 1.0;
				m3.translateX = m2.translateX * 1.0 + m2.translateY * 0.0 + dx;
				m3.translateY = m2.translateX * 0.0 + m2.translateY * 1.0 + dy;

				// The centred scale and turn are combined with the caller's transform through
				// concat.
				AffineMatrix m4 = m3.concat(trans);

				// Adds shift horizontally and top vertically after the combined transform, as a
				// final offset.
				AffineMatrix m5 = new AffineMatrix();
				m5.scaleX = m4.scaleX * 1.0 + m4.shearY * 0.0;
				m5.shearY = m4.scaleX * 0.0 + m4.shearY * 1.0;
				m5.shearX = m4.shearX * 1.0 + m4.scaleY * 0.0;
				m5.scaleY = m4.shearX * 0.0 + m4.scaleY * 1.0;
				m5.translateX = m4.translateX * 1.0 + m4.translateY * 0.0 + shift;
				m5.translateY = m4.translateX * 0.0 + m4.translateY * 1.0 + top;

				super.draw(canvas, paint, m5, cursor, timeline);
			}
		}
		if (!done)
			super.draw(canvas, paint, trans, cursor, timeline);
	}
}
