/*
 * Runs a carrier one-key phone login through the Shanyan SDK and falls back to LoginActivity
 * whenever a step fails. onCreate shows a spinner and calls tryOneKeyLogin, which initialises the
 * SDK and prefetches the number. The companion's prefetched flag lets later calls skip that work.
 * On success the SDK's auth page opens, styled by themeConfig, and its token goes to the server's
 * loginByToken endpoint, whose reply saves the login and finishes with RESULT_OK. The companion
 * holds the shared OneKeyLoginManager, so onDestroy must detach the theme, custom views and
 * listeners this activity gave it.
 */
package com.ralrevel.toc.module.login

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import app.extensions.getColorCompat

import app.extensions.getString

import app.extensions.toastShort

import app.net.HttpClient

import app.network.ApiClient
import com.privetor.activity.AppConfig
import com.privetor.activity.LoginActivity
import com.privetor.activity.R
import com.privetor.data.DataLoader
import com.privetor.data.JsonObjectInfo
import com.privetor.data.login.LoginWithTokenBean
import com.ralrevel.toc.helper.LoginHelper
import com.ralrevel.toc.module.home.v2.module.CityInfoLoader
import com.chuanglan.shanyan_sdk.OneKeyLoginManager
import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener
import com.chuanglan.shanyan_sdk.listener.InitListener
import com.chuanglan.shanyan_sdk.listener.OnClickPrivacyListener
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener
import com.chuanglan.shanyan_sdk.listener.ShanYanCustomInterface
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig
import com.branerio.permission.PermissionRequest
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.dip
import org.jetbrains.anko.textColor
import java.lang.reflect.Field

class FlashLoginActivity : FragmentActivity() {


    // 配置授权页
    private val themeConfig by lazy(LazyThreadSafetyMode.NONE) {
        // 自定义验证码登录按钮
        val defaultConfigView = TextView(this).apply {
            text = "验证码登录"
            this.textColor = getColorCompat(this@FlashLoginActivity, R.color.gray_666666)
            textSize = 16f
            gravity = Gravity.CENTER
            layoutParams = RelativeLayout.LayoutParams(wrapContent, matchParent).apply {
                rightMargin = context.dip(15)
                addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE)
                addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE)
            }
        }

        // 自定义loading
        val loadingView = LayoutInflater.from(this).inflate(R.layout.load_dialog_content, null).apply {
            val animation = AnimationUtils.loadAnimation(context, R.anim.assess_loading)
            findViewById<View>(com.caltevio.activity.R.id.load_content_circle).startAnimation(animation)
            layoutParams = RelativeLayout.LayoutParams(wrapContent, wrapContent).apply {
                addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
            }
        }

        ShanYanUIConfig.Builder()

            //******************虚拟返回键设置********************
            .setNavColor(-1)
            .setNavText("欢迎登录")//标题栏文字
            .setNavTextColor(getColorCompat(this, R.color.gray_333333))//标题栏文字颜色
            .setNavTextSize(18)//标题栏文字大小
            .setNavReturnImgPath(ContextCompat.getDrawable(this, R.drawable.ic_post_close))//返回按钮图片
            .setNavReturnBtnOffsetX(20)//返回按钮距离左边距
            .setNavReturnBtnOffsetRightX(20)//返回按钮居中，设置该距离右边距
            .setNavReturnBtnWidth(15)//返回控件宽高，单位dp

            //******************auth界面布局********************
            .setLogoImgPath(ContextCompat.getDrawable(this, R.drawable.login_appicon))//logo图片
            .setLogoWidth(70)//logo宽，单位dp
            .setLogoHeight(70)//logo高，单位dp
            .setLogoOffsetBottomY(100 + 30)//logo下边距，单位dp
            .setNumFieldOffsetBottomY(180 + 40)//号码栏下边距，单位dp
            .setNumberColor(getColorCompat(this, R.color.gray_333333))//号码栏字体颜色
            .setNumberSize(14)//号码栏字体大小
            .setSloganTextColor(getColorCompat(this, R.color.gray_666666))//slogan字体颜色
            .setSloganOffsetY(160 + 70 + 20)//slogan上边距，单位dp
            .setLogBtnText("本机号码一键登录")//一键登录按钮文字
            .setLogBtnTextColor(Color.WHITE)//一键登录按钮文字颜色
            .setLogBtnImgPath(ContextCompat.getDrawable(this, R.drawable.button_login_orange))//一键登录按钮图片
            .setLogBtnWidth(350)//一键登录按钮宽，单位dp
            .setLogBtnTextSize(16)//一键登录按钮文字大小
            .setLogBtnHeight(44)//一键登录按钮高，单位dp

            //******************协议布局********************
            .setAppPrivacyOne("隐私协议", DataLoader.getServerURL() + "/h5pages/H5pages/cappPrivacyPolicy")//协议1名称、url
            .setAppPrivacyTwo("用户协议", DataLoader.getServerURL() + "/h5pages/H5pages/cappUserAgreement")//协议2名称、url
            .setAppPrivacyColor(getColorCompat(this, R.color.text3), getColorCompat(this, R.color.orange))//协议文字、协议文字颜色
            .setPrivacyText("已阅读并同意以下协议", "", "", "", "")//协议文字、协议1文字、协议2文字、协议3文字、协议4文字
            .setPrivacyTextWidth(290)//协议文字宽度，单位dp
            .setPrivacyGravityHorizontalCenter(true)//协议文字是否居中
            .setPrivacyTextSize(11)//协议文字大小

            //******************密码登录布局********************
            .setCmccPwdLoginVisible(false)//是否显示CM密码登录切换按钮
            .setCuccPwdLoginVisible(false)//是否显示CU密码登录切换按钮
            .setPwdLoginBtnMargins(0, 0, 10, 15)//密码登录切换按钮边距

            //******************复选框布局********************
            .setPrivacyCustomToastText("请勾选同意协议")//勾选框提示文字
            .setUncheckedImgPath(ContextCompat.getDrawable(this, R.drawable.icon_login_select_default))//未勾选时图片
            .setCheckedImgPath(ContextCompat.getDrawable(this, R.drawable.icon_login_selected))//勾选时图片

            //******************自定义内容********************
            .setLoadingView(loadingView)//自定义loading布局
            .setPrivacyState(true)

            // 添加自定义view
            .addCustomView(defaultConfigView, true, true, object : ShanYanCustomInterface {
                override fun onClick(context: Context?, view: View?) {
                    openLoginPage(true)
                }
            })
            .build()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The loading layout is the placeholder screen while the SDK works; tapping its root
        // closes the activity through the overridden finish.
        setContentView(R.layout.load_dialog_content)
        val animation = AnimationUtils.loadAnimation(this, R.anim.assess_loading)
        findViewById<ImageView>(R.id.load_content_circle).startAnimation(animation)
        val panel: View = findViewById(R.id.toast_layout_root)
        panel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        });
        checkAndStartLogin()
    }

    /**
     * Every call to this finish() reaches LoginHelper.onLoginResult before closing; openLoginPage
     * calls super.finish() and so skips it.
     */
    override fun finish() {
        LoginHelper.onLoginResult(this)
        super.finish()
    }

    override fun onDestroy() {
        // 释放资源
        manager.setAuthThemeConfig(null)
        // Sets the ShanYanUIConfig field named bm to null by reflection; any exception is only
        // printed and teardown continues.
        try {
            val clz: Class<ShanYanUIConfig> = themeConfig.javaClass
            val fb: Field = clz.getDeclaredField("bm")
            fb.setAccessible(true)
            val obj: Any? = null;
            fb.set(themeConfig, obj)
        } catch (e: Exception) {
            e.printStackTrace();
        }

        themeConfig.getCustomViews()?.clear()
        manager.removeAllListener()
        manager.finishAuthActivity()
        manager.unregisterOnClickPrivacyListener()
        super.onDestroy()
    }


    /**
     * The privacy click logger is registered before the login flow starts and is unregistered in
     * onDestroy.
     */
    private fun checkAndStartLogin() {

        // 点击事件监听
        manager.setOnClickPrivacyListener(PrivacyClickListener)

        // Both callbacks can fire asynchronously after the user has left; the guard stops them
        // from opening a page from a finishing or destroyed activity.
        tryOneKeyLogin(
                this,
                { if (!isFinishing && !isDestroyed) openLoginAuthPage() },
                { if (!isFinishing && !isDestroyed) openLoginPage(false) })
    }

    /**
     * Bridges the SDK init result to the caller's callbacks. Only code 1022 leads to prefetching;
     * any other code invokes onFailure. After prefetching, onSuccess runs whatever code
     * getPhoneInfo reports.
     */
    private class OneKeyInitListener(val onSuccess: (() -> Unit)?, val onFailure: (() -> Unit)?) : InitListener {
        override fun getInitStatus(code: Int, result: String?) {
            Log.i(TAG, "初始化, code: $code, result: $result")
            if (code != 1022) {
                onFailure?.invoke()
            } else {
                // 预取号
                prefetched = true
                manager.getPhoneInfo(object : GetPhoneInfoListener {
                    override fun getPhoneInfoStatus(code: Int, result: String?) {
                        Log.i(TAG, "预取号: code: $code, result: $result")
                        onSuccess?.invoke()
                    }
                })
            }
        }
    }

    /**
     * Only logs privacy clicks; being a singleton object it can be registered on the static
     * manager without holding the activity.
     */
    private object PrivacyClickListener : OnClickPrivacyListener {
        override fun onClick(code: Int, result: String?, operator: String?) {
            Log.i(TAG, "OnPrivacyClick: code: $code, result: $result, operator: $operator")
        }
    }

    /**
     * Exchanges the SDK token for an app session. It sends the extracted token (empty if getString
     * yields null), the current city and province ids, type 4 and the default API params.
     */
    private fun loginWithToken(token: String) {
        // 用上一步获取的token调用自己的服务器登录
        val info = CityInfoLoader.loadCityInfo(this)
        HttpClient
                .fromContext(this)
                .addParam("token", token.getString("token") ?: "")
                .addParam("city_id", info.id.toString())
                .addParam("prov_id", info.provinceId.toString())
                .addParam("type", "4")
                .addParams(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
                .setUrl("util/user/loginByToken")
                .get(object : HttpClient.HttpCallback<JsonObjectInfo<LoginWithTokenBean>>() {
                    override fun onSuccess(rt: JsonObjectInfo<LoginWithTokenBean>?) {
                        // A non-success reply is routed through onFailed, so it shares the toast
                        // and fallback with transport failures.
                        if (!HttpClient.isSuccess(rt)) {
                            onFailed(rt?.msg)
                            return
                        }
                        val apiInfo = rt!!.data
                        LoginHelper.saveLoginInfo(this@FlashLoginActivity, apiInfo.user_id, apiInfo.zhuge_id, apiInfo.user_mobile, apiInfo.common_id)
                        toastShort(this@FlashLoginActivity, rt.msg);
                        // RESULT_OK is set before finish so the caller sees the login; finish also
                        // triggers LoginHelper.onLoginResult.
                        setResult(Activity.RESULT_OK, Intent())
                        finish()
                    }

                    override fun onFailed(msg: String?) {
                        // Shows the server message, or a fixed hint if it is null, then opens
                        // LoginActivity.
                        toastShort(this@FlashLoginActivity, msg ?: "登录失败，请使用验证码登录");
                        openLoginPage(false)
                    }
                })
    }

    private fun requestPhonePermission() {
        PermissionRequest.with(this, Manifest.permission.READ_PHONE_STATE)
                .request(object : com.branerio.permission.GrantedListener {
                    override fun onGranted() {
                        openLoginAuthPage()
                    }
                }, object : com.branerio.permission.DeniedListener {
                    override fun onDenied(deniedPermissions: MutableList<String>?) {
                        openLoginPage(false)
                    }
                });
    }

    private fun openLoginAuthPage() {
        // 配置授权页
        manager.setAuthThemeConfig(themeConfig)
        manager.openLoginAuth(true, object : com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener {
            override fun getOpenLoginAuthStatus(code: Int, result: String?) {
                Log.i(TAG, "openLoginAuth: code: $code, result: $result")
                // Any code but 1000 from opening the auth page sends the user to LoginActivity.
                if (code != 1000) {
                    openLoginPage(false)
                }
            }
        }, object : OneKeyLoginListener {
            override fun getOneKeyLoginStatus(code: Int, result: String?) {
                Log.i(TAG, "finishLoginAuth: code: $code, result: $result")
                // 1011 closes through the overridden finish, which reports the result; 1000 treats
                // result as the token and force-unwraps it; any other code falls back to
                // LoginActivity.
                when (code) {
                    1011 -> {
                        finish()
                    }
                    1000 -> {
                        loginWithToken(result!!)
                    }
                    else -> {
                        openLoginPage(false)
                    }
                }

            }
        })
    }


    /**
     * hasRight is true only from the custom view click. overridePendingTransition(0, 0) removes
     * the switch animation, and super.finish bypasses LoginHelper.onLoginResult.
     */
    private fun openLoginPage(hasRight: Boolean) {
        startActivity(Intent(this, LoginActivity::class.java).putExtra("hasRight", hasRight))
        overridePendingTransition(0, 0)
        super.finish()
    }

    companion object {
        private const val TAG = "FlashAuth_300"
        /**
         * Process-wide; once set true it is never reset in this code.
         */
        private var prefetched = false

        private val manager: OneKeyLoginManager by lazy(LazyThreadSafetyMode.NONE) {
            OneKeyLoginManager.getInstance()
        }

        /**
         * Returns without calling either callback when one-key login is off in the online config
         * or the user is already logged in. Otherwise it calls onSuccess at once if prefetched, or
         * initialises the SDK with the application context so the static manager holds no
         * activity.
         */
        fun tryOneKeyLogin(context: Context, onSuccess: (() -> Unit)? = null, onFailure: (() -> Unit)? = null) {
            if (!DataLoader.getOnlineInfo().isDefaultLogin) {
                Log.i(TAG, "未启用一键登录")
                return
            }
            if (LoginHelper.isLoggedIn()) {
                Log.i(TAG, "已登录")
                return
            }
            if (prefetched) {
                onSuccess?.invoke()
            } else {
                // 初始化并预取号
                manager.setDebug(false)
                manager.init(context.applicationContext, AppConfig.sdkKey, OneKeyInitListener(onSuccess, onFailure))
            }
        }
    }
}
