/*
 * Concrete binding for act_introduce_list. It fetches eight views from the tree once, passes seven
 * to the base class's fields and keeps the root privately. The dirty flag drives rebinding, and
 * since the layout has no variables or observed fields, a rebind only clears it.
 */
package com.sysavan.stugroup.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.sysavan.stugroup.R;
import com.sysavan.stugroup.ui.custom.TimeTextView;

public class ActIntroduceListBindingImpl extends ActIntroduceListBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps seven ids to slots 1 to 7. The root takes slot 0 without an id entry.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.rl_forget_top, 1);
        sViewsWithIds.put(R.id.img_forget_back, 2);
        sViewsWithIds.put(R.id.tv_forget_time, 3);
        sViewsWithIds.put(R.id.rl_img_intruduce, 4);
        sViewsWithIds.put(R.id.rl_tx, 5);
        sViewsWithIds.put(R.id.rl_sdk_intruduce, 6);
        sViewsWithIds.put(R.id.rl_tx_sdk_intruduce, 7);
    }
    @NonNull
    private final RelativeLayout mboundView0;

    public ActIntroduceListBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The count 8 sizes the array as slots 0 to 7.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private ActIntroduceListBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The argument order must match the base constructor. For example, rlSdkIntruduce takes
        // slot 6 and rlTx takes slot 5, even though rlTx comes first in the map. A swap would give
        // a field the wrong view.
        super(bindingComponent, root, 0
            , (ImageView) bindings[2]
            , (RelativeLayout) bindings[1]
            , (RelativeLayout) bindings[4]
            , (RelativeLayout) bindings[6]
            , (RelativeLayout) bindings[5]
            , (RelativeLayout) bindings[7]
            , (TimeTextView) bindings[3]
            );
        this.mboundView0 = (RelativeLayout) bindings[0];
        // Clears the tag the library used to find the root.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Marks the binding dirty and schedules its first pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets bit 0 alone and requests a rebind once the lock is released.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Accepts every id without storing anything, because the layout has no variables.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No field is observed, so this never triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        // The pass only zeroes the flags, and hasPendingBindings then reports false.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
