/*
 * Searches books by name and publishes the result to searchList as a ListDataUiState. Success and
 * failure both set isRefresh to true, so each search replaces the shown list rather than adding to
 * it.
 */
package com.sysavan.stugroup.viewmodel.home

import androidx.lifecycle.MutableLiveData
import com.sysavan.stugroup.data.bean.home.CollectInfo
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.demo.app.network.stateCallback.ListDataUiState
import me.hgj.jetpackmvvm.demo.data.repository.request.httpRequestCoroutine
import me.hgj.jetpackmvvm.ext.request

/**
 *@info 图书搜索
 */
class RequestSearchViewModel:BaseViewModel() {
    var pageNo = 1
    var pageSize = 100
    var searchList = MutableLiveData<ListDataUiState<CollectInfo>>()
    fun getSearchBook(name:String){
        // The call always asks for page 1 with pageSize rows, whatever pageNo holds.
        request({ httpRequestCoroutine.getSearchBook(1, pageSize, name)},{
            pageNo++
            var listData = ListDataUiState(
                isSuccess = true,
                isRefresh = true,
                hasMore = it.hasMore(),
                isFirstEmpty = it.isEmpty(),
                isEmpty = false,
                listData = it.records
            )
            searchList.value = listData
        },{
            // A failed search still posts a state, with an empty list and the error message, so
            // observers can clear the old results.
            val listData = ListDataUiState(
                isSuccess = false,
                errMessage = it.errorMsg,
                isRefresh = true,
                listData = arrayListOf<CollectInfo>(),
                isEmpty = it.errCode == -1
            )
            searchList.value = listData
        })
    }

}
