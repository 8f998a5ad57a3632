/*
 * Previews the chosen doodle pen by drawing a short wavy stroke in the pen's width and color from
 * DoodleConstants. The setters keep the indices in range modulo the array lengths but request no
 * redraw, so a change shows at the next onDraw.
 */
package com.zennolia.xsrmservice.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.zennolia.xsrmservice.doodle.DoodleConstants;

/**
 * 画笔粗细效果展示的控件
 */
public class WavePenPreview extends View {

    Paint paint = new Paint();
    Path path = new Path();
    int penColorIndex = 0;
    int penWidthIndex = 0;


    public WavePenPreview(Context context) {
        super(context);
        paint.setAntiAlias(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // On a 160-pixel view the stroke starts at (38, 120) and runs 75 pixels to about x = 112.
        float x0 = getWidth() * 38f / 160;
        float y0 = getHeight() * 120f / 160;
        path.moveTo(x0, y0);

        float width = DoodleConstants.penWidths[penWidthIndex];
        paint.setStrokeWidth(width);
        paint.setStyle(Paint.Style.STROKE);

        int drawWidth = (int)(getWidth() * 75d / 160+0.5d);
        float prevX = x0;
        float prevY = y0;

        for(int i=1; i<drawWidth; ++i) {
            double x = i;
            // Amplitude 2 pixels, with a period of 10π, about 31 pixels.
            double y = Math.sin(x / 5) * 2;

            float x2 = (float)(x + x0);
            float y2 = (float)(y + y0);

            // The previous point is the control point and the midpoint to the new point is the
            // end, which smooths the sampled sine.
            path.quadTo(prevX, prevY, (x2+prevX)/2, (y2+prevY)/2);

            prevX = x2;
            prevY = y2;
        }

        paint.setColor(DoodleConstants.penColors[penColorIndex]);
        canvas.drawPath(path, paint);
        // The path is a reused field, so it is cleared after each draw to keep strokes from piling
        // up.
        path.reset();
    }


    public void setPenColorIndex(int penColorIndex) {
        this.penColorIndex = penColorIndex % DoodleConstants.penColors.length;
    }

    public void setPenWidthIndex(int penWidthIndex) {
        this.penWidthIndex = penWidthIndex % DoodleConstants.penWidths.length;
    }
}
