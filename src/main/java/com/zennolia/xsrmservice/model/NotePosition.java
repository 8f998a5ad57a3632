package com.zennolia.xsrmservice.model;

/**
 * Where a note head stands on its page.
 */
public class NotePosition {
    public int x;
    public int y;
}
