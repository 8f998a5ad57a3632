/*
 * Wires the image-viewing layout's views into typed fields and passes binding work down to one
 * nested settings-background binding. Two static tables steer a single tree walk by mapBindings
 * into a 17-slot array: slot 0 is the root, slot 1 is the included layout's binding, and slots 2
 * to 16 are views found by id. The private constructor hands those slots to the parent class in
 * its order. Refresh, pending-check and lifecycle calls on this binding are forwarded to the
 * nested one. Nothing here observes data, so a rebind pass only clears the dirty mark and runs the
 * nested binding.
 */
package com.sysavan.stugroup.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.sysavan.stugroup.R;

public class ActSmartImageBindingImpl extends ActSmartImageBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // The 17 must match the array size passed to mapBindings in the public constructor, or
        // some slots fall out of range.
        sIncludes = new ViewDataBinding.IncludedLayouts(17);
        // The include sits under slot 0, the root, and its single entry places the nested binding
        // in slot 1.
        sIncludes.setIncludes(0, 
            new String[] {"setting_background_layout"},
            new int[] {1},
            new int[] {com.sysavan.stugroup.R.layout.setting_background_layout});
        // Each id is paired with its array slot, and the private constructor reads the same slot
        // numbers, so the two lists must change together.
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
        sViewsWithIds.put(R.id.setting, 14);
        sViewsWithIds.put(R.id.fullscreen, 15);
        sViewsWithIds.put(androidx.media.R.id.title, 16);
    }

    @NonNull
    private final com.sysavan.stugroup.databinding.SettingBackgroundLayoutBinding mboundView01;
    public ActSmartImageBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
    }
    /**
     * Each cast depends on the slot numbers above: for example, slot 14 is the setting button,
     * slot 16 the title text and slot 0 the root layout.
     */
    private ActSmartImageBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[14]
            , (android.widget.Button) bindings[15]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.RelativeLayout) bindings[2]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.Button) bindings[5]
            , (android.widget.FrameLayout) bindings[4]
            , (com.sysavan.stugroup.ui.custom.PicSpeedRecycle) bindings[11]
            , (android.widget.Button) bindings[6]
            , (android.widget.RelativeLayout) bindings[0]
            , (android.widget.RelativeLayout) bindings[10]
            , (android.widget.RelativeLayout) bindings[8]
            , (android.widget.RelativeLayout) bindings[13]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[12]
            );
        this.mboundView01 = (com.sysavan.stugroup.databinding.SettingBackgroundLayoutBinding) bindings[1];
        // Registering the nested binding ties its rebinding and lifecycle to this one.
        setContainedBinding(this.mboundView01);
        // Drops the root layout's tag once the tree walk has located the view.
        this.rlAll.setTag(null);
        setRootTag(root);
        // Marks everything dirty so that the first pass also binds the nested layout.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1 is the only flag this class uses, so any nonzero mask means a pass is due.
                mDirtyFlags = 0x1L;
        }
        mboundView01.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the nested binding counts as pending here too.
        if (mboundView01.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // No variables are stored, so any id is accepted and ignored.
        return true;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        mboundView01.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Cleared under the same lock that invalidateAll uses to write the mask.
            mDirtyFlags = 0;
        }
        executeBindingsOn(mboundView01);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Starts with all bits set, and the constructor's invalidateAll narrows it to 0x1 before any
     * pass runs.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
