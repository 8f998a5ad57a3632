/*
 * Gives typed inflate and bind entry points for the gold_rank_layout resource, which exposes no
 * view fields. Each overload without a component argument forwards DataBindingUtil's default
 * component to its deprecated counterpart, which calls ViewDataBinding with this layout's resource
 * id. The constructor passes its arguments straight to ViewDataBinding.
 */
package com.sysavan.stugroup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.sysavan.stugroup.R;

public abstract class GoldRankLayoutBinding extends ViewDataBinding {
  protected GoldRankLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static GoldRankLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false, root only provides layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static GoldRankLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<GoldRankLayoutBinding>inflateInternal(inflater, R.layout.gold_rank_layout, root, attachToRoot, component);
  }

  @NonNull
  public static GoldRankLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // The returned view has no parent until the caller adds it.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static GoldRankLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<GoldRankLayoutBinding>inflateInternal(inflater, R.layout.gold_rank_layout, null, false, component);
  }

  @NonNull
  public static GoldRankLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static GoldRankLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only for a view inflated from gold_rank_layout, because the binding class is
    // resolved by that layout id.
    return (GoldRankLayoutBinding)bind(component, view, R.layout.gold_rank_layout);
  }
}
