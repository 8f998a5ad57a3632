/*
 * Groups ThemeInfo entries under one type name and id, with a selection flag.
 */
package com.sysavan.stugroup.data.bean

import java.util.ArrayList

data class OldClassBean (
    var typeName: String,
    var typeId: Int,
    var isSelect: Boolean = false,
    var themeList: ArrayList<ThemeInfo>
)
