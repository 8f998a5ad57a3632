/*
 * Fills the fields of PicFullScreenLayoutBinding from an inflated view tree and tracks whether a
 * rebind is pending. The static table gives each of 20 view ids a slot from 1 to 20. mapBindings
 * fills a 21-slot array from it, and the private constructor casts each slot to the type the
 * superclass expects, with slot 0, which no id claims, becoming rlAll. invalidateAll sets a single
 * dirty bit and requests a rebind, and executeBindings only clears that bit, as no variables or
 * observable fields are bound.
 */
package com.sysavan.stugroup.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.sysavan.stugroup.R;

public class PicFullScreenLayoutBindingImpl extends PicFullScreenLayoutBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Slots must agree with the constructor's casts. For example, left_btn and right_btn take
        // slots 2 and 3 and both are cast to Button, so exchanging these two numbers would swap
        // the buttons without any error.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.pics, 1);
        sViewsWithIds.put(R.id.left_btn, 2);
        sViewsWithIds.put(R.id.right_btn, 3);
        sViewsWithIds.put(R.id.t_index, 4);
        sViewsWithIds.put(R.id.rl_bottom, 5);
        sViewsWithIds.put(R.id.hide_pic, 6);
        sViewsWithIds.put(R.id.rl_bootom_rec, 7);
        sViewsWithIds.put(R.id.rec, 8);
        sViewsWithIds.put(R.id.tvSchoolName, 9);
        sViewsWithIds.put(R.id.rl_tool, 10);
        sViewsWithIds.put(R.id.btnReduce, 11);
        sViewsWithIds.put(R.id.ll_audio_view, 12);
        sViewsWithIds.put(R.id.rl_play, 13);
        sViewsWithIds.put(R.id.plat_audio_gif, 14);
        sViewsWithIds.put(R.id.paly_img, 15);
        sViewsWithIds.put(R.id.progress, 16);
        sViewsWithIds.put(R.id.ll_time, 17);
        sViewsWithIds.put(R.id.time, 18);
        sViewsWithIds.put(R.id.time_y, 19);
        sViewsWithIds.put(R.id.play_states, 20);
    }

    public PicFullScreenLayoutBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The count 21 covers slots 0 through 20, so an id given slot 21 or higher would need this
        // count raised.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 21, sIncludes, sViewsWithIds));
    }

    private PicFullScreenLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The arguments follow the superclass parameter order, not the slot order. rlAll receives
        // slot 0, the root, which is why its tag is cleared below.
        super(bindingComponent, root, 0
                , (android.widget.Button) bindings[11]
                , (android.widget.ImageView) bindings[6]
                , (android.widget.Button) bindings[2]
                , (android.widget.LinearLayout) bindings[12]
                , (android.widget.LinearLayout) bindings[17]
                , (android.widget.ImageView) bindings[15]
                , (android.widget.FrameLayout) bindings[1]
                , (pl.droidsonroids.gif.GifImageView) bindings[14]
                , (android.widget.TextView) bindings[20]
                , (com.sysavan.stugroup.ui.custom.GradientProgress) bindings[16]
                , (com.sysavan.stugroup.ui.custom.PicSpeedRecycle) bindings[8]
                , (android.widget.Button) bindings[3]
                , (android.widget.RelativeLayout) bindings[0]
                , (android.widget.RelativeLayout) bindings[7]
                , (android.widget.RelativeLayout) bindings[5]
                , (android.widget.RelativeLayout) bindings[13]
                , (android.widget.RelativeLayout) bindings[10]
                , (android.widget.TextView) bindings[4]
                , (android.widget.TextView) bindings[18]
                , (android.widget.TextView) bindings[19]
                , (android.widget.TextView) bindings[9]
        );
        // Clears the root's tag, then setRootTag stores this binding on the root so that the
        // binding can be found from the view.
        this.rlAll.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Only bit 0 is used here, so 0x1 marks the whole binding dirty.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any nonzero value counts, including the all-ones value the field starts with.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Reports success for every id and stores nothing; nothing in executeBindings reads a
        // variable.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable is registered, since the local field count is 0, so a field change never
        // asks for a rebind.
        return false;
    }

    // dirty flag
    private long mDirtyFlags = 0xffff_ffff_ffff_ffffL;
}
