package me.hgj.jetpackmvvm.demo.app.weight.loadCallBack

import android.content.Context
import android.view.View
import com.kingja.loadsir.callback.Callback
import com.sysavan.stugroup.R

class LoadingCallback : Callback() {
    override fun onCreateView(): Int = R.layout.layout_loading

    /** 加载中页面点了不重新加载 */
    override fun onReloadEvent(context: Context?, view: View?): Boolean = true
}
