/*
 * Abstract binding for the act_charge_center layout. It holds a final reference to each identified
 * view and a ChargeCenterViewModel slot, and the concrete subclass fills them and decides how
 * setViewModel behaves. The static inflate methods build the view tree from the layout resource,
 * and bind wraps a view already inflated from it. The overloads without a component argument pass
 * DataBindingUtil.getDefaultComponent().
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
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.sysavan.stugroup.R;
import com.sysavan.stugroup.ui.custom.TimeTextView;
import com.sysavan.stugroup.viewmodel.ChargeCenterViewModel;

public abstract class ActChargeCenterBinding extends ViewDataBinding {

    @NonNull
    public final TextView chargeCount;

    @NonNull
    public final TextView chargeHistory;

    @NonNull
    public final TextView chargeTip1;

    @NonNull
    public final TextView chargeTip2;

    @NonNull
    public final TextView chargeUserName;

    @NonNull
    public final ImageView chargeUserPoster;

    @NonNull
    public final TextView countdown;

    @NonNull
    public final ImageView imgBack;

    @NonNull
    public final ImageView imgWifiStatus;

    @NonNull
    public final ImageView payCode;

    @NonNull
    public final RelativeLayout rlBg;

    @NonNull
    public final RelativeLayout rlOneLevelTop;

    @NonNull
    public final RelativeLayout topBar;

    @NonNull
    public final TextView tvOneLevelName;

    @NonNull
    public final TimeTextView tvOneTime;

    /**
     * Read by getViewModel and written only by a subclass through setViewModel. It is null until a
     * model is set.
     */
    @Bindable
    protected ChargeCenterViewModel mViewModel;

    /**
     * Hands the binding component, the root view and the count of observed local fields to
     * ViewDataBinding, then keeps the view references. Callers must pass the views in this
     * parameter order: several share the TextView or ImageView type, so a swap still compiles and
     * puts the wrong view in a field.
     */
    protected ActChargeCenterBinding(Object _bindingComponent, View _root, int _localFieldCount,
        TextView chargeCount, TextView chargeHistory, TextView chargeTip1, TextView chargeTip2,
        TextView chargeUserName, ImageView chargeUserPoster, TextView countdown, ImageView imgBack,
        ImageView imgWifiStatus, ImageView payCode, RelativeLayout rlBg,
        RelativeLayout rlOneLevelTop, RelativeLayout topBar, TextView tvOneLevelName,
        TimeTextView tvOneTime) {
        super(_bindingComponent, _root, _localFieldCount);
        this.chargeCount = chargeCount;
        this.chargeHistory = chargeHistory;
        this.chargeTip1 = chargeTip1;
        this.chargeTip2 = chargeTip2;
        this.chargeUserName = chargeUserName;
        this.chargeUserPoster = chargeUserPoster;
        this.countdown = countdown;
        this.imgBack = imgBack;
        this.imgWifiStatus = imgWifiStatus;
        this.payCode = payCode;
        this.rlBg = rlBg;
        this.rlOneLevelTop = rlOneLevelTop;
        this.topBar = topBar;
        this.tvOneLevelName = tvOneLevelName;
        this.tvOneTime = tvOneTime;
    }

    public abstract void setViewModel(@Nullable ChargeCenterViewModel viewModel);

    @Nullable
    public ChargeCenterViewModel getViewModel() {
        return mViewModel;
    }

    /**
     * Inflates act_charge_center into root when attachToRoot is true. Otherwise root only supplies
     * layout parameters, following the LayoutInflater rule.
     */
    @NonNull
    public static ActChargeCenterBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Deprecated variant taking an explicit binding component. Every public inflate path ends here
     * or in the two-argument component form below, and both call inflateInternal with
     * R.layout.act_charge_center.
     */
    @NonNull
    @Deprecated
    public static ActChargeCenterBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<ActChargeCenterBinding>inflateInternal(inflater, R.layout.act_charge_center, root, attachToRoot, component);
    }

    /**
     * Inflates with no parent, so the root view is not attached anywhere and gets no layout
     * parameters from a container.
     */
    @NonNull
    public static ActChargeCenterBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActChargeCenterBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object component) {
        return ViewDataBinding.<ActChargeCenterBinding>inflateInternal(inflater, R.layout.act_charge_center, null, false, component);
    }

    /**
     * Wraps a view already inflated from act_charge_center instead of inflating a new one, using
     * the default component.
     */
    public static ActChargeCenterBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActChargeCenterBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast assumes the view was inflated from act_charge_center, so the returned binding
        // is of this type.
        return (ActChargeCenterBinding)bind(component, view, R.layout.act_charge_center);
    }
}
