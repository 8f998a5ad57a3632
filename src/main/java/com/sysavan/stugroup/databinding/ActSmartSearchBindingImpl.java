/*
 * Keeps a search screen's edit text in two-way sync with the view model's searchContent field. The
 * static id table and mapBindings place the layout's views in a 13-slot array, and the constructor
 * casts those slots into the base-class fields. Three dirty bits drive the updates: 0x1 means
 * searchContent changed, 0x2 means the view model was replaced, and 0x4 means a full invalidation.
 * setViewmodel, onFieldChange and invalidateAll each set a bit and request a rebind.
 * executeBindings then takes and clears the bits under the lock, pushes the current text into the
 * edit text, and on a full invalidation installs the listener that writes user edits back.
 */
package com.sysavan.stugroup.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.sysavan.stugroup.R;
import com.sysavan.stugroup.viewmodel.login.SmartSearchViewModel;

import me.hgj.jetpackmvvm.callback.databind.StringObservableField;

public class ActSmartSearchBindingImpl extends ActSmartSearchBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots 0 and 1 do not appear in this table; the constructor reads them as the root layout
        // and the edit text. Slots 2 to 12 are looked up by id here.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.rl_search_top, 2);
        sViewsWithIds.put(R.id.img_back, 3);
        sViewsWithIds.put(R.id.rl_search_smart, 4);
        sViewsWithIds.put(R.id.view_line, 5);
        sViewsWithIds.put(R.id.tv_submit_search, 6);
        sViewsWithIds.put(R.id.tv_one_time, 7);
        sViewsWithIds.put(R.id.img_wifi_status, 8);
        sViewsWithIds.put(R.id.rl_history_search_tag, 9);
        sViewsWithIds.put(R.id.img_delete_history, 10);
        sViewsWithIds.put(R.id.cloud_search_history, 11);
        sViewsWithIds.put(R.id.tv_no_history, 12);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    // Inverse Binding Event Handlers
    private InverseBindingListener clearEtSeacherandroidTextAttrChanged = new InverseBindingListener() {
        // Runs when the user edits the text. If no view model is set, or its searchContent is
        // null, the edit is dropped and nothing is written back.
        @Override
        public void onChange() {
            // writes the edited text back into viewmodel.searchContent
            String textString = TextViewBindingAdapter.getTextString(clearEtSeacher);
            // Reads mViewmodel once into a local, so the null check and the use below see the same
            // object.
            SmartSearchViewModel viewmodel = mViewmodel;
            if (viewmodel != null) {
                StringObservableField viewmodelSearchContent = viewmodel.getSearchContent();
                if (viewmodelSearchContent != null) {
                    viewmodelSearchContent.set(textString);
                }
            }
        }
    };
    /**
     * Starts with every bit set, but the constructor's invalidateAll overwrites it with 0x4 before
     * any binding pass runs.
     */
    private long mDirtyFlags = -1L;

    public ActSmartSearchBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private ActSmartSearchBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observed local fields: only searchContent, which is registered as
        // field 0 in executeBindings.
        super(bindingComponent, root, 1
            , (com.sysavan.stugroup.ui.custom.ClearEditText) bindings[1]
            , (com.zennolia.xsrmservice.holy.hview.TagCloudView) bindings[11]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.RelativeLayout) bindings[9]
            , (android.widget.RelativeLayout) bindings[4]
            , (android.widget.RelativeLayout) bindings[2]
            , (android.widget.TextView) bindings[12]
            , (com.sysavan.stugroup.ui.custom.TimeTextView) bindings[7]
            , (android.widget.TextView) bindings[6]
            , (android.view.View) bindings[5]
            );
        this.clearEtSeacher.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Queues the first binding pass with only the full-invalidation bit set, so both the text
        // and the text watcher get applied.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns 0x4 rather than OR-ing it in. This still forces a full pass, because 0x4
                // falls inside the 0x7 mask that rereads the view model.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from construction until a binding pass clears the flags, and again after any
            // later change sets a bit.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 3 is the id of the viewmodel variable, the same id that setViewmodel passes to
        // notifyPropertyChanged. Any other id leaves the binding unchanged and returns false.
        if (3 == variableId) {
            setViewmodel((SmartSearchViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewmodel(@Nullable SmartSearchViewModel Viewmodel) {
        this.mViewmodel = Viewmodel;
        synchronized(this) {
            // Bit 0x2 makes the next pass reread searchContent from the new view model and move
            // the field-0 registration to it.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Local field 0 is the searchContent observable registered in executeBindings; any
                // other id is not observed here.
                return onChangeViewmodelSearchContent((StringObservableField) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewmodelSearchContent(StringObservableField ViewmodelSearchContent, int fieldId) {
        // Only a fieldId of 0 marks the text dirty; any other id returns false and triggers no
        // rebind.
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
        // Takes the bits and clears them in one locked step. A change that arrives during the pass
        // therefore sets fresh bits and leads to another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        StringObservableField viewmodelSearchContent = null;
        SmartSearchViewModel viewmodel = mViewmodel;
        java.lang.String androidTextString = null;

        if ((dirtyFlags & 0x7L) != 0) {



                if (viewmodel != null) {
                    // read viewmodel.searchContent
                    viewmodelSearchContent = viewmodel.getSearchContent();
                }
                // Registering null, when there is no view model or no field, drops the old
                // listener. This way a replaced view model's field no longer triggers rebinds.
                updateRegistration(0, viewmodelSearchContent);


                if (viewmodelSearchContent != null) {
                    // read viewmodel.searchContent.get()
                    androidTextString = viewmodelSearchContent.get();
                }
        }
        // Any of the three bits pushes the text. With no view model the text passed is null.
        if ((dirtyFlags & 0x7L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.clearEtSeacher, androidTextString);
        }
        // The watcher is only installed on a full invalidation, i.e. from the constructor or an
        // explicit invalidateAll. A later view model swap reuses the listener already attached.
        if ((dirtyFlags & 0x4L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.clearEtSeacher, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, clearEtSeacherandroidTextAttrChanged);
        }
    }
    /* flag mapping
        flag 0 (0x1L): viewmodel.searchContent
        flag 1 (0x2L): viewmodel
        flag 2 (0x4L): null
    flag mapping end*/
}
