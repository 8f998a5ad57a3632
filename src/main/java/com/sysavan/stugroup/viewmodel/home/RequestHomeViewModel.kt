/*
 * Fetches listening-book resources for a given pId in pages of 100 and posts each page to bookData
 * as a ListDataUiState. pageNo resets to 1 on refresh and moves forward only after a success.
 * Whether more pages remain comes from the response's own hasMore() rather than from comparing a
 * record count with pageSize.
 */
package com.sysavan.stugroup.viewmodel.home

import androidx.lifecycle.MutableLiveData
import com.sysavan.stugroup.data.bean.home.HomeBookBeanItem
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.demo.app.network.stateCallback.ListDataUiState
import me.hgj.jetpackmvvm.demo.data.repository.request.httpRequestCoroutine
import me.hgj.jetpackmvvm.ext.request

class RequestHomeViewModel:BaseViewModel() {

    var pageNo : Int = 1
    //每页展示条数
    var pageSize : Int = 100

    var bookData = MutableLiveData<ListDataUiState<HomeBookBeanItem>>()

    /**
     *  获取听书资源
     */
    fun getPageBookData(isRefresh: Boolean, pId:Int) {
        if (isRefresh) {
            pageNo = 1
        }
        request(
            { httpRequestCoroutine.getBookResources(pId,pageNo,pageSize) },
            {
                //请求成功
                pageNo++
                val listDataUiState: ListDataUiState<HomeBookBeanItem> = ListDataUiState(
                    isSuccess = true,
                    isRefresh = isRefresh,
                    isEmpty = it.isEmpty(),
                    isFirstEmpty = isRefresh && it.isEmpty(),
                    toLogin = false,
                    listData = it.items,
                    hasMore = it.hasMore()
                )
                bookData.value = listDataUiState
            },
            {
                //请求失败
                val listDataUiState: ListDataUiState<HomeBookBeanItem> = ListDataUiState(
                    isSuccess = false,
                    errMessage = it.errorMsg,
                    isRefresh = isRefresh,
                    listData = arrayListOf(),
                    toLogin = it.errCode == -1
                )
                bookData.value = listDataUiState
            }
        )
    }

}
