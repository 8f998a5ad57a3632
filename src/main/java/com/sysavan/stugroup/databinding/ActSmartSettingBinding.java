/*
 * Abstract binding for the act_smart_setting layout, the settings screen. It holds eighteen
 * id-bearing views as final fields: rows, arrows, labels, a push switch and a time text view. The
 * constructor stores each view it is given in the field of the same name. The static factories
 * either inflate act_smart_setting or bind an existing view of it. The factories without a
 * component argument pass DataBindingUtil's default component on to the deprecated overloads,
 * which do the actual work.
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
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.sysavan.stugroup.R;
import com.sysavan.stugroup.ui.custom.TimeTextView;

/**
 * Declares no variables, so an instance serves only as typed access to the settings views.
 */
public abstract class ActSmartSettingBinding extends ViewDataBinding {
  @NonNull
  public final ImageView imgForgetBack;

  @NonNull
  public final ImageView imgPrivatePolicy;

  @NonNull
  public final ImageView imgSetInput;

  @NonNull
  public final ImageView imgUserArrow;

  @NonNull
  public final ImageView imgVersionArrow;

  @NonNull
  public final ImageView imgWifiStatus;

  @NonNull
  public final RelativeLayout rlForgetTop;

  @NonNull
  public final RelativeLayout rlOutLogin;

  @NonNull
  public final RelativeLayout rlPrivatePolicy;

  @NonNull
  public final RelativeLayout rlSetInput;

  @NonNull
  public final RelativeLayout rlSetPush;

  @NonNull
  public final RelativeLayout rlUserStatus;

  @NonNull
  public final RelativeLayout rlVersionStatus;

  @NonNull
  public final SwitchCompat scSetPush;

  @NonNull
  public final TimeTextView tvForgetTime;

  @NonNull
  public final TextView tvSetInput;

  @NonNull
  public final TextView tvUserName;

  @NonNull
  public final TextView tvVersionName;

  /**
   * The argument order must match the order in which the concrete subclass casts its slots. A swap
   * between two views of the same type would compile but put the wrong view in a field.
   */
  protected ActSmartSettingBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView imgForgetBack, ImageView imgPrivatePolicy, ImageView imgSetInput,
      ImageView imgUserArrow, ImageView imgVersionArrow, ImageView imgWifiStatus,
      RelativeLayout rlForgetTop, RelativeLayout rlOutLogin, RelativeLayout rlPrivatePolicy,
      RelativeLayout rlSetInput, RelativeLayout rlSetPush, RelativeLayout rlUserStatus,
      RelativeLayout rlVersionStatus, SwitchCompat scSetPush, TimeTextView tvForgetTime,
      TextView tvSetInput, TextView tvUserName, TextView tvVersionName) {
    // The base class receives the observed-field count first; the views are then stored unchanged.
    super(_bindingComponent, _root, _localFieldCount);
    this.imgForgetBack = imgForgetBack;
    this.imgPrivatePolicy = imgPrivatePolicy;
    this.imgSetInput = imgSetInput;
    this.imgUserArrow = imgUserArrow;
    this.imgVersionArrow = imgVersionArrow;
    this.imgWifiStatus = imgWifiStatus;
    this.rlForgetTop = rlForgetTop;
    this.rlOutLogin = rlOutLogin;
    this.rlPrivatePolicy = rlPrivatePolicy;
    this.rlSetInput = rlSetInput;
    this.rlSetPush = rlSetPush;
    this.rlUserStatus = rlUserStatus;
    this.rlVersionStatus = rlVersionStatus;
    this.scSetPush = scSetPush;
    this.tvForgetTime = tvForgetTime;
    this.tvSetInput = tvSetInput;
    this.tvUserName = tvUserName;
    this.tvVersionName = tvVersionName;
  }

  @NonNull
  public static ActSmartSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Applies the default component and keeps the caller's root and attach choice.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActSmartSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is true the new layout is added to root; otherwise root only shapes its
    // layout parameters.
    return ViewDataBinding.<ActSmartSettingBinding>inflateInternal(inflater, R.layout.act_smart_setting, root, attachToRoot, component);
  }

  @NonNull
  public static ActSmartSettingBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent view, using the default component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActSmartSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent, any layout_ attributes on the layout's root take effect only once the caller
    // adds the view to a container.
    return ViewDataBinding.<ActSmartSettingBinding>inflateInternal(inflater, R.layout.act_smart_setting, null, false, component);
  }

  @NonNull
  public static ActSmartSettingBinding bind(@NonNull View view) {
    // Attaches to an already inflated view through the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActSmartSettingBinding bind(@NonNull View view, @Nullable Object component) {
    // The given view must be the root of act_smart_setting, or the cast to this type does not
    // hold.
    return (ActSmartSettingBinding)bind(component, view, R.layout.act_smart_setting);
  }
}
