/*
 * Exposes the nineteen views of the act_s_set_input layout as typed public fields, and offers
 * static factories that inflate that layout or wrap a copy that is already inflated. The class
 * declares no binding variables, so after construction it only holds view references for whatever
 * code drives the screen. Each factory without a component argument forwards to its deprecated
 * twin with DataBindingUtil's default component. Those twins call inflateInternal or bind with
 * R.layout.act_s_set_input.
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
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.sysavan.stugroup.R;
import com.sysavan.stugroup.ui.custom.TimeTextView;

public abstract class ActSSetInputBinding extends ViewDataBinding {
  @NonNull
  public final ImageView imgBack;

  @NonNull
  public final ImageView imgPushSetting;

  @NonNull
  public final ImageView imgWifiStatus;

  @NonNull
  public final RecyclerView recyclerDevicesList;

  @NonNull
  public final AppCompatImageView refreshIcon;

  @NonNull
  public final AppCompatTextView refreshText;

  @NonNull
  public final RelativeLayout rlMidiEmpty;

  @NonNull
  public final RelativeLayout rlMidiList;

  @NonNull
  public final RelativeLayout rlOneLevelTop;

  @NonNull
  public final RelativeLayout rlPushSetting;

  @NonNull
  public final SwitchCompat scMidiSetting;

  @NonNull
  public final SwitchCompat scVoiceSetting;

  @NonNull
  public final RelativeLayout spVoice;

  @NonNull
  public final ImageView spVoiceImg;

  @NonNull
  public final TextView spVoiceT;

  @NonNull
  public final TextView tvMidiDevicesTag;

  @NonNull
  public final TextView tvOneLevelName;

  /**
   * Typed as the app's TimeTextView, so the view passed in for it must be an instance of that
   * class.
   */
  @NonNull
  public final TimeTextView tvOneTime;

  @NonNull
  public final TextView tvPushSettingLogo;

  /**
   * Stores the views by position, in alphabetical order of field name. The ImageView,
   * RelativeLayout, SwitchCompat and TextView arguments each share a type with others; for
   * example, scMidiSetting and scVoiceSetting are both SwitchCompat. A swap would therefore
   * compile yet bind the wrong view.
   */
  protected ActSSetInputBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView imgBack, ImageView imgPushSetting, ImageView imgWifiStatus,
      RecyclerView recyclerDevicesList, AppCompatImageView refreshIcon,
      AppCompatTextView refreshText, RelativeLayout rlMidiEmpty, RelativeLayout rlMidiList,
      RelativeLayout rlOneLevelTop, RelativeLayout rlPushSetting, SwitchCompat scMidiSetting,
      SwitchCompat scVoiceSetting, RelativeLayout spVoice, ImageView spVoiceImg, TextView spVoiceT,
      TextView tvMidiDevicesTag, TextView tvOneLevelName, TimeTextView tvOneTime,
      TextView tvPushSettingLogo) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imgBack = imgBack;
    this.imgPushSetting = imgPushSetting;
    this.imgWifiStatus = imgWifiStatus;
    this.recyclerDevicesList = recyclerDevicesList;
    this.refreshIcon = refreshIcon;
    this.refreshText = refreshText;
    this.rlMidiEmpty = rlMidiEmpty;
    this.rlMidiList = rlMidiList;
    this.rlOneLevelTop = rlOneLevelTop;
    this.rlPushSetting = rlPushSetting;
    this.scMidiSetting = scMidiSetting;
    this.scVoiceSetting = scVoiceSetting;
    this.spVoice = spVoice;
    this.spVoiceImg = spVoiceImg;
    this.spVoiceT = spVoiceT;
    this.tvMidiDevicesTag = tvMidiDevicesTag;
    this.tvOneLevelName = tvOneLevelName;
    this.tvOneTime = tvOneTime;
    this.tvPushSettingLogo = tvPushSettingLogo;
  }

  /**
   * With attachToRoot false, root only supplies layout parameters; with true, the new view is
   * added to root and the binding is still returned.
   */
  @NonNull
  public static ActSSetInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActSSetInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActSSetInputBinding>inflateInternal(inflater, R.layout.act_s_set_input, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so the root has no layout parameters until it is added to a
   * ViewGroup.
   */
  @NonNull
  public static ActSSetInputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActSSetInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActSSetInputBinding>inflateInternal(inflater, R.layout.act_s_set_input, null, false, component);
  }

  /**
   * Wraps a view that is already inflated, which must be the root of act_s_set_input because the
   * layout id picks the binding class before the cast.
   */
  public static ActSSetInputBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActSSetInputBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActSSetInputBinding)bind(component, view, R.layout.act_s_set_input);
  }
}
