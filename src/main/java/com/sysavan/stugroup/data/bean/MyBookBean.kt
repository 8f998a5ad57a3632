package com.sysavan.stugroup.data.bean

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Description : 阅读我的书本返回数据
 */
@Parcelize
data class MyBookBean(
    var cover: String,
    var flag: Int,
    var resourceCount: Int,
    var id: Int,
    var bookName: String,
    var bookId: Int,
    var resourceStatus: Int,//书本更新状态 1有更新 0没有更新
    var isSelect:Boolean = false,//编辑状态是否被选中
) : Parcelable
