/*
 * Holds typed references to the act_work_collect_detail layout: three ImageViews and three
 * TextViews. The static inflate and bind methods are the entry points. ViewDataBinding creates the
 * concrete subclass, which hands the six located views to the protected constructor in
 * alphabetical field order, and the fields stay fixed after that.
 */
package com.sysavan.stugroup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.sysavan.stugroup.R;

public abstract class ActWorkCollectDetailBinding extends ViewDataBinding {
  @NonNull
  public final ImageView imgMusicContent;

  @NonNull
  public final ImageView imgMusicSwift;

  @NonNull
  public final ImageView imgTitleBack;

  @NonNull
  public final TextView tvCollectTime;

  @NonNull
  public final TextView tvSaveCollect;

  @NonNull
  public final TextView tvShareCollect;

  /**
   * The subclass must cast its lookup slots in this parameter order, or views end up in the wrong
   * fields.
   */
  protected ActWorkCollectDetailBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView imgMusicContent, ImageView imgMusicSwift, ImageView imgTitleBack,
      TextView tvCollectTime, TextView tvSaveCollect, TextView tvShareCollect) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imgMusicContent = imgMusicContent;
    this.imgMusicSwift = imgMusicSwift;
    this.imgTitleBack = imgTitleBack;
    this.tvCollectTime = tvCollectTime;
    this.tvSaveCollect = tvSaveCollect;
    this.tvShareCollect = tvShareCollect;
  }

  /**
   * Uses the default component from DataBindingUtil. attachToRoot chooses between adding the tree
   * to root and only borrowing its layout params.
   */
  @NonNull
  public static ActWorkCollectDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Every inflate path ends here, inflating R.layout.act_work_collect_detail and returning its
   * binding typed as this class.
   */
  @NonNull
  @Deprecated
  public static ActWorkCollectDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActWorkCollectDetailBinding>inflateInternal(inflater, R.layout.act_work_collect_detail, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so the root element's layout_ attributes are not applied until the
   * view is added to a container.
   */
  @NonNull
  public static ActWorkCollectDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActWorkCollectDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActWorkCollectDetailBinding>inflateInternal(inflater, R.layout.act_work_collect_detail, null, false, component);
  }

  /**
   * The view must be an inflated act_work_collect_detail root for the cast below to succeed.
   */
  @NonNull
  public static ActWorkCollectDetailBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActWorkCollectDetailBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActWorkCollectDetailBinding)bind(component, view, R.layout.act_work_collect_detail);
  }
}
