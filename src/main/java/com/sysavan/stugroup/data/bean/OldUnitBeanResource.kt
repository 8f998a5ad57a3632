/*
 * Holds one resource record as plain data that is compared and copied by value.
 */
package com.sysavan.stugroup.data.bean

/**
 * Only evaluating, free and know can change after construction, and each starts at zero.
 */
data class OldUnitBeanResource(
    val id: Int?,
    val bookId: Int?,
    val sdkBookId: Int?,
    val canDownload: Int,
    val contentType: String,
    val count: Any,
    val cover: String,
    var evaluating: Int = 0,
    var free: Int = 0,
    var know: Int = 0,
    val pieceId: Int,
    val promote: Int?,
    val resourceId: Int,
    val title: String,
    val url: String,
    val urls: ArrayList<String>,
    val vertical: Int
)
