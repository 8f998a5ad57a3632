/*
 * Exposes the views of pic_look_portait_layout as typed final fields and provides inflate and bind
 * factories tied to R.layout.pic_look_portait_layout. The short factories supply
 * DataBindingUtil.getDefaultComponent() and delegate to the deprecated ones. Those call
 * ViewDataBinding.inflateInternal or look up the binding of an existing view by that layout id.
 * Compared with PicLookLayoutBinding, it adds a RecyclerView, recImgs, and lacks fullscreen,
 * imageBody, imageMarkout, pics and tvSchoolName. A subclass passes 21 views to the protected
 * constructor in a fixed order.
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

public abstract class PicLookPortaitLayoutBinding extends ViewDataBinding {

    /**
     * With attachToRoot false, the parent only supplies layout parameters and the caller adds the
     * tree itself.
     */
    public static PicLookPortaitLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static PicLookPortaitLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // Deprecated only for its component argument; this is where the root-based overloads
        // inflate the layout.
        return ViewDataBinding.inflateInternal(inflater, R.layout.pic_look_portait_layout, root, attachToRoot, component);
    }

    public static PicLookPortaitLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static PicLookPortaitLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // No parent is given, so the root view's layout parameters are not resolved against a
        // container until the caller attaches it.
        return ViewDataBinding.inflateInternal(inflater, R.layout.pic_look_portait_layout, null, false, component);
    }

    /**
     * Wraps a tree already inflated from pic_look_portait_layout rather than creating a new one.
     */
    public static PicLookPortaitLayoutBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static PicLookPortaitLayoutBinding bind(@NonNull View view, @Nullable Object component) {
        // The binding is looked up by layout id, so the view must come from
        // pic_look_portait_layout for the cast to hold.
        return (PicLookPortaitLayoutBinding)bind(component, view, R.layout.pic_look_portait_layout);
    }

    @NonNull
    public final android.widget.Button back;
    @NonNull
    public final android.widget.ImageView hidePic;
    @NonNull
    public final android.widget.Button leftBtn;
    @NonNull
    public final android.widget.LinearLayout llAudioView;
    @NonNull
    public final android.widget.LinearLayout llTime;
    @NonNull
    public final android.widget.ImageView palyImg;
    @NonNull
    public final pl.droidsonroids.gif.GifImageView platAudioGif;
    @NonNull
    public final android.widget.TextView playStates;
    @NonNull
    public final com.sysavan.stugroup.ui.custom.GradientProgress progress;
    /**
     * rec is the custom PicSpeedRecycle type, while recImgs just below is a plain RecyclerView;
     * the two are separate fields.
     */
    @NonNull
    public final com.sysavan.stugroup.ui.custom.PicSpeedRecycle rec;
    @NonNull
    public final androidx.recyclerview.widget.RecyclerView recImgs;
    @NonNull
    public final android.widget.Button rightBtn;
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
    @NonNull
    public final android.widget.TextView title;

    /**
     * The parameters are in alphabetical order by field name and must match what the subclass
     * passes. Many share a type, so a misplaced argument still compiles.
     */
    protected PicLookPortaitLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.Button back
        , android.widget.ImageView hidePic
        , android.widget.Button leftBtn
        , android.widget.LinearLayout llAudioView
        , android.widget.LinearLayout llTime
        , android.widget.ImageView palyImg
        , pl.droidsonroids.gif.GifImageView platAudioGif
        , android.widget.TextView playStates
        , com.sysavan.stugroup.ui.custom.GradientProgress progress
        , com.sysavan.stugroup.ui.custom.PicSpeedRecycle rec
        , androidx.recyclerview.widget.RecyclerView recImgs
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
    ) {
        // The superclass constructor runs before the fields are assigned, so none of these views
        // can be reached through the fields while it runs.
        super(_bindingComponent, _root, _localFieldCount);
        this.back = back;
        this.hidePic = hidePic;
        this.leftBtn = leftBtn;
        this.llAudioView = llAudioView;
        this.llTime = llTime;
        this.palyImg = palyImg;
        this.platAudioGif = platAudioGif;
        this.playStates = playStates;
        this.progress = progress;
        this.rec = rec;
        this.recImgs = recImgs;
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
    }

}
