/*
 * Maps the code-scan login layout's views into fields and otherwise does no binding work. One tree
 * walk fills an 11-slot array: slot 0 is the root layout, and slots 1 to 10 come from the id
 * table. The constructor passes these slots to the parent class in its order. No observable fields
 * are tracked, the view model setter only stores its value, and a rebind pass just clears the
 * dirty mask.
 */
package com.sysavan.stugroup.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.sysavan.stugroup.R;

public class ActSmartLoginCodeBindingImpl extends ActSmartLoginCodeBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The slot numbers here must match the reads in the private constructor: for example, slot
        // 6 is the login image and slot 8 the refresh text.
        sViewsWithIds.put(R.id.rl_login_top, 1);
        sViewsWithIds.put(R.id.tv_login_time, 2);
        sViewsWithIds.put(R.id.tv_login_net_status, 3);
        sViewsWithIds.put(R.id.img_wifi_status, 4);
        sViewsWithIds.put(R.id.tv_welcome_tag, 5);
        sViewsWithIds.put(R.id.login_wx_img_code, 6);
        sViewsWithIds.put(R.id.refresh_icon, 7);
        sViewsWithIds.put(R.id.refresh_code, 8);
        sViewsWithIds.put(R.id.tv_tip_login, 9);
        sViewsWithIds.put(R.id.tv_tip_agreement, 10);
    }
    @NonNull
    private final android.widget.RelativeLayout rootLayout;

    public ActSmartLoginCodeBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 11 is the root plus the ten id-mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private ActSmartLoginCodeBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 means no observable slots, which is consistent with the empty onFieldChange.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[4]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.TextView) bindings[8]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.RelativeLayout) bindings[1]
            , (android.widget.TextView) bindings[3]
            , (com.sysavan.stugroup.ui.custom.TimeTextView) bindings[2]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[5]
            );
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is the only bit written after construction, so any nonzero mask means a pass
                // is due.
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
        // 3 is the view model's variable id, and any other id returns false.
        if (3 == variableId) {
            setViewmodel((com.sysavan.stugroup.viewmodel.login.LoginSmartCodeViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewmodel(@Nullable com.sysavan.stugroup.viewmodel.login.LoginSmartCodeViewModel Viewmodel) {
        // Only stores the value: no dirty bit is set, no change is announced and no rebind is
        // requested, so nothing on screen changes.
        this.mViewmodel = Viewmodel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Nothing is bound from the view model, so a pass only resets the mask.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    /**
     * Starts with all bits set, and the constructor's invalidateAll narrows the mask to 0x2.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
