/*
 * Gives typed access to three views of the fragment_my_book layout: a swipe-capable list, a
 * RelativeLayout and a pull-to-refresh container. The static inflate and bind methods are the
 * entry points. The ones without a component argument forward to their deprecated overloads with
 * DataBindingUtil's default component, and those ask ViewDataBinding to inflate or bind using this
 * layout's resource id. The constructor only stores the views, which a subclass supplies.
 */
package com.sysavan.stugroup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sysavan.stugroup.R;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

public abstract class FragmentMyBookBinding extends ViewDataBinding {
  @NonNull
  public final SwipeRecyclerView rcOneLevel;

  @NonNull
  public final RelativeLayout rlRcBody;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshOneLevel;

  /**
   * A subclass must pass the three views in this parameter order, because each one is stored
   * straight into the field of the same position.
   */
  protected FragmentMyBookBinding(Object _bindingComponent, View _root, int _localFieldCount,
      SwipeRecyclerView rcOneLevel, RelativeLayout rlRcBody,
      SwipeRefreshLayout swipeRefreshOneLevel) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rcOneLevel = rcOneLevel;
    this.rlRcBody = rlRcBody;
    this.swipeRefreshOneLevel = swipeRefreshOneLevel;
  }

  @NonNull
  public static FragmentMyBookBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false, root only provides layout parameters, and the caller attaches the
    // returned view.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentMyBookBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentMyBookBinding>inflateInternal(inflater, R.layout.fragment_my_book, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentMyBookBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with a null parent and attachToRoot false, so the caller must add the returned root
    // to a container.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentMyBookBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentMyBookBinding>inflateInternal(inflater, R.layout.fragment_my_book, null, false, component);
  }

  @NonNull
  public static FragmentMyBookBinding bind(@NonNull View view) {
    // Use this for a view already inflated from fragment_my_book.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentMyBookBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only if the view came from fragment_my_book, since the binding class is
    // chosen by that layout id.
    return (FragmentMyBookBinding)bind(component, view, R.layout.fragment_my_book);
  }
}
