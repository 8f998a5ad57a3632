/*
 * Axis-aligned rectangle with public edges, used mostly as a mutable accumulator. empty() and
 * reset() put left/top at Integer.MAX_VALUE and right/bottom at Integer.MIN_VALUE (as doubles), so
 * the first extend or unionBounds call replaces every edge, and isSet detects that state. The
 * static helpers union the bounds of an element list and map corners through an AffineMatrix,
 * either into a copy or in place.
 */
package com.zennolia.xsrmservice.render;

import java.util.List;

public class Bounds
        implements Cloneable
{

    public double left;
    public double top;
    public double right;
    public double bottom;

    public Bounds()
    {
    }

    public Bounds(double left, double top, double right, double bottom)
    {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public Bounds(Bounds other)
    {
        left = other.left;
        top = other.top;
        right = other.right;
        bottom = other.bottom;
    }

    /**
     * Works on a copy, so the argument is left unchanged. Only the top-left and bottom-right
     * corners are mapped, and the edges are not reordered afterwards.
     */
    public static Bounds transform(Bounds bounds, AffineMatrix mat)
    {
        Bounds transformed = new Bounds(bounds);
        // The original corner is saved before left is overwritten, because mapY must still see the
        // unmapped x.
        double x = transformed.left;
        double y = transformed.top;
        transformed.left = mat.mapX(x, y);
        transformed.top = mat.mapY(x, y);
        double rx = transformed.right;
        double ry = transformed.bottom;
        transformed.right = mat.mapX(rx, ry);
        transformed.bottom = mat.mapY(rx, ry);
        return transformed;
    }

    /**
     * Reads each element's boundsCopy, not its bounds. The target must already be empty or hold a
     * real box, because the union can only grow it.
     */
    public static void unionAll(List<Element> list, Bounds target)
    {
        int len = list.size();
        for (int i = 0; i < len; i++)
        {
            target.unionBounds(list.get(i).boundsCopy);
        }
    }

    public static Bounds empty()
    {
        // Any real coordinate is below the left/top sentinel and above the right/bottom one, so
        // the union of empty() with (0,0,10,10) gives exactly (0,0,10,10).
        return new Bounds(2147483647.0, 2147483647.0, -2147483648.0, -2147483648.0);
    }

    public double centerX()
    {
        return (left + right) / 2.0;
    }

    /**
     * Grows the box to contain the point. On an empty box, extend(3,4) sets all four edges, giving
     * the zero-size box (3,4,3,4).
     */
    public void extend(double x, double y)
    {
        if (x < left)
        {
            left = x;
        }
        if (y < top)
        {
            top = y;
        }
        if (x > right)
        {
            right = x;
        }
        if (y > bottom)
        {
            bottom = y;
        }
    }

    public void unionBounds(Bounds other)
    {
        if (other.left < left)
        {
            left = other.left;
        }
        if (other.top < top)
        {
            top = other.top;
        }
        if (other.right > right)
        {
            right = other.right;
        }
        if (other.bottom > bottom)
        {
            bottom = other.bottom;
        }
    }

    public void transform(AffineMatrix mat)
    {
        // Temporaries are used so that every mapping call sees the unmapped corner values.
        double l = mat.mapX(left, top);
        double t = mat.mapY(left, top);
        double r = mat.mapX(right, bottom);
        double b = mat.mapY(right, bottom);
        left = l;
        top = t;
        right = r;
        bottom = b;
    }

    public double centerY()
    {
        return (top + bottom) / 2.0;
    }

    /**
     * Subtracts the offsets, so shift(5,0) on left 10 gives left 5.
     */
    public void shift(double dx, double dy)
    {
        left -= dx;
        top -= dy;
        right -= dx;
        bottom -= dy;
    }

    public double height()
    {
        return bottom - top;
    }

    /**
     * A field-by-field copy. Every field is a primitive double, so the clone is independent of the
     * original.
     */
    @Override
    protected Object clone()
            throws CloneNotSupportedException
    {
        return super.clone();
    }

    public void reset()
    {
        top = 2147483647.0;
        left = 2147483647.0;
        bottom = -2147483648.0;
        right = -2147483648.0;
    }

    /**
     * Only left is compared with the sentinel. A box where extend or unionBounds has run once
     * counts as set.
     */
    public boolean isSet()
    {
        return left != 2147483647.0;
    }

    public double width()
    {
        return right - left;
    }
}
