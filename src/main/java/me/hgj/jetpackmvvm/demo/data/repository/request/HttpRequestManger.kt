/*
 * Wraps each remote call the app makes as a suspend function that returns the service's
 * ApiResponse unchanged, with no retry, caching or error handling. Most methods read the current
 * user's userId and loginCode from appViewModel.userInfo at call time and pass them as the first
 * arguments to apiService, or to apiBugService for bug reports. Write methods first build a small
 * string-to-string map, serialize it with Gson and wrap it in a UTF-8 JSON RequestBody. The user
 * info must be set before any credentialed method is called. Only the SMS code, check-code,
 * registration, password-reset, WeChat parameter, WeChat login and OSS token calls work without
 * it.
 */
package me.hgj.jetpackmvvm.demo.data.repository.request

import android.text.TextUtils
import com.blankj.utilcode.util.LogUtils
import com.sysavan.stugroup.app.appViewModel
import com.sysavan.stugroup.app.wxID
import com.sysavan.stugroup.data.bean.ApiPagerResponse
import com.sysavan.stugroup.data.bean.LoginInfo
import com.sysavan.stugroup.data.bean.MyBookBean
import com.sysavan.stugroup.data.bean.OldClassBean
import com.sysavan.stugroup.data.bean.OneLevelInfo
import com.sysavan.stugroup.data.bean.OssInfoBean
import com.sysavan.stugroup.data.bean.WXParams
import com.sysavan.stugroup.data.bean.glod.GlodRankStudentBean
import com.sysavan.stugroup.data.bean.home.ChargeHistory
import com.sysavan.stugroup.data.bean.home.CollectInfo
import com.sysavan.stugroup.data.bean.home.ExaminationPaperBean
import com.sysavan.stugroup.data.bean.home.HomeBookBeanItem
import com.sysavan.stugroup.data.bean.home.HomeBookResourceItem
import com.sysavan.stugroup.data.bean.home.MessageStatusBean
import com.sysavan.stugroup.data.bean.home.NewsMsgInfo
import com.sysavan.stugroup.data.bean.home.PagersBaseBean
import com.sysavan.stugroup.data.bean.home.PresourceInfo
import com.sysavan.stugroup.data.bean.home.RedisPrice
import com.sysavan.stugroup.data.bean.home.SmartHomeInfo
import com.sysavan.stugroup.data.bean.home.StatisticsBean
import com.sysavan.stugroup.data.bean.home.UserSettingInfo
import com.sysavan.stugroup.data.bean.home.VersionResultBean
import com.sysavan.stugroup.data.bean.home.WorkCollectInfo
import com.sysavan.stugroup.data.model.ApiResponse
import com.sysavan.stugroup.data.ranking.RankingListBean
import com.sysavan.stugroup.data.ranking.StudentDoHomeworkRankBean
import com.google.gson.Gson
import me.hgj.jetpackmvvm.demo.app.network.apiBugService
import me.hgj.jetpackmvvm.demo.app.network.apiService
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Kotlin lazy defaults to synchronized initialization, so the single HttpRequestManger is created
 * on first access even if several threads race. The class has no fields, so sharing one instance
 * carries no per-call state.
 */
val httpRequestCoroutine by lazy { HttpRequestManger() }

/**
 * Each credentialed method dereferences userInfo.value with !!, so calling one while no user is
 * set throws NullPointerException before any request is sent. Credentials are read on every call
 * rather than cached, so after a re-login the next call already uses the new userId and loginCode.
 */
class HttpRequestManger {

    //--------------------------------自定义的加载登录成功后对象------------------------------------------------------

    suspend fun getBookResources(
        pid: Int,
        pageNo: Int,
        size: Int
    ): ApiResponse<ApiPagerResponse<HomeBookBeanItem>> =
        apiService.getDpBook(
            appViewModel.userInfo.value!!.userId,
            appViewModel.userInfo.value!!.loginCode,
            pid, pageNo, size
        )

    //排行榜
    suspend fun getRankingDate(
        pid: Int,
        pageNo: Int,
        size: Int
    ): ApiResponse<ApiPagerResponse<HomeBookBeanItem>> =
        apiService.getDpBook(
            appViewModel.userInfo.value!!.userId,
            appViewModel.userInfo.value!!.loginCode,
            pid, pageNo, size
        )


    /**
     * Takes the same arguments as getBookResources but calls getLastResourceBook, which returns
     * HomeBookResourceItem pages. pid, pageNo and size are forwarded without range checks, so
     * paging rules are left to the server.
     */
    suspend fun getBookLastResources(
        pid: Int,
        pageNo: Int,
        size: Int
    ): ApiResponse<ApiPagerResponse<HomeBookResourceItem>> =
        apiService.getLastResourceBook(
            appViewModel.userInfo.value!!.userId,
            appViewModel.userInfo.value!!.loginCode,
            pid, pageNo, size
        )

    /**
     * Uses getDpResouce, while getExaminationAllData below uses getDpExamination with identical
     * arguments. Both return a plain list rather than a paged wrapper.
     */
    suspend fun getExamination(pid: Int): ApiResponse<List<ExaminationPaperBean>> =
        apiService.getDpResouce(appViewModel.userInfo.value!!.userId, appViewModel.userInfo.value!!.loginCode, pid)

    /**
     * Returns List<ExaminationPaperBean> like getExamination, so callers choose the endpoint by
     * method, not by result type.
     */
    suspend fun getExaminationAllData(pid: Int): ApiResponse<List<ExaminationPaperBean>> =
        apiService.getDpExamination(
            appViewModel.userInfo.value!!.userId,
            appViewModel.userInfo.value!!.loginCode,
            pid
        )

    /**
     * startDate and endDate are passed through as raw strings, so their format must already match
     * what the server expects. The teacher-ranking and homework-ranking methods that follow use
     * the same four-argument shape.
     */
    suspend fun getUserMatch(
        startDate: String,
        endDate: String
    ): ApiResponse<List<RankingListBean>> =
        apiService.getUserMatch(
            appViewModel.userInfo.value!!.userId,
            appViewModel.userInfo.value!!.loginCode,
            startDate,
            endDate
        )

    //获取老师 最近 一周或一月 指定学生 的考级通过情况
    suspend fun getTeacherLatelyUserMatch(
        startDate: String,
        endDate: String
    ): ApiResponse<List<RankingListBean>> =
        apiService.getTeacherLatelyUserMatch(
            appViewModel.userInfo.value!!.userId,
            appViewModel.userInfo.value!!.loginCode,
            startDate,
            endDate
        )

    //获取学生做作业排行
    suspend fun getStudentTaskRanking(
        startDate: String,
        endDate: String
    ): ApiResponse<List<StudentDoHomeworkRankBean>> =
        apiService.getStudentTaskRanking(
            appViewModel.userInfo.value!!.userId,
            appViewModel.userInfo.value!!.loginCode,
            startDate,
            endDate
        )

    //获取学生金币排行
    suspend fun getUserCoins(
        type: Int,
        key: String
    ): ApiResponse<List<GlodRankStudentBean>> =
        apiService.getUserCoins(
            appViewModel.userInfo.value!!.userId,
            appViewModel.userInfo.value!!.loginCode,
            type,
            key
        )

    //获取所有学生对应的金币排行
    suspend fun getUserCoinsRanking(): ApiResponse<List<GlodRankStudentBean>> =
        apiService.getUserCoinsRanking(
            appViewModel.userInfo.value!!.userId,
            appViewModel.userInfo.value!!.loginCode
        )

    //获取所有账户 学生的账户 金币
    suspend fun getUserList(): ApiResponse<List<GlodRankStudentBean>> =
        apiService.getUserList(
            appViewModel.userInfo.value!!.userId,
            appViewModel.userInfo.value!!.loginCode
        )

    //赠送金币
    suspend fun sendCoins(
        coins: Int,
        record: String,
        json: RequestBody
    ): ApiResponse<Any> =
        apiService.sendCoins(
            appViewModel.userInfo.value!!.userId,
            appViewModel.userInfo.value!!.loginCode,
            record, coins, json
        )

    /**
     * The nine report fields follow the credentials in declaration order. Several neighbours share
     * a type, such as deviceBrand, deviceModel and systemVersion, all String, so swapping
     * positional arguments here or in addAppBug would still compile but send values under the
     * wrong fields.
     */
    suspend fun uploadBug(
        deviceBrand: String,
        deviceModel: String,
        systemVersion: String,//系统版本
        systemType: Int,//操作系统类型
        errorType: Int,//错误类型
        appVersion: String,//app版本
        status: Int,//处理结果
        type: Int,//日志类型
        record: String//日志内容
    ): ApiResponse<Any> =
        apiBugService.addAppBug(
            appViewModel.userInfo.value!!.userId,
            appViewModel.userInfo.value!!.loginCode,
            deviceBrand, deviceModel, systemVersion, systemType, errorType, appVersion, status, type, record
        )
    //--------------------------------------------------------------------------------------------------------------

    /**
     * 根据Id查询智能课本子集
     */
    suspend fun getSmartBook(bookId: Int): ApiResponse<Boolean> =
        apiService.getSmartBook(appViewModel.userInfo.value!!.userId, appViewModel.userInfo.value!!.loginCode, bookId)

    /**
     * 保存练琴
     */
    suspend fun savePractice(resourceId: Int): ApiResponse<Any> {
        // userId is read with a safe call, so a missing user would serialize as the string "null".
        // However, the !! on the next call throws first, so such a body is never sent.
        val map = mapOf("resourceId" to resourceId.toString(), "userId" to appViewModel.userInfo.value?.userId.toString())
        // The map holds only strings, so Gson emits quoted values. For example, resourceId 42 with
        // user 5 becomes {"resourceId":"42","userId":"5"}. mapOf keeps insertion order, which
        // fixes the key order in the JSON.
        val body = Gson().toJson(map).toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        // The user id goes out twice: as a call argument beside loginCode, and inside the JSON
        // body.
        return apiService.savePractice(
            appViewModel.userInfo.value!!.userId,
            appViewModel.userInfo.value!!.loginCode,
            body
        )
    }

    /**
     * Every score field arrives as a String and is placed in the body verbatim, with no parsing. A
     * caller passing "87.5" sends "87.5" exactly.
     */
    suspend fun savePracticeDetails(
        resourceId: Int,
        complete: String,
        continuity: String,
        intonation: String,
        second: String,
        id: String,
        type: String,
        score: String
    ): ApiResponse<Any> {
        // Keys are inserted in a different order from the parameters, with score before id and
        // type. Gson follows map order, so the JSON lists them in the order written here.
        val map = mapOf(
            "resourceId" to resourceId.toString(),
            "complete" to complete,
            "continuity" to continuity,
            "intonation" to intonation,
            "second" to second,
            "score" to score,
            "id" to id,
            "type" to type,
            "userId" to appViewModel.userInfo.value?.userId.toString()
        )
        // The charset in the media type makes OkHttp encode the string as UTF-8, so non-ASCII
        // values keep their characters.
        val body = Gson().toJson(map).toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        // The server response is returned as-is. Failures inside the call propagate to the calling
        // coroutine.
        return apiService.savePracticeDetails(
            appViewModel.userInfo.value!!.userId,
            appViewModel.userInfo.value!!.loginCode,
            body
        )
    }

    suspend fun practiceRecordAll(type: String, resourceId: Int, videoId: Int): ApiResponse<Any> {
        // A mutable map is used so resourceId can be added after userId. The resulting body has
        // exactly these two keys.
        val map = mutableMapOf("userId" to appViewModel.userInfo.value?.userId.toString())
        // resourceId is stringified, so 12 becomes "12" in the JSON rather than a number.
        map["resourceId"] = resourceId.toString()
        // Same serialization path as savePractice: a string map is turned into JSON and then into
        // a UTF-8 RequestBody.
        val body = Gson().toJson(map).toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        // Only the credentials and the two-key body reach practiceRecordAll.
        return apiService.practiceRecordAll(
            appViewModel.userInfo.value!!.userId,
            appViewModel.userInfo.value!!.loginCode,
            body
        )
    }

    /**
     * 获取我的练琴列表
     */
    suspend fun getPractice(pageNo: Int, size: Int): ApiResponse<PagersBaseBean<CollectInfo>> =
        apiService.getPractice(appViewModel.userInfo.value!!.userId, appViewModel.userInfo.value!!.loginCode, pageNo, size)

    /****
     * 搜索数据
     */
    suspend fun getSearchBook(pageNo: Int, size: Int, name: String): ApiResponse<PagersBaseBean<CollectInfo>> =
        apiService.getSearchBook(
            appViewModel.userInfo.value!!.userId,
            appViewModel.userInfo.value!!.loginCode,
            pageNo,
            size,
            name
        )

    /**
     * 获取我的收藏
     */
    suspend fun getCollectList(pageNo: Int, size: Int): ApiResponse<PagersBaseBean<CollectInfo>> =
        apiService.getCollectList(appViewModel.userInfo.value!!.userId, appViewModel.userInfo.value!!.loginCode, pageNo, size)

    /**
     * 分页获取最近消息
     */
    suspend fun getNewsPages(pageNo: Int, size: Int): ApiResponse<PagersBaseBean<NewsMsgInfo>> =
        apiService.getNewsPages(appViewModel.userInfo.value!!.userId, appViewModel.userInfo.value!!.loginCode, pageNo, size)

    /**
     * 根据id获取用户信息
     */
    suspend fun getUserInfo(): ApiResponse<UserSettingInfo> =
        apiService.getUserInfo(appViewModel.userInfo.value!!.userId, appViewModel.userInfo.value!!.loginCode)

    /**
     * 检查角色是否为学生
     */
    suspend fun checkStudentRole(): ApiResponse<Any> =
        apiService.checkStudentRole(appViewModel.userInfo.value!!.userId, appViewModel.userInfo.value!!.loginCode)

    /**
     * 更新用户信息
     */
    suspend fun updateUser(name: String, avatar: String, guide: Int = -1): ApiResponse<Any> {
        // The body holds at most one field. Each following branch that applies replaces the whole
        // string, so the last applicable branch wins.
        var bodyss = ""
        // TextUtils.isEmpty treats both null and a zero-length string as empty, so an empty name
        // skips this branch.
        if (!TextUtils.isEmpty(name)) {
            // Example: name "Amy" alone gives {"nickname":"Amy"}.
            val map = mapOf("nickname" to name)
            bodyss = Gson().toJson(map)
        }
        // If both name and avatar are non-empty, the avatar JSON replaces the nickname JSON built
        // above.
        if (!TextUtils.isEmpty(avatar)) {
            // Example: name "Amy" with avatar "a.png" sends only {"avatar":"a.png"}.
            val map = mapOf("avatar" to avatar)
            bodyss = Gson().toJson(map)
        }
        // -1 is the default and means "leave guide alone". Any other value, such as 0 or 2,
        // reaches this branch.
        if (guide != -1) {
            // The value sent is always "1", whatever guide was passed, and it overrides any name
            // or avatar set above.
            val map = mapOf("guide" to "1")
            bodyss = Gson().toJson(map)
        }
        // When name and avatar are empty and guide is -1, no branch runs and the initial value of
        // bodyss is sent as the body.
        val body = bodyss.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        // Logs the exact JSON at error level through LogUtils before the request is made.
        LogUtils.e("update   body = $bodyss")
        // The user id is sent only as an argument here, unlike most write methods, which also
        // embed it in the body.
        return apiService.updateUser(appViewModel.userInfo.value!!.userId, appViewModel.userInfo.value!!.loginCode, body)
    }

    /**
     * 检查旧密码的正确性
     */
    suspend fun checkOldPassword(pwd: String): ApiResponse<Any> =
        apiService.checkOldPassword(appViewModel.userInfo.value!!.userId, appViewModel.userInfo.value!!.loginCode, pwd)

    /**
     * 根据手机验证码修改密码
     */
    suspend fun updatePasswordCode(pwd: String, phone: String): ApiResponse<Any> =
        apiService.updatePasswordCode(appViewModel.userInfo.value!!.userId, appViewModel.userInfo.value!!.loginCode, pwd, phone)

    /**
     * 保存消息推送
     */
    suspend fun saveNewsMsg(newsId: Int): ApiResponse<Any> {
        // newsId is stringified alongside the user id, so 3 with user 5 gives
        // {"newsId":"3","userId":"5"}.
        val map = mapOf("newsId" to newsId.toString(), "userId" to appViewModel.userInfo.value?.userId.toString())
        // A new Gson instance is created per call, so this method keeps no serializer state
        // between calls.
        val body = Gson().toJson(map).toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        // Returns the push-save result directly without checking its code.
        return apiService.saveNewsMsg(appViewModel.userInfo.value!!.userId, appViewModel.userInfo.value!!.loginCode, body)
    }

    /**
     * 根据用户id获取最新的消息
     */
    suspend fun getNewsStatus(): ApiResponse<MessageStatusBean> =
        apiService.getNewsStatus(appViewModel.userInfo.value!!.userId, appViewModel.userInfo.value!!.loginCode)

    /**
     * 获取最新版本更新信息
     */
    suspend fun getNewestVersion(versionCode: String): ApiResponse<VersionResultBean> =
        apiService.getNewestVersion(appViewModel.userInfo.value!!.userId, appViewModel.userInfo.value!!.loginCode, versionCode)

    /**
     * 手机短信验证码登录
     */
    suspend fun sendLoginCode(phoneNumber: String): ApiResponse<Any> =
        apiService.sendLoginCode(phoneNumber)

    /**
     * 手机短信验证
     */
    suspend fun checkCode(phoneNumber: String, code: String): ApiResponse<Any> =
        apiService.checkCode(phoneNumber, code)

    /**
     * 确认注册
     */
    suspend fun addUser(phoneNumber: String, password: String): ApiResponse<Any> =
        apiService.addUser(phoneNumber, password)

    /**
     * 重置密码
     */
    suspend fun updatePwdCode(phoneNumber: String, password: String): ApiResponse<Any> =
        apiService.updatePwdCode(phoneNumber, password)

    /**
     * 获取用户签名和随机字符串
     */
    suspend fun getWXParams(): ApiResponse<WXParams> = apiService.getWXParams(wxID)

    /**
     * 微信授权登录
     */
    suspend fun wxLogin(code: String): ApiResponse<LoginInfo> = apiService.wxAuthorization(code)

    /**
     * 获取价格
     */
    suspend fun getRedisPrice(): ApiResponse<ArrayList<RedisPrice>> =
        apiService.getRedisPrice(appViewModel.userInfo.value!!.userId, appViewModel.userInfo.value!!.loginCode)

    /**
     * 添加会员时间
     */
    suspend fun addTime(id: Int): ApiResponse<Any> =
        apiService.addTime(appViewModel.userInfo.value!!.userId, appViewModel.userInfo.value!!.loginCode, id)

    /**
     * 检查支付类型
     */
    suspend fun checkPayType(parentId: Int): ApiResponse<SmartHomeInfo> =
        apiService.checkPayType(parentId, appViewModel.userInfo.value!!.userId, appViewModel.userInfo.value!!.loginCode)

    /**
     * 支付书
     */
    suspend fun payBook(bookId: Int): ApiResponse<Any> =
        apiService.payBook(appViewModel.userInfo.value!!.userId, appViewModel.userInfo.value!!.loginCode, bookId)

    /**
     * 分页查询支付历史
     */
    suspend fun payInfo_page(current: Int, size: Int): ApiResponse<PagersBaseBean<ChargeHistory>> =
        apiService.payInfo_page(appViewModel.userInfo.value!!.userId, appViewModel.userInfo.value!!.loginCode, current, size)

    /**
     * 分页获取我的资源
     */
    suspend fun getMyResource(current: Int, size: Int): ApiResponse<PagersBaseBean<SmartHomeInfo>> =
        apiService.getMyResource(appViewModel.userInfo.value!!.userId, appViewModel.userInfo.value!!.loginCode, current, size)

    /**
     * 获取我的乐曲
     */
    suspend fun getMyBook(current: Int, size: Int): ApiResponse<PagersBaseBean<MyBookBean>> =
        apiService.getMyBook(appViewModel.userInfo.value!!.userId, appViewModel.userInfo.value!!.loginCode, current, size)

    /**
     *新注册用户赠送金币
     */
    suspend fun newUserCoins(): ApiResponse<Any> =
        apiService.newUserCoins(appViewModel.userInfo.value!!.userId, appViewModel.userInfo.value!!.loginCode)

    /**
     *获取OSS凭证
     */
    suspend fun getOssToken(): ApiResponse<OssInfoBean> = apiService.getOssToken()

    /**
     *保存作品集
     */
    suspend fun saveWorksCollect(
        name: String,//名称
        audio: String,//音频地址
        bookId: String,//书id
        pieceId: String,//课程id
        cover: String,//封面
        score: String//分数
    ): ApiResponse<String> {
        // Builds seven string entries: the six parameters plus userId. Values are not trimmed or
        // validated, so a score of "95" is sent exactly as "95".
        val map = mapOf("name" to name, "audio" to audio, "bookId" to bookId, "pieceId" to pieceId, "cover" to cover, "score" to score, "userId" to appViewModel.userInfo.value?.userId.toString())
        // Gson escapes quotes and control characters in values, so a name containing a quote still
        // produces valid JSON.
        val bodyss = Gson().toJson(map)
        // Wraps the JSON as the UTF-8 request body for the POST payload.
        val body = bodyss.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        // Unlike most write methods here, the result type is ApiResponse<String>, so callers read
        // a string payload from the save.
        return apiService.saveWorksCollect(
            appViewModel.userInfo.value!!.userId,
            appViewModel.userInfo.value!!.loginCode,
            body
        )
    }

    /**
     *用户分享作品
     */
    suspend fun userShare(
        name: String,//名称
        audio: String,//音频地址
        cover: String,//封面
        score: String//分数
    ): ApiResponse<String> {
        // Adds an isMe entry that is always the constant "1", so callers cannot change it. Unlike
        // saveWorksCollect, there are no bookId or pieceId keys.
        val map = mapOf("name" to name, "audio" to audio, "cover" to cover, "score" to score, "isMe" to "1", "userId" to appViewModel.userInfo.value?.userId.toString())
        // Serialized in insertion order, so the output ends with "isMe":"1","userId":"…".
        val bodyss = Gson().toJson(map)
        // Uses the same UTF-8 JSON media type as every other body built in this class.
        val body = bodyss.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        // Returns ApiResponse<String>, matching saveWorksCollect.
        return apiService.userShare(
            appViewModel.userInfo.value!!.userId,
            appViewModel.userInfo.value!!.loginCode,
            body
        )
    }

    /**
     * 分页查询作品集
     */
    suspend fun getWorksPage(pageNo: Int, size: Int): ApiResponse<PagersBaseBean<WorkCollectInfo>> =
        apiService.getWorksPage(appViewModel.userInfo.value!!.userId, appViewModel.userInfo.value!!.loginCode, pageNo, size)

    /**
     * 删除作品集合
     */
    suspend fun deleteWorkColletion(idStr: String): ApiResponse<Any> =
        apiService.deleteWorkColletion(appViewModel.userInfo.value!!.userId, appViewModel.userInfo.value!!.loginCode, idStr)

    /**
     * 获取最高分
     */
    suspend fun getMaxScore(resourceId: String): ApiResponse<String> =
        apiService.getMaxScore(appViewModel.userInfo.value!!.userId, appViewModel.userInfo.value!!.loginCode, resourceId, "1")
    //--------------------------------------------------------------------------------------------------------------


    /**
     * 获取主题列表
     */
    suspend fun getDpThemeList(): ApiResponse<List<OldClassBean>> = apiService.getDpThemeList(
        appViewModel.userInfo.value!!.userId,
        appViewModel.userInfo.value!!.loginCode
    )

    /**
     * 分页查询智能课本
     */
    suspend fun getSmartBook(
        pageNo: Int,
        size: Int,
        themeId: Int?,
        pid: Int?
    ): ApiResponse<PagersBaseBean<OneLevelInfo>> =
        apiService.getDpBookList(
            appViewModel.userInfo.value!!.userId,
            appViewModel.userInfo.value!!.loginCode,
            pageNo, size, themeId, pid
        )

    /**
     * 获取资源
     */
    suspend fun getResource(resourceId: String): ApiResponse<List<PresourceInfo>> =
        apiService.getResource(resourceId, appViewModel.userInfo.value!!.userId, appViewModel.userInfo.value!!.loginCode)


    /**
     * 获取商品列表
     */
    suspend fun getGoodsList(): ApiResponse<List<RedisPrice>> = apiService.getGoodsList(
        appViewModel.userInfo.value!!.userId,
        appViewModel.userInfo.value!!.loginCode
    )

    /**
     * 获取用户统计详情
     */
    suspend fun getPracticeStatistics(): ApiResponse<StatisticsBean> = apiService.getPracticeStatistics(
        appViewModel.userInfo.value!!.userId,
        appViewModel.userInfo.value!!.loginCode
    )

    /**
     * 保存书本
     */
    suspend fun saveResource(resourceId: Int): ApiResponse<Any> {
        // The parameter named resourceId is sent under the key "bookId". For example, 7 with user
        // 5 becomes {"bookId":"7","userId":"5"}.
        val map = mapOf("bookId" to resourceId.toString(), "userId" to appViewModel.userInfo.value?.userId.toString())
        // The body is built before the credentials are dereferenced, so a missing user throws only
        // after serialization.
        val body = Gson().toJson(map).toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        // The inverse, deleteResource below, sends the id as a plain argument rather than a JSON
        // body.
        return apiService.saveResource(appViewModel.userInfo.value!!.userId, appViewModel.userInfo.value!!.loginCode, body)
    }

    /**
     * 删除我的书架图书
     */
    suspend fun deleteResource(resourceId: Int): ApiResponse<Any> = apiService.deleteResource(
        appViewModel.userInfo.value!!.userId,
        appViewModel.userInfo.value!!.loginCode,
        resourceId
    )

}
