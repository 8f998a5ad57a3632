/*
 * Holds a static instance and a two-level SparseArray of StrokeFlags keyed by two ints.
 */
package com.zennolia.xsrmservice.render;

import android.util.SparseArray;

public class NoteCache {
    static NoteCache instance;
    SparseArray<SparseArray<StrokeFlags>> styles = new SparseArray<SparseArray<StrokeFlags>>();
}
