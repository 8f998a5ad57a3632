/*
 * Concrete binding for act_introduce_video. The constructor has mapBindings walk the inflated tree
 * into a 17-slot array, casts each slot to the view type its field needs, and hands the views to
 * the base constructor. There are no variables and no observed fields, so one dirty bit, 0x1,
 * tracks whether a rebind is pending, and executeBindings only clears it. invalidateAll,
 * hasPendingBindings and executeBindings share mDirtyFlags under the instance lock.
 */
package com.sysavan.stugroup.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.sysavan.stugroup.R;

public class ActIntroduceVideoBindingImpl extends ActIntroduceVideoBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.rl_forget_top, 1);
        sViewsWithIds.put(R.id.img_forget_back, 2);
        sViewsWithIds.put(R.id.tv_forget_time, 3);
        sViewsWithIds.put(R.id.rlItemDetailBody1, 4);
        sViewsWithIds.put(R.id.img_course_flag1, 5);
        sViewsWithIds.put(R.id.rlItemDetailBody2, 6);
        sViewsWithIds.put(R.id.img_course_flag2, 7);
        sViewsWithIds.put(R.id.rlItemDetailBody3, 8);
        sViewsWithIds.put(R.id.img_course_flag3, 9);
        sViewsWithIds.put(R.id.rlItemDetailBody4, 10);
        sViewsWithIds.put(R.id.img_course_flag4, 11);
        sViewsWithIds.put(R.id.rl_video_pager, 12);
        sViewsWithIds.put(R.id.video_view, 13);
        sViewsWithIds.put(R.id.tv_close_video, 14);
        sViewsWithIds.put(R.id.img_guide_bg, 15);
        sViewsWithIds.put(R.id.btn_ok, 16);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public ActIntroduceVideoBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
    }
    private ActIntroduceVideoBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes 0 observable slots, then the views in the base class's alphabetical parameter
        // order rather than slot order. For example, btnOk is slot 16 but comes first.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[16]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.ImageView) bindings[11]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[15]
            , (android.widget.RelativeLayout) bindings[1]
            , (android.widget.RelativeLayout) bindings[4]
            , (android.widget.RelativeLayout) bindings[6]
            , (android.widget.RelativeLayout) bindings[8]
            , (android.widget.RelativeLayout) bindings[10]
            , (android.widget.RelativeLayout) bindings[12]
            , (android.widget.TextView) bindings[14]
            , (com.sysavan.stugroup.ui.custom.TimeTextView) bindings[3]
            , (android.widget.VideoView) bindings[13]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        // Clears the layout's tag on the root before setRootTag records this binding on the root
        // view, so later lookups of the view's binding find this object.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Sets the single dirty bit and schedules the first rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Reads under the same lock that invalidateAll and executeBindings write under, so a
            // rebind requested on another thread is seen here.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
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
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
