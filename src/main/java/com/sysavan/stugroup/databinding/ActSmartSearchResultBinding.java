/*
 * Abstract binding for the act_smart_search_result layout. It exposes the layout's ten id-bearing
 * views, among them the search field, the swipe-refresh container and the result list, as final
 * fields. Static inflate and bind factories create or attach an instance. The factories without a
 * component argument pass the default component from DataBindingUtil into the overloads that take
 * one. Those overloads do the inflating through ViewDataBinding.inflateInternal.
 */
package com.sysavan.stugroup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sysavan.stugroup.R;
import com.sysavan.stugroup.ui.custom.ClearEditText;
import com.sysavan.stugroup.ui.custom.TimeTextView;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

/**
 * Holds view references only; it declares no variables, so a subclass has nothing to bind beyond
 * these views.
 */
public abstract class ActSmartSearchResultBinding extends ViewDataBinding {
  @NonNull
  public final ClearEditText clearEtCounter;

  @NonNull
  public final ImageView imgBack;

  @NonNull
  public final ImageView imgWifiStatus;

  @NonNull
  public final SwipeRecyclerView rcSearchResult;

  @NonNull
  public final RelativeLayout rlSearchSmart;

  @NonNull
  public final RelativeLayout rlSearchTop;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshSearchResult;

  @NonNull
  public final TimeTextView tvOneTime;

  @NonNull
  public final TextView tvSubmitSearch;

  @NonNull
  public final View viewLine;

  protected ActSmartSearchResultBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ClearEditText clearEtCounter, ImageView imgBack, ImageView imgWifiStatus,
      SwipeRecyclerView rcSearchResult, RelativeLayout rlSearchSmart, RelativeLayout rlSearchTop,
      SwipeRefreshLayout swipeRefreshSearchResult, TimeTextView tvOneTime, TextView tvSubmitSearch,
      View viewLine) {
    // Passes the observed-field count through to the base binding before the view fields are
    // stored.
    super(_bindingComponent, _root, _localFieldCount);
    this.clearEtCounter = clearEtCounter;
    this.imgBack = imgBack;
    this.imgWifiStatus = imgWifiStatus;
    this.rcSearchResult = rcSearchResult;
    this.rlSearchSmart = rlSearchSmart;
    this.rlSearchTop = rlSearchTop;
    this.swipeRefreshSearchResult = swipeRefreshSearchResult;
    this.tvOneTime = tvOneTime;
    this.tvSubmitSearch = tvSubmitSearch;
    this.viewLine = viewLine;
  }

  @NonNull
  public static ActSmartSearchResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Convenience overload that applies the default component to the four-argument form.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActSmartSearchResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the inflated layout is added to root; with false, root only supplies
    // the layout parameters.
    return ViewDataBinding.<ActSmartSearchResultBinding>inflateInternal(inflater, R.layout.act_smart_search_result, root, attachToRoot, component);
  }

  @NonNull
  public static ActSmartSearchResultBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, going through the component overload below.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActSmartSearchResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflating with a null root and attachToRoot false leaves the layout's root-level layout_
    // attributes unapplied until the caller adds the view to a parent.
    return ViewDataBinding.<ActSmartSearchResultBinding>inflateInternal(inflater, R.layout.act_smart_search_result, null, false, component);
  }

  @NonNull
  public static ActSmartSearchResultBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActSmartSearchResultBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of an inflated act_smart_search_result layout for the cast to this
    // type to hold.
    return (ActSmartSearchResultBinding)bind(component, view, R.layout.act_smart_search_result);
  }
}
