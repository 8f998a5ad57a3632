/*
 * Two-dimensional affine transform. A point maps to x' = scaleX*x + shearX*y + translateX and y' =
 * shearY*x + scaleY*y + translateY, the formula shared by mapX, mapY and transform. The
 * no-argument constructor gives the identity, and the other constructor copies all six fields.
 */
package com.zennolia.xsrmservice.render;

public class AffineMatrix {
    public double scaleX;
    public double shearY;
    public double shearX;
    public double scaleY;
    public double translateX;
    public double translateY;

    public AffineMatrix() {
        this.scaleX = 1.0;
        this.shearY = 0.0;
        this.shearX = 0.0;
        this.scaleY = 1.0;
        this.translateX = 0.0;
        this.translateY = 0.0;
    }

    public AffineMatrix(AffineMatrix other) {
        this.scaleX = other.scaleX;
        this.shearY = other.shearY;
        this.shearX = other.shearX;
        this.scaleY = other.scaleY;
        this.translateX = other.translateX;
        this.translateY = other.translateY;
    }

    public double mapX(double x, double y) {
        return (this.scaleX * x) + (this.shearX * y) + this.translateX;
    }

    public double mapY(double x, double y) {
        return (this.shearY * x) + (this.scaleY * y) + this.translateY;
    }

    public Point2 transform(Point2 p) {
        Point2 result = new Point2();
        result.x = (this.scaleX * p.x) + (this.shearX * p.y) + this.translateX;
        result.y = (this.shearY * p.x) + (this.scaleY * p.y) + this.translateY;
        return result;
    }

    /**
     * Undoes only translation and scale, so it inverts transform exactly only when both shear
     * terms are zero. A zero scale yields infinite or NaN coordinates rather than an exception.
     */
    public Point2 inverseTransform(Point2 p) {
        Point2 result = new Point2();
        result.x = (p.x - this.translateX) / this.scaleX;
        result.y = (p.y - this.translateY) / this.scaleY;
        return result;
    }

    /**
     * The result applies this matrix first and then other. Example: a translation by (2, 0)
     * concatenated with a uniform scale by 3 moves (1, 0) to (9, 0).
     */
    public AffineMatrix concat(AffineMatrix other) {
        AffineMatrix result = new AffineMatrix();
        result.scaleX = (this.scaleX * other.scaleX) + (this.shearY * other.shearX);
        result.shearY = (this.scaleX * other.shearY) + (this.shearY * other.scaleY);
        result.shearX = (this.shearX * other.scaleX) + (this.scaleY * other.shearX);
        result.scaleY = (this.shearX * other.shearY) + (this.scaleY * other.scaleY);
        result.translateX = (this.translateX * other.scaleX) + (this.translateY * other.shearX) + other.translateX;
        result.translateY = (this.translateX * other.shearY) + (this.translateY * other.scaleY) + other.translateY;
        return result;
    }

    /**
     * The angle is in radians. Overwrites scale and shear but keeps translation; at pi/2, (1, 0)
     * maps to (0, 1).
     */
    public void setRotation(double angle) {
        this.shearX = -(this.shearY = Math.sin(angle));
        this.scaleY = this.scaleX = Math.cos(angle);
    }
}
