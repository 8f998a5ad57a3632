/*
 * Loads home-screen data from the server through httpRequestCoroutine and hands each result to the
 * UI, mostly by posting it to one of the LiveData fields below. Single-result loaders pass their
 * LiveData straight to request, which fills in a ResultState. The three paged loaders turn each
 * page into a ListDataUiState themselves. Pay and coin calls return through caller-supplied
 * lambdas instead. The book, news and practice lists all share one pageNo counter, so a refresh or
 * a successful page in any of them moves the page number the others will use next.
 */
package com.sysavan.stugroup.viewmodel.home

import androidx.lifecycle.MutableLiveData

import com.sysavan.stugroup.data.bean.OldClassBean
import com.sysavan.stugroup.data.bean.OneLevelInfo
import com.sysavan.stugroup.data.bean.home.CollectInfo
import com.sysavan.stugroup.data.bean.home.MessageStatusBean
import com.sysavan.stugroup.data.bean.home.NewsMsgInfo
import com.sysavan.stugroup.data.bean.home.PagersBaseBean
import com.sysavan.stugroup.data.bean.home.SmartHomeInfo
import com.sysavan.stugroup.data.bean.home.StatisticsBean
import com.sysavan.stugroup.data.bean.home.UserSettingInfo
import com.sysavan.stugroup.data.bean.home.VersionResultBean

import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.demo.app.network.stateCallback.ListDataUiState
import me.hgj.jetpackmvvm.demo.data.repository.request.httpRequestCoroutine
import me.hgj.jetpackmvvm.ext.request
import me.hgj.jetpackmvvm.network.AppException
import me.hgj.jetpackmvvm.state.ResultState
import me.hgj.jetpackmvvm.util.LogUtils

class RequestSmartHomeViewModel : BaseViewModel() {

    /**
     * Next page to request. A refresh resets it to 1 before the call, and only a success advances
     * it, so a failed load asks for the same page again. For example, a refresh loads page 1 and
     * leaves 2, and the next load-more asks for page 2.
     */
    var pageNo = 1
    /**
     * Page size sent by all three paged loaders.
     */
    var pageSize = 60
    var homePagerSize = 10
    /**
     * Gets one ListDataUiState per getPageBookData call, on success and on failure alike.
     */
    var bookData: MutableLiveData<ListDataUiState<OneLevelInfo>> = MutableLiveData()
    var newStatusData: MutableLiveData<ResultState<MessageStatusBean>> = MutableLiveData()
    var newsPagesList: MutableLiveData<ListDataUiState<NewsMsgInfo>> = MutableLiveData()
    var practiceInfoList: MutableLiveData<ListDataUiState<CollectInfo>> = MutableLiveData()
    var practiceHomeData: MutableLiveData<ResultState<PagersBaseBean<CollectInfo>>> = MutableLiveData()
    var userInfoData: MutableLiveData<ResultState<UserSettingInfo>> = MutableLiveData()
    var checkRoleInfo: MutableLiveData<ResultState<Any>> = MutableLiveData()
    var newsSaveData: MutableLiveData<ResultState<Any>> = MutableLiveData()
    var statisticsData: MutableLiveData<ResultState<StatisticsBean>> = MutableLiveData()
    var newestVersionData: MutableLiveData<ResultState<VersionResultBean>> = MutableLiveData()
    var updateUserInfoData: MutableLiveData<ResultState<Any>> = MutableLiveData()
    /**
     * Filled by getSmartBook(bookId), not by the paged book loader.
     */
    var bookInfoBean:MutableLiveData<ResultState<Boolean>> = MutableLiveData()

    var themeListData: MutableLiveData<ResultState<List<OldClassBean>>> = MutableLiveData()
    /**
     * 获取题本数据
     */
    fun getPageBookData(isRefresh: Boolean,
                        themeId:Int?,
                        pId:Int?
    ) {
        // Resetting before the request makes a refresh always fetch page 1, whatever an earlier
        // list left in pageNo.
        if (isRefresh) pageNo = 1
        request({
            httpRequestCoroutine.getSmartBook(
                pageNo,
                pageSize,
                themeId,
                pId
            )
        }, {
            // Advanced before the state is built, so observers already see the counter pointing
            // past the page they receive.
            pageNo++
            LogUtils.e(" smart main success ... ")
            val dataSize = it.records.size
            // isFirstEmpty is true only when a refresh returns no records. An empty load-more page
            // sets isEmpty but not isFirstEmpty.
            val listDataUiState =
                ListDataUiState(
                    isSuccess = true,
                    isRefresh = isRefresh,
                    isEmpty = it.isEmpty(),
                    hasMore = it.hasMore(),
                    isFirstEmpty = isRefresh && it.isEmpty(),
                    toLogin = false,
                    listData = it.records,
                    listSize = it.total!!
                )
            bookData.value = listDataUiState
        }, {
            LogUtils.e(" smart main 失败 ... ${it.errCode} + mes: ${it.message} + message:${it.errorMsg}")
            // An error code of -1 is reported as toLogin, so observers can tell it apart from
            // other failures. The empty list keeps listData non-null.
            val listDataUiState = ListDataUiState(isSuccess = false,
                errMessage = it.errorMsg,
                isRefresh = isRefresh,
                toLogin = it.errCode == -1,
                listData = arrayListOf<OneLevelInfo>())
            bookData.value = listDataUiState
        })
    }

    fun getNewsStatus() {
        request({ httpRequestCoroutine.getNewsStatus() }, newStatusData)
    }

    fun getNewestVersion(versionCode: String) {
        request({ httpRequestCoroutine.getNewestVersion(versionCode) }, newestVersionData)
    }

    fun getPracticeStatistics() {
        // Unlike the other single-result loaders, this passes true and an empty string to request
        // as extra arguments.
        request({ httpRequestCoroutine.getPracticeStatistics() }, statisticsData, true, "")
    }

    fun getNewsPages(isRefresh: Boolean) {
        // Uses the same shared pageNo as the book and practice lists.
        if (isRefresh) pageNo = 1
        request({ httpRequestCoroutine.getNewsPages(pageNo, pageSize) }, {
            pageNo++
            val listDataUiState =
                ListDataUiState(
                    isSuccess = true,
                    isRefresh = isRefresh,
                    isFirstEmpty = it.isEmpty(),
                    isEmpty = it.isEmpty(),
                    hasMore = it.hasMore(),
                    toLogin = false,
                    listData = it.records
                )
            newsPagesList.value = listDataUiState
        }, {
            // On failure the state is always marked as a refresh, whatever the caller passed.
            val listDataUiState = ListDataUiState(isSuccess = false,
                errMessage = it.errorMsg,
                isRefresh = true,
                toLogin = it.errCode == -1,
                listData = arrayListOf<NewsMsgInfo>())
            newsPagesList.value = listDataUiState
        })
    }

    fun getUserInfo() {
        request({ httpRequestCoroutine.getUserInfo() }, userInfoData)
    }

    fun checkStudentRole() {
        request({ httpRequestCoroutine.checkStudentRole() }, checkRoleInfo)
    }

    fun saveNewsMsg(newsId: Int) {
        request({ httpRequestCoroutine.saveNewsMsg(newsId) }, newsSaveData)
    }

    fun getPracticeList(isRefresh: Boolean) {
        if (isRefresh) pageNo = 1
        // Same paging steps as getNewsPages: reset on refresh, advance on success, isRefresh
        // forced true on failure.
        request({ httpRequestCoroutine.getPractice(pageNo, pageSize) }, {
            pageNo++
            val listDataUiState =
                ListDataUiState(
                    isSuccess = true,
                    isRefresh = isRefresh,
                    isFirstEmpty = it.isEmpty(),
                    isEmpty = it.isEmpty(),
                    hasMore = it.hasMore(),
                    toLogin = false,
                    listData = it.records
                )
            practiceInfoList.value = listDataUiState
        }, {
            val listDataUiState = ListDataUiState(isSuccess = false,
                errMessage = it.errorMsg,
                isRefresh = true,
                toLogin = it.errCode == -1,
                listData = arrayListOf<CollectInfo>())
            practiceInfoList.value = listDataUiState
        })
    }

    fun getHomePracticeList() {
        // Asks for a fixed page 1 of 10 without touching pageNo, so the paged practice list keeps
        // its position. The raw page goes into practiceHomeData.
        request({ httpRequestCoroutine.getPractice(1, 10) }, practiceHomeData)
    }

    fun checkPayType(
        parentId: Int,
        success: (SmartHomeInfo) -> Unit,
        fail: (AppException) -> Unit,

        ) {
        // The result goes only to this caller's lambdas and not to a LiveData, so no other
        // observer sees it.
        request({
            httpRequestCoroutine.checkPayType(parentId)
        }, {
            success.invoke(it)
        }, {
            fail.invoke(it)
        })
    }

    fun payBook(
        bookId: Int,
        success: () -> Unit,
        fail: (AppException) -> Unit
    ) {
        // The response body is dropped. The caller learns only whether the call succeeded.
        request({
            httpRequestCoroutine.payBook(bookId)
        }, {
            success.invoke()
        }, {
            fail.invoke(it)
        })
    }

    /**
     * success defaults to a no-op, so callers may pass only fail.
     */
    fun getNewUserCoin(
        success: () -> Unit = {},
        fail: (AppException) -> Unit
    ) {
        request({
            httpRequestCoroutine.newUserCoins()
        }, {
            success.invoke()
        }, {
            fail.invoke(it)
        })
    }

    fun updateUser() {
        request(
            { httpRequestCoroutine.updateUser("", "", 1) },
            updateUserInfoData
        )
    }

    fun getSmartBook(bookId:Int) {
        // Single-book lookup by id, separate from the paged getSmartBook overload used by
        // getPageBookData.
        request(
            { httpRequestCoroutine.getSmartBook(bookId) },
            bookInfoBean
        )
    }

    fun getDpThemeList() {
        // Posts the theme list as a ResultState to themeListData.
        request({ httpRequestCoroutine.getDpThemeList() }, themeListData)
    }
}
