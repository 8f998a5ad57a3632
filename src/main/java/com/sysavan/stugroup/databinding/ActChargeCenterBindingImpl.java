/*
 * Concrete binding for act_charge_center. A static table assigns each identified view a slot,
 * mapBindings fills a sixteen-slot array from the root, and the constructor hands those slots to
 * the abstract parent's fields. A single dirty flag marks pending work: invalidateAll sets it and
 * asks for a rebind, and executeBindings only clears it. setVariable accepts only the viewModel
 * variable.
 */
package com.sysavan.stugroup.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.sysavan.stugroup.R;

public class ActChargeCenterBindingImpl extends ActChargeCenterBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its slot in the bindings array. Slot 0 is left for the root layout, so
     * the fifteen ids take slots 1 to 15.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.countdown, 1);
        sViewsWithIds.put(R.id.rl_one_level_top, 2);
        sViewsWithIds.put(R.id.img_back, 3);
        sViewsWithIds.put(R.id.tv_one_level_name, 4);
        sViewsWithIds.put(R.id.tv_one_time, 5);
        sViewsWithIds.put(R.id.img_wifi_status, 6);
        sViewsWithIds.put(R.id.rl_bg, 7);
        sViewsWithIds.put(R.id.topBar, 8);
        sViewsWithIds.put(R.id.charge_user_poster, 9);
        sViewsWithIds.put(R.id.charge_user_name, 10);
        sViewsWithIds.put(R.id.charge_tip1, 11);
        sViewsWithIds.put(R.id.charge_count, 12);
        sViewsWithIds.put(R.id.charge_tip2, 13);
        sViewsWithIds.put(R.id.charge_history, 14);
        sViewsWithIds.put(R.id.pay_code, 15);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public ActChargeCenterBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 16 is the array size: the root in slot 0 plus the fifteen identified views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }
    /**
     * Each argument is cast from the slot that sViewsWithIds gave its id. For example, chargeCount
     * takes bindings[12] because R.id.charge_count was put at 12, so the table and this list must
     * change together.
     */
    private ActChargeCenterBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[10]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.TextView) bindings[1]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.ImageView) bindings[15]
            , (android.widget.RelativeLayout) bindings[7]
            , (android.widget.RelativeLayout) bindings[2]
            , (android.widget.RelativeLayout) bindings[8]
            , (android.widget.TextView) bindings[4]
            , (com.sysavan.stugroup.ui.custom.TimeTextView) bindings[5]
            );
        // Slot 0 holds the root RelativeLayout, which has no field in the parent class.
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Stores this binding on the root view so it can be found again from that view.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Any nonzero value means work is pending. hasPendingBindings and executeBindings
                // only test or clear the whole value, not single bits.
                mDirtyFlags = 0x2L;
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
        // 2 is the generated id of the viewModel variable
        if (2 == variableId) {
            setViewModel((com.sysavan.stugroup.viewmodel.ChargeCenterViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.sysavan.stugroup.viewmodel.ChargeCenterViewModel ViewModel) {
        // Only stores the model; it sets no dirty flag and requests no rebind.
        this.mViewModel = ViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked, which matches the local field count of 0 passed to the
        // parent.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
