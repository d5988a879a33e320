/*
 * Constructing the client copies the base URL, parameter mapper, OkHttpClient, interceptors and
 * tag into RetrofitManager. start then calls RetrofitManager.initialize, so it must be called
 * after construction.
 */
package com.privetor.retrofit

import com.privetor.retrofit.callback.ParamMapper

import okhttp3.Interceptor
import okhttp3.OkHttpClient

/**
 *  RetrofitManager初始化类
 *
 * @param baseUrl 地址
 * @param paramMapper 参数转换
 * @param interceptors 网络拦截器
 * @param client OkHttpClient对象
 */
class RetrofitClient @JvmOverloads constructor(
    baseUrl: String,
    paramMapper: ParamMapper? = null,
    interceptors: List<Interceptor>? = null,
    client: OkHttpClient? = null,
    tag: String? = null
) {

    init {
        RetrofitManager.setBaseUrl(baseUrl)
        RetrofitManager.setParamMapper(paramMapper)
        RetrofitManager.setClient(client)
        RetrofitManager.setInterceptors(interceptors)
        RetrofitManager.setTag(tag)
    }

    @JvmOverloads
    fun start(){
        // Runs after the init block, so all settings are already in place.
        RetrofitManager.initialize()
    }

}
