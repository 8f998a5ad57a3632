/*
 * Declares the public view handles for book_one_layout (a back Button, a title TextView, a
 * SwipeRefreshLayout and a SwipeRecyclerView) and gives static factories that produce a binding
 * for that layout. Every inflate overload ends in ViewDataBinding.inflateInternal with
 * R.layout.book_one_layout. bind ends in the framework's bind for the same id, and its result is
 * cast to this type. The overloads that take no component pass
 * DataBindingUtil.getDefaultComponent().
 */
package com.sysavan.stugroup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sysavan.stugroup.R;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

public abstract class BookOneLayoutBinding extends ViewDataBinding {
  @NonNull
  public final Button back;

  @NonNull
  public final SwipeRecyclerView recyclerView;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final TextView title;

  /**
   * The views arrive already found by the BookOneLayoutBindingImpl subclass, which reads them from
   * its mapped bindings array and passes 0 as the local field count.
   */
  protected BookOneLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button back, SwipeRecyclerView recyclerView, SwipeRefreshLayout swipeRefresh,
      TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.back = back;
    this.recyclerView = recyclerView;
    this.swipeRefresh = swipeRefresh;
    this.title = title;
  }

  @NonNull
  public static BookOneLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BookOneLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, the inflated view is returned unattached, and a non-null root only
    // supplies layout params; a null root is accepted.
    return ViewDataBinding.<BookOneLayoutBinding>inflateInternal(inflater, R.layout.book_one_layout, root, attachToRoot, component);
  }

  @NonNull
  public static BookOneLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BookOneLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null parent and false, so the layout is inflated without parent layout params and
    // is not attached anywhere.
    return ViewDataBinding.<BookOneLayoutBinding>inflateInternal(inflater, R.layout.book_one_layout, null, false, component);
  }

  @NonNull
  public static BookOneLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BookOneLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    // Looks up the binding for an already inflated view of this layout by its layout id and casts
    // the result to this type.
    return (BookOneLayoutBinding)bind(component, view, R.layout.book_one_layout);
  }
}
