/*
 * Declares the login screen's binding. It keeps final references to the two clear icons, the login
 * button, the two input rows and the included background binding, and it holds the bindable view
 * model. The static inflate and bind helpers all end in the library's inflateInternal or bind call
 * with the login_layout resource, and they pass DataBindingUtil's default component when none is
 * given. LoginLayoutBindingImpl supplies setViewmodel and the binding logic.
 */
package com.sysavan.stugroup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.sysavan.stugroup.R;
import com.sysavan.stugroup.viewmodel.login.LoginViewModel;

public abstract class LoginLayoutBinding extends ViewDataBinding {

    /**
     * Protected so the implementing class can assign it in setViewmodel. getViewmodel returns it
     * unchanged, and it is null until set.
     */
    @Bindable
    protected LoginViewModel mViewmodel;
    @NonNull
    public final ImageView clearPassword;
    @NonNull
    public final ImageView clearUsername;

    public final Button login;

    public final BackgroundLayoutBinding loginBackground;

    public final RelativeLayout rlPassword;

    public final RelativeLayout rlUsername;

    protected LoginLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount
            , @NonNull ImageView clearPassword, @NonNull ImageView clearUsername, @NonNull Button login
            , @NonNull BackgroundLayoutBinding loginBackground
            , @NonNull RelativeLayout rlPassword
            , @NonNull RelativeLayout rlUsername
         ) {
        // The parent receives the observed field count. The view references are final, so each is
        // assigned once here.
        super(_bindingComponent, _root, _localFieldCount);

        this.clearPassword = clearPassword;
        this.clearUsername = clearUsername;
        this.login = login;
        this.loginBackground = loginBackground;
        this.rlPassword = rlPassword;
        this.rlUsername = rlUsername;
    }

        /**
         * LoginLayoutBindingImpl stores the model, marks it dirty and schedules a rebind. Null is
         * accepted.
         */
        public abstract void setViewmodel(@Nullable LoginViewModel viewModel);

        @Nullable
        public LoginViewModel getViewmodel() {
            return mViewmodel;
        }

    @NonNull
    public static LoginLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // With a non-null root and attachToRoot false, the root only supplies layout parameters,
        // following LayoutInflater's rules.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static LoginLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (LoginLayoutBinding)ViewDataBinding.<LoginLayoutBinding>inflateInternal(inflater, R.layout.login_layout, root, attachToRoot, component);
    }
    @NonNull
    public static LoginLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is given, so the layout is inflated detached, the same as a null root with
        // attachToRoot false.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static LoginLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return (LoginLayoutBinding)ViewDataBinding.<LoginLayoutBinding>inflateInternal(inflater, R.layout.login_layout, null, false, component);
    }
    public static LoginLayoutBinding bind(@NonNull View view) {
        // Binds a view already inflated from login_layout instead of inflating a new one.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static LoginLayoutBinding bind(@NonNull View view, @Nullable Object component) {
        // The component is passed to the library's bind together with the layout id, and the
        // result is cast to this type.
        return (LoginLayoutBinding)bind(component, view, R.layout.login_layout);
    }
}
