/*
 * Logs the current app user into the IM SDK and caches the IM identifier, signature, nickname and
 * avatar URL in shared preferences under the keys below. ensureLogin and awaitLogin first require
 * the app-level login through the login helper. They then continue at once if the SDK's current
 * user matches the cached identifier, or else run loginOrFetchSig. That path logs in with the
 * cached signature; on a first failure it clears the cache, requests a fresh signature from the
 * server and logs in once more, and a second failure goes to the caller. A successful SDK login
 * refreshes the profile, posts a LOGIN event and toggles push.
 */
package com.ralrevel.toc.module.im

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.View
import com.privetor.activity.ActivityCallback
import com.privetor.data.BaseModel
import com.privetor.util.AppManager
import com.privetor.util.AppUtils
import com.privetor.util.DialogBuilder
import com.privetor.util.SpUtils
import com.ralrevel.toc.application.d.PushShareLauncher
import com.ralrevel.toc.helper.DeviceIdHelper
import com.ralrevel.toc.helper.LoginHelper.loginWith
import com.ralrevel.toc.helper.loginWithCallback
import com.ralrevel.toc.helper.CurrentUser
import com.branerio.imui.help.IMHelp
import com.google.gson.JsonObject
import com.tencent.imsdk.TIMCallBack
import com.tencent.imsdk.TIMFriendshipManager
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.TIMUserProfile
import com.tencent.imsdk.TIMValueCallBack
import app.extensions.getString

import app.extensions.toast

import app.net.HttpClient

import app.network.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import java.io.IOException
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

object ImLogin {
    val TAG = ImLogin::class.java.name
    /**
     * Preference keys that can be read anywhere but set only inside this object; every cached
     * value in this file is stored and cleared through them.
     */
    var identifyKey = "im_identify_key"
        private set
    var sigKey = "im_sig_key"
        private set
    var faceUrlKey = "im_face_url"
        private set
    var nickNameKey = "im_nick_name"
        private set

    interface LoginCallback {
        fun success()
        fun onFailed(msg: String)
    }

    interface LogoutCallback {
        fun success()
        fun onFailed(msg: String)
    }

    /**
     * Stores the freshly fetched identifier and signature, then logs in with times = 1. A failed
     * login therefore reports to the callback instead of fetching a signature again, which limits
     * the retry loop to one refetch.
     */
    private fun saveAndLogin(context: Context, identify: String, sig: String, callback: LoginCallback, view: ActivityCallback? = null) {
        SpUtils.putString(context, identifyKey, identify)
        SpUtils.putString(context, sigKey, sig)
        loginIm(context, identify, sig, callback, 1, view)
    }

    /**
     * Suspends until both the app login and the IM login finish. LoginAwaiter resumes normally on
     * success and with an exception on cancel or IM failure, so callers must catch to handle those
     * cases.
     */
    suspend fun awaitLogin(view: ActivityCallback, from: String? = null) = suspendCoroutine<Unit> {
        loginWithCallback(view.hostActivity, LoginAwaiter(it, view, from))
    }

    /**
     * Callback form of awaitLogin: fn runs only once the IM login succeeds, and an IM failure is
     * shown through view.showError. Nothing happens when the host activity is null.
     */
    fun ensureLogin(view: ActivityCallback, from: String? = null, fn: () -> Unit) {
        view.hostActivity?.apply {
            loginWith(this@apply) {
                if (isLoggedIn(view.hostActivity)) fn() else loginOrFetchSig(
                        view.hostActivity,
                        object : LoginCallback {
                            override fun success() {
                                fn()
                            }

                            override fun onFailed(msg: String) {
                                view.showError(msg)
                            }
                        },
                        view,
                        from
                )
            }
        }
    }

    /**
     * Empties the identifier, signature and nickname but keeps the face URL. With an empty
     * identifier, isLoggedIn returns false and loginOrFetchSig goes to the server.
     */
    fun clearLoginInfo(context: Context) {
        SpUtils.putString(context, identifyKey, "")
        SpUtils.putString(context, sigKey, "")
        SpUtils.putString(context, nickNameKey, "")
    }

    fun clearNickName(context: Context) {
        SpUtils.putString(context, nickNameKey, "")
    }

    private class LoginAwaiter(
            private val continuation: Continuation<Unit>,
            private val view: ActivityCallback,
            private val from: String?
    ) : com.ralrevel.toc.helper.LoginCallback() {
        /**
         * Resuming with an exception makes awaitLogin throw at its suspension point.
         */
        override fun cancel() {
            continuation.resumeWithException(Exception("login cancel"))
        }

        override fun isLogin() {
            if (isLoggedIn(view.hostActivity))
                continuation.resume(Unit)
            else loginOrFetchSig(
                    view.hostActivity,
                    object : LoginCallback {
                        override fun success() {
                            continuation.resume(Unit)
                        }

                        override fun onFailed(msg: String) {
                            // showError is posted to the main dispatcher instead of being called
                            // directly, and the continuation is resumed right away without waiting
                            // for it.
                            GlobalScope.launch(Dispatchers.Main) {
                                view.showError(msg)
                            }
                            continuation.resumeWithException(IOException("login IM error"))
                        }
                    },
                    view,
                    from
            )
        }
    }

    fun isLoggedIn(context: Context): Boolean {
        // Logged in means the SDK has a non-blank current user equal to the cached identifier. For
        // example, SDK user "a1" with cache "a1" gives true, while SDK user "a1" with an empty
        // cache (after clearLoginInfo) gives false.
        val loginUser = TIMManager.getInstance().loginUser.orEmpty()
        return loginUser.isNotBlank() && loginUser == SpUtils.getString(context, identifyKey).orEmpty()
    }

    fun getIdentifier(context: Context): String = SpUtils.getString(context, identifyKey).orEmpty()

    fun refreshProfile(context: Context) {
        val identify = SpUtils.getString(context, identifyKey).orEmpty()
        val userNickName = SpUtils.getString(context, nickNameKey).orEmpty()
        val faceUrl = SpUtils.getString(context, faceUrlKey)

        IMHelp.setFace_url(faceUrl.orEmpty())

        // When either cached value is blank, the profile is fetched from the SDK and its callback
        // stores it and sets the identity. Otherwise the cached pair goes straight to IMHelp.
        if (identify.isBlank() || userNickName.isBlank())
            TIMFriendshipManager.getInstance().getSelfProfile(SelfProfileCallback(context, identify))
        else
            setIdentity(identify, userNickName)
    }

    private class SelfProfileCallback(
            private val context: Context,
            private val value: String
    ) : TIMValueCallBack<TIMUserProfile?> {
        override fun onSuccess(timUserProfile: TIMUserProfile?) {
            // A null profile re-runs refreshProfile, and since nothing was stored on this path, it
            // asks the SDK again.
            if (timUserProfile == null) {
                refreshProfile(context)
                return
            }
            SpUtils.putString(context, nickNameKey, timUserProfile.nickName)
            SpUtils.putString(context, faceUrlKey, timUserProfile.faceUrl)
            IMHelp.setFace_url(timUserProfile.faceUrl)
            setIdentity(value, timUserProfile.nickName)
        }

        override fun onError(i: Int, s: String?) {
            // Errors are only logged, which leaves the IMHelp identity unset.
            Log.d(TAG, "getSelfProfil. code: $i errmsg: $s")
        }
    }

    fun getFaceUrl(context: Context): String = SpUtils.getString(context, faceUrlKey).orEmpty()

    fun getNickName(context: Context): String = SpUtils.getString(context, nickNameKey).orEmpty()

    fun logout(callback: LogoutCallback) {
        TIMManager.getInstance().logout(LogoutListener(callback))
    }

    private class LogoutListener(private val callback: LogoutCallback) : TIMCallBack {
        /**
         * Cached login info is cleared on both outcomes, so after any logout isLoggedIn is false
         * and the next login goes through fetchUserSig.
         */
        override fun onError(i: Int, s: String?) {
            clearLoginInfo(IMHelp.getAppContext())
            callback.onFailed(s ?: "登出失败")
        }

        override fun onSuccess() {
            clearLoginInfo(IMHelp.getAppContext())
            callback.success()
        }
    }

    fun loginOrFetchSig(context: Context, callback: LoginCallback, view: ActivityCallback? = null, from: String? = null) {
        val username = SpUtils.getString(context, identifyKey).orEmpty()
        val userSig = SpUtils.getString(context, sigKey).orEmpty()
        // Both cached values must be non-empty to take the cached path. That path uses times = 0,
        // so one failure falls back to fetchUserSig.
        if (username.isNotEmpty() && userSig.isNotEmpty())
            loginIm(context, username, userSig, callback, 0, view)
        else
            fetchUserSig(context, callback, view, from)
    }

    fun fetchUserSig(context: Context, callback: LoginCallback, view: ActivityCallback? = null, from: String? = "2") {
        // Clearing first means a failed request leaves no stale identifier or signature behind.
        clearLoginInfo(context)
        if (view != null)
            view.dismissDialog()
        val ENCRYPT_KEY = "YOUR_IM_SIGN_SALT"

        // sn is the lowercase MD5 of device_id, from and tel (the current user name) joined in
        // exactly this order, with the salt appended. Changing the order or the separators changes
        // sn.
        val sn = (AppUtils.md5("device_id=" + DeviceIdHelper.getDeviceId(context) + "&from=" + from + "&tel=" + CurrentUser.userName + ENCRYPT_KEY)).toLowerCase()
        // When a view is given, its host activity is preferred as the request context.
        HttpClient.fromContext(view?.hostActivity ?: context)
                .url("im/usersig")
                .param("from", from)
                .param("sn", sn)
                .params(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
                .request(UserSigCallback(view, from, callback, context))
    }

    private class UserSigCallback(
            private val view: ActivityCallback?,
            private val from: String?,
            private val callback: LoginCallback,
            private val context: Context
    ) : HttpClient.HttpCallback<JsonObject>() {
        override fun onFailed(msg: String?) {
            HttpClient.showError(view)
            callback.onFailed(msg ?: "")
        }

        override fun onSuccess(obj: JsonObject?) {
            view?.hideLoading()
            // A null body counts as an error only when from is "1", the value passed by the retry
            // in LoginListener and by the re-login dialog. For any other from value, parsing goes
            // on with the string "null".
            if (obj == null && "1" == from) {
                HttpClient.showError(view)
                callback.onFailed("")
                return
            }
            val model = BaseModel(obj.toString())
            if (model.status) {
                val userSigData = model.data
                val faceUrl = getString(userSigData, "head_img").orEmpty()
                val username = getString(userSigData, "identify").orEmpty()
                val userSig = getString(userSigData, "usersig").orEmpty()
                // The avatar URL is saved here because saveAndLogin stores only the identifier and
                // signature.
                SpUtils.putString(context, faceUrlKey, faceUrl)
                saveAndLogin(context, username, userSig, callback, view)
            } else if ("1" == from) {
                HttpClient.showErrorMessage(view, model.msg)
            }
            // Every non-success status reaches the callback; when from is "1", an error message is
            // shown first.
            if (!model.status)
                callback.onFailed(model.msg?:"")
        }
    }

    // times == 0: first attempt with the cached sig, a failure fetches a new sig
    private fun loginIm(context: Context, username: String, userSig: String, callback: LoginCallback, times: Int = 0, view: ActivityCallback? = null) {
        val faceUrl = getFaceUrl(context)
        Log.i(TAG, username)
        Log.i(TAG, faceUrl)
        // If the SDK already holds this identifier, the LOGIN event is posted and success is
        // returned without a new SDK login, so repeated calls do not log in again.
        if (isLoggedIn(context)) {
            EventBus.getDefault().post(MessageGroup(ImHelper.ImEventType.LOGIN, null))
            callback.success()
            return
        }
        TIMManager.getInstance().login(
                username,
                userSig,
                LoginListener(times, context, callback, view)
        )
    }

    private class LoginListener(
            private val times: Int,
            private val context: Context,
            private val callback: LoginCallback,
            private val view: ActivityCallback?
    ) : TIMCallBack {
        override fun onError(i: Int, s: String) {
            Log.d(TAG, "login failed. code: $i errmsg: $s")
            // Only the first attempt retries, and it passes from "1" so that server errors on the
            // refetch are shown.
            if (times == 0)
                fetchUserSig(context, callback, view, "1")
            else
                callback.onFailed(s)
        }

        override fun onSuccess() {
            Log.d(TAG, "getLocalMessage login succ")
            // The caller is notified before the profile refresh, the event and the push toggle
            // run, so those steps follow whatever success() does.
            callback.success()
            refreshProfile(context)
            EventBus.getDefault().post(MessageGroup(ImHelper.ImEventType.LOGIN, null))
            PushShareLauncher.togglePush()
        }

    }


    /**
     * Hands the identity and nickname to IMHelp.
     */
    fun setIdentity(identity: String, name: String) {
        IMHelp.setIdentifier(identity)
        IMHelp.setNick_name(name)
    }

    //踢下线通知
    fun showOtherDeviceDialog(activity: Activity, view: ActivityCallback? = null) {
        // When called from SessionActivity, no dialog is shown if the last activity tracked by
        // AppManager is a ChatActivity.
        if (activity is SessionActivity) {
            val size = AppManager.getActivities().size
            if (size > 0)
                if (AppManager.getActivities()[size - 1].javaClass == ChatActivity::class.java)
                    return
        }
        // The dialog is built on the UI thread through the activity.
        activity.runOnUiThread(OtherDeviceDialog(activity, view))
    }

    private class OtherDeviceDialog(
            private val activity: Activity,
            private val view: ActivityCallback?
    ) : Runnable {
        override fun run() {
            // The dialog cannot be dismissed without a choice. The sure button runs
            // loginOrFetchSig with from "1", and each failure shows a toast and opens the dialog
            // again, so it repeats until login succeeds or the user cancels.
            DialogBuilder(activity)
                    .setMessage("已在其他设备登录，无法发送消息")
                    .setSureText("重新登录")
                    .setCancelText("取消")
                    .setCancelable(false)
                    .setCancelListener(ClearActivitiesClickListener)
                    .setSureListener(
                            object : View.OnClickListener {
                                override fun onClick(v: View) {
                                    loginOrFetchSig(activity, object : LoginCallback {
                                        override fun success() {
                                            toast(activity, "重新登录成功")
                                        }

                                        override fun onFailed(msg: String) {
                                            toast(activity, msg)
                                            showOtherDeviceDialog(activity, view)
                                        }
                                    }, view, "1")
                                }
                            }
                    )
                    .create()
                    .show()
        }

        /**
         * Cancel finishes the SessionActivity and ChatActivity instances through AppManager.
         */
        private object ClearActivitiesClickListener : View.OnClickListener {
            override fun onClick(v: View) {
                AppManager.finishActivities(SessionActivity::class.java)
                AppManager.finishActivities(ChatActivity::class.java)
            }
        }

    }
}
