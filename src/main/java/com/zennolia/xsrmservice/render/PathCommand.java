package com.zennolia.xsrmservice.render;

/**
 * One SVG path command: type 0 moves to points[0], 1 draws a line to points[0], 2 draws a cubic
 * curve through the controls points[0] and points[1] to points[2].
 */
public class PathCommand {
    public int type;
    public Point2[] points;

    public PathCommand(String letter) {
        if ("C".equals(letter)) {
            type = 2;
        } else if ("L".equals(letter)) {
            type = 1;
        } else {
            type = 0;
        }
        points = new Point2[type == 2 ? 3 : 1];
        for (int i = 0; i < points.length; i++) {
            points[i] = new Point2();
        }
    }
}
