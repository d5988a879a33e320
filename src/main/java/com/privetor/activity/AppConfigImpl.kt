/*
 * Supplies the concrete values behind AppConfigSource. Identifiers, keys and the scheme are fixed
 * literals, and getVestChannel chooses between two channel strings.
 */
package com.privetor.activity

/**
 *
 * 聚合常量配置实现类
 *
 */
class AppConfigImpl : AppConfigSource {
    /**
     * Returns the evaluate-variant string when isEvaluate is true, and the plain one otherwise.
     */
    override fun getVestChannel(isEvaluate: Boolean) =
            if (isEvaluate) "android_vest_zhimai_eval" else "android_vest_zhimai"

    /**
     * Overrides the interface default of false, so AppConfig.isEnabled reports true.
     */
    override val isEnabled = true

    override val productId = "android_evaluate" // 产品标识
    override val versionName = "3.0.1" // 版本名称
    override val platformId = "2"
    override val appScheme = "zhimaiwang"
    override val wxAppId = "YOUR_WECHAT_APP_ID"     // 微信 appId
    override val analyticsKey = "YOUR_ANALYTICS_KEY"
    override val secretKey = "YOUR_SERVER_SECRET_KEY"     // Server Secret Key
    override val signKey = "YOUR_API_SIGN_KEY"     // API Sign Key

    /**
     * Left empty, like the push, sdk, channel and reserved values below. AppConfig copies them
     * unchanged.
     */
    override val extraTag = "" // 附加标识

    override val pushKey: String = ""
    override val sdkKey: String = ""
    override val channelCode: String = ""
    override val reserved: String = ""
    override val reserved2: String = ""
    override val reserved3: String = ""
    override val mapKey = "YOUR_MAP_KEY"

    override val qqAppId = "YOUR_QQ_APP_ID"
}
