/*
 * Exposes the views of the act_smart_pic_portriat layout as final, typed fields and provides the
 * static factories that produce such a binding. inflate builds the views from the layout resource,
 * either detached or under a given parent, while bind attaches a binding to views that already
 * exist. Each short overload fills in DataBindingUtil's default component and defers to the
 * overload that takes one. The fields are set once, in the protected constructor, from views a
 * subclass hands in.
 */
package com.sysavan.stugroup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.sysavan.stugroup.R;
import com.sysavan.stugroup.ui.custom.PicSpeedRecycle;

public abstract class ActSmartPicPortriatBinding extends ViewDataBinding {
  @NonNull
  public final Button back;

  @NonNull
  public final ImageView hidePic;

  @NonNull
  public final Button leftBtn;

  @NonNull
  public final PicSpeedRecycle rec;

  @NonNull
  public final RecyclerView recImgs;

  @NonNull
  public final Button rightBtn;

  @NonNull
  public final RelativeLayout rlAll;

  @NonNull
  public final RelativeLayout rlBootomRec;

  @NonNull
  public final RelativeLayout rlBottom;

  @NonNull
  public final RelativeLayout rlTool;

  @NonNull
  public final TextView tIndex;

  @NonNull
  public final TextView title;

  /**
   * The order of these twelve view parameters is the contract with the subclass. Types alone would
   * let two Buttons or two TextViews be exchanged without a compile error, so position is the only
   * guard.
   */
  protected ActSmartPicPortriatBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button back, ImageView hidePic, Button leftBtn, PicSpeedRecycle rec, RecyclerView recImgs,
      Button rightBtn, RelativeLayout rlAll, RelativeLayout rlBootomRec, RelativeLayout rlBottom,
      RelativeLayout rlTool, TextView tIndex, TextView title) {
    // _localFieldCount tells ViewDataBinding how many observable fields to track.
    super(_bindingComponent, _root, _localFieldCount);
    this.back = back;
    this.hidePic = hidePic;
    this.leftBtn = leftBtn;
    this.rec = rec;
    this.recImgs = recImgs;
    this.rightBtn = rightBtn;
    // The subclass passes the layout's root view here, so rlAll stands for the whole tree.
    this.rlAll = rlAll;
    this.rlBootomRec = rlBootomRec;
    this.rlBottom = rlBottom;
    this.rlTool = rlTool;
    this.tIndex = tIndex;
    this.title = title;
  }

  @NonNull
  public static ActSmartPicPortriatBinding inflate(@NonNull LayoutInflater inflater) {
    // Null unless a default component was registered with DataBindingUtil.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActSmartPicPortriatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent and attachToRoot false, the returned root has no parent, and the caller
    // must add it to the screen.
    return ViewDataBinding.<ActSmartPicPortriatBinding>inflateInternal(inflater, R.layout.act_smart_pic_portriat, null, false, component);
  }

  @NonNull
  public static ActSmartPicPortriatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with the default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActSmartPicPortriatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is true and root is non-null, the inflated views are added to root before
    // the binding is returned.
    return ViewDataBinding.<ActSmartPicPortriatBinding>inflateInternal(inflater, R.layout.act_smart_pic_portriat, root, attachToRoot, component);
  }

  @NonNull
  public static ActSmartPicPortriatBinding bind(@NonNull View view) {
    // Wraps views that already exist; nothing is inflated.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActSmartPicPortriatBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view was inflated from act_smart_pic_portriat.
    return (ActSmartPicPortriatBinding)bind(component, view, R.layout.act_smart_pic_portriat);
  }
}
