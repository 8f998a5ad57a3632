package com.zennolia.xsrmservice.model;

import java.util.Set;

/**
 * How one set of a feature's note ids reads in a frame: the ids heard, the mean weight over the set and how many
 * ids of the set are missing (0 = complete).
 */
public class Reading {
    public Set<Integer> items;
    public double weight;
    public int count;
}
