/*
 * Persists login state, the user record, flags and small values in MMKV key-value stores. Each
 * call opens its store by ID and reads or writes one key, so no state is held in memory here. Most
 * keys live in the Constants.APP_TAG store. Search history uses the Constants.CACHE_TAG store, and
 * the policy flag uses the store named "app". setUserSmart keeps the login flag in step with the
 * stored user.
 */
package me.hgj.jetpackmvvm.demo.app.util

import android.text.TextUtils
import com.sysavan.stugroup.data.bean.LoginInfo
import com.sysavan.stugroup.util.Constants
import com.google.gson.Gson
import com.tencent.mmkv.MMKV
import me.hgj.jetpackmvvm.util.LogUtils

object CacheUtil {

    fun setAccountAndPassword(acc:String,pass:String){
        // Stores both values as plain strings under fixed keys. getAccount and getPassword return
        // "" when nothing is stored.
        val mmkv = MMKV.mmkvWithID(Constants.APP_TAG)
        mmkv.encode("account", acc)
        mmkv.encode("password", pass)
    }

    fun getAccount(): String {
        val mmkv = MMKV.mmkvWithID(Constants.APP_TAG)
        return mmkv.decodeString("account") ?: ""
    }

    fun getPassword(): String {
        val mmkv = MMKV.mmkvWithID(Constants.APP_TAG)
        return mmkv.decodeString("password") ?: ""
    }

    fun isLogin(): Boolean {
        val mmkv = MMKV.mmkvWithID(Constants.APP_TAG)
        return mmkv.decodeBool("login", false)
    }

    fun setIsLogin(isLogin: Boolean){
        val mmkv = MMKV.mmkvWithID(Constants.APP_TAG)
        mmkv.encode("login", isLogin)
    }

    fun isFirst(): Boolean {
        // Defaults to true, so a fresh install counts as a first launch until setFirst(false) is
        // called. The setters return MMKV's write result.
        val mmkv = MMKV.mmkvWithID(Constants.APP_TAG)
        return mmkv.decodeBool(Constants.FIRST_TAG, true)
    }

    fun setFirst(first: Boolean): Boolean {
        val mmkv = MMKV.mmkvWithID(Constants.APP_TAG)
        return mmkv.encode(Constants.FIRST_TAG, first)
    }

    fun isNeedTop(): Boolean {
        val mmkv = MMKV.mmkvWithID(Constants.APP_TAG)
        return mmkv.decodeBool("top", true)
    }

    fun setIsNeedTop(isNeedTop:Boolean): Boolean {
        val mmkv = MMKV.mmkvWithID(Constants.APP_TAG)
        return mmkv.encode("top", isNeedTop)
    }

    fun getSearchHistoryData(): String {
        // Uses the same HISTORY_TAG key as getHistory but in the CACHE_TAG store, so the two are
        // separate values unless both IDs are equal.
        val mmkv = MMKV.mmkvWithID(Constants.CACHE_TAG)
        return mmkv.decodeString(Constants.HISTORY_TAG) ?: ""
    }

    fun setSearchHistoryData(searchResponseStr: String) {
        val mmkv = MMKV.mmkvWithID(Constants.CACHE_TAG)
        mmkv.encode(Constants.HISTORY_TAG, searchResponseStr)
    }

    /**
     * 取出用户信息
     *
     * @return userResponse
     */
    fun getUserSmart(): LoginInfo? {
        val mmkv = MMKV.mmkvWithID(Constants.APP_TAG)
        val jsonString = mmkv.decodeString(Constants.USER_TAG)
        // A missing key, or the empty string written by setUserSmart(null), gives null. Otherwise
        // Gson parses the JSON into LoginInfo.
        return if (TextUtils.isEmpty(jsonString))
            null
        else
            Gson().fromJson(jsonString,LoginInfo::class.java)
    }

    /**
     * 存储用户信息
     *
     * @param userResponse userResponse
     */
    fun setUserSmart(userResponse: LoginInfo?) {
        val mmkv = MMKV.mmkvWithID(Constants.APP_TAG)
        // Null logs out: the record is blanked rather than removed, and the login flag is set to
        // false. A non-null user is saved as JSON and the flag is set to true.
        if (userResponse == null) {
            mmkv.encode(Constants.USER_TAG, "")
            setIsLogin(false)
        } else {
            val userInfo = Gson().toJson(userResponse)
            LogUtils.e("user info saved")
            mmkv.encode(Constants.USER_TAG, userInfo)
            setIsLogin(true)
        }
    }

    fun setHistory(historyList: String): Boolean {
        val mmkv = MMKV.mmkvWithID(Constants.APP_TAG)
        return mmkv.encode(Constants.HISTORY_TAG, historyList)
    }

    fun getHistory(): String {
        val mmkv = MMKV.mmkvWithID(Constants.APP_TAG)
        return mmkv.decodeString(Constants.HISTORY_TAG) ?: ""
    }

    fun setExpireDate(dateString: String): Boolean {
        // The date is kept as the caller's string, unparsed. getExpireDateString returns null when
        // none is stored.
        val mmkv = MMKV.mmkvWithID(Constants.APP_TAG)
        return mmkv.encode(Constants.EXPIRE_TAG, dateString)
    }

    fun getExpireDateString(): String? {
        val mmkv = MMKV.mmkvWithID(Constants.APP_TAG)
        return mmkv.decodeString(Constants.EXPIRE_TAG)
    }

    fun setHaveSelectDuration(): Boolean {
        // Only ever writes true. Only clearSaveData, or setBooleanCache with the same key, resets
        // it.
        val mmkv = MMKV.mmkvWithID(Constants.APP_TAG)
        return mmkv.encode(Constants.SELECT_DURATION_TAG, true)
    }

    fun getSelectDuration(): Boolean {
        val mmkv = MMKV.mmkvWithID(Constants.APP_TAG)
        return mmkv.decodeBool(Constants.SELECT_DURATION_TAG, false)
    }

    fun setAlertLast(flag:Boolean): Boolean {
        val mmkv = MMKV.mmkvWithID(Constants.APP_TAG)
        return mmkv.encode("alert_last", flag)
    }

    fun getAlertLast(): Boolean {
        val mmkv = MMKV.mmkvWithID(Constants.APP_TAG)
        return mmkv.decodeBool("alert_last", false)
    }

    /**
     * 清除所有存储
     *
     */
    fun clearSaveData() {
        // Wipes every key in the APP_TAG store, including the user record, the login flag and the
        // account. Stores opened with other IDs are left as they are.
        val mmkv = MMKV.mmkvWithID(Constants.APP_TAG)
        mmkv.clearAll()
    }

    /**
     * Boolean 类型缓存
     * @param nameStr String
     * @param value Boolean
     * @return Boolean
     */
    fun setBooleanCache(nameStr: String, value: Boolean): Boolean {
        // These generic accessors share the APP_TAG store's keys with the named methods above, so
        // a name such as "login" reads or overwrites the same value.
        return MMKV.mmkvWithID(Constants.APP_TAG).encode(nameStr, value)
    }

    /**
     * 获取Boolean类型缓存
     *
     * @param nameStr String
     * @return Boolean
     */
    fun getBooleanCache(nameStr: String,defaultValue:Boolean = false): Boolean {
        return MMKV.mmkvWithID(Constants.APP_TAG).decodeBool(nameStr, defaultValue)
    }

    /**
     * String类型数据
     *
     * @param nameStr String
     * @param value String
     * @return Boolean
     */
    fun setStringCache(nameStr: String, value: String): Boolean {
        return MMKV.mmkvWithID(Constants.APP_TAG).encode(nameStr, value)
    }

    /**
     * 获取String类型缓存
     *
     * @param nameStr String
     * @return String
     */
    fun getStringCache(nameStr: String): String {
        return MMKV.mmkvWithID(Constants.APP_TAG).decodeString(nameStr) ?: ""
    }

    /**
     * Int类型数据
     *
     * @param nameStr String
     * @param value Int
     * @return Boolean
     */
    fun setIntCache(nameStr: String, value: Int): Boolean {
        return MMKV.mmkvWithID(Constants.APP_TAG).encode(nameStr, value)
    }

    /**
     * 获取int类型缓存
     * @param nameStr String
     * @param defalueValue Int
     * @return Int
     */
    fun getIntCache(nameStr: String,defalueValue: Int = -1): Int {
        // Returns -1 for a missing key unless another default is given.
        return MMKV.mmkvWithID(Constants.APP_TAG).decodeInt(nameStr, defalueValue)
    }

    fun getIsAgreePolicy(): Boolean {
        // Kept in the store named "app", which clearSaveData leaves alone unless Constants.APP_TAG
        // has that value.
        return MMKV.mmkvWithID("app").decodeBool("agree_policy", false)
    }

    fun setAgreePolicy(first: Boolean): Boolean {
        return MMKV.mmkvWithID("app").encode("agree_policy", first)
    }
}
