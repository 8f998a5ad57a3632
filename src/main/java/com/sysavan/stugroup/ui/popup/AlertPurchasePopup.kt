/*
 * Centred purchase dialog for one locked item, filled by either setBook or setSong from a
 * SmartHomeInfo. Both fill the same poster, type icon, title, subtitle and button views, so
 * whichever is called last wins. Confirming runs buy and then dismisses. Taps outside the popup do
 * not close it.
 */
package com.sysavan.stugroup.ui.popup

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.sysavan.stugroup.R
import com.sysavan.stugroup.data.bean.home.SmartHomeInfo
import com.sysavan.stugroup.glide.GlideUtil
import razerdp.basepopup.BasePopupWindow

class AlertPurchasePopup(context: Context) : BasePopupWindow(context) {

    val sure = findViewById<TextView>(R.id.goods_sure)
    val close = findViewById<ImageView>(R.id.img_close_dialog)
    /**
     * Must be assigned before the unlock button is tapped, or the lateinit read throws.
     */
    lateinit var buy: () -> Unit

    init {
        setPopupGravity(Gravity.CENTER)
        setOutSideDismiss(false)

        sure.setOnClickListener {
            buy()
            dismiss()
        }

        close.setOnClickListener {
            dismiss()
        }
    }

    /**
     * Poster URL is the bucket base plus the model's cover path, drawn with corner radius 8. The
     * subtitle shows the lesson count; resourceCount 12 gives "共12课".
     */
    fun setBook(model: SmartHomeInfo){
        GlideUtil.disPlayRoundPic(context, findViewById(R.id.goods_poster),8,"https://media-bucket.example/${model.cover}")
        findViewById<ImageView>(R.id.goods_type).setImageResource(R.mipmap.type_book)
        findViewById<TextView>(R.id.goods_title_tv).text = model.name
        findViewById<TextView>(R.id.goods_title_des).text = "共${model.resourceCount}课"
        // Same view as sure; the price label is rebuilt from amount, e.g. amount 30 gives
        // "需30点数解锁".
        findViewById<TextView>(R.id.goods_sure).text = "需${model.amount}点数解锁"

    }

    /**
     * Differs from setBook only in the song icon and a subtitle naming the parent course passed
     * in.
     */
    fun setSong(model: SmartHomeInfo, parentName: String){
        GlideUtil.disPlayRoundPic(context, findViewById(R.id.goods_poster),8,"https://media-bucket.example/${model.cover}")
        findViewById<ImageView>(R.id.goods_type).setImageResource(R.mipmap.type_song)
        findViewById<TextView>(R.id.goods_title_tv).text = model.name
        findViewById<TextView>(R.id.goods_title_des).text = "来自课程 $parentName"
        findViewById<TextView>(R.id.goods_sure).text = "需${model.amount}点数解锁"

    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.alert_purchase_layout)
    }
}
