/*
 * Abstract binding for the act_group_class layout, holding a final reference to each of its
 * twenty-seven views, the root among them. It declares no data variable, so callers work with the
 * views directly. The static inflate methods build the tree from R.layout.act_group_class, and
 * bind wraps a view already inflated from it; the shorter overloads supply
 * DataBindingUtil.getDefaultComponent(). The concrete subclass supplies the views, the dirty-flag
 * handling and the variable lookup.
 */
package com.sysavan.stugroup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.sysavan.stugroup.R;

public abstract class ActGroupClassBinding extends ViewDataBinding {

    @NonNull
    public final ImageView hasImgAddS;

    @NonNull
    public final ImageView imgCoinTag;

    @NonNull
    public final ImageView imgGroupBack;

    /**
     * Typed as AppCompatImageView rather than ImageView, so whatever fills it must supply that
     * class. The same holds for titleZstq and zstqIndex.
     */
    @NonNull
    public final AppCompatImageView index1;

    @NonNull
    public final LinearLayout llSelectStu;

    @NonNull
    public final ImageView noImgAddS;

    /**
     * Only the RecyclerView reference is kept here. No adapter or layout manager is set on it in
     * this binding, so the code using the binding must provide them.
     */
    @NonNull
    public final RecyclerView recSelectStudent;

    @NonNull
    public final RelativeLayout rlAddCion;

    @NonNull
    public final RelativeLayout rlAddStudent;

    @NonNull
    public final RelativeLayout rlAddStudentTag;

    /**
     * The root view of the layout, which ActGroupClassBindingImpl fills from slot 0 of its
     * bindings array.
     */
    @NonNull
    public final RelativeLayout rlBody;

    @NonNull
    public final RelativeLayout rlBodyView;

    @NonNull
    public final RelativeLayout rlChargeCenter;

    @NonNull
    public final RelativeLayout rlHasAddStudent;

    @NonNull
    public final RelativeLayout rlHasStudentUi;

    @NonNull
    public final RelativeLayout rlNoStudentUi;

    @NonNull
    public final RelativeLayout rlSelectTime;

    @NonNull
    public final RelativeLayout rlSelectTimeLong;

    @NonNull
    public final TextView selectNum;

    @NonNull
    public final ImageView startTimeIndex;

    @NonNull
    public final TextView titleReport1;

    @NonNull
    public final AppCompatTextView titleZstq;

    @NonNull
    public final TextView tvCoinTag;

    @NonNull
    public final TextView tvLongTime;

    @NonNull
    public final TextView tvSelectStuTime;

    @NonNull
    public final TextView tvSubmitSetting;

    @NonNull
    public final AppCompatImageView zstqIndex;

    /**
     * Passes the component, the root and the number of observed local fields to ViewDataBinding,
     * then stores the twenty-seven views in parameter order. Many parameters share the
     * RelativeLayout or TextView type, so a swapped argument still compiles and puts the wrong
     * view in a field.
     */
    protected ActGroupClassBinding(Object _bindingComponent, View _root, int _localFieldCount,
        ImageView hasImgAddS, ImageView imgCoinTag, ImageView imgGroupBack,
        AppCompatImageView index1, LinearLayout llSelectStu, ImageView noImgAddS,
        RecyclerView recSelectStudent, RelativeLayout rlAddCion, RelativeLayout rlAddStudent,
        RelativeLayout rlAddStudentTag, RelativeLayout rlBody, RelativeLayout rlBodyView,
        RelativeLayout rlChargeCenter, RelativeLayout rlHasAddStudent,
        RelativeLayout rlHasStudentUi, RelativeLayout rlNoStudentUi, RelativeLayout rlSelectTime,
        RelativeLayout rlSelectTimeLong, TextView selectNum, ImageView startTimeIndex,
        TextView titleReport1, AppCompatTextView titleZstq, TextView tvCoinTag,
        TextView tvLongTime, TextView tvSelectStuTime, TextView tvSubmitSetting,
        AppCompatImageView zstqIndex) {
        super(_bindingComponent, _root, _localFieldCount);
        this.hasImgAddS = hasImgAddS;
        this.imgCoinTag = imgCoinTag;
        this.imgGroupBack = imgGroupBack;
        this.index1 = index1;
        this.llSelectStu = llSelectStu;
        this.noImgAddS = noImgAddS;
        this.recSelectStudent = recSelectStudent;
        this.rlAddCion = rlAddCion;
        this.rlAddStudent = rlAddStudent;
        this.rlAddStudentTag = rlAddStudentTag;
        this.rlBody = rlBody;
        this.rlBodyView = rlBodyView;
        this.rlChargeCenter = rlChargeCenter;
        this.rlHasAddStudent = rlHasAddStudent;
        this.rlHasStudentUi = rlHasStudentUi;
        this.rlNoStudentUi = rlNoStudentUi;
        this.rlSelectTime = rlSelectTime;
        this.rlSelectTimeLong = rlSelectTimeLong;
        this.selectNum = selectNum;
        this.startTimeIndex = startTimeIndex;
        this.titleReport1 = titleReport1;
        this.titleZstq = titleZstq;
        this.tvCoinTag = tvCoinTag;
        this.tvLongTime = tvLongTime;
        this.tvSelectStuTime = tvSelectStuTime;
        this.tvSubmitSetting = tvSubmitSetting;
        this.zstqIndex = zstqIndex;
    }

    /**
     * Inflates act_group_class into root if attachToRoot is true. Otherwise root only supplies
     * layout parameters.
     */
    @NonNull
    public static ActGroupClassBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Deprecated form with an explicit binding component. It and the two-argument component form
     * below both reach inflateInternal with R.layout.act_group_class.
     */
    @NonNull
    @Deprecated
    public static ActGroupClassBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<ActGroupClassBinding>inflateInternal(inflater, R.layout.act_group_class, root, attachToRoot, component);
    }

    /**
     * Inflates without a parent, so the root is neither attached nor given a container's layout
     * parameters.
     */
    @NonNull
    public static ActGroupClassBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActGroupClassBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object component) {
        return ViewDataBinding.<ActGroupClassBinding>inflateInternal(inflater, R.layout.act_group_class, null, false, component);
    }

    /**
     * Wraps an already inflated view instead of creating one, using the default component.
     */
    public static ActGroupClassBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActGroupClassBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast relies on the view having been inflated from act_group_class.
        return (ActGroupClassBinding)bind(component, view, R.layout.act_group_class);
    }
}
