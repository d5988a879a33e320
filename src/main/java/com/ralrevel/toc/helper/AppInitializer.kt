/*
 * Starts the app's SDKs in a fixed order through init, taking the application from
 * Car300Application.getInstance() at each step. Crash reporting comes first, then push/share, the
 * IM and ad SDKs in the main process only, and the X5 web core, analytics and maps in every
 * process that calls init. Analytics setup ends by identifying the current user, which
 * reportUserProperties can also do on its own.
 */
package com.ralrevel.toc.helper

import android.content.Context
import android.util.Log
import app.extensions.PrefUtil
import app.extensions.choose

import app.extensions.isNotEmptyText

import com.privetor.activity.AppConfig
import com.privetor.util.AppUtils
import com.privetor.application.Car300Application
import com.ralrevel.toc.application.d.PushShareLauncher
import com.ralrevel.toc.module.baidumap.utils.MapInitializer
import com.ralrevel.toc.module.im.ImHelper
import com.fighter.loader.ReaperAdSDK
import com.fighter.loader.ReaperCustomController
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.smtt.sdk.QbSdk
import java.util.HashMap

object AppInitializer {

    fun init() {
        // Runs first so crash reporting is set up before the other SDKs start.
        initCrashReport()
        val app = Car300Application.getInstance()
        PushShareLauncher.initUmeng(app)
        // Other processes skip ImHelper and the ad SDK.
        if (AppUtils.isMainProcess(app)) {
            ImHelper.init(app)
            initReaperAd(app)
        }
        initX5()
        initZhugeAnalysis()
        initBaiduMap()
    }

    private fun initBaiduMap() {
        MapInitializer.init(Car300Application.getInstance())
    }

    private fun initCrashReport() {
        val context = Car300Application.getInstance()
        CrashReport.setIsDevelopmentDevice(context, false)
        CrashReport.putUserData(context, "userCommonId", PrefUtil.getString(context, "commonId"))
        CrashReport.putUserData(context, "userDeviceId", DeviceIdHelper.getDeviceId(context))
        val strategy = CrashReport.UserStrategy(context)
        // Crash reports are uploaded only from the main process.
        strategy.setUploadProcess(AppUtils.isMainProcess(context))
        strategy.setAppChannel(context.channelId)
        // A test channel selects the first app ID and enables debug mode; any other channel
        // selects the second ID with debug off.
        CrashReport.initCrashReport(
            context,
            choose(context.isTestChannel, "YOUR_BUGLY_APP_ID_1", "YOUR_BUGLY_APP_ID_2"),
            context.isTestChannel,
            strategy
        )
    }

    private fun initReaperAd(context: Context) {
        if ("partnerapp" == AppConfig.appScheme) {
            return
        }
        // With personalised push off, the ad SDK is denied location, phone state, Wi‑Fi state,
        // external writes, OAID and the app list, all set before ReaperAdSDK.init below.
        if (!AppPrefs.PushPrefs.isPersonalizedPush()) {
            ReaperCustomController.setCanUseLocation(false)
            ReaperCustomController.setCanUsePhoneState(false)
            ReaperCustomController.setCanUseWifiState(false)
            ReaperCustomController.setCanUseWriteExternal(false)
            ReaperCustomController.setCanUseOaid(false)
            ReaperCustomController.setCanUseAppList(false)
        }
        ReaperAdSDK.init(context, AppConfig.reserved, AppConfig.reserved2)
    }

    private fun initX5() {
        QbSdk.setDownloadWithoutWifi(true)
        // Pre-initialises X5 only when its core is not yet initialised; the callback only logs the
        // view init result.
        if (!QbSdk.isTbsCoreInited()) {
            val callback: QbSdk.PreInitCallback = object : QbSdk.PreInitCallback {
                override fun onViewInitFinished(success: Boolean) {
                    Log.i("Car300Application", "X5内核加载: $success")
                }

                override fun onCoreInitFinished() {}
            }
            QbSdk.initX5Environment(Car300Application.getInstance(), callback)
        }
    }

    @JvmStatic
    fun initZhugeAnalysis() {
        if (AppConfig.isEnabled) {
            return
        }
        val context = Car300Application.getInstance()
        if (context.isTestChannel) {
            com.zhuge.analysis.stat.ZhugeSDK.getInstance().openDebug()
        }
        val config = com.zhuge.analysis.stat.ZhugeParam.Builder().appChannel(context.channelId).appKey(AppConfig.analyticsKey).build()
        com.zhuge.analysis.stat.ZhugeSDK.getInstance().init(context, config)
        reportUserProperties()
    }

    @JvmStatic
    fun reportUserProperties() {
        val context = Car300Application.getInstance()
        // Prefers zhugeId, falling back to userName; if both are empty, identify is skipped. With
        // an empty zhugeId and userName "abc", identify gets id and name "abc".
        var userId = CurrentUser.zhugeId
        if (!userId.isNotEmptyText()) {
            userId = CurrentUser.userName
        }
        if (userId.isNotEmptyText()) {
            val properties: HashMap<String, Any> = HashMap()
            properties["name"] = userId
            com.zhuge.analysis.stat.ZhugeSDK.getInstance().identify(context, userId, properties)
        }
    }
}
