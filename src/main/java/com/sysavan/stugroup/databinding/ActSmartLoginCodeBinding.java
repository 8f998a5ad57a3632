/*
 * Declares typed fields for the views of the code-scan login layout and one bindable view model,
 * with static entry points that inflate that layout or attach to it. A subclass receives the ten
 * views already cast in its constructor and supplies the view model setter. The getter returns
 * whatever was last stored. Every inflate and bind variant reaches one of two ViewDataBinding
 * calls with act_smart_login_code, using the default component when the caller passes none.
 */
package com.sysavan.stugroup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.sysavan.stugroup.R;
import com.sysavan.stugroup.ui.custom.TimeTextView;
import com.sysavan.stugroup.viewmodel.login.LoginSmartCodeViewModel;

public abstract class ActSmartLoginCodeBinding extends ViewDataBinding {
  @NonNull
  public final ImageView imgWifiStatus;

  @NonNull
  public final ImageView loginWxImgCode;

  @NonNull
  public final TextView refreshCode;

  @NonNull
  public final ImageView refreshIcon;

  @NonNull
  public final RelativeLayout rlLoginTop;

  @NonNull
  public final TextView tvLoginNetStatus;

  @NonNull
  public final TimeTextView tvLoginTime;

  @NonNull
  public final TextView tvTipAgreement;

  @NonNull
  public final TextView tvTipLogin;

  @NonNull
  public final TextView tvWelcomeTag;

  /**
   * Null until setViewmodel is called, and the getter hands it back unchanged.
   */
  @Bindable
  protected LoginSmartCodeViewModel mViewmodel;

  /**
   * The views are stored exactly as passed, in the order the subclass reads them from its mapped
   * array.
   */
  protected ActSmartLoginCodeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView imgWifiStatus, ImageView loginWxImgCode, TextView refreshCode,
      ImageView refreshIcon, RelativeLayout rlLoginTop, TextView tvLoginNetStatus,
      TimeTextView tvLoginTime, TextView tvTipAgreement, TextView tvTipLogin, TextView tvWelcomeTag) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imgWifiStatus = imgWifiStatus;
    this.loginWxImgCode = loginWxImgCode;
    this.refreshCode = refreshCode;
    this.refreshIcon = refreshIcon;
    this.rlLoginTop = rlLoginTop;
    this.tvLoginNetStatus = tvLoginNetStatus;
    this.tvLoginTime = tvLoginTime;
    this.tvTipAgreement = tvTipAgreement;
    this.tvTipLogin = tvTipLogin;
    this.tvWelcomeTag = tvWelcomeTag;
  }

  /**
   * Implementations decide whether storing a new view model also triggers a rebind.
   */
  public abstract void setViewmodel(@Nullable LoginSmartCodeViewModel viewmodel);

  @Nullable
  public LoginSmartCodeViewModel getViewmodel() {
    return mViewmodel;
  }

  /**
   * Uses the default component, and attachToRoot decides whether the result is added to root.
   */
  @NonNull
  public static ActSmartLoginCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives the DataBindingComponent instance as type Object.
   */
  @NonNull
  @Deprecated
  public static ActSmartLoginCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Both parented inflate paths end here with the layout id.
    return ViewDataBinding.<ActSmartLoginCodeBinding>inflateInternal(inflater, R.layout.act_smart_login_code, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so the caller must attach the returned root view.
   */
  @NonNull
  public static ActSmartLoginCodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives the DataBindingComponent instance as type Object.
   */
  @NonNull
  @Deprecated
  public static ActSmartLoginCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActSmartLoginCodeBinding>inflateInternal(inflater, R.layout.act_smart_login_code, null, false, component);
  }

  /**
   * Wraps a view already inflated from act_smart_login_code instead of inflating a new one.
   */
  public static ActSmartLoginCodeBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives the DataBindingComponent instance as type Object.
   */
  @Deprecated
  public static ActSmartLoginCodeBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id selects the binding built for the view, and the result is cast to this type.
    return (ActSmartLoginCodeBinding)bind(component, view, R.layout.act_smart_login_code);
  }
}
