/*
 * Gives typed access to the views of the act_group_class_qz layout through the Android data
 * binding library. The inflate methods build a new view tree and its binding in one step, while
 * bind wraps a tree that already exists. Both paths end in library calls that return a concrete
 * subclass, and that subclass fills the final view fields through the protected constructor. The
 * fields are set once and never reassigned, so callers can keep them for as long as the view tree
 * lives.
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

public abstract class ActGroupClassQzBinding extends ViewDataBinding {
  @NonNull
  public final ImageView imgBack;

  @NonNull
  public final ImageView imgNoStatus;

  @NonNull
  public final View includeSelectModeSong;

  @NonNull
  public final RelativeLayout rlConnectView;

  @NonNull
  public final RelativeLayout rlOneLevelTop;

  @NonNull
  public final RelativeLayout rlWaitConnect;

  @NonNull
  public final RelativeLayout rlWaitView;

  @NonNull
  public final TextView tvConnectStatus;

  @NonNull
  public final TextView tvIPRange;

  @NonNull
  public final TextView tvOneLevelName;

  @NonNull
  public final TextView tvStatusTag;

  /**
   * Subclasses pass in the views they found in the inflated tree, in the same order as the
   * parameter list. _localFieldCount tells the base class how many observable fields it must
   * watch.
   */
  protected ActGroupClassQzBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView imgBack, ImageView imgNoStatus, View includeSelectModeSong,
      RelativeLayout rlConnectView, RelativeLayout rlOneLevelTop, RelativeLayout rlWaitConnect,
      RelativeLayout rlWaitView, TextView tvConnectStatus, TextView tvIPRange,
      TextView tvOneLevelName, TextView tvStatusTag) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imgBack = imgBack;
    this.imgNoStatus = imgNoStatus;
    this.includeSelectModeSong = includeSelectModeSong;
    this.rlConnectView = rlConnectView;
    this.rlOneLevelTop = rlOneLevelTop;
    this.rlWaitConnect = rlWaitConnect;
    this.rlWaitView = rlWaitView;
    this.tvConnectStatus = tvConnectStatus;
    this.tvIPRange = tvIPRange;
    this.tvOneLevelName = tvOneLevelName;
    this.tvStatusTag = tvStatusTag;
  }

  /**
   * Uses the library's default binding component, so callers need not supply one. The root
   * argument is the parent only when attachToRoot is true; otherwise it only shapes the new tree's
   * layout parameters.
   */
  @NonNull
  public static ActGroupClassQzBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActGroupClassQzBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates R.layout.act_group_class_qz and returns the binding the library
    // creates for that layout id. The cast to this type is implied by the type argument.
    return ViewDataBinding.<ActGroupClassQzBinding>inflateInternal(inflater, R.layout.act_group_class_qz, root, attachToRoot, component);
  }

  @NonNull
  public static ActGroupClassQzBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Passes a null parent and false, so the returned tree has no parent and gets no layout
   * parameters from a container.
   */
  @Deprecated
  @NonNull
  public static ActGroupClassQzBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActGroupClassQzBinding>inflateInternal(inflater, R.layout.act_group_class_qz, null, false, component);
  }

  public static ActGroupClassQzBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The layout id tells the library which binding to build for view. The cast narrows the
   * library's general result to this type.
   */
  @Deprecated
  public static ActGroupClassQzBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActGroupClassQzBinding)bind(component, view, R.layout.act_group_class_qz);
  }
}
