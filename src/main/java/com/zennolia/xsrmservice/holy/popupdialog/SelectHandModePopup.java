/*
 * Accordion list of HandModeItem rows in a RecyclerView: tapping a row expands it and collapses
 * all the others, and each expanded row offers right, left and both options whose visibility and
 * icons come from the item's flags. selectMode records one option on one row and clears the rest.
 * It then builds a label from the mode text, looks up that text's Track2 list in keyMap, and
 * reports an index, the kind and the label to the ModeSelectListener before calling a(). The items
 * list is shared with the adapter, so flag changes appear when rows are next bound.
 */
package com.zennolia.xsrmservice.holy.popupdialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zennolia.xsrmservice.R;
import com.zennolia.xsrmservice.model.Track2;
import com.zennolia.xsrmservice.common.bean.HandModeItem;

import java.util.List;
import java.util.Map;

public class SelectHandModePopup extends SelectionBasePopup {

    RecyclerView recyclerView;
    /**
     * This is the same list object handed to HandModeAdapter; the flags set here are what convert
     * reads.
     */
    List<HandModeItem> items;
    HandModeAdapter adapter;
    ModeSelectListener listener;
    /**
     * Maps a mode text to its Track2 list; selectMode indexes that list by childIndex.
     */
    Map<String, List<Track2>> keyMap;

    @Override
    public View h() {
        return a(R.layout.select_handmode_layout);
    }

    public SelectHandModePopup(Context context, Map<String, List<Track2>> map, List<HandModeItem> list, ModeSelectListener handModeListener) {
        super(context);
        this.listener = handModeListener;
        this.recyclerView = (RecyclerView) b(R.id.rec_hands_mode);
        // Orientation 1 is RecyclerView.VERTICAL, not reversed.
        this.recyclerView.setLayoutManager(new LinearLayoutManager(context, 1, false));
        this.items = list;
        this.keyMap = map;
        this.adapter = new HandModeAdapter(list);
        this.recyclerView.setAdapter(this.adapter);
        this.adapter.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> baseQuickAdapter, View view, int i) {
                // Clears every row and expands only the tapped position, so at most one row is
                // expanded; tapping the open row leaves it open. notifyDataSetChanged then rebinds
                // every row so the arrows and option panels update.
                for (int i2 = 0; i2 < SelectHandModePopup.this.items.size(); i2++) {
                    SelectHandModePopup.this.items.get(i2).expanded = false;
                    if (i == i2) {
                        SelectHandModePopup.this.items.get(i2).expanded = true;
                    }
                }
                baseQuickAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * parentIndex picks the row, and childIndex 0, 1 or 2 picks right, left or both on it; every
     * other row loses all three flags. A childIndex outside 0..2 leaves the parent row's flags
     * unchanged and the label suffix empty.
     */
    public void selectMode(int parentIndex, int childIndex, String modeText) {
        String str = "";
        for (int i = 0; i < this.items.size(); i++) {
            if (i == parentIndex) {
                switch (childIndex) {
                    case 0:
                        this.items.get(parentIndex).rightSelected = true;
                        this.items.get(parentIndex).leftSelected = false;
                        this.items.get(parentIndex).bothSelected = false;
                        str = "右手练习";
                        break;
                    case 1:
                        this.items.get(parentIndex).rightSelected = false;
                        this.items.get(parentIndex).leftSelected = true;
                        this.items.get(parentIndex).bothSelected = false;
                        str = "左手练习";
                        break;
                    case 2:
                        this.items.get(parentIndex).rightSelected = false;
                        this.items.get(parentIndex).leftSelected = false;
                        this.items.get(parentIndex).bothSelected = true;
                        str = "双手练习";
                        break;
                }
            } else {
                this.items.get(i).rightSelected = false;
                this.items.get(i).leftSelected = false;
                this.items.get(i).bothSelected = false;
            }
        }
        // If keyMap has no entry for modeText, no callback is made, but a() is still called at the
        // end.
        List<Track2> list = keyMap.get(modeText);
        int i2 = 0;
        // For example, modeText "A" with childIndex 1 gives "A/左手练习".
        String str2 = modeText + "/" + str;
        // Index of the first expanded row, or 0 when no row is expanded.
        int i3 = 0;
        while (true) {
            if (i3 >= this.items.size()) {
                break;
            } else if (this.items.get(i3).expanded) {
                i2 = i3;
                break;
            } else {
                i3++;
            }
        }
        if (list != null) {
            // Labels containing 整曲 report -1 instead of the expanded index. The list must hold
            // more than childIndex entries, or get throws IndexOutOfBoundsException.
            if (str2.contains("整曲")) {
                this.listener.onModeSelected(-1, ((Track2) list.get(childIndex)).kind, str2);
            } else {
                this.listener.onModeSelected(i2, ((Track2) list.get(childIndex)).kind, str2);
            }
        }
        a();
    }

    /**
     * Binds one HandModeItem per row. Rows are recycled, so every view state is set on each bind,
     * for both values of each flag.
     */
    class HandModeAdapter extends BaseQuickAdapter<HandModeItem, BaseViewHolder> {
        // The row click listeners reach the popup through this.
        final SelectHandModePopup popup = SelectHandModePopup.this;

        public HandModeAdapter(List<HandModeItem> list) {
            super(R.layout.select_hand_item, list);
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, HandModeItem handModeItem) {
            RelativeLayout rl_title = baseViewHolder.getView(R.id.rl_title);
            RelativeLayout rl_right = (RelativeLayout) baseViewHolder.getView(R.id.rl_right);
            RelativeLayout rl_left = (RelativeLayout) baseViewHolder.getView(R.id.rl_left);
            RelativeLayout rl_both = (RelativeLayout) baseViewHolder.getView(R.id.rl_both);
            LinearLayout ll_show = (LinearLayout) baseViewHolder.getView(R.id.ll_show);
            ImageView img_right = (ImageView) baseViewHolder.getView(R.id.img_right);
            ImageView img_index = (ImageView) baseViewHolder.getView(R.id.img_index);
            ImageView img_left = (ImageView) baseViewHolder.getView(R.id.img_left);
            ImageView img_both = (ImageView) baseViewHolder.getView(R.id.img_both);
            baseViewHolder.setText(R.id.title, handModeItem.title);
            // Disabled options are GONE, which removes them from the row layout.
            rl_right.setVisibility(handModeItem.rightEnabled ? View.VISIBLE : View.GONE);
            rl_left.setVisibility(handModeItem.leftEnabled ? View.VISIBLE : View.GONE);
            rl_both.setVisibility(handModeItem.bothEnabled ? View.VISIBLE : View.GONE);
            img_right.setImageResource(handModeItem.rightSelected ? R.mipmap.lx_icon_ys_sel : R.mipmap.lx_icon_ys_nor);
            img_left.setImageResource(handModeItem.leftSelected ? R.mipmap.lx_icon_zs_sel : R.mipmap.lx_icon_zs_nor);
            img_both.setImageResource(handModeItem.bothSelected ? R.mipmap.lx_icon_ss_sel : R.mipmap.lx_icon_ss_nor);
            // The expanded flag drives both the option panel and the up or down arrow icon.
            ll_show.setVisibility(handModeItem.expanded ? View.VISIBLE : View.GONE);
            img_index.setImageResource(handModeItem.expanded ? R.mipmap.lx_icon_up_x : R.mipmap.lx_icon_down_x);
            // New listeners are created on each bind, each holding this adapter, the holder and
            // the current item.
            img_right.setOnClickListener(new HandModeZeroClickListener(this, baseViewHolder, handModeItem));
            img_left.setOnClickListener(new HandModeOneClickListener(this, baseViewHolder, handModeItem));
            img_both.setOnClickListener(new HandModeTwoClickListener(this, baseViewHolder, handModeItem));
        }
    }

    @Override
    public String getSelectedText() {
        StringBuilder sb = new StringBuilder();
        sb.append(this.items.size() == 1 ? "-1" : "1.");
        String str = "2";
        if (this.items.get(0).rightEnabled) {
            str = "1";
        } else if (!this.items.get(0).leftEnabled) {
            if (this.items.get(0).bothEnabled) {
                str = "3";
            } else {
                return sb.toString();
            }
        }
        sb.append(str);
        return sb.toString();
    }

    @Override
    public void onSelectionClear() {
        // Clears nothing itself; it only rebinds the rows so their views show the current item
        // flags, and skips the rebind when adapter is null.
        HandModeAdapter handModeAdapter = this.adapter;
        if (handModeAdapter != null) {
            handModeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The arguments are the expanded row index or -1, the chosen Track2's kind, and the
     * "mode/hand" label.
     */
    public interface ModeSelectListener {
        void onModeSelected(int i, int i2, String str);
    }
}
