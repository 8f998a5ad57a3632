package com.zennolia.xsrmservice.holy.popupdialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennolia.xsrmservice.holy.popup.basepopup.BasePopupWindow;

/**
 * The card the practice hint popups share, built in code: a title, a message and a row of buttons.
 * A button reports its choice number to onChoice, then closes the popup.
 */
public abstract class HintPopup extends BasePopupWindow {
    // Set from h(), which the base constructor calls, so they carry no initialisers.
    LinearLayout card;
    TextView titleText;
    TextView tipText;
    LinearLayout buttonRow;

    HintPopup(Context context) {
        super(context);
    }

    @Override
    public View h() {
        Context context = getContext();
        card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setGravity(Gravity.CENTER_HORIZONTAL);
        card.setPadding(dp(24), dp(20), dp(24), dp(20));
        card.setBackground(rounded(Color.WHITE));
        card.setMinimumWidth(dp(280));
        titleText = text(context, 18, Color.parseColor("#333333"));
        titleText.setVisibility(View.GONE);
        card.addView(titleText);
        tipText = text(context, 15, Color.parseColor("#333333"));
        card.addView(tipText);
        buttonRow = new LinearLayout(context);
        buttonRow.setOrientation(LinearLayout.HORIZONTAL);
        buttonRow.setGravity(Gravity.CENTER);
        buttonRow.setPadding(0, dp(16), 0, 0);
        card.addView(buttonRow);
        // Sized to its content, like an inflated popup layout, so the popup gravity can place it.
        card.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        return card;
    }

    /** What a button with this choice number does; the popup closes afterwards. */
    protected void onChoice(int choice) {
    }

    TextView addButton(String label, final int choice, boolean accent) {
        TextView button = text(getContext(), 15, accent ? Color.WHITE : Color.parseColor("#FF844D"));
        button.setText(label);
        button.setPadding(dp(20), dp(8), dp(20), dp(8));
        button.setBackground(rounded(accent ? Color.parseColor("#FF844D") : Color.parseColor("#FFF0E8")));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        lp.leftMargin = lp.rightMargin = dp(8);
        buttonRow.addView(button, lp);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChoice(choice);
                a();
            }
        });
        return button;
    }

    public void setTipBackground(Drawable drawable) {
        card.setBackground(drawable);
    }

    int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getContext().getResources().getDisplayMetrics());
    }

    private GradientDrawable rounded(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(dp(12));
        return drawable;
    }

    private TextView text(Context context, int sp, int color) {
        TextView view = new TextView(context);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER);
        return view;
    }
}
