/*
 * Fills the fields of PicLookLayoutBinding from an inflated tree that includes a
 * setting_background_layout, and keeps that included binding in step with its own. sIncludes
 * places the included layout under the root at slot 1, and sViewsWithIds gives 24 other ids slots
 * 2 to 25. mapBindings fills a 26-slot array, and the private constructor casts the slots for the
 * superclass and keeps slot 1 as mboundView01. invalidateAll, hasPendingBindings,
 * setLifecycleOwner and executeBindings each act on this binding's dirty flag or state, then on
 * mboundView01.
 */
package com.sysavan.stugroup.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.sysavan.stugroup.R;

public class PicLookLayoutBindingImpl extends PicLookLayoutBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // The capacity 26 matches the slot count passed to mapBindings. setIncludes(0, ...) says
        // the include sits inside the view at slot 0, names its tag setting_background_layout,
        // puts its binding in slot 1 and supplies its layout id.
        sIncludes = new ViewDataBinding.IncludedLayouts(26);
        sIncludes.setIncludes(0, new String[] {"setting_background_layout"},
            new int[] {1}, new int[] {R.layout.setting_background_layout});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.imageBody, 2);
        sViewsWithIds.put(R.id.imageMarkout, 3);
        sViewsWithIds.put(R.id.pics, 4);
        sViewsWithIds.put(R.id.left_btn, 5);
        sViewsWithIds.put(R.id.right_btn, 6);
        sViewsWithIds.put(R.id.t_index, 7);
        sViewsWithIds.put(R.id.rl_bottom, 8);
        sViewsWithIds.put(R.id.hide_pic, 9);
        sViewsWithIds.put(R.id.rl_bootom_rec, 10);
        sViewsWithIds.put(R.id.rec, 11);
        sViewsWithIds.put(R.id.tvSchoolName, 12);
        sViewsWithIds.put(R.id.rl_tool, 13);
        // Slot 14 holds the back view. It is cast to Button and passed as back.
        sViewsWithIds.put(R.id.back, 14);
        sViewsWithIds.put(R.id.fullscreen, 15);
        // The title id comes from androidx.media.R rather than the app's R, so slot 16 is filled
        // by whichever view carries that id value.
        sViewsWithIds.put(androidx.media.R.id.title, 16);
        sViewsWithIds.put(R.id.ll_audio_view, 17);
        sViewsWithIds.put(R.id.rl_play, 18);
        sViewsWithIds.put(R.id.plat_audio_gif, 19);
        sViewsWithIds.put(R.id.paly_img, 20);
        sViewsWithIds.put(R.id.progress, 21);
        sViewsWithIds.put(R.id.ll_time, 22);
        sViewsWithIds.put(R.id.time, 23);
        sViewsWithIds.put(R.id.time_y, 24);
        sViewsWithIds.put(R.id.play_states, 25);
    }
    /**
     * Binding of the included layout. This binding drives its rebinds, invalidation and lifecycle
     * owner from the overrides below.
     */
    @NonNull
    private final com.sysavan.stugroup.databinding.SettingBackgroundLayoutBinding mboundView01;

    public PicLookLayoutBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The count 26 covers slot 0, the include in slot 1, and slots 2 to 25.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 26, sIncludes, sViewsWithIds));
    }

    private PicLookLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (android.widget.Button) bindings[14]
                , (android.widget.Button) bindings[15]
                , (android.widget.ImageView) bindings[9]
                , (android.widget.RelativeLayout) bindings[2]
                , (android.widget.ImageView) bindings[3]
                , (android.widget.Button) bindings[5]
                , (android.widget.LinearLayout) bindings[17]
                , (android.widget.LinearLayout) bindings[22]
                , (android.widget.ImageView) bindings[20]
                , (android.widget.FrameLayout) bindings[4]
                , (pl.droidsonroids.gif.GifImageView) bindings[19]
                , (android.widget.TextView) bindings[25]
                , (com.sysavan.stugroup.ui.custom.GradientProgress) bindings[21]
                , (com.sysavan.stugroup.ui.custom.PicSpeedRecycle) bindings[11]
                , (android.widget.Button) bindings[6]
                , (android.widget.RelativeLayout) bindings[0]
                , (android.widget.RelativeLayout) bindings[10]
                , (android.widget.RelativeLayout) bindings[8]
                , (android.widget.RelativeLayout) bindings[18]
                , (android.widget.RelativeLayout) bindings[13]
                , (android.widget.TextView) bindings[7]
                , (android.widget.TextView) bindings[23]
                , (android.widget.TextView) bindings[24]
                , (android.widget.TextView) bindings[16]
                , (android.widget.TextView) bindings[12]
        );
        // Slot 1 holds the included binding rather than a view, and setContainedBinding links it
        // to this binding as its container.
        this.mboundView01 = (com.sysavan.stugroup.databinding.SettingBackgroundLayoutBinding) bindings[1];
        setContainedBinding(this.mboundView01);
        this.rlAll.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        // Invalidating this binding also invalidates the include, so a full refresh reaches the
        // setting_background_layout views.
        mboundView01.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // The include's own pending state counts too, so this returns true while either binding
        // has work left.
        if (mboundView01.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Gives the include the same lifecycle owner as this binding.
        mboundView01.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
        // The include is rebound after this binding's flag is cleared. This binding has no
        // expressions of its own, so the include is the only thing executeBindings does work on.
        executeBindingsOn(mboundView01);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so no change triggers a rebind here.
        return false;
    }

    // dirty flag
    private long mDirtyFlags = 0xffff_ffff_ffff_ffffL;
}
