/*
 * Pairs two Buffer records, both null until assigned. A Buffer is ready only when it is unlocked,
 * has nothing pending, has no errors and has a nonzero ready count.
 */
package com.zennolia.xsrmservice.anim;

public class BufferPair {
    public boolean enabled = true;
    public Buffer first;
    public Buffer second;
    public BufferPair(int unused) {}
    public static class Buffer {
        public int pending;
        public int ready;
        public int errors;
        public boolean locked;
        public boolean isReady() { return !locked && pending == 0 && ready != 0 && errors == 0; }
    }
}
