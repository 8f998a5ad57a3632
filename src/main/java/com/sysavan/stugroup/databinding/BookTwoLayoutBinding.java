/*
 * Offers static factories for a binding of book_two_layout, which exposes no views of its own. The
 * one- and three-argument inflate calls and the one-argument bind add
 * DataBindingUtil.getDefaultComponent() and forward to the deprecated overloads. Those call the
 * ViewDataBinding helpers with R.layout.book_two_layout.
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

public abstract class BookTwoLayoutBinding extends ViewDataBinding {
  protected BookTwoLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static BookTwoLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BookTwoLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Returns a binding for the newly inflated layout, and with attachToRoot true the layout is
    // also added to root.
    return ViewDataBinding.<BookTwoLayoutBinding>inflateInternal(inflater, R.layout.book_two_layout, root, attachToRoot, component);
  }

  @NonNull
  public static BookTwoLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BookTwoLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<BookTwoLayoutBinding>inflateInternal(inflater, R.layout.book_two_layout, null, false, component);
  }

  @NonNull
  public static BookTwoLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BookTwoLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    // Fetches the binding for a view already inflated from this layout and casts it to this type.
    return (BookTwoLayoutBinding)bind(component, view, R.layout.book_two_layout);
  }
}
