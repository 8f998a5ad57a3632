/*
 * Wires an inflated act_smart_pic_portriat tree into ActSmartPicPortriatBinding and manages one
 * nested binding for an included layout. mapBindings fills 13 slots: the root in slot 0, the
 * included setting_background_layout as a SettingBackgroundLayoutBinding in slot 1, and id-bearing
 * views in slots 2 to 12. Invalidation, pending checks, the lifecycle owner and executeBindings
 * are each forwarded to that nested binding. This keeps it refreshing with the parent, even though
 * the parent binds no data of its own.
 */
package com.sysavan.stugroup.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sysavan.stugroup.R;

public class ActSmartPicPortriatBindingImpl extends ActSmartPicPortriatBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Sized 13 to match the bindings array. setIncludes(0, ...) says the view in slot 0 holds
        // the include named setting_background_layout, whose binding goes to slot 1 and is built
        // from R.layout.setting_background_layout.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(13);
        sIncludes.setIncludes(0, 
            new String[] {"setting_background_layout"},
            new int[] {1},
            new int[] {com.sysavan.stugroup.R.layout.setting_background_layout});
        // Id slots start at 2, because slots 0 and 1 are taken by the root and the include.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.rec_imgs, 2);
        sViewsWithIds.put(R.id.left_btn, 3);
        sViewsWithIds.put(R.id.right_btn, 4);
        sViewsWithIds.put(R.id.t_index, 5);
        sViewsWithIds.put(R.id.rl_bottom, 6);
        sViewsWithIds.put(R.id.hide_pic, 7);
        sViewsWithIds.put(R.id.rl_bootom_rec, 8);
        sViewsWithIds.put(R.id.rec, 9);
        sViewsWithIds.put(R.id.rl_tool, 10);
        sViewsWithIds.put(R.id.back, 11);
        // This id constant comes from androidx.media's R class rather than the app's, and the
        // lookup uses whatever integer it holds.
        sViewsWithIds.put(androidx.media.R.id.title, 12);
    }
    @NonNull
    private final com.sysavan.stugroup.databinding.SettingBackgroundLayoutBinding mboundView1;

    public ActSmartPicPortriatBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 13 slots: the root, one include and eleven ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private ActSmartPicPortriatBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 0, the root, is passed as rlAll, so the root is reachable as a named field rather
        // than a private one.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[11]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.Button) bindings[3]
            , (com.sysavan.stugroup.ui.custom.PicSpeedRecycle) bindings[9]
            , (androidx.recyclerview.widget.RecyclerView) bindings[2]
            , (android.widget.Button) bindings[4]
            , (android.widget.RelativeLayout) bindings[0]
            , (android.widget.RelativeLayout) bindings[8]
            , (android.widget.RelativeLayout) bindings[6]
            , (android.widget.RelativeLayout) bindings[10]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[12]
            );
        // The include's slot holds a binding object, not a view, so it is cast to
        // SettingBackgroundLayoutBinding.
        this.mboundView1 = (com.sysavan.stugroup.databinding.SettingBackgroundLayoutBinding) bindings[1];
        // Registers the included binding as a child, so a rebind it requests is routed through
        // this binding.
        setContainedBinding(this.mboundView1);
        // Clears the root's layout-file tag after mapping; rlAll is that root.
        this.rlAll.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        // Invalidating only the parent would leave the included views stale, so the child is
        // marked dirty too before the rebind is requested.
        mboundView1.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the included layout counts as pending here, so callers that wait on this
        // also wait for the child.
        if (mboundView1.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            // There are no variables, so both arguments are ignored and true is returned for any
            // id.
            return variableSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The included binding gets the same owner, so anything it observes follows the parent's
        // lifecycle.
        mboundView1.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observed fields, so it returns false and nothing triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clears its own flag first; there are no expressions to apply here.
            mDirtyFlags = 0;
        }
        // Runs the included binding's pending work in the same pass, so both layouts finish
        // together.
        executeBindingsOn(mboundView1);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
