/*
 * Runnable that shrinks a KeyboardBubbleRiseView's header image to fit the root layout. The limit
 * is 468.75/750 (0.625) of the root's current height. When the image's layout height exceeds it,
 * the image is set to that height and the same ratio sizes the title and subtitle and rescales
 * each button's text, height, side margins and side padding. It reads measured heights, so it only
 * gives sensible sizes once the root has been laid out.
 */
package com.zennolia.xsrmservice.ui;

import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class LayoutScaleTask implements Runnable {
    final Button[] buttons;
    final ImageView imageView;
    final TextView titleView;
    final TextView subtitleView;
    final KeyboardBubbleRiseView owner;

    LayoutScaleTask(KeyboardBubbleRiseView keyboardBubbleRiseView, ImageView imageView, TextView textView, TextView textView2, Button[] buttonArr) {
        this.owner = keyboardBubbleRiseView;
        this.imageView = imageView;
        this.titleView = textView;
        this.subtitleView = textView2;
        this.buttons = buttonArr;
    }

    @Override
    public void run() {
        ViewGroup.LayoutParams lp = this.imageView.getLayoutParams();
        int topHeight = (int) (this.owner.rootLayout.getHeight() * 468.75 / 750.0);
        int height = lp.height;
        // Only shrinks: a WRAP_CONTENT or MATCH_PARENT height (negative constants) or one already
        // within the limit leaves every view untouched.
        if (height > topHeight) {
            double heightValue = height;
            // Example: a root of 1200 px gives topHeight 750; an image height of 1000 gives scale
            // 0.75, so the image becomes 750, the title 69 px (0.37*250*0.75=69.375) and the
            // subtitle 187 px.
            double scale = topHeight / heightValue;
            lp.height = (int) (heightValue * scale);
            this.imageView.setLayoutParams(lp);
            double baseTextSize = 250;
            // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so these are raw pixels derived from the fixed
            // 250 base rather than from the views' current sizes.
            this.titleView.setTextSize(0, (int) (0.37 * baseTextSize * scale));
            this.subtitleView.setTextSize(0, (int) (baseTextSize * scale));
            // Buttons use 1.6 times the ratio, so they grow when scale is above 0.625 and shrink
            // below it; scale 0.75 gives a factor of 1.2.
            double buttonScale = scale * 1.6;
            int index = 0;
            while (true) {
                Button[] buttonArr = this.buttons;
                if (index >= buttonArr.length) {
                    break;
                }
                Button button = buttonArr[index];
                // Scaled from the button's current size, so a second run of this task multiplies
                // again.
                button.setTextSize(0, (float) (button.getTextSize() * buttonScale));
                // Each button must sit in a LinearLayout, or this cast throws ClassCastException.
                LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) button.getLayoutParams();
                // Taken from the measured height, so a WRAP_CONTENT button ends up with a fixed
                // pixel height.
                llp.height = (int) (button.getHeight() * buttonScale);
                llp.leftMargin = (int) (llp.leftMargin * buttonScale);
                llp.rightMargin = (int) (llp.rightMargin * buttonScale);
                button.setLayoutParams(llp);
                // Vertical padding is set to 0 while the horizontal padding is scaled.
                button.setPadding((int) (button.getPaddingLeft() * buttonScale), 0, (int) (button.getPaddingRight() * buttonScale), 0);
                index++;
            }
        }
    }
}
