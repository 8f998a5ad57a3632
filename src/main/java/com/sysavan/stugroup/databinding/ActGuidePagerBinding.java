/*
 * Gives typed access to the four views of the act_guide_pager layout through the Android data
 * binding library. The inflate methods create the tree and its binding together, and bind wraps a
 * tree that already exists. Both rely on the library to return a concrete subclass, which assigns
 * the final fields once through the protected constructor.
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

import com.sysavan.stugroup.R;

public abstract class ActGuidePagerBinding extends ViewDataBinding {
  @NonNull
  public final ImageView imgGuide;

  @NonNull
  public final RelativeLayout rlBody;

  @NonNull
  public final TextView tvCloseGuide;

  @NonNull
  public final TextView tvNext1;

  /**
   * The subclass passes its slot 0, which is the layout's root view, as rlBody. That makes rlBody
   * and getRoot() the same view.
   */
  protected ActGuidePagerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView imgGuide, RelativeLayout rlBody, TextView tvCloseGuide, TextView tvNext1) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imgGuide = imgGuide;
    this.rlBody = rlBody;
    this.tvCloseGuide = tvCloseGuide;
    this.tvNext1 = tvNext1;
  }

  /**
   * Uses the default binding component. The root argument becomes the parent only when
   * attachToRoot is true.
   */
  @NonNull
  public static ActGuidePagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActGuidePagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates R.layout.act_guide_pager and lets the library create the binding for that layout
    // id.
    return ViewDataBinding.<ActGuidePagerBinding>inflateInternal(inflater, R.layout.act_guide_pager, root, attachToRoot, component);
  }

  @NonNull
  public static ActGuidePagerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * A null parent and false give a detached tree with no layout parameters taken from a container.
   */
  @Deprecated
  @NonNull
  public static ActGuidePagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActGuidePagerBinding>inflateInternal(inflater, R.layout.act_guide_pager, null, false, component);
  }

  public static ActGuidePagerBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActGuidePagerBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id picks which binding the library builds for view. The cast narrows its general
    // result to this type.
    return (ActGuidePagerBinding)bind(component, view, R.layout.act_guide_pager);
  }
}
