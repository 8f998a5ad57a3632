/*
 * Loads a paged charge history and publishes each page, or each failure, as one ListDataUiState in
 * data. getData drives the page counter: a refresh restarts at page 1, and only a successful load
 * advances it. Callers mix refresh and load-more calls, and observers tell them apart by
 * isRefresh.
 */
package com.sysavan.stugroup.viewmodel

import androidx.lifecycle.MutableLiveData
import com.sysavan.stugroup.data.bean.home.ChargeHistory
import com.sysavan.stugroup.data.bean.home.PagersBaseBean
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.demo.app.network.stateCallback.ListDataUiState
import me.hgj.jetpackmvvm.demo.data.repository.request.httpRequestCoroutine
import me.hgj.jetpackmvvm.ext.request
import me.hgj.jetpackmvvm.network.AppException

class ChargeHistoryViewModel: BaseViewModel() {

    /**
     * Next page to request. After two successful loads it is 3, and a refresh makes the next
     * request use page 1 again.
     */
    var pageNo = 1
    var pageSize = 10
    var data = MutableLiveData<ListDataUiState<ChargeHistory>>()
    fun getData(isRefresh:Boolean){
        if (isRefresh)pageNo=1
        request(
            {
                httpRequestCoroutine.payInfo_page(pageNo, pageSize)
            },
            { it: PagersBaseBean<ChargeHistory> ->
                val lives = ListDataUiState(
                    isSuccess = true,
                    isRefresh = isRefresh,
                    isEmpty = it.isEmpty(),
                    hasMore = it.hasMore(),
                    isFirstEmpty = isRefresh&&it.isEmpty(),
                    toLogin = false,
                    listData = it.records
                )
                // Incremented only here, after success, so a failed load-more retries the same
                // page.
                pageNo++
                //更新数据
                data.value=lives
            },
            { err: AppException ->
                val lives = ListDataUiState(
                    isSuccess = false,
                    errMessage = err.errorMsg,
                    isRefresh = true,
                    toLogin = err.errCode == -1,
                    listData = arrayListOf<ChargeHistory>()
                )
                // Errors are always reported as a refresh with an empty list; toLogin is true only
                // when errCode is -1.
                data.value=lives
            },
            true
        )
    }

}
