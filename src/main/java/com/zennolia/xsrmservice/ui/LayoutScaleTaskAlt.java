/*
 * Runnable that fits a SoloPracticePanel's top image into 0.625 (468.75/750) of the root layout's
 * measured height. An image whose layout height is over that limit is resized to the limit. The
 * resulting ratio then drives the text sizes of the two labels and the size, margins and padding
 * of every button. Heights at or under the limit change nothing.
 */
package com.zennolia.xsrmservice.ui;

import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class LayoutScaleTaskAlt implements Runnable {
    final Button[] buttons;
    final ImageView imageView;
    final TextView titleView;
    final TextView subtitleView;
    final SoloPracticePanel owner;

    LayoutScaleTaskAlt(SoloPracticePanel soloPracticePanel, ImageView imageView, TextView textView, TextView textView2, Button[] buttonArr) {
        this.owner = soloPracticePanel;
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
        // Negative layout heights such as WRAP_CONTENT (-2) and MATCH_PARENT (-1) never pass this
        // test, so only an explicit pixel height is ever reduced.
        if (height > topHeight) {
            double heightValue = height;
            // Example: root 800 px gives topHeight 500; an image of 625 px gives scale 0.8, then
            // title 74 px (0.37*250*0.8), subtitle 200 px, and button factor 1.28.
            double scale = topHeight / heightValue;
            lp.height = (int) (heightValue * scale);
            this.imageView.setLayoutParams(lp);
            double baseTextSize = 250;
            // Size unit 0 means pixels (TypedValue.COMPLEX_UNIT_PX); both labels are sized from
            // the constant 250, not from their present text size.
            this.titleView.setTextSize(0, (int) (0.37 * baseTextSize * scale));
            this.subtitleView.setTextSize(0, (int) (baseTextSize * scale));
            // The 1.6 multiplier makes the button factor exceed 1 whenever scale is above 0.625,
            // enlarging buttons even though the image shrank.
            double buttonScale = scale * 1.6;
            int index = 0;
            while (true) {
                Button[] buttonArr = this.buttons;
                if (index >= buttonArr.length) {
                    break;
                }
                Button button = buttonArr[index];
                // Multiplies the current text size, so repeated runs compound.
                button.setTextSize(0, (float) (button.getTextSize() * buttonScale));
                // Requires LinearLayout params on every button; anything else throws
                // ClassCastException.
                LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) button.getLayoutParams();
                // Uses getHeight, the laid-out height, so the new height is a fixed pixel value.
                llp.height = (int) (button.getHeight() * buttonScale);
                llp.leftMargin = (int) (llp.leftMargin * buttonScale);
                llp.rightMargin = (int) (llp.rightMargin * buttonScale);
                button.setLayoutParams(llp);
                // Top and bottom padding become 0; left and right are scaled.
                button.setPadding((int) (button.getPaddingLeft() * buttonScale), 0, (int) (button.getPaddingRight() * buttonScale), 0);
                index++;
            }
        }
    }
}
