/*
 * Holds an SVG polyline as a list of points in score coordinates and draws straight segments
 * through them on an Android Canvas. Translate and transformBy change the stored points in place,
 * while draw maps them through a matrix only for that call. Clone gives the copy its own points.
 */
package com.zennolia.xsrmservice.render;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.ArrayList;
import java.util.List;

/**
 * An SVG polyline: straight lines through its points. Callers keep bounds in step with points.
 */
public class CurveSegment extends VectorNode {
    public List<Point2> points = new ArrayList<>();
    private final Path path = new Path();

    public CurveSegment() {
        // Type 2 marks a polyline; PathSegment uses 1.
        type = 2;
    }

    @Override
    public void translate(double deltaX) {
        super.translate(deltaX);
        for (Point2 p : points) {
            // Only x moves; y stays as it was.
            p.x += deltaX;
        }
    }

    @Override
    public void transformBy(AffineMatrix matrix) {
        // The bounds are rebuilt from the mapped points, so they stay the exact box of the new
        // points.
        bounds.reset();
        for (int i = 0; i < points.size(); i++) {
            Point2 p = matrix.transform(points.get(i));
            points.set(i, p);
            bounds.extend(p.x, p.y);
        }
    }

    @Override
    public void draw(Canvas canvas, Paint paint, AffineMatrix matrix) {
        path.reset();
        // The first point starts the path and every later one adds a line to it; an empty list
        // draws nothing.
        for (int i = 0; i < points.size(); i++) {
            Point2 p = points.get(i);
            float x = (float) matrix.mapX(p.x, p.y);
            float y = (float) matrix.mapY(p.x, p.y);
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        canvas.drawPath(path, paint);
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        CurveSegment copy = (CurveSegment) super.clone();
        // The copy gets a new list of new points, so translating or transforming one of them never
        // moves the other's points.
        copy.points = new ArrayList<>();
        for (Point2 p : points) {
            copy.points.add(new Point2(p.x, p.y));
        }
        return copy;
    }
}
