/*
 * Binds ChargeHistory records to rows showing the title, the createdAt text and a signed count.
 */
package com.sysavan.stugroup.ui.adapter

import android.graphics.Color
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sysavan.stugroup.R
import com.sysavan.stugroup.data.bean.home.ChargeHistory

class ChargeHistoryAdapter(data: List<ChargeHistory>) :
    BaseQuickAdapter<ChargeHistory, BaseViewHolder>(R.layout.item_charge_history) {
    override fun convert(helper: BaseViewHolder, item: ChargeHistory) {
        var title = helper.getView<TextView>(R.id.charge_title)
        var des = helper.getView<TextView>(R.id.charge_des)
        var cont = helper.getView<TextView>(R.id.charge_count)
        title.text = item.title
        des.text = item.createdAt
        // Positive counts get a leading plus and orange text, so 5 shows as +5; zero and negatives
        // are shown as they are in dark grey, so -3 shows as -3 and 0 as 0, because toString
        // already supplies the minus sign.
        if (item.count > 0) {
            cont.text = "+" +item.count.toString()
            cont.setTextColor(Color.parseColor("#FF5714"))
        } else {
            cont.text = item.count.toString()
            cont.setTextColor(Color.parseColor("#333333"))
        }
    }
}
