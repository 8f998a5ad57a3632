/*
 * Holds typed references to ten views of R.layout.setting_layout: four RelativeLayouts, two
 * Buttons, an ImageView and three TextViews. The protected constructor sets them once from a
 * concrete subclass. Callers get instances through the static inflate and bind overloads. The
 * overloads without a component use DataBindingUtil.getDefaultComponent() and delegate to the
 * deprecated overloads, which pass setting_layout to inflateInternal or bind.
 */
package com.sysavan.stugroup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.sysavan.stugroup.R;

public abstract class SettingLayoutBinding extends ViewDataBinding {
  @NonNull
  public final RelativeLayout about;

  @NonNull
  public final Button btnBack;

  @NonNull
  public final RelativeLayout kf;

  @NonNull
  public final ImageView moreVersion;

  @NonNull
  public final TextView newVersion;

  @NonNull
  public final Button rlExit;

  @NonNull
  public final RelativeLayout rlShuoming;

  @NonNull
  public final RelativeLayout rlVersion;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView version;

  /**
   * Views are matched to fields by position, so a subclass that passed them in another order would
   * fill the wrong fields.
   */
  protected SettingLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout about, Button btnBack, RelativeLayout kf, ImageView moreVersion,
      TextView newVersion, Button rlExit, RelativeLayout rlShuoming, RelativeLayout rlVersion,
      TextView title, TextView version) {
    super(_bindingComponent, _root, _localFieldCount);
    this.about = about;
    this.btnBack = btnBack;
    this.kf = kf;
    this.moreVersion = moreVersion;
    this.newVersion = newVersion;
    this.rlExit = rlExit;
    this.rlShuoming = rlShuoming;
    this.rlVersion = rlVersion;
    this.title = title;
    this.version = version;
  }

  @NonNull
  public static SettingLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SettingLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates setting_layout with root as the parent, and the view is added to
    // root only when attachToRoot is true.
    return ViewDataBinding.<SettingLayoutBinding>inflateInternal(inflater, R.layout.setting_layout, root, attachToRoot, component);
  }

  @NonNull
  public static SettingLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SettingLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates the same layout with no parent, so the returned root is not attached anywhere.
    return ViewDataBinding.<SettingLayoutBinding>inflateInternal(inflater, R.layout.setting_layout, null, false, component);
  }

  @NonNull
  public static SettingLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SettingLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    // Looks up the binding for an existing view by the setting_layout id and casts it, so view
    // should be that layout's root.
    return (SettingLayoutBinding)bind(component, view, R.layout.setting_layout);
  }
}
