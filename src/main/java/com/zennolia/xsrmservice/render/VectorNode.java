/*
 * Base node of a vector drawing that holds a type code, a bounding box and a fill rule. Its draw
 * does nothing, and translate and transformBy change only the bounds.
 */
package com.zennolia.xsrmservice.render;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

public class VectorNode implements Cloneable {
    public int type;
    public Bounds bounds = Bounds.empty();
    public Path.FillType fillType = Path.FillType.WINDING;

    public void translate(double deltaX) {
        this.bounds.left += deltaX;
        this.bounds.right += deltaX;
    }

    public void extendTo(double x, double y) {
        this.bounds.shift(x, y);
    }

    public void draw(Canvas canvas, Paint paint, AffineMatrix matrix) {
    }

    public void transformBy(AffineMatrix matrix) {
        this.bounds.transform(matrix);
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        VectorNode vectorNode = (VectorNode) super.clone();
        // Replaces the shallow-copied bounds reference with the result of bounds.clone().
        vectorNode.bounds = (Bounds) this.bounds.clone();
        vectorNode.fillType = this.fillType;
        return vectorNode;
    }
}
