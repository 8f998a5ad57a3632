/*
 * Concrete binding for act_smart_main that finds the layout's views and hands them to the abstract
 * base constructor. A static table maps each view id to a slot in an array that mapBindings fills
 * from the root view. The slots are then cast in the base constructor's parameter order. The
 * layout declares no variables and no observed fields, so all rebind bookkeeping is one dirty flag
 * that is set on invalidation and cleared when bindings run.
 */
package com.sysavan.stugroup.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.sysavan.stugroup.R;

public class ActSmartMainBindingImpl extends ActSmartMainBinding  {

    /**
     * Null because no included layout in act_smart_main gets a binding of its own.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each view id to its slot in the bindings array; slots run 1 to 23, and slot 0 has
        // no entry because it is read separately as mboundView0.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.rl_main_top, 1);
        sViewsWithIds.put(R.id.rlClassTitle, 2);
        sViewsWithIds.put(R.id.recyclerClassTitle, 3);
        sViewsWithIds.put(R.id.rlSearchSmart, 4);
        sViewsWithIds.put(R.id.rlClassStatus, 5);
        sViewsWithIds.put(R.id.viewClassStatus, 6);
        sViewsWithIds.put(R.id.tvClassStatus, 7);
        sViewsWithIds.put(R.id.rl_charge_center, 8);
        sViewsWithIds.put(R.id.img_coin_tag, 9);
        sViewsWithIds.put(R.id.img_text_vip, 10);
        sViewsWithIds.put(R.id.rlMidiStatus, 11);
        sViewsWithIds.put(R.id.imgMidiStatus, 12);
        sViewsWithIds.put(R.id.tvMidiStatus, 13);
        sViewsWithIds.put(R.id.rl_mian_body, 14);
        sViewsWithIds.put(R.id.swipeRefresh_main, 15);
        sViewsWithIds.put(R.id.recyclerView, 16);
        sViewsWithIds.put(R.id.rl_main_bottom, 17);
        sViewsWithIds.put(R.id.rl_wrok_collection, 18);
        sViewsWithIds.put(R.id.rl_my_purchase, 19);
        sViewsWithIds.put(R.id.rl_my_collect, 20);
        sViewsWithIds.put(R.id.rl_guide_pager, 21);
        sViewsWithIds.put(R.id.rl_smart_setting, 22);
        sViewsWithIds.put(R.id.imgQZplay, 23);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    /**
     * mapBindings walks root and fills an array of 24 slots: 23 from sViewsWithIds plus slot 0.
     * Adding a view with an id means adding a table entry and raising this count.
     */
    public ActSmartMainBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 24, sIncludes, sViewsWithIds));
    }
    private ActSmartMainBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local fields means nothing is observed for changes. Casts follow the base parameter
        // order, not slot order: the first argument is slot 9, which the table gives to
        // R.id.img_coin_tag and the base stores as imgCoinTag.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[9]
            , (android.widget.ImageView) bindings[12]
            , (android.widget.ImageView) bindings[23]
            , (android.widget.ImageView) bindings[10]
            , (androidx.recyclerview.widget.RecyclerView) bindings[3]
            , (com.yanzhenjie.recyclerview.SwipeRecyclerView) bindings[16]
            , (android.widget.RelativeLayout) bindings[8]
            , (android.widget.RelativeLayout) bindings[5]
            , (android.widget.RelativeLayout) bindings[2]
            , (android.widget.RelativeLayout) bindings[21]
            , (android.widget.RelativeLayout) bindings[17]
            , (android.widget.RelativeLayout) bindings[1]
            , (android.widget.RelativeLayout) bindings[14]
            , (android.widget.RelativeLayout) bindings[11]
            , (android.widget.RelativeLayout) bindings[20]
            , (android.widget.RelativeLayout) bindings[19]
            , (android.widget.RelativeLayout) bindings[4]
            , (android.widget.RelativeLayout) bindings[22]
            , (android.widget.RelativeLayout) bindings[18]
            , (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[15]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[13]
            , (android.view.View) bindings[6]
            );
        // Slot 0 is the RelativeLayout without a table entry; its tag is cleared right after it is
        // read.
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Stores this binding as a tag on root so a later lookup on the same view can return it.
        setRootTag(root);
        // Marks the binding dirty and schedules a pass, so executeBindings runs at least once
        // after construction.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Flags are only read or written while holding the lock on this binding.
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
        // No variables exist for this layout, so nothing is stored, and true is returned for every
        // id.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With no observed fields there is nothing to react to, so no rebind is ever requested
        // from here.
        return false;
    }

    @Override
    protected void executeBindings() {
        // No expressions to evaluate; running bindings only clears the dirty flag, after which
        // hasPendingBindings reports false.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
