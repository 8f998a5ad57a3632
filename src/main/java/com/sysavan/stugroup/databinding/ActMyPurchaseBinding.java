/*
 * Exposes the views of act_my_purchase as typed fields, together with a MyPurchaseViewModel
 * variable, and offers static factories that inflate that layout or wrap a copy that is already
 * inflated. The subclass implements setViewModel to store the model and schedule a rebind, while
 * getViewModel returns whatever was last stored. Factories without a component forward to their
 * deprecated twins with DataBindingUtil's default component.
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
import androidx.viewpager2.widget.ViewPager2;

import com.sysavan.stugroup.R;
import com.sysavan.stugroup.ui.custom.TimeTextView;
import com.sysavan.stugroup.viewmodel.home.MyPurchaseViewModel;

public abstract class ActMyPurchaseBinding extends ViewDataBinding {
  @NonNull
  public final TextView countdown;

  @NonNull
  public final TextView danquTv;

  @NonNull
  public final ImageView imgBack;

  @NonNull
  public final ImageView imgWifiStatus;

  @NonNull
  public final TextView kechengTv;

  @NonNull
  public final ViewPager2 listFF;

  @NonNull
  public final RelativeLayout rlOneLevelTop;

  @NonNull
  public final RelativeLayout rlRcBody;

  @NonNull
  public final RelativeLayout topSegment;

  @NonNull
  public final TextView tvOneLevelName;

  @NonNull
  public final TimeTextView tvOneTime;

  /**
   * Set through setViewModel and observable as property id 2. It may be null, and the subclass
   * then binds as if the current index were 0.
   */
  @Bindable
  protected MyPurchaseViewModel mViewModel;

  /**
   * Views arrive in alphabetical order of field name. The TextView arguments countdown, danquTv,
   * kechengTv and tvOneLevelName share a type, so only their position keeps each in the right
   * field.
   */
  protected ActMyPurchaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView countdown, TextView danquTv, ImageView imgBack, ImageView imgWifiStatus,
      TextView kechengTv, ViewPager2 listFF, RelativeLayout rlOneLevelTop, RelativeLayout rlRcBody,
      RelativeLayout topSegment, TextView tvOneLevelName, TimeTextView tvOneTime) {
    super(_bindingComponent, _root, _localFieldCount);
    this.countdown = countdown;
    this.danquTv = danquTv;
    this.imgBack = imgBack;
    this.imgWifiStatus = imgWifiStatus;
    this.kechengTv = kechengTv;
    this.listFF = listFF;
    this.rlOneLevelTop = rlOneLevelTop;
    this.rlRcBody = rlRcBody;
    this.topSegment = topSegment;
    this.tvOneLevelName = tvOneLevelName;
    this.tvOneTime = tvOneTime;
  }

  /**
   * Abstract so the subclass can set its dirty bit, notify observers and request a rebind as well
   * as store the model.
   */
  public abstract void setViewModel(@Nullable MyPurchaseViewModel viewModel);

  @Nullable
  public MyPurchaseViewModel getViewModel() {
    return mViewModel;
  }

  /**
   * With attachToRoot false, root only supplies layout parameters; with true, the new view is
   * added to it.
   */
  @NonNull
  public static ActMyPurchaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActMyPurchaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActMyPurchaseBinding>inflateInternal(inflater, R.layout.act_my_purchase, root, attachToRoot, component);
  }

  @NonNull
  public static ActMyPurchaseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActMyPurchaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActMyPurchaseBinding>inflateInternal(inflater, R.layout.act_my_purchase, null, false, component);
  }

  /**
   * The view must be the root of act_my_purchase, because the layout id picks the binding class
   * before the cast.
   */
  public static ActMyPurchaseBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActMyPurchaseBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActMyPurchaseBinding)bind(component, view, R.layout.act_my_purchase);
  }
}
