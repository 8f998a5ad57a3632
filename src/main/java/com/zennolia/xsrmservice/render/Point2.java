package com.zennolia.xsrmservice.render;

/**
 * A point in score coordinates.
 */
public class Point2 {
    public double x;
    public double y;

    public Point2() {
    }

    public Point2(double x, double y) {
        this.x = x;
        this.y = y;
    }

    /** a minus b, as a new point. */
    public static Point2 subtract(Point2 a, Point2 b) {
        return new Point2(a.x - b.x, a.y - b.y);
    }
}
