/*
 * Mutable holder for a named, indexed entry whose selection flag starts false.
 */
package com.sysavan.stugroup.data.smart

data class SmartMainItem(
    var name: String,
    var index: Int,
    var isSelect: Boolean = false
)
