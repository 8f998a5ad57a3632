/*
 * Binds each HomeBookBeanItem to an expandable resource row whose icon depends on coverType and
 * whose nested list of HomeBookResourceItem entries is shown only when the row is selected and has
 * entries. The adapter only renders the isSelect flag it reads from each item and reports taps. A
 * tap in the nested list goes to the BookResourceOP passed in, either as op with a code and the
 * bookId or as op1 with the child list and both positions. The shared click flag ignores further
 * nested taps for one second after a handled tap.
 */
package com.sysavan.stugroup.ui.adapter

import android.graphics.Color
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sysavan.stugroup.R
import com.sysavan.stugroup.data.bean.home.HomeBookBeanItem
import com.sysavan.stugroup.data.bean.home.HomeBookResourceItem
import me.hgj.jetpackmvvm.demo.app.ext.init

class BookResourcesAdapter(data: List<HomeBookBeanItem>, var op: BookResourceOP) : BaseQuickAdapter<HomeBookBeanItem, BaseViewHolder>(R.layout.book_resourcces_item_layout) {

    /**
     * Shared by every row: set false when a nested tap is handled and set back to true 1000 ms
     * later by a callback posted on the tapped view, so any tap within that second, in any row, is
     * ignored.
     */
    var click = true;
    override fun convert(holder: BaseViewHolder, item: HomeBookBeanItem) {
        val all = holder.getView<RelativeLayout>(R.id.all)
        val img = holder.getView<ImageView>(R.id.img)
        val more1 = holder.getView<ImageView>(R.id.more)
        val name = holder.getView<TextView>(R.id.name)
        name.text = item.name
        // coverType values 1 to 6 each pick an icon, with 3 and 6 sharing one; null or any other
        // value sets no icon.
        when (item.coverType) {
            1 -> {
                img.setImageResource(R.mipmap.kecheng_icon_yinpin)
            }

            2 -> {
                img.setImageResource(R.mipmap.kecheng_icon_sdk)
            }

            3 -> {
                img.setImageResource(R.mipmap.kecheng_icon_shipin)
            }

            4 -> {
                img.setImageResource(R.mipmap.kecheng_icon_wenben)
            }

            5 -> {
                img.setImageResource(R.mipmap.kecheng_icon_dati)
            }

            6 -> {
                img.setImageResource(R.mipmap.kecheng_icon_shipin)
            }

            null -> {}
            else -> {}
        }
        // Selected rows get the highlighted background, orange text and the selected arrow icon;
        // others get the normal background, white text and the plain arrow.
        if (item.isSelect) {
            all.background = context.getDrawable(R.drawable.book_resource_item_sel)
            name.setTextColor(Color.parseColor("#F36C00"))
            more1.setImageResource(R.mipmap.shangkeicon_more_sel)
        } else {
            all.background = context.getDrawable(R.drawable.book_last_resource_item_nor)
            name.setTextColor(Color.parseColor("#FFFFFF"))
            more1.setImageResource(R.mipmap.shangke_icon_more)
        }

        val rec = holder.getView<RecyclerView>(R.id.rec)

        // A null items list gets an empty nested adapter and an unrotated arrow, so the row shows
        // as collapsed.
        if (item.items == null) {
            val manager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            var items = ArrayList<HomeBookResourceItem>()
            rec.init(manager, RecAdapter(items), false)
            more1.rotation = 0f
        } else {
            // Expanded only when the row is selected and has entries, with the arrow turned 90
            // degrees. A new RecAdapter is built on every bind, so its listener always sees the
            // item currently bound to this row.
            if (item.isSelect && item.items?.size!! > 0 == true) {
                var adapter2 = RecAdapter(item.items!!)
                rec.init(LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false), adapter2, false)
                more1.rotation = 90f
                adapter2.setOnItemClickListener { adapter, view, position ->
                    if (click) {
                        click = false
                        // Maps coverType to the code passed to op: 1, 2 and 3 pass through
                        // unchanged and 4 is sent as 5. Value 5 calls op1 with the nested list,
                        // the row's holder position and the tapped child position. Value 6, null
                        // and any other value do nothing but still start the one-second lockout.
                        when (item.coverType) {
                            1 -> {
                                op.op(1, item.bookId!!)
                            }

                            2 -> {
                                op.op(2, item.bookId!!)
                            }

                            3 -> {
                                op.op(3, item.bookId!!)
                            }

                            4 -> {
                                op.op(5, item.bookId!!)
                            }

                            5 -> {
                                op.op1(item.items, holder.position, position)
                            }

                            6 -> {}
                            null -> {}
                            else -> {}
                        }
                    }
                    // Runs on every tap, even ignored ones, so each tap posts another reset one
                    // second later.
                    view?.postDelayed({ click = true }, 1000)
                }
            } else {
                // Selected with an empty list, or not selected: collapse with an empty nested
                // adapter.
                val manager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                var items = ArrayList<HomeBookResourceItem>()
                rec.init(manager, RecAdapter(items), false)
                more1.rotation = 0f
            }
        }

    }

    /**
     * Nested list adapter that shows only each entry's name.
     */
    inner class RecAdapter(data: MutableList<HomeBookResourceItem>) : BaseQuickAdapter<HomeBookResourceItem, BaseViewHolder>(R.layout.book_recource_item_item_layout, data) {
        override fun convert(helper: BaseViewHolder, item: HomeBookResourceItem) {
            helper.setText(R.id.name, item.name)
        }
    }

    /**
     * Supplied by the host to act on nested taps: op receives a type code and the row's bookId,
     * op1 the nested list with the outer and inner positions.
     */
    interface BookResourceOP {
        fun op(coverType: Int, bookId: Int)
        fun op1(item: ArrayList<HomeBookResourceItem>?, father: Int, child: Int)
    }


}
