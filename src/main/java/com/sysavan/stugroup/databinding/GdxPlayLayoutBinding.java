/*
 * Exposes the jb_num and names TextViews and the sg ImageView of the gdx_play_layout resource as
 * typed fields. Instances come from the static inflate and bind methods. Each method without a
 * component argument forwards to its deprecated overload with DataBindingUtil's default component,
 * and that overload calls ViewDataBinding with this layout's resource id. The constructor only
 * stores the three views that a subclass finds in the tree.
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

public abstract class GdxPlayLayoutBinding extends ViewDataBinding {
  @NonNull
  public final TextView jbNum;

  @NonNull
  public final TextView names;

  @NonNull
  public final ImageView sg;

  /**
   * The views must arrive in field order, jbNum then names then sg, because each is assigned to
   * the field in the same position.
   */
  protected GdxPlayLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView jbNum, TextView names, ImageView sg) {
    super(_bindingComponent, _root, _localFieldCount);
    this.jbNum = jbNum;
    this.names = names;
    this.sg = sg;
  }

  @NonNull
  public static GdxPlayLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false, root supplies only layout parameters for the inflated view.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static GdxPlayLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<GdxPlayLayoutBinding>inflateInternal(inflater, R.layout.gdx_play_layout, root, attachToRoot, component);
  }

  @NonNull
  public static GdxPlayLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // The result has no parent, so the caller must attach it.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static GdxPlayLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<GdxPlayLayoutBinding>inflateInternal(inflater, R.layout.gdx_play_layout, null, false, component);
  }

  @NonNull
  public static GdxPlayLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static GdxPlayLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view came from gdx_play_layout, since the binding class is chosen by
    // that layout id.
    return (GdxPlayLayoutBinding)bind(component, view, R.layout.gdx_play_layout);
  }
}
