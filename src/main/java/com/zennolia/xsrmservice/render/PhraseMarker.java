/*
 * An Element of type 55. In mode 3 it draws one filled tone-8 mark just to the right of its parent
 * note; the mark is built once, cached in phrases and hidden while the parent's scale is 2 or
 * more. In other modes it uses Element.draw. It reads the parent's bounds2 and position, so the
 * parent Note must be laid out before this is drawn.
 */
package com.zennolia.xsrmservice.render;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

public class PhraseMarker extends Element {

    public List<VectorGroup> phrases;

    @Override
    public void draw(Canvas canvas, Paint surface, AffineMatrix screen, Cursor pageBounds, Timeline layout) {
        // Visibility depends on the parent only in mode 3, and only when the parent is a Note.
        boolean isScaleVisible = true;
        boolean selected = Defaults.selected == 3;
        if (selected && null != this.parentLink) {
            Element m = this.parentLink.element;
            if (m instanceof Note) {
                Note n = (Note) m;
                isScaleVisible = !(n.scale >= 2);
            }
        }
        if (isScaleVisible) {
            if (selected) {
                this.extraBounds.reset();
                this.clipBounds.reset();
                this.cachedPath = null;
                // On this path parentLink must be set and its element must be a Note, because it
                // is dereferenced and cast without a check.
                if (null == phrases) {
                    Note m = (Note) this.parentLink.element;
                    Bounds noteBounds = new Bounds();
                    noteBounds.reset();
                    layout.collectBounds(m.id, m.index, noteBounds);
                    // Uses the same step as Measure: a quarter of the distance from the note's
                    // centre to its bottom.
                    double step = (noteBounds.bottom - noteBounds.centerY()) / 4;

                    this.bounds = new Bounds();
                    this.bounds.reset();
                    this.phrases = new ArrayList<VectorGroup>();

                    VectorGroup first = this.beams.get(0);
                    VectorGroup ref = new VectorGroup();
                    ref.copyFrom(first);
                    PathSegment mm = new PathSegment();
                    // Starts from the parent's transform enlarged 1.2 times and moves it to step
                    // right of the note's right edge, for example 130 + 10 = 140, at the height
                    // midway between the bottom and the centre.
                    AffineMatrix u = new AffineMatrix(m.bounds2);
                    u.scaleX *= 1.2;
                    u.scaleY *= 1.2;
                    u.translateX = m.position.right + step;
                    u.translateY = (m.position.bottom + m.position.centerY())/2;
                    Binding symbol = Theory.tones.get(8);
                    PathSegment.build(mm, symbol.source, u);
                    ref.hasFill = true;
                    ref.bounds.unionBounds(mm.bounds);
                    ref.children.add(mm);
                    this.bounds.unionBounds(ref.bounds);
                    this.phrases.add(ref);
                }
                if (null != this.phrases) {
                    int count = this.phrases.size();
                    for (int i = 0; i < count; i++) {
                        VectorGroup vector = this.phrases.get(i);
                        vector.drawElement(canvas, surface, this, this.style, screen, pageBounds);
                    }
                }
            } else {
                super.draw(canvas, surface, screen, pageBounds, layout);
            }
        }
    }

    public PhraseMarker(int id) {
        super(id, 55);
    }
}
