/*
 * Supplies static factories for a binding of exam_select_layout, which exposes no views. inflate
 * with a parent and attach flag, inflate with only an inflater, and bind with only a view each add
 * DataBindingUtil.getDefaultComponent(). Each then forwards to the matching deprecated overload,
 * which calls ViewDataBinding.inflateInternal or bind with R.layout.exam_select_layout.
 */
package com.sysavan.stugroup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.sysavan.stugroup.R;

public abstract class ExamSelectLayoutBinding extends ViewDataBinding {
  /**
   * Only forwards to ViewDataBinding, and no view fields are stored.
   */
  protected ExamSelectLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static ExamSelectLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ExamSelectLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // root may be null, and when given with attachToRoot false it only provides layout params.
    return ViewDataBinding.<ExamSelectLayoutBinding>inflateInternal(inflater, R.layout.exam_select_layout, root, attachToRoot, component);
  }

  @NonNull
  public static ExamSelectLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ExamSelectLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Same as the four-argument inflate with a null root and no attachment.
    return ViewDataBinding.<ExamSelectLayoutBinding>inflateInternal(inflater, R.layout.exam_select_layout, null, false, component);
  }

  @NonNull
  public static ExamSelectLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ExamSelectLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    return (ExamSelectLayoutBinding)bind(component, view, R.layout.exam_select_layout);
  }
}
