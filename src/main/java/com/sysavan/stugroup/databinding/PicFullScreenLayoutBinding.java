/*
 * Gives typed access to the views of pic_full_screen_layout and provides static ways to obtain a
 * binding for it. The inflate overloads create a new view tree from
 * R.layout.pic_full_screen_layout through ViewDataBinding.inflateInternal, while the bind
 * overloads wrap a tree that is already inflated. The overloads without a component fill in
 * DataBindingUtil.getDefaultComponent(). The class is abstract and its constructor protected, so a
 * subclass finds the views and passes one per field, and the constructor stores each in its final
 * field.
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

public abstract class PicFullScreenLayoutBinding extends ViewDataBinding {

    /**
     * attachToRoot decides whether the new tree is added to root or root only lends its layout
     * parameters. The default component is filled in before delegating.
     */
    public static PicFullScreenLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static PicFullScreenLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // The layout id is fixed, so every inflate overload yields pic_full_screen_layout, and the
        // result is returned under this class's type.
        return ViewDataBinding.inflateInternal(inflater, R.layout.pic_full_screen_layout, root, attachToRoot, component);
    }

    public static PicFullScreenLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static PicFullScreenLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // With a null parent and attachToRoot false, the returned root view is not in any
        // container, so the caller adds binding.getRoot() itself.
        return ViewDataBinding.inflateInternal(inflater, R.layout.pic_full_screen_layout, null, false, component);
    }

    /**
     * Use this for a view that already came from pic_full_screen_layout, such as an activity's
     * content view, instead of inflating again.
     */
    public static PicFullScreenLayoutBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static PicFullScreenLayoutBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast holds only when the view was inflated from pic_full_screen_layout, since the
        // lookup is keyed by that layout id.
        return (PicFullScreenLayoutBinding)bind(component, view, R.layout.pic_full_screen_layout);
    }

    @NonNull
    public final android.widget.Button btnReduce;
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
    public final android.widget.FrameLayout pics;
    /**
     * GifImageView comes from the pl.droidsonroids.gif library, so this layout depends on that
     * library.
     */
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
    public final android.widget.TextView tvSchoolName;

    /**
     * _localFieldCount is the number of observable fields ViewDataBinding tracks; the subclass in
     * this package passes 0.
     */
    protected PicFullScreenLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.Button btnReduce
        , android.widget.ImageView hidePic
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
        , android.widget.TextView tvSchoolName
    ) {
        // The superclass is set up before any field, and the assignments only copy references. If
        // two arguments of the same type were swapped, such as leftBtn and rightBtn, the compiler
        // would not notice.
        super(_bindingComponent, _root, _localFieldCount);
        this.btnReduce = btnReduce;
        this.hidePic = hidePic;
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
        this.tvSchoolName = tvSchoolName;
    }

}
