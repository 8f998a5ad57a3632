/*
 * Popup with a stand option and a diff option whose icons switch between a selected and a normal
 * image, plus an arrow image placed along an edge of the popup's rect. Clicking an option swaps
 * both icons, reports 1 or 2 to the StandOrDiffListener given at construction, then calls a().
 * updateSelection sets the same icons from outside without calling the listener. The a(Rect, Rect)
 * override reads a direction value from StatusBarUtils.getDirection and uses it to position,
 * rotate or hide the arrow.
 */
package com.zennolia.xsrmservice.holy.popupdialog;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennolia.xsrmservice.R;
import com.zennolia.xsrmservice.holy.popup.basepopup.BasePopupWindow;
import com.zennolia.xsrmservice.v0.c.window.StatusBarUtils;

public class NoteAIViewStandOrDiffPopup extends BasePopupWindow {
    RelativeLayout standLayout;
    RelativeLayout diffLayout;
    ImageView standImage;
    ImageView diffImage;
    ImageView arrowImage;

    @Override
    public void a(Rect rect, Rect rect2) {
        int direction = StatusBarUtils.getDirection(rect, rect2);
        boolean z = false;
        // vertical gravity bits
        switch (0x70 & direction) {
            // 16 matches Gravity.CENTER_VERTICAL; this case only sets z, so that a centred
            // horizontal value below can hide the arrow.
            case 16:
                z = true;
                break;
            // 48 matches Gravity.TOP: the arrow sits centred on the bottom edge of rect,
            // unrotated.
            case 48:
                this.arrowImage.setVisibility(0);
                this.arrowImage.setTranslationX((float) ((rect.width() - this.arrowImage.getWidth()) >> 1));
                this.arrowImage.setTranslationY((float) (rect.height() - this.arrowImage.getHeight()));
                this.arrowImage.setRotation(0.0f);
                break;
            // 80 matches Gravity.BOTTOM: the arrow sits centred on the top edge, turned 180
            // degrees.
            case 80:
                this.arrowImage.setVisibility(0);
                this.arrowImage.setTranslationX((float) ((rect.width() - this.arrowImage.getWidth()) >> 1));
                this.arrowImage.setTranslationY(0.0f);
                this.arrowImage.setRotation(180.0f);
                break;
        }
        // horizontal gravity bits
        switch (direction & 7) {
            // 1 matches Gravity.CENTER_HORIZONTAL. When both parts are centred the arrow is made
            // INVISIBLE (4) and keeps its space; otherwise it is shown with whatever placement the
            // vertical switch set.
            case 1:
                if (z) {
                    this.arrowImage.setVisibility(4);
                    return;
                } else {
                    this.arrowImage.setVisibility(0);
                    return;
                }
            // 3 matches Gravity.LEFT: the arrow goes on the right edge, vertically centred, turned
            // 270 degrees, replacing any vertical placement.
            case 3:
                this.arrowImage.setVisibility(0);
                this.arrowImage.setTranslationX((float) (rect.width() - this.arrowImage.getWidth()));
                this.arrowImage.setTranslationY((float) ((rect.height() - this.arrowImage.getHeight()) >> 1));
                this.arrowImage.setRotation(270.0f);
                return;
            // 5 matches Gravity.RIGHT: the arrow goes on the left edge, vertically centred, turned
            // 90 degrees.
            case 5:
                this.arrowImage.setVisibility(0);
                this.arrowImage.setTranslationX(0.0f);
                this.arrowImage.setTranslationY((float) ((rect.height() - this.arrowImage.getHeight()) >> 1));
                this.arrowImage.setRotation(90.0f);
                return;
            // Other horizontal values keep the vertical result; if neither switch matched, the
            // arrow keeps its earlier state.
            default:
                return;
        }
    }

    /**
     * Both click handlers capture listener and call it without a null check, so callers must pass
     * one.
     */
    public NoteAIViewStandOrDiffPopup(Context context, final StandOrDiffListener listener) {
        super(context);
        TextView standText = (TextView) b(R.id.t_stand);
        TextView diffText = (TextView) b(R.id.t_diff);
        standLayout = (RelativeLayout) b(R.id.rl_stand);
        diffLayout = (RelativeLayout) b(R.id.rl_diff);
        standImage = (ImageView) b(R.id.img_stand);
        diffImage = (ImageView) b(R.id.img_diff);
        arrowImage = (ImageView) b(R.id.iv_arrow);

        // The icons are switched before the listener is told, so they already match the option it
        // receives.
        standLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                standImage.setImageResource(R.mipmap.lx_icon_biaozhun_sel);
                diffImage.setImageResource(R.mipmap.lx_icon_yange_nor);
                listener.onOptionSelected(1);
                a();
            }
        });

        diffLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                standImage.setImageResource(R.mipmap.lx_icon_biaozhun_nor);
                diffImage.setImageResource(R.mipmap.lx_icon_yange);
                listener.onOptionSelected(2);
                a();
            }
        });
    }

    /**
     * Syncs the icons to 1 (stand) or 2 (diff) without calling the listener; any other value
     * leaves them unchanged.
     */
    public void updateSelection(int intValue) {
        switch (intValue) {
            case 1:
                this.standImage.setImageResource(R.mipmap.lx_icon_biaozhun_sel);
                this.diffImage.setImageResource(R.mipmap.lx_icon_yange_nor);
                return;
            case 2:
                this.standImage.setImageResource(R.mipmap.lx_icon_biaozhun_nor);
                this.diffImage.setImageResource(R.mipmap.lx_icon_yange);
                return;
            default:
                return;
        }
    }

    @Override
    public View h() {
        return a(R.layout.change_stand_diff_popup);
    }

    /**
     * Receives 1 for stand or 2 for diff.
     */
    public interface StandOrDiffListener {
        void onOptionSelected(int option);
    }
}
