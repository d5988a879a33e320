/*
 * Builds the user-centre screen: a login header, counters for coupons, points and sign-in, a promo
 * image, a top banner and a grid of entries that open other pages. Setup runs in a fixed order.
 * The view is inflated, then setupViews wires clicks and subscribes to the event bus, and the
 * first visible pass loads login state and banners. Login and refresh events, returns from child
 * pages and onResume all refresh the header and counters. The cached userInfo links the profile
 * request, the edit-profile launch and its result. Most entries pass through LoginHelper, so the
 * target page opens only once a user is logged in.
 */
package com.ralrevel.toc.module.mine

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.network.ApiClient
import app.event.Event.EventType

import app.net.HttpClient

import app.extensions.hide

import app.extensions.invisible

import app.extensions.isNotEmptyText

import app.extensions.loadCircle

import app.extensions.setVisible

import app.extensions.show

import app.route.Router
import analytics.Track
import com.caltevio.activity.AboutWeActivity
import com.caltevio.activity.AdviseActivity
import com.privetor.activity.FavoriteActivity
import com.privetor.activity.MoreActivity
import com.privetor.activity.MyCouponActivity
import com.privetor.activity.MyOrderActivity
import com.privetor.activity.R
import com.privetor.activity.webview.AdWebviewActivity
import com.privetor.data.DataLoader
import com.privetor.data.JsonObjectInfo
import com.privetor.data.UserCountBean
import com.privetor.data.UserInfo
import com.privetor.fragment.BaseFragment
import com.privetor.util.AppUtils
import com.privetor.util.DialogBuilder
import com.privetor.util.EventTracker
import com.privetor.util.ImageUtil
import com.ralrevel.toc.application.AppIdentity
import com.privetor.application.Car300Application
import com.ralrevel.toc.helper.AppCheckManager
import com.ralrevel.toc.helper.BannerLoader
import com.ralrevel.basic_utils.CryptoUtils
import com.ralrevel.toc.helper.LoginCallback
import com.ralrevel.toc.helper.LoginHelper
import com.ralrevel.toc.helper.CurrentUser
import com.ralrevel.toc.helper.init
import com.ralrevel.toc.module.integral.PointShopActivity
import com.ralrevel.toc.module.integral.SignInActivity
import com.ralrevel.toc.module.message.MessageActivity
import com.ralrevel.toc.module.post.MyPostActivity
import com.ralrevel.toc.module.subscribe.SubscriptionActivity
import com.ralrevel.toc.module.webview.SimpleWebViewActivity
import com.youth.banner.Banner
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.dip
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.support.v4.startActivity
import java.text.MessageFormat
import java.util.HashMap
import java.util.Locale

class MineFragment : BaseFragment() {
    
    /**
     * Request codes for child pages started with startActivityForResult. onActivityResult matches
     * on these values, so each one must stay distinct from the literal 1000 that it also handles.
     */
    private val subscriptionRequestCode = 22
    private val signInRequestCode = 23
    private val settingRequestCode = 24
    private val orderRequestCode = 27
    private val carRequestCode = 31
    private val couponRequestCode = 32
    private val editUserInfoRequestCode = 40
    /**
     * Last profile from the user_info request, or null before it arrives. It is passed to the edit
     * page and patched in place when that page returns.
     */
    private var userInfo: UserInfo? = null

    /**
     * Called on first display and again after most child pages return, so it must stay safe to run
     * repeatedly. It re-reads login state and reloads the banner list.
     */
    override fun onFirstVisible() {
        refreshLoginState()
        loadBanners()
    }
    
    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_my, container, false)
    }
    
    /**
     * setupViews looks up views through requireView, so it can only run here, after the layout
     * exists.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }
    
    private fun setupViews() {
        initClickListeners()

        setupProAd()
        setupBanner()

        // The isRegistered check stops a second register call on the same instance, which would
        // otherwise throw. Unregistering happens in onDestroyView, so registration matches the
        // view's lifetime.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * Runs on the main thread because both branches touch views. Only a login success reloads the
     * counters; a profile refresh just re-reads the header.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun login(event: EventType) {
        when (event) {
            EventType.REFRESH_USER_INFO -> refreshLoginState()
            EventType.LOGIN_SUCCESSS -> {
                refreshLoginState()
                loadUserCount()
            }
            else -> {}
        }
    }
    
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled or failed returns are ignored, so backing out of a child page causes no
        // reload.
        if (resultCode != Activity.RESULT_OK) return

        val intent = Intent()
        val contextValue = requireActivity()

        when {
            requestCode == 1000 -> {
                EventTracker.getInstance().recordSourceAndFlush("点击头像登录")
            }
            
            // All of these pages may change data shown here, so the whole first-visible refresh
            // runs again rather than a targeted update.
            requestCode in listOf(subscriptionRequestCode, signInRequestCode, 
                                   orderRequestCode, carRequestCode, couponRequestCode) -> {
                onFirstVisible()
            }
            
            requestCode == settingRequestCode -> {
                onFirstVisible()
            }
            
            // The edit page returns the new profile as a serializable extra. Its head image,
            // nickname and gender are copied into the cached userInfo, so the next edit launch
            // starts from the updated values. The header is then redrawn from the returned object
            // directly.
            requestCode == editUserInfoRequestCode -> {
                data?.getSerializableExtra("new_user_info")?.let { info ->
                    val newUserInfo = info as UserInfo
                    userInfo?.let {
                        it.head_img = newUserInfo.head_img
                        it.nick_name = newUserInfo.nick_name
                        it.gender = newUserInfo.gender
                    }
                    showUserProfile(newUserInfo)
                }
            }
            else -> {
                // do nothing
            }
        }
        intent.component?.let {
            startActivity(intent)
        }
    }
    
    private fun initClickListeners() {
        requireView().findViewById<ImageView>(R.id.setting).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.back).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.phone).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.lin_favorite).setOnClickListener(this)

        // The my-car entry is shown only when app check is off, but its listener is attached
        // either way.
        if (!AppCheckManager.appCheckEnabled) requireView().findViewById<LinearLayout>(R.id.lin_my_car).show() // 我的爱车入口
        requireView().findViewById<LinearLayout>(R.id.lin_my_car).setOnClickListener(this)

        requireView().findViewById<LinearLayout>(R.id.lin_subscription).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.tv_about).setOnClickListener(this)

        // The label depends on the same check that onClick uses to pick between the feedback page
        // and the online chat. That keeps the text and the action in step.
        val adviseText = if (isOnlineServiceAvailable()) "意见反馈" else "在线客服"
        requireView().findViewById<TextView>(R.id.tv_advise).text = adviseText
        requireView().findViewById<LinearLayout>(R.id.lin_about_advicer).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.lin_order).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_coupon).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.lin_browse).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_login).setOnClickListener(this)

        // The points-shop entry is not routed through LoginHelper, so it opens whether or not the
        // user is logged in.
        requireView().findViewById<ConstraintLayout>(R.id.cl_jifen).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                EventTracker.trackSimpleEvent("进入积分商城","来源","个人中心")

                requireActivity().startActivity<PointShopActivity>()
            }

        })
        if (!AppCheckManager.appCheckEnabled) requireView().findViewById<ConstraintLayout>(R.id.cl_jifen).show()

        requireView().findViewById<ImageView>(R.id.ic_qiandao).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                // The tag is set by loadUserCount to the server's has-signed-in flag. Before any
                // response arrives it is null and counts as false. The page is then told to sign
                // in automatically only when the user has not signed in yet, so tag true gives
                // auto_signin false.
                val hasSign = (v.tag ?: false) as Boolean
                LoginHelper.loginWithListener(this@MineFragment.context,object :LoginCallback(){
                    override fun isLogin() {
                        EventTracker.trackSimpleEvent("进入签到赚积分页面", "来源", "个人中心签到按钮")

                        startActivity<SignInActivity>(
                            "auto_signin" to !hasSign,
                            "from" to "mineFragment"
                        )
                    }
                },"个人中心签到按钮")

            }

        })

    }
    
    /**
     * loggedIn is read before the login flow starts. If the user had to log in first, the callback
     * refreshes this screen before routing to the car query page. A user who was already logged in
     * is routed straight there.
     */
    private fun openIllegalQuery() {
        val loggedIn = isLoggedIn()
        
        LoginHelper.loginWithListener(context, object : LoginCallback() {
            override fun isLogin() {
                if (!loggedIn) {
                    onFirstVisible()
                }
                Router.with(requireContext())
                    .uri("che300://open/native/illege_query")
                    .start()
            }
        }, "个人中心我的爱车入口")
    }
    
    /**
     * Fetches the coupon text, points text and sign-in flag. It runs on every onResume and after a
     * login-success event.
     */
    private fun loadUserCount() {
        HttpClient.fromContext(activity)
            .params(ApiClient.buildParams(ApiClient.TYPE_APP))
            .path("util/user_authorized/personal_center")
            .request(object : HttpClient.HttpCallback<JsonObjectInfo<UserCountBean>>() {
                override fun onSuccess(resp: JsonObjectInfo<UserCountBean>) {
                    // A response the client does not count as a success goes through the same path
                    // as a network failure. That clears both texts and hides the sign-in icon.
                    if (!HttpClient.isSuccess(resp)) {
                        onFailed(null)
                        return
                    }

                    val number = resp.data

                    requireView().findViewById<TextView>(R.id.tv_coupon).text = number.coupon_desc
                    requireView().findViewById<TextView>(R.id.tv_jifen_desc).text = number.total_score_desc
                    // The icon picks one of two drawables from the flag. The same flag is stored
                    // as the view's tag for the sign-in click handler.
                    if (number.isHas_signin){
                        requireView().findViewById<ImageView>(R.id.ic_qiandao).setImageResource(R.drawable.icon_jifen_qiandao_s)
                    }else{
                        requireView().findViewById<ImageView>(R.id.ic_qiandao).setImageResource(R.drawable.icon_jifen_qiandao_n)
                    }
                    requireView().findViewById<ImageView>(R.id.ic_qiandao).tag = number.isHas_signin
                    // The icon becomes visible only when app check is off, even after a successful
                    // load.
                    requireView().findViewById<ImageView>(R.id.ic_qiandao).setVisible(!AppCheckManager.appCheckEnabled)
                }
                
                override fun onFailed(msg: String?) {
                    requireView().findViewById<TextView>(R.id.tv_coupon).text = ""
                    requireView().findViewById<TextView>(R.id.tv_jifen_desc).text = ""
                    requireView().findViewById<ImageView>(R.id.ic_qiandao).hide()

                }
            })
    }
    
    private fun setupBanner() {
        val context = requireContext()
        val metrics = context.resources.displayMetrics
        val screenWidth = metrics.widthPixels
        // The banner keeps a 750:154 width-to-height ratio based on screen width, rounded to the
        // nearest pixel. For example, a width of 1080 gives 1080 × 154 / 750 = 221.76, plus 0.5
        // gives 222.26, which truncates to 222 px.
        val bannerHeight = (screenWidth * 154f / 750 + 0.5f).toInt()
        
        val banner = requireView().findViewById<Banner>(R.id.mine_banner)
        banner.layoutParams = requireView().findViewById<Banner>(R.id.mine_banner).layoutParams.apply {
            height = bannerHeight
        }
        
        val indicator = requireView().findViewById<LinearLayout>(R.id.circleIndicator)
        // The context falls back from the activity to the fragment context to the application
        // instance, so dip always has something to convert with. Only the left and bottom padding
        // change; top and right keep their layout values.
        indicator.setPadding(
            (activity ?: this.context ?: Car300Application.instance).dip(23),
            indicator.paddingTop,
            indicator.paddingRight,
            (activity ?: this.context ?: Car300Application.instance).dip(19)
        )
        
        val bannerImageLoader = BannerImageLoader(context)
        requireView().findViewById<Banner>(R.id.mine_banner)
            .init(bannerImageLoader, 5)
            .start()
    }
    
    /**
     * The subscription new-badge uses invisible rather than hide when there is nothing new.
     */
    private fun showUserInfo(info: UserInfo) {
        showUserProfile(info)

        if (info.subscribe_has_new) {
            requireView().findViewById<View>(R.id.rss_new).show()
        } else {
            requireView().findViewById<View>(R.id.rss_new).invisible()
        }
    }
    
    /**
     * Returns true when the online-service flag is null, empty or "0". In that case the feedback
     * page is used instead of the chat page.
     */
    private fun isOnlineServiceAvailable(): Boolean {
        val generateApply = DataLoader.getOnlineInfo().onlineService
        return generateApply == null || generateApply.isEmpty() || generateApply == "0"
    }
    
    private fun loadBanners() {
        val params: HashMap<String, String> = hashMapOf("position" to "user_center_top")
        // An empty or missing user_center_top list hides the banner, so no blank slot is left. A
        // non-empty list shows it and replaces its contents.
        BannerLoader.loadBannersWithFallback(context, params, { bannerInfo ->
            val urls = bannerInfo.user_center_top
            if (urls != null && urls.isNotEmpty()) {
                requireView().findViewById<Banner>(R.id.mine_banner).show()
                requireView().findViewById<Banner>(R.id.mine_banner).update(urls)
            } else {
                requireView().findViewById<Banner>(R.id.mine_banner).hide()
            }
        })
    }
    
    /**
     * When logged in, the cached username is shown at once. The profile request then replaces it
     * with the nickname or mobile number once it returns.
     */
    private fun refreshLoginState() {
        if (isLoggedIn()) {
            val username = CurrentUser.userName
            if (!AppUtils.isBlank(username)) {
                requireView().findViewById<TextView>(R.id.tv_login).text = username
            }
            
            loadUserInfo()
        } else {
            showLoggedOut()
        }
    }
    
    private fun loadUserInfo() {
        HttpClient.fromFragment(this)
            .path("util/user_authorized/user_info")
            .params(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
            .request(object : HttpClient.HttpCallback<JsonObjectInfo<UserInfo>>() {

                override fun onSuccess(resp: JsonObjectInfo<UserInfo>?) {

                    // On a failed response nothing changes, so the header keeps whatever
                    // refreshLoginState already set and userInfo keeps its previous value.
                    if (!HttpClient.isSuccess(resp)) {

                        return
                    }
                    
                    userInfo = resp!!.data
                    showUserInfo(userInfo!!)
                }
            })
    }
    
    /**
     * Nickname takes priority over mobile number. If both are empty the current text stays, for
     * example the username set earlier. The avatar loads as a circle with a default image as
     * fallback.
     */
    private fun showUserProfile(info: UserInfo) {
        if (info.nick_name.isNotEmptyText()) {
            requireView().findViewById<TextView>(R.id.tv_login).text = info.nick_name
        } else if (info.user_mobile.isNotEmptyText()) {
            requireView().findViewById<TextView>(R.id.tv_login).text = info.user_mobile
        }
        
        requireView().findViewById<ImageView>(R.id.mine_login).loadCircle(info.head_img, R.drawable.img_head_portrait_user)
    }
    
    /**
     * Resets every piece of logged-in state shown in the header: label, subscription badge, avatar
     * and sign-in icon.
     */
    private fun showLoggedOut() {

        requireView().findViewById<TextView>(R.id.tv_login).text = "立即登录"
        requireView().findViewById<View>(R.id.rss_new).visibility = View.INVISIBLE
        requireView().findViewById<ImageView>(R.id.mine_login).setImageResource(R.drawable.ic_head_unlogin)
        requireView().findViewById<ImageView>(R.id.ic_qiandao).hide()

    }
    
    /**
     * Nothing is changed when the online config is null, so the layout's default visibility for
     * the promo image remains.
     */
    private fun setupProAd() {
        if (DataLoader.getOnlineInfo() == null) return
        
        if (AppUtils.isNotEmpty(DataLoader.getOnlineInfo().pro_advertising_image)) {

            ImageUtil.load(DataLoader.getOnlineInfo().pro_advertising_image, requireView().findViewById<ImageView>(R.id.iv_pro))
            requireView().findViewById<ImageView>(R.id.iv_pro).visibility = View.VISIBLE
        } else {
            requireView().findViewById<ImageView>(R.id.iv_pro).visibility = View.GONE
        }
        
        // The target URL is read once here. A later config change does not affect the click until
        // setupViews runs again.
        val url = DataLoader.getOnlineInfo().pro_advertising_url
        requireView().findViewById<ImageView>(R.id.iv_pro).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                EventTracker.getInstance().trackViewProDownload("我的页面底部宣传图")
                requireActivity().startActivity<AdWebviewActivity>("url" to url)
            }
        })
    }
    
    /**
     * Opens the chat page in a web view with a signed query string. The nonce is the MD5 of the
     * current millisecond timestamp. The string "nonce=…&timestamp=…&web_token=…" with a key
     * appended is hashed with SHA-256 and uppercased for the signature. The same nonce, timestamp
     * and token (CurrentUser.commonId) are also sent in the query, so they must match the values
     * that were signed.
     */
    private fun openUdeskChat() {
        val timestamp = System.currentTimeMillis().toString()
        val webToken = CurrentUser.commonId
        val nonce = AppUtils.md5(timestamp)
        val signature = "nonce=" + nonce + "&timestamp=" + timestamp + "&web_token=" + webToken + "&YOUR_UDESK_SIGN_KEY"
        val sha256 = CryptoUtils.digestHex(signature.toByteArray(), "SHA-256").uppercase(Locale.ROOT)
        val version = AppUtils.getVersionName(context)
        val appName = getString(R.string.app_name)
        
        requireActivity().startActivity<SimpleWebViewActivity>(
            "url" to "https://YOUR_UDESK_ACCOUNT_ID.s2.udesk.cn/im_client/?web_plugin_id=YOUR_WEB_PLUGIN_ID&group_id=YOUR_GROUP_ID&c_cf_appName=$appName" +
            "&c_cf_appVersion=$version" +
            "&c_cf_userAgent=${AppIdentity.userAgent()}" +
            "&c_cf_commonId=$webToken&cur_title=$appName&free=noAgent&nonce=$nonce" +
            "&timestamp=$timestamp&web_token=$webToken&signature=$sha256&encryption_algorithm=SHA256"
        )
    }

    /**
     * Each handled branch returns after starting its own navigation. Only tv_about falls through
     * to the shared startActivity at the end, using the intent whose class was set in its branch.
     */
    override fun onClick(v: View) {
        val contextValue = requireActivity()
        val helper = (contextValue.application as Car300Application)
        // The result of hasDeviceId decides the ll_login branch: true opens the edit page, false
        // starts the login flow.
        val mapPageEnable = helper.hasDeviceId()
        val intent = Intent()
        when (v.id) {
            R.id.lin_about_advicer -> {
                LoginHelper.loginWithAction(context,"点击意见反馈登录"){
                    if (isOnlineServiceAvailable()) {
                        EventTracker.getInstance().trackEnterFeedback("我的-意见反馈")
                        startActivity<AdviseActivity>()
                    } else {
                        Track().addParam("来源","个人中心在线客服").logEvent("进入在线客服对话页面")
                        openUdeskChat()
                    }
                }
                return
            }

            R.id.rl_mess -> {
                LoginHelper.loginWithAction(context,"点击我的消息登录"){
                    EventTracker.getInstance().trackMessageCenter("个人中心")
                    startActivity<MessageActivity>()
                }
                return
            }

            R.id.lin_my_car -> {
                EventTracker.trackSimpleEvent("进入我的爱车页","来源","个人中心我的爱车")
                openIllegalQuery()
                return
            }

            R.id.lin_favorite -> {
                LoginHelper.loginWithAction(context,"点击我的收藏登录"){
                    EventTracker.getInstance().trackMyFavorites("个人中心")
                    startActivity<FavoriteActivity>()
                }
                return
            }

            R.id.lin_subscription -> {
                LoginHelper.loginWithAction(context,"点击我的订阅登录"){
                    EventTracker.getInstance().trackMySubscribe("个人中心")
                    // Subscriptions and coupons are started for a result, so returning with
                    // RESULT_OK triggers a full refresh in onActivityResult.
                    startActivityForResult(
                            requireActivity().intentFor<SubscriptionActivity>(),
                            subscriptionRequestCode
                    )
                }
                return
            }

            R.id.lin_order -> {
                LoginHelper.loginWithAction(context,"点击我的订单登录"){
                    EventTracker.getInstance().trackMyOrders("我的订单")
                    startActivity<MyOrderActivity>()
                }
                return
            }

            R.id.ll_coupon -> {
                LoginHelper.loginWithAction(context,"点击我的优惠券登录"){
                    EventTracker.getInstance().trackMyCoupons("个人中心")
                    startActivityForResult(
                            requireActivity().intentFor<MyCouponActivity>(),
                            couponRequestCode
                    )
                }
                return
            }
            
            R.id.lin_browse -> {
                LoginHelper.loginWithAction(context,"个人中心我的帖子"){
                    EventTracker.trackSimpleEvent("进入个人中心-我的发帖","来源","个人中心")
                    startActivity<MyPostActivity>()
                }
                return
            }
            
            R.id.ll_login -> {
                if (mapPageEnable) {
                    EventTracker.trackSimpleEvent("进入编辑资料页","来源","个人中心")
                    // With no cached profile the edit page opens without extras. Otherwise it gets
                    // the current userInfo, and its result comes back under
                    // editUserInfoRequestCode.
                    if (userInfo == null) {
                        startActivityForResult(
                                requireActivity().intentFor<EditUserInfoActivity>(),
                                editUserInfoRequestCode
                        )
                    } else {
                        startActivityForResult(
                                requireActivity().intentFor<EditUserInfoActivity>("userInfo" to userInfo),
                                editUserInfoRequestCode
                        )
                    }
                } else {
                    LoginHelper.loginWithListener(context, null)
                }
                return
            }

            R.id.setting -> {
                // Settings is the only entry started with the shared intent. Its OK result also
                // triggers a full refresh.
                intent.setClass(contextValue, MoreActivity::class.java).also {
                    startActivityForResult(it, settingRequestCode)
                }
                return
            }

            R.id.back -> {
                contextValue.finish()
                return
            }

            R.id.phone -> {
                EventTracker.trackSimpleEvent("点击联系客服","来源","个人中心")

                // The number is read from DataLoader twice: once for the prompt text and once when
                // the dial intent is built.
                DialogBuilder(activity)
                    .setMessage(MessageFormat.format("确定拨打:{0}吗？\n(在拨号界面直接拨号即可)", DataLoader.getTel()))
                    .setTitle("联系我们")
                    .setSureListener(object : View.OnClickListener {
                        override fun onClick(view: View?) {
                            // ACTION_DIAL only opens the dialer with the number filled in, so no
                            // call is placed from here. If no activity can handle it,
                            // startActivity throws and a toast is shown instead.
                            val phoneIntent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:${DataLoader.getTel()}"))
                            try {
                                requireActivity().startActivity(phoneIntent)
                            } catch (e: Exception) {
                                showToast("未找到系统拨号页面")
                            }
                        }

                    }).create().show()
                return
            }
            R.id.tv_about -> {
                intent.setClass(contextValue, AboutWeActivity::class.java)
            }
        }
        startActivity(intent)
    }

    /**
     * Unregistering before super ensures no event handler can reach requireView after the view is
     * gone.
     */
    override fun onDestroyView() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroyView()
    }
    
    /**
     * Counters reload on every resume, so points or sign-in changes made on other pages show up
     * when the user comes back.
     */
    override fun onResume() {
        super.onResume()
        loadUserCount()
    }

    /**
     * Banner auto-play runs only while the fragment is started. onStop stops it, so it does not
     * keep cycling off screen.
     */
    override fun onStart() {
        super.onStart()
        requireView().findViewById<Banner>(R.id.mine_banner).startAutoPlay()
    }
    
    override fun onStop() {
        super.onStop()
        requireView().findViewById<Banner>(R.id.mine_banner).stopAutoPlay()
    }
    
}
