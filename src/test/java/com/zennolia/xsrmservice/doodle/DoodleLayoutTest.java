/*
 * Runs DoodleLayout under Robolectric with two page names and a 100x100 viewport. It records the
 * lane of every glyph the SimpleDispatcher forwards, and every glyph the doodle listener gets.
 * Strokes are drawn either with startAction/moveAction/abortAction or with
 * prepareAction/onPointMove/finishAction. The tests then check what getActionsOf holds per page,
 * the undo and redo state, the two clear calls, and how two strokes with one index merge.
 */
package com.zennolia.xsrmservice.doodle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Strokes drawn on the doodle layer are kept per page, sent to listeners, and undone and redone. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DoodleLayoutTest {
    /**
     * Keeps the getLane value of each forwarded glyph in order, so a test can compare the exact
     * sequence each operation sends out.
     */
    private final List<Integer> dispatched = new ArrayList<>();
    /**
     * Glyphs handed to the doodle listener; one finished stroke adds exactly one entry here.
     */
    private final List<Glyph> actions = new ArrayList<>();
    private DoodleLayout layout;

    @Before
    public void setUp() {
        layout = new DoodleLayout(RuntimeEnvironment.getApplication());
        layout.setPageNames(Arrays.asList("p1", "p2"));
        layout.setViewport(new Style(0f, 0f, 100f, 100f));
        layout.setActionCallback(new SimpleDispatcher(new Listener() {
            @Override
            public void onResult(Glyph glyph) {
                dispatched.add(glyph.getLane());
            }
        }));
        layout.setDoodleControllerListener(new DoodleLayout.DoodleListener() {
            @Override
            public void onAction(Glyph action) {
                actions.add(action);
            }
        });
    }

    /**
     * Starts at (x, y), moves once to (x + 10, y + 5) and ends with abortAction; the stored glyph
     * then has two points.
     */
    private void stroke(float x, float y) {
        layout.startAction(x, y);
        layout.moveAction(x, y, x + 10, y + 5);
        layout.abortAction();
    }

    @Test
    public void strokeIsKeptUndoneAndRedone() {
        stroke(10, 10);
        assertEquals(1, actions.size());
        Glyph glyph = actions.get(0);
        assertEquals(2, glyph.points.size());
        assertEquals(260, glyph.getLane());
        // The page holds the same instance the listener got, and after redo the same instance
        // comes back, so undo and redo move that object rather than a copy.
        assertSame(glyph, layout.getActionsOf(0).get(0));
        assertTrue(layout.canUndo());

        layout.undo();
        assertEquals(0, layout.getActionsOf(0).size());
        assertTrue(layout.hasRedo());
        layout.redo();
        assertSame(glyph, layout.getActionsOf(0).get(0));
        // The stroke, the undo and the redo each forward exactly one glyph, in that order.
        assertEquals(Arrays.asList(260, 258, 267), dispatched);
    }

    @Test
    public void singlePointIsDroppedAndClearOnlyReportsRemovals() {
        // A start with no move leaves a single point, so nothing is stored and nothing is
        // forwarded.
        layout.startAction(5, 5);
        layout.abortAction();
        assertEquals(0, layout.getActionsOf(0).size());

        // Clearing an empty page forwards nothing; after one stroke, clearDoodle forwards one more
        // lane (259 after the stroke's 260) and leaves no undo history, so popUndo returns null.
        layout.clearDoodle();
        assertTrue(dispatched.isEmpty());
        stroke(1, 1);
        layout.clearDoodle();
        assertEquals(Arrays.asList(260, 259), dispatched);
        assertFalse(layout.hasUndo());
        assertNull(layout.popUndo());
    }

    @Test
    public void clearFromElsewhereIsNotSentBack() {
        stroke(1, 1);
        layout.undo();
        dispatched.clear();
        // Unlike clearDoodle, clearGlyphs forwards nothing, and it also drops the redo entry left
        // by the undo above.
        layout.clearGlyphs();
        assertEquals(0, layout.getActionsOf(0).size());
        assertFalse(layout.hasRedo());
        assertTrue(dispatched.isEmpty());
    }

    @Test
    public void markedBoundaryStopsUndo() {
        stroke(1, 1);
        // The mark stops undo from reaching strokes drawn before it, while a stroke drawn after it
        // can be undone again.
        layout.markUndone();
        assertFalse(layout.canUndo());
        stroke(2, 2);
        assertTrue(layout.canUndo());
    }

    @Test
    public void strokesOfOneIndexMergeInPointOrder() {
        // Both strokes use index 7, and the glyph ends up in getActionsOf(1). First stroke: point
        // indices 0 and 30 (value 10 and 40). Second stroke: indices 0, 10, 20, 40. Its ends (0
        // and 40) are dropped, and 10 and 20 fit in between, giving 10, 20, 30, 40.
        layout.prepareAction(7, 1, 0xFF0000, 0.05f);
        layout.onPointMove(0, 10, 10);
        layout.onPointMove(30, 40, 40);
        Glyph first = layout.finishAction(7);
        layout.prepareAction(7, 1, 0xFF0000, 0.05f);
        layout.onPointMove(0, 0, 0);
        layout.onPointMove(10, 20, 20);
        layout.onPointMove(20, 30, 30);
        layout.onPointMove(40, 0, 0);
        // Finishing a second stroke with the same index returns the glyph already stored, so page
        // 1 still holds one action.
        assertSame(first, layout.finishAction(7));
        // The inner points of the second stroke join the first, ordered by index; its ends are
        // dropped and the last point takes the larger last index.
        List<Float> xs = new ArrayList<>();
        for (List<Float> point : first.points) {
            xs.add(point.get(1));
        }
        assertEquals(Arrays.asList(10f, 20f, 30f, 40f), xs);
        assertEquals(40, first.getLastIndex());
        assertEquals(1, layout.getActionsOf(1).size());
    }
}
