/*
 * Holds typed, non-null references to the views of the video_player layout: a GIF-capable image
 * view, a custom video player view, the root container, a loading overlay and a school-name text.
 * The static inflate and bind methods without a component argument call their deprecated overloads
 * with DataBindingUtil's default component. Those overloads inflate or bind by layout id through
 * ViewDataBinding and cast to this type. The protected constructor stores each view in a final
 * field, so the references stay fixed for the life of the binding.
 */
package com.sysavan.stugroup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

@SuppressWarnings("unchecked")
public abstract class VideoPlayerLayoutBinding extends ViewDataBinding {

    /**
     * An image view type from a GIF library that can show animated GIFs, unlike a plain ImageView.
     */
    @NonNull
    public final pl.droidsonroids.gif.GifImageView imgGif;
    /**
     * A video player view from a separate module, exposed so callers can control playback through
     * it directly.
     */
    @NonNull
    public final com.example.videomodule.video.BigTeacherVideoPlayer player;
    @NonNull
    public final android.widget.RelativeLayout rlAll;
    @NonNull
    public final android.widget.RelativeLayout rlLoading;
    @NonNull
    public final android.widget.TextView tvSchoolName;

    /**
     * The subclass must pass views in this order. The two RelativeLayouts, rlAll and rlLoading,
     * are the pair most easily crossed without a compile error.
     */
    protected VideoPlayerLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount
        , pl.droidsonroids.gif.GifImageView imgGif
        , com.example.videomodule.video.BigTeacherVideoPlayer player
        , android.widget.RelativeLayout rlAll
        , android.widget.RelativeLayout rlLoading
        , android.widget.TextView tvSchoolName
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.imgGif = imgGif;
        this.player = player;
        this.rlAll = rlAll;
        this.rlLoading = rlLoading;
        this.tvSchoolName = tvSchoolName;
    }
    @NonNull
    public static VideoPlayerLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // root may be null. attachToRoot true adds the inflated tree to root, while false uses
        // root only for its layout params.
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static VideoPlayerLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (VideoPlayerLayoutBinding)ViewDataBinding.inflateInternal(inflater, com.sysavan.stugroup.R.layout.video_player_layout, root, attachToRoot, component);
    }
    @NonNull
    public static VideoPlayerLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static VideoPlayerLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Inflates with no parent and no attachment, so the caller adds the root view to a
        // container.
        return (VideoPlayerLayoutBinding)ViewDataBinding.inflateInternal(inflater, com.sysavan.stugroup.R.layout.video_player_layout, null, false, component);
    }
    @NonNull
    public static VideoPlayerLayoutBinding bind(@NonNull View view) {
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static VideoPlayerLayoutBinding bind(@NonNull View view, @Nullable Object component) {
        // The view should come from video_player_layout, since that layout id decides the binding
        // class that is cast here.
        return (VideoPlayerLayoutBinding)bind(component, view, com.sysavan.stugroup.R.layout.video_player_layout);
    }
}
