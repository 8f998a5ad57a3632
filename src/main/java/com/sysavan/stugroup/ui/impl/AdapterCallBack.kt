package com.sysavan.stugroup.ui.impl

/**
 * 某个 adapter 需要带一些除了 item 自身的数据时，可以通过将回调传进 adapter
 */
interface AdapterCallBack {

    /**
     * type tells the receiver which action fired; ob carries that action's data.
     */
    fun <T>clickOP(type: Int,ob: T)
}
