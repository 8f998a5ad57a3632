package com.zennolia.xsrmservice.render;

/**
 * The element Element.create makes for typeId 25, whose two ends (leftLink, rightLink) are chords.
 */
public class Ornament extends Element {
    public Ornament(int type) {
        super(type, 25);
    }
}
