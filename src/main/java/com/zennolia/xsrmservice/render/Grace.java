package com.zennolia.xsrmservice.render;

/**
 * The element Element.create makes for typeId 6.
 */
public class Grace extends Element {
    public Grace(int type) {
        super(type, 6);
    }
}
