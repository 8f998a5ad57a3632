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
        svgDrawer.draw(canvas, paint);
        if (lastView) {
            int mode = svgDrawer.getMode();
            if (mode == 1 || mode == 2) {
                handler.sendMessage(handler.obtainMessage(18, mode, 0));
            }
        }
    }
}
