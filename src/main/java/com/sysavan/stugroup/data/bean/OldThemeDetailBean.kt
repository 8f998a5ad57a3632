/*
 * Holds one theme's detail fields; as a data class, its equality and copy cover every constructor
 * property.
 */
package com.sysavan.stugroup.data.bean

import java.math.BigDecimal

/**
 * Only id and name are read-only; neUnitTypeList becomes an empty list when the caller omits it.
 */
data class OldThemeDetailBean(
    val id: Int,
    val name: String,
    var title: String,
    var cover: String,
    var tags: String,
    var amount: BigDecimal,
    var money: BigDecimal,
    var status: Int,
    var flag: Int,
    var attempt: Int,
    var type: Int,
    var h5Url: String,
    var people: Int,
    var sortIndex: Int,
    var themeId: Int,
    var detailsCover: String,
    var orderStatus: Int,
    var rebate: Int,
    val neUnitTypeList: ArrayList<NeUnitTypeInfo> = ArrayList(),

)
