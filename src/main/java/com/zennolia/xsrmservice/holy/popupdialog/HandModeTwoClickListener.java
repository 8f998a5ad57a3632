/*
 * Click handler for one row of the hand-mode list: it passes that row's position, the fixed mode
 * value 2 and the item title to the adapter's popup through selectMode, then rebinds every row of
 * the adapter.
 */
package com.zennolia.xsrmservice.holy.popupdialog;

import android.view.View;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zennolia.xsrmservice.common.bean.HandModeItem;

class HandModeTwoClickListener implements View.OnClickListener {
    final SelectHandModePopup.HandModeAdapter adapter;
    final BaseViewHolder holder;
    final HandModeItem item;

    HandModeTwoClickListener(SelectHandModePopup.HandModeAdapter handModeAdapter, BaseViewHolder baseViewHolder,
                             HandModeItem handModeItem) {
        this.adapter=handModeAdapter;
        this.holder=baseViewHolder;
        this.item=handModeItem;
    }

    @Override
    public void onClick(View v) {
        // The position is read when the click happens, not when this listener was built.
        adapter.popup.selectMode(holder.getPosition(),2, item.title);
        adapter.notifyDataSetChanged();
    }
}
