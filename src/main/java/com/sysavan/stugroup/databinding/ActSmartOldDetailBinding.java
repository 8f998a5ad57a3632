/*
 * Exposes the views of act_smart_old_detail as typed, final fields on a ViewDataBinding, including
 * a VideoView, a SwipeRecyclerView inside a SwipeRefreshLayout, and a Button. includeEmptyBody is
 * typed as a plain View, so callers get no binding of its own for it. Instances come from the
 * inflate overloads or from bind on an existing view, each passing R.layout.act_smart_old_detail
 * to a ViewDataBinding helper. The overloads without a component fill in DataBindingUtil's default
 * component.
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sysavan.stugroup.R;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

public abstract class ActSmartOldDetailBinding extends ViewDataBinding {
  @NonNull
  public final Button btnOk;

  @NonNull
  public final ImageView imgBack;

  @NonNull
  public final ImageView imgCollectStatus;

  @NonNull
  public final ImageView imgGuideBg;

  @NonNull
  public final ImageView imgMidiStatus;

  @NonNull
  public final ImageView imgWifiStatus;

  /**
   * Held only as a View, so any subviews inside it must be found through the View itself rather
   * than through this binding.
   */
  @NonNull
  public final View includeEmptyBody;

  @NonNull
  public final SwipeRecyclerView rcSmartDetail;

  @NonNull
  public final RelativeLayout rlAll;

  @NonNull
  public final RelativeLayout rlCollectStatus;

  @NonNull
  public final RelativeLayout rlMidiStatus;

  @NonNull
  public final RelativeLayout rlOneLevelTop;

  @NonNull
  public final RelativeLayout rlVideoPager;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshSmartDetail;

  @NonNull
  public final TextView tvCloseVideo;

  @NonNull
  public final TextView tvCollectStatus;

  @NonNull
  public final TextView tvMidiStatus;

  @NonNull
  public final TextView tvOneLevelName;

  @NonNull
  public final VideoView videoView;

  /**
   * The argument order, sorted by field name, is the contract with the subclass; several
   * parameters share a type, so a wrong order compiles but binds the wrong view. The first three
   * values go straight to ViewDataBinding.
   */
  protected ActSmartOldDetailBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnOk, ImageView imgBack, ImageView imgCollectStatus, ImageView imgGuideBg,
      ImageView imgMidiStatus, ImageView imgWifiStatus, View includeEmptyBody,
      SwipeRecyclerView rcSmartDetail, RelativeLayout rlAll, RelativeLayout rlCollectStatus,
      RelativeLayout rlMidiStatus, RelativeLayout rlOneLevelTop, RelativeLayout rlVideoPager,
      SwipeRefreshLayout swipeRefreshSmartDetail, TextView tvCloseVideo, TextView tvCollectStatus,
      TextView tvMidiStatus, TextView tvOneLevelName, VideoView videoView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnOk = btnOk;
    this.imgBack = imgBack;
    this.imgCollectStatus = imgCollectStatus;
    this.imgGuideBg = imgGuideBg;
    this.imgMidiStatus = imgMidiStatus;
    this.imgWifiStatus = imgWifiStatus;
    this.includeEmptyBody = includeEmptyBody;
    this.rcSmartDetail = rcSmartDetail;
    this.rlAll = rlAll;
    this.rlCollectStatus = rlCollectStatus;
    this.rlMidiStatus = rlMidiStatus;
    this.rlOneLevelTop = rlOneLevelTop;
    this.rlVideoPager = rlVideoPager;
    this.swipeRefreshSmartDetail = swipeRefreshSmartDetail;
    this.tvCloseVideo = tvCloseVideo;
    this.tvCollectStatus = tvCollectStatus;
    this.tvMidiStatus = tvMidiStatus;
    this.tvOneLevelName = tvOneLevelName;
    this.videoView = videoView;
  }

  /**
   * Fills in the default component and delegates to the four-argument overload.
   */
  @NonNull
  public static ActSmartOldDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActSmartOldDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates act_smart_old_detail under root; attachToRoot decides, as with LayoutInflater,
    // whether the new tree is added to root.
    return ViewDataBinding.<ActSmartOldDetailBinding>inflateInternal(inflater, R.layout.act_smart_old_detail, root, attachToRoot, component);
  }

  @NonNull
  public static ActSmartOldDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Parentless form, routed through the two-argument overload with the default component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActSmartOldDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent and false return a detached tree whose root layout_ attributes are not applied
    // until the caller attaches it.
    return ViewDataBinding.<ActSmartOldDetailBinding>inflateInternal(inflater, R.layout.act_smart_old_detail, null, false, component);
  }

  /**
   * For a hierarchy that already exists; adds the default component before delegating.
   */
  public static ActSmartOldDetailBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActSmartOldDetailBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id tells the base bind which binding class to build, and the result is cast to
    // this type, so the view must come from act_smart_old_detail.
    return (ActSmartOldDetailBinding)bind(component, view, R.layout.act_smart_old_detail);
  }
}
