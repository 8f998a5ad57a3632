/*
 * Holds typed references to the views of the act_smart_two_level layout: text and image views,
 * several RelativeLayout groups, a SwipeRecyclerView inside a SwipeRefreshLayout, and a
 * TimeTextView. Callers get an instance only through the static inflate or bind methods. Both
 * routes end in ViewDataBinding, which builds the concrete subclass and hands each located view to
 * the protected constructor. The public final fields are fixed once construction finishes and
 * point into the inflated tree, so they live exactly as long as the root view they came from.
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

public abstract class ActSmartTwoLevelBinding extends ViewDataBinding {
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
   * Parameters arrive in alphabetical field order, and a subclass must cast its lookup array in
   * that same order or views land in the wrong fields. _localFieldCount is the number of
   * observable fields the binding watches.
   */
  protected ActSmartTwoLevelBinding(Object _bindingComponent, View _root, int _localFieldCount,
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

  /**
   * Delegates with the process-wide default component from DataBindingUtil. With attachToRoot true
   * the new tree is added to root; with false, root only supplies layout params for the layout's
   * top element.
   */
  @NonNull
  public static ActSmartTwoLevelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Both inflate paths converge here: inflateInternal inflates R.layout.act_smart_two_level and
   * returns the binding created for it, typed to this class.
   */
  @NonNull
  @Deprecated
  public static ActSmartTwoLevelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActSmartTwoLevelBinding>inflateInternal(inflater, R.layout.act_smart_two_level, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so layout_ attributes on the layout's root element have no parent to
   * apply them until the view is added somewhere.
   */
  @NonNull
  public static ActSmartTwoLevelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActSmartTwoLevelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActSmartTwoLevelBinding>inflateInternal(inflater, R.layout.act_smart_two_level, null, false, component);
  }

  /**
   * The view must be the root of an inflated act_smart_two_level layout, or the lookup cannot
   * produce this binding type.
   */
  @NonNull
  public static ActSmartTwoLevelBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActSmartTwoLevelBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast succeeds only because the layout id passed here maps to this binding class.
    return (ActSmartTwoLevelBinding)bind(component, view, R.layout.act_smart_two_level);
  }
}
