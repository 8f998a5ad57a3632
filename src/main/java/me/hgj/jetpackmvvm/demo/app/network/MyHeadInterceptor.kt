package me.hgj.jetpackmvvm.demo.app.network

import com.sysavan.stugroup.BuildConfig
import okhttp3.Interceptor
import okhttp3.Response

/**
 * 给每个请求加上公共请求头（接受 JSON、客户端版本）；登录信息走请求参数，不在请求头里
 */
class MyHeadInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request().newBuilder()
            .header("Accept", "application/json")
            .header("appVersion", BuildConfig.VERSION_NAME)
            .build()
        return chain.proceed(request)
    }
}
