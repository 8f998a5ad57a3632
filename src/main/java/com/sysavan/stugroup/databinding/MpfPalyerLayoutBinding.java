/*
 * Holds final references to the views of one inflated mpf_palyer_layout: buttons, image buttons,
 * an image, two time TextViews, a SeekBar and a VerticalSeekBar, the containers and a SurfaceView.
 * It declares no bindable variables, so callers use it only to reach views. Instances come from
 * the static inflate and bind helpers, which pass DataBindingUtil's default component when none is
 * given and cast the library's result to this type. The constructor is protected, so a concrete
 * subclass must create the object.
 */
package com.sysavan.stugroup.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.sysavan.stugroup.R;
import com.sysavan.stugroup.ui.custom.VerticalSeekBar;

public abstract class MpfPalyerLayoutBinding extends ViewDataBinding {

    public final Button back;

    public final ImageView ivFirstFrame;

    public final LinearLayout llVoiceSettingPart;

    public final TextView mp3TimeCur;

    public final TextView mp3TimeTotal;

    public final ImageButton mp3Voice;

    public final ImageButton play;

    public final RelativeLayout playerRe1;

    public final SeekBar progressBarH;

    public final VerticalSeekBar progressBarVoice;

    public final RelativeLayout rlVv;

    public final SurfaceView videoPlaySurfaceview;

    protected MpfPalyerLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount
            , @NonNull Button back, @NonNull ImageView ivFirstFrame, @NonNull LinearLayout llVoiceSettingPart
            , @NonNull TextView mp3TimeCur, @NonNull TextView mp3TimeTotal, @NonNull ImageButton mp3Voice
            , @NonNull ImageButton play, @NonNull RelativeLayout playerRe1, @NonNull SeekBar progressBarH
            , @NonNull VerticalSeekBar progressBarVoice, @NonNull RelativeLayout rlVv, @NonNull SurfaceView videoPlaySurfaceview
         ) {
        // The observed field count goes to the parent. The view references are final, so each is
        // assigned once here.
        super(_bindingComponent, _root, _localFieldCount);

        this.back = back;
        this.ivFirstFrame = ivFirstFrame;
        this.llVoiceSettingPart = llVoiceSettingPart;
        this.mp3TimeCur = mp3TimeCur;
        this.mp3TimeTotal = mp3TimeTotal;
        this.mp3Voice = mp3Voice;
        this.play = play;
        this.playerRe1 = playerRe1;
        this.progressBarH = progressBarH;
        this.progressBarVoice = progressBarVoice;
        this.rlVv = rlVv;
        this.videoPlaySurfaceview = videoPlaySurfaceview;
    }

    @NonNull
    public static MpfPalyerLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // A non-null root with attachToRoot false only lends layout parameters.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static MpfPalyerLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // inflateInternal inflates the layout resource and returns its binding, and the cast
        // expects that binding to be of this type.
        return (MpfPalyerLayoutBinding)ViewDataBinding.<MpfPalyerLayoutBinding>inflateInternal(inflater, R.layout.mpf_palyer_layout, root, attachToRoot, component);
    }
    @NonNull
    public static MpfPalyerLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the views stay detached.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static MpfPalyerLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return (MpfPalyerLayoutBinding)ViewDataBinding.<MpfPalyerLayoutBinding>inflateInternal(inflater, R.layout.mpf_palyer_layout, null, false, component);
    }
    public static MpfPalyerLayoutBinding bind(@NonNull View view) {
        // Binds views already inflated from mpf_palyer_layout rather than creating new ones.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static MpfPalyerLayoutBinding bind(@NonNull View view, @Nullable Object component) {
        // The component is handed to the library's bind together with the layout id.
        return (MpfPalyerLayoutBinding)bind(component, view, R.layout.mpf_palyer_layout);
    }
}
