/*
 * Exposes fifteen views of the home_layout resource, plus the binding of an included background
 * layout, as typed fields. It also declares two bindable variables, a HomeFragment.HomeClick
 * handler and a HomeViewModel, whose setters are abstract so a concrete subclass stores them and
 * schedules rebinding. The getters return whatever was last set. Static inflate and bind methods
 * create instances: the overloads without a component argument forward DataBindingUtil's default
 * component to their deprecated counterparts, which call ViewDataBinding with this layout's
 * resource id.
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sysavan.stugroup.R;
import com.sysavan.stugroup.ui.fragment.HomeFragment;
import com.sysavan.stugroup.viewmodel.home.HomeViewModel;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import de.hdodenhof.circleimageview.CircleImageView;

public abstract class HomeLayoutBinding extends ViewDataBinding {
  /**
   * A nested binding for the included background layout, so its views are reached through this
   * object rather than directly.
   */
  @NonNull
  public final BackgroundLayoutBinding background;

  @NonNull
  public final ImageView goldFf;

  @NonNull
  public final ImageView imgDt;

  @NonNull
  public final ImageView lqph;

  @NonNull
  public final TextView nc;

  @NonNull
  public final SwipeRecyclerView recyclerView;

  @NonNull
  public final RelativeLayout rlDt;

  @NonNull
  public final RelativeLayout rlGoldFf;

  @NonNull
  public final RelativeLayout rlHomeworkRank;

  @NonNull
  public final RelativeLayout rlInfo;

  @NonNull
  public final RelativeLayout rlRank;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final ImageView sz;

  @NonNull
  public final TextView tvSchoolName;

  /**
   * tx uses the CircleImageView type from the hdodenhof library instead of a plain ImageView.
   */
  @NonNull
  public final CircleImageView tx;

  @NonNull
  public final ImageView zyph;

  @Bindable
  protected HomeFragment.HomeClick mClick;

  /**
   * Holds the view model the layout's expressions read from, and is null until setViewModel runs.
   */
  @Bindable
  protected HomeViewModel mViewModel;

  /**
   * Arguments are stored in the listed order, so a subclass must pass the background binding first
   * and then each view in field order. Two views of the same type passed in swapped positions
   * would compile but bind the wrong widgets.
   */
  protected HomeLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      BackgroundLayoutBinding background, ImageView goldFf, ImageView imgDt, ImageView lqph,
      TextView nc, SwipeRecyclerView recyclerView, RelativeLayout rlDt, RelativeLayout rlGoldFf,
      RelativeLayout rlHomeworkRank, RelativeLayout rlInfo, RelativeLayout rlRank,
      SwipeRefreshLayout swipeRefresh, ImageView sz, TextView tvSchoolName, CircleImageView tx,
      ImageView zyph) {
    super(_bindingComponent, _root, _localFieldCount);
    this.background = background;
    this.goldFf = goldFf;
    this.imgDt = imgDt;
    this.lqph = lqph;
    this.nc = nc;
    this.recyclerView = recyclerView;
    this.rlDt = rlDt;
    this.rlGoldFf = rlGoldFf;
    this.rlHomeworkRank = rlHomeworkRank;
    this.rlInfo = rlInfo;
    this.rlRank = rlRank;
    this.swipeRefresh = swipeRefresh;
    this.sz = sz;
    this.tvSchoolName = tvSchoolName;
    this.tx = tx;
    this.zyph = zyph;
  }

  /**
   * Abstract so the concrete binding can store the handler and request a rebind for the
   * expressions that use it.
   */
  public abstract void setClick(@Nullable HomeFragment.HomeClick click);

  @Nullable
  public HomeFragment.HomeClick getClick() {
    // Returns the handler last passed to setClick, or null if none has been set.
    return mClick;
  }

  /**
   * Abstract so the concrete binding can store the view model and refresh the views that depend on
   * it.
   */
  public abstract void setViewModel(@Nullable HomeViewModel viewModel);

  @Nullable
  public HomeViewModel getViewModel() {
    // Returns the last view model passed to setViewModel, or null before the first call.
    return mViewModel;
  }

  @NonNull
  public static HomeLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false, root only supplies layout parameters, and the caller attaches the
    // view.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static HomeLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<HomeLayoutBinding>inflateInternal(inflater, R.layout.home_layout, root, attachToRoot, component);
  }

  @NonNull
  public static HomeLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // The returned root is detached. The caller adds it to a container and sets the variables.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static HomeLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<HomeLayoutBinding>inflateInternal(inflater, R.layout.home_layout, null, false, component);
  }

  @NonNull
  public static HomeLayoutBinding bind(@NonNull View view) {
    // Use this for a view already inflated from home_layout, after which setClick and setViewModel
    // can be called.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static HomeLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view was inflated from home_layout, because the binding class is looked
    // up by that layout id.
    return (HomeLayoutBinding)bind(component, view, R.layout.home_layout);
  }
}
