/*
 * Holds typed references to thirteen views of the ff_glod_layout resource, so callers read fields
 * instead of looking views up by id. The static factories either inflate the layout or bind a view
 * tree that is already inflated. Each factory without a component argument forwards to its
 * deprecated counterpart with DataBindingUtil's default component, and those call into
 * ViewDataBinding with this layout's resource id. The protected constructor only stores the views
 * it is given, so finding them in the view tree is left to a subclass.
 */
package com.sysavan.stugroup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sysavan.stugroup.R;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

public abstract class FfGlodLayoutBinding extends ViewDataBinding {
  @NonNull
  public final Button back;

  @NonNull
  public final TextView coinRanking;

  @NonNull
  public final ImageView delete;

  @NonNull
  public final EditText edit;

  @NonNull
  public final Button ff;

  @NonNull
  public final TextView keyAll;

  @NonNull
  public final TextView lastGetGold;

  @NonNull
  public final TextView lastGetGoldEx;

  @NonNull
  public final TextView num;

  /**
   * recNameKey is a plain RecyclerView, while recyclerView below is the swipe-capable list type
   * from the yanzhenjie library, so the two take different adapter and menu APIs.
   */
  @NonNull
  public final RecyclerView recNameKey;

  @NonNull
  public final SwipeRecyclerView recyclerView;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final TextView tvCoinType;

  /**
   * Parameters come in the same order as the fields. A subclass must pass each view to its
   * matching slot, because swapping two views of the same type, such as two TextViews, still
   * compiles but points the fields at the wrong widgets.
   */
  protected FfGlodLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button back, TextView coinRanking, ImageView delete, EditText edit, Button ff,
      TextView keyAll, TextView lastGetGold, TextView lastGetGoldEx, TextView num,
      RecyclerView recNameKey, SwipeRecyclerView recyclerView, SwipeRefreshLayout swipeRefresh,
      TextView tvCoinType) {
    super(_bindingComponent, _root, _localFieldCount);
    this.back = back;
    this.coinRanking = coinRanking;
    this.delete = delete;
    this.edit = edit;
    this.ff = ff;
    this.keyAll = keyAll;
    this.lastGetGold = lastGetGold;
    this.lastGetGoldEx = lastGetGoldEx;
    this.num = num;
    this.recNameKey = recNameKey;
    this.recyclerView = recyclerView;
    this.swipeRefresh = swipeRefresh;
    this.tvCoinType = tvCoinType;
  }

  @NonNull
  public static FfGlodLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true, the inflated tree is added to root. With false, root only supplies
    // layout parameters and the caller adds the view itself.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FfGlodLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FfGlodLayoutBinding>inflateInternal(inflater, R.layout.ff_glod_layout, root, attachToRoot, component);
  }

  @NonNull
  public static FfGlodLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and attachToRoot false, so the returned root view is detached and
    // must be added to a container by the caller.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FfGlodLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FfGlodLayoutBinding>inflateInternal(inflater, R.layout.ff_glod_layout, null, false, component);
  }

  @NonNull
  public static FfGlodLayoutBinding bind(@NonNull View view) {
    // Use this on a view already inflated from ff_glod_layout, for example one built by a
    // LayoutInflater outside data binding.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FfGlodLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view was inflated from ff_glod_layout, because ViewDataBinding.bind
    // chooses the binding class by that layout id.
    return (FfGlodLayoutBinding)bind(component, view, R.layout.ff_glod_layout);
  }
}
