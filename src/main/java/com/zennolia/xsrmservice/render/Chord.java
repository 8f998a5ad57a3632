/*
 * An Element of type 43. Its draw clears the cached extents and path, then either hands off to
 * Element.draw when the cursor is flagged or draws its own beams. The first beam is drawn with a
 * fixed StrokeFlags(true, true, true, false) and the rest with the element's style, so beams must
 * not be empty on that path.
 */
package com.zennolia.xsrmservice.render;

import android.graphics.Canvas;
import android.graphics.Paint;

public class Chord extends Element {

    public Chord(int id){
        super(id, 43);
    }

    @Override
    public void draw(Canvas layer2, Paint surface,  AffineMatrix screen, Cursor pageBounds, Timeline layout){
        this.extraBounds.reset();
        this.clipBounds.reset();
        this.cachedPath = null;
		if (pageBounds.flagged) {
			super.draw(layer2, surface, screen, pageBounds, layout);
		} else {
			int count = this.beams.size();
			VectorGroup n = this.beams.get(0);
			StrokeFlags temporaryState = new StrokeFlags(true, true, true, false);
			n.drawElement(layer2, surface, this, temporaryState, screen, pageBounds);
			for (int i = 1; i < count; i++) {
				n = this.beams.get(i);
				n.drawElement(layer2, surface, this, this.style, screen, pageBounds);
			}
		}
	}

}
