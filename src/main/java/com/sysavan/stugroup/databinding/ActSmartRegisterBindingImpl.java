/*
 * Fills the fields of ActSmartRegisterBinding from an inflated act_smart_register tree and runs
 * the minimal rebind cycle that layout needs. mapBindings walks the root, placing the root in slot
 * 0 and each view listed in sViewsWithIds in its slot from 1 to 15. The private constructor then
 * casts those slots into the parent's fields. With no variables, includes or observed fields, the
 * dirty flag only records that a pass is due, and executeBindings just clears it.
 */
package com.sysavan.stugroup.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sysavan.stugroup.R;

public class ActSmartRegisterBindingImpl extends ActSmartRegisterBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // No included layouts, so there are no nested bindings to manage.
        sIncludes = null;
        // Slot numbers here must agree with the casts in the private constructor. For example,
        // clear_et_counter is slot 10 and becomes clearEtCounter.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.rl_login_top, 1);
        sViewsWithIds.put(R.id.tv_login_time, 2);
        sViewsWithIds.put(R.id.tv_login_net_status, 3);
        sViewsWithIds.put(R.id.img_wifi_status, 4);
        sViewsWithIds.put(R.id.rl_forget_top, 5);
        sViewsWithIds.put(R.id.img_forget_back, 6);
        sViewsWithIds.put(R.id.tv_forget_time, 7);
        sViewsWithIds.put(R.id.img_forget_status, 8);
        sViewsWithIds.put(R.id.tv_welcome_tag, 9);
        sViewsWithIds.put(R.id.clear_et_counter, 10);
        sViewsWithIds.put(R.id.rl_check_code, 11);
        sViewsWithIds.put(R.id.et_check_code, 12);
        sViewsWithIds.put(R.id.tv_get_code, 13);
        sViewsWithIds.put(R.id.tv_to_check_pwd, 14);
        sViewsWithIds.put(R.id.ll_to_login, 15);
    }
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public ActSmartRegisterBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 16 slots: the root plus fifteen ids. Views missing from the tree leave their slots null.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }
    private ActSmartRegisterBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The argument order follows the parent constructor. tv_login_time in slot 2 becomes
        // tvLoginTime, the thirteenth argument; tv_forget_time in slot 7 becomes tvForgetTime, the
        // tenth.
        super(bindingComponent, root, 0
            , (com.sysavan.stugroup.ui.custom.ClearEditText) bindings[10]
            , (android.widget.EditText) bindings[12]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.LinearLayout) bindings[15]
            , (android.widget.RelativeLayout) bindings[11]
            , (android.widget.RelativeLayout) bindings[5]
            , (android.widget.RelativeLayout) bindings[1]
            , (com.sysavan.stugroup.ui.custom.TimeTextView) bindings[7]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[3]
            , (com.sysavan.stugroup.ui.custom.TimeTextView) bindings[2]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[9]
            );
        // The root is kept in its own field because no parent field takes slot 0.
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        // Drops the tag the root carried from the layout file once mapping has read it.
        this.mboundView0.setTag(null);
        // Stores this binding on the root view, so later lookups from that view return it.
        setRootTag(root);
        // Starts the first pass: the flags go from all ones to 0x1 and a rebind is scheduled.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites rather than ORs, which is enough with a single flag bit.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Checked under the lock shared with invalidateAll and executeBindings.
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
        // Nothing is observed, so changes never mark this binding dirty.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing the flag is the whole pass, because no expressions write to the views.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
