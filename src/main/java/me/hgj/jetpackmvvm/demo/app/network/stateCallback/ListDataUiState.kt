package me.hgj.jetpackmvvm.demo.app.network.stateCallback

/**
 *    desc   : 列表页面数据状态实体类
 */
data class ListDataUiState<T>(
    val isSuccess: Boolean,
    val errMessage: String = "",
    val isRefresh: Boolean = false,
    val isEmpty: Boolean = false,
    val hasMore: Boolean = false,
    val isFirstEmpty: Boolean = false,
    val toLogin:Boolean = false,
    val listSize: Int = 0,
    val listData: ArrayList<T> = arrayListOf()
)
