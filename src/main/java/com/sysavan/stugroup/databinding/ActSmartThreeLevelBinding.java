/*
 * Abstract binding for the act_smart_three_level layout. It holds the fourteen id-bearing views as
 * final fields, among them book name, description and image views, status views, a swipe-refresh
 * container and its list. The constructor assigns each given view to the field of the same name
 * after passing the observed-field count to ViewDataBinding. The static inflate and bind factories
 * fill in DataBindingUtil's default component when none is given, then inflate
 * act_smart_three_level or cast a bound view to this type.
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sysavan.stugroup.R;
import com.sysavan.stugroup.ui.custom.TimeTextView;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

/**
 * No variables are declared, so callers set content on these views directly.
 */
public abstract class ActSmartThreeLevelBinding extends ViewDataBinding {
  @NonNull
  public final TextView bookDis;

  @NonNull
  public final ImageView bookImg;

  @NonNull
  public final TextView bookName;

  @NonNull
  public final ImageView imgBack;

  @NonNull
  public final ImageView imgMidiStatus;

  @NonNull
  public final ImageView imgWifiStatus;

  @NonNull
  public final RelativeLayout left;

  @NonNull
  public final SwipeRecyclerView rcTwoLevel;

  @NonNull
  public final RelativeLayout rlMidiStatus;

  @NonNull
  public final RelativeLayout rlOneLevelTop;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshTwoLevel;

  @NonNull
  public final TextView tvMidiStatus;

  @NonNull
  public final TextView tvOneLevelName;

  @NonNull
  public final TimeTextView tvOneTime;

  /**
   * Views arrive as constructor arguments in a fixed order, and a subclass must cast its slots to
   * match that order.
   */
  protected ActSmartThreeLevelBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView bookDis, ImageView bookImg, TextView bookName, ImageView imgBack,
      ImageView imgMidiStatus, ImageView imgWifiStatus, RelativeLayout left,
      SwipeRecyclerView rcTwoLevel, RelativeLayout rlMidiStatus, RelativeLayout rlOneLevelTop,
      SwipeRefreshLayout swipeRefreshTwoLevel, TextView tvMidiStatus, TextView tvOneLevelName,
      TimeTextView tvOneTime) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bookDis = bookDis;
    this.bookImg = bookImg;
    this.bookName = bookName;
    this.imgBack = imgBack;
    this.imgMidiStatus = imgMidiStatus;
    this.imgWifiStatus = imgWifiStatus;
    this.left = left;
    this.rcTwoLevel = rcTwoLevel;
    this.rlMidiStatus = rlMidiStatus;
    this.rlOneLevelTop = rlOneLevelTop;
    this.swipeRefreshTwoLevel = swipeRefreshTwoLevel;
    this.tvMidiStatus = tvMidiStatus;
    this.tvOneLevelName = tvOneLevelName;
    this.tvOneTime = tvOneTime;
  }

  @NonNull
  public static ActSmartThreeLevelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Keeps the caller's root and attach flag and adds the default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActSmartThreeLevelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the layout becomes a child of root; with false, root only provides
    // the layout parameters.
    return ViewDataBinding.<ActSmartThreeLevelBinding>inflateInternal(inflater, R.layout.act_smart_three_level, root, attachToRoot, component);
  }

  @NonNull
  public static ActSmartThreeLevelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActSmartThreeLevelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflated without a parent, so root-level layout_ attributes wait until the view is placed in
    // a container.
    return ViewDataBinding.<ActSmartThreeLevelBinding>inflateInternal(inflater, R.layout.act_smart_three_level, null, false, component);
  }

  @NonNull
  public static ActSmartThreeLevelBinding bind(@NonNull View view) {
    // Uses the default component to attach to a view that has already been inflated.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActSmartThreeLevelBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of act_smart_three_level for the cast to succeed.
    return (ActSmartThreeLevelBinding)bind(component, view, R.layout.act_smart_three_level);
  }
}
