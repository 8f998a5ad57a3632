/*
 * Exposes the thirteen named views of the act_smart_check_pwd layout as public final fields. It
 * also offers static ways to get an instance, either by inflating that layout or by binding a view
 * that already exists. The inflate and bind overloads without a component pass
 * DataBindingUtil.getDefaultComponent() to the deprecated overloads that take one. Those end in
 * inflateInternal or ViewDataBinding.bind with R.layout.act_smart_check_pwd. The class is
 * abstract, so a concrete subclass supplies the views through the protected constructor, which
 * stores each one once.
 */
package com.sysavan.stugroup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.sysavan.stugroup.R;
import com.sysavan.stugroup.ui.custom.ClearEditText;
import com.sysavan.stugroup.ui.custom.TimeTextView;

public abstract class ActSmartCheckPwdBinding extends ViewDataBinding {

    /**
     * Like every view field here, it is assigned once in the constructor and cannot be reassigned.
     */
    @NonNull
    public final ClearEditText clearEtCounter;

    @NonNull
    public final ClearEditText clearEtPwd;

    @NonNull
    public final ImageView imgForgetBack;

    @NonNull
    public final ImageView imgForgetStatus;

    @NonNull
    public final ImageView imgWifiStatus;

    @NonNull
    public final LinearLayout llRigesterCounter;

    @NonNull
    public final RelativeLayout rlForgetTop;

    @NonNull
    public final RelativeLayout rlLoginTop;

    @NonNull
    public final TimeTextView tvForgetTime;

    @NonNull
    public final TextView tvLoginApp;

    @NonNull
    public final TextView tvLoginNetStatus;

    @NonNull
    public final TimeTextView tvLoginTime;

    @NonNull
    public final TextView tvWelcomeTag;

    /**
     * Parameters follow field-name order, and several share a type. Passing two TextViews swapped
     * would still compile but would fill the wrong fields.
     */
    protected ActSmartCheckPwdBinding(Object _bindingComponent, View _root, int _localFieldCount,
        ClearEditText clearEtCounter, ClearEditText clearEtPwd, ImageView imgForgetBack,
        ImageView imgForgetStatus, ImageView imgWifiStatus, LinearLayout llRigesterCounter,
        RelativeLayout rlForgetTop, RelativeLayout rlLoginTop, TimeTextView tvForgetTime,
        TextView tvLoginApp, TextView tvLoginNetStatus, TimeTextView tvLoginTime,
        TextView tvWelcomeTag) {
        // Java requires super() first; it passes on the local field count before any view field is
        // assigned.
        super(_bindingComponent, _root, _localFieldCount);
        this.clearEtCounter = clearEtCounter;
        this.clearEtPwd = clearEtPwd;
        this.imgForgetBack = imgForgetBack;
        this.imgForgetStatus = imgForgetStatus;
        this.imgWifiStatus = imgWifiStatus;
        this.llRigesterCounter = llRigesterCounter;
        this.rlForgetTop = rlForgetTop;
        this.rlLoginTop = rlLoginTop;
        this.tvForgetTime = tvForgetTime;
        this.tvLoginApp = tvLoginApp;
        this.tvLoginNetStatus = tvLoginNetStatus;
        this.tvLoginTime = tvLoginTime;
        this.tvWelcomeTag = tvWelcomeTag;
    }

    @NonNull
    public static ActSmartCheckPwdBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        // Supplies the default component so callers never have to handle one.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActSmartCheckPwdBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot,
        @Nullable Object component) {
        // With attachToRoot true, the inflated view is added to root; with false, root only
        // supplies layout parameters. In both cases the binding for R.layout.act_smart_check_pwd
        // is returned.
        return ViewDataBinding.<ActSmartCheckPwdBinding>inflateInternal(inflater, R.layout.act_smart_check_pwd, root, attachToRoot, component);
    }

    @NonNull
    public static ActSmartCheckPwdBinding inflate(@NonNull LayoutInflater inflater) {
        // Goes through the deprecated overload with the default component, which inflates without
        // a parent.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActSmartCheckPwdBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object component) {
        // A null parent and false mean the result is detached and has no parent layout parameters.
        return ViewDataBinding.<ActSmartCheckPwdBinding>inflateInternal(inflater, R.layout.act_smart_check_pwd, null, false, component);
    }

    public static ActSmartCheckPwdBinding bind(@NonNull View view) {
        // Wraps a view of this layout that was already inflated, instead of inflating a new one.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActSmartCheckPwdBinding bind(@NonNull View view, @Nullable Object component) {
        // Casts the ViewDataBinding returned for R.layout.act_smart_check_pwd to this type.
        return (ActSmartCheckPwdBinding)bind(component, view, R.layout.act_smart_check_pwd);
    }
}
