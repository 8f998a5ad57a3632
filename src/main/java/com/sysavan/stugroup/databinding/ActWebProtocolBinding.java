/*
 * Holds typed references to the act_web_protocol layout: an ImageView, a TextView and a WebView.
 * Callers create it through the static inflate methods or attach it to an existing root with bind.
 * In both cases ViewDataBinding builds the concrete subclass, which passes the three located views
 * to the protected constructor.
 */
package com.sysavan.stugroup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.sysavan.stugroup.R;

public abstract class ActWebProtocolBinding extends ViewDataBinding {
  @NonNull
  public final ImageView imgBack;

  @NonNull
  public final TextView tvOneLevelName;

  @NonNull
  public final WebView webViewSample;

  /**
   * The subclass must cast its slots in this parameter order: imgBack, then tvOneLevelName, then
   * webViewSample.
   */
  protected ActWebProtocolBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView imgBack, TextView tvOneLevelName, WebView webViewSample) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imgBack = imgBack;
    this.tvOneLevelName = tvOneLevelName;
    this.webViewSample = webViewSample;
  }

  /**
   * Uses DataBindingUtil's default component. With attachToRoot false, root only supplies layout
   * params.
   */
  @NonNull
  public static ActWebProtocolBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActWebProtocolBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActWebProtocolBinding>inflateInternal(inflater, R.layout.act_web_protocol, root, attachToRoot, component);
  }

  /**
   * Inflates without a parent, so the root element's layout_ attributes wait for a container.
   */
  @NonNull
  public static ActWebProtocolBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActWebProtocolBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActWebProtocolBinding>inflateInternal(inflater, R.layout.act_web_protocol, null, false, component);
  }

  /**
   * The view must be an inflated act_web_protocol root for the cast to this type to hold.
   */
  @NonNull
  public static ActWebProtocolBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActWebProtocolBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActWebProtocolBinding)bind(component, view, R.layout.act_web_protocol);
  }
}
