package me.hgj.jetpackmvvm.demo.app.network

import kotlin.LazyThreadSafetyMode

const val BASE_URL = "http://www.api-server.example/stu/"
const val BASE_URL_LOCAL = "http://192.168.1.30:7080/"
const val BASE_URL_BUG = "http://www.api-server.example/stu/"

val apiService:ApiService by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
    NetworkApi.INSTANCE.getApi(ApiService::class.java, BASE_URL)
}

val apiBugService:ApiService by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
    NetworkApi.INSTANCE.getApi(ApiService::class.java, BASE_URL_BUG)
}

val apiLocalService:ApiService by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
    NetworkApi.INSTANCE.getApi(ApiService::class.java, BASE_URL_LOCAL)
}
