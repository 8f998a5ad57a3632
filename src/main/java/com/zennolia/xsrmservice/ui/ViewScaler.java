/*
 * Shrinks a screen's picture, its caption and title texts, and its buttons when the picture is
 * taller than 62.5% of the keyboard view's root layout height. It reads heights from the current
 * layout, so the views need to be laid out before it runs.
 */
package com.zennolia.xsrmservice.ui;

import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class ViewScaler implements Runnable {
    final KeyboardWaterfallView keyboardView;
    final ImageView image;
    final Button[] buttons;
    final TextView captionText;
    final TextView titleText;

    ViewScaler(KeyboardWaterfallView keyboardView, ImageView image, TextView captionText, TextView titleText, Button[] buttons) {
        this.keyboardView = keyboardView;
        this.image = image;
        this.captionText = captionText;
        this.titleText = titleText;
        this.buttons = buttons;
    }

    @Override
    public void run() {
        ViewGroup.LayoutParams layoutparams = image.getLayoutParams();
        // 468.75 / 750 is 0.625; for example, a 1200-pixel root gives a limit of 750.
        int i = (int)((double)keyboardView.rootLayout.getHeight() * 468.75 / 750.0);
        if(layoutparams.height > i)
        {
            // d is the shrink ratio: a 1000-pixel picture against the 750 limit gives 0.75, so the
            // height becomes 750.
            double d = (double)i / (double)layoutparams.height;
            layoutparams.height = (int)(d * (double)layoutparams.height);
            image.setLayoutParams(layoutparams);
            // Sizes are in pixels (unit 0) from a base of 250: the title gets 250 × d and the
            // caption 0.37 of that, for example 187 and 69 at d 0.75.
            captionText.setTextSize(0, (int)(0.37 * 250D * d));
            titleText.setTextSize(0, (int)(250D * d));
            // Buttons scale by 1.6 × d, which is 1.2 at d 0.75, so they grow whenever d is above
            // 0.625. Text size, height, side margins and side padding all use this factor, and
            // vertical padding is set to 0.
            double d1 = 1.6 * d;
            for(int j = 0; j < buttons.length; j++)
            {
                Button button = buttons[j];
                button.setTextSize(0, (float)((double)button.getTextSize() * d1));
                LinearLayout.LayoutParams layoutparams1 = (LinearLayout.LayoutParams)button.getLayoutParams();
                // The new height comes from the button's current height, which is 0 before layout.
                layoutparams1.height = (int)((double)button.getHeight() * d1);
                layoutparams1.leftMargin = (int)((double)layoutparams1.leftMargin * d1);
                layoutparams1.rightMargin = (int)((double)layoutparams1.rightMargin * d1);
                button.setLayoutParams(layoutparams1);
                button.setPadding((int)((double)button.getPaddingLeft() * d1), 0, (int)((double)button.getPaddingRight() * d1), 0);
            }

        }
    }
}
