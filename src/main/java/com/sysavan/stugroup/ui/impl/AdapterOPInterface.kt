/*
 * Contract for passing one clicked object of any type back out of an adapter.
 */
package com.sysavan.stugroup.ui.impl

interface AdapterOPInterface {

    fun <T>clickOP(ob : T)
}
