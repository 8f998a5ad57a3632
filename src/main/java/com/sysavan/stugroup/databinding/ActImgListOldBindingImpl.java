/*
 * Concrete binding for act_img_list_old. It pulls ten views out of the tree in one pass, hands
 * nine to the base class's fields and keeps the root privately. The dirty flag drives rebinding,
 * but with no variables or observed fields, a rebind only clears it.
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
import androidx.recyclerview.widget.RecyclerView;

import com.sysavan.stugroup.R;

public class ActImgListOldBindingImpl extends ActImgListOldBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps nine view ids to slots 1 to 9. Slot 0 is the root and has no entry.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.rl_one_level_top, 1);
        sViewsWithIds.put(R.id.img_back, 2);
        sViewsWithIds.put(R.id.tv_one_level_name, 3);
        sViewsWithIds.put(R.id.rl_collect_status, 4);
        sViewsWithIds.put(R.id.img_collect_status, 5);
        sViewsWithIds.put(R.id.tv_collect_status, 6);
        sViewsWithIds.put(R.id.img_wifi_status, 7);
        sViewsWithIds.put(R.id.rlImageList, 8);
        sViewsWithIds.put(R.id.recycler_img_list_old, 9);
    }
    @NonNull
    private final RelativeLayout mboundView0;

    public ActImgListOldBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The count 10 sizes the array as slots 0 to 9, matching the root plus the nine mapped
        // views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private ActImgListOldBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each cast takes the slot its id maps to. For example, recyclerImgListOld is slot 9 from
        // R.id.recycler_img_list_old. A wrong index would give the wrong view or throw
        // ClassCastException.
        super(bindingComponent, root, 0
            , (ImageView) bindings[2]
            , (ImageView) bindings[5]
            , (ImageView) bindings[7]
            , (RecyclerView) bindings[9]
            , (RelativeLayout) bindings[4]
            , (RelativeLayout) bindings[8]
            , (RelativeLayout) bindings[1]
            , (TextView) bindings[6]
            , (TextView) bindings[3]
            );
        this.mboundView0 = (RelativeLayout) bindings[0];
        // Clears the root's binding tag, which the library used to find it.
        this.mboundView0.setTag(null);
        // Stores this binding on the root view so a later bind on the same view can find it.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Resets the flags to bit 0 alone, then requests a rebind after leaving the lock.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Reads under the lock that writers use, so it reflects the latest invalidateAll or
            // executeBindings call.
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returns true for every id and keeps no value, because the layout has no variables.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With no observed fields, this never asks for a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        // Clearing the flags is all a rebind does here, and afterward hasPendingBindings returns
        // false.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
