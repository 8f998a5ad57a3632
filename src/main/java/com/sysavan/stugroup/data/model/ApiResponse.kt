/*
 * Maps the server's error, message and resultData onto BaseResponse; error 0 means success.
 */
package com.sysavan.stugroup.data.model

import me.hgj.jetpackmvvm.demo.app.util.CacheUtil
import me.hgj.jetpackmvvm.network.BaseResponse

// 不管成功与否都返回error,message,resultData；error为-1时视为未登录
data class ApiResponse<T>(val error: Int, val message: String, val resultData: T) : BaseResponse<T>() {
    override fun isSucces() = if (error==-1){
        // Error -1 marks the user logged out in the cache each time this check runs.
        CacheUtil.setIsLogin(false)
        false
    }else{
        error== 0
    }


    override fun getResponseCode() = error
    override fun getResponseData() = resultData
    override fun getResponseMsg() = message
}
