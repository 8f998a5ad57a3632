package com.zennolia.xsrmservice.doodle;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of a doodle, in page order.
 */
public class DoodleStore {
    public List<PageState> pages = new ArrayList<>();

    /** A new glyph ends what redo could bring back. Out-of-range pages are ignored. */
    public void addAction(int page, Glyph glyph) {
        if (page < 0 || page >= pages.size()) {
            return;
        }
        PageState pageState = pages.get(page);
        pageState.actions.add(glyph);
        pageState.redoActions.clear();
        pageState.redoMarks.clear();
    }
}
