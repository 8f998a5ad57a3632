/*
 * Holds typed references to the views of the act_smart_person layout and offers the static entry
 * points that create them. The inflate overloads turn the layout resource into views, and the bind
 * overloads wrap a view tree that already exists. Each overload without a component argument
 * passes DataBindingUtil's default component to the overload that takes one. A subclass looks the
 * views up and hands them to the protected constructor, which stores each in a final field so
 * callers reach views without findViewById.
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
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.sysavan.stugroup.R;
import com.sysavan.stugroup.ui.custom.TimeTextView;

/**
 * Abstract: this class fixes the set of view fields and the ways to get an instance, and the
 * rebind logic lives in a subclass.
 */
public abstract class ActSmartPersonBinding extends ViewDataBinding {
  @NonNull
  public final ImageView imgAccoutNameArrow;

  @NonNull
  public final ImageView imgForgetBack;

  @NonNull
  public final ImageView imgHeader;

  @NonNull
  public final ImageView imgNetArrow;

  @NonNull
  public final ImageView imgPwdArrow;

  @NonNull
  public final ImageView imgWifiStatus;

  @NonNull
  public final RelativeLayout rlAccoutName;

  @NonNull
  public final RelativeLayout rlPersonTop;

  @NonNull
  public final RelativeLayout rlUpdatePwd;

  @NonNull
  public final RelativeLayout rlUserInfo;

  @NonNull
  public final TimeTextView tvForgetTime;

  @NonNull
  public final TextView tvUserName;

  /**
   * Takes views the subclass has already found, and looks up none itself. _localFieldCount goes
   * straight to ViewDataBinding, which uses it to size its tracking of observable fields.
   */
  protected ActSmartPersonBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView imgAccoutNameArrow, ImageView imgForgetBack, ImageView imgHeader,
      ImageView imgNetArrow, ImageView imgPwdArrow, ImageView imgWifiStatus,
      RelativeLayout rlAccoutName, RelativeLayout rlPersonTop, RelativeLayout rlUpdatePwd,
      RelativeLayout rlUserInfo, TimeTextView tvForgetTime, TextView tvUserName) {
    super(_bindingComponent, _root, _localFieldCount);
    // Each assignment copies its argument unchanged, so argument order at the call site decides
    // which view lands in which field. Swapping two ImageView arguments would still compile and
    // mis-wire the fields.
    this.imgAccoutNameArrow = imgAccoutNameArrow;
    this.imgForgetBack = imgForgetBack;
    this.imgHeader = imgHeader;
    this.imgNetArrow = imgNetArrow;
    this.imgPwdArrow = imgPwdArrow;
    this.imgWifiStatus = imgWifiStatus;
    this.rlAccoutName = rlAccoutName;
    this.rlPersonTop = rlPersonTop;
    this.rlUpdatePwd = rlUpdatePwd;
    this.rlUserInfo = rlUserInfo;
    this.tvForgetTime = tvForgetTime;
    this.tvUserName = tvUserName;
  }

  @NonNull
  public static ActSmartPersonBinding inflate(@NonNull LayoutInflater inflater) {
    // The default component stays null until one is registered with DataBindingUtil, and the
    // overload below accepts null.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActSmartPersonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent with attachToRoot false inflates a detached tree, so the root gets no layout
    // params resolved against a parent.
    return ViewDataBinding.<ActSmartPersonBinding>inflateInternal(inflater, R.layout.act_smart_person, null, false, component);
  }

  @NonNull
  public static ActSmartPersonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Same delegation as the single-argument form, using the default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActSmartPersonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates R.layout.act_smart_person through DataBindingUtil and returns the
    // binding for its root. When attachToRoot is true and root is non-null, the views are already
    // children of root on return.
    return ViewDataBinding.<ActSmartPersonBinding>inflateInternal(inflater, R.layout.act_smart_person, root, attachToRoot, component);
  }

  @NonNull
  public static ActSmartPersonBinding bind(@NonNull View view) {
    // Wraps an existing tree instead of inflating a new one.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActSmartPersonBinding bind(@NonNull View view, @Nullable Object component) {
    // ViewDataBinding.bind resolves the binding from the layout id; the cast assumes the view was
    // inflated from act_smart_person.
    return (ActSmartPersonBinding)bind(component, view, R.layout.act_smart_person);
  }
}
