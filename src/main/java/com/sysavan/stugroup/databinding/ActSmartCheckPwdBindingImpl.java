/*
 * Concrete binding for ActSmartCheckPwdBinding. A static table gives each of thirteen view ids a
 * slot, and mapBindings fills a 14-slot array from the inflated tree. The private constructor then
 * casts the slots into the thirteen parent fields and keeps slot 0 as the root RelativeLayout.
 * mDirtyFlags, guarded by the object's lock, tracks whether a rebind is pending; with no variables
 * or observed fields, executeBindings only resets it.
 */
package com.sysavan.stugroup.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sysavan.stugroup.R;

public class ActSmartCheckPwdBindingImpl extends ActSmartCheckPwdBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Slots start at 1 because slot 0 belongs to the root. For example, R.id.clear_et_counter
        // gets slot 10, which becomes the first view argument, clearEtCounter.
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
        sViewsWithIds.put(R.id.clear_et_pwd, 11);
        sViewsWithIds.put(R.id.tv_login_app, 12);
        sViewsWithIds.put(R.id.ll_rigester_counter, 13);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout rootLayout;

    public ActSmartCheckPwdBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 14 is the highest slot, 13, plus one for the root.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }
    private ActSmartCheckPwdBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Order follows the parent constructor's parameters, not the slot numbers: slots 10 and 11
        // come first and slot 1 comes eighth.
        super(bindingComponent, root, 0
            , (com.sysavan.stugroup.ui.custom.ClearEditText) bindings[10]
            , (com.sysavan.stugroup.ui.custom.ClearEditText) bindings[11]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.LinearLayout) bindings[13]
            , (android.widget.RelativeLayout) bindings[5]
            , (android.widget.RelativeLayout) bindings[1]
            , (com.sysavan.stugroup.ui.custom.TimeTextView) bindings[7]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[3]
            , (com.sysavan.stugroup.ui.custom.TimeTextView) bindings[2]
            , (android.widget.TextView) bindings[9]
            );
        // Slot 0 is the root RelativeLayout; its tag is cleared before setRootTag registers this
        // binding on root.
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Leaves the binding dirty, so a rebind is scheduled right away.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // An assignment, not an OR: any bits set before become just 0x1.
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
            // Ignores both arguments and returns true for every id.
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returning false means a field change never triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // After this, hasPendingBindings returns false until the next invalidateAll.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
