package com.zennolia.xsrmservice.model;

import com.zennolia.xsrmservice.base.FlagHolder;

import java.util.Set;

/**
 * One point of the score that is played and judged: the ids of the notes each hand must play at one beat and where
 * it stands (beat threshold, indices, measure, system). The hands' note states (primary/secondary StyleState) and
 * the marking through them come in with model.StyleState once render's Bounds/Element build.
 */
public class Criteria extends FlagHolder {
    private static final int FLAG_SECOND = 4;
    private static final int FLAG_EIGHT = 8;

    public boolean enabled;
    /** Note ids an extension shares with the head of its note (first / second hand). */
    public Set<Integer> primaryIds;
    public Set<Integer> secondaryIds;
    public Set<Integer> spaces;

    /** Position in beats, the order of the criteria in the piece. */
    public double threshold;
    public int startIndex;
    public int resultIndex;
    public int endIndex;
    public int order;
    public int rank;
    public int kind;
    public int item;
    public int degree;
    public int group;
    public int timing;
    public int tick;
    public int measure;
    public int system;
    public int line;
    public int serial;
    public int tileIndex;
    public int noteIndex;
    public int noteId;
    public long id;
    public long time;
    public double beat;
    public double weightA;
    public double tempo;

    public Criteria(boolean enabled) {
        this.enabled = enabled;
    }

    /** Marks the criteria as the continuation of a note split over beats. */
    public void applyRevFlag(boolean second) {
        setFlag(second, FLAG_SECOND);
    }

    public boolean isSecond() {
        return hasFlag(FLAG_SECOND);
    }

    public void setFlagEight(boolean set) {
        setFlag(set, FLAG_EIGHT);
    }

    public boolean hasFlagEight() {
        return hasFlag(FLAG_EIGHT);
    }

    /** A copy of the criteria. */
    public Criteria copy() {
        Criteria c = new Criteria(enabled);
        c.flags = flags;
        c.primaryIds = primaryIds;
        c.secondaryIds = secondaryIds;
        c.spaces = spaces;
        c.threshold = threshold;
        c.startIndex = startIndex;
        c.resultIndex = resultIndex;
        c.endIndex = endIndex;
        c.order = order;
        c.rank = rank;
        c.kind = kind;
        c.item = item;
        c.degree = degree;
        c.group = group;
        c.timing = timing;
        c.tick = tick;
        c.measure = measure;
        c.system = system;
        c.line = line;
        c.serial = serial;
        c.tileIndex = tileIndex;
        c.noteIndex = noteIndex;
        c.noteId = noteId;
        c.id = id;
        c.time = time;
        c.beat = beat;
        c.weightA = weightA;
        c.tempo = tempo;
        return c;
    }
}
