package com.zennolia.xsrmservice.model;

import java.util.Arrays;

/**
 * A rectangle of the matching grid between two cells (feature x, position y of each corner).
 */
public class Box {
    public final int x1;
    public final int y1;
    public final int x2;
    public final int y2;

    public Box(int x1, int y1, int x2, int y2) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    /** Equal for boxes with the same corners. */
    public Object key() {
        return Arrays.asList(x1, y1, x2, y2);
    }
}
