/*
 * Keeps one shared default point at coordinates 80, 210.
 */
package com.zennolia.xsrmservice.model;

import android.graphics.Point;

public class PointPresets {

    public final static Point DEFAULT_POINT = new Point(80, 210);
}
