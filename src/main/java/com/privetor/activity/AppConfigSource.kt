/*
 * Declares every value AppConfig reads, so a single implementing class supplies all the strings
 * plus the channel choice.
 */
package com.privetor.activity

/**
 *
 * 聚合常量配置接口
 *
 */
interface AppConfigSource {

    /**
     * These compile-time constants can be read as AppConfigSource.DEFAULT_SCHEME and so on,
     * without an instance.
     */
    companion object Constants {
        const val DEFAULT_SCHEME = "zhimaiwang"

        const val BRANCH_CSB = "csb"
        const val BRANCH_MASTER = "master"
    }

    val versionName: String // 版本名称

    val productId: String // 产品标识
    val appScheme: String // app默认协议
    val platformId: String // 平台app id
    val secretKey: String // Server Secret Key
    val wxAppId: String // 微信 appId
    val signKey: String // API Sign Key
    val analyticsKey: String

    val extraTag: String // 附加标识
    /**
     * Implementations that don't override this report false.
     */
    val isEnabled: Boolean
        get() = false

    fun getVestChannel(isEvaluate: Boolean): String

    val pushKey: String
    val sdkKey: String
    val channelCode: String
    val reserved: String
    val reserved2: String
    val reserved3: String

    val mapKey: String
    val qqAppId: String

}
