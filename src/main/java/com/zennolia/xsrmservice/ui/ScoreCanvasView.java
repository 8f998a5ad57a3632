/*
 * Canvas view for one score system that draws, in this order: doodle strokes; a tint over the
 * whole view when this is the current system; coloured practice-mark rectangles; the score,
 * shifted by the fixed score left; kadun and active symbol icons; and vertical lines for locked
 * bar and line marks. Bounds from the score drawer set each mark's vertical extent, from half a
 * font height above the area top to half a font height below its bottom. When this is the last
 * view and the drawer's mode is 1 or 2, message 18 carrying that mode goes to the drawing handler.
 */
package com.zennolia.xsrmservice.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.zennolia.xsrmservice.doodle.Glyph;
import com.zennolia.xsrmservice.model.Judgement;
import com.zennolia.xsrmservice.model.Lane;
import com.zennolia.xsrmservice.model.SoloPiece;
import com.zennolia.xsrmservice.render.Bounds;

import java.util.List;

@SuppressWarnings("unused")
public class ScoreCanvasView extends PracticeNoteView
{
    /**
     * Uses the fixed left offset shared through ScoreView2 rather than a per-view one.
     */
    public ScoreCanvasView(Context context, int width, int height, SoloPiece om)
    {
        super(context, width, height, om);
        useFixedLeft = true;
    }
    @Override
    public void refresh()
    {
        invalidate();
    }
    @Override
    public double pixelToTime(double pixelX)
    {
        // The result is the pixel offset from the fixed score left, with no scaling; for example,
        // pixelX 250 with a left of 100 gives 150.
        double time = (pixelX - ScoreView2.fixedScoreLeft);
        return time;
    }

    @Override
    public int getScoreLeft()
    {
        return ScoreView2.fixedScoreLeft;
    }

    @Override
    protected void onDraw(Canvas canvas0)
    {
        // Nothing is drawn, not even the tint, until a score drawer is set.
        if (svgScoreDrawer == null)
            return;

        // Draw doodle strokes
        canvas0.save();

        if (doodleDrawingControl != null && doodleDrawingControl.enabled)
        {
            List<Glyph> glyphs = doodleDrawingControl.target;
            doodleDrawingControl.drawer.draw(canvasView, canvas0, glyphs, viewport, null);
        }

        canvas0.restore();

        if (currentSystem)
        {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(highlightColor);
            // Alpha is set after the colour, so the highlight is drawn at 30 of 255 opacity.
            paint.setAlpha(30);
        }
        else
        {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.TRANSPARENT);
        }
        // The extra 10 and 4 pixels let the fill run past the view's right and bottom edges.
        canvas0.drawRect(0,0,getWidth() + 10,getHeight() + 4,paint);


        Bounds textBound = new Bounds();
        Bounds areaBound = new Bounds();
        textBound.reset();
        areaBound.reset();
        svgScoreDrawer.computeBounds(textBound,areaBound);

        // The text bounds' height serves as the font size that pads every mark rectangle.
        double fontSize = textBound.height();

        // Draw practice marks
        if (practiceAllMarks != null && practiceAllMarks.size() > 0)
        {
            int count = practiceAllMarks.size();


            for (int i = 0; i < count; i++)
            {
                Lane bar = (Lane) practiceAllMarks.get(i);
                int color = bar.priority;

                // Every mark in this list gets the same rectangle over the whole area, and only
                // its colour (taken from priority) differs, so the last mark's colour ends up on
                // top.
                double dx = areaBound.left;
                double dy = areaBound.top - fontSize/2;
                double dw = areaBound.right;
                double dh = areaBound.bottom  + fontSize/2;

                paint.setStyle(Paint.Style.FILL);
                paint.setColor(color);

                canvas0.drawRect((float)dx, (float)dy, (float)dw,(float)dh, paint);
            }
        }

        if (barPracticeMarks != null)
        {
            int count = barPracticeMarks.size();
            for (int i = 0; i < count; i++)
            {
                Lane bar = (Lane) barPracticeMarks.get(i);
                if (!bar.enabled)
                    continue;
                Judgement bar1 = findBarMarkById(bar.timestamp);

                // A bar mark spans from its own left edge to the right edge of the bar mark
                // matched by timestamp, or to the area's right when there is no match; for
                // example, x 50 and width 10 with a match at x 200 and width 10 gives 45 to 205.
                double dl = bar.x - bar.width/2.0;
                double dt = areaBound.top - fontSize/2;
                double dr = areaBound.right;
                if (bar1 != null)
                    dr = bar1.x + bar1.width/2.0;
                double db = areaBound.bottom  + fontSize/2;

                int barColor = bar.priority;
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(barColor);

                canvas0.drawRect((float)dl, (float)dt, (float)dr,(float)db, paint);
            }
        }
        if (linePracticeMarks != null)
        {
            int count = linePracticeMarks.size();
            for (int i = 0; i < count; i++)
            {
                Lane bar = (Lane) linePracticeMarks.get(i);
                if (!bar.enabled)
                    continue;
                Judgement bar2 = findLineMarkById(bar.timestamp);
                // Line marks with a match are skipped; the rest fill from the area's left to the
                // mark's right edge.
                if (bar2 != null)
                    continue;

                double dl = areaBound.left;
                double dt = areaBound.top - fontSize/2;
                double dr = bar.x + bar.width/2.0;
                double db = areaBound.bottom  + fontSize/2;

                int barColor = bar.priority;
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(barColor);
                canvas0.drawRect((float)dl, (float)dt, (float)dr,(float)db, paint);
            }
        }

        canvas0.save();
        // The score and everything drawn after it, up to the restore, are shifted right by the
        // fixed score left, while the mark rectangles above are not.
        canvas0.translate(ScoreView2.fixedScoreLeft,0);
        svgScoreDrawer.draw(canvas0, paint);

        // Check svgScoreDrawer play state
        if (lastView)
        {
            int state = svgScoreDrawer.getMode();
            if (state == 1 || state == 2)
            {
                // Message 18 carries the drawer mode as its first argument.
                drawingHandler.sendMessage(drawingHandler.obtainMessage(18,
                        (int) state, 0));
            }
        }

        // Draw symbols
        if (symbolMarks != null)
        {
            double scale = svgScoreDrawer.getScale();

            int size = symbolMarks.size();
            for (int i = 0; i < size; i ++)
            {
                Judgement judgement = (Judgement) symbolMarks.get(i);
                // Each icon is a square twice the drawer scale on a side, centred on the mark's x.
                double num = 2*scale;

                double x1 = judgement.x - num/2.0;
                double y1 = judgement.y;

                // The icon's y is clamped to at most the area top, then moved up one and a half
                // icon sizes; for example, scale 10 gives size 20, so the icon's top sits 30 above
                // the clamped y.
                if (y1 > areaBound.top)
                    y1 = areaBound.top;

                y1 = y1 - num - num/2.0;

                iconRect.set((float)x1,(float)y1,(float)(x1 + num),(float)(y1 + num));
                // Symbol types other than 4 and 5 draw nothing.
                if (judgement.type == 4)
                    canvas0.drawBitmap(kadunIcon, kadunIconRect, iconRect, paint);
                else if (judgement.type == 5)
                    canvas0.drawBitmap(activeIcon, kadunIconRect, iconRect, paint);
            }
        }

        if (barPracticeMarks != null)
        {
            int count = barPracticeMarks.size();
            for (int i = 0; i < count; i++)
            {
                Lane bar = (Lane) barPracticeMarks.get(i);
                if (!bar.locked)
                    continue;

                double dl = bar.x;
                double dt = areaBound.top - fontSize/2;
                double db = areaBound.bottom  + fontSize/2;

                // Locked marks use order as the colour and width as the stroke width, and the butt
                // cap makes the line end exactly at the padded area.
                int barColor = bar.order;
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth((float)bar.width);
                paint.setColor(barColor);
                paint.setStrokeCap(Paint.Cap.BUTT);

                canvas0.drawLine((float)dl, (float)dt, (float)dl,(float)db, paint);
            }
        }

        if (linePracticeMarks != null)
        {
            int count = linePracticeMarks.size();
            for (int i = 0; i < count; i++)
            {
                Lane line = (Lane) linePracticeMarks.get(i);
                if (!line.locked)
                    continue;
                double dl = line.x;
                double dt = areaBound.top - fontSize/2;
                double db = areaBound.bottom  + fontSize/2;

                int barColor = line.order;
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth((float)line.width);
                paint.setColor(barColor);
                paint.setStrokeCap(Paint.Cap.BUTT);

                canvas0.drawLine((float)dl, (float)dt, (float)dl,(float)db, paint);
            }
        }

        canvas0.restore();
    }
}
