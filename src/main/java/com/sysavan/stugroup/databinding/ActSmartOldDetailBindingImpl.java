/*
 * Concrete binding for act_smart_old_detail that collects the views into an array through an
 * id-to-slot table and passes them to the abstract base constructor. Slots 0 and 1 are filled
 * without table entries: slot 0 becomes rlAll and slot 1 is kept privately. Both have their tags
 * cleared during construction. With no variables or observed fields, rebind tracking is one dirty
 * flag that invalidateAll sets and executeBindings clears.
 */
package com.sysavan.stugroup.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.sysavan.stugroup.R;

public class ActSmartOldDetailBindingImpl extends ActSmartOldDetailBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Null because no included layout here gets its own binding; includeEmptyBody is mapped as
        // a plain view.
        sIncludes = null;
        // Table slots start at 2, because slots 0 and 1 are filled by mapBindings without an id
        // entry.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.includeEmptyBody, 2);
        sViewsWithIds.put(R.id.rl_one_level_top, 3);
        sViewsWithIds.put(R.id.img_back, 4);
        sViewsWithIds.put(R.id.tv_one_level_name, 5);
        sViewsWithIds.put(R.id.rl_collect_status, 6);
        sViewsWithIds.put(R.id.img_collect_status, 7);
        sViewsWithIds.put(R.id.tv_collect_status, 8);
        sViewsWithIds.put(R.id.img_wifi_status, 9);
        sViewsWithIds.put(R.id.rlMidiStatus, 10);
        sViewsWithIds.put(R.id.imgMidiStatus, 11);
        sViewsWithIds.put(R.id.tvMidiStatus, 12);
        sViewsWithIds.put(R.id.swipeRefresh_smart_detail, 13);
        sViewsWithIds.put(R.id.rc_smart_detail, 14);
        sViewsWithIds.put(R.id.rl_video_pager, 15);
        sViewsWithIds.put(R.id.video_view, 16);
        sViewsWithIds.put(R.id.tv_close_video, 17);
        sViewsWithIds.put(R.id.img_guide_bg, 18);
        sViewsWithIds.put(R.id.btn_ok, 19);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView1;

    public ActSmartOldDetailBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Allocates 20 slots: 18 from the table (2 to 19) plus slots 0 and 1. A new id'd view
        // needs both a table entry and a larger count.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds));
    }
    private ActSmartOldDetailBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base parameter order: btnOk comes first and is slot 19
        // (R.id.btn_ok), and rlAll is slot 0. Zero local fields means nothing is observed.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[19]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.ImageView) bindings[18]
            , (android.widget.ImageView) bindings[11]
            , (android.widget.ImageView) bindings[9]
            , (android.view.View) bindings[2]
            , (com.yanzhenjie.recyclerview.SwipeRecyclerView) bindings[14]
            , (android.widget.RelativeLayout) bindings[0]
            , (android.widget.RelativeLayout) bindings[6]
            , (android.widget.RelativeLayout) bindings[10]
            , (android.widget.RelativeLayout) bindings[3]
            , (android.widget.RelativeLayout) bindings[15]
            , (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[13]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[5]
            , (android.widget.VideoView) bindings[16]
            );
        // Slot 1 has no public field; like rlAll it has its tag cleared after mapping.
        this.mboundView1 = (android.widget.RelativeLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.rlAll.setTag(null);
        // Attaches this binding to root as a tag so it can be found again from the same view.
        setRootTag(root);
        // Sets the dirty flag and schedules a pass, so executeBindings runs at least once.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // The dirty flag is only touched while holding the lock on this binding.
        synchronized(this) {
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
        // The layout has no variables; nothing is stored, and true is returned for any id.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observed fields, so a change notification never triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // No expressions to evaluate; clearing the flag is the whole pass.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
