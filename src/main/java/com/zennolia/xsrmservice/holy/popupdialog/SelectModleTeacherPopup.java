/*
 * Popup with a two-label show/hide toggle, an image-text button and a close button, which reports
 * choices as integer indexes through an IndexListener. The private mode field is the only toggle
 * state: a tap on the set-key-visible row reads it to pick index 3 or 4, then updateMode flips it
 * and swaps the two labels' backgrounds and text colors. Callers can call updateMode directly to
 * set the starting state without notifying the listener, and setBottomVisible shows or removes the
 * bottom area.
 */
package com.zennolia.xsrmservice.holy.popupdialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennolia.xsrmservice.R;
import com.zennolia.xsrmservice.holy.popup.basepopup.BasePopupWindow;
import com.zennolia.xsrmservice.v0.listeners.IndexListener;

public class SelectModleTeacherPopup extends BasePopupWindow {

    private TextView notVisibleText, visibleText, showImgText;

    private final RelativeLayout bottomLayout;
    /**
     * 0 at start and after updateMode(false), 1 after updateMode(true); no other value is ever
     * assigned.
     */
    private int mode = 0;
    private IndexListener listener;
    private ImageView closeButton;

    private RelativeLayout setKeyVisibleLayout;

    public SelectModleTeacherPopup(Context context) {
        super(context);
        RelativeLayout modleLayout = (RelativeLayout) b(R.id.rl_select_modle);
        RelativeLayout sv = (RelativeLayout) b(R.id.rl_set_key_visible);
        this.setKeyVisibleLayout = sv;
        notVisibleText = (TextView) b(R.id.tv_not_visible);
        visibleText = (TextView) b(R.id.tv_visible);
        showImgText = (TextView) b(R.id.tv_show_img);
        closeButton = (ImageView) b(R.id.close);
        bottomLayout = (RelativeLayout) b(R.id.rl_bottom);

        Drawable selectDrawable = context.getResources().getDrawable(R.drawable.shape_sdk_select_mode_teacher);
        Drawable notSelectDrawable = context.getResources().getDrawable(R.drawable.shape_sdk_not_select_mode_teacher);
        // Both drawables are loaded once here and shared by the two labels; updateMode only swaps
        // which label holds which.
        selectedBackground = selectDrawable;
        unselectedBackground = notSelectDrawable;

        sv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The listener is told before the look changes: from mode 0 it gets 3 and the
                    // popup moves to mode 1, from mode 1 it gets 4 and goes back to mode 0. With
                    // no listener set, a tap changes nothing, not even the mode.
                    if (mode == 0) {
                        listener.onIndex(3);
                        updateMode(true);
                    } else {
                        listener.onIndex(4);
                        updateMode(false);
                    }
                }
            }
        });
        showImgText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Index 6 is sent on every tap and does not touch mode.
                    listener.onIndex(6);
                }
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button sends no index to the listener.
                a();
            }
        });
    }


    private final Drawable selectedBackground;
    private final Drawable unselectedBackground;

    // 设置字体颜色
    private int unselectedTextColor = Color.parseColor("#ffffff");
    /**
     * In updateMode the label given selectedBackground takes unselectedTextColor, and the other
     * label takes selectedTextColor.
     */
    private int selectedTextColor = Color.parseColor("#0087FF");

    public void setListener(IndexListener listener) {
        this.listener = listener;
    }


    /**
     * Sets mode to 1 when isShow is true and 0 otherwise, and restyles both labels to match; it
     * never calls the listener.
     */
    public void updateMode(boolean isShow) {
        if (isShow) {
            // 显示
            mode = 1;
            notVisibleText.setBackground(unselectedBackground);
            visibleText.setBackground(selectedBackground);
            notVisibleText.setTextColor(selectedTextColor);
            visibleText.setTextColor(unselectedTextColor);
        } else {
            // 隐藏
            mode = 0;
            notVisibleText.setBackground(selectedBackground);
            visibleText.setBackground(unselectedBackground);
            notVisibleText.setTextColor(unselectedTextColor);
            visibleText.setTextColor(selectedTextColor);
        }
    }

    public void setBottomVisible(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden bottom area takes no space in the layout.
        if (visible) {
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            bottomLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public View h() {
        return a(R.layout.pop_teacher_select_mode);
    }
}
