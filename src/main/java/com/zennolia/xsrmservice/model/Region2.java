/*
 * Mutable rectangle given by four edges, with child criteria, an index and a depth.
 */
package com.zennolia.xsrmservice.model;

import java.util.List;

public class Region2 {
    public int top;
    public int left;
    public int right;
    public int bottom;

    public List<Criteria> children;
    public int index;
    public int depth;
}
