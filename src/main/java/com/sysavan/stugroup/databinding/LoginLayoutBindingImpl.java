/*
 * Keeps the login form and a LoginViewModel in step in both directions. executeBindings reads the
 * model's userName and password strings and its clearVisible and passwordVisible ints. It pushes
 * them into the two EditTexts and into the visibility of the two clear icons, and it re-registers
 * an observer on each observable so that later changes set a dirty bit. Text typed into either
 * EditText flows back through an InverseBindingListener into the matching observable field. Each
 * source of change owns one bit of mDirtyFlags, and each view update runs only when one of its
 * bits is set. The included background binding is invalidated, checked and executed along with
 * this one.
 */
package com.sysavan.stugroup.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sysavan.stugroup.R;
import com.sysavan.stugroup.viewmodel.login.LoginViewModel;

import me.hgj.jetpackmvvm.callback.databind.StringObservableField;

public class LoginLayoutBindingImpl extends LoginLayoutBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Nine slots. Slots 0 to 4 are tagged views, slot 5 is the included background layout
        // inside the root, and slots 6 to 8 are found by id.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(9);
        sIncludes.setIncludes(0,
            new String[] {"background_layout"},
            new int[] {5},
            new int[] {com.sysavan.stugroup.R.layout.background_layout});
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.rl_username, 6);
        sViewsWithIds.put(R.id.rl_password, 7);
        sViewsWithIds.put(R.id.login, 8);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    @NonNull
    private final android.widget.EditText mboundView1;
    @NonNull
    private final android.widget.EditText mboundView3;
    // Inverse Binding Event Handlers
    private androidx.databinding.InverseBindingListener mboundView1androidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        // Runs when the text of mboundView1 changes and copies that text into viewmodel.userName.
        @Override
        public void onChange() {
            // Inverse of viewmodel.userName.get()
            //         is viewmodel.userName.set((java.lang.String) textString)
            String textString = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(mboundView1);
            // localize variables for thread safety
            // viewmodel != null
            boolean viewmodelJavaLangObjectNull = false;
            // viewmodel.userName != null
            boolean viewmodelUserNameJavaLangObjectNull = false;
            // viewmodel.userName.set(((java.lang.String) textString))
            boolean viewmodelUserNameSetTextString = false;
            // viewmodel
            LoginViewModel viewmodel = mViewmodel;
            // viewmodel.userName
            StringObservableField viewmodelUserName = null;



            // If the view model or its userName field is null, the typed text is dropped and
            // nothing else records it.
            viewmodelJavaLangObjectNull = (viewmodel) != (null);
            if (viewmodelJavaLangObjectNull) {


                viewmodelUserName = viewmodel.getUserName();

                viewmodelUserNameJavaLangObjectNull = (viewmodelUserName) != (null);
                if (viewmodelUserNameJavaLangObjectNull) {




                    viewmodelUserNameSetTextString = true;
                }
            }
            if (viewmodelUserNameSetTextString) {

                // Setting the field fires onChangeViewmodelUserName, which schedules setText on
                // this same EditText. TextViewBindingAdapter.setText leaves a view alone when its
                // text already matches, so the edit does not echo back.
                viewmodelUserName.set((java.lang.String) textString);
            }
        }
    };
    private androidx.databinding.InverseBindingListener mboundView3androidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        // Same pattern for mboundView3, which writes into viewmodel.password.
        @Override
        public void onChange() {
            // Inverse of viewmodel.password.get()
            //         is viewmodel.password.set((java.lang.String) textString)
            String textString = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(mboundView3);
            // localize variables for thread safety
            // viewmodel.password != null
            boolean viewmodelPasswordJavaLangObjectNull = false;
            // viewmodel
            LoginViewModel viewmodel = mViewmodel;
            // viewmodel.password
            StringObservableField viewmodelPassword = null;
            // viewmodel != null
            boolean viewmodelJavaLangObjectNull = false;
            // viewmodel.password.set(((java.lang.String) textString))
            boolean viewmodelPasswordSetTextString = false;



            viewmodelJavaLangObjectNull = (viewmodel) != (null);
            if (viewmodelJavaLangObjectNull) {


                viewmodelPassword = viewmodel.getPassword();

                viewmodelPasswordJavaLangObjectNull = (viewmodelPassword) != (null);
                if (viewmodelPasswordJavaLangObjectNull) {




                    viewmodelPasswordSetTextString = true;
                }
            }
            if (viewmodelPasswordSetTextString) {

                // This likewise sets bit 0x4 through onChangeViewmodelPassword, and the setText
                // that follows finds the text unchanged.
                viewmodelPassword.set((java.lang.String) textString);
            }
        }
    };
    /**
     * Bit map: 0x1 background include, 0x2 userName, 0x4 password, 0x8 clearVisible, 0x10
     * passwordVisible, 0x20 the view model reference, 0x40 full refresh. It starts at -1, but
     * invalidateAll in the constructor sets it to 0x40.
     */
    private long mDirtyFlags = -1L; // dirty field

    private LoginLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Five observed local fields, slots 0 to 4, which match the cases in onFieldChange and the
        // updateRegistration calls in executeBindings.
        super(bindingComponent, root, 5
            , (android.widget.ImageView) bindings[4]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.Button) bindings[8]
            , (com.sysavan.stugroup.databinding.BackgroundLayoutBinding) bindings[5]
            , (android.widget.RelativeLayout) bindings[7]
            , (android.widget.RelativeLayout) bindings[6]
            );
        // The two icons are both public fields and bound views, so their tags are cleared here as
        // well.
        this.clearPassword.setTag(null);
        this.clearUsername.setTag(null);
        setContainedBinding(this.loginBackground);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.EditText) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView3 = (android.widget.EditText) bindings[3];
        this.mboundView3.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public LoginLayoutBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only 0x40 is needed. Every mask tested in executeBindings includes it, so one
                // full refresh reruns each read, each view update and the text watcher setup.
                mDirtyFlags = 0x40L;
        }
        loginBackground.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // An include with pending work keeps this binding reported as pending.
        if (loginBackground.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only variable id 3 is accepted. Any other id returns false, and a value that is not a
        // LoginViewModel fails the cast.
        if (3 == variableId) {
            setViewmodel((com.sysavan.stugroup.viewmodel.login.LoginViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewmodel(@Nullable com.sysavan.stugroup.viewmodel.login.LoginViewModel Viewmodel) {
        this.mViewmodel = Viewmodel;
        synchronized(this) {
            // Bit 0x20 is in all four read masks, so a new model causes every field to be read and
            // registered again. Passing null clears both texts and sets both icon visibility
            // values to 0.
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        loginBackground.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateRegistration. Each case maps its object to one
        // dirty bit.
        switch (localFieldId) {
            case 0 :
                return onChangeLoginBackground((com.sysavan.stugroup.databinding.BackgroundLayoutBinding) object, fieldId);
            case 1 :
                return onChangeViewmodelUserName((StringObservableField) object, fieldId);
            case 2 :
                return onChangeViewmodelPassword((StringObservableField) object, fieldId);
            case 3 :
                return onChangeViewmodelClearVisible((androidx.databinding.ObservableInt) object, fieldId);
            case 4 :
                return onChangeViewmodelPasswordVisible((androidx.databinding.ObservableInt) object, fieldId);
        }
        return false;
    }
    private boolean onChangeLoginBackground(com.sysavan.stugroup.databinding.BackgroundLayoutBinding LoginBackground, int fieldId) {
        // Field id 0 means the whole object changed, and it is the only notification these
        // handlers act on. Other ids return false and cause no rebind.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewmodelUserName(StringObservableField ViewmodelUserName, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    // A userName change sets 0x2, which executeBindings tests with mask 0x62.
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewmodelPassword(StringObservableField ViewmodelPassword, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    // A password change sets 0x4, which is tested with mask 0x64.
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewmodelClearVisible(androidx.databinding.ObservableInt ViewmodelClearVisible, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    // Sets 0x8, tested with mask 0x68, which drives the visibility of
                    // clearUsername.
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewmodelPasswordVisible(androidx.databinding.ObservableInt ViewmodelPasswordVisible, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    // Sets 0x10, tested with mask 0x70, which drives the visibility of
                    // clearPassword.
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshot and clear under the lock, so changes that arrive mid-pass set new bits for the
        // next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Defaults apply when the model or a field is null: strings stay null and ints stay 0,
        // which setVisibility treats as View.VISIBLE.
        java.lang.String viewmodelUserNameGet = null;
        int viewmodelClearVisibleGet = 0;
        com.sysavan.stugroup.viewmodel.login.LoginViewModel viewmodel = mViewmodel;
        StringObservableField viewmodelPassword = null;
        java.lang.String viewmodelPasswordGet = null;
        androidx.databinding.ObservableInt viewmodelClearVisible = null;
        StringObservableField viewmodelUserName = null;
        int viewmodelPasswordVisibleGet = 0;
        androidx.databinding.ObservableInt viewmodelPasswordVisible = null;

        // 0x7e is every bit except the include's 0x1, so a change in the include alone skips all
        // view model reads.
        if ((dirtyFlags & 0x7eL) != 0) {



                // 0x62 is the full refresh 0x40 plus the new model 0x20 plus userName 0x2.
                // Example: a userName change gives dirtyFlags 0x2, and 0x2 & 0x62 = 0x2, so only
                // this block and the username setText run.
                if ((dirtyFlags & 0x62L) != 0) {

                        if (viewmodel != null) {
                            // read viewmodel.userName
                            viewmodelUserName = viewmodel.getUserName();
                        }
                        // Runs even when the field is null. It replaces the observer in slot 1,
                        // dropping the one on a previous model's field.
                        updateRegistration(1, viewmodelUserName);


                        if (viewmodelUserName != null) {
                            // read viewmodel.userName.get()
                            viewmodelUserNameGet = viewmodelUserName.get();
                        }
                }
                // 0x64 is 0x40 plus 0x20 plus the password bit 0x4.
                if ((dirtyFlags & 0x64L) != 0) {

                        if (viewmodel != null) {
                            // read viewmodel.password
                            viewmodelPassword = viewmodel.getPassword();
                        }
                        updateRegistration(2, viewmodelPassword);


                        if (viewmodelPassword != null) {
                            // read viewmodel.password.get()
                            viewmodelPasswordGet = viewmodelPassword.get();
                        }
                }
                // 0x68 is 0x40 plus 0x20 plus the clearVisible bit 0x8.
                if ((dirtyFlags & 0x68L) != 0) {

                        if (viewmodel != null) {
                            // read viewmodel.clearVisible
                            viewmodelClearVisible = viewmodel.getClearVisible();
                        }
                        updateRegistration(3, viewmodelClearVisible);


                        if (viewmodelClearVisible != null) {
                            // read viewmodel.clearVisible.get()
                            viewmodelClearVisibleGet = viewmodelClearVisible.get();
                        }
                }
                // 0x70 is 0x40 plus 0x20 plus the passwordVisible bit 0x10.
                if ((dirtyFlags & 0x70L) != 0) {

                        if (viewmodel != null) {
                            // read viewmodel.passwordVisible
                            viewmodelPasswordVisible = viewmodel.getPasswordVisible();
                        }
                        updateRegistration(4, viewmodelPasswordVisible);


                        if (viewmodelPasswordVisible != null) {
                            // read viewmodel.passwordVisible.get()
                            viewmodelPasswordVisibleGet = viewmodelPasswordVisible.get();
                        }
                }
        }
        if ((dirtyFlags & 0x70L) != 0) {

            // The int goes straight to setVisibility, so the observable must hold View.VISIBLE,
            // INVISIBLE or GONE. clearPassword follows passwordVisible.
            this.clearPassword.setVisibility(viewmodelPasswordVisibleGet);
        }
        if ((dirtyFlags & 0x68L) != 0) {

            // clearUsername follows clearVisible.
            this.clearUsername.setVisibility(viewmodelClearVisibleGet);
        }
        if ((dirtyFlags & 0x62L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, viewmodelUserNameGet);
        }
        // The watchers are set only on a full refresh (0x40), not on each text change.
        if ((dirtyFlags & 0x40L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.mboundView1, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, mboundView1androidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.mboundView3, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, mboundView3androidTextAttrChanged);
        }
        if ((dirtyFlags & 0x64L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView3, viewmodelPasswordGet);
        }
        // The included background binding runs its pending bindings after the form views.
        executeBindingsOn(loginBackground);
    }
}
