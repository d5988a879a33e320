package com.ralrevel.toc.helper

import android.content.Context
import android.util.Log
import app.extensions.PrefUtil
import app.extensions.common.util.choose
import app.extensions.common.util.isNotEmptyText
import com.privetor.activity.AppConfig
import com.privetor.util.AppUtils
import com.ralrevel.toc.application.Car300App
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
        // Crash reporting starts first, so failures in the SDK setup that follows can be reported.
        initCrashReport()
        val app = Car300App.getInstance()
        PushShareLauncher.initUmeng(app)
        // IM and the ad SDK start only in the main process. Every other step runs in each process
        // that calls init.
        if (AppUtils.isMainProcess(app)) {
            ImHelper.init(app)
            initReaperAd(app)
        }
        initX5()
        initZhugeAnalysis()
        initBaiduMap()
    }

    private fun initBaiduMap() {
        MapInitializer.init(Car300App.getInstance())
    }

    private fun initCrashReport() {
        val context = Car300App.getInstance()
        CrashReport.setIsDevelopmentDevice(context, false)
        CrashReport.putUserData(context, "userCommonId", PrefUtil.getString(context, "commonId"))
        CrashReport.putUserData(context, "userDeviceId", DeviceIdHelper.getDeviceId2(context))
        val strategy = CrashReport.UserStrategy(context)
        // Crash uploads are turned on only when this runs in the main process.
        strategy.setUploadProcess(AppUtils.isMainProcess(context))
        strategy.setAppChannel(context.channelId)
        // The test channel picks the first app ID and passes true as the debug flag.
        CrashReport.initCrashReport(
            context,
            choose(context.isTestChannel, "YOUR_BUGLY_APP_ID_1", "YOUR_BUGLY_APP_ID_2"),
            context.isTestChannel,
            strategy
        )
    }

    private fun initReaperAd(context: Context) {
        // Under the partnerapp scheme the ad SDK is never initialized.
        if ("partnerapp" == AppConfig.appScheme) {
            return
        }
        // Without personalized-push consent, these permissions are turned off before
        // ReaperAdSDK.init, so the SDK starts with them already off.
        if (!PushPrefs.Privacy.isPersonalizedPush) {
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
        // This allows the X5 core to download over mobile data.
        QbSdk.setDownloadWithoutWifi(true)
        // Environment setup is skipped when the core is already initialized.
        if (!QbSdk.isTbsCoreInited()) {
            val callback: QbSdk.PreInitCallback = object : QbSdk.PreInitCallback {
                override fun onViewInitFinished(success: Boolean) {
                    Log.i("Car300App", "X5内核加载: $success")
                }

                override fun onCoreInitFinished() {}
            }
            QbSdk.initX5Environment(Car300App.getInstance(), callback)
        }
    }

    @JvmStatic
    fun initZhugeAnalysis() {
        if (AppConfig.isEnabled) {
            return
        }
        val context = Car300App.getInstance()
        if (context.isTestChannel) {
            com.zhuge.analysis.g.b_2.j().A()
        }
        val config = com.zhuge.analysis.g.a.a_2().e(context.channelId).f(AppConfig.analyticsKey).g()
        com.zhuge.analysis.g.b_2.j().q(context, config)
        reportUserProperties()
    }

    @JvmStatic
    fun reportUserProperties() {
        val context = Car300App.getInstance()
        // With no zhuge ID stored, the user name is used instead. If both are empty, nothing is
        // reported.
        var userId = UserInfo2.getZhugeId()
        if (!userId.isNotEmptyText) {
            userId = UserInfo2.getUserName()
        }
        if (userId.isNotEmptyText) {
            val properties: HashMap<String, Any> = HashMap()
            properties["name"] = userId
            com.zhuge.analysis.g.b_2.j().l(context, userId, properties)
        }
    }
}
