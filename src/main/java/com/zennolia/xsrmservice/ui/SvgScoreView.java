/*
 * Draws a score through a LayerRenderer given to setSvgScoreDrawer, which also sets the renderer's
 * mode and index to 0. Until a renderer is set, nothing is drawn and the width is 0.
 */
package com.zennolia.xsrmservice.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.zennolia.xsrmservice.render.LayerRenderer;

public class SvgScoreView extends View{

    Paint paint;
    LayerRenderer svgDrawer;

    public SvgScoreView(Context context) {
        super(context);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public double getDrawnWidth() {
        if(svgDrawer == null)
        {
            return 0;
        }
        // Runs a draw pass with no canvas before reading the extent.
        svgDrawer.drawBase(null,paint);
        return svgDrawer.getExtent();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(svgDrawer == null)
        {
            return;
        }

        svgDrawer.drawBase(canvas,paint);
    }

    public void setSvgScoreDrawer(LayerRenderer drawer)
    {
        svgDrawer = drawer;

        svgDrawer.setMode(0);
        svgDrawer.setIndex(0);
    }
}
