/*
 * Holds one selectable item's name, status and style values, with optional media lists and id
 * fields.
 */
package com.sysavan.stugroup.data.smart

import com.sysavan.stugroup.data.bean.group.ImagesDetailsBean

/**
 * Without arguments, isSelect and isStudy start false, videoId starts at -100, bookId and pieceId
 * at -1, and all three lists at null.
 */
data class SmartDetailBean (
    var index: Int,   //下标
    var name: String, //名称
    var status: String, //状态
    var statusInfo: String?,
    var imgPath: Int, //图标
    var selBg: Int, //选中样式
    var norSelBg: Int, //未选中样式

    var type:String ,//类型

    var videoId:Int = -100,

    //选中 默认未选中的情况
    var isSelect: Boolean = false,

    var isStudy: Boolean = false,

    var videoUrl: String = "",

    var imageList: ArrayList<ImagesDetailsBean>?=null,

    //图片
    var imgList: ArrayList<String>?=null,

    //语音列表
    var audioList: List<String>?=null,

    var bookId :Int = -1,

    var pieceId :Int = -1
)
