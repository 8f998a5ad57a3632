/*
 * Exposes the sixteen views of the act_introduce_video layout as typed public fields, and offers
 * static factories that either inflate that layout or wrap a copy that is already inflated. Each
 * factory without a component argument forwards to its deprecated twin with DataBindingUtil's
 * default component. That twin calls ViewDataBinding.inflateInternal or bind with
 * R.layout.act_introduce_video, and a concrete subclass then supplies the views to the
 * constructor. The class declares no binding variables, so it only gives typed access to views.
 */
package com.sysavan.stugroup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.sysavan.stugroup.R;
import com.sysavan.stugroup.ui.custom.TimeTextView;

public abstract class ActIntroduceVideoBinding extends ViewDataBinding {
  @NonNull
  public final Button btnOk;

  @NonNull
  public final ImageView imgCourseFlag1;

  @NonNull
  public final ImageView imgCourseFlag2;

  @NonNull
  public final ImageView imgCourseFlag3;

  @NonNull
  public final ImageView imgCourseFlag4;

  @NonNull
  public final ImageView imgForgetBack;

  @NonNull
  public final ImageView imgGuideBg;

  @NonNull
  public final RelativeLayout rlForgetTop;

  @NonNull
  public final RelativeLayout rlItemDetailBody1;

  @NonNull
  public final RelativeLayout rlItemDetailBody2;

  @NonNull
  public final RelativeLayout rlItemDetailBody3;

  @NonNull
  public final RelativeLayout rlItemDetailBody4;

  @NonNull
  public final RelativeLayout rlVideoPager;

  @NonNull
  public final TextView tvCloseVideo;

  @NonNull
  public final TimeTextView tvForgetTime;

  @NonNull
  public final VideoView videoView;

  /**
   * Takes the views in alphabetical order of field name and stores them by position. Many
   * arguments share a type, such as the four imgCourseFlag ImageViews or the four rlItemDetailBody
   * RelativeLayouts, so two swapped arguments would still compile yet bind the wrong view.
   * _localFieldCount is the number of observable slots the base class reserves.
   */
  protected ActIntroduceVideoBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnOk, ImageView imgCourseFlag1, ImageView imgCourseFlag2,
      ImageView imgCourseFlag3, ImageView imgCourseFlag4, ImageView imgForgetBack,
      ImageView imgGuideBg, RelativeLayout rlForgetTop, RelativeLayout rlItemDetailBody1,
      RelativeLayout rlItemDetailBody2, RelativeLayout rlItemDetailBody3,
      RelativeLayout rlItemDetailBody4, RelativeLayout rlVideoPager, TextView tvCloseVideo,
      TimeTextView tvForgetTime, VideoView videoView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnOk = btnOk;
    this.imgCourseFlag1 = imgCourseFlag1;
    this.imgCourseFlag2 = imgCourseFlag2;
    this.imgCourseFlag3 = imgCourseFlag3;
    this.imgCourseFlag4 = imgCourseFlag4;
    this.imgForgetBack = imgForgetBack;
    this.imgGuideBg = imgGuideBg;
    this.rlForgetTop = rlForgetTop;
    this.rlItemDetailBody1 = rlItemDetailBody1;
    this.rlItemDetailBody2 = rlItemDetailBody2;
    this.rlItemDetailBody3 = rlItemDetailBody3;
    this.rlItemDetailBody4 = rlItemDetailBody4;
    this.rlVideoPager = rlVideoPager;
    this.tvCloseVideo = tvCloseVideo;
    this.tvForgetTime = tvForgetTime;
    this.videoView = videoView;
  }

  /**
   * With attachToRoot false, root only supplies layout parameters and the new view is not added to
   * it. With true, the view is added and the binding is still returned.
   */
  @NonNull
  public static ActIntroduceVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActIntroduceVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActIntroduceVideoBinding>inflateInternal(inflater, R.layout.act_introduce_video, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so the root view has no layout parameters until it is added to a
   * ViewGroup. The component overload passes null and false for this.
   */
  @NonNull
  public static ActIntroduceVideoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActIntroduceVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActIntroduceVideoBinding>inflateInternal(inflater, R.layout.act_introduce_video, null, false, component);
  }

  /**
   * The view must be the root of act_introduce_video, because the layout id passed on picks the
   * binding class before the result is cast to this type.
   */
  public static ActIntroduceVideoBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActIntroduceVideoBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActIntroduceVideoBinding)bind(component, view, R.layout.act_introduce_video);
  }
}
