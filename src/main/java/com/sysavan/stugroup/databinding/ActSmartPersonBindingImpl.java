/*
 * Connects an inflated act_smart_person tree to the fields declared by ActSmartPersonBinding. The
 * public constructor has mapBindings walk the root view and fill a 13-slot array, using
 * sViewsWithIds to put each id-bearing view in a fixed slot. The private constructor then casts
 * each slot into the parent's fields. The layout has no variables or observed fields, so the
 * dirty-flag cycle just sets a bit in invalidateAll, requests a rebind and clears the bit in
 * executeBindings.
 */
package com.sysavan.stugroup.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sysavan.stugroup.R;

public class ActSmartPersonBindingImpl extends ActSmartPersonBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // No layouts are included, so mapBindings creates no nested bindings.
        sIncludes = null;
        // Maps view ids to slots in the bindings array. Slot 0 is kept for the root, so the ids
        // fill slots 1 to 12.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.rl_person_top, 1);
        sViewsWithIds.put(R.id.img_forget_back, 2);
        sViewsWithIds.put(R.id.tv_forget_time, 3);
        sViewsWithIds.put(R.id.img_wifi_status, 4);
        sViewsWithIds.put(R.id.rl_user_info, 5);
        sViewsWithIds.put(R.id.img_header, 6);
        sViewsWithIds.put(R.id.img_net_arrow, 7);
        sViewsWithIds.put(R.id.rl_accout_name, 8);
        sViewsWithIds.put(R.id.tv_user_name, 9);
        sViewsWithIds.put(R.id.img_accout_name_arrow, 10);
        sViewsWithIds.put(R.id.rl_update_pwd, 11);
        sViewsWithIds.put(R.id.img_pwd_arrow, 12);
    }
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public ActSmartPersonBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The array is built inside the this(...) argument because Java requires the constructor
        // call to come first. Its size of 13 is the root slot plus 12 ids. An id missing from the
        // inflated tree leaves its slot null.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private ActSmartPersonBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts follow the parent's parameter order, not slot order. For example, rl_user_info
        // sits in slot 5 and becomes rlUserInfo, the tenth argument. The local field count is 0
        // because nothing is observed.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[10]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.ImageView) bindings[12]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.RelativeLayout) bindings[8]
            , (android.widget.RelativeLayout) bindings[1]
            , (android.widget.RelativeLayout) bindings[11]
            , (android.widget.RelativeLayout) bindings[5]
            , (com.sysavan.stugroup.ui.custom.TimeTextView) bindings[3]
            , (android.widget.TextView) bindings[9]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        // Clears the tag the root carried from the layout file, which mapBindings has already
        // read.
        this.mboundView0.setTag(null);
        // Records this binding on the root view, so a later lookup from that view returns this
        // instance instead of mapping again.
        setRootTag(root);
        // Lowers the flags from all ones to 0x1 and schedules the first pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Any nonzero value means a pass is pending. 0x1 is the only bit used, because
                // there are no variables.
                mDirtyFlags = 0x1L;
        }
        // Schedules executeBindings for later rather than running it here.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Reads under the same lock that invalidateAll and executeBindings write under.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // There are no variables, so both arguments are ignored and true is returned for any id.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, so no field change ever marks this binding dirty.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing the flag is the whole pass, because the layout has no expressions to write
            // to the views.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
