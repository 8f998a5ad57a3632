/*
 * Adds a full-screen MaskView to an activity's content frame; the mask dims everything and clears
 * a rounded rectangle around the builder's target view. The GuideBuilder's alpha, padding and
 * corner are read again at each draw. show, dismiss and hide all pass through dismiss, so at most
 * one mask of this guide is attached at a time.
 */
package com.zennolia.xsrmservice.holy.guide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

/**
 * A guide mask shown over an activity's content. Touches fall through to the views below.
 */
public class Guide {
    private final GuideBuilder params;
    private MaskView mask;

    Guide(GuideBuilder params) {
        this.params = params;
    }

    /** Does nothing without an activity or target; a second show moves the mask to this activity. */
    public void show(Activity activity) {
        if (activity == null || params.target == null) {
            return;
        }
        dismiss();
        ViewGroup content = activity.findViewById(android.R.id.content);
        mask = new MaskView(activity);
        content.addView(mask, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void dismiss() {
        if (mask != null && mask.getParent() != null) {
            ((ViewGroup) mask.getParent()).removeView(mask);
        }
        mask = null;
    }

    public void hide() {
        dismiss();
    }

    private class MaskView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF hole = new RectF();

        MaskView(Context context) {
            super(context);
            // A software layer gives the view its own bitmap, so the CLEAR mode below erases only
            // the mask's pixels and leaves a see-through hole.
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(Color.argb(params.alpha, 0, 0, 0));
            int[] maskLoc = new int[2];
            int[] targetLoc = new int[2];
            getLocationInWindow(maskLoc);
            params.target.getLocationInWindow(targetLoc);
            // Both locations are window coordinates, so their difference puts the hole in the
            // mask's own coordinates; a target at x 300 over a mask at x 0 with padding 10 gives
            // left 290.
            float left = targetLoc[0] - maskLoc[0] - params.padding;
            float top = targetLoc[1] - maskLoc[1] - params.padding;
            hole.set(left, top, left + params.target.getWidth() + 2 * params.padding,
                    top + params.target.getHeight() + 2 * params.padding);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            canvas.drawRoundRect(hole, params.corner, params.corner, paint);
            // Cleared so the paint does not keep erasing on a later use.
            paint.setXfermode(null);
        }
    }
}
