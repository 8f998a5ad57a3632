/*
 * Draws a rounded bar over a grey track. The filled part starts at the left edge and is progress
 * out of 100 of the width. Its gradient spans the full width and is rebuilt in onSizeChanged, so a
 * partly filled bar shows only the start of the gradient. The height defaults to 6 dp unless the
 * parent's spec says otherwise.
 */
package com.sysavan.stugroup.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * 渐变进度条: progress 0..100 (AudioPlayer's percent) filled with a left-to-right gradient over a
 * grey track.
 */
public class GradientProgress extends View {

    private static final int MAX = 100;
    private static final int START_COLOR = 0xFF4FC3F7;
    private static final int END_COLOR = 0xFF1565C0;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int progress;

    public GradientProgress(Context context) {
        this(context, null);
    }

    public GradientProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(0xFFDDDDDD);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        // Values are clamped: 150 becomes 100 and -3 becomes 0.
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 6 dp in pixels; at density 3 this is 18.
        int h = (int) (6 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The shader depends on the width, so it must be rebuilt whenever the size changes.
        fillPaint.setShader(new LinearGradient(0, 0, w, 0, START_COLOR, END_COLOR, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = getHeight() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rect, r, r, trackPaint);
        // Float division keeps fractions. Example: width 300 at progress 40 fills 120 px.
        rect.right = getWidth() * progress / (float) MAX;
        canvas.drawRoundRect(rect, r, r, fillPaint);
    }
}
