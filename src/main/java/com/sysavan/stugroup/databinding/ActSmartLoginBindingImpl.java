/*
 * Keeps the password-login form and its view model in step in both directions, and routes the
 * login button to a click handler. Views that carry expressions sit in slots 1 to 3 of a 15-slot
 * array, and the rest occupy the id-mapped slots 4 to 14. A 64-bit dirty mask records what
 * changed: setters and observed field changes set bits, and executeBindings reads and clears the
 * mask under a lock, then reapplies only the sections whose bits are set. Typing in either edit
 * text runs an inverse listener that writes the text back into the view model's observable field,
 * which marks that field dirty again.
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
import com.sysavan.stugroup.viewmodel.login.LoginSmartViewModel;

import kotlin.Unit;

import me.hgj.jetpackmvvm.callback.databind.StringObservableField;
import me.hgj.jetpackmvvm.demo.data.bindadapter.CustomBindAdapter;

public class ActSmartLoginBindingImpl extends ActSmartLoginBinding implements com.sysavan.stugroup.generated.callback.Function0.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // This layout has no included layouts.
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slots 4 to 14 are views that only need field access, while slots 0 to 3 are located by
        // the tree walk without this table.
        sViewsWithIds.put(R.id.rl_login_top, 4);
        sViewsWithIds.put(R.id.tv_login_time, 5);
        sViewsWithIds.put(R.id.tv_login_net_status, 6);
        sViewsWithIds.put(R.id.img_wifi_status, 7);
        sViewsWithIds.put(R.id.tv_welcome_tag, 8);
        sViewsWithIds.put(R.id.tv_forget_pwd, 9);
        sViewsWithIds.put(R.id.checkbox_read_policy, 10);
        sViewsWithIds.put(R.id.tvRead, 11);
        sViewsWithIds.put(R.id.tvUserAgreement, 12);
        sViewsWithIds.put(R.id.tvAnd, 13);
        sViewsWithIds.put(R.id.tvPrivatePolicy, 14);
    }
    @NonNull
    private final android.widget.RelativeLayout rootLayout;
    @Nullable
    private final kotlin.jvm.functions.Function0 mCallback3;
    // Inverse Binding Event Handlers
    private InverseBindingListener clearEtCounterTextListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // clearEtCounter text -> viewmodel.userName
            String text = TextViewBindingAdapter.getTextString(clearEtCounter);
            LoginSmartViewModel viewmodel = mViewmodel;
            if (viewmodel != null) {
                StringObservableField userName = viewmodel.getUserName();
                if (userName != null) {
                    userName.set(text);
                }
            }
        }
    };
    /**
     * The same write-back as for the user name, aimed at viewmodel.password.
     */
    private InverseBindingListener clearEtPwdTextListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // clearEtPwd text -> viewmodel.password
            String text = TextViewBindingAdapter.getTextString(clearEtPwd);
            LoginSmartViewModel viewmodel = mViewmodel;
            if (viewmodel != null) {
                StringObservableField password = viewmodel.getPassword();
                if (password != null) {
                    password.set(text);
                }
            }
        }
    };

    public ActSmartLoginBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }
    private ActSmartLoginBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 reserves observable slots 0 and 1 for userName and password, matching
        // updateRegistration and onFieldChange below.
        super(bindingComponent, root, 2
            , (android.widget.CheckBox) bindings[10]
            , (com.sysavan.stugroup.ui.custom.ClearEditText) bindings[1]
            , (com.sysavan.stugroup.ui.custom.ClearEditText) bindings[2]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.RelativeLayout) bindings[4]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[6]
            , (com.sysavan.stugroup.ui.custom.TimeTextView) bindings[5]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[8]
            );
        // Drops the tags the tree walk used to locate the views that carry expressions.
        this.clearEtCounter.setTag(null);
        this.clearEtPwd.setTag(null);
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.tvLoginApp.setTag(null);
        setRootTag(root);
        // Created once, so that every tap on the login button reaches this binding with id 1.
        mCallback3 = new com.sysavan.stugroup.generated.callback.Function0(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x10 is the full-refresh bit, and every mask tested in executeBindings includes
                // it, so the next pass runs all sections.
                mDirtyFlags = 0x10L;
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
        // 1 and 3 are the variable ids for click and viewmodel. Any other id returns false to show
        // that it was not used.
        if (1 == variableId) {
            setClick((com.sysavan.stugroup.ui.ac.LoginSmartActivity.ProxyClick) variable);
        }
        else if (3 == variableId) {
            setViewmodel((com.sysavan.stugroup.viewmodel.login.LoginSmartViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setClick(@Nullable com.sysavan.stugroup.ui.ac.LoginSmartActivity.ProxyClick Click) {
        this.mClick = Click;
        synchronized(this) {
            // Sets 0x4, but no mask in executeBindings contains that bit, because the button's
            // callback reads mClick only when it is tapped.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    @Override
    public void setViewmodel(@Nullable com.sysavan.stugroup.viewmodel.login.LoginSmartViewModel Viewmodel) {
        this.mViewmodel = Viewmodel;
        synchronized(this) {
            // 0x8 is part of both 0x19 and 0x1a, so a new view model causes both text fields to be
            // read and set again.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is userName and slot 1 is password, as registered in executeBindings.
        switch (localFieldId) {
            case 0 :
                return onChangeViewmodelUserName((me.hgj.jetpackmvvm.callback.databind.StringObservableField) object, fieldId);
            case 1 :
                return onChangeViewmodelPassword((me.hgj.jetpackmvvm.callback.databind.StringObservableField) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewmodelUserName(me.hgj.jetpackmvvm.callback.databind.StringObservableField ViewmodelUserName, int fieldId) {
        // Only a whole-object change id marks the field dirty; any other fieldId is ignored and
        // returns false.
        if (fieldId == com.sysavan.stugroup.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewmodelPassword(me.hgj.jetpackmvvm.callback.databind.StringObservableField ViewmodelPassword, int fieldId) {
        // Same rule as for the user name, but it sets the password bit 0x2.
        if (fieldId == com.sysavan.stugroup.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing under the lock means a change that arrives during the pass sets
            // fresh bits for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.sysavan.stugroup.ui.ac.LoginSmartActivity.ProxyClick click = mClick;
        StringObservableField viewmodelPassword = null;
        java.lang.String viewmodelPasswordGet = null;
        StringObservableField viewmodelUserName = null;
        com.sysavan.stugroup.viewmodel.login.LoginSmartViewModel viewmodel = mViewmodel;
        java.lang.String viewmodelUserNameGet = null;

        // 0x1a covers password (0x2), viewmodel (0x8) and full refresh (0x10). Example: when only
        // the password changes, dirty is 0x2, which passes here but gives zero against 0x19 and
        // 0x10, so only the password text is rewritten.
        if ((dirtyFlags & 0x1aL) != 0) {



                if (viewmodel != null) {
                    // read viewmodel.password
                    viewmodelPassword = viewmodel.getPassword();
                }
                // Points slot 1 at the current field, or at none when it is null, so that later
                // set() calls on that field reach onFieldChange.
                updateRegistration(1, viewmodelPassword);


                if (viewmodelPassword != null) {
                    // read viewmodel.password.get()
                    viewmodelPasswordGet = viewmodelPassword.get();
                }
        }
        // 0x19 covers userName (0x1), viewmodel (0x8) and full refresh (0x10).
        if ((dirtyFlags & 0x19L) != 0) {



                if (viewmodel != null) {
                    // read viewmodel.userName
                    viewmodelUserName = viewmodel.getUserName();
                }
                updateRegistration(0, viewmodelUserName);


                if (viewmodelUserName != null) {
                    // read viewmodel.userName.get()
                    viewmodelUserNameGet = viewmodelUserName.get();
                }
        }
        if ((dirtyFlags & 0x19L) != 0) {

            // A missing view model or field sets null text. TextViewBindingAdapter.setText leaves
            // the view alone when the text is unchanged, which ends the round trip started by the
            // inverse listener.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.clearEtCounter, viewmodelUserNameGet);
        }
        // Only a full refresh installs the watchers and the click hook, because they read
        // mViewmodel and mClick when an event fires, so later setter calls need no reinstall.
        if ((dirtyFlags & 0x10L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.clearEtCounter, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, clearEtCounterTextListener);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.clearEtPwd, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, clearEtPwdTextListener);
            CustomBindAdapter.setOnClick(this.tvLoginApp, mCallback3);
        }
        if ((dirtyFlags & 0x1aL) != 0) {

            // Uses the value read in the 0x1a section above, so both blocks must keep the same
            // mask.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.clearEtPwd, viewmodelPasswordGet);
        }
    }
    /**
     * sourceId is never checked, because id 1 is the only callback this binding creates.
     */
    @Override
    public final Unit _internalCallbackInvoke(int sourceId ) {
        // localize variables for thread safety
        com.sysavan.stugroup.ui.ac.LoginSmartActivity.ProxyClick click = mClick;
        // click != null
        boolean clickJavaLangObjectNull = false;



        clickJavaLangObjectNull = (click) != (null);
        // With no handler set, a tap does nothing.
        if (clickJavaLangObjectNull) {



            click.login();
        }
        return null;
    }
    /**
     * All bits are set at construction, and the constructor's invalidateAll narrows the mask to
     * 0x10.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewmodel.userName
        flag 1 (0x2L): viewmodel.password
        flag 2 (0x4L): click
        flag 3 (0x8L): viewmodel
        flag 4 (0x10L): null
    flag mapping end*/
}
