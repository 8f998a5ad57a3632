package com.zennolia.xsrmservice.doodle;

/**
 * A rectangle in content coordinates with a scroll offset. As a glyph's style it grows over the
 * glyph's points (include); as a viewport its width is the scale a pen weight is multiplied by.
 */
public class Style {
    public float left, top, right, bottom;
    public float offsetX, offsetY;
    private boolean empty;

    public Style() {
        empty = true;
    }

    public Style(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /** Widens the rectangle to hold (x, y); the first point of a new Style sets all four edges. */
    public void include(float x, float y) {
        if (empty) {
            left = right = x;
            top = bottom = y;
            empty = false;
            return;
        }
        if (x < left) left = x;
        if (x > right) right = x;
        if (y < top) top = y;
        if (y > bottom) bottom = y;
    }

    public void setWidth(float width) {
        right = left + width;
        empty = false;
    }

    public void setHeight(float height) {
        bottom = top + height;
        empty = false;
    }

    /** Places the rectangle's top at a system position, keeping its height. */
    public void setPosition(float position) {
        float height = bottom - top;
        top = position;
        bottom = position + height;
        empty = false;
    }

    public float getScale() {
        return right - left;
    }
}
