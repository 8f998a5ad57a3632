/*
 * Exposes the root RelativeLayout, named all, and the initkey TextView of the
 * glod_search_key_layout resource as typed fields. The static inflate and bind methods create
 * instances. The overloads without a component argument forward with DataBindingUtil's default
 * component to their deprecated versions, which call ViewDataBinding with this layout's resource
 * id. The constructor stores the two views that a subclass supplies.
 */
package com.sysavan.stugroup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.sysavan.stugroup.R;

public abstract class GlodSearchKeyLayoutBinding extends ViewDataBinding {
  @NonNull
  public final RelativeLayout all;

  @NonNull
  public final TextView initkey;

  /**
   * The subclass passes the root as all and the text view as initkey, in that order.
   */
  protected GlodSearchKeyLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout all, TextView initkey) {
    super(_bindingComponent, _root, _localFieldCount);
    this.all = all;
    this.initkey = initkey;
  }

  @NonNull
  public static GlodSearchKeyLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false, root only shapes the layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static GlodSearchKeyLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<GlodSearchKeyLayoutBinding>inflateInternal(inflater, R.layout.glod_search_key_layout, root, attachToRoot, component);
  }

  @NonNull
  public static GlodSearchKeyLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Produces a detached view that the caller must add to a parent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static GlodSearchKeyLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<GlodSearchKeyLayoutBinding>inflateInternal(inflater, R.layout.glod_search_key_layout, null, false, component);
  }

  @NonNull
  public static GlodSearchKeyLayoutBinding bind(@NonNull View view) {
    // Use this for a view already inflated from glod_search_key_layout, such as a list row.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static GlodSearchKeyLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view came from glod_search_key_layout.
    return (GlodSearchKeyLayoutBinding)bind(component, view, R.layout.glod_search_key_layout);
  }
}
