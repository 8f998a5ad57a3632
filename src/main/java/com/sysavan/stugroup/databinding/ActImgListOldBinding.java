/*
 * Gives typed access to the views of the act_img_list_old layout, which include a RecyclerView,
 * through the Android data binding library. The inflate methods build a tree and its binding at
 * once, while bind wraps an existing tree. In both cases the library returns a concrete subclass
 * that sets the final view fields once through the protected constructor. Callers can then use the
 * fields directly for as long as the tree exists.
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

import com.sysavan.stugroup.R;

public abstract class ActImgListOldBinding extends ViewDataBinding {
  @NonNull
  public final ImageView imgBack;

  @NonNull
  public final ImageView imgCollectStatus;

  @NonNull
  public final ImageView imgWifiStatus;

  /**
   * Only the view itself is held here. Its adapter and layout manager are set elsewhere.
   */
  @NonNull
  public final RecyclerView recyclerImgListOld;

  @NonNull
  public final RelativeLayout rlCollectStatus;

  @NonNull
  public final RelativeLayout rlImageList;

  @NonNull
  public final RelativeLayout rlOneLevelTop;

  @NonNull
  public final TextView tvCollectStatus;

  @NonNull
  public final TextView tvOneLevelName;

  /**
   * Views arrive in parameter order from the subclass, which takes each from its own slot.
   * _localFieldCount is the number of observable fields the base class tracks.
   */
  protected ActImgListOldBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView imgBack, ImageView imgCollectStatus, ImageView imgWifiStatus,
      RecyclerView recyclerImgListOld, RelativeLayout rlCollectStatus, RelativeLayout rlImageList,
      RelativeLayout rlOneLevelTop, TextView tvCollectStatus, TextView tvOneLevelName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imgBack = imgBack;
    this.imgCollectStatus = imgCollectStatus;
    this.imgWifiStatus = imgWifiStatus;
    this.recyclerImgListOld = recyclerImgListOld;
    this.rlCollectStatus = rlCollectStatus;
    this.rlImageList = rlImageList;
    this.rlOneLevelTop = rlOneLevelTop;
    this.tvCollectStatus = tvCollectStatus;
    this.tvOneLevelName = tvOneLevelName;
  }

  /**
   * Fills in the default binding component. The root argument becomes the parent only when
   * attachToRoot is true.
   */
  @NonNull
  public static ActImgListOldBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActImgListOldBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates R.layout.act_img_list_old and returns the binding the library builds for that
    // layout id.
    return ViewDataBinding.<ActImgListOldBinding>inflateInternal(inflater, R.layout.act_img_list_old, root, attachToRoot, component);
  }

  @NonNull
  public static ActImgListOldBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Uses a null parent and false, so the result is a detached tree with no container layout
   * parameters.
   */
  @Deprecated
  @NonNull
  public static ActImgListOldBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActImgListOldBinding>inflateInternal(inflater, R.layout.act_img_list_old, null, false, component);
  }

  public static ActImgListOldBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActImgListOldBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id tells the library which binding to build for view. The cast narrows the result
    // to this type.
    return (ActImgListOldBinding)bind(component, view, R.layout.act_img_list_old);
  }
}
