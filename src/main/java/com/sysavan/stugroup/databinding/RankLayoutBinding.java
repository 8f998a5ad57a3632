/*
 * Holds typed references to five views of R.layout.rank_layout: a back Button, the rlRu
 * RelativeLayout, two TextViews and a ViewPager2. A concrete subclass supplies the views through
 * the protected constructor. Callers obtain an instance through the static inflate and bind
 * overloads. The forms without a component fill in DataBindingUtil.getDefaultComponent() and
 * delegate to the deprecated forms that take one.
 */
package com.sysavan.stugroup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.sysavan.stugroup.R;

public abstract class RankLayoutBinding extends ViewDataBinding {
  @NonNull
  public final Button back;

  @NonNull
  public final RelativeLayout rlRu;

  @NonNull
  public final TextView tSchool;

  @NonNull
  public final TextView tTeacher;

  @NonNull
  public final ViewPager2 vp;

  /**
   * Views arrive by position and are stored once, so subclasses must keep this argument order.
   */
  protected RankLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button back, RelativeLayout rlRu, TextView tSchool, TextView tTeacher, ViewPager2 vp) {
    super(_bindingComponent, _root, _localFieldCount);
    this.back = back;
    this.rlRu = rlRu;
    this.tSchool = tSchool;
    this.tTeacher = tTeacher;
    this.vp = vp;
  }

  @NonNull
  public static RankLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RankLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates rank_layout with root as the parent and adds the result to it only
    // when attachToRoot is true.
    return ViewDataBinding.<RankLayoutBinding>inflateInternal(inflater, R.layout.rank_layout, root, attachToRoot, component);
  }

  @NonNull
  public static RankLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RankLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the inflated root is left unattached.
    return ViewDataBinding.<RankLayoutBinding>inflateInternal(inflater, R.layout.rank_layout, null, false, component);
  }

  @NonNull
  public static RankLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RankLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    // view should be the root of an inflated rank_layout, because the binding found for that
    // layout id is cast to this type.
    return (RankLayoutBinding)bind(component, view, R.layout.rank_layout);
  }
}
