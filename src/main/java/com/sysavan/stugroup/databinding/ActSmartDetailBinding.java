/*
 * Exposes nineteen views of the act_smart_detail layout as public final fields. Among them are a
 * SwipeRecyclerView, a SwipeRefreshLayout, a VideoView and a plain View for includeEmptyBody.
 * Inflating and binding each go from an overload without a component to a deprecated one that
 * takes a component, with DataBindingUtil.getDefaultComponent() filled in. Both end in
 * inflateInternal or ViewDataBinding.bind with R.layout.act_smart_detail. The class is abstract: a
 * subclass finds the inflated views and passes them to the protected constructor, which stores
 * each one once.
 */
package com.sysavan.stugroup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sysavan.stugroup.R;
import com.sysavan.stugroup.ui.custom.TimeTextView;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

public abstract class ActSmartDetailBinding extends ViewDataBinding {

    @NonNull
    public final Button btnOk;

    @NonNull
    public final ImageView imgBack;

    @NonNull
    public final ImageView imgCollectStatus;

    @NonNull
    public final ImageView imgGuideBg;

    @NonNull
    public final ImageView imgMidiStatus;

    @NonNull
    public final ImageView imgWifiStatus;

    /**
     * Typed only as View, so a caller must cast it before using any method of a narrower type.
     */
    @NonNull
    public final View includeEmptyBody;

    @NonNull
    public final SwipeRecyclerView rcSmartDetail;

    @NonNull
    public final RelativeLayout rlCollectStatus;

    @NonNull
    public final RelativeLayout rlMidiStatus;

    @NonNull
    public final RelativeLayout rlOneLevelTop;

    @NonNull
    public final RelativeLayout rlVideoPager;

    @NonNull
    public final SwipeRefreshLayout swipeRefreshSmartDetail;

    @NonNull
    public final TextView tvCloseVideo;

    @NonNull
    public final TextView tvCollectStatus;

    @NonNull
    public final TextView tvMidiStatus;

    @NonNull
    public final TextView tvOneLevelName;

    @NonNull
    public final TimeTextView tvOneTime;

    @NonNull
    public final VideoView videoView;

    /**
     * Parameters are sorted by field name, and the subclass must pass views in exactly this order.
     * Several share a type, six ImageViews and four RelativeLayouts, so a swap would compile and
     * fill the wrong fields.
     */
    protected ActSmartDetailBinding(Object _bindingComponent, View _root, int _localFieldCount,
        Button btnOk, ImageView imgBack, ImageView imgCollectStatus, ImageView imgGuideBg,
        ImageView imgMidiStatus, ImageView imgWifiStatus, View includeEmptyBody,
        SwipeRecyclerView rcSmartDetail, RelativeLayout rlCollectStatus,
        RelativeLayout rlMidiStatus, RelativeLayout rlOneLevelTop, RelativeLayout rlVideoPager,
        SwipeRefreshLayout swipeRefreshSmartDetail, TextView tvCloseVideo,
        TextView tvCollectStatus, TextView tvMidiStatus, TextView tvOneLevelName,
        TimeTextView tvOneTime, VideoView videoView) {
        // super() must run first; the view fields are then set in declaration order.
        super(_bindingComponent, _root, _localFieldCount);
        this.btnOk = btnOk;
        this.imgBack = imgBack;
        this.imgCollectStatus = imgCollectStatus;
        this.imgGuideBg = imgGuideBg;
        this.imgMidiStatus = imgMidiStatus;
        this.imgWifiStatus = imgWifiStatus;
        this.includeEmptyBody = includeEmptyBody;
        this.rcSmartDetail = rcSmartDetail;
        this.rlCollectStatus = rlCollectStatus;
        this.rlMidiStatus = rlMidiStatus;
        this.rlOneLevelTop = rlOneLevelTop;
        this.rlVideoPager = rlVideoPager;
        this.swipeRefreshSmartDetail = swipeRefreshSmartDetail;
        this.tvCloseVideo = tvCloseVideo;
        this.tvCollectStatus = tvCollectStatus;
        this.tvMidiStatus = tvMidiStatus;
        this.tvOneLevelName = tvOneLevelName;
        this.tvOneTime = tvOneTime;
        this.videoView = videoView;
    }

    @NonNull
    public static ActSmartDetailBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        // Adds the default component and defers to the deprecated overload.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActSmartDetailBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // attachToRoot true adds the new view to root; false only borrows root's layout
        // parameters.
        return ViewDataBinding.<ActSmartDetailBinding>inflateInternal(inflater, R.layout.act_smart_detail, root, attachToRoot, component);
    }

    @NonNull
    public static ActSmartDetailBinding inflate(@NonNull LayoutInflater inflater) {
        // Takes the path without a parent, using the default component.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActSmartDetailBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object component) {
        // A null parent with false returns a detached view tree.
        return ViewDataBinding.<ActSmartDetailBinding>inflateInternal(inflater, R.layout.act_smart_detail, null, false, component);
    }

    public static ActSmartDetailBinding bind(@NonNull View view) {
        // Binds an existing view of this layout, using the default component.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActSmartDetailBinding bind(@NonNull View view, @Nullable Object component) {
        // Casts the ViewDataBinding returned for R.layout.act_smart_detail to this type.
        return (ActSmartDetailBinding)bind(component, view, R.layout.act_smart_detail);
    }
}
