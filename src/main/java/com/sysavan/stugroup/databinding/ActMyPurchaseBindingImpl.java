/*
 * Concrete binding for act_my_purchase that styles two tab labels, danquTv and kechengTv, from the
 * view model's currentIndex. Calling setViewModel, or a change in the observed ObservableInt, sets
 * a dirty bit and asks for a rebind. executeBindings then takes and clears the bits under the lock
 * and registers on the current ObservableInt. The tab whose index matches gets a highlight colour
 * and round_white_bg, and the other tab gets white text and no background. Bit 0x1 means the index
 * changed, 0x2 a new model, and 0x4 invalidateAll.
 */
package com.sysavan.stugroup.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.ViewDataBinding;

import com.sysavan.stugroup.R;

public class ActMyPurchaseBindingImpl extends ActMyPurchaseBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.countdown, 3);
        sViewsWithIds.put(R.id.rl_one_level_top, 4);
        sViewsWithIds.put(R.id.img_back, 5);
        sViewsWithIds.put(R.id.tv_one_level_name, 6);
        sViewsWithIds.put(R.id.tv_one_time, 7);
        sViewsWithIds.put(R.id.img_wifi_status, 8);
        sViewsWithIds.put(R.id.rl_rc_body, 9);
        sViewsWithIds.put(R.id.top_segment, 10);
        sViewsWithIds.put(R.id.listFF, 11);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public ActMyPurchaseBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private ActMyPurchaseBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Reserves one observable slot, slot 0, for currentIndex. It passes the views in the base
        // class's alphabetical order, so danquTv is slot 1 but comes second.
        super(bindingComponent, root, 1
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[1]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.TextView) bindings[2]
            , (androidx.viewpager2.widget.ViewPager2) bindings[11]
            , (android.widget.RelativeLayout) bindings[4]
            , (android.widget.RelativeLayout) bindings[9]
            , (android.widget.RelativeLayout) bindings[10]
            , (android.widget.TextView) bindings[6]
            , (com.sysavan.stugroup.ui.custom.TimeTextView) bindings[7]
            );
        // Clears the binding tags on the two styled tabs once mapBindings has read them.
        this.danquTv.setTag(null);
        this.kechengTv.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets only the full-refresh bit, which lies inside the 0x7 mask that
                // executeBindings tests.
                mDirtyFlags = 0x4L;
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
        // 2 is the variable id of viewModel
        if (2 == variableId) {
            // A value of any other type throws ClassCastException here, and null clears the model.
            setViewModel((com.sysavan.stugroup.viewmodel.home.MyPurchaseViewModel) variable);
        }
        else {
            // Any other id is reported as not handled, so the caller can tell it was ignored.
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.sysavan.stugroup.viewmodel.home.MyPurchaseViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x2 makes the next executeBindings re-read currentIndex from the new model.
            mDirtyFlags |= 0x2L;
        }
        // Tells observers of this binding's viewModel property; requestRebind then schedules
        // executeBindings instead of running it at once.
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the only registered observable, the ObservableInt that executeBindings
        // registers with updateRegistration(0, ...).
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelCurrentIndex((androidx.databinding.ObservableInt) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelCurrentIndex(androidx.databinding.ObservableInt ViewModelCurrentIndex, int fieldId) {
        // ObservableInt reports a new value with field id 0; other ids are ignored and return
        // false.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copies and clears the flags under the lock, so a change that arrives during the
            // rebind sets new bits for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        androidx.databinding.ObservableInt viewModelCurrentIndex = null;
        int currentIndexValue = 0;
        android.graphics.drawable.Drawable kechengDrawable = null;
        boolean currentIndexIsOne = false;
        boolean currentIndexIsZero = false;
        com.sysavan.stugroup.viewmodel.home.MyPurchaseViewModel viewModel = mViewModel;
        int kechengTextColor = 0;
        android.graphics.drawable.Drawable danquDrawable = null;
        int danquTextColor = 0;

        if ((dirtyFlags & 0x7L) != 0) {



                if (viewModel != null) {
                    // read viewModel.currentIndex
                    viewModelCurrentIndex = viewModel.getCurrentIndex();
                }
                // Registers a listener on the current ObservableInt in slot 0, replacing the
                // listener for any earlier model. With a null model it passes null, which empties
                // the slot.
                updateRegistration(0, viewModelCurrentIndex);
                // With no model or no index, the value stays 0, so danquTv ends up highlighted.
                if (viewModelCurrentIndex != null) {
                    currentIndexValue = viewModelCurrentIndex.get();
                }


                // read viewModel.currentIndex == 1
                currentIndexIsOne = ((currentIndexValue) == (1));
                // read viewModel.currentIndex == 0
                currentIndexIsZero = ((currentIndexValue) == (0));
        // Records which branch each conditional below takes; for example, currentIndex 1 adds 0x10
        // and 0x400.
        if((dirtyFlags & 0x7L) != 0) {
            if(currentIndexIsOne) {
                    dirtyFlags |= 0x10L;
                    dirtyFlags |= 0x400L;
            }
            else {
                    dirtyFlags |= 0x8L;
                    dirtyFlags |= 0x200L;
            }
        }
        if((dirtyFlags & 0x7L) != 0) {
            if(currentIndexIsZero) {
                    dirtyFlags |= 0x40L;
                    dirtyFlags |= 0x100L;
            }
            else {
                    dirtyFlags |= 0x20L;
                    dirtyFlags |= 0x80L;
            }
        }


                // the selected tab gets the highlight text color, the other one white
                kechengTextColor = ((currentIndexIsOne) ? (0xFF3B37DC) : (0xFFFFFFFF));
                // the selected tab gets the round white background, the other one none
                kechengDrawable = ((currentIndexIsOne) ? (AppCompatResources.getDrawable(kechengTv.getContext(), R.drawable.round_white_bg)) : (null));
                // Applies the same rule to danquTv, keyed on index 0. The index cannot be both 0
                // and 1, so at most one tab is highlighted, and an index of 2 leaves both tabs
                // white with no background.
                danquTextColor = ((currentIndexIsZero) ? (0xFF3B37DC) : (0xFFFFFFFF));
                danquDrawable = ((currentIndexIsZero) ? (AppCompatResources.getDrawable(danquTv.getContext(), R.drawable.round_white_bg)) : (null));
        }
        // Touches the views only when one of the three low bits was set, so all four properties
        // are always written together.
        if ((dirtyFlags & 0x7L) != 0) {

            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.danquTv, danquDrawable);
            this.danquTv.setTextColor(danquTextColor);
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.kechengTv, kechengDrawable);
            this.kechengTv.setTextColor(kechengTextColor);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
