/*
 * Settings popup with a mode pair, a visibility pair, a show-image text and a close image. Each
 * toggle tap reports a code to the IndexListener and then restyles its pair through setModeState
 * or setVisibleState. These setters also store the new state in modeIndex or visibleIndex, and
 * callers can use them to sync the look without reporting anything. Toggle and show-image taps do
 * nothing until setListener has supplied a listener; the close tap always calls a().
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

public class SelectModlePopup extends BasePopupWindow {
    /**
     * Null until setListener is called; the toggle and show-image handlers skip all work while it
     * is null.
     */
    private IndexListener listener;
    /**
     * Loaded once in the constructor; the setters give it to whichever view of a pair is chosen.
     */
    private final Drawable selectedDrawable;
    private final Drawable unselectedDrawable;
    private final RelativeLayout bottomLayout;
    // 0 标准 1严格
    private int modeIndex = 0;

    // 0 不可视  1可视
    private int visibleIndex = 0;

    // 下面分别为颜色为白色与  FF844D
    private int normalColor = Color.parseColor("#ffffff");
    private int highlightColor = Color.parseColor("#FF844D");

    private RelativeLayout modeLayout;
    private RelativeLayout visibleLayout;
    private TextView standardText;
    private TextView strictText;
    private TextView hiddenText;
    private TextView visibleText;
    private TextView showImgText;
    private ImageView closeView;


    public SelectModlePopup(Context mContext) {
        super(mContext);

        modeLayout = (RelativeLayout) b(R.id.rl_select_modle);
        visibleLayout = (RelativeLayout) b(R.id.rl_set_key_visible);
        standardText = (TextView) b(R.id.tv_mode_standard);
        strictText = (TextView) b(R.id.tv_mode_strict);
        hiddenText = (TextView) b(R.id.tv_not_visible);
        visibleText = (TextView) b(R.id.tv_visible);
        showImgText = (TextView) b(R.id.tv_show_img);
        closeView = (ImageView) b(R.id.close);
        bottomLayout = (RelativeLayout) b(R.id.rl_bottom);

        selectedDrawable = mContext.getResources().getDrawable(R.drawable.shape_sdk_select_mode);
        unselectedDrawable = mContext.getResources().getDrawable(R.drawable.shape_sdk_not_select_mode);

        // From index 0 it reports 2 and switches to index 1; from 1 it reports 1 and switches back
        // to 0. The code is sent before the views change.
        modeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    if (modeIndex == 0) {
                        listener.onIndex(2);
                        setModeState(false);
                    } else {
                        listener.onIndex(1);
                        setModeState(true);
                    }
                }

            }
        });

        // From hidden (0) it reports 3 and becomes visible; from visible (1) it reports 4 and
        // becomes hidden.
        visibleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    String message = "visibleIndex == " + visibleIndex;
                    if (visibleIndex == 0) {
                        listener.onIndex(3);
                        setVisibleState(true);
                    } else {
                        listener.onIndex(4);
                        setVisibleState(false);
                    }
                }

            }
        });

        // Reports 6 and changes no state.
        showImgText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (listener != null) {
                    listener.onIndex(6);
                }
            }
        });

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                a();
            }
        });
    }

    public void setListener(IndexListener listener) {
        this.listener = listener;
    }

    /**
     * The chosen view gets selectedDrawable with normalColor text, and the other gets
     * unselectedDrawable with highlightColor. true chooses visibleText and stores 1; false chooses
     * hiddenText and stores 0.
     */
    public void setVisibleState(boolean isVisible) {
        if (isVisible) {
            visibleIndex = 1;
            hiddenText.setBackground(unselectedDrawable);
            visibleText.setBackground(selectedDrawable);
            hiddenText.setTextColor(highlightColor);
            visibleText.setTextColor(normalColor);
        } else {
            visibleIndex = 0;
            hiddenText.setBackground(selectedDrawable);
            visibleText.setBackground(unselectedDrawable);
            hiddenText.setTextColor(normalColor);
            visibleText.setTextColor(highlightColor);
        }
    }


    /**
     * true stores 0 and marks standardText as chosen; false stores 1 and marks strictText. These
     * are the values the mode click handler reads to decide its next code.
     */
    public void setModeState(boolean isStandard) {
        if (isStandard) {
            modeIndex = 0;
            standardText.setBackground(selectedDrawable);
            strictText.setBackground(unselectedDrawable);
            standardText.setTextColor(normalColor);
            strictText.setTextColor(highlightColor);
        } else {
            modeIndex = 1;
            standardText.setBackground(unselectedDrawable);
            strictText.setBackground(selectedDrawable);
            standardText.setTextColor(highlightColor);
            strictText.setTextColor(normalColor);
        }
    }

    /**
     * GONE hides the bottom area and also frees its space in the layout.
     */
    public void setBottomVisible(boolean visible) {
        bottomLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public View h() {
        return a(R.layout.pop_select_mode);
    }
}
