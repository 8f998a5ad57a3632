package com.zennolia.xsrmservice.model;

import com.zennolia.xsrmservice.base.FlagHolder;
import com.zennolia.xsrmservice.render.Bounds;

import java.util.Set;

/**
 * One point of the score that is played and judged: the notes of the first hand (primary) and of the second hand
 * (secondary) sounding at one beat, with the ids of the notes each hand must play, where it stands (beat threshold,
 * indices, measure, system) and how its notes are drawn and marked. Hand masks: 1 first hand, 2 second, 3 both.
 */
public class Criteria extends FlagHolder {
    /** Adds the measures the hands' notes here stand in (PhrasePracticeView2 redraws one tile a measure); nothing without a set. */
    public void collectMeasures(Set<Integer> out) {
        if (out == null)
            return;
        for (int h = 1; h <= 2; h++) {
            StyleState state = hand(h);
            if (state != null && state.data != null && state.data.endIndex >= 0)
                out.add(state.data.endIndex);
        }
    }
    /** What a report notes beside the point (a pitch error's expected and played pitch, or late/early); null for none. Nothing draws it yet. */
    public Object decoration;
    public void setDecoration(Object decoration) { this.decoration = decoration; }
    /** A pitch error: the mark on both hands' notes, noting the pitch expected and the one played. */
    public boolean setMark(boolean set, int style, int expected, int actual) { decoration = set ? new int[]{expected, actual} : null; return setMark(set, style, 3); }
    /** Played late/early: a highlight (not a pitch mark) on the notes of the hands in the mask. */
    public boolean markLate(int style, boolean set, int mask) { decoration = set ? "late" : null; return setHighlight(set, style, mask); }
    public boolean markEarly(int style, boolean set, int mask) { decoration = set ? "early" : null; return setHighlight(set, style, mask); }
    private static final int FLAG_SECOND = 4;
    private static final int FLAG_EIGHT = 8;

    public boolean enabled;
    public StyleState primary;
    public StyleState secondary;
    public StyleState style;
    public StyleState originalStyle;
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
    public int staff;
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

    private StyleState hand(int hand) {
        return hand == 1 ? primary : hand == 2 ? secondary : null;
    }

    /** Beats the notes here last: the longest played duration (quarter notes) of a hand's note, 0 when none. */
    public double getBeats() {
        double beats = 0;
        for (StyleState state : new StyleState[] {primary, secondary, style}) {
            if (state != null && state.data != null && state.data.score > beats)
                beats = state.data.score;
        }
        return beats;
    }

    /** The keys the hands play here (their enabled ids), to tell criteria apart by what sounds. */
    public Set<Integer> getKeys() {
        Set<Integer> keys = new java.util.HashSet<>();
        for (StyleState state : new StyleState[] {primary, secondary, style}) {
            if (state != null && state.enabledIds != null)
                keys.addAll(state.enabledIds);
        }
        return keys;
    }

    /** The system (score line) the notes here stand in. */
    public int getUnit() {
        return system;
    }

    /** Where the note head here stands on its page: the first hand's note, else the second's (0, 0 when none). */
    public NotePosition notePosition() {
        NotePosition position = new NotePosition();
        for (StyleState state : new StyleState[] {primary, secondary, style}) {
            if (state != null && state.data != null) {
                position.x = state.data.baseLevel;
                position.y = state.data.offset;
                break;
            }
        }
        return position;
    }

    /** Takes the other criteria's notes of one hand (second hand when isTwo) into this one. */
    public void merge(Criteria other, boolean isTwo) {
        StyleState from = isTwo ? other.secondary : other.primary;
        if (from == null)
            return;
        if (isTwo) {
            if (secondary == null)
                secondary = new StyleState();
            secondary.mergeFrom(from);
            if (other.primaryIds != null)
                primaryIds = other.primaryIds;
        } else {
            if (primary == null)
                primary = new StyleState();
            primary.mergeFrom(from);
            if (other.secondaryIds != null)
                secondaryIds = other.secondaryIds;
        }
    }

    /** Adds the ids of the notes the hands in the mask must play. */
    public void collectIds(int mask, Set<Integer> out) {
        for (int h = 1; h <= 2; h++) {
            StyleState state = hand(h);
            if ((mask & h) != 0 && state != null && state.enabledIds != null)
                out.addAll(state.enabledIds);
        }
    }

    /** How many notes the hands in the mask must play here, among the given ids when there are some (null: all). */
    public int countNotes(Set<Integer> within, int mask) {
        Set<Integer> ids = new java.util.HashSet<>();
        collectIds(mask, ids);
        if (within != null)
            ids.retainAll(within);
        return ids.size();
    }

    /** Whether some hand has a note to play here. */
    public boolean hasAnyCandidate() {
        return (primary != null && primary.hasKeys()) || (secondary != null && secondary.hasKeys());
    }

    /** Whether a hand in the mask has notes here. */
    public boolean hasHand(int mask) {
        return ((mask & 1) != 0 && primary != null && primary.data != null)
                || ((mask & 2) != 0 && secondary != null && secondary.data != null);
    }

    /** Whether a hand of the mask (1 first, 2 second, 3 both, as track levels and hand modes give it) has notes to play here. */
    public boolean isActive(int hands) {
        for (int hand = 1; hand <= 2; hand++) {
            StyleState state = (hands & hand) != 0 ? hand(hand) : null;
            if (state != null && state.hasPrimaryFlag())
                return true;
        }
        return false;
    }

    /** Whether any hand has drawn notes. */
    public boolean hasData() {
        return (primary != null && primary.data != null) || (secondary != null && secondary.data != null);
    }

    /** The shorter duration (beats) of the hands' notes here, 1 with none. */
    public double getMinValue() {
        double min = Double.MAX_VALUE;
        for (int h = 1; h <= 2; h++) {
            StyleState state = hand(h);
            if (state != null && state.data != null && state.data.weight > 0)
                min = Math.min(min, state.data.weight);
        }
        return min == Double.MAX_VALUE ? 1 : min;
    }

    /** Grows the bounds by the drawn notes of the hands in the mask. */
    public void applyTo(Bounds bounds, int mask) {
        for (int h = 1; h <= 2; h++) {
            StyleState state = hand(h);
            if ((mask & h) != 0 && state != null)
                state.applyToAll(bounds, false);
        }
    }

    /** Whether a hand's note or rest has its head here (an extension of a longer note has none). */
    public boolean isShown() {
        return (primary != null && primary.data != null && primary.data.tags != null)
                || (secondary != null && secondary.data != null && secondary.data.tags != null);
    }

    /** A shown note that some hand plays (not a rest). */
    public boolean isNote() {
        return isShown() && (isActive(1) || isActive(2));
    }

    /** Whether some hand has notes to play and score here. */
    public boolean isScorable() {
        return hasAnyCandidate();
    }

    /** A repeat starts here: the bar's start bit (2) on a hand's notes. */
    public boolean isRepeatStart() {
        return hasBarFlag(2);
    }

    /** A repeat ends here: the bar's end bit (4) on a hand's notes. */
    public boolean isRepeatEnd() {
        return hasBarFlag(4);
    }

    private boolean hasBarFlag(int bit) {
        return (primary != null && primary.data != null && (primary.data.flags & bit) != 0)
                || (secondary != null && secondary.data != null && (secondary.data.flags & bit) != 0);
    }

    /** Adds the systems the hands' notes here stand in (to redraw); nothing without a set. */
    public void collectSubIds(Set<Integer> out) {
        if (out == null)
            return;
        for (int h = 1; h <= 2; h++) {
            StyleState state = hand(h);
            if (state != null && state.data != null && state.data.startIndex >= 0)
                out.add(state.data.startIndex);
        }
    }

    /** The marks set in the given systems reach this criteria's notes: their systems join the set. */
    public void updateMarks(Set<Integer> marks) {
        collectSubIds(marks);
    }

    /** Sets or clears the own mark (head flag) of the hands in the mask; the system to redraw, -1 if none changed. */
    public int matchFlagMask(boolean set, int mask) {
        boolean changed = false;
        for (int h = 1; h <= 2; h++) {
            StyleState state = hand(h);
            if ((mask & h) != 0 && state != null)
                changed |= state.getFlagDefault(set);
        }
        return changed ? system : -1;
    }

    /** Whether a hand's note here plays longer than the given quarter notes (the callers pass a bar: a tied note). */
    public boolean isLongerThan(double quarters) {
        for (int h = 1; h <= 2; h++) {
            StyleState state = hand(h);
            if (state != null && state.data != null && state.data.score > quarters)
                return true;
        }
        return false;
    }

    /** A point the piece plays: enabled, with a state for some hand. */
    public boolean isValid() {
        return enabled && (primary != null || secondary != null);
    }

    /** Whether there are drawn notes here to redraw. */
    public boolean isRedrawable() {
        return hasData();
    }

    /** x (px) where the notes drawn here start. */
    public int getPosition() {
        return getStartX();
    }

    /** Left edge (px) of the notes drawn here. */
    public int getStartX() {
        Bounds bounds = new Bounds();
        bounds.reset();
        applyTo(bounds, 3);
        return (int) bounds.left;
    }

    /** Right edge (px) of the notes drawn here. */
    public int getEndX() {
        Bounds bounds = new Bounds();
        bounds.reset();
        applyTo(bounds, 3);
        return (int) bounds.right;
    }

    /** Sets or clears a mark style on the notes of the hands in the mask; true if a note changed. */
    public boolean setMark(boolean set, int style, int mask) {
        boolean changed = false;
        for (int h = 1; h <= 2; h++) {
            StyleState state = hand(h);
            if ((mask & h) != 0 && state != null)
                changed |= state.getFlag(style, set);
        }
        return changed;
    }

    /** Sets or clears a highlight style on the notes of the hands in the mask; true if a note changed. */
    public boolean setHighlight(boolean set, int style, int mask) {
        boolean changed = false;
        for (int h = 1; h <= 2; h++) {
            StyleState state = hand(h);
            if ((mask & h) != 0 && state != null)
                changed |= state.applyFlagOnAll(style, set);
        }
        return changed;
    }

    /** Sets or clears a flag on every note of the hands in the mask; the system to redraw, -1 if none changed. */
    public int matchBool(boolean set, int flag, int mask) {
        boolean changed = false;
        for (int h = 1; h <= 2; h++) {
            StyleState state = hand(h);
            if ((mask & h) != 0 && state != null)
                changed |= state.setFlagBit(set, flag);
        }
        return changed ? system : -1;
    }

    /**
     * Sets or clears a flag on the first hand's notes whose ids are in firstIds, and the second's in secondIds; the
     * system to redraw, -1 if none changed.
     */
    public int matchSets(boolean set, int flag, Set<Integer> firstIds, Set<Integer> secondIds) {
        boolean changed = false;
        if (primary != null && firstIds != null)
            changed |= primary.getFlagForIds(set, flag, firstIds);
        if (secondary != null && secondIds != null)
            changed |= secondary.getFlagForIds(set, flag, secondIds);
        return changed ? system : -1;
    }

    /** Marks (or unmarks) the note head of each hand. */
    public void setMarked(boolean marked) {
        if (primary != null)
            primary.getFlagDefault(marked);
        if (secondary != null)
            secondary.getFlagDefault(marked);
    }

    /** A copy sharing the hands' note states. */
    public Criteria copy() {
        Criteria c = new Criteria(enabled);
        c.flags = flags;
        c.primary = primary;
        c.secondary = secondary;
        c.style = style;
        c.originalStyle = originalStyle;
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
        c.staff = staff;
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
