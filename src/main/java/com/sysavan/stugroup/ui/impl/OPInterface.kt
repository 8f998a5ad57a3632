/*
 * A single generic callback that receives whatever object was clicked.
 */
package com.sysavan.stugroup.ui.impl

/**
 * 点击事件的传递
 */
interface OPInterface {

    fun <T>clickOP(ob : T)
}
