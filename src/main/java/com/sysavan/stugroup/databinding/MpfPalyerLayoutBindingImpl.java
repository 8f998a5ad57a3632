/*
 * Maps the views of an inflated player layout onto the fields of MpfPalyerLayoutBinding and keeps
 * a pending-rebind flag. The static block pairs each view id with a slot index, and the public
 * constructor hands that table to mapBindings to fill a 12-slot array. The private constructor
 * then casts each slot to the widget type the superclass expects. One dirty flag, read and written
 * while synchronized on this, is set by invalidateAll and cleared by executeBindings, which does
 * nothing else.
 */
package com.sysavan.stugroup.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.sysavan.stugroup.R;

public class MpfPalyerLayoutBindingImpl extends MpfPalyerLayoutBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Slot numbers must match the indexes read in the private constructor. For example,
        // progress_bar_h goes to slot 7, and bindings[7] is cast to SeekBar.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.video_play_surfaceview, 1);
        sViewsWithIds.put(R.id.ivFirstFrame, 2);
        sViewsWithIds.put(R.id.play, 3);
        // Slot 4 is the back button. Its view is cast to Button and passed first to the
        // superclass.
        sViewsWithIds.put(R.id.back, 4);
        sViewsWithIds.put(R.id.player_re1, 5);
        sViewsWithIds.put(R.id.mp3_time_cur, 6);
        sViewsWithIds.put(R.id.progress_bar_h, 7);
        sViewsWithIds.put(R.id.mp3_time_total, 8);
        sViewsWithIds.put(R.id.ll_voice_setting_part, 9);
        sViewsWithIds.put(R.id.progress_bar_voice, 10);
        sViewsWithIds.put(R.id.mp3_voice, 11);
    }

    public MpfPalyerLayoutBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The count 12 sizes the array for slots 0 through 11, so an id given a slot above 11
        // needs a larger count.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }

    private MpfPalyerLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts follow the superclass parameter order, not slot order. Slot 0, which no id
        // above claims, is cast to RelativeLayout and becomes rlVv.
        super(bindingComponent, root, 0
                , (android.widget.Button) bindings[4]
                , (android.widget.ImageView) bindings[2]
                , (android.widget.LinearLayout) bindings[9]
                , (android.widget.TextView) bindings[6]
                , (android.widget.TextView) bindings[8]
                , (android.widget.ImageButton) bindings[11]
                , (android.widget.ImageButton) bindings[3]
                , (android.widget.RelativeLayout) bindings[5]
                , (android.widget.SeekBar) bindings[7]
                , (com.sysavan.stugroup.ui.custom.VerticalSeekBar) bindings[10]
                , (android.widget.RelativeLayout) bindings[0]
                , (android.view.SurfaceView) bindings[1]
        );
        this.rlVv.setTag(null);
        setRootTag(root);
        // Field initialization has already set the flag to all ones; invalidateAll narrows it to
        // 0x1 and schedules the first rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Returns true for any id without storing anything; executeBindings reads no variable.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // With no expressions to evaluate, clearing the flag is the whole rebind, and
            // hasPendingBindings reports false until invalidateAll runs again.
            mDirtyFlags = 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    // dirty flag
    private long mDirtyFlags = 0xffff_ffff_ffff_ffffL;
}
