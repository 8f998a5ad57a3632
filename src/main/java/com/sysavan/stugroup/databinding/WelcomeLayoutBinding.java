/*
 * Holds a single ImageView from R.layout.welcome_layout, set by the protected constructor from a
 * concrete subclass. The static inflate and bind overloads create instances. The ones without a
 * component supply DataBindingUtil.getDefaultComponent() and delegate to the deprecated ones,
 * which call inflateInternal or bind with welcome_layout.
 */
package com.sysavan.stugroup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.sysavan.stugroup.R;

public abstract class WelcomeLayoutBinding extends ViewDataBinding {
  @NonNull
  public final ImageView img;

  /**
   * img is stored once into a final field after the superclass sets up the component and root.
   */
  protected WelcomeLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView img) {
    super(_bindingComponent, _root, _localFieldCount);
    this.img = img;
  }

  @NonNull
  public static WelcomeLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static WelcomeLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The inflated view is added to root only when attachToRoot is true.
    return ViewDataBinding.<WelcomeLayoutBinding>inflateInternal(inflater, R.layout.welcome_layout, root, attachToRoot, component);
  }

  @NonNull
  public static WelcomeLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static WelcomeLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<WelcomeLayoutBinding>inflateInternal(inflater, R.layout.welcome_layout, null, false, component);
  }

  @NonNull
  public static WelcomeLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static WelcomeLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    // view should be the root of a welcome_layout, because the binding found for that id is cast
    // to this type.
    return (WelcomeLayoutBinding)bind(component, view, R.layout.welcome_layout);
  }
}
