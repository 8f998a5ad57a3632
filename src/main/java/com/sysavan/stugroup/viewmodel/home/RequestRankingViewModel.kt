/*
 * Sends ranking, coin and bug-report requests, each through the base request helper into its own
 * LiveData. The exceptions are that the school and teacher rankings share rankingData, and addBug
 * keeps no result.
 */
package com.sysavan.stugroup.viewmodel.home

import androidx.lifecycle.MutableLiveData
import com.sysavan.stugroup.data.bean.glod.GlodRankStudentBean
import com.sysavan.stugroup.data.ranking.RankingListBean
import com.sysavan.stugroup.data.ranking.StudentDoHomeworkRankBean
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.demo.data.repository.request.httpRequestCoroutine
import me.hgj.jetpackmvvm.ext.request
import me.hgj.jetpackmvvm.state.ResultState
import okhttp3.RequestBody

/**
 * 排行榜、金币发放与错误上报的请求；日期为 "yyyy-MM-dd"，原样传给服务器
 */
class RequestRankingViewModel : BaseViewModel() {

    /** 学校与老师两种排行共用 */
    var rankingData = MutableLiveData<ResultState<List<RankingListBean>>>()

    var rankingHomeworkData = MutableLiveData<ResultState<List<StudentDoHomeworkRankBean>>>()

    /**
     * Filled by getGlod and by GoldRankFrgment's direct coin-ranking request, so both reach the
     * same observer.
     */
    var glodrankingData = MutableLiveData<ResultState<List<GlodRankStudentBean>>>()

    var sendCoinsData = MutableLiveData<ResultState<Any>>()

    /** 全校学生排行 */
    fun getRankingData(start: String, end: String) {
        request({ httpRequestCoroutine.getUserMatch(start, end) }, rankingData)
    }

    /** 本老师学生排行 */
    fun getTeacgerRankingData(start: String, end: String) {
        // Writes the same LiveData as getRankingData, so whichever answer arrives last is the one
        // shown.
        request({ httpRequestCoroutine.getTeacherLatelyUserMatch(start, end) }, rankingData)
    }

    /** 作业排行 */
    fun getStudentDoHomeworkRankingData(start: String, end: String) {
        request({ httpRequestCoroutine.getStudentTaskRanking(start, end) }, rankingHomeworkData)
    }

    /** 按类型与关键字查学生金币 */
    fun getGlod(type: Int, key: String) {
        request({ httpRequestCoroutine.getUserCoins(type, key) }, glodrankingData)
    }

    /** 给 body 中的学生（JSON 数组的 id）各发 count 个金币 */
    fun sendCoins(count: Int, body: RequestBody) {
        // The fixed remark 赠送金币 is sent with every grant.
        request({ httpRequestCoroutine.sendCoins(count, "赠送金币", body) }, sendCoinsData, true, "发放中...")
    }

    /** 上报崩溃信息，结果不回传 */
    fun addBug(
        brand: String, model: String, sysVer: String, systemType: Int, errorType: Int,
        appVer: String, status: Int, type: Int, record: String
    ) {
        // The empty success block drops the response.
        request({ httpRequestCoroutine.uploadBug(brand, model, sysVer, systemType, errorType, appVer, status, type, record) }, {})
    }
}
