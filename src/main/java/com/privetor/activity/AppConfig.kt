/*
 * Exposes one set of configuration values to the whole app. The object builds a single
 * AppConfigImpl as its source and copies each string from it once, when the object is first
 * initialized. Because the fields are @JvmField on an object, Java reads them as plain static
 * fields. isEnabled and vestChannelOf instead ask the source on every call.
 */
package com.privetor.activity

/**
 *
 * 聚合常量配置
 *
 */
object AppConfig {
    /**
     * Every field below is read from this instance only during object initialization, so changing
     * the implementation class changes them all.
     */
    private val source: AppConfigSource = AppConfigImpl()

    @JvmField val productId: String = source.productId
    @JvmField val versionName: String = source.versionName

    @JvmField val appScheme: String = source.appScheme
    @JvmField val platformId: String = source.platformId
    @JvmField val analyticsKey: String = source.analyticsKey
    @JvmField val secretKey: String = source.secretKey
    @JvmField val wxAppId: String = source.wxAppId
    @JvmField val signKey: String = source.signKey
    @JvmField val extraTag: String = source.extraTag
    @JvmField val channelCode: String = source.channelCode
    @JvmField val pushKey: String = source.pushKey
    @JvmField val sdkKey: String = source.sdkKey
    @JvmField val qqAppId: String = source.qqAppId
    @JvmField val mapKey: String = source.mapKey
    @JvmField val reserved: String = source.reserved
    @JvmField val reserved2: String = source.reserved2
    @JvmField val reserved3: String = source.reserved3

    val isEnabled: Boolean
        get() = source.isEnabled

    /**
     * Returns the source's channel string for the evaluate case or the normal case.
     */
    @JvmStatic fun vestChannelOf(isEvaluate: Boolean) = source.getVestChannel(isEvaluate)
}
