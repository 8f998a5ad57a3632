/*
 * Holds a unit record tied to a book by bookId; only cover has a default.
 */
package com.sysavan.stugroup.data.bean

data class NeUnitTypeInfo(
    var id:Int,
    var cover: String="",
    var title: String,
    var trial: Int,
    var bookId: Int,
    var owner: Int,
)
