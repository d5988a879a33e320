/*
 * Keeps the login flow in one place. loginWith and loginWithAction wrap a lambda in a
 * LoginCallback and pass it to loginWithListener. That method runs the callback at once when a
 * user name is present; otherwise it stores it as the single pending callback and opens a login
 * screen. onLoginResult is the step that later runs or cancels that pending callback and clears
 * it. saveLoginInfo and logout write or clear the stored user fields and notify push, IM and
 * EventBus subscribers, while loginSource carries the analytics label that loginActionNow reports
 * and then resets.
 */
package com.ralrevel.toc.helper

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import app.extensions.PrefUtil
import app.extensions.isNotEmptyText

import app.event.Event.EventType

import com.privetor.activity.LoginActivity
import com.privetor.data.DataLoader
import com.privetor.util.ThreadUtils
import com.privetor.application.Car300Application
import com.ralrevel.toc.application.d.PushShareLauncher
import com.ralrevel.toc.module.im.ImLogin
import com.ralrevel.toc.module.integral.IntegralManager
import com.ralrevel.toc.module.login.FlashLoginActivity
import com.tencent.bugly.crashreport.CrashReport
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

/**
 * 登录工具：统一维护登录态、登录入口和登录后动作。
 *
 * 推荐用法：
 * val context = requireActivity()
 * context.loginWith {
 *     // 登录成功后执行（已登录也会直接执行）。
 * }
 *
 * 保存登录信息（登录成功后调用）：
 * LoginHelper.saveLoginInfo(context, userId, zhugeId, username, commonId)
 *
 * 退出登录：
 * LoginHelper.logout(context)
 *
 * 注意事项：
 * 1. loginWith 会在「已登录」时直接回调，在「未登录」时跳转登录页，登录成功后自动执行逻辑。
 */
object LoginHelper {

    /**
     * Cached result of the last check made in loginWithListener; saveLoginInfo and logout do not
     * refresh it, so isLoggedIn() gives the current answer.
     */
    var loggedIn: Boolean = false
        private set

    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Only one callback is held, so a second request before onLoginResult replaces the first,
     * which is then neither run nor cancelled.
     */
    private var pendingCallback: LoginCallback? = null
    /**
     * A single shared instance, so that postLoginAction schedules and loginActionNow removes the
     * very same Runnable on mainHandler.
     */
    private val loginRunnable = LoginRunnable {
        loginActionNow()
    }

    /**
     * Label read by loginActionNow; when it is null, the default source text is reported instead.
     */
    private var loginSource: String? = null

    /**
     * 使用统一 Action 登录。
     */
    fun loginWith(context: Context?, isLogin: () -> Unit) {
        loginWithAction(context, null, isLogin)
    }

    /**
     * 统一登录入口：
     * 1. 已登录，直接回调任务完成
     * 2. 未登录，保存回调并跳转登录页
     */
    @JvmStatic
    fun loginWithAction(context: Context?, source: String? = null, isLogin: () -> Unit) {
        loginWithListener(context, object : LoginCallback() {
            override fun isLogin() {
                isLogin.invoke()
            }
        }, source)
    }

    @JvmStatic
    @JvmOverloads
    fun loginWithListener(context: Context?, listener: LoginCallback?, source: String? = null) {
        // A null context drops the request silently, and the listener is neither run nor
        // cancelled.
        if (context == null) {
            return
        }

        loggedIn = isLoggedIn()
        if (loggedIn) {
            listener?.isLogin()
            return
        }

        // The source is stored on the callback so that onLoginResult reports it only after the
        // login actually succeeds.
        if (listener != null && source != null){
            listener.eventValue = source
        }
        pendingCallback = listener
        val intent = buildLoginIntent(context)
        // Starting an activity from a non-Activity context, such as the application context,
        // requires FLAG_ACTIVITY_NEW_TASK.
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }

    /** 构建标准登录 Intent（自动选择免密/普通登录模式）。 */
    fun buildLoginIntent(context: Context): Intent {
        val onlineInfo = DataLoader.getOnlineInfo()
        // Returns the flash login screen when the online info marks default login, otherwise
        // LoginActivity with hasRight set to false.
        return if (onlineInfo.isDefaultLogin) {
            buildFlashLoginIntent(context)
        } else {
            Intent(context, LoginActivity::class.java)
                .putExtra("hasRight", false)
        }
    }

    /** 构建免密登录 Intent */
    fun buildFlashLoginIntent(context: Context): Intent {
        return Intent(context, FlashLoginActivity::class.java)
    }

    /** 判断是否为登录 Activity。 */
    fun isLoginActivity(name: String?): Boolean {
        return name == LoginActivity::class.java.name || name == FlashLoginActivity::class.java.name
    }

    /**
     * 登录返回处理。
     * - 已登录：上报登录来源，回调 callback.isLogin() 并处理登录积分任务
     * - 未登录：调用 callback.cancel() 并清理
     */
    fun onLoginResult(context: Context) {
        (pendingCallback)?.let { callback ->
            if (isLoggedIn()) {
                // A source given through loginWithAction is tracked right away here; with a
                // missing or empty source nothing is tracked from this path, but the callback
                // still runs.
                callback.eventValue?.let {
                    if(it.isNotEmpty()) {
                        setLoginSource(it)
                        loginActionNow()
                    }
                }
                callback.isLogin()
                // ignoreTaskReport lets a caller skip the login points task while still receiving
                // isLogin.
                if(!callback.ignoreTaskReport){
                    IntegralManager.doTask("task_login")
                }
            } else {
                callback.cancel()
            }
            // Cleared in both branches, so a later onLoginResult with no new request in between
            // does nothing.
            pendingCallback = null
        }
    }

    @JvmStatic
    fun saveLoginInfo(context: Context, userId: String?, zhugeId: String?, username: String?, commonId: String?) {
        PrefUtil.putString(context, "userid", userId)
        PrefUtil.putString(context, "zhugeId", zhugeId)
        PrefUtil.putString(context, "username", username)
        PrefUtil.putString(context, "commonId", commonId)
        PushTagHelper.syncPushTags(context)
        PushTagHelper.registerPushAlias(context)
        EventBus.getDefault().post(EventType.LOGIN_SUCCESSS)
        AppInitializer.reportUserProperties()
        CrashReport.putUserData(context, "userCommonId", commonId)
        ImLogin.loginOrFetchSig(context, object : ImLogin.LoginCallback {
            override fun success() {

            }

            override fun onFailed(msg: String) {

            }
        }, null, "2")
    }

    /**
     * 设置登录来源。
     * @param source 登录来源描述，为 null 时上报"其他来源"。
     */
    @JvmStatic
    fun setLoginSource(source: String? = "其他来源") {
        // The default applies only when the argument is omitted; an explicit null is stored and
        // then reported with the same default text by loginActionNow.
        loginSource = source
    }

    @JvmStatic
    fun postLoginAction() {
        // Delays the report by 300 ms, and loginActionNow removes any pending run. An immediate
        // call therefore cancels the delayed one, so the source is reported once.
        mainHandler.postDelayed(loginRunnable, 300)
    }

    /** 上报登录事件（携带登录来源），上报后清空来源并取消延时任务。 */
    @JvmStatic
    fun loginActionNow() {
        val applicationContext = Car300Application.getInstance().applicationContext
        if (applicationContext == null) return
        // Runs before the login check, so it happens even when no one is signed in.
        PushShareLauncher.afterPrivacyGranted(applicationContext)
        if (!isLoggedIn()) return
        // Tracking errors are swallowed, and the finally block resets the source and removes any
        // delayed run. The early returns above skip this, leaving both in place.
        try {
            val properties = JSONObject()
            properties.put("登录来源", loginSource ?: "其他来源")
            com.zhuge.analysis.stat.ZhugeSDK.getInstance().track(applicationContext, "用户登录", properties)
        } catch (e: Exception) {
        } finally {
            // 重置来源
            loginSource = null
            mainHandler.removeCallbacks(loginRunnable)
        }
    }

    @JvmStatic
    fun isLoggedIn(): Boolean {
        // Signed-in state is derived solely from CurrentUser.userName being non-empty.
        return isNotEmptyText(CurrentUser.userName)
    }

    /**
     * 退出登录：清除本地状态并通知外部。
     */
    @JvmStatic
    fun logout(context: Context) {
        val loader = DataLoader.getInstance(context)
        ThreadUtils.execute(object : Runnable {
            override fun run() {
                loader.logout()
            }
        })

        PushTagHelper.unregisterPushAlias(context)
        loader.save(context, "username", null)
        loader.save(context, "userid", null)
        loader.save(context, "zhugeId", null)
        loader.save(context, "commonId", null)
        EventBus.getDefault().post(EventType.LOGIN_OUT)
        PushShareLauncher.onStartup()
        ImLogin.logout(object : ImLogin.LogoutCallback {
            override fun success() {
            }

            override fun onFailed(msg: String) {
            }
        })
        PushShareLauncher.stopPushService()
    }
}
