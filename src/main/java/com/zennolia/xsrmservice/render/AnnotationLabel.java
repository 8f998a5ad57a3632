/*
 * Draws a type-31 element. When Defaults.selected is 3 and its parent link points to a type-12
 * element, it builds its own transform at 0.8 scale and places itself relative to that parent. In
 * every other case it falls back to the base draw with the caller's matrix. Placement differs for
 * the first, middle and last parent, as reported by the timeline.
 */
package com.zennolia.xsrmservice.render;

import android.graphics.Canvas;
import android.graphics.Paint;

public class AnnotationLabel extends Element
{
    public AnnotationLabel(int id)
    {
        super(id, 31);
    }

    @Override
    public void draw(Canvas c, Paint p, AffineMatrix m, Cursor e, Timeline s)
    {
        boolean handled = false;
        if (Defaults.selected == 3)
        {
            // when the parent is a measure, position the label relative to it
            Bounds b = new Bounds();
            b.reset();
            s.collectBounds(id, index, b);
            // ht is a quarter of the collected height: with top 0 and bottom 40, centerY is 20 and
            // ht is 10.
            double ht = (b.bottom - b.centerY()) / 2;

            AffineMatrix labelMatrix = new AffineMatrix();
            labelMatrix.scaleX = 0.8;
            labelMatrix.scaleY = 0.8;

            Measure measure = null;
            Element parent = parentLink.element;
            if ((parent != null) && (parent.typeId == 12))
            {
                measure = (Measure) parent;
            }

            if (measure != null)
            {
                // ratio between the measure's extra bounds and its bounds
                double sx = measure.extraBounds.width() / measure.bounds.width();
                double sy = measure.extraBounds.height() / measure.bounds.height();

                if (measure.isFirstMeasure(s))
                {
                    Point2 point = s.toInfo(measure);
                    double tx = point.x - measure.position.left;
                    double ty = point.y - measure.bounds.centerY();
                    // Centers the scaled label on the point from toInfo and lifts its scaled
                    // bottom ht/2 above it; with bounds centerX 50, the shift left is 40.
                    labelMatrix.translateX = tx - bounds.centerX() * labelMatrix.scaleX;
                    labelMatrix.translateY = ty - bounds.bottom * labelMatrix.scaleY - ht / 2;
                }
                else
                {
                    double tx = measure.position.centerX() - measure.position.left;
                    double ty = measure.position.top - measure.bounds.centerY();

                    // the left edge of the label gets placed ht to the right
                    labelMatrix.translateX = tx - bounds.left * labelMatrix.scaleX + ht;
                    if (!measure.isLastMeasure(s))
                    {
                        labelMatrix.translateY = ty - bounds.centerY() * labelMatrix.scaleY;
                    }
                    else
                    {
                        // the last measure shifts the label up by half of ht
                        labelMatrix.translateY = ty - bounds.centerY() * labelMatrix.scaleY - (ht / 2);
                    }
                }

                // The ratios are applied after all offsets, so ht and the scaled label bounds are
                // stretched by them too.
                labelMatrix.translateX *= sx;
                labelMatrix.translateY *= sy;
                handled = true;

                // The base draw receives labelMatrix in place of m, so the caller's matrix is
                // ignored on this path.
                super.draw(c, p, labelMatrix, e, s);
            }
        }

        // Reached when the mode is not 3 or the parent is not a type-12 element.
        if (!handled)
        {
            super.draw(c, p, m, e, s);
        }
    }
}
