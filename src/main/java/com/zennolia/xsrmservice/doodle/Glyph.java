/*
 * Holds a list of indexed 2D points together with placement numbers, and is what a Dispatcher
 * hands to its Listener. A Builder collects [index, x, y] float triples and widens a Style around
 * each point; build() then moves the builder's values into a new Glyph. The stored indexes let
 * FirstFloatComparator sort the points and let getLastIndex report the newest one.
 */
package com.zennolia.xsrmservice.doodle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Glyph {

    private int lane;
    private String label;
    public int index=-1;
    private int column, row;
    private float weight;
    /**
     * Each entry is [index, x, y] as floats, kept in the order the points were added.
     */
    public List<List<Float>> points;
    /**
     * Stays null until the first addTag; as a HashSet it stores a repeated tag only once.
     */
    public Set<Integer> tags;
    public Style style;

    private String title;
    private String subtitle;

    private float originX, originY;
    private float scale;
    private float angle;
    private int count;

    private String text;

    public static final class Builder {
        private int kind;
        public int index=-1;
        private int lane = 0, column = 0;
        private float weight = 0;
        private List<List<Float>> points;
        private Style style;
        /**
         * Starts with an empty point list and a fresh Style; index stays -1 unless the public
         * field is set directly.
         */
        public Builder(int kind) {
            this.kind = kind;
            points = new ArrayList<List<Float>>();
            style = new Style();
        }
        public Builder setWeight(float f) {
            this.weight = f;
            return this;
        }
        public Builder setLane(int lane) {
            this.lane = lane;
            return this;
        }
        public Builder setColumn(int column) {
            this.column = column;
            return this;
        }
        /**
         * The index is stored as a float in slot 0 so that one List<Float> can hold the whole
         * triple. style.include sees every point before that point is appended.
         */
        public Builder addPoint(int index, float x, float y) {
            List<Float> n = new ArrayList<Float>();
            n.add((float)index);
            n.add(x);
            n.add(y);
            style.include(x, y);
            points.add(n);
            return this;
        }
        public Glyph build() {
            return new Glyph(this);
        }
    }

    /**
     * Values are mapped by position, not by name: the builder's kind becomes lane, its lane
     * becomes column and its column becomes row. The points list and Style are handed over by
     * reference, so further addPoint calls on the same builder also change this glyph.
     */
    private Glyph(Builder b) {
        lane = b.kind;
        label = null;
        index = b.index;
        column = b.lane;
        row = b.column;
        this.weight = b.weight;
        this.points = b.points;
        this.style = b.style;

        title = null;
        subtitle = null;

        originX = 0;
        originY = 0;
        scale = 0;
        angle = 0;
        count = 0;

        text = null;
    }


    /**
     * Shares the same points list and Style object with other rather than duplicating them; tags
     * is not copied, so the copy starts with null tags.
     */
    public Glyph(Glyph other) {
        lane = other.lane;
        label = other.label;
        index = other.index;
        column = other.column;
        row = other.row;
        this.weight = other.weight;
        this.points = other.points;
        this.style = other.style;

        title = other.title;
        subtitle = other.subtitle;

        originX = other.originX;
        originY = other.originY;
        scale = other.scale;
        angle = other.angle;
        count = other.count;

        text = other.text;
    }


    public int getLane() {
        return lane;
    }

    public void addTag(int tag) {
        if (null == tags) {
            tags = new HashSet<Integer>();
        }
        tags.add(tag);
    }


    /**
     * The index was stored as a float and is truncated back to int. For example, a last point
     * [7.0, 12.5, 3.0] gives 7; an empty list gives -1.
     */
    public int getLastIndex() {
        int size = points.size();
        if (0 == size) {
            return -1;
        }
        return (int)points.get(size - 1).get(0).floatValue();
    }

    public int getColumn() {
        return column;
    }

    public int getRow() {
        return row;
    }

    public float getWeight() {
        return weight;
    }

}
