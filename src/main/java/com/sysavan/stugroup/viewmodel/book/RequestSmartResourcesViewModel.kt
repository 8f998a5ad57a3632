/*
 * Sends requests through httpRequestCoroutine with the request extension and publishes each
 * outcome to a MutableLiveData that the UI observes. Most methods make one call and pass their
 * LiveData straight to request, which fills it with a ResultState. The two paged loaders,
 * getCollectList and getWorksPageList, use success and failure callbacks instead and build a
 * ListDataUiState themselves. Both loaders read and advance the same pageNo and pageSize fields.
 */
package com.sysavan.stugroup.viewmodel.book

import androidx.lifecycle.MutableLiveData
import com.sysavan.stugroup.data.bean.OssInfoBean
import com.sysavan.stugroup.data.bean.home.CollectInfo
import com.sysavan.stugroup.data.bean.home.PresourceInfo
import com.sysavan.stugroup.data.bean.home.UserSettingInfo
import com.sysavan.stugroup.data.bean.home.WorkCollectInfo
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.demo.app.network.stateCallback.ListDataUiState
import me.hgj.jetpackmvvm.demo.data.repository.request.httpRequestCoroutine
import me.hgj.jetpackmvvm.ext.request
import me.hgj.jetpackmvvm.state.ResultState
import me.hgj.jetpackmvvm.util.LogUtils

class RequestSmartResourcesViewModel : BaseViewModel() {
    /**
     * Next page number to request. A refresh resets it to 1, and only a successful page load
     * increments it.
     */
    var pageNo = 1
    /**
     * Records requested per page. A page that returns exactly this many records is reported as
     * possibly having more.
     */
    var pageSize = 20
    /**
     * Each ResultState field receives the results of only the method that passes it to request, so
     * observers can tell the calls apart.
     */
    var saveResourceData: MutableLiveData<ResultState<Any>> = MutableLiveData()
    var savePracticeData: MutableLiveData<ResultState<Any>> = MutableLiveData()
    var deleteResourceData: MutableLiveData<ResultState<Any>> = MutableLiveData()
    var detailsData: MutableLiveData<ResultState<Any>> = MutableLiveData()
    var resourceData: MutableLiveData<ResultState<List<PresourceInfo>>> = MutableLiveData()
    var practiceRecordAllData: MutableLiveData<ResultState<Any>> = MutableLiveData()
    var workCollectData: MutableLiveData<ResultState<String>> = MutableLiveData()
    var shareData: MutableLiveData<ResultState<String>> = MutableLiveData()
    var maxScoreData: MutableLiveData<ResultState<String>> = MutableLiveData()
    var deleteWorkColletionData: MutableLiveData<ResultState<Any>> = MutableLiveData()
    /**
     * These two list fields carry ListDataUiState rather than ResultState because their loaders
     * build the state themselves in callbacks.
     */
    var collectInfoList: MutableLiveData<ListDataUiState<CollectInfo>> = MutableLiveData()
    var worksPagersList: MutableLiveData<ListDataUiState<WorkCollectInfo>> = MutableLiveData()
    var wxOssCodeToken: MutableLiveData<ResultState<OssInfoBean>> = MutableLiveData()
    var userInfoData: MutableLiveData<ResultState<UserSettingInfo>> = MutableLiveData()

    fun saveResource(resourceId: Int) {
        request({ httpRequestCoroutine.saveResource(resourceId) }, saveResourceData)
    }

    fun getResource(resourceId: String) {
        request({ httpRequestCoroutine.getResource(resourceId) }, resourceData)
    }

    fun savePractice(resourceId: Int) {
        request({ httpRequestCoroutine.savePractice(resourceId) }, savePracticeData)
    }

    fun deleteResource(resourceId: Int) {
        request({ httpRequestCoroutine.deleteResource(resourceId) }, deleteResourceData)
    }




    fun savePracticeDetails(
        resourceId:Int,complete:String,continuity:String,intonation:String,
        second: String, id:String,type:String,score:String
    ) {
        // Arguments are forwarded in the order the method receives them, so callers must keep that
        // order.
        request({ httpRequestCoroutine.savePracticeDetails(resourceId,complete,continuity,intonation,
            second,id,type,score ) }, detailsData)
    }


    fun practiceRecordAll(
        type:String, resourceId:Int,videoId:Int
    ) {
        request({ httpRequestCoroutine.practiceRecordAll(type,resourceId,videoId) }, practiceRecordAllData)
    }


    fun saveWorksCollect(
        name0:String,audio1:String,bookId2:String,
        pieceId3: String, cover4:String, score5:String
    ) {
        // The numbered parameters are passed to saveWorksCollect in the order they are declared.
        request({ httpRequestCoroutine.saveWorksCollect(name0,audio1,bookId2,
            pieceId3,cover4,score5 ) }, workCollectData)
    }

    fun userShare(
        name1:String,audio2:String,cover3: String, score4:String
    ) {
        request({ httpRequestCoroutine.userShare(name1,audio2,cover3,score4 ) }, shareData)
    }


    fun getOssToken() {
        // Writes a log line at error level on every call, even though nothing has failed.
        LogUtils.e("getOss Token")
        request({ httpRequestCoroutine.getOssToken() }, wxOssCodeToken)
    }

    fun getCollectList(isRefresh: Boolean){
        // A refresh restarts at page 1. A non-refresh call requests whatever page pageNo holds
        // now.
        if (isRefresh) {
            pageNo = 1
        }
        // On success pageNo is incremented for the next call. With pageSize 20, a page of 20
        // records sets hasMore true, and a page of 7 sets it false. isFirstEmpty is true only when
        // a refresh returns nothing.
        request({ httpRequestCoroutine.getCollectList(pageNo,pageSize) }, {
                //请求成功
                pageNo++
                val listDataUiState = ListDataUiState(
                    isSuccess = true,
                    isRefresh = isRefresh,
                    isEmpty = it.isEmpty(),
                    isFirstEmpty = isRefresh && it.isEmpty(),
                    hasMore = it.records.size == pageSize,
                    toLogin = false,
                    listData = it.records
                )
                collectInfoList.value = listDataUiState
            },
            {
                //请求失败
                val listDataUiState = ListDataUiState(
                    isSuccess = false,
                    errMessage = it.errorMsg,
                    listData = arrayListOf<CollectInfo>(),
                    isRefresh = true,
                    toLogin = it.errCode == -1
                )
                // On failure the state carries an empty list and isRefresh is set to true no
                // matter what was asked. toLogin is true when errCode is -1. pageNo is not
                // incremented, so the next call asks for the same page again.
                collectInfoList.value = listDataUiState
            })
    }



    /**
     * 查询作品列表
     */
    fun getWorksPageList(isRefresh: Boolean){
        // Works the same way as getCollectList and uses the same pageNo. Loading one list
        // therefore changes the page that the other list asks for next, unless that list starts
        // with a refresh.
        if (isRefresh) {
            pageNo = 1
        }
        // A full page of pageSize records sets hasMore. Success increments pageNo, and failure
        // sends an empty list marked as a refresh.
        request({ httpRequestCoroutine.getWorksPage(pageNo,pageSize) }, {
                //请求成功
                pageNo++
                val listDataUiState = ListDataUiState(
                    isSuccess = true,
                    isRefresh = isRefresh,
                    isEmpty = it.isEmpty(),
                    isFirstEmpty = isRefresh && it.isEmpty(),
                    hasMore = it.records.size == pageSize,
                    toLogin = false,
                    listData = it.records
                )
                worksPagersList.value = listDataUiState
            },
            {
                //请求失败
                val listDataUiState = ListDataUiState(
                    isSuccess = false,
                    errMessage = it.errorMsg,
                    listData = arrayListOf<WorkCollectInfo>(),
                    isRefresh = true,
                    toLogin = it.errCode == -1
                )
                worksPagersList.value = listDataUiState
            })
    }

    /**
     * 删除收藏作品
     */
    fun deleteWorkColletion(resourceId: String) {
        // The outcome arrives in deleteWorkColletionData, which no other method in this class
        // writes to.
        request({ httpRequestCoroutine.deleteWorkColletion(resourceId) }, deleteWorkColletionData)
    }

    /**
     * 查询最高得分
     */
    fun getMaxScore(resourceId: String) {
        // The score arrives as a String ResultState in maxScoreData.
        request({ httpRequestCoroutine.getMaxScore(resourceId) }, maxScoreData)
    }

    fun getUserInfo(){
        // Takes no arguments and publishes the user's settings to userInfoData.
        request({ httpRequestCoroutine.getUserInfo()},userInfoData)
    }
}
