/*
 * Connects one inflated layout to typed view fields and to one included sub-layout binding. It
 * holds no data variables, so its binding work is only dirty-flag bookkeeping. The static tables
 * tell mapBindings where each view goes in a 22-slot array. The private constructor casts those
 * slots into the superclass fields, and slot 1 becomes the included setting_background_layout
 * binding. Each of invalidateAll, hasPendingBindings, setLifecycleOwner and executeBindings acts
 * on this binding and then on that child.
 */
package com.sysavan.stugroup.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.sysavan.stugroup.R;

public class PicLookPortaitLayoutBindingImpl extends PicLookPortaitLayoutBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Size 22 counts slot 0, the include at slot 1 and the id slots 2 to 21. setIncludes(0,
        // ...) puts the include inside the view at slot 0 and builds slot 1 from
        // R.layout.setting_background_layout.
        sIncludes = new ViewDataBinding.IncludedLayouts(22);
        sIncludes.setIncludes(0, 
            new String[] {"setting_background_layout"},
            new int[] {1},
            new int[] {R.layout.setting_background_layout});
        // This table maps ids to slots. For example, R.id.back maps to 11, and bindings[11] is
        // cast to Button and passed as the first view argument in the constructor.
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
        sViewsWithIds.put(R.id.title, 12);
        sViewsWithIds.put(R.id.ll_audio_view, 13);
        sViewsWithIds.put(R.id.rl_play, 14);
        sViewsWithIds.put(R.id.plat_audio_gif, 15);
        sViewsWithIds.put(R.id.paly_img, 16);
        sViewsWithIds.put(R.id.progress, 17);
        sViewsWithIds.put(R.id.ll_time, 18);
        sViewsWithIds.put(R.id.time, 19);
        sViewsWithIds.put(R.id.time_y, 20);
        sViewsWithIds.put(R.id.play_states, 21);
    }
    // views
    @NonNull
    private final com.sysavan.stugroup.databinding.SettingBackgroundLayoutBinding mboundView01;

    public PicLookPortaitLayoutBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 22, sIncludes, sViewsWithIds));
    }
    /**
     * The slot order in the super call must match the parameter order of the superclass
     * constructor, because views are passed by position.
     */
    private PicLookPortaitLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[11]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.Button) bindings[3]
            , (android.widget.LinearLayout) bindings[13]
            , (android.widget.LinearLayout) bindings[18]
            , (android.widget.ImageView) bindings[16]
            , (pl.droidsonroids.gif.GifImageView) bindings[15]
            , (android.widget.TextView) bindings[21]
            , (com.sysavan.stugroup.ui.custom.GradientProgress) bindings[17]
            , (com.sysavan.stugroup.ui.custom.PicSpeedRecycle) bindings[9]
            , (androidx.recyclerview.widget.RecyclerView) bindings[2]
            , (android.widget.Button) bindings[4]
            , (android.widget.RelativeLayout) bindings[0]
            , (android.widget.RelativeLayout) bindings[8]
            , (android.widget.RelativeLayout) bindings[6]
            , (android.widget.RelativeLayout) bindings[14]
            , (android.widget.RelativeLayout) bindings[10]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[19]
            , (android.widget.TextView) bindings[20]
            , (android.widget.TextView) bindings[12]
            );
        this.mboundView01 = (com.sysavan.stugroup.databinding.SettingBackgroundLayoutBinding) bindings[1];
        // Registers slot 1 as a child binding, so its pending work runs when this one executes.
        setContainedBinding(this.mboundView01);
        this.rlAll.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * The flag starts as all ones. The constructor's call sets it to 0x1, executeBindings resets
     * it to 0, and hasPendingBindings reports true while it is nonzero. The child is invalidated
     * as well, so both rebind in one pass.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        mboundView01.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // This line is reached only when this binding's own flag is 0, so the answer then depends
        // on the included binding alone.
        if (mboundView01.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Nothing is stored, and every id gets true back.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Forwarded so that the included binding uses the same owner.
        mboundView01.setLifecycleOwner(lifecycleOwner);
    }

    /**
     * The superclass was given 0 local fields, so no field is observed and a change never sets the
     * flag.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // There are no expressions to evaluate, so clearing the flag and running the included
            // binding's pending bindings is the whole rebind.
            mDirtyFlags = 0;
        }
        executeBindingsOn(mboundView01);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
