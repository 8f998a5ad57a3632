/*
 * Connects the student_do_home layout to the view fields declared in StudentDoHomeLayoutBinding.
 * mapBindings fills a 19-slot array: slot 0 is the root RelativeLayout, slot 1 is the binding of
 * the included background layout, and slots 2 to 18 are views found by id. The private constructor
 * casts those slots into the superclass fields. The layout has no variables, so a rebind only
 * clears the dirty flag and rebinds the included layout. Invalidation, pending checks and the
 * lifecycle owner are all passed on to that child.
 */
package com.sysavan.stugroup.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

@SuppressWarnings("unchecked")
public class StudentDoHomeLayoutBindingImpl extends StudentDoHomeLayoutBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // 19 is the slot count: the root, one include and 17 id-mapped views. mapBindings gets the
        // same number.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(
                19);
        // The included background layout sits under the root (slot 0), and its binding is stored
        // in slot 1.
        sIncludes.setIncludes(0, 
            new String[] {"setting_background_layout"},
            new int[] {1},
            new int[] {com.sysavan.stugroup.R.layout.setting_background_layout});
        // Each view id is given the slot that the private constructor reads. For example, img_m
        // goes to slot 15, which is passed as imgM. Edit this table and the casts together.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.sysavan.stugroup.R.id.rl_tool, 2);
        sViewsWithIds.put(com.sysavan.stugroup.R.id.btn_back, 3);
        sViewsWithIds.put(androidx.media.R.id.title, 4);
        sViewsWithIds.put(com.sysavan.stugroup.R.id.ll_tab, 5);
        sViewsWithIds.put(com.sysavan.stugroup.R.id.ll_t_week_list, 6);
        sViewsWithIds.put(com.sysavan.stugroup.R.id.tv_t_week_tag, 7);
        sViewsWithIds.put(com.sysavan.stugroup.R.id.rl_open_w, 8);
        sViewsWithIds.put(com.sysavan.stugroup.R.id.tv_week_data_during, 9);
        sViewsWithIds.put(com.sysavan.stugroup.R.id.img_w, 10);
        sViewsWithIds.put(com.sysavan.stugroup.R.id.ll_t_month_list, 11);
        sViewsWithIds.put(com.sysavan.stugroup.R.id.tv_t_month_tag, 12);
        sViewsWithIds.put(com.sysavan.stugroup.R.id.rl_open_m, 13);
        sViewsWithIds.put(com.sysavan.stugroup.R.id.tv_t_month_data_during, 14);
        sViewsWithIds.put(com.sysavan.stugroup.R.id.img_m, 15);
        sViewsWithIds.put(com.sysavan.stugroup.R.id.swipe_refresh, 16);
        sViewsWithIds.put(com.sysavan.stugroup.R.id.header, 17);
        sViewsWithIds.put(com.sysavan.stugroup.R.id.recycler_view, 18);
    }
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    @NonNull
    private final com.sysavan.stugroup.databinding.SettingBackgroundLayoutBinding mboundView01;

    public StudentDoHomeLayoutBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
    }
    private StudentDoHomeLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the superclass parameter order. For example, back is slot 3, header is
        // slot 17 and the swipe recycler is slot 18. The 0 means no observable fields are tracked.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[3]
            , (android.widget.LinearLayout) bindings[17]
            , (android.widget.ImageView) bindings[15]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.LinearLayout) bindings[11]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.LinearLayout) bindings[5]
            , (com.yanzhenjie.recyclerview.SwipeRecyclerView) bindings[18]
            , (android.widget.RelativeLayout) bindings[13]
            , (android.widget.RelativeLayout) bindings[8]
            , (android.widget.RelativeLayout) bindings[2]
            , (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[16]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[9]
            );
        this.mboundView01 = (com.sysavan.stugroup.databinding.SettingBackgroundLayoutBinding) bindings[1];
        // Makes the included binding a child, so that its rebind runs together with this one's.
        setContainedBinding(mboundView01);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        // The root's tag is cleared, and then this binding is stored on the root so it can be
        // found again from the view.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Every new instance starts dirty and has a first bind scheduled.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only bit 0 is used, as a single dirty marker. The field's all-ones start value
                // also counts as dirty.
                mDirtyFlags = 0x1L;
        }
        // Passes the invalidation down, so the included layout rebinds too.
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
        // Pending work in the included layout is reported as pending for this binding.
        if (mboundView01.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // No variables are declared, so any id is accepted without storing anything.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The included layout is given the same lifecycle owner as this binding.
        mboundView01.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observables are registered, so field changes never ask for a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Cleared under the lock before the work runs, so a concurrent invalidateAll sets the
            // flag again instead of being overwritten.
            mDirtyFlags = 0;
        }
        // The only work on each pass is rebinding the included layout.
        executeBindingsOn(mboundView01);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
