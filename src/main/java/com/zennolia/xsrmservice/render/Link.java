/*
 * Pairs a level number with the element that Element.isVisible consults.
 */
package com.zennolia.xsrmservice.render;

public class Link {
    public int level;
    public Element element;

    public Link(int level) {
        this.level = level;
    }
}
