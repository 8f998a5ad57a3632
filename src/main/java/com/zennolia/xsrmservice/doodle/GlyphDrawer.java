package com.zennolia.xsrmservice.doodle;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.List;

/**
 * Draws glyph strokes: colour from the glyph's row, width from its weight, points mapped through
 * the view that shows them.
 */
public class GlyphDrawer {
    private final Paint ownPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public GlyphDrawer() {
        ownPaint.setStyle(Paint.Style.STROKE);
        ownPaint.setStrokeCap(Paint.Cap.ROUND);
        ownPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    /** viewport is the one the mapper reads; a null paint uses the drawer's own. */
    public void draw(GestureDetector.GestureListener mapper, Canvas canvas, List<Glyph> glyphs, Style viewport, Paint paint) {
        if (glyphs == null) {
            return;
        }
        Paint p = paint != null ? paint : ownPaint;
        for (int i = 0; i < glyphs.size(); i++) {
            draw(mapper, canvas, glyphs.get(i), p);
        }
    }

    public void draw(GestureDetector.GestureListener mapper, Canvas canvas, Glyph glyph, Paint paint) {
        List<List<Float>> points = glyph.points;
        if (points == null || points.isEmpty()) {
            return;
        }
        paint.setColor(glyph.getRow());
        paint.setStrokeWidth(mapper.mapScale(glyph.getWeight()));
        path.reset();
        for (int i = 0; i < points.size(); i++) {
            List<Float> point = points.get(i);
            float x = mapper.mapX(point.get(1));
            float y = mapper.mapY(point.get(2));
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        if (points.size() == 1) {
            path.rLineTo(0.1f, 0);
        }
        canvas.drawPath(path, paint);
    }
}
