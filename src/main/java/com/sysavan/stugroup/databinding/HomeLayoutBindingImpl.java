/*
 * Connects the home screen's views to a click handler and to an embedded background layout. The
 * constructor maps the inflated views into an 18-slot array, passes them to the parent, wraps one
 * click callback and marks everything for a full refresh. Changes to the handler or to the
 * embedded layout set bits in mDirtyFlags, and executeBindings later takes those bits under the
 * object lock. Only mboundView1 gets a listener, and its clicks go through
 * _internalCallbackOnClick, which reads the handler current at click time. The embedded binding
 * shares this object's lifecycle owner, invalidation and pending-binding checks.
 */
package com.sysavan.stugroup.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sysavan.stugroup.R;

public class HomeLayoutBindingImpl extends HomeLayoutBinding implements com.sysavan.stugroup.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Eighteen binding slots. The background_layout include takes slot 2 and sits inside the
        // view in slot 0, the root.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(18);
        sIncludes.setIncludes(0, 
            new String[] {"background_layout"},
            new int[] {2},
            new int[] {com.sysavan.stugroup.R.layout.background_layout});
        // Maps each view id to its slot in the bindings array. Slots 0 and 1 are not listed: they
        // are the tagged views kept privately below, and slot 2 is the include.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.rl_info, 3);
        sViewsWithIds.put(R.id.nc, 4);
        sViewsWithIds.put(R.id.tx, 5);
        sViewsWithIds.put(R.id.tvSchoolName, 6);
        sViewsWithIds.put(R.id.swipeRefresh, 7);
        sViewsWithIds.put(R.id.recyclerView, 8);
        sViewsWithIds.put(R.id.rl_dt, 9);
        sViewsWithIds.put(R.id.img_dt, 10);
        sViewsWithIds.put(R.id.rl_gold_ff, 11);
        sViewsWithIds.put(R.id.gold_ff, 12);
        sViewsWithIds.put(R.id.rl_rank, 13);
        sViewsWithIds.put(R.id.lqph, 14);
        sViewsWithIds.put(R.id.rl_homework_rank, 15);
        sViewsWithIds.put(R.id.zyph, 16);
        sViewsWithIds.put(R.id.sz, 17);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    @NonNull
    private final android.widget.RelativeLayout mboundView1;
    // listeners
    private final View.OnClickListener mCallback1;

    public HomeLayoutBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills the whole array before the private constructor runs, so each cast
        // there reads a view that has already been located.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds));
    }
    private HomeLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the count of observed local fields. It covers slot 0 only, the included
        // background binding, which is the one case onFieldChange handles.
        super(bindingComponent, root, 1
            , (com.sysavan.stugroup.databinding.BackgroundLayoutBinding) bindings[2]
            , (android.widget.ImageView) bindings[12]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.ImageView) bindings[14]
            , (android.widget.TextView) bindings[4]
            , (com.yanzhenjie.recyclerview.SwipeRecyclerView) bindings[8]
            , (android.widget.RelativeLayout) bindings[9]
            , (android.widget.RelativeLayout) bindings[11]
            , (android.widget.RelativeLayout) bindings[15]
            , (android.widget.RelativeLayout) bindings[3]
            , (android.widget.RelativeLayout) bindings[13]
            , (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[7]
            , (android.widget.ImageView) bindings[17]
            , (android.widget.TextView) bindings[6]
            , (de.hdodenhof.circleimageview.CircleImageView) bindings[5]
            , (android.widget.ImageView) bindings[16]
            );
        // Registering the include lets its rebind requests be handled through this binding.
        setContainedBinding(this.background);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        // Clearing the tag removes the marker that was used to locate the view, once that view is
        // held in a field.
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.RelativeLayout) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new com.sysavan.stugroup.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns instead of ORing. 0x8 is the full-refresh bit, and executeBindings
                // attaches the click listener only when that bit is set.
                mDirtyFlags = 0x8L;
        }
        // The include is invalidated as well, so both bindings refresh in the same pass.
        background.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the include counts as pending here, even when this binding's own flags
        // are clear.
        if (background.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Id 1 selects the click handler and id 2 the view model. Any other id returns false so
        // the caller can tell nothing was set, and a value of the wrong type throws
        // ClassCastException at the cast.
        if (1 == variableId) {
            setClick((com.sysavan.stugroup.ui.fragment.HomeFragment.HomeClick) variable);
        }
        else if (2 == variableId) {
            setViewModel((com.sysavan.stugroup.viewmodel.home.HomeViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setClick(@Nullable com.sysavan.stugroup.ui.fragment.HomeFragment.HomeClick Click) {
        this.mClick = Click;
        synchronized(this) {
            // Bit 0x2 marks a handler change, and notifyPropertyChanged(1) reports it to observers
            // of this binding.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    @Override
    public void setViewModel(@Nullable com.sysavan.stugroup.viewmodel.home.HomeViewModel ViewModel) {
        // Stores the reference only: it sets no dirty bit and asks for no rebind, and
        // executeBindings reads nothing from it.
        this.mViewModel = ViewModel;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The owner is forwarded so the include observes under the same lifecycle.
        background.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeBackground((com.sysavan.stugroup.databinding.BackgroundLayoutBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeBackground(com.sysavan.stugroup.databinding.BackgroundLayoutBinding Background, int fieldId) {
        // Field id 0 means the whole observed object changed. Only that case sets bit 0x1 and
        // returns true to ask for a rebind.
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
        // The flags are copied and cleared under the lock, so changes that arrive during binding
        // set fresh bits for the next pass and are not lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.sysavan.stugroup.ui.fragment.HomeFragment.HomeClick click = mClick;
        // The listener is set only on a full refresh (0x8). After setClick alone (0x2) the
        // existing listener stays, because it reads mClick at click time.
        if ((dirtyFlags & 0x8L) != 0) {

            this.mboundView1.setOnClickListener(mCallback1);
        }
        // The include's pending bindings run in the same pass, after this view's.
        executeBindingsOn(background);
    }
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View view) {
        // localize variables for thread safety
        // click
        com.sysavan.stugroup.ui.fragment.HomeFragment.HomeClick click = mClick;
        // click != null
        boolean clickJavaLangObjectNull = false;



        // mClick is read once into a local, so the null check and the call use the same object.
        // With no handler set, a click does nothing. sourceId is not checked because 1 is the only
        // callback.
        clickJavaLangObjectNull = (click != null);
        if (clickJavaLangObjectNull) {



            click.toSetting();
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
