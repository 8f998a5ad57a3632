/*
 * Binds a layout whose root is a RelativeLayout to nineteen child views that carry ids. It finds
 * them once through a static table that maps each id to a slot, then hands them to the superclass
 * constructor. The public constructor has mapBindings fill a 20-slot array, and the private
 * constructor casts each slot into place, tags the root and calls invalidateAll. mDirtyFlags is
 * the only state that changes: invalidateAll sets it, hasPendingBindings reads it and
 * executeBindings clears it, each under the object's lock. No variables or observed fields are
 * bound, so a rebind writes nothing into the views.
 */
package com.sysavan.stugroup.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sysavan.stugroup.R;

public class ActSSetInputBindingImpl extends ActSSetInputBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Maps each view id to its slot in the bindings array. Slot 0 is kept for the root, so ids
        // start at 1. For example, R.id.img_back goes to slot 2, which the private constructor
        // casts to ImageView and passes as the first view argument.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.rl_one_level_top, 1);
        sViewsWithIds.put(R.id.img_back, 2);
        sViewsWithIds.put(R.id.tv_one_level_name, 3);
        sViewsWithIds.put(R.id.tv_one_time, 4);
        sViewsWithIds.put(R.id.img_wifi_status, 5);
        sViewsWithIds.put(R.id.rl_push_setting, 6);
        sViewsWithIds.put(R.id.img_push_setting, 7);
        sViewsWithIds.put(R.id.tv_push_setting_logo, 8);
        sViewsWithIds.put(R.id.sc_midi_setting, 9);
        sViewsWithIds.put(R.id.sp_voice, 10);
        sViewsWithIds.put(R.id.sp_voice_img, 11);
        sViewsWithIds.put(R.id.sp_voice_t, 12);
        sViewsWithIds.put(R.id.sc_voice_setting, 13);
        sViewsWithIds.put(R.id.rl_midi_list, 14);
        sViewsWithIds.put(R.id.tv_midi_devices_tag, 15);
        sViewsWithIds.put(R.id.recycler_devices_list, 16);
        sViewsWithIds.put(R.id.rl_midi_empty, 17);
        sViewsWithIds.put(R.id.refresh_icon, 18);
        sViewsWithIds.put(R.id.refresh_text, 19);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout rootLayout;

    public ActSSetInputBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 20 is the highest slot, 19, plus one for the root in slot 0; a smaller count would leave
        // no room for the top slots.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds));
    }
    private ActSSetInputBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 is the number of observed local fields, which agrees with onFieldChange handling
        // none. Arguments are positional, so their order must match the superclass parameters, not
        // the slot numbers: slot 18 comes fifth.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.ImageView) bindings[5]
            , (androidx.recyclerview.widget.RecyclerView) bindings[16]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[18]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[19]
            , (android.widget.RelativeLayout) bindings[17]
            , (android.widget.RelativeLayout) bindings[14]
            , (android.widget.RelativeLayout) bindings[1]
            , (android.widget.RelativeLayout) bindings[6]
            , (androidx.appcompat.widget.SwitchCompat) bindings[9]
            , (androidx.appcompat.widget.SwitchCompat) bindings[13]
            , (android.widget.RelativeLayout) bindings[10]
            , (android.widget.ImageView) bindings[11]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[3]
            , (com.sysavan.stugroup.ui.custom.TimeTextView) bindings[4]
            , (android.widget.TextView) bindings[8]
            );
        // Slot 0 is the root view; its tag is cleared before setRootTag records this binding on
        // root.
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Runs last, once every view reference is stored, so the first scheduled rebind sees a
        // complete object.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This is an assignment, not an OR, so whatever bits were set collapse to the
                // single bit 0x1.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Nonzero means a rebind is due; it stays true from construction until executeBindings
            // runs.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            // No variable is stored; any id and value give true.
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing the flags is the whole rebind, since there are no expressions to write into
            // views.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
