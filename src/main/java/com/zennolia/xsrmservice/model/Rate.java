/*
 * Holds a rate's scale and value, its owning notes and per-key counts, and speed switches; the
 * constructor leaves both collections null.
 */
package com.zennolia.xsrmservice.model;

import android.util.SparseArray;

import java.util.Set;

public class Rate {

    public double scale;
    public double value;

    public Set<NoteEvent> owners;
    public boolean boosted;
    public boolean fast;
    public boolean slow;
    public SparseArray<Integer> countsByKey;
    public boolean locked;

    public Rate() {
        fast = false;
        slow = false;
        boosted = false;
        owners = null;
        countsByKey = null;
        locked = false;
    }

    /**
     * Fast wins over slow and slow over boosted: fast gives 2, slow 0.5, boosted 4, none of them
     * 1.
     */
    public double speedMultiplier() {
        return fast ? 2 : (slow ? 0.5 : (boosted ? 4 : 1));
    }
}
