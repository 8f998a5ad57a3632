/*
 * Plain shared state with no behaviour of its own: a counter that starts at 1, an int-to-int map
 * and a list of integers.
 */
package com.zennolia.xsrmservice.render;

import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.List;

public class IndexState {
    public int count = 1;
    public SparseIntArray indexMap = new SparseIntArray();
    public List<Integer> indices = new ArrayList<>();
}
