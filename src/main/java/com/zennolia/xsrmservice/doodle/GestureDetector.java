package com.zennolia.xsrmservice.doodle;

/**
 * Maps stored doodle coordinates onto a view that shows them.
 */
public class GestureDetector {

    public interface GestureListener {
        float mapX(float x);

        float mapY(float y);

        /** A pen weight (a fraction of the view width) in pixels. */
        float mapScale(float s);
    }
}
