/*
 * Exposes the views of the act_smart_main layout as typed, final fields on a ViewDataBinding, so
 * callers reach each view directly instead of looking it up by id. Callers get an instance either
 * by inflating the layout through one of the inflate overloads or by attaching to an already
 * inflated view through bind. Every route ends in a ViewDataBinding helper that receives
 * R.layout.act_smart_main, and the overloads without a component fill in DataBindingUtil's default
 * component. The class is abstract, so a concrete subclass must collect the views and pass them to
 * the constructor.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sysavan.stugroup.R;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

public abstract class ActSmartMainBinding extends ViewDataBinding {
  @NonNull
  public final ImageView imgCoinTag;

  @NonNull
  public final ImageView imgMidiStatus;

  @NonNull
  public final ImageView imgQZplay;

  @NonNull
  public final ImageView imgTextVip;

  @NonNull
  public final RecyclerView recyclerClassTitle;

  @NonNull
  public final SwipeRecyclerView recyclerView;

  @NonNull
  public final RelativeLayout rlChargeCenter;

  @NonNull
  public final RelativeLayout rlClassStatus;

  @NonNull
  public final RelativeLayout rlClassTitle;

  @NonNull
  public final RelativeLayout rlGuidePager;

  @NonNull
  public final RelativeLayout rlMainBottom;

  @NonNull
  public final RelativeLayout rlMainTop;

  @NonNull
  public final RelativeLayout rlMianBody;

  @NonNull
  public final RelativeLayout rlMidiStatus;

  @NonNull
  public final RelativeLayout rlMyCollect;

  @NonNull
  public final RelativeLayout rlMyPurchase;

  @NonNull
  public final RelativeLayout rlSearchSmart;

  @NonNull
  public final RelativeLayout rlSmartSetting;

  @NonNull
  public final RelativeLayout rlWrokCollection;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshMain;

  @NonNull
  public final TextView tvClassStatus;

  @NonNull
  public final TextView tvMidiStatus;

  @NonNull
  public final View viewClassStatus;

  /**
   * Views arrive in a fixed order, sorted by field name, that a subclass has to match exactly,
   * because many neighbours share a type (fourteen RelativeLayouts) and a swapped pair would still
   * compile. The first three arguments go to ViewDataBinding unchanged, and each view is stored in
   * the field of the same name.
   */
  protected ActSmartMainBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView imgCoinTag, ImageView imgMidiStatus, ImageView imgQZplay, ImageView imgTextVip,
      RecyclerView recyclerClassTitle, SwipeRecyclerView recyclerView, RelativeLayout rlChargeCenter,
      RelativeLayout rlClassStatus, RelativeLayout rlClassTitle, RelativeLayout rlGuidePager,
      RelativeLayout rlMainBottom, RelativeLayout rlMainTop, RelativeLayout rlMianBody,
      RelativeLayout rlMidiStatus, RelativeLayout rlMyCollect, RelativeLayout rlMyPurchase,
      RelativeLayout rlSearchSmart, RelativeLayout rlSmartSetting, RelativeLayout rlWrokCollection,
      SwipeRefreshLayout swipeRefreshMain, TextView tvClassStatus, TextView tvMidiStatus,
      View viewClassStatus) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imgCoinTag = imgCoinTag;
    this.imgMidiStatus = imgMidiStatus;
    this.imgQZplay = imgQZplay;
    this.imgTextVip = imgTextVip;
    this.recyclerClassTitle = recyclerClassTitle;
    this.recyclerView = recyclerView;
    this.rlChargeCenter = rlChargeCenter;
    this.rlClassStatus = rlClassStatus;
    this.rlClassTitle = rlClassTitle;
    this.rlGuidePager = rlGuidePager;
    this.rlMainBottom = rlMainBottom;
    this.rlMainTop = rlMainTop;
    this.rlMianBody = rlMianBody;
    this.rlMidiStatus = rlMidiStatus;
    this.rlMyCollect = rlMyCollect;
    this.rlMyPurchase = rlMyPurchase;
    this.rlSearchSmart = rlSearchSmart;
    this.rlSmartSetting = rlSmartSetting;
    this.rlWrokCollection = rlWrokCollection;
    this.swipeRefreshMain = swipeRefreshMain;
    this.tvClassStatus = tvClassStatus;
    this.tvMidiStatus = tvMidiStatus;
    this.viewClassStatus = viewClassStatus;
  }

  /**
   * Adds DataBindingUtil's default component and delegates to the four-argument overload, so both
   * paths inflate the same layout id.
   */
  @NonNull
  public static ActSmartMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActSmartMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates act_smart_main with root as the parent; when attachToRoot is true
    // the new tree is added to root, as with LayoutInflater, and the binding for it is returned.
    return ViewDataBinding.<ActSmartMainBinding>inflateInternal(inflater, R.layout.act_smart_main, root, attachToRoot, component);
  }

  @NonNull
  public static ActSmartMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form but with no parent, through the two-argument overload and
    // the default component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActSmartMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent and attachToRoot false the tree comes back detached, and as with
    // LayoutInflater the root element's layout_ attributes are not turned into LayoutParams until
    // the caller adds the view to a parent.
    return ViewDataBinding.<ActSmartMainBinding>inflateInternal(inflater, R.layout.act_smart_main, null, false, component);
  }

  /**
   * Use this when the view hierarchy already exists; the default component is filled in before
   * delegating.
   */
  public static ActSmartMainBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActSmartMainBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id passed to the base bind selects which binding class is built for the view, and
    // the result is cast back to this type, so the view must come from act_smart_main.
    return (ActSmartMainBinding)bind(component, view, R.layout.act_smart_main);
  }
}
