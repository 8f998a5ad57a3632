/*
 * Plain holder pairing a source PathSegment with a text label.
 */
package com.zennolia.xsrmservice.render;

public class Binding {
    public PathSegment source;

    public String label;
}
