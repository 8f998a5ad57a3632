package me.hgj.jetpackmvvm.demo.app.weight.loadCallBack

import com.kingja.loadsir.callback.Callback
import com.sysavan.stugroup.R

class ErrorCallback : Callback() {
    override fun onCreateView(): Int = R.layout.layout_error
}
