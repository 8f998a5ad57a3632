/*
 * Concrete binding for ActSmartDetailBinding that finds nineteen views with ids plus two
 * RelativeLayouts. mapBindings fills a 21-slot array where slot 0 is the root and slot 1 an inner
 * RelativeLayout, neither listed in sViewsWithIds. The private constructor passes the nineteen id
 * slots to the parent in its parameter order, keeps the two layouts privately, registers the
 * binding on root and marks it dirty. mDirtyFlags is the only state that changes: invalidateAll
 * sets it, hasPendingBindings reads it and executeBindings clears it, each inside
 * synchronized(this).
 */
package com.sysavan.stugroup.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sysavan.stugroup.R;

public class ActSmartDetailBindingImpl extends ActSmartDetailBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Ids start at slot 2, because slot 0 is the root and slot 1 is innerLayout. For example,
        // includeEmptyBody gets slot 2 and is passed as a plain View, the seventh argument.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.includeEmptyBody, 2);
        sViewsWithIds.put(R.id.rl_one_level_top, 3);
        sViewsWithIds.put(R.id.img_back, 4);
        sViewsWithIds.put(R.id.tv_one_level_name, 5);
        sViewsWithIds.put(R.id.rl_collect_status, 6);
        sViewsWithIds.put(R.id.img_collect_status, 7);
        sViewsWithIds.put(R.id.tv_collect_status, 8);
        sViewsWithIds.put(R.id.tv_one_time, 9);
        sViewsWithIds.put(R.id.img_wifi_status, 10);
        sViewsWithIds.put(R.id.rlMidiStatus, 11);
        sViewsWithIds.put(R.id.imgMidiStatus, 12);
        sViewsWithIds.put(R.id.tvMidiStatus, 13);
        sViewsWithIds.put(R.id.swipeRefresh_smart_detail, 14);
        sViewsWithIds.put(R.id.rc_smart_detail, 15);
        sViewsWithIds.put(R.id.rl_video_pager, 16);
        sViewsWithIds.put(R.id.video_view, 17);
        sViewsWithIds.put(R.id.tv_close_video, 18);
        sViewsWithIds.put(R.id.img_guide_bg, 19);
        sViewsWithIds.put(R.id.btn_ok, 20);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout rootLayout;
    @NonNull
    private final android.widget.RelativeLayout innerLayout;

    public ActSmartDetailBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 21 covers slots 0 to 20; R.id.btn_ok, at slot 20, is the highest.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 21, sIncludes, sViewsWithIds));
    }
    private ActSmartDetailBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // btnOk is slot 20 yet comes first, because arguments follow the parent's parameter order,
        // not the slot numbers.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[20]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.ImageView) bindings[19]
            , (android.widget.ImageView) bindings[12]
            , (android.widget.ImageView) bindings[10]
            , (android.view.View) bindings[2]
            , (com.yanzhenjie.recyclerview.SwipeRecyclerView) bindings[15]
            , (android.widget.RelativeLayout) bindings[6]
            , (android.widget.RelativeLayout) bindings[11]
            , (android.widget.RelativeLayout) bindings[3]
            , (android.widget.RelativeLayout) bindings[16]
            , (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[14]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[5]
            , (com.sysavan.stugroup.ui.custom.TimeTextView) bindings[9]
            , (android.widget.VideoView) bindings[17]
            );
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Slot 1 is kept only in this private field; the parent has no field for it.
        this.innerLayout = (android.widget.RelativeLayout) bindings[1];
        this.innerLayout.setTag(null);
        setRootTag(root);
        // Runs last, after both layouts and all nineteen views are stored.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // An assignment, not an OR: earlier bits collapse to 0x1.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from construction until executeBindings clears the flags.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            // No variable is stored; any id gives true.
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With zero observed fields, a change never asks for a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Resetting the flags is all a rebind does here.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
