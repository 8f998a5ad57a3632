/*
 * Holds typed, non-null references to the views of the to_sdk layout: the root container, a video
 * area with a VideoView and close text, a guide image with a confirm button, a countdown text and
 * a school-name text. The static inflate and bind methods without a component argument call their
 * deprecated overloads with DataBindingUtil's default component. Those overloads inflate or bind
 * by layout id through ViewDataBinding and cast the result to this type. The protected constructor
 * only stores each view in a final field, in the order the subclass passes them.
 */
package com.sysavan.stugroup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

@SuppressWarnings("unchecked")
public abstract class ToSdkLayoutBinding extends ViewDataBinding {

    @NonNull
    public final android.widget.Button btnOk;
    @NonNull
    public final android.widget.TextView countdown;
    @NonNull
    public final android.widget.ImageView imgGuideBg;
    /**
     * Unlike most bindings in this package, this root-level field is exposed publicly; the
     * subclass fills it from slot 0.
     */
    @NonNull
    public final android.widget.RelativeLayout rlAll;
    @NonNull
    public final android.widget.RelativeLayout rlSdk;
    @NonNull
    public final android.widget.RelativeLayout rlVideoPager;
    @NonNull
    public final android.widget.TextView tvCloseVideo;
    @NonNull
    public final android.widget.TextView tvSchoolName;
    /**
     * The platform VideoView. Callers drive playback on it directly, since nothing in the binding
     * sets a video source.
     */
    @NonNull
    public final android.widget.VideoView videoView;

    /**
     * Parameters are in alphabetical field order. The subclass must pass views in exactly this
     * order, or views of the same type (such as the three RelativeLayouts) would be crossed
     * without a compile error.
     */
    protected ToSdkLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.Button btnOk
        , android.widget.TextView countdown
        , android.widget.ImageView imgGuideBg
        , android.widget.RelativeLayout rlAll
        , android.widget.RelativeLayout rlSdk
        , android.widget.RelativeLayout rlVideoPager
        , android.widget.TextView tvCloseVideo
        , android.widget.TextView tvSchoolName
        , android.widget.VideoView videoView
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnOk = btnOk;
        this.countdown = countdown;
        this.imgGuideBg = imgGuideBg;
        this.rlAll = rlAll;
        this.rlSdk = rlSdk;
        this.rlVideoPager = rlVideoPager;
        this.tvCloseVideo = tvCloseVideo;
        this.tvSchoolName = tvSchoolName;
        this.videoView = videoView;
    }
    @NonNull
    public static ToSdkLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // root may be null. attachToRoot true adds the new tree to root, while false uses root
        // only for layout params.
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ToSdkLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (ToSdkLayoutBinding)ViewDataBinding.inflateInternal(inflater, com.sysavan.stugroup.R.layout.to_sdk_layout, root, attachToRoot, component);
    }
    @NonNull
    public static ToSdkLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ToSdkLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // A null parent and no attachment leave adding the view to a container to the caller.
        return (ToSdkLayoutBinding)ViewDataBinding.inflateInternal(inflater, com.sysavan.stugroup.R.layout.to_sdk_layout, null, false, component);
    }
    @NonNull
    public static ToSdkLayoutBinding bind(@NonNull View view) {
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ToSdkLayoutBinding bind(@NonNull View view, @Nullable Object component) {
        // Binds a view already inflated from to_sdk_layout. The layout id selects the binding
        // class that is cast here.
        return (ToSdkLayoutBinding)bind(component, view, com.sysavan.stugroup.R.layout.to_sdk_layout);
    }
}
