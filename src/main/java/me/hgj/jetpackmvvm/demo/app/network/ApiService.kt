/*
 * Declares the app's HTTP endpoints as a Retrofit interface, plus a set of fixed web addresses in
 * its companion. Each suspend method maps to one server path: Retrofit builds the request from the
 * annotations, and the Gson converter set up in NetworkApi turns the JSON reply into
 * ApiResponse<T>. Most calls identify the session by sending uid and loginCode, either as query
 * parameters or as form fields, so callers need both values after a login call such as login,
 * loginSmart or wxAuthorization. Paged endpoints take a page index and a page size, and they
 * return PagersBaseBean or ApiPagerResponse wrappers.
 */
package me.hgj.jetpackmvvm.demo.app.network

import com.sysavan.stugroup.app.wxID
import com.sysavan.stugroup.data.bean.ApiPagerResponse
import com.sysavan.stugroup.data.bean.AppVersion
import com.sysavan.stugroup.data.bean.LoginInfo
import com.sysavan.stugroup.data.bean.MyBookBean
import com.sysavan.stugroup.data.bean.OldClassBean
import com.sysavan.stugroup.data.bean.OneLevelInfo
import com.sysavan.stugroup.data.bean.OssInfoBean
import com.sysavan.stugroup.data.bean.UserInfo
import com.sysavan.stugroup.data.bean.UserToken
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

import java.util.ArrayList

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface ApiService {

    /**
     * 上传app的错误日志
     */
    @FormUrlEncoded
    @POST("advertisement/addAppBug?")
    suspend fun addAppBug(
        @Field("uid") uid: Int?
        ,@Field("loginCode") loginCode: String
        ,@Field("deviceBrand") deviceBrand: String
        ,@Field("deviceModel") deviceModel: String
        ,@Field("systemVersion") systemVersion: String
        ,@Field("systemType") systemType: Int?
        ,@Field("errorType") errorType:Int?
        ,@Field("appVersion") appVersion: String
        ,@Field("status") status: Int?
        ,@Field("type") type: Int?
        ,@Field("record") record: String
    ): ApiResponse<Any>

    /**
    * 登录验证码
    */
    @FormUrlEncoded
    @POST("verificationCode/sendCode")
    suspend fun sendLoginCode(
        @Field("phone") phone: String
    ): ApiResponse<Any>

    /**
     * 登录
     */
    @FormUrlEncoded
    @POST("user/login?")
    suspend fun login(
        @Field("phone") phone: String
        , @Field("password") password: String
    ): ApiResponse<UserToken>


    /**
     * These are compile-time constants, reached as ApiService.NAME. Retrofit does not read them:
     * the relative paths above resolve against the base URL that NetworkApi passes to getApi. Some
     * entries are printf-style templates, and their placeholders must be filled in order. Several
     * contain a '#/' route, and everything after '#' is a URL fragment, which the browser keeps
     * and the page's script reads, so the server never receives those parameters.
     */
    companion object{
        // This is a bare origin ending in '/'. If it is used as a base, relative paths are
        // appended after the slash; without the slash, a relative path would replace the last path
        // segment instead.
        const val SERVER_URL1 = "https://wanandroid.com/"
        // The base path ends in the stu/ segment followed by '/'. A relative path such as
        // student/user/login therefore resolves to .../stu/student/user/login. A path starting
        // with '/' would drop stu/ and resolve from the host root instead.
        const val SERVER_URL = "http://www.hyt.music-school.example/stu/"
        // The prefix ends in '/'. When a relative file key is concatenated onto it, the key should
        // not begin with '/', or the result gets a double slash in the path.
        const val RESOURCES_PATH = "https://resource-bucket.example/"
        // The template has three placeholders, in this order: uid as %d, loginCode as %s, goodsId
        // as %d. With String.format, uid 12, loginCode "ab" and goodsId 3 give
        // uid=12&loginCode=ab&goodsId=3 after the #/pay/stu route. Passing a String into a %d slot
        // throws IllegalFormatConversionException, and passing too few arguments throws
        // MissingFormatArgumentException. loginCode is inserted as is, without URL encoding, so an
        // '&' or '#' inside it would change how the page splits the parameters.
        const val PAY_PATH_URL = " http://test.oap.teacher.music-school.example/#/pay/stu?uid=%d&loginCode=%s&goodsId=%d"
        // Both placeholders are %s, in the order uid then shareId. uid can therefore be passed as
        // an Int or as a String, and format uses its toString form. Both values sit inside the
        // '#/' fragment, so the share page's script reads them, not the server.
        const val SHARE_WECHAT_PATH = "http://ai-piano.music-school.example/test-ai-piano-h5/#/ai-piano/sg?uid=%s&shareId=%s"
        // The address has no placeholders, so it is used exactly as written. The '#/score' part is
        // a client-side route inside the page.
        const val DT_URL = "http://m.edu-portal.example/#/score"
        // The value ends in '/', so relative paths resolve beneath its tch/ segment. It is a
        // separate value from BASE_URL_BUG in NetworkApi; apiBugService is built from
        // BASE_URL_BUG, not from this constant.
        const val BUG_URL = "https://www.edu-portal.example/hbjpt/tch/"
        // As a const, its value is inlined wherever it is read. Changing it therefore takes effect
        // only after the code that reads it is rebuilt.
        const val IS_DEBUG = false
        const val TEST_LOCAL_URL = "http://192.168.1.30:7080/"
        //隐私政策
        const val PRIVATE_POLICY = "http://www.hyt.music-school.example/wx/prod/#/protocol/spp"
        //使用条约
        const val USE_PROTOCOL = "http://www.hyt.music-school.example/wx/prod/#/protocol/up"
        //用户条约
        const val USER_PROTOCOL_PATH = "https://www.edu-portal.example/protocol/userAgreement.html"
    }

    /**
     * 注册
     */
    @FormUrlEncoded
    @POST("user/register")
    suspend fun register(
        @Field("username") username: String
        , @Field("password") pwd: String
        , @Field("repassword") rpwd: String
    ): ApiResponse<Any>

    /**
     * 学生登录
     */
    @FormUrlEncoded
    @POST("student/user/login")
    suspend fun loginSmart(@Field("phone") phone:String, @Field("password") password:String):ApiResponse<LoginInfo>

    /**
     * 获取教师信息
     */
    @GET("user/getTeacherInfo?")
    suspend fun getTeacherInfo(@Query("uid") uid:Int,@Query("loginCode")loginCode:String):ApiResponse<UserInfo>

    /**
     * 获取用户信息
     */
    @GET("student/user/getStudentInfo")
    suspend fun getUserInfo(@Query("uid")uid: Int,@Query("loginCode") loginCode: String):ApiResponse<UserSettingInfo>

    /**
     *  获取微信参数
     */
    @FormUrlEncoded
    @POST("wx/mobile/getWxConfig")
    suspend fun getWXParams(@Field("appId") appId: String): ApiResponse<WXParams>

    /**
     * 微信登录
     */
    @GET("wx/mobile/authorization")
    suspend fun wxAuthorization(@Query("code")code: String,@Query("appId")key: String= wxID):ApiResponse<LoginInfo>

    /**
     * 智能课程中心 获取学习数据统计
     */
    @GET("student/practice/getPracticeStatistics")
    suspend fun getPracticeStatistics(@Query("uid")uid: Int,@Query("loginCode")loginCode: String):ApiResponse<StatisticsBean>

    /**
     * 保存练习记录
     */
    @Headers("Content-Type: application/json", "Accept: application/json")//需要添加头
    @POST("student/practice/save")
    suspend fun practiceRecordAll(@Query("uid")uid: Int,@Query("loginCode")loginCode: String,@Body json: RequestBody):ApiResponse<Any>

    /**
     * 保存练习
     */
    @Headers("Content-Type: application/json", "Accept: application/json")//需要添加头
    @POST("user/practice/save")
    suspend fun savePractice(@Query("uid")uid: Int,@Query("loginCode")loginCode: String,@Body json: RequestBody):ApiResponse<Any>

    /**
     * 保存练习详情
     */
    @Headers("Content-Type: application/json", "Accept: application/json")//需要添加头
    @POST("student/practiceDetails/save")
    suspend fun savePracticeDetails(@Query("uid")uid: Int,@Query("loginCode")loginCode: String,@Body json: RequestBody):ApiResponse<Any>


    /**
     * 获取老版本的乐题库的课本主题信息
     */
    @GET("student/book/getTypeList")
    suspend fun getDpThemeList(@Query("uid")uid: Int,@Query("loginCode")loginCode: String):ApiResponse<List<OldClassBean>>

    /**
     * 获取老版本的乐题库的体验区域课本信息
     */
    @GET("student/book/getBookList")
    suspend fun getDpBookList(@Query("uid")uid: Int,@Query("loginCode")loginCode: String,@Query("current")currentPage: Int,
                              @Query("size") pageSize: Int,@Query("themeId")themeId: Int?,@Query("parentId")parentId: Int?):ApiResponse<PagersBaseBean<OneLevelInfo>>

    /**
     * 获取用户浏览的课程
     */
    @GET("student/collection/page")
    suspend fun getCollectList(@Query("uid")uid: Int,@Query("loginCode")loginCode: String,@Query("current")currentPage: Int,
                               @Query("size") pageSize: Int):ApiResponse<PagersBaseBean<CollectInfo>>


    /**
     * 获取用户的五线谱和简谱浏览的历史记录
     */
    @GET("student/practice/page")
    suspend fun getPractice(@Query("uid")uid: Int,@Query("loginCode")loginCode: String,@Query("current")currentPage: Int,
                            @Query("size") pageSize: Int):ApiResponse<PagersBaseBean<CollectInfo>>



    /**
     * 获取原版资源
     */
    @GET("student/book/getResource")
    suspend fun getResource(@Query("bookId")bookId: String,@Query("uid")uid: Int,@Query("loginCode") loginCode: String):ApiResponse<List<PresourceInfo>>


    /**
     * 保存收藏
     */
    @Headers("Content-Type: application/json", "Accept: application/json")//需要添加头
    @POST("student/collection/save")
    suspend fun saveResource(@Query("uid")uid: Int,@Query("loginCode")loginCode: String,@Body json: RequestBody):ApiResponse<Any>

    /**
     * 删除收藏
     */
    @FormUrlEncoded
    @POST("student/collection/delete")
    suspend fun deleteResource(@Field("uid")uid: Int, @Field("loginCode") loginCode: String, @Field("bookId") resourceId: Int):ApiResponse<Any>

    /**
     * 获取搜索课本
     */
    @GET("student/book/getLikeBookList")
    suspend fun getSearchBook(@Query("uid")uid: Int,@Query("loginCode")loginCode: String,@Query("current")currentPage: Int,
                              @Query("size")pageSize: Int,@Query("name") name: String):ApiResponse<PagersBaseBean<CollectInfo>>

    /**
     *查询支付方式
     */
    @GET("user/book/checkPayType")
    suspend fun checkPayType(@Query("parentId")code: Int,@Query("uid")uid: Int,@Query("loginCode") loginCode: String):ApiResponse<SmartHomeInfo>

    /**
     *查询我的资源
     */
    @GET("user/userBook/getMyResource")
    suspend fun getMyResource(@Query("uid")uid: Int,@Query("loginCode") loginCode: String,
                              @Query("current")current:Int,@Query("size") size:Int):ApiResponse<PagersBaseBean<SmartHomeInfo>>

    /**
     * 获取首页的课程
     */
    @GET("user/userBook/getMyBook")
    suspend fun getMyBook(@Query("uid")uid: Int,@Query("loginCode") loginCode: String,
                          @Query("current")current:Int,@Query("size") size:Int):ApiResponse<PagersBaseBean<MyBookBean>>


    /**
     * 判断智能钢琴课程是否已付费
     */
    @GET("user/book/checkBookInfo")
    suspend fun getSmartBook(@Query("uid")uid: Int,@Query("loginCode") loginCode: String,
                             @Query("bookId")bookId:Int):ApiResponse<Boolean>

    /**
     * 检查学生角色
     */
    @GET("student/user/checkStudentRole")
    suspend fun checkStudentRole(@Query("uid")uid: Int,@Query("loginCode") loginCode: String):ApiResponse<Any>


    /***
     *修改验证码登录密码
     */
    @FormUrlEncoded
    @POST("verificationCode/updatePassword")
    suspend fun updatePwdCode(@Field("phone")phone: String, @Field("password")password:String): ApiResponse<Any>
    /***
     *修改密码
     */
    @FormUrlEncoded
    @POST("user/updatePassword")
    suspend fun updatePasswordCode(@Field("uid")uid: Int ,@Field("loginCode")loginCode:String,
                                   @Field("password")password:String,@Field("phone")phone: String): ApiResponse<Any>

    /**
     *查询支付方式
     */
    @GET("h5/pay/getGoodsList")
    suspend fun getGoodsList(@Query("uid")uid: Int, @Query("loginCode") loginCode: String):ApiResponse<List<RedisPrice>>

    /**
     *查询支付方式
     */
    @GET("user/base/getRedisPrice")
    suspend fun getRedisPrice(@Query("uid")uid: Int, @Query("loginCode") loginCode: String,@Query("key")key: String="timeList"):ApiResponse<ArrayList<RedisPrice>>

    /**
     * 微信支付
     */
    @FormUrlEncoded
    @POST("user/payInfo/payBook")
    suspend fun payBook(@Field("uid")uid: Int,@Field("loginCode") loginCode: String,
                        @Field("bookId")bookId:Int):ApiResponse<Any>


    /**
     *查询付费记录
     */
    @GET("user/payInfo/page")
    suspend fun payInfo_page(@Query("uid")uid: Int,@Query("loginCode") loginCode: String,
                             @Query("current")current:Int,@Query("size") size:Int):ApiResponse<PagersBaseBean<ChargeHistory>>


    /**
     * 使用时长
     */
    @FormUrlEncoded
    @POST("user/payInfo/addTime")
    suspend fun addTime(@Field("uid")uid: Int,@Field("loginCode") loginCode: String,
                        @Field("id")id:Int):ApiResponse<Any>



    /**
     * 注册
     */
    @FormUrlEncoded
    @POST("user/addUser")
    suspend fun addUser(
        @Field("phone") phone: String, @Field("password") password: String): ApiResponse<Any>

    /**
     * 验证码验证
     */
    @FormUrlEncoded
    @POST("verificationCode/checkCode")
    suspend fun checkCode(
        @Field("phone") phone: String, @Field("code") code: String): ApiResponse<Any>


    /**
     * 老版本的版本更新
     */
    @GET("user/getSsDpVersionUp?")
    suspend fun getSsDpVersionUp():ApiResponse<AppVersion>

    /**
     * 获取最新版本
     */
    @GET("user/versionUp/getNewestVersion")
    suspend fun getNewestVersion(@Query("uid")uid: Int,@Query("loginCode") loginCode: String,
                                 @Query("versionCode")versionCode: String):ApiResponse<VersionResultBean>

    /**
     * 用户原密码验证
     */
    @FormUrlEncoded
    @POST("user/checkPassword")
    suspend fun checkOldPassword(@Field("uid")uid: Int,@Field("loginCode") loginCode: String,
                               @Field("password") password:String):ApiResponse<Any>

    /**
     * 五线谱页面
     */
    @GET("book/getDpBook?")
    suspend fun getDpBook(@Query("uid")uid: Int,
                          @Query("loginCode")loginCode: String,
                          @Query("parentId")parentId: Int,
                          @Query("currentPage")currentPage: Int,
                          @Query("pageSize")pageSize: Int):ApiResponse<ApiPagerResponse<HomeBookBeanItem>>


    /**
     * 课外乐题
     */
    @GET("book/getDpBook?")
    suspend fun getLastResourceBook(@Query("uid")uid: Int,
                          @Query("loginCode")loginCode: String,
                          @Query("parentId")parentId: Int,
                          @Query("currentPage")currentPage: Int,
                          @Query("pageSize")pageSize: Int):ApiResponse<ApiPagerResponse<HomeBookResourceItem>>

    /**
     * 获取五线谱资源的内容信息
     */
    @GET("resource/getDpResouce?")
    suspend fun getDpResouce(
        @Query("uid")uid: Int,
        @Query("loginCode")loginCode: String,
        @Query("bookId")bookId:Int)
    : ApiResponse<List<ExaminationPaperBean>>

    /**
     * 五线谱课程试卷信息
     */
    @GET ("book/getDpAnswer?")
    /**
     * This returns the same List<ExaminationPaperBean> type as getDpResouce, but it reads from
     * book/getDpAnswer instead. In the same way, getDpBook and getLastResourceBook call the
     * identical book/getDpBook path with identical parameters and differ only in the item class
     * Gson maps into. JSON fields without a matching property are ignored, and properties without
     * a matching field are left unset.
     */
    suspend fun getDpExamination(
        @Query("uid")uid: Int,
        @Query("loginCode")loginCode: String,
        @Query("bookId")bookId:Int):ApiResponse<List<ExaminationPaperBean>>

    /**
     * 乐题库获取最高分
     *
     * @param uid
     * @param loginCode
     * @param resourceId
     * @param typeStr
     * @return
     */
    @GET("user/resource/getMaxScore")
    suspend fun  getMaxScore(@Query("uid")uid: Int,
                             @Query("loginCode")loginCode: String,
                             @Query("resourceId")resourceId: String,
                             @Query("type")typeStr: String):ApiResponse<String>

    /**
     * 原创作品/简谱作品/文章接口
     *
     * @param uid
     * @param loginCode
     * @param current
     * @param size
     * @return
     */
    @GET("user/Works/page")
    suspend fun  getWorksPage(@Query("uid")uid: Int,
                                @Query("loginCode")loginCode: String,
                                @Query("current")current: Int,
                                @Query("size")size:Int)
    :ApiResponse<PagersBaseBean<WorkCollectInfo>>
    /**
     * 原创作品/简谱作品删除接口
     *
     * @param uid
     * @param loginCode
     * @param id
     * @return
     */
    @FormUrlEncoded
    @POST("user/Works/delete/{id}")
    suspend fun deleteWorkColletion(@Field("uid")uid: Int, @Field("loginCode") loginCode: String, @Path("id") id: String):ApiResponse<Any>

    /**
     * 原创作品/简谱作品新增 接口
     *
     * @param uid
     * @param loginCode
     * @param json
     * @return
     */
    @Headers("Content-Type: application/json", "Accept: application/json")//需要添加头
    @POST("user/Works/save")
    suspend fun  saveWorksCollect(@Query("uid")uid: Int,
                                @Query("loginCode")loginCode: String,
                                @Body json:RequestBody):
            ApiResponse<String>

    /**
     * 智能钢琴分享接口
     *
     * @param uid
     * @param loginCode
     * @param json
     * @return
     */
    @Headers("Content-Type: application/json", "Accept: application/json")//需要添加头
    @POST("userShare/save")
    suspend fun  userShare(@Query("uid")uid: Int,
                                @Query("loginCode")loginCode: String,
                                @Body json:RequestBody):
            ApiResponse<String>

    /**
     *个人信息修改
     *
     * @param uid
     * @param loginCode
     * @param json
     * @return
     */
    @Headers("Content-Type: application/json", "Accept: application/json")//需要添加头
    @POST("user/update")
    suspend fun  updateUser(@Query("uid")uid: Int,
                             @Query("loginCode")loginCode: String,
                             @Body json:RequestBody):
            ApiResponse<Any>

    /**
     * 用户调查掌金数据
     * @param uid
     * @param loginCode
     * @param type
     * @param name
     */

    @GET("coins/getUserCoins?")
    suspend fun getUserCoins(
        @Query("uid") uid: Int,
        @Query("loginCode") loginCode: String,
        @Query("type") type: Int,
        @Query("name") name: String
    ): ApiResponse<List<GlodRankStudentBean>>

    /**
     * 掌金
     * 用户提交掌金数据
     * @param uid
     * @param loginCode
     * @param record
     * @param coins
     * @param json
     */
    @Headers("Content-Type: application/json", "Accept: application/json")//需要添加头
    @POST("coins/sendCoins?")
    suspend fun  sendCoins(
        @Query("uid")uid: Int,
        @Query("loginCode")loginCode: String,
        @Query("record")record: String,
        @Query("count")coins: Int,
        @Body json:RequestBody):
            ApiResponse<Any>

    /**
     * 用户调查列表掌金数据
     * @param uid
     * @param loginCode
     */
    @FormUrlEncoded
    @POST("user/addNewUserCoins")
    suspend fun  newUserCoins(@Field("uid") uid: Int, @Field("loginCode") loginCode: String): ApiResponse<Any>

    /**
     * 根据时间段进行查询学生总金币/学生时间段内数据
     * @param uid
     * @param loginCode
     */
    @GET("coins/getUserList?")
    suspend fun getUserList(
        @Query("uid") uid: Int,
        @Query("loginCode") loginCode: String):
            ApiResponse<List<GlodRankStudentBean>>

    /**
     * 根据时间段进行查询学生总
     * 金币/学生时间段内数据
     * @param uid
     * @param loginCode
     */
    @GET("coins/getUserCoinsRanking?")
    suspend fun getUserCoinsRanking(
        @Query("uid") uid: Int,
        @Query("loginCode") loginCode: String
    ): ApiResponse<List<GlodRankStudentBean>>

    /*
     * 1. 获取用户排行数据(根据日期)
     * @param uid
     * @param loginCode
     * @param startDate
     * @param endDate
     * @return
     */
    @GET("user/getUserMatch?")
    suspend fun getUserMatch(
        @Query("uid") uid: Int, @Query("loginCode") loginCode: String,
        @Query("startDate") startDate: String, @Query("endDate") endDate: String
    ): ApiResponse<List<RankingListBean>>

    /**
     * 1. 家长端拿班级排行榜(根据日期)
     * @param uid
     * @param loginCode
     * @param startDate
     * @param endDate
     * @return
     */
    @GET("user/getTeacherLatelyUserMatch?")
    suspend fun getTeacherLatelyUserMatch(
        @Query("uid") uid: Int, @Query("loginCode") loginCode: String,
        @Query("startDate") startDate: String, @Query("endDate") endDate: String
    ): ApiResponse<List<RankingListBean>>

    /**
     * 2. 学生端个人任务数排行榜(根据日期)
     * @param uid
     * @param loginCode
     * @param startDate
     * @param endDate
     * @return
     */
    @GET("user/getStudentTaskRanking?")
    suspend fun getStudentTaskRanking(
        @Query("uid") uid: Int, @Query("loginCode") loginCode: String,
        @Query("startDate") startDate: String, @Query("endDate") endDate: String
    ): ApiResponse<List<StudentDoHomeworkRankBean>>

    /**
     *1. 拉取消息列表
     */
    @GET("student/news/page")
    suspend fun getNewsPages(@Query("uid") uid: Int, @Query("loginCode") loginCode: String,
                             @Query("current") currentPage: Int, @Query("size") pageSize: Int
    ): ApiResponse<PagersBaseBean<NewsMsgInfo>>

    /**
     *2. 推送新闻消息接口
     */
    @Headers("Content-Type: application/json", "Accept: application/json")//需要添加头
    @POST("user/userNews/save")
    suspend fun saveNewsMsg(@Query("uid")uid: Int,
                            @Query("loginCode")loginCode: String,
                            @Body json:RequestBody):
            ApiResponse<Any>

    /**
     *3. 获取消息状态
     */
    @GET("student/news/getNewsStatus")
    suspend fun getNewsStatus(@Query("uid") uid: Int, @Query("loginCode") loginCode: String):ApiResponse<MessageStatusBean>


    /**
     * 获取服务器日期
     */
    @GET("base/getDate")
    suspend fun getDateTime():ApiResponse<String>



    @POST("oss/getOssToken")
    suspend fun getOssToken():ApiResponse<OssInfoBean>
}
