/*
 * Named track entry holding a Region2, four int attributes and a criteria list that starts empty.
 */
package com.zennolia.xsrmservice.model;

import java.util.ArrayList;
import java.util.List;

public class Track2 {
    public String name;
    public Region2 bounds;

    public int level;
    public int kind;
    public int weight;
    public int order;

    public List<Criteria> entries;

    public Track2() {
        entries = new ArrayList<>();
    }
}
