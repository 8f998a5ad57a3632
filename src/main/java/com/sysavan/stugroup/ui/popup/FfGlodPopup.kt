/*
 * Popup for handing gold coins to a group of students. The passed list is shown in a horizontal
 * avatar row, and its size is displayed as the head count. The minus and plus icons step ffNum
 * within 0..maxNum and mirror it in rb_num. setOnClick wires the submit button to validate ffNum
 * and pass it to the caller before closing.
 */
package com.sysavan.stugroup.ui.popup

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sysavan.stugroup.R
import com.sysavan.stugroup.data.bean.glod.GlodRankStudentBean
import com.sysavan.stugroup.glide.GlideUtil
import com.sysavan.stugroup.util.DoubleClickHelper
import razerdp.basepopup.BasePopupWindow

class FfGlodPopup(context: Context, data: MutableList<GlodRankStudentBean>) :
    BasePopupWindow(context) {

    val rec = findViewById<RecyclerView>(R.id.rec)
    val num = findViewById<TextView>(R.id.num)
    val img_sub = findViewById<ImageView>(R.id.img_sub)
    val close = findViewById<ImageView>(R.id.close)
    val rb_num = findViewById<TextView>(R.id.rb_num)
    val img_plus = findViewById<ImageView>(R.id.img_plus)
    val ff = findViewById<Button>(R.id.ff)

    //初始自增数量
    var ffNum = 0

    //最大自增数量
    var maxNum = 10

    /**
     * Each row shows one student's nickname and an avatar loaded with corner radius 90.
     */
    inner class Adapter(data: MutableList<GlodRankStudentBean>) :
        BaseQuickAdapter<GlodRankStudentBean, BaseViewHolder>(
            R.layout.ff_glod_select_stu_item,
            data
        ) {
        override fun convert(holder: BaseViewHolder, item: GlodRankStudentBean) {
            holder.setText(R.id.name, item.nickname)
            val img_tx = holder.getView<ImageView>(R.id.tx)
            GlideUtil.disPlayRoundPic(context, img_tx, 90, item.avatar)
        }
    }

    init {
        rec.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        rec.adapter = Adapter(data)
        // Shows how many students were passed in, e.g. a list of three gives "3".
        num.text = "${data.size}"

        // Decrement clamps at zero, so tapping at 0 leaves 0.
        img_sub.setOnClickListener {
            ffNum--
            if (ffNum < 0) {
                ffNum = 0
            }
            rb_num.text = "$ffNum"
        }
        // Increment clamps at maxNum: at 10, a tap gives 11, which is reset to 10.
        img_plus.setOnClickListener {
            ffNum++
            if (ffNum > maxNum) {
                ffNum = maxNum
            }
            rb_num.text = "$ffNum"
        }
        close.setOnClickListener {
            dismiss()
        }
    }

    /**
     * The submit button has no handler until this is called. A count of 0 is rejected with a
     * toast. Because the plus button clamps, the over-maximum check only triggers if ffNum or
     * maxNum is changed from outside. Otherwise block receives the chosen count and the popup
     * closes.
     */
    fun setOnClick(block: (num: Int) -> Unit) {
        DoubleClickHelper.click(ff) {
            if (ffNum == 0) {
                Toast.makeText(context, "金币数量不能为0", Toast.LENGTH_SHORT).show()
                return@click
            }
            if (ffNum > maxNum) {
                Toast.makeText(context, "金币数量超过${maxNum}个", Toast.LENGTH_SHORT).show()
                return@click
            }

            block(ffNum)
            dismiss()
        }
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.ff_glod_popup)
    }


}
