/*
 * Mutable record of one theme's detail fields, with amount and money held as BigDecimal.
 */
package com.sysavan.stugroup.data.bean

import java.math.BigDecimal

/**
 * Only h5Url and name have defaults, so callers may omit them.
 */
data class ThemeDetail(
    var details_cover: String,
    var amount: BigDecimal,
    var orderStatus: Int,
    var title: String,
    var type: Int,
    var attempt: Int,
    var people: Int,
    var bookId: Int,
    var tags: String,
    var cover: String,
    var h5Url: String = "",
    var money: BigDecimal,
    var name: String = "",
    var status: Int

)
