/*
 * Loads the user's purchased song resources and books page by page, and a single resource by id,
 * and exposes each result as LiveData for the UI to observe. The two list loaders share one pageNo
 * counter. A refresh resets it to 1 and each success advances it. Each result is wrapped in a
 * ListDataUiState that tells the list whether to replace or append and whether more pages exist. A
 * failure posts an empty list instead of keeping the old data.
 */
package com.sysavan.stugroup.viewmodel.home

import androidx.databinding.ObservableInt
import androidx.lifecycle.MutableLiveData
import com.sysavan.stugroup.data.bean.MyBookBean
import com.sysavan.stugroup.data.bean.home.PagersBaseBean
import com.sysavan.stugroup.data.bean.home.PresourceInfo
import com.sysavan.stugroup.data.bean.home.SmartHomeInfo
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.demo.app.network.stateCallback.ListDataUiState
import me.hgj.jetpackmvvm.demo.data.repository.request.httpRequestCoroutine
import me.hgj.jetpackmvvm.ext.request
import me.hgj.jetpackmvvm.state.ResultState

class MyPurchaseViewModel:BaseViewModel() {
    /**
     * This is the next page to request. It advances only after a successful response, so a failed
     * load asks for the same page again. getMySongList and getMyBookList both read and advance
     * this one counter.
     */
    var pageNo : Int = 1
    //每页展示条数
    var pageSize : Int = 12

    var songList = MutableLiveData<ListDataUiState<SmartHomeInfo>>()
    var bookList = MutableLiveData<ListDataUiState<MyBookBean>>()

    var bookData = MutableLiveData<ListDataUiState<SmartHomeInfo>>()

    var resourceData = MutableLiveData<ResultState<List<PresourceInfo>>>()

    var currentIndex = ObservableInt(0)

    /**
     * Passing true restarts from page 1 and lets observers replace the list, while false asks for
     * the next page to append.
     */
    fun getMySongList(isRefresh: Boolean){
        if (isRefresh) {
            pageNo = 1
        }
        request(
            { httpRequestCoroutine.getMyResource(pageNo, pageSize) },
            {
                //请求成功
                pageNo++
                val listDataUiState: ListDataUiState<SmartHomeInfo> = ListDataUiState(
                    isSuccess = true,
                    isRefresh = isRefresh,
                    isEmpty = it.isEmpty(),
                    isFirstEmpty = isRefresh && it.isEmpty(),
                    toLogin = false,
                    listData = it.records,
                    hasMore = pageSize == it.records.size // 如果我们自己定义的每页展示条数大于后台返回的数组长度，说明没有更多数据
                )
                // With pageSize 12, a page of 12 records sets hasMore true and a page of 7 sets it
                // false. A final page of exactly 12 therefore reports no more data only after the
                // next request comes back empty.
                songList.value = listDataUiState
            },
            {
                //请求失败
                val listDataUiState: ListDataUiState<SmartHomeInfo> = ListDataUiState(
                    isSuccess = false,
                    errMessage = it.errorMsg,
                    isRefresh = true,
                    listData = arrayListOf(),
                    toLogin = it.errCode == -1
                )
                // Failure always posts an empty list marked as a refresh; toLogin is set only
                // when errCode is -1.
                songList.value = listDataUiState
           },
            true
        )

    }
    fun getMyBookList(isRefresh: Boolean){
        if (isRefresh) {
            pageNo = 1
        }
        request(
            { httpRequestCoroutine.getMyBook(pageNo, pageSize) },
            {
                //请求成功
                pageNo++
                val listDataUiState: ListDataUiState<MyBookBean> = ListDataUiState(
                    isSuccess = true,
                    isRefresh = isRefresh,
                    isEmpty = it.isEmpty(),
                    isFirstEmpty = isRefresh && it.isEmpty(),
                    toLogin = false,
                    listData = it.records,
                    hasMore = pageSize == it.records.size // 如果我们自己定义的每页展示条数大于后台返回的数组长度，说明没有更多数据
                )
                bookList.value = listDataUiState
            },
            {
                //请求失败
                val listDataUiState: ListDataUiState<MyBookBean> = ListDataUiState(
                    isSuccess = false,
                    errMessage = it.errorMsg,
                    isRefresh = true,
                    listData = arrayListOf(),
                    toLogin = it.errCode == -1
                )
                // The failure shape matches the song list: an empty list, the refresh flag forced
                // to true and pageNo left unchanged.
                bookList.value = listDataUiState
            },
            true
        )

    }

    fun getPageBookData(isRefresh: Boolean, pId: Int) {
        if (isRefresh) {
            pageNo = 1
        }
    }

    /**
     * This uses the request overload that writes the result straight into resourceData as a
     * ResultState, so observers see success or error without any callback code here.
     */
    fun getResource(resourceId:String){
        request(
            { httpRequestCoroutine.getResource(resourceId) },
            resourceData,
            true
        )
    }




}
