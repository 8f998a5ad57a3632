/*
 * A click callback that carries an object plus two string arguments.
 */
package com.sysavan.stugroup.ui.impl

interface OPThreeArgImpl {

    fun <T>clickOP(ob: T,arg1 : String,arg2 : String)
}
