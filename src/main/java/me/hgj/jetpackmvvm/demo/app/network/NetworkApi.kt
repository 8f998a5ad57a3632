/*
 * Builds the Retrofit implementations of ApiService. The backend address comes from a system
 * property, with a default when it is unset. Three lazily created service values each ask the
 * shared NetworkApi singleton for an implementation. The overrides add a disk cache, persistent
 * cookies, two interceptors, timeouts and a Gson converter.
 */
package me.hgj.jetpackmvvm.demo.app.network

import com.franmontiel.persistentcookiejar.PersistentCookieJar
import com.franmontiel.persistentcookiejar.cache.SetCookieCache
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor
import com.google.gson.GsonBuilder

import java.io.File
import java.util.concurrent.TimeUnit

import kotlin.LazyThreadSafetyMode

import me.hgj.jetpackmvvm.base.appContext
import me.hgj.jetpackmvvm.network.BaseNetworkApi
import me.hgj.jetpackmvvm.network.interceptor.logging.LogInterceptor

import okhttp3.Cache
import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * 后端地址是启动时读的设置：Java 系统属性 stugroup.base_url，没设时用下面的默认地址；
 * 三个地址都取它（本地调试地址也是，不再写死局域网 IP）
 */
val BASE_URL: String = System.getProperty("stugroup.base_url") ?: "http://www.api-server.example/stu/"
val BASE_URL_LOCAL: String = BASE_URL
val BASE_URL_BUG: String = BASE_URL

/** H5 支付页：设了 stugroup.base_url 时在它的主机上的 path，没设时是代码自己的地址 own */
fun payPageUrl(path: String, own: String): String =
    System.getProperty("stugroup.base_url")?.let { java.net.URI(it).resolve(path).toString() } ?: own

/**
 * The service is created on first access only. SYNCHRONIZED makes concurrent first callers wait
 * for a single getApi call. apiBugService and apiLocalService pass the same URL, because both
 * aliases equal BASE_URL.
 */
val apiService:ApiService by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
    NetworkApi.INSTANCE.getApi(ApiService::class.java, BASE_URL)
}

val apiBugService:ApiService by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
    NetworkApi.INSTANCE.getApi(ApiService::class.java, BASE_URL_BUG)
}

val apiLocalService:ApiService by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
    NetworkApi.INSTANCE.getApi(ApiService::class.java, BASE_URL_LOCAL)
}

class NetworkApi : BaseNetworkApi() {

    companion object {
        val INSTANCE: NetworkApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { NetworkApi() }
    }

    override fun setHttpClientBuilder(builder: OkHttpClient.Builder): OkHttpClient.Builder {
        // 10MB 缓存，并添加Cookies自动持久化
        builder.cache(Cache(File(appContext.cacheDir, "cxk_cache"), 10 * 1024 * 1024))
        builder.cookieJar(cookieJar)
        // OkHttp runs application interceptors in the order they are added. LogInterceptor
        // therefore sees the request after MyHeadInterceptor has changed it.
        builder.addInterceptor(MyHeadInterceptor())
        builder.addInterceptor(LogInterceptor())
        builder.connectTimeout(10, TimeUnit.SECONDS)
        // These limits apply to each socket read or write, not to the whole call. A slow but
        // steady response can therefore take longer than five seconds in total.
        builder.readTimeout(5, TimeUnit.SECONDS)
        builder.writeTimeout(5, TimeUnit.SECONDS)


        return builder
    }

    override fun setRetrofitBuilder(builder: Retrofit.Builder): Retrofit.Builder {
        builder.addConverterFactory(GsonConverterFactory.create(GsonBuilder().create()))
        return builder
    }


    val cookieJar: PersistentCookieJar by lazy {
        PersistentCookieJar(SetCookieCache(), SharedPrefsCookiePersistor(appContext))
    }
}
