/*
 * Connects the to_sdk layout to the fields of ToSdkLayoutBinding. There are no includes, and
 * mapBindings puts the root in slot 0 and eight id-mapped views in slots 1 to 8. The root is
 * passed up as the public rlAll field rather than kept in a private field. A rebind only clears
 * the dirty flag, because no values are bound.
 */
package com.sysavan.stugroup.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

@SuppressWarnings("unchecked")
public class ToSdkLayoutBindingImpl extends ToSdkLayoutBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // No included layouts, so no slot is taken by a child binding.
        sIncludes = null;
        // Each id is given the slot that the private constructor reads. For example, btn_ok goes
        // to slot 8, which is passed as btnOk.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.sysavan.stugroup.R.id.rl_sdk, 1);
        sViewsWithIds.put(com.sysavan.stugroup.R.id.countdown, 2);
        sViewsWithIds.put(com.sysavan.stugroup.R.id.tvSchoolName, 3);
        sViewsWithIds.put(com.sysavan.stugroup.R.id.rl_video_pager, 4);
        sViewsWithIds.put(com.sysavan.stugroup.R.id.video_view, 5);
        sViewsWithIds.put(com.sysavan.stugroup.R.id.tv_close_video, 6);
        sViewsWithIds.put(com.sysavan.stugroup.R.id.img_guide_bg, 7);
        sViewsWithIds.put(com.sysavan.stugroup.R.id.btn_ok, 8);
    }

    public ToSdkLayoutBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 9 slots: the root at 0 plus the eight mapped ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private ToSdkLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the superclass parameter order. rlAll takes slot 0, the root itself,
        // and rlSdk takes slot 1. The 0 means no observable fields.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[8]
            , (android.widget.TextView) bindings[2]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.RelativeLayout) bindings[0]
            , (android.widget.RelativeLayout) bindings[1]
            , (android.widget.RelativeLayout) bindings[4]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[3]
            , (android.widget.VideoView) bindings[5]
            );
        // The root is reached through rlAll, so its tag is cleared there before the binding is
        // stored on the root.
        rlAll.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0 is the only dirty marker, and the field starts with all bits set.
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
        // No variables exist, so any id is accepted and nothing is stored.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing the flag under the lock is the whole pass, since this layout binds no
            // values.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
