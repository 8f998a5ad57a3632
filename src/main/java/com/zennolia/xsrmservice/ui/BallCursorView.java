/*
 * Draws one cursor image, stretched into a rectangle whose right edge is bounceUpPos and whose
 * width is durMinWidth, with a top and bottom inset equal to verticalMarginRatio of the view
 * height. The bitmap and its source rectangle live in static fields, so every instance draws the
 * same image. setBallPosition walks through the balls list, one step for each call with a positive
 * fracBeat, and requests a redraw. It only does so while currentBall is non-null, so a caller has
 * to fill balls and set currentBall first.
 */
package com.zennolia.xsrmservice.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.zennolia.xsrmservice.BallPoint;
import com.zennolia.xsrmservice.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 游标指示组件：在 {@link #bounceUpPos} 左侧宽 {@link #durMinWidth} 的区域绘制游标图片。
 *
 * <p>{@code cursorBitmap} 静态共享，所有实例共用同一张图（{@code R.drawable.xs_img_cursor}），
 * 在首次构造时懒加载。</p>
 */
public class BallCursorView extends View {

    /** 共享的游标 Bitmap。 */
    static Bitmap cursorBitmap;

    /** Bitmap 的源矩形（整张图）。 */
    static Rect cursorBounds;

    private double bounceUpPos = 0;

    double durMinWidth = 150.0;

    /** 垂直留边比例（0~1），上下各按视图高度的该比例留白。 */
    double verticalMarginRatio = 0.1f;

    List<BallPoint> balls = new ArrayList<BallPoint>();

    /** 当前指向的 {@link #balls} 下标。 */
    int ballIndex = 0;

    BallPoint currentBall = null;

    private RectF cursorRect = new RectF(0, 0, 0, 0);
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BallCursorView(Context context) {
        super(context);

        // The image is decoded only when no earlier instance has loaded it, and cursorBounds is
        // set to cover the whole bitmap so that drawBitmap scales the full image into cursorRect.
        if (cursorBitmap == null) {
            cursorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.xs_img_cursor);
            cursorBounds = new Rect(0, 0, cursorBitmap.getWidth(), cursorBitmap.getHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        double marginY = getHeight() * verticalMarginRatio;
        // With a height of 200, the margin is 20; with bounceUpPos 400 and durMinWidth 150, the
        // rectangle is (250, 20, 400, 180).
        cursorRect.set((float) (bounceUpPos - durMinWidth), (float) (0 + marginY), (float) (bounceUpPos), (float) (getHeight() - marginY));
        canvas.drawBitmap(cursorBitmap, cursorBounds, cursorRect, paint);
    }

    public void setBallPosition(int fracBeat) {
        if (currentBall == null) {
            return;
        }

        if (fracBeat > 0) {
            ballIndex++;
            // With 3 balls and ballIndex at 2, the index becomes 3, currentBall becomes null and
            // the method returns without a redraw. Every later call then returns at the null
            // check.
            if (ballIndex == balls.size()) {
                currentBall = null;
                return;
            } else {
                currentBall = balls.get(ballIndex);
            }
        }

        invalidate();
    }

    public void setHandMode(int mode) {
    }

    public void setBeatPerMeasure(int bpm) {
    }

    /**
     * This does not call invalidate, so the new position shows up at the next redraw.
     */
    public void setBounceUpPos(double pos) {
        this.bounceUpPos = pos;
    }

    public void setDurMinWidth(double durMinWidth) {
        this.durMinWidth = durMinWidth;
    }
}
