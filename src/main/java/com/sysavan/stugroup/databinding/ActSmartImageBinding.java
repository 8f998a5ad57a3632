/*
 * Exposes sixteen views of the act_smart_image layout as public final fields: four Buttons, two
 * ImageViews, a FrameLayout, a PicSpeedRecycle, five RelativeLayouts and three TextViews. It also
 * supplies factories that inflate that layout or bind a view that already exists. Each overload
 * without a component fills in DataBindingUtil.getDefaultComponent() and calls the deprecated
 * overload that takes one. That overload reaches inflateInternal or ViewDataBinding.bind with
 * R.layout.act_smart_image. The class is abstract, so a subclass passes the views into the
 * protected constructor, which stores each once.
 */
package com.sysavan.stugroup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.sysavan.stugroup.R;
import com.sysavan.stugroup.ui.custom.PicSpeedRecycle;

public abstract class ActSmartImageBinding extends ViewDataBinding {

    @NonNull
    public final Button back;

    @NonNull
    public final Button fullscreen;

    @NonNull
    public final ImageView hidePic;

    @NonNull
    public final RelativeLayout imageBody;

    @NonNull
    public final ImageView imageMarkout;

    @NonNull
    public final Button leftBtn;

    @NonNull
    public final FrameLayout pics;

    @NonNull
    public final PicSpeedRecycle rec;

    @NonNull
    public final Button rightBtn;

    @NonNull
    public final RelativeLayout rlAll;

    @NonNull
    public final RelativeLayout rlBootomRec;

    @NonNull
    public final RelativeLayout rlBottom;

    @NonNull
    public final RelativeLayout rlTool;

    @NonNull
    public final TextView tIndex;

    @NonNull
    public final TextView title;

    @NonNull
    public final TextView tvSchoolName;

    /**
     * Parameters are ordered by field name. Four Buttons and five RelativeLayouts share types, so
     * passing two of them swapped still compiles but fills the wrong fields.
     */
    protected ActSmartImageBinding(Object _bindingComponent, View _root, int _localFieldCount,
        Button back, Button fullscreen, ImageView hidePic, RelativeLayout imageBody,
        ImageView imageMarkout, Button leftBtn, FrameLayout pics, PicSpeedRecycle rec,
        Button rightBtn, RelativeLayout rlAll, RelativeLayout rlBootomRec, RelativeLayout rlBottom,
        RelativeLayout rlTool, TextView tIndex, TextView title, TextView tvSchoolName) {
        // super() runs before any field is set, as Java requires; each view is then stored once.
        super(_bindingComponent, _root, _localFieldCount);
        this.back = back;
        this.fullscreen = fullscreen;
        this.hidePic = hidePic;
        this.imageBody = imageBody;
        this.imageMarkout = imageMarkout;
        this.leftBtn = leftBtn;
        this.pics = pics;
        this.rec = rec;
        this.rightBtn = rightBtn;
        this.rlAll = rlAll;
        this.rlBootomRec = rlBootomRec;
        this.rlBottom = rlBottom;
        this.rlTool = rlTool;
        this.tIndex = tIndex;
        this.title = title;
        this.tvSchoolName = tvSchoolName;
    }

    @NonNull
    public static ActSmartImageBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        // Adds the default component and defers to the deprecated overload.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActSmartImageBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // With attachToRoot true, the new view joins root; with false, root only provides layout
        // parameters.
        return ViewDataBinding.<ActSmartImageBinding>inflateInternal(inflater, R.layout.act_smart_image, root, attachToRoot, component);
    }

    @NonNull
    public static ActSmartImageBinding inflate(@NonNull LayoutInflater inflater) {
        // Takes the path without a parent, with the default component.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActSmartImageBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object component) {
        // A null parent and false give a detached view tree.
        return ViewDataBinding.<ActSmartImageBinding>inflateInternal(inflater, R.layout.act_smart_image, null, false, component);
    }

    public static ActSmartImageBinding bind(@NonNull View view) {
        // Binds an existing view of this layout instead of inflating one.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActSmartImageBinding bind(@NonNull View view, @Nullable Object component) {
        // Casts the ViewDataBinding returned for R.layout.act_smart_image to this type.
        return (ActSmartImageBinding)bind(component, view, R.layout.act_smart_image);
    }
}
