/*
 * Gives the act_smart_register layout a set of final, typed view fields and the static ways to
 * obtain them. The inflate overloads build the view tree from the layout resource, and the bind
 * overloads attach to a tree that already exists. Each overload without a component argument
 * passes DataBindingUtil's default component to the one that takes it. A subclass looks up the
 * fifteen views and hands them to the protected constructor, which stores each one unchanged.
 */
package com.sysavan.stugroup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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

/**
 * Declares no binding variables, so an instance exposes views only and needs nothing set before
 * use.
 */
public abstract class ActSmartRegisterBinding extends ViewDataBinding {
  @NonNull
  public final ClearEditText clearEtCounter;

  @NonNull
  public final EditText etCheckCode;

  @NonNull
  public final ImageView imgForgetBack;

  @NonNull
  public final ImageView imgForgetStatus;

  @NonNull
  public final ImageView imgWifiStatus;

  @NonNull
  public final LinearLayout llToLogin;

  @NonNull
  public final RelativeLayout rlCheckCode;

  @NonNull
  public final RelativeLayout rlForgetTop;

  @NonNull
  public final RelativeLayout rlLoginTop;

  @NonNull
  public final TimeTextView tvForgetTime;

  @NonNull
  public final TextView tvGetCode;

  @NonNull
  public final TextView tvLoginNetStatus;

  @NonNull
  public final TimeTextView tvLoginTime;

  @NonNull
  public final TextView tvToCheckPwd;

  @NonNull
  public final TextView tvWelcomeTag;

  /**
   * Fifteen view parameters in a fixed order. Several share a type (TextView, TimeTextView,
   * ImageView, RelativeLayout), so swapping two of them compiles, and the caller's order is the
   * only thing that keeps fields correct.
   */
  protected ActSmartRegisterBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ClearEditText clearEtCounter, EditText etCheckCode, ImageView imgForgetBack,
      ImageView imgForgetStatus, ImageView imgWifiStatus, LinearLayout llToLogin,
      RelativeLayout rlCheckCode, RelativeLayout rlForgetTop, RelativeLayout rlLoginTop,
      TimeTextView tvForgetTime, TextView tvGetCode, TextView tvLoginNetStatus,
      TimeTextView tvLoginTime, TextView tvToCheckPwd, TextView tvWelcomeTag) {
    // _localFieldCount is forwarded unchanged; the subclass passes 0 because it observes nothing.
    super(_bindingComponent, _root, _localFieldCount);
    this.clearEtCounter = clearEtCounter;
    this.etCheckCode = etCheckCode;
    this.imgForgetBack = imgForgetBack;
    this.imgForgetStatus = imgForgetStatus;
    this.imgWifiStatus = imgWifiStatus;
    this.llToLogin = llToLogin;
    this.rlCheckCode = rlCheckCode;
    this.rlForgetTop = rlForgetTop;
    this.rlLoginTop = rlLoginTop;
    // tvForgetTime and tvLoginTime are both TimeTextView, so only the argument position decides
    // which is which.
    this.tvForgetTime = tvForgetTime;
    this.tvGetCode = tvGetCode;
    this.tvLoginNetStatus = tvLoginNetStatus;
    this.tvLoginTime = tvLoginTime;
    this.tvToCheckPwd = tvToCheckPwd;
    this.tvWelcomeTag = tvWelcomeTag;
  }

  @NonNull
  public static ActSmartRegisterBinding inflate(@NonNull LayoutInflater inflater) {
    // A null component is allowed: the default stays null until
    // DataBindingUtil.setDefaultComponent is called.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActSmartRegisterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so the root's XML layout params are not resolved against one; use
    // the three-argument form when a parent is known.
    return ViewDataBinding.<ActSmartRegisterBinding>inflateInternal(inflater, R.layout.act_smart_register, null, false, component);
  }

  @NonNull
  public static ActSmartRegisterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with the default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActSmartRegisterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is true and root is non-null, the new views are already children of root
    // on return.
    return ViewDataBinding.<ActSmartRegisterBinding>inflateInternal(inflater, R.layout.act_smart_register, root, attachToRoot, component);
  }

  @NonNull
  public static ActSmartRegisterBinding bind(@NonNull View view) {
    // Wraps an existing view tree rather than inflating a new one.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActSmartRegisterBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id tells ViewDataBinding which binding to create; the cast assumes the view came
    // from act_smart_register.
    return (ActSmartRegisterBinding)bind(component, view, R.layout.act_smart_register);
  }
}
