package com.zennolia.xsrmservice.json;

import java.util.List;

/**
 * A report mark: type t over beats b1..b2, data d1/d2, marked right-hand (rm) and left-hand (lm) notes.
 */
public class RM {
    public int t;
    public int b1;
    public int b2;
    public int d1;
    public int d2;
    public List<Integer> rm;
    public List<Integer> lm;
}
