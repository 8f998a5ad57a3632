/*
 * Holds typed references to the act_vip_price layout: two text views, two image views, a
 * RelativeLayout, and four VipPriceView instances. It also holds the ChargeCenterViewModel
 * variable the layout declares. As with the other bindings, the static inflate and bind methods
 * are the only ways to get an instance, and ViewDataBinding fills the view fields through the
 * protected constructor. The view model moves only through setViewModel, which the subclass
 * implements, and getViewModel, which reads the field back.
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

import com.sysavan.aistupaino.ui.custom.VipPriceView;
import com.sysavan.stugroup.R;
import com.sysavan.stugroup.viewmodel.ChargeCenterViewModel;

public abstract class ActVipPriceBinding extends ViewDataBinding {
  @NonNull
  public final TextView chargeTip1;

  @NonNull
  public final TextView chargeUserName;

  @NonNull
  public final ImageView chargeUserPoster;

  @NonNull
  public final ImageView imgBack;

  @NonNull
  public final RelativeLayout rlBg;

  @NonNull
  public final VipPriceView vipPrice1;

  @NonNull
  public final VipPriceView vipPrice2;

  @NonNull
  public final VipPriceView vipPrice3;

  @NonNull
  public final VipPriceView vipPrice4;

  /**
   * Written only by the subclass's setViewModel. It stays null until the first call and may be set
   * back to null.
   */
  @Bindable
  protected ChargeCenterViewModel mViewModel;

  /**
   * View parameters are in alphabetical field order, which the subclass's casts must match.
   */
  protected ActVipPriceBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView chargeTip1, TextView chargeUserName, ImageView chargeUserPoster, ImageView imgBack,
      RelativeLayout rlBg, VipPriceView vipPrice1, VipPriceView vipPrice2, VipPriceView vipPrice3,
      VipPriceView vipPrice4) {
    super(_bindingComponent, _root, _localFieldCount);
    this.chargeTip1 = chargeTip1;
    this.chargeUserName = chargeUserName;
    this.chargeUserPoster = chargeUserPoster;
    this.imgBack = imgBack;
    this.rlBg = rlBg;
    this.vipPrice1 = vipPrice1;
    this.vipPrice2 = vipPrice2;
    this.vipPrice3 = vipPrice3;
    this.vipPrice4 = vipPrice4;
  }

  /**
   * The subclass implements this, and setVariable routes to it when given this layout's variable
   * id.
   */
  public abstract void setViewModel(@Nullable ChargeCenterViewModel viewModel);

  @Nullable
  public ChargeCenterViewModel getViewModel() {
    return mViewModel;
  }

  /**
   * Uses DataBindingUtil's default component. attachToRoot decides whether the inflated tree is
   * added to root or root only lends layout params.
   */
  @NonNull
  public static ActVipPriceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActVipPriceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActVipPriceBinding>inflateInternal(inflater, R.layout.act_vip_price, root, attachToRoot, component);
  }

  /**
   * No parent is given, so root-element layout_ attributes apply only once the view is placed in a
   * container.
   */
  @NonNull
  public static ActVipPriceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActVipPriceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActVipPriceBinding>inflateInternal(inflater, R.layout.act_vip_price, null, false, component);
  }

  /**
   * The view must be an inflated act_vip_price root; the cast relies on that layout id mapping to
   * this class.
   */
  @NonNull
  public static ActVipPriceBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActVipPriceBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActVipPriceBinding)bind(component, view, R.layout.act_vip_price);
  }
}
