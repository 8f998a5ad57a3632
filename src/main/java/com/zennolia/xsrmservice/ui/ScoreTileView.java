package com.zennolia.xsrmservice.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.view.View;

import com.zennolia.xsrmservice.render.LayerRenderer;

/**
 * One measure tile of a scrolling score row, drawn by the renderer the page built for it. Like
 * PracticeNoteView, the last tile of the row posts message 18 with the renderer's mode to the
 * page's handler on each draw in mode 1 or 2.
 */
public class ScoreTileView extends View {
    /** The part of the tile drawn (x in the tile's pixels) when a phrase starts or ends inside its measure; NaN: that edge of the tile. */
    public static class ClipRange {
        double start = Double.NaN, end = Double.NaN;

        public void setStart(double x) {
            start = x;
        }

        public void setEnd(double x) {
            end = x;
        }
    }
    final ClipRange clipRange = new ClipRange();

    final int tileIndex;
    final int measureIndex;
    Paint paint;
    LayerRenderer svgDrawer;
    Handler handler;
    boolean lastView;

    public ScoreTileView(Context context, int tileIndex, int measureIndex) {
        super(context);
        this.tileIndex = tileIndex;
        this.measureIndex = measureIndex;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /** The width the tile's content takes; 0 without a renderer. */
    public double getDrawnWidth() {
        if (svgDrawer == null) {
            return 0;
        }
        svgDrawer.drawBase(null, paint);
        return svgDrawer.getExtent();
    }

    public void setSvgScoreDrawer(LayerRenderer drawer) {
        svgDrawer = drawer;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setLastView(boolean last) {
        this.lastView = last;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (svgDrawer == null) {
            return;
        }
        canvas.save();
        canvas.clipRect(Double.isNaN(clipRange.start) ? 0f : (float) clipRange.start, 0f, Double.isNaN(clipRange.end) ? getWidth() : (float) clipRange.end, getHeight());
        svgDrawer.draw(canvas, paint);
        canvas.restore();
        if (lastView) {
            int mode = svgDrawer.getMode();
            if (mode == 1 || mode == 2) {
                handler.sendMessage(handler.obtainMessage(18, mode, 0));
            }
        }
    }
}
