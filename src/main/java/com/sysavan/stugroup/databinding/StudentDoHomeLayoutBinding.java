/*
 * Holds typed, non-null references to the views of the student_do_home layout, and provides static
 * entry points that either inflate that layout or bind a view already inflated from it. Each entry
 * point without a component argument calls its deprecated overload with DataBindingUtil's default
 * component. Those overloads ask ViewDataBinding to inflate or bind by layout resource id and cast
 * the result to this type. The protected constructor takes the views in a fixed order that a
 * subclass must follow, and stores them in final fields that never change after construction.
 */
package com.sysavan.stugroup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

@SuppressWarnings("unchecked")
public abstract class StudentDoHomeLayoutBinding extends ViewDataBinding {

    @NonNull
    public final android.widget.Button back;
    @NonNull
    public final android.widget.LinearLayout header;
    @NonNull
    public final android.widget.ImageView imgM;
    @NonNull
    public final android.widget.ImageView imgW;
    @NonNull
    public final android.widget.LinearLayout llTMonthList;
    @NonNull
    public final android.widget.LinearLayout llTWeekList;
    @NonNull
    public final android.widget.LinearLayout llTab;
    /**
     * A swipe-capable RecyclerView from an outside library, not the platform RecyclerView.
     */
    @NonNull
    public final com.yanzhenjie.recyclerview.SwipeRecyclerView recyclerView;
    @NonNull
    public final android.widget.RelativeLayout rlOpenM;
    @NonNull
    public final android.widget.RelativeLayout rlOpenW;
    @NonNull
    public final android.widget.RelativeLayout rlTool;
    /**
     * Standard pull-to-refresh container, exposed so callers can attach a refresh listener and
     * stop the spinner.
     */
    @NonNull
    public final androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipeRefresh;
    @NonNull
    public final android.widget.TextView title;
    @NonNull
    public final android.widget.TextView tvTMonthDataDuring;
    @NonNull
    public final android.widget.TextView tvTMonthTag;
    @NonNull
    public final android.widget.TextView tvTWeekTag;
    @NonNull
    public final android.widget.TextView tvWeekDataDuring;

    /**
     * The parameter order is a contract with the subclass. Two views of the same type swapped here
     * (for example imgM and imgW) would still compile, but each field would point at the other
     * view.
     */
    protected StudentDoHomeLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.Button back
        , android.widget.LinearLayout header
        , android.widget.ImageView imgM
        , android.widget.ImageView imgW
        , android.widget.LinearLayout llTMonthList
        , android.widget.LinearLayout llTWeekList
        , android.widget.LinearLayout llTab
        , com.yanzhenjie.recyclerview.SwipeRecyclerView recyclerView
        , android.widget.RelativeLayout rlOpenM
        , android.widget.RelativeLayout rlOpenW
        , android.widget.RelativeLayout rlTool
        , androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipeRefresh
        , android.widget.TextView title
        , android.widget.TextView tvTMonthDataDuring
        , android.widget.TextView tvTMonthTag
        , android.widget.TextView tvTWeekTag
        , android.widget.TextView tvWeekDataDuring
    ) {
        // The local field count tells ViewDataBinding how many observable slots to reserve; the
        // subclass passes 0.
        super(_bindingComponent, _root, _localFieldCount);
        this.back = back;
        this.header = header;
        this.imgM = imgM;
        this.imgW = imgW;
        this.llTMonthList = llTMonthList;
        this.llTWeekList = llTWeekList;
        this.llTab = llTab;
        this.recyclerView = recyclerView;
        this.rlOpenM = rlOpenM;
        this.rlOpenW = rlOpenW;
        this.rlTool = rlTool;
        this.swipeRefresh = swipeRefresh;
        this.title = title;
        this.tvTMonthDataDuring = tvTMonthDataDuring;
        this.tvTMonthTag = tvTMonthTag;
        this.tvTWeekTag = tvTWeekTag;
        this.tvWeekDataDuring = tvWeekDataDuring;
    }
    @NonNull
    public static StudentDoHomeLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static StudentDoHomeLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // The library picks the concrete binding class from the layout id. The cast relies on that
        // layout belonging to this class.
        return (StudentDoHomeLayoutBinding)ViewDataBinding.inflateInternal(inflater, com.sysavan.stugroup.R.layout.student_do_home_layout, root, attachToRoot, component);
    }
    @NonNull
    public static StudentDoHomeLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the caller must add the returned root view to a container
        // itself.
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static StudentDoHomeLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Null parent and false mean the root's layout params are not resolved against any
        // container.
        return (StudentDoHomeLayoutBinding)ViewDataBinding.inflateInternal(inflater, com.sysavan.stugroup.R.layout.student_do_home_layout, null, false, component);
    }
    @NonNull
    public static StudentDoHomeLayoutBinding bind(@NonNull View view) {
        // For a view that was already inflated from student_do_home_layout, for example by a list
        // adapter.
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static StudentDoHomeLayoutBinding bind(@NonNull View view, @Nullable Object component) {
        // Binds through ViewDataBinding using this layout id. The view should come from the same
        // layout for the cast and the slot lookups to match.
        return (StudentDoHomeLayoutBinding)bind(component, view, com.sysavan.stugroup.R.layout.student_do_home_layout);
    }
}
