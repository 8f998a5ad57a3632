/*
 * Loads books under a parent id and resources under a book in pages, and loads exam papers in one
 * call. Each paged loader resets its own page counter on refresh and raises it only on success.
 * Each then posts a ListDataUiState from the matching toUiState helper, so a failed page is asked
 * for again next time.
 */
package com.sysavan.stugroup.viewmodel.book

import androidx.lifecycle.MutableLiveData
import com.sysavan.stugroup.data.bean.ApiPagerResponse
import com.sysavan.stugroup.data.bean.home.ExaminationPaperBean
import com.sysavan.stugroup.data.bean.home.HomeBookBeanItem
import com.sysavan.stugroup.data.bean.home.HomeBookResourceItem
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.demo.app.network.stateCallback.ListDataUiState
import me.hgj.jetpackmvvm.demo.data.repository.request.httpRequestCoroutine
import me.hgj.jetpackmvvm.ext.request
import me.hgj.jetpackmvvm.network.AppException
import me.hgj.jetpackmvvm.state.ResultState

/**
 * 书本、书本下资源与试卷的请求
 */
class RequestBookResourcesViewModel : BaseViewModel() {

    /** 书本列表与子资源列表各自的下一页，刷新时回到 1，成功后加 1 */
    var pageNo = 1
    var resourcePageNo = 1
    /**
     * Both paged lists use this page size.
     */
    var pageSize = 100

    var bookData = MutableLiveData<ListDataUiState<HomeBookBeanItem>>()

    var lastResourceData = MutableLiveData<ListDataUiState<HomeBookResourceItem>>()

    var exData = MutableLiveData<ResultState<List<ExaminationPaperBean>>>()

    /**
     * 获取 pid 下的书本
     */
    fun getPageBookData(isRefresh: Boolean, pid: Int) {
        if (isRefresh) pageNo = 1
        request({ httpRequestCoroutine.getBookResources(pid, pageNo, pageSize) }, {
            // The counter is raised before posting, so an observer that loads more at once asks
            // for the next page.
            pageNo++
            bookData.value = it.toUiState(isRefresh)
        }, {
            bookData.value = it.toUiState(isRefresh)
        })
    }

    /**
     * 获取书本 bookId 下的资源（点开一行时加载）
     */
    fun getBookResourcesData(isRefresh: Boolean, bookId: Int) {
        if (isRefresh) resourcePageNo = 1
        request({ httpRequestCoroutine.getBookLastResources(bookId, resourcePageNo, pageSize) }, {
            resourcePageNo++
            lastResourceData.value = it.toUiState(isRefresh)
        }, {
            lastResourceData.value = it.toUiState(isRefresh)
        })
    }

    /**
     * 获取试卷/资源内容
     */
    fun getExaminationPaper(pid: Int) {
        // The extra arguments ask the request helper to show a loading message while it waits.
        request({ httpRequestCoroutine.getExamination(pid) }, exData, true, "加载中...")
    }

    /**
     * isFirstEmpty is set only for a refresh that came back empty; an empty later page sets only
     * isEmpty.
     */
    private fun <T> ApiPagerResponse<T>.toUiState(isRefresh: Boolean) = ListDataUiState(
        isSuccess = true,
        isRefresh = isRefresh,
        isEmpty = isEmpty(),
        hasMore = hasMore(),
        isFirstEmpty = isRefresh && isEmpty(),
        listData = items
    )

    /**
     * An error code of -1 sets toLogin.
     */
    private fun <T> AppException.toUiState(isRefresh: Boolean) = ListDataUiState<T>(
        isSuccess = false,
        errMessage = errorMsg,
        isRefresh = isRefresh,
        toLogin = errCode == -1
    )
}
