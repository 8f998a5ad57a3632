/*
 * Concrete binding for act_group_class. A static table gives each of twenty-six view ids a slot,
 * mapBindings fills a twenty-seven-slot array from the root, and the constructor passes the slots
 * to the parent's fields, with the root going to rlBody. The layout has no variables or
 * expressions, so the dirty flag only records that a first pass is pending, and executeBindings
 * just clears it.
 */
package com.sysavan.stugroup.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.sysavan.stugroup.R;

public class ActGroupClassBindingImpl extends ActGroupClassBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slot 0 is reserved for the root, so the ids run from 1 to 26, matching where mapBindings
     * places their views.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.img_group_back, 1);
        sViewsWithIds.put(R.id.rl_add_cion, 2);
        sViewsWithIds.put(R.id.rl_charge_center, 3);
        sViewsWithIds.put(R.id.img_coin_tag, 4);
        sViewsWithIds.put(R.id.tv_coin_tag, 5);
        sViewsWithIds.put(R.id.rl_body_view, 6);
        sViewsWithIds.put(R.id.rl_add_student_tag, 7);
        sViewsWithIds.put(R.id.zstq_index, 8);
        sViewsWithIds.put(R.id.title_zstq, 9);
        sViewsWithIds.put(R.id.ll_select_stu, 10);
        sViewsWithIds.put(R.id.rl_no_student_ui, 11);
        sViewsWithIds.put(R.id.rl_add_student, 12);
        sViewsWithIds.put(R.id.no_img_add_s, 13);
        sViewsWithIds.put(R.id.rl_has_student_ui, 14);
        sViewsWithIds.put(R.id.rec_select_student, 15);
        sViewsWithIds.put(R.id.select_num, 16);
        sViewsWithIds.put(R.id.rl_has_add_student, 17);
        sViewsWithIds.put(R.id.has_img_add_s, 18);
        sViewsWithIds.put(R.id.rl_select_time, 19);
        sViewsWithIds.put(R.id.index1, 20);
        sViewsWithIds.put(R.id.title_report1, 21);
        sViewsWithIds.put(R.id.rl_select_time_long, 22);
        sViewsWithIds.put(R.id.tv_long_time, 23);
        sViewsWithIds.put(R.id.start_time_index, 24);
        sViewsWithIds.put(R.id.tv_select_stu_time, 25);
        sViewsWithIds.put(R.id.tv_submit_setting, 26);
    }

    public ActGroupClassBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 27 slots: the root plus the twenty-six identified views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 27, sIncludes, sViewsWithIds));
    }
    /**
     * Each cast reads the slot its id was given above. For example, hasImgAddS takes bindings[18]
     * because R.id.has_img_add_s maps to 18, so the table and this list must be edited together.
     */
    private ActGroupClassBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[18]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.ImageView) bindings[1]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[20]
            , (android.widget.LinearLayout) bindings[10]
            , (android.widget.ImageView) bindings[13]
            , (androidx.recyclerview.widget.RecyclerView) bindings[15]
            , (android.widget.RelativeLayout) bindings[2]
            , (android.widget.RelativeLayout) bindings[12]
            , (android.widget.RelativeLayout) bindings[7]
            , (android.widget.RelativeLayout) bindings[0]
            , (android.widget.RelativeLayout) bindings[6]
            , (android.widget.RelativeLayout) bindings[3]
            , (android.widget.RelativeLayout) bindings[17]
            , (android.widget.RelativeLayout) bindings[14]
            , (android.widget.RelativeLayout) bindings[11]
            , (android.widget.RelativeLayout) bindings[19]
            , (android.widget.RelativeLayout) bindings[22]
            , (android.widget.TextView) bindings[16]
            , (android.widget.ImageView) bindings[24]
            , (android.widget.TextView) bindings[21]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[9]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[23]
            , (android.widget.TextView) bindings[25]
            , (android.widget.TextView) bindings[26]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[8]
            );
        // rlBody is the root from slot 0, so the root's tag is cleared through that field rather
        // than through a separate root field.
        this.rlBody.setTag(null);
        setRootTag(root);
        // Sets the dirty flag and requests the first rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // With no variables, only the lowest bit is used. Any nonzero value makes
                // hasPendingBindings return true.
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
        // This layout defines no variable ids, yet the method reports true for every id and does
        // not store the value.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, since the local field count passed to the parent is 0.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // There are no expressions to evaluate, so a rebind only marks the binding clean.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
