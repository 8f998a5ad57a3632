/*
 * Concrete binding for act_smart_one_level that fills an array of views from an id-to-slot table
 * and passes them, cast, to the abstract base constructor. The layout has no variables or observed
 * fields. Rebinding therefore reduces to one dirty flag, set by invalidateAll and cleared by
 * executeBindings.
 */
package com.sysavan.stugroup.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.sysavan.stugroup.R;

public class ActSmartOneLevelBindingImpl extends ActSmartOneLevelBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Null because no included layout here has a binding of its own.
        sIncludes = null;
        // Table slots run 1 to 11; slot 0 is read separately as mboundView0.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.rl_one_level_top, 1);
        sViewsWithIds.put(R.id.img_back, 2);
        sViewsWithIds.put(R.id.tv_one_level_name, 3);
        sViewsWithIds.put(R.id.tv_one_time, 4);
        sViewsWithIds.put(R.id.img_wifi_status, 5);
        sViewsWithIds.put(R.id.rlMidiStatus, 6);
        sViewsWithIds.put(R.id.imgMidiStatus, 7);
        sViewsWithIds.put(R.id.tvMidiStatus, 8);
        sViewsWithIds.put(R.id.swipeRefresh_one_level, 9);
        sViewsWithIds.put(R.id.rl_rc_body, 10);
        sViewsWithIds.put(R.id.rc_one_level, 11);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public ActSmartOneLevelBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Twelve slots: eleven table entries plus slot 0. A new id'd view needs a table entry and
        // a higher count.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private ActSmartOneLevelBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Cast order matches the base parameters, not slot order: imgBack is slot 2
        // (R.id.img_back), and tvOneTime is slot 4, cast to TimeTextView. Zero local fields are
        // observed.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.ImageView) bindings[5]
            , (com.yanzhenjie.recyclerview.SwipeRecyclerView) bindings[11]
            , (android.widget.RelativeLayout) bindings[6]
            , (android.widget.RelativeLayout) bindings[1]
            , (android.widget.RelativeLayout) bindings[10]
            , (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[9]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[3]
            , (com.sysavan.stugroup.ui.custom.TimeTextView) bindings[4]
            );
        // Slot 0 has no table entry; its tag is cleared once it has been read.
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Stores this binding on root as a tag so it can be found from that view later.
        setRootTag(root);
        // Marks the binding dirty and schedules a pass, so executeBindings runs once after
        // construction.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // The flag is guarded by the lock on this binding in every method that touches it.
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // No variables exist, so nothing is kept, and every id reports true.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, so this never asks for a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        // With no expressions, the pass only zeroes the flag, which makes hasPendingBindings
        // false.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
