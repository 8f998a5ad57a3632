/*
 * Draws a page's committed glyphs and the stroke in progress, with GlyphDrawer calling back into
 * mapX, mapY and mapScale for each point and pen width on every redraw.
 */
package com.zennolia.xsrmservice.doodle;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * One layer of a DoodleLayout: the committed glyphs of a page, or (buffer) the stroke being drawn.
 * Maps points the way DoodleLayout does.
 */
public class DoodleView extends View implements GestureDetector.GestureListener {
    public int viewWidth;
    public List<Glyph> buffer = new ArrayList<>();
    private List<Glyph> actions;
    private Style viewport;
    private final GlyphDrawer drawer = new GlyphDrawer();

    public DoodleView(Context context, int width, int height) {
        super(context);
        viewWidth = width;
    }

    public void setViewport(Style viewport) {
        this.viewport = viewport;
    }

    public void setJCActionList(List<Glyph> actions) {
        this.actions = actions;
    }

    /** Shows the stroke in progress. */
    public void setAction(Glyph.Builder action) {
        buffer.clear();
        buffer.add(action.build());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until setViewport has been called, since the mapping methods read its
        // offsets.
        if (viewport == null) {
            return;
        }
        drawer.draw(this, canvas, actions, viewport, null);
        // The buffer is drawn after the committed glyphs, so the stroke in progress lies on top of
        // them.
        drawer.draw(this, canvas, buffer, viewport, null);
    }

    @Override
    public float mapX(float x) {
        return x - viewport.offsetX;
    }

    @Override
    public float mapY(float y) {
        return y - viewport.offsetY;
    }

    @Override
    public float mapScale(float s) {
        // Pen weights are fractions of the view width: weight 0.01 on an 800-pixel view gives an
        // 8-pixel stroke.
        return s * viewWidth;
    }
}
