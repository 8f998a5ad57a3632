/*
 * Pairs an image path with a mutable selection flag that is false by default.
 */
package com.sysavan.stugroup.data.bean

data class PicGroupBean(
    var path: String,
    var isSelect: Boolean = false
)
