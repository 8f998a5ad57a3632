/*
 * Settings popup with only a visibility pair, a show-image text and a close image. The visibility
 * tap reports 3 or 4 to the IndexListener and restyles the pair through setVisibleState, which
 * stores visibleIndex. setVisibleState can also be called directly to sync the look without
 * reporting. Taps other than close do nothing until setListener is called.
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

public class SelectModleStuPopup extends BasePopupWindow {
    /**
     * Null until setListener is called; both listener-driven handlers skip all work while it is
     * null.
     */
    private IndexListener listener;
    private final RelativeLayout bottomLayout;
    private final Drawable selectedDrawable;
    private final Drawable unselectedDrawable;

    // 0 不可视  1可视
    private int visibleIndex = 0;

    // 下面分别为颜色为白色与  FF844D
    private int normalColor = Color.parseColor("#ffffff");
    private int highlightColor = Color.parseColor("#FF844D");

    private RelativeLayout visibleLayout;

    private TextView hiddenText;
    private TextView visibleText;
    private TextView showImgText;
    private ImageView closeView;


    public SelectModleStuPopup(Context mContext) {
        super(mContext);
        visibleLayout = (RelativeLayout) b(R.id.rl_set_key_visible);
        hiddenText = (TextView) b(R.id.tv_not_visible);
        visibleText = (TextView) b(R.id.tv_visible);
        showImgText = (TextView) b(R.id.tv_show_img);
        closeView = (ImageView) b(R.id.close);
        bottomLayout = (RelativeLayout) b(R.id.rl_bottom);

        selectedDrawable = mContext.getResources().getDrawable(R.drawable.shape_sdk_select_mode);
        unselectedDrawable = mContext.getResources().getDrawable(R.drawable.shape_sdk_not_select_mode);

        // From 0 it reports 3 and becomes visible; from 1 it reports 4 and becomes hidden. The
        // code is sent before the views are restyled.
        visibleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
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

        // Reports 6 without changing any state.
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
     * true gives visibleText selectedDrawable with normalColor text and stores 1. false gives
     * hiddenText that styling and stores 0. The other view gets unselectedDrawable with
     * highlightColor.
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
     * GONE removes the bottom area from the layout rather than only hiding it.
     */
    public void setBottomVisible(boolean visible) {
        bottomLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public View h() {
        return a(R.layout.pop_stu_select_mode);
    }
}
