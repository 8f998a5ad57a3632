/*
 * Exposes the views of act_smart_one_level as typed, final fields on a ViewDataBinding, including
 * a TimeTextView and a SwipeRecyclerView. Instances come from the inflate overloads or from bind
 * on an existing view, and each route hands R.layout.act_smart_one_level to a ViewDataBinding
 * helper. The overloads without a component use DataBindingUtil's default component.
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

public abstract class ActSmartOneLevelBinding extends ViewDataBinding {
  @NonNull
  public final ImageView imgBack;

  @NonNull
  public final ImageView imgMidiStatus;

  @NonNull
  public final ImageView imgWifiStatus;

  @NonNull
  public final SwipeRecyclerView rcOneLevel;

  @NonNull
  public final RelativeLayout rlMidiStatus;

  @NonNull
  public final RelativeLayout rlOneLevelTop;

  @NonNull
  public final RelativeLayout rlRcBody;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshOneLevel;

  @NonNull
  public final TextView tvMidiStatus;

  @NonNull
  public final TextView tvOneLevelName;

  @NonNull
  public final TimeTextView tvOneTime;

  /**
   * Parameters are sorted by field name and must be matched exactly by the subclass; the first
   * three go to ViewDataBinding untouched.
   */
  protected ActSmartOneLevelBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView imgBack, ImageView imgMidiStatus, ImageView imgWifiStatus,
      SwipeRecyclerView rcOneLevel, RelativeLayout rlMidiStatus, RelativeLayout rlOneLevelTop,
      RelativeLayout rlRcBody, SwipeRefreshLayout swipeRefreshOneLevel, TextView tvMidiStatus,
      TextView tvOneLevelName, TimeTextView tvOneTime) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imgBack = imgBack;
    this.imgMidiStatus = imgMidiStatus;
    this.imgWifiStatus = imgWifiStatus;
    this.rcOneLevel = rcOneLevel;
    this.rlMidiStatus = rlMidiStatus;
    this.rlOneLevelTop = rlOneLevelTop;
    this.rlRcBody = rlRcBody;
    this.swipeRefreshOneLevel = swipeRefreshOneLevel;
    this.tvMidiStatus = tvMidiStatus;
    this.tvOneLevelName = tvOneLevelName;
    this.tvOneTime = tvOneTime;
  }

  @NonNull
  public static ActSmartOneLevelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Adds the default component and delegates to the four-argument overload.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActSmartOneLevelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates act_smart_one_level with root as the parent; attachToRoot decides, as with
    // LayoutInflater, whether the tree is added to it.
    return ViewDataBinding.<ActSmartOneLevelBinding>inflateInternal(inflater, R.layout.act_smart_one_level, root, attachToRoot, component);
  }

  @NonNull
  public static ActSmartOneLevelBinding inflate(@NonNull LayoutInflater inflater) {
    // No-parent form with the default component, through the two-argument overload.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActSmartOneLevelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // The tree comes back detached, and the root's layout_ attributes wait for the caller to add
    // it to a parent.
    return ViewDataBinding.<ActSmartOneLevelBinding>inflateInternal(inflater, R.layout.act_smart_one_level, null, false, component);
  }

  public static ActSmartOneLevelBinding bind(@NonNull View view) {
    // For an existing hierarchy; the default component is supplied before delegating.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActSmartOneLevelBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id drives which binding class the base bind builds; the cast requires the view to
    // come from act_smart_one_level.
    return (ActSmartOneLevelBinding)bind(component, view, R.layout.act_smart_one_level);
  }
}
