package com.zennolia.xsrmservice.doodle;

import java.util.List;

/**
 * What a score view needs to draw the doodle over itself: the glyphs, the drawer and a switch.
 */
public class DoodleDrawingControl {
    public boolean enabled;
    /** Colour of the pen drawing over the score. */
    public int penColor;
    public List<Glyph> target;
    public GlyphDrawer drawer = new GlyphDrawer();
}
