/*
 * Connects the settings screen layout to the view fields declared in SettingLayoutBinding. The
 * public constructor has mapBindings walk the inflated tree into a 12-slot array, and the private
 * constructor casts each slot into the superclass fields. Slot 0 is the root RelativeLayout, slot
 * 1 is the binding of the included background layout, and slots 2 to 11 are views found by id.
 * Nothing is bound to variables, so a rebind only clears the dirty flag and rebinds the included
 * layout. invalidateAll, hasPendingBindings and setLifecycleOwner also pass through to that child
 * binding.
 */
package com.sysavan.stugroup.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

@SuppressWarnings("unchecked")
public class SettingLayoutBindingImpl extends SettingLayoutBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // 12 is the total number of slots, the same size later passed to mapBindings, so every
        // index used below must stay under it.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(
                12);
        // The background layout included directly under the root (slot 0) has its binding placed
        // in slot 1.
        sIncludes.setIncludes(0, 
            new String[] {"setting_background_layout"},
            new int[] {1},
            new int[] {com.sysavan.stugroup.R.layout.setting_background_layout});
        // Maps each view id to its slot, and the private constructor reads each view from that
        // slot. Changing an entry here means changing the matching cast, or the wrong view or type
        // will be read.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.sysavan.stugroup.R.id.btn_back, 2);
        sViewsWithIds.put(androidx.media.R.id.title, 3);
        sViewsWithIds.put(com.sysavan.stugroup.R.id.rl_shuoming, 4);
        sViewsWithIds.put(com.sysavan.stugroup.R.id.kf, 5);
        sViewsWithIds.put(com.sysavan.stugroup.R.id.about, 6);
        sViewsWithIds.put(com.sysavan.stugroup.R.id.rl_version, 7);
        sViewsWithIds.put(com.sysavan.stugroup.R.id.version, 8);
        sViewsWithIds.put(com.sysavan.stugroup.R.id.more_version, 9);
        sViewsWithIds.put(com.sysavan.stugroup.R.id.new_version, 10);
        sViewsWithIds.put(com.sysavan.stugroup.R.id.rl_exit, 11);
    }
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    @NonNull
    private final com.sysavan.stugroup.databinding.SettingBackgroundLayoutBinding mboundView01;

    public SettingLayoutBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private SettingLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are passed in the order of the superclass parameters, not in slot order. For
        // example, the first view argument is slot 6, the about view, and the last is slot 8, the
        // version text. The 0 means no observable fields are tracked.
        super(bindingComponent, root, 0
            , (android.widget.RelativeLayout) bindings[6]
            , (android.widget.Button) bindings[2]
            , (android.widget.RelativeLayout) bindings[5]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.TextView) bindings[10]
            , (android.widget.Button) bindings[11]
            , (android.widget.RelativeLayout) bindings[4]
            , (android.widget.RelativeLayout) bindings[7]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[8]
            );
        this.mboundView01 = (com.sysavan.stugroup.databinding.SettingBackgroundLayoutBinding) bindings[1];
        // Registers the included binding as a child so that it is part of this binding's rebind
        // and lifecycle handling.
        setContainedBinding(mboundView01);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        // Clears the tag on the root view and then stores this binding on the root, so that the
        // binding can later be found again from the view.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Marks the binding dirty and schedules the first bind, so a new instance always gets one
        // pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only bit 0 is used, as one "needs rebind" marker. The field starts with all bits
                // set.
                mDirtyFlags = 0x1L;
        }
        // The included layout is invalidated too, otherwise its own pending state would stay
        // clear.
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
        // A pending rebind in the included layout counts as pending here as well.
        if (mboundView01.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // No variables exist here, so nothing is stored and every id reports true.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The included layout gets the same owner so that both bindings follow one lifecycle.
        mboundView01.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so no change ever triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // The flag is cleared under the lock before any work runs, so an invalidation that
            // arrives during the pass sets it again and is not lost.
            mDirtyFlags = 0;
        }
        // The only binding work is rebinding the included background layout.
        executeBindingsOn(mboundView01);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
