/*
 * Exposes the views of pic_look_layout as typed final fields and offers inflate and bind factories
 * for that layout. Each factory without a component argument passes
 * DataBindingUtil.getDefaultComponent() to its deprecated counterpart. That counterpart either
 * inflates R.layout.pic_look_layout through ViewDataBinding.inflateInternal or looks up the
 * binding of an existing view by that id. A subclass locates the 25 views and hands them to the
 * protected constructor in a fixed order, and the constructor copies each into its field after the
 * superclass is set up.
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

public abstract class PicLookLayoutBinding extends ViewDataBinding {

    /**
     * The parent may be null. With attachToRoot true the new tree is added to the parent;
     * otherwise the parent only supplies layout parameters.
     */
    public static PicLookLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static PicLookLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // Every inflate path ends here or in the two-argument form, and both are fixed to
        // R.layout.pic_look_layout.
        return ViewDataBinding.inflateInternal(inflater, R.layout.pic_look_layout, root, attachToRoot, component);
    }

    public static PicLookLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static PicLookLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // A null parent means the caller must attach binding.getRoot() itself, for example through
        // setContentView.
        return ViewDataBinding.inflateInternal(inflater, R.layout.pic_look_layout, null, false, component);
    }

    /**
     * The view must come from pic_look_layout, since the binding is looked up by that layout id.
     */
    public static PicLookLayoutBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static PicLookLayoutBinding bind(@NonNull View view, @Nullable Object component) {
        return (PicLookLayoutBinding)bind(component, view, R.layout.pic_look_layout);
    }

    /**
     * back and fullscreen are Buttons, and this class attaches no listeners, so whoever holds the
     * binding sets their handlers.
     */
    @NonNull
    public final android.widget.Button back;
    @NonNull
    public final android.widget.Button fullscreen;
    @NonNull
    public final android.widget.ImageView hidePic;
    @NonNull
    public final android.widget.RelativeLayout imageBody;
    @NonNull
    public final android.widget.ImageView imageMarkout;
    @NonNull
    public final android.widget.Button leftBtn;
    @NonNull
    public final android.widget.LinearLayout llAudioView;
    @NonNull
    public final android.widget.LinearLayout llTime;
    @NonNull
    public final android.widget.ImageView palyImg;
    @NonNull
    public final android.widget.FrameLayout pics;
    @NonNull
    public final pl.droidsonroids.gif.GifImageView platAudioGif;
    @NonNull
    public final android.widget.TextView playStates;
    @NonNull
    public final com.sysavan.stugroup.ui.custom.GradientProgress progress;
    @NonNull
    public final com.sysavan.stugroup.ui.custom.PicSpeedRecycle rec;
    @NonNull
    public final android.widget.Button rightBtn;
    /**
     * rlAll is the layout root in PicLookLayoutBindingImpl, which passes its slot 0 here.
     */
    @NonNull
    public final android.widget.RelativeLayout rlAll;
    @NonNull
    public final android.widget.RelativeLayout rlBootomRec;
    @NonNull
    public final android.widget.RelativeLayout rlBottom;
    @NonNull
    public final android.widget.RelativeLayout rlPlay;
    @NonNull
    public final android.widget.RelativeLayout rlTool;
    @NonNull
    public final android.widget.TextView tIndex;
    @NonNull
    public final android.widget.TextView time;
    @NonNull
    public final android.widget.TextView timeY;
    /**
     * title is a TextView that gets no text in this class, so callers fill it.
     */
    @NonNull
    public final android.widget.TextView title;
    @NonNull
    public final android.widget.TextView tvSchoolName;

    /**
     * _localFieldCount is the number of observable fields to watch; PicLookLayoutBindingImpl
     * passes 0. The 25 view parameters must come in this exact order, because several share a type
     * and a swap would still compile.
     */
    protected PicLookLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.Button back
        , android.widget.Button fullscreen
        , android.widget.ImageView hidePic
        , android.widget.RelativeLayout imageBody
        , android.widget.ImageView imageMarkout
        , android.widget.Button leftBtn
        , android.widget.LinearLayout llAudioView
        , android.widget.LinearLayout llTime
        , android.widget.ImageView palyImg
        , android.widget.FrameLayout pics
        , pl.droidsonroids.gif.GifImageView platAudioGif
        , android.widget.TextView playStates
        , com.sysavan.stugroup.ui.custom.GradientProgress progress
        , com.sysavan.stugroup.ui.custom.PicSpeedRecycle rec
        , android.widget.Button rightBtn
        , android.widget.RelativeLayout rlAll
        , android.widget.RelativeLayout rlBootomRec
        , android.widget.RelativeLayout rlBottom
        , android.widget.RelativeLayout rlPlay
        , android.widget.RelativeLayout rlTool
        , android.widget.TextView tIndex
        , android.widget.TextView time
        , android.widget.TextView timeY
        , android.widget.TextView title
        , android.widget.TextView tvSchoolName
    ) {
        // Java requires this call before any assignment, so the fields are still null while the
        // superclass constructor runs.
        super(_bindingComponent, _root, _localFieldCount);
        this.back = back;
        this.fullscreen = fullscreen;
        this.hidePic = hidePic;
        this.imageBody = imageBody;
        this.imageMarkout = imageMarkout;
        this.leftBtn = leftBtn;
        this.llAudioView = llAudioView;
        this.llTime = llTime;
        this.palyImg = palyImg;
        this.pics = pics;
        this.platAudioGif = platAudioGif;
        this.playStates = playStates;
        this.progress = progress;
        this.rec = rec;
        this.rightBtn = rightBtn;
        this.rlAll = rlAll;
        this.rlBootomRec = rlBootomRec;
        this.rlBottom = rlBottom;
        this.rlPlay = rlPlay;
        this.rlTool = rlTool;
        this.tIndex = tIndex;
        this.time = time;
        this.timeY = timeY;
        this.title = title;
        this.tvSchoolName = tvSchoolName;
    }

}
