/*
 * Callback keyed by an integer type; implementers may skip overriding callUrlPlay, whose default
 * body does nothing.
 */
package com.sysavan.stugroup.ui.impl

interface OpCall {
    fun call(type : Int)


    fun callUrlPlay(url : String) {

    }
}
