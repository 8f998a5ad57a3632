/*
 * Element base that holds a note's layout state: headShape is the starting transform, and
 * segments, position and bounds2 hold what Measure computes from it.
 */
package com.zennolia.xsrmservice.render;

import java.util.List;

public class Note extends Element {

    public double duration;
    public List<VectorGroup> segments;
    public Bounds position;
    public AffineMatrix bounds2;
    public AffineMatrix headShape;
    public double scale;

    protected Note(int id, int type) {
        super(id, type);
    }
}
