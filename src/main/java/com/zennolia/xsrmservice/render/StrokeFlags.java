package com.zennolia.xsrmservice.render;

/**
 * How a type of element scales when drawn (VectorGroup.drawElement): proportional keeps x and y
 * scale equal, fixX and fixY follow the view's scale on that axis (otherwise the Defaults unit
 * scale), and atRight anchors at the cursor's level instead of the element's centre.
 */
public class StrokeFlags {
    public boolean proportional;
    public boolean fixX;
    public boolean fixY;
    public boolean atRight;
    public boolean visible = true;

    public StrokeFlags(boolean proportional, boolean fixX, boolean fixY, boolean atRight) {
        this.proportional = proportional;
        this.fixX = fixX;
        this.fixY = fixY;
        this.atRight = atRight;
    }

    public StrokeFlags(StrokeFlags other) {
        this(other.proportional, other.fixX, other.fixY, other.atRight);
        this.visible = other.visible;
    }
}
