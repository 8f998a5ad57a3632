/*
 * Concrete binding for act_group_class_qz. It finds each view once in the tree, stores them in the
 * base class's fields, and keeps a dirty flag that drives rebinding. The layout declares no
 * variables and no observed fields, so a rebind only clears the flag and never changes a view.
 */
package com.sysavan.stugroup.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.sysavan.stugroup.R;

public class ActGroupClassQzBindingImpl extends ActGroupClassQzBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps view ids to slots in the bindings array. Slot 0 is the root. Slot 1 (rlConnectView)
        // has no id entry here, so mapBindings must find it by its binding tag instead.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.includeSelectModeSong, 2);
        sViewsWithIds.put(R.id.rl_wait_connect, 3);
        sViewsWithIds.put(R.id.rl_one_level_top, 4);
        sViewsWithIds.put(R.id.img_back, 5);
        sViewsWithIds.put(R.id.tv_one_level_name, 6);
        sViewsWithIds.put(R.id.tv_connect_status, 7);
        sViewsWithIds.put(R.id.tv_status_tag, 8);
        sViewsWithIds.put(R.id.tvIPRange, 9);
        sViewsWithIds.put(R.id.rl_wait_view, 10);
        sViewsWithIds.put(R.id.img_no_status, 11);
    }
    @NonNull
    private final RelativeLayout mboundView0;

    public ActGroupClassQzBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The count 12 sizes the array as slots 0 to 11, one slot for each view this binding
        // keeps.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private ActGroupClassQzBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each cast takes one slot. For example, imgBack gets slot 5 because R.id.img_back maps to
        // 5 above. A mismatched slot would give a field the wrong view or throw
        // ClassCastException.
        super(bindingComponent, root, 0
            , (ImageView) bindings[5]
            , (ImageView) bindings[11]
            , (View) bindings[2]
            , (RelativeLayout) bindings[1]
            , (RelativeLayout) bindings[4]
            , (RelativeLayout) bindings[3]
            , (RelativeLayout) bindings[10]
            , (TextView) bindings[7]
            , (TextView) bindings[9]
            , (TextView) bindings[6]
            , (TextView) bindings[8]
            );
        this.mboundView0 = (RelativeLayout) bindings[0];
        // Clears the tags the library used to find these two views, so no binding marker stays on
        // them.
        this.mboundView0.setTag(null);
        this.rlConnectView.setTag(null);
        // Stores this binding on the root view, so a later bind on the same view can find it.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces any pending flags with bit 0 alone, the only bit this binding uses. The
                // rebind request is made after the lock is released.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Reads under the same lock that invalidateAll and executeBindings use to write, so the
        // answer reflects their latest change.
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returns true for every id and stores nothing, because this layout has no variable to
        // hold the value.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With a local field count of 0 nothing is observed, so no field change ever triggers a
        // rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        // There are no expressions to evaluate, so a rebind only resets the flags, and
        // hasPendingBindings then returns false.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
