/*
 * Gives typed access to the views of the act_introduce_list layout through the Android data
 * binding library, including a custom TimeTextView. New trees come from inflate, and existing ones
 * are wrapped by bind. In both cases the library supplies a concrete subclass that fills the final
 * fields once through the protected constructor.
 */
package com.sysavan.stugroup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.sysavan.stugroup.R;
import com.sysavan.stugroup.ui.custom.TimeTextView;

public abstract class ActIntroduceListBinding extends ViewDataBinding {
  @NonNull
  public final ImageView imgForgetBack;

  @NonNull
  public final RelativeLayout rlForgetTop;

  @NonNull
  public final RelativeLayout rlImgIntruduce;

  @NonNull
  public final RelativeLayout rlSdkIntruduce;

  @NonNull
  public final RelativeLayout rlTx;

  @NonNull
  public final RelativeLayout rlTxSdkIntruduce;

  @NonNull
  public final TimeTextView tvForgetTime;

  /**
   * The subclass supplies each view in parameter order, taken from the slot its id maps to.
   * _localFieldCount is the number of observable fields the base class watches.
   */
  protected ActIntroduceListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView imgForgetBack, RelativeLayout rlForgetTop, RelativeLayout rlImgIntruduce,
      RelativeLayout rlSdkIntruduce, RelativeLayout rlTx, RelativeLayout rlTxSdkIntruduce,
      TimeTextView tvForgetTime) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imgForgetBack = imgForgetBack;
    this.rlForgetTop = rlForgetTop;
    this.rlImgIntruduce = rlImgIntruduce;
    this.rlSdkIntruduce = rlSdkIntruduce;
    this.rlTx = rlTx;
    this.rlTxSdkIntruduce = rlTxSdkIntruduce;
    this.tvForgetTime = tvForgetTime;
  }

  /**
   * Uses the default binding component. The root argument is the parent only when attachToRoot is
   * true.
   */
  @NonNull
  public static ActIntroduceListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActIntroduceListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates R.layout.act_introduce_list and returns the binding the library creates for that
    // layout id.
    return ViewDataBinding.<ActIntroduceListBinding>inflateInternal(inflater, R.layout.act_introduce_list, root, attachToRoot, component);
  }

  @NonNull
  public static ActIntroduceListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * A null parent and false give a detached tree with no container layout parameters.
   */
  @Deprecated
  @NonNull
  public static ActIntroduceListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActIntroduceListBinding>inflateInternal(inflater, R.layout.act_introduce_list, null, false, component);
  }

  public static ActIntroduceListBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActIntroduceListBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id selects the binding the library builds for view. The cast narrows its result
    // to this type.
    return (ActIntroduceListBinding)bind(component, view, R.layout.act_introduce_list);
  }
}
