package com.zennolia.xsrmservice.render;

/**
 * A reference by id from an element to a chord (kind 0) or a note (kind 1), resolved by the parser
 * once the whole score is read: series is the chord's series, element the linked element.
 */
public class ChordLink {
    public int id;
    public int kind;
    public Series series;
    public Element element;

    public ChordLink(int id, int kind) {
        this.id = id;
        this.kind = kind;
    }
}
