/*
 * Concrete binding for the settings layout, with no variables and no observed fields. mapBindings
 * fills a 19-slot array using the static id table, and the constructor passes the 18 view slots to
 * the base class in its field order. The root layout sits in slot 0. Its single dirty bit only
 * keeps hasPendingBindings true until executeBindings clears it; no view is ever updated from
 * data.
 */
package com.sysavan.stugroup.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.sysavan.stugroup.R;

public class ActSmartSettingBindingImpl extends ActSmartSettingBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Ids map to slots 1 through 18; slot 0 is the root, which is read separately in the
        // constructor.
        sViewsWithIds.put(R.id.rl_forget_top, 1);
        sViewsWithIds.put(R.id.img_forget_back, 2);
        sViewsWithIds.put(R.id.tv_forget_time, 3);
        sViewsWithIds.put(R.id.img_wifi_status, 4);
        sViewsWithIds.put(R.id.rlSetInput, 5);
        sViewsWithIds.put(R.id.tvSetInput, 6);
        sViewsWithIds.put(R.id.imgSetInput, 7);
        sViewsWithIds.put(R.id.rl_user_status, 8);
        sViewsWithIds.put(R.id.tv_user_name, 9);
        sViewsWithIds.put(R.id.img_user_arrow, 10);
        sViewsWithIds.put(R.id.rlPrivatePolicy, 11);
        sViewsWithIds.put(R.id.imgPrivatePolicy, 12);
        sViewsWithIds.put(R.id.rlSetPush, 13);
        sViewsWithIds.put(R.id.scSetPush, 14);
        sViewsWithIds.put(R.id.rl_version_status, 15);
        sViewsWithIds.put(R.id.tv_version_name, 16);
        sViewsWithIds.put(R.id.img_version_arrow, 17);
        sViewsWithIds.put(R.id.rl_out_login, 18);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    private long mDirtyFlags = -1L;

    public ActSmartSettingBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
    }
    private ActSmartSettingBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 means no observable fields are registered. Slots are cast in the base
        // constructor's parameter order, not in slot order; for example the first argument is slot
        // 2, the back image.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[12]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.ImageView) bindings[17]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.RelativeLayout) bindings[1]
            , (android.widget.RelativeLayout) bindings[18]
            , (android.widget.RelativeLayout) bindings[11]
            , (android.widget.RelativeLayout) bindings[5]
            , (android.widget.RelativeLayout) bindings[13]
            , (android.widget.RelativeLayout) bindings[8]
            , (android.widget.RelativeLayout) bindings[15]
            , (androidx.appcompat.widget.SwitchCompat) bindings[14]
            , (com.sysavan.stugroup.ui.custom.TimeTextView) bindings[3]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[16]
            );
        // Slot 0 is the root RelativeLayout; its tag is cleared before setRootTag links this
        // binding to it.
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Schedules the first, empty binding pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // One bit is enough, because nothing else is tracked.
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
        boolean variableSet = true;
        // Accepts every id without storing anything, because no variable exists to set.
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, so change notifications are never handled here.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Resetting the flag is all the pass does; hasPendingBindings then returns false.
            mDirtyFlags = 0;
        }
    }
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
