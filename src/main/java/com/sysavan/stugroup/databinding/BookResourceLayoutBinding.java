/*
 * Declares the public view handles for book_resource_layout (a back Button, two TextViews named
 * title and tvSchoolName, a SwipeRefreshLayout and a SwipeRecyclerView) and static factories that
 * build a binding for that layout. The inflate and bind overloads that take no component fetch
 * DataBindingUtil.getDefaultComponent() and forward to the deprecated overloads. Those call the
 * ViewDataBinding helpers with R.layout.book_resource_layout.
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

public abstract class BookResourceLayoutBinding extends ViewDataBinding {
  @NonNull
  public final Button back;

  @NonNull
  public final SwipeRecyclerView recyclerView;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView tvSchoolName;

  /**
   * The five views arrive already looked up by the subclass, in the parameter order back,
   * recyclerView, swipeRefresh, title, tvSchoolName, and each is stored as it is in a final field.
   */
  protected BookResourceLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button back, SwipeRecyclerView recyclerView, SwipeRefreshLayout swipeRefresh, TextView title,
      TextView tvSchoolName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.back = back;
    this.recyclerView = recyclerView;
    this.swipeRefresh = swipeRefresh;
    this.title = title;
    this.tvSchoolName = tvSchoolName;
  }

  @NonNull
  public static BookResourceLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BookResourceLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<BookResourceLayoutBinding>inflateInternal(inflater, R.layout.book_resource_layout, root, attachToRoot, component);
  }

  @NonNull
  public static BookResourceLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BookResourceLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent with attachToRoot false yields a detached view with no parent layout params.
    return ViewDataBinding.<BookResourceLayoutBinding>inflateInternal(inflater, R.layout.book_resource_layout, null, false, component);
  }

  @NonNull
  public static BookResourceLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BookResourceLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    // Resolves the binding for an existing view of this layout by layout id and casts it to this
    // type.
    return (BookResourceLayoutBinding)bind(component, view, R.layout.book_resource_layout);
  }
}
