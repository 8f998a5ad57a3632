/*
 * Declares the typed view fields and two bindable variables of the password login layout, plus
 * static entry points that inflate that layout or attach to it. A subclass fills the view fields
 * once through the constructor and supplies the two variable setters. The getters just return what
 * those setters stored. Every inflate and bind variant funnels into one of two ViewDataBinding
 * calls with the act_smart_login layout id, using the default component when the caller passes
 * none.
 */
package com.sysavan.stugroup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.sysavan.stugroup.R;
import com.sysavan.stugroup.ui.ac.LoginSmartActivity;
import com.sysavan.stugroup.ui.custom.ClearEditText;
import com.sysavan.stugroup.ui.custom.TimeTextView;
import com.sysavan.stugroup.viewmodel.login.LoginSmartViewModel;

public abstract class ActSmartLoginBinding extends ViewDataBinding {
  @NonNull
  public final CheckBox checkboxReadPolicy;

  @NonNull
  public final ClearEditText clearEtCounter;

  @NonNull
  public final ClearEditText clearEtPwd;

  @NonNull
  public final ImageView imgWifiStatus;

  @NonNull
  public final RelativeLayout rlLoginTop;

  @NonNull
  public final TextView tvAnd;

  @NonNull
  public final TextView tvForgetPwd;

  @NonNull
  public final TextView tvLoginApp;

  @NonNull
  public final TextView tvLoginNetStatus;

  @NonNull
  public final TimeTextView tvLoginTime;

  @NonNull
  public final TextView tvPrivatePolicy;

  @NonNull
  public final TextView tvRead;

  @NonNull
  public final TextView tvUserAgreement;

  @NonNull
  public final TextView tvWelcomeTag;

  /**
   * Click handler whose login action the implementation calls when the login button is tapped. It
   * is read at tap time and may be null.
   */
  @Bindable
  protected LoginSmartActivity.ProxyClick mClick;

  /**
   * View model whose userName and password fields fill the two edit texts and receive what the
   * user types. It is null until set.
   */
  @Bindable
  protected LoginSmartViewModel mViewmodel;

  /**
   * _localFieldCount is the number of observable slots the subclass tracks. The views arrive
   * already cast from the mapped array and are stored as given.
   */
  protected ActSmartLoginBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CheckBox checkboxReadPolicy, ClearEditText clearEtCounter, ClearEditText clearEtPwd,
      ImageView imgWifiStatus, RelativeLayout rlLoginTop, TextView tvAnd, TextView tvForgetPwd,
      TextView tvLoginApp, TextView tvLoginNetStatus, TimeTextView tvLoginTime,
      TextView tvPrivatePolicy, TextView tvRead, TextView tvUserAgreement, TextView tvWelcomeTag) {
    super(_bindingComponent, _root, _localFieldCount);
    this.checkboxReadPolicy = checkboxReadPolicy;
    this.clearEtCounter = clearEtCounter;
    this.clearEtPwd = clearEtPwd;
    this.imgWifiStatus = imgWifiStatus;
    this.rlLoginTop = rlLoginTop;
    this.tvAnd = tvAnd;
    this.tvForgetPwd = tvForgetPwd;
    this.tvLoginApp = tvLoginApp;
    this.tvLoginNetStatus = tvLoginNetStatus;
    this.tvLoginTime = tvLoginTime;
    this.tvPrivatePolicy = tvPrivatePolicy;
    this.tvRead = tvRead;
    this.tvUserAgreement = tvUserAgreement;
    this.tvWelcomeTag = tvWelcomeTag;
  }

  /**
   * Implementations store the handler, mark it dirty and schedule a rebind.
   */
  public abstract void setClick(@Nullable LoginSmartActivity.ProxyClick click);

  @Nullable
  public LoginSmartActivity.ProxyClick getClick() {
    return mClick;
  }

  /**
   * Implementations store the view model and schedule a rebind so that both text fields are read
   * again.
   */
  public abstract void setViewmodel(@Nullable LoginSmartViewModel viewmodel);

  @Nullable
  public LoginSmartViewModel getViewmodel() {
    return mViewmodel;
  }

  /**
   * Uses the default component, and attachToRoot decides whether the inflated view is added to
   * root.
   */
  @NonNull
  public static ActSmartLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives the DataBindingComponent instance as type Object.
   */
  @NonNull
  @Deprecated
  public static ActSmartLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    // Both parented inflate paths end here with the layout id, so renaming the layout means
    // changing every such call.
    return ViewDataBinding.<ActSmartLoginBinding>inflateInternal(inflater, R.layout.act_smart_login, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and without attaching, so the caller must add the returned root view
   * itself.
   */
  @NonNull
  public static ActSmartLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives the DataBindingComponent instance as type Object.
   */
  @NonNull
  @Deprecated
  public static ActSmartLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActSmartLoginBinding>inflateInternal(inflater, R.layout.act_smart_login, null, false, component);
  }

  /**
   * Attaches to a view already inflated from act_smart_login instead of inflating a new one.
   */
  public static ActSmartLoginBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives the DataBindingComponent instance as type Object.
   */
  @Deprecated
  public static ActSmartLoginBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id passed here picks the binding built for the view, and the result is cast to
    // this type.
    return (ActSmartLoginBinding)bind(component, view, R.layout.act_smart_login);
  }
}
