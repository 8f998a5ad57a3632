/*
 * Concrete binding for act_vip_price that finds its nine id'd views and accepts one variable, but
 * binds no expressions. mapBindings fills a 10-slot array from the root, and the private
 * constructor casts each slot into the parent's fields. setVariable and setViewModel only store
 * the view model. The dirty-flag methods then track whether a binding pass is due, and
 * executeBindings simply clears the flags.
 */
package com.sysavan.stugroup.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.sysavan.stugroup.R;

public class ActVipPriceBindingImpl extends ActVipPriceBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Slot 0 belongs to the root, so the nine ids take slots 1 to 9. The map turns a view id
        // into its slot index.
        sViewsWithIds.put(R.id.img_back, 1);
        sViewsWithIds.put(R.id.rl_bg, 2);
        sViewsWithIds.put(R.id.charge_user_poster, 3);
        sViewsWithIds.put(R.id.charge_user_name, 4);
        sViewsWithIds.put(R.id.charge_tip1, 5);
        sViewsWithIds.put(R.id.vipPrice1, 6);
        sViewsWithIds.put(R.id.vipPrice2, 7);
        sViewsWithIds.put(R.id.vipPrice3, 8);
        sViewsWithIds.put(R.id.vipPrice4, 9);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public ActVipPriceBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 10 slots are the root plus nine ids. An id missing from the tree leaves a null slot.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private ActVipPriceBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the parent's parameter order, not slot order. For example, charge_tip1
        // at slot 5 comes first, and the four VipPriceView slots 6 to 9 go to vipPrice1 to
        // vipPrice4 in turn. A mismatched view type throws ClassCastException.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[4]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.RelativeLayout) bindings[2]
            , (com.sysavan.aistupaino.ui.custom.VipPriceView) bindings[6]
            , (com.sysavan.aistupaino.ui.custom.VipPriceView) bindings[7]
            , (com.sysavan.aistupaino.ui.custom.VipPriceView) bindings[8]
            , (com.sysavan.aistupaino.ui.custom.VipPriceView) bindings[9]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        // Clears the tag the inflated root carried.
        this.mboundView0.setTag(null);
        // Links this binding to the root view so later lookups from it return this instance.
        setRootTag(root);
        // Schedules the first binding pass, even though the flags start out fully set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Any nonzero value makes hasPendingBindings report work, so setting this one bit
                // is enough to force a pass.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // True from construction, because the flags start with every bit set. It returns to false
        // only after executeBindings runs.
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
        // Variable id 2 is the only id accepted. Its value is cast to ChargeCenterViewModel, so an
        // object of another type throws ClassCastException. Any other id is left unset and
        // reported with false.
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
        // Only stores the reference. It neither notifies listeners nor requests a rebind, and
        // executeBindings reads nothing from the field, so the views do not change when it is set.
        this.mViewModel = ViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so nothing changes here.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // No expression reads the view model, so a binding pass only resets the flags.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
