/*
 * Holds typed references to ten views of R.layout.school_student_layout: two ImageViews, two
 * LinearLayouts, a SwipeRecyclerView from the yanzhenjie library, a SwipeRefreshLayout and four
 * TextViews. The protected constructor receives them in a fixed order from a concrete subclass.
 * Callers get an instance through the static inflate and bind overloads. Overloads without a
 * component argument supply DataBindingUtil.getDefaultComponent() and delegate to the deprecated
 * overloads, which pass school_student_layout to inflateInternal or bind.
 */
package com.sysavan.stugroup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sysavan.stugroup.R;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

public abstract class SchoolStudentLayoutBinding extends ViewDataBinding {
  @NonNull
  public final ImageView imgM;

  @NonNull
  public final ImageView imgW;

  @NonNull
  public final LinearLayout llTMonthList;

  @NonNull
  public final LinearLayout llTWeekList;

  @NonNull
  public final SwipeRecyclerView recyclerView;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final TextView tvTMonthDataDuring;

  @NonNull
  public final TextView tvTMonthTag;

  @NonNull
  public final TextView tvTWeekTag;

  @NonNull
  public final TextView tvWeekDataDuring;

  /**
   * Each argument is stored once into a final field. The order, for example imgM before imgW, must
   * match what subclasses pass.
   */
  protected SchoolStudentLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView imgM, ImageView imgW, LinearLayout llTMonthList, LinearLayout llTWeekList,
      SwipeRecyclerView recyclerView, SwipeRefreshLayout swipeRefresh, TextView tvTMonthDataDuring,
      TextView tvTMonthTag, TextView tvTWeekTag, TextView tvWeekDataDuring) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imgM = imgM;
    this.imgW = imgW;
    this.llTMonthList = llTMonthList;
    this.llTWeekList = llTWeekList;
    this.recyclerView = recyclerView;
    this.swipeRefresh = swipeRefresh;
    this.tvTMonthDataDuring = tvTMonthDataDuring;
    this.tvTMonthTag = tvTMonthTag;
    this.tvTWeekTag = tvTWeekTag;
    this.tvWeekDataDuring = tvWeekDataDuring;
  }

  /**
   * This is the entry point for inflating into a parent: attachToRoot decides whether the result
   * is added to root.
   */
  @NonNull
  public static SchoolStudentLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SchoolStudentLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<SchoolStudentLayoutBinding>inflateInternal(inflater, R.layout.school_student_layout, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and leaves the view unattached.
   */
  @NonNull
  public static SchoolStudentLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SchoolStudentLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<SchoolStudentLayoutBinding>inflateInternal(inflater, R.layout.school_student_layout, null, false, component);
  }

  /**
   * Wraps an already inflated view instead of inflating a new one.
   */
  @NonNull
  public static SchoolStudentLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SchoolStudentLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    // The result of bind for this layout id is cast to this type, so view should be the root of a
    // school_student_layout.
    return (SchoolStudentLayoutBinding)bind(component, view, R.layout.school_student_layout);
  }
}
