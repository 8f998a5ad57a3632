/*
 * Plain data holder for a Slot2 owner, lists of criteria items and phrase edges, a count and an
 * index range.
 */
package com.zennolia.xsrmservice.model;

import java.util.ArrayList;
import java.util.List;

public class Measure {
    public Slot2 owner;
    public List<Criteria> items = new ArrayList<>();
    public List<PhraseItem> edges = new ArrayList<>();
    public int count;

    public int startIndex;
    public int endIndex;

    public List<Criteria> extraItems;
}
