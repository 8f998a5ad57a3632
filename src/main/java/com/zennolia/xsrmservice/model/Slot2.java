/*
 * Pairs two new lanes, numbered 1 and 2, that carry this slot's id.
 */
package com.zennolia.xsrmservice.model;

public class Slot2 {
    public Lane first;
    public Lane second;
    public long id = 0;
    private static long nextId = -1;

    public Slot2() {
        this.first = new Lane(1);
        this.second = new Lane(2);
        // The first slot gets id 0, since nextId starts at -1.
        long id = ++nextId;
        this.id = id;
        this.first.timestamp = id;
        this.second.timestamp = id;
    }
}
