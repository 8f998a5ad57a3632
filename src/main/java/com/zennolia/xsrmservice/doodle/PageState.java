package com.zennolia.xsrmservice.doodle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The doodle of one page: committed glyphs, the undone ones that redo brings back, and the action
 * counts marked as undo boundaries.
 */
public class PageState {
    public int index;
    public String name;
    public List<Glyph> actions = new ArrayList<>();
    public List<Glyph> redoActions = new ArrayList<>();
    public Set<Integer> undoneMarks = new HashSet<>();
    public Set<Integer> redoMarks = new HashSet<>();

    /** Moves the last glyph to the redo list and returns it, or null when there is none. */
    public Glyph undo() {
        if (actions.isEmpty()) {
            return null;
        }
        Glyph glyph = actions.remove(actions.size() - 1);
        redoActions.add(glyph);
        return glyph;
    }

    /** Moves the last undone glyph back and returns it, or null when there is none. */
    public Glyph redo() {
        if (redoActions.isEmpty()) {
            return null;
        }
        Glyph glyph = redoActions.remove(redoActions.size() - 1);
        actions.add(glyph);
        return glyph;
    }
}
