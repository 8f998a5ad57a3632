package com.zennolia.xsrmservice.model;

/**
 * A mark drawn on the score: its type (set at construction), where it stands (system, note, beat, hand, position
 * and size) and how it is shown. Lane adds the state of marks the practice view keeps.
 */
public class Judgement {
    public int type;
    public int category;
    public long markId;
    public int anchor;
    public double size;
    public int level;
    public int state;
    public int hand;

    public int system;
    public int systemIndex;
    public int noteIndex;
    public int criteriaIndex;
    public int startIndex;
    public int beatIndex;

    public double x;
    public double y;
    public double width;
    public double height;
    public double endX;

    public Judgement(int type) {
        this.type = type;
    }
}
