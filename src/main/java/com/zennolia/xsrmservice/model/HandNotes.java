package com.zennolia.xsrmservice.model;

import java.util.Set;

/**
 * The keys one hand plays in a phrase track.
 */
public class HandNotes {
    public Set<Integer> keys;
}
