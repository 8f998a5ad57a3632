/*
 * Builds the tempo selector in code and hands its parts to the owner, which keeps the tempo value
 * and writes it through getTempoText. The views exist only once h() has run inside super(context),
 * so the constructor attaches the confirm and dismiss handlers after that call. The owner then
 * sets the tip image and the row background, and wires the minus and plus buttons through the two
 * listener setters. tempoCallback is read only when an event fires, so it can be set or replaced
 * at any time after construction.
 */
package com.zennolia.xsrmservice.holy.popupdialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennolia.xsrmservice.holy.popup.basepopup.BasePopupWindow;

/**
 * The tempo selector: a minus button, the tempo value and a plus button, with a tip image above.
 * The owner wires the buttons and keeps the value; a touch on the tip image confirms, and
 * tempoCallback hears the confirm and the dismissal.
 */
public class ChangeTempoSelectorPopup extends BasePopupWindow {

    public interface TempoSelectListener {
        boolean onTempoConfirm();

        boolean onTempoDismiss();
    }

    public TempoSelectListener tempoCallback;

    // Set from h(), which the base constructor calls, so they carry no initialisers.
    LinearLayout content;
    ImageView tipImage;
    LinearLayout tempoRow;
    ImageView decreaseButton;
    TextView tempoText;
    ImageView increaseButton;

    public ChangeTempoSelectorPopup(Context context) {
        super(context);
        // Has to follow super(context), because tipImage is still null until h() has built it.
        tipImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tempoCallback != null) {
                    // The boolean that onTempoConfirm returns is ignored here, and so is the one
                    // from onTempoDismiss below.
                    tempoCallback.onTempoConfirm();
                }
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (tempoCallback != null) {
                    tempoCallback.onTempoDismiss();
                }
            }
        });
    }

    @Override
    public View h() {
        Context context = getContext();
        // This is the 44 dp square used for both buttons and for the height of the value. At
        // density 2.0 it is 88 px.
        int size = dp(context, 44);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        tipImage = new ImageView(context);
        content.addView(tipImage, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        tempoRow = new LinearLayout(context);
        tempoRow.setGravity(Gravity.CENTER_VERTICAL);
        // The row's inner width is 44 + 72 + 44 = 160 dp, and this padding adds 24 dp across and
        // 16 dp down.
        tempoRow.setPadding(dp(context, 12), dp(context, 8), dp(context, 12), dp(context, 8));
        decreaseButton = new ImageView(context);
        tempoRow.addView(decreaseButton, new LinearLayout.LayoutParams(size, size));
        tempoText = new TextView(context);
        tempoText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        // This is only the starting colour; setTempoBackground replaces it together with the row
        // background.
        tempoText.setTextColor(Color.parseColor("#333333"));
        tempoText.setGravity(Gravity.CENTER);
        tempoRow.addView(tempoText, new LinearLayout.LayoutParams(dp(context, 72), size));
        increaseButton = new ImageView(context);
        tempoRow.addView(increaseButton, new LinearLayout.LayoutParams(size, size));
        // Added after tipImage, so the tip image sits above the minus, value and plus row, centred
        // horizontally.
        content.addView(tempoRow);
        // Sized to its content, like an inflated popup layout, so the popup gravity can place it.
        content.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        return content;
    }

    public void setTipImage(int resId) {
        tipImage.setImageResource(resId);
    }

    /** The value row's background, and the colour of the value on it. */
    public void setTempoBackground(Drawable drawable, int textColor) {
        tempoRow.setBackground(drawable);
        tempoText.setTextColor(textColor);
    }

    /**
     * Each call replaces the button's listeners, and null removes one. The touch listener runs
     * first; if it returns true, the click and long-click listeners never fire.
     */
    public void setDecreaseListeners(View.OnClickListener click, View.OnLongClickListener longClick, View.OnTouchListener touch) {
        decreaseButton.setOnClickListener(click);
        decreaseButton.setOnLongClickListener(longClick);
        decreaseButton.setOnTouchListener(touch);
    }

    public void setIncreaseListeners(View.OnClickListener click, View.OnLongClickListener longClick, View.OnTouchListener touch) {
        increaseButton.setOnClickListener(click);
        increaseButton.setOnLongClickListener(longClick);
        increaseButton.setOnTouchListener(touch);
    }

    /**
     * This class never writes the value, so the owner sets the shown tempo through this view.
     */
    public TextView getTempoText() {
        return tempoText;
    }

    public ImageView getDecreaseButton() {
        return decreaseButton;
    }

    public ImageView getIncreaseButton() {
        return increaseButton;
    }

    /**
     * The result rounds toward zero: 12 dp at density 1.5 gives 18 px, and 44 dp at 1.33 gives 58
     * px (from 58.52).
     */
    private static int dp(Context context, float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }
}
