/*
 * Exposes the views of act_smart_search as typed fields and carries one binding variable, a
 * SmartSearchViewModel, that the layout can read. Callers get an instance through inflate, which
 * builds the layout, or bind, which wraps an existing tree. The overloads without a component pass
 * DataBindingUtil's default component on. The view fields are set once in the protected
 * constructor from views a subclass provides. The view model is set later through setViewmodel,
 * whose behaviour a subclass defines, and read back through getViewmodel.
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
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.sysavan.stugroup.R;
import com.sysavan.stugroup.ui.custom.ClearEditText;
import com.sysavan.stugroup.ui.custom.TimeTextView;
import com.sysavan.stugroup.viewmodel.login.SmartSearchViewModel;
import com.zennolia.xsrmservice.holy.hview.TagCloudView;

public abstract class ActSmartSearchBinding extends ViewDataBinding {
  @NonNull
  public final ClearEditText clearEtSeacher;

  @NonNull
  public final TagCloudView cloudSearchHistory;

  @NonNull
  public final ImageView imgBack;

  @NonNull
  public final ImageView imgDeleteHistory;

  @NonNull
  public final ImageView imgWifiStatus;

  @NonNull
  public final RelativeLayout rlHistorySearchTag;

  @NonNull
  public final RelativeLayout rlSearchSmart;

  @NonNull
  public final RelativeLayout rlSearchTop;

  @NonNull
  public final TextView tvNoHistory;

  @NonNull
  public final TimeTextView tvOneTime;

  @NonNull
  public final TextView tvSubmitSearch;

  @NonNull
  public final View viewLine;

  @Bindable
  protected SmartSearchViewModel mViewmodel;

  /**
   * Twelve views in a fixed order. viewLine is typed only as View, so any view passed in that
   * position is accepted.
   */
  protected ActSmartSearchBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ClearEditText clearEtSeacher, TagCloudView cloudSearchHistory, ImageView imgBack,
      ImageView imgDeleteHistory, ImageView imgWifiStatus, RelativeLayout rlHistorySearchTag,
      RelativeLayout rlSearchSmart, RelativeLayout rlSearchTop, TextView tvNoHistory,
      TimeTextView tvOneTime, TextView tvSubmitSearch, View viewLine) {
    // _localFieldCount comes from the subclass and tells ViewDataBinding how many observable
    // fields it may track.
    super(_bindingComponent, _root, _localFieldCount);
    this.clearEtSeacher = clearEtSeacher;
    this.cloudSearchHistory = cloudSearchHistory;
    this.imgBack = imgBack;
    this.imgDeleteHistory = imgDeleteHistory;
    this.imgWifiStatus = imgWifiStatus;
    this.rlHistorySearchTag = rlHistorySearchTag;
    this.rlSearchSmart = rlSearchSmart;
    this.rlSearchTop = rlSearchTop;
    this.tvNoHistory = tvNoHistory;
    this.tvOneTime = tvOneTime;
    this.tvSubmitSearch = tvSubmitSearch;
    this.viewLine = viewLine;
  }

  /**
   * Abstract, so the subclass decides how a new view model is stored and when the layout rebinds.
   * The annotation allows null.
   */
  public abstract void setViewmodel(@Nullable SmartSearchViewModel viewmodel);

  @Nullable
  public SmartSearchViewModel getViewmodel() {
    // Returns the field directly, so it is null until a view model has been stored.
    return mViewmodel;
  }

  @NonNull
  public static ActSmartSearchBinding inflate(@NonNull LayoutInflater inflater) {
    // The default component is null unless one is registered with DataBindingUtil.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActSmartSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates detached from any parent; the caller must attach the root.
    return ViewDataBinding.<ActSmartSearchBinding>inflateInternal(inflater, R.layout.act_smart_search, null, false, component);
  }

  @NonNull
  public static ActSmartSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with the default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActSmartSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true and a non-null root, the views are already under root on return.
    return ViewDataBinding.<ActSmartSearchBinding>inflateInternal(inflater, R.layout.act_smart_search, root, attachToRoot, component);
  }

  @NonNull
  public static ActSmartSearchBinding bind(@NonNull View view) {
    // Wraps an existing tree; no new views are created.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActSmartSearchBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view came from act_smart_search.
    return (ActSmartSearchBinding)bind(component, view, R.layout.act_smart_search);
  }
}
