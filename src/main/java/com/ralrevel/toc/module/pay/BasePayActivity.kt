/*
 * Abstract base for pay screens: a subclass supplies the layout and the order's type, id, price
 * and channel, and onCreate copies them into fields before the subclass builds its views.
 * requestPay posts the order with the chosen pay type and any coupon fields, then branches on the
 * type. Coupon pay finishes at once. Alipay launches the SDK and then asks the server for the
 * order's state. WeChat stores the trade number and confirms it from a posted EventBus result or
 * from onResume. Two coupon sources, the user's own coupon (couponBean) and a purchasable package
 * (couponTemplate/selectedCoupon), feed price hooks, and a confirmed payment posts
 * PAY_SUCCESS_RESULT.
 */
package com.ralrevel.toc.module.pay

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.annotation.FloatRange
import androidx.annotation.LayoutRes
import app.extensions.NumberUtils

import app.extensions.add as addToActivity

import app.extensions.isEmptyText

import app.extensions.isNotEmptyText

import app.extensions.toast

import app.event.Event.EventType

import app.net.HttpClient

import app.network.ApiClient
import app.pay.PaymentHelper
import com.privetor.activity.BaseActivity
import com.privetor.activity.R
import com.privetor.activity.SelectCouponActivity
import com.privetor.component.LoadingDialog
import com.privetor.data.DataUtil
import com.privetor.data.JsonArrayInfo
import com.privetor.data.JsonObjectInfo
import com.privetor.data.MyCouponBean
import com.privetor.data.pay.BuyCouponInfo
import com.privetor.util.AppUtils
import com.privetor.util.DialogBuilder
import com.privetor.util.JsonUtil
import com.branerio.result.QQResult
import com.google.gson.JsonObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.math.BigDecimal
import java.math.RoundingMode
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers

/**
 * 支付基类
 */
abstract class BasePayActivity : BaseActivity() {

    /** 订单类型 */
    protected lateinit var orderType: String
    /** 订单ID */
    protected lateinit var orderId: String
    /** 订单金额 */
    protected lateinit var price: String

    /**
     * Alipay trade number taken from the pay response; queryAlipayOrderStatus does nothing while
     * it is null or empty, and the shown code never clears it.
     */
    private var orderNumber: String? = null
    /**
     * WeChat trade number from the pay response; it is cleared only when a query reports SUCCESS,
     * so until then every onResume may query again.
     */
    private var outTradeNo: String? = null
    /**
     * Becomes true when a WeChat result event arrives, which stops the onResume query; nothing in
     * this class sets it back to false.
     */
    private var wxPayResultReceived: Boolean = false

    /** 优惠券模板（用于生成 reduceCouponList） */
    protected var couponTemplate: BuyCouponInfo.ListInfo? = null
    /**
     * The package entry currently chosen; its position is sent to the selection screen, and a
     * position of -1 means the package is not used.
     */
    protected var selectedCoupon: BuyCouponInfo.ListInfo? = null

    /** 我的优惠券（单张） */
    protected var couponBean: MyCouponBean? = null
        /**
         * Subclasses can read the coupon, but only loadCoupon and selectCoupon assign it, and each
         * assignment goes through the price recalculation.
         */
        private set

    // ---- 支付方式常量 ----
    private val payTypeAlipay  = "2"
    /**
     * These codes are sent as pay_type and also passed to onPayResult, so a subclass can tell
     * which flow produced the result.
     */
    private val payTypeWechat  = "4"
    private val payTypeCoupon  = "5"

    // ---- 可配置字段 ----
    var channelId: String? = ""
    /**
     * Filled lazily by selectCouponInfo with one entry per package count; once it is non-empty it
     * is reused as is on later selections.
     */
    protected var reduceCouponList: ArrayList<BuyCouponInfo.ListInfo> = ArrayList()
    /**
     * Sent as use_coupon_pkg only when couponTemplate is set; applyCouponInfo switches it to "0"
     * for position -1 and back to "1" otherwise.
     */
    private var couponMode: String = "1"

    /** wxAPI 延迟初始化 */
    private val api: IWXAPI by lazy {
        // The lazy value is the last expression, the API built from the WX_APPID meta-data; the
        // instance on this line is used only for its registerApp call. The !! below throws if
        // getApplicationInfo returns null.
        WXAPIFactory.createWXAPI(this, null).registerApp(AppUtils.getWxAppId(this))
        WXAPIFactory.createWXAPI(this, AppUtils.getApplicationInfo(this)!!.metaData.getString("WX_APPID"))
    }

    /**
     * Both SDK outcomes lead to the server query, so the success flag given to onPayResult for
     * Alipay comes from alipay_single_order_query, not from the SDK callback.
     */
    private val listener by lazy {
        object : PaymentHelper.PayCallback {
            override fun success() { queryAlipayOrderStatus() }
            override fun onFailure() { queryAlipayOrderStatus() }
        }
    }

    /**
     * 子类返回 layout 资源 ID
     */
    @LayoutRes
    abstract fun getLayoutId(): Int

    /**
     * 子类返回本 Activity 的支付参数（type / orderId / price）。
     */
    abstract fun getPayParams(): PayParams

    /**
     * 子类在此初始化各自的界面
     */
    protected open fun initViews() {}

    /**
     * 设置支付参数的辅助数据类（用于封装 Activity 间差异）
     */
    class PayParams(
        val type: String,
        val orderId: String,
        val price: String,
        var channelID: String = ""
    )

    // ==================== 生命周期 ====================

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())

        // 初始化子类差异化配置
        val params = getPayParams()
        /**
         * These lateinit fields must be set before initViews and initPayTip run, since initPayTip
         * reads orderId and subclasses may read the others.
         */
        orderType = params.type
        orderId = params.orderId
        price = params.price
        channelId = params.channelID
        loadingDialog = LoadingDialog(this)
        loadingDialog.setCancelable(false)

        initViews()
        /**
         * Fetches the pay tip for the order; on the first run it uses the channel just copied from
         * the params.
         */
        initPayTip()

        /**
         * EventBus throws when the same subscriber is registered twice, hence the check;
         * registering is what lets wxPayResult receive the WeChat outcome.
         */
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy() {
        // Unregistering here stops events from reaching an activity that is being destroyed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Covers a return from WeChat without a result event: an open trade is queried with
        // autoQuery false, so an unpaid state stays silent and only SUCCESS is reported.
        if (isNotEmptyText(outTradeNo) && !wxPayResultReceived) {
            queryWxOrderStatus(false)
        }
    }

    // ==================== 优惠券加载（公共） ====================

    /**
     * 加载可购买的优惠券包列表
     */
    protected open fun loadCouponList(onSuccess: (BuyCouponInfo.ListInfo, String) -> Unit) {
        // Reads the business type from getPayParams() again rather than from orderType. Only the
        // first list entry and the list's desc reach onSuccess. An empty list, a null first entry
        // or a failed request only hides the loading state.
        setLoadingVisible(true)
        val client = HttpClient.fromContext(this)
                .addParam("business_type", getPayParams().type)
        client.addParam("channel_id", channelId ?: "")
                .addParams(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
                .setUrl("util/User_authorized/pay_buy_coupon_list")
                .get(object : HttpClient.HttpCallback<JsonObjectInfo<BuyCouponInfo>>() {
                    override fun onSuccess(obj: JsonObjectInfo<BuyCouponInfo>?) {
                        setLoadingVisible(false)
                        if (!HttpClient.isSuccess(obj)) return
                        val data = obj!!.data
                        if (data?.list != null && data.list!!.isNotEmpty()) {
                            val listInfo = data.list!![0]
                            listInfo?.let { onSuccess.invoke(it, data.desc) }
                        }
                    }

                    override fun onFailed(msg: String?) {
                        setLoadingVisible(false)
                    }
                })
    }

    /**
     * 加载用户的可用优惠券（couponBean）
     */
    protected open fun loadCoupon(onSuccess: (() -> Unit)? = null, onFailed: (() -> Unit)? = null) {
        // Asks for the user's coupons with status "1". On a hit, the first coupon becomes
        // couponBean and the price hook runs before onSuccess. A server error (toasted), an empty
        // or null list, a null first entry and a network failure each call onFailed. An empty list
        // leaves any earlier couponBean in place.
        setLoadingVisible(true)
        HttpClient.fromContext(this)
                .addParam("business_type", getPayParams().type)
                .addParam("status", "1")
                .addParams(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
                .setUrl("util/User_authorized/coupon_list")
                .get(object : HttpClient.HttpCallback<JsonArrayInfo<MyCouponBean>>() {
                    override fun onSuccess(obj: JsonArrayInfo<MyCouponBean>) {
                        setLoadingVisible(false)
                        if (!HttpClient.isSuccess(obj)) {
                            toast(this@BasePayActivity, obj.msg)
                            onFailed?.invoke()
                            return
                        }
                        obj.data?.let { list ->
                            if (list.isNotEmpty()) {
                                // Assigning before the null check means a null first entry also
                                // clears a coupon chosen earlier.
                                couponBean = list[0]
                                if (couponBean == null) {
                                    onFailed?.invoke()
                                    return
                                }
                                updatePriceWithCoupon(couponBean!!)
                                onSuccess?.invoke()
                                return
                            }
                        }
                        // 未命中
                        onFailed?.invoke()
                    }

                    override fun onFailed(msg: String?) {
                        setLoadingVisible(false)
                        toast(this@BasePayActivity, msg)
                        onFailed?.invoke()
                    }
                })
    }

    // ==================== 支付请求（公共） ====================

    private fun requestPay(payType: String) {
        // preparePay runs before the request and resetPay runs when a response arrives; on a
        // network error resetPay is skipped if the activity is finishing.
        preparePay()
        setLoadingVisible(true)

        // Example: couponBean with id "7" and a template with a package id give coupon_id,
        // coupon_pkg_id and use_coupon_pkg (couponMode) on top of the four fixed fields. Without a
        // template, neither package field is sent.
        val p = HashMap<String, String>().apply {
            put("channel_id", channelId ?: "")
            put("order_type", orderType)
            put("order_id", orderId)
            put("pay_type", payType)
            val cid = couponBean?.coupon_id
            if (isNotEmptyText(cid)) this["coupon_id"] = cid!!
            couponTemplate?.let {
                it.couponPkgId?.let { pkgId -> this["coupon_pkg_id"] = pkgId }
                this["use_coupon_pkg"] = couponMode
            }
        }

        // The subscription is registered with addToActivity below, and both branches handle
        // results on the main thread.
        val subscription = ApiClient.postFormObjectCached(false, ApiClient.TYPE_APP, "api/inception/order_authorized/pay", p)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Action1<JsonObject>{ response: JsonObject ->
                    setLoadingVisible(false)
                    resetPay()
                    val baseJson = AppUtils.parseBaseJson(response.toString())
                    if (baseJson.isStatus) {
                        // A true result stops here. That includes data that cannot be parsed as
                        // PayInfoNew, so no payment is launched in that case either.
                        if (handleChannelStatus(baseJson.data)) return@Action1
                        // Wraps the JSON parsing of data; a parse failure is only printed, with
                        // loading already hidden and no result passed to the subclass.
                        try {
                            when (payType) {
                                // For coupon pay the server's success is final, so the event and
                                // result follow at once, with no status query.
                                payTypeCoupon -> {
                                    postPaySuccessEvent()
                                    onPayResult(true, payTypeCoupon)
                                }
                                payTypeAlipay -> {
                                    val payInfo = DataUtil.covertPayInfoFromJson(JSONObject(baseJson.data))
                                    // Stored so the callback listener's status query knows which
                                    // trade to check.
                                    orderNumber = payInfo.orderNumber
                                    PaymentHelper.payAlipayWithCallback(this, payInfo, listener)
                                }
                                payTypeWechat -> {
                                    val json = JSONObject(baseJson.data)
                                    // optString yields an empty string when the field is absent;
                                    // the value is kept for the onResume and event-driven queries.
                                    outTradeNo = json.optString("out_trade_no")
                                    PaymentHelper.payWechat(this, baseJson.data, api)
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    } else {
                        // No dialog is built on an activity that is already finishing.
                        if (isFinishing) return@Action1
                        DialogBuilder(this@BasePayActivity)
                                .setMessage(baseJson.msg)
                                .setSureText("我知道了")
                                .hideCancel()
                                .create()
                                .show()
                    }
                }, { throwable: Throwable ->
                    setLoadingVisible(false)
                    throwable.printStackTrace()
                    if (isFinishing) return@subscribe
                    resetPay()
                    DialogBuilder(this@BasePayActivity)
                            .setMessage(resources.getString(R.string.network_error_new))
                            .setSureText("我知道了")
                            .hideCancel()
                            .create()
                            .show()
                })

        subscription.addToActivity(this)
    }

    // ==================== 优惠券计算（公共） ====================

    /** 计算使用 MyCouponBean 后的价格并通知子类 */
    private fun updatePriceWithCoupon(couponBean: MyCouponBean) {
        // Example: price "30" with a type "2" coupon whose minus_price is "10" gives 20f as the
        // pay price and 30f as the original price for the hook.
        val originalPrice = NumberUtils.parseFloatSafe(price)
        val payPrice = calculatePayPrice(couponBean, originalPrice)
        onCouponPriceCalculated(couponBean, payPrice, originalPrice)
    }

    /** 计算使用 BuyCouponInfo 列表信息后的价格并通知子类 */
    private fun applyCouponInfo(couponInfo: BuyCouponInfo.ListInfo) {
        val originalPrice = NumberUtils.parseFloatSafe(price)
        val name = couponInfo.name
        // Position -1 means the package is not used: couponMode becomes "0" and the hook gets the
        // original price as the pay price. Any other position prices the order with the package's
        // couponInfo, and the mode becomes "1".
        if (couponInfo.position == -1) {
            couponMode = "0"
            onCouponInfoApplied(name, originalPrice, originalPrice)
        } else {
            couponMode = "1"
            val payPrice = calculatePayPrice(couponInfo.couponInfo, originalPrice)
            onCouponInfoApplied(name, payPrice, originalPrice)
        }
    }

    // ==================== 订单查询（公共） ====================

    private fun queryAlipayOrderStatus() {
        // A server success starts the maintenance query, posts the success event and reports true;
        // a server failure reports false. A network error shows the order-list hint dialog only,
        // and onPayResult is not called.
        if (isEmptyText(orderNumber)) return
        setLoadingVisible(true)
        val p = HashMap<String, String>().apply {
            put("out_trade_no", orderNumber!!)
        }
        ApiClient.postFormObjectCached(false, ApiClient.TYPE_APP, "api/inception/order_authorized/alipay_single_order_query", p)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Action1<JsonObject>{ response: JsonObject ->
                    setLoadingVisible(false)
                    val baseJson = AppUtils.parseBaseJson(response.toString())
                    if (baseJson.isStatus) {
                        queryMaintenanceOrder(orderId)
                        postPaySuccessEvent()
                        onPayResult(true, payTypeAlipay)
                    } else {
                        onPayResult(false, payTypeAlipay)
                    }
                }, { throwable: Throwable ->
                    setLoadingVisible(false)
                    throwable.printStackTrace()
                    if (isFinishing) return@subscribe
                    DialogBuilder(this@BasePayActivity)
                            .setMessage("请稍后到订单列表去查看详情")
                            .setSureText("我知道了")
                            .hideCancel()
                            .create()
                            .show()
                })
                .addToActivity(this)
    }

    /**
     * autoQuery is true on the event path and false from onResume. A non-SUCCESS trade_state
     * reports failure only when autoQuery is true, while a failed status reports false on either
     * path.
     */
    private fun queryWxOrderStatus(autoQuery: Boolean) {
        if (isEmptyText(outTradeNo)) return
        setLoadingVisible(true)
        val p = HashMap<String, String>().apply {
            put("out_trade_no", outTradeNo!!)
        }
        ApiClient.postFormObjectCached(false, ApiClient.TYPE_APP, "api/inception/order_authorized/query_order", p)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Action1<JsonObject>{ response: JsonObject ->
                    setLoadingVisible(false)
                    val baseJson = AppUtils.parseBaseJson(response.toString())
                    if (baseJson.isStatus) {
                        // trade_state is read from the raw response's data object, not from the
                        // parsed baseJson.
                        val obj = response.getAsJsonObject("data")
                        val jp = obj.getAsJsonPrimitive("trade_state")
                        if ("SUCCESS" == jp.asString) {
                            // Clearing the trade number ends further onResume queries for this
                            // payment.
                            outTradeNo = null
                            postPaySuccessEvent()
                            queryMaintenanceOrder(orderId)
                            onPayResult(true, payTypeWechat)
                        } else if (autoQuery) {
                            onPayResult(false, payTypeWechat)
                        }
                    } else {
                        onPayResult(false, payTypeWechat)
                    }
                }, { throwable: Throwable ->
                    setLoadingVisible(false)
                    throwable.printStackTrace()
                    if (isFinishing) return@subscribe
                    DialogBuilder(this)
                            .setMessage("请稍后到订单列表去查看详情")
                            .setSureText("我知道了")
                            .hideCancel()
                            .create()
                            .show()
                })
                .addToActivity(this)
    }

    // ==================== 公共工具 ====================

    /** 处理通道状态返回；已处理或无法解析时返回 true */
    private fun handleChannelStatus(data: String): Boolean {
        // The as? cast turns any result other than a PayInfoNew into null. Status "2" shows the
        // tip with checkedDismiss true and stops the payment. Any other status returns false and
        // lets the payment go on. A null parse also returns true.
        val tipInfo = JsonUtil.parseObject(data, PayBottomTipHelp.PayInfoNew::class.java) as? PayBottomTipHelp.PayInfoNew
        if (tipInfo != null) {
            if (tipInfo.channeltatus == "2") {
                showChannelStatusTip(tipInfo, true)
                return true
            }
            return false
        }
        return true
    }

    /** 维保查询订单支付后启动查询 */
    private fun queryMaintenanceOrder(orderId: String) {
        // Only order type "3" starts this query. The result is ignored and errors are only
        // printed.
        if (orderType != "3") return
        val p = HashMap<String, String>().apply {
            put("order", orderId)
        }
        ApiClient.postFormObjectCached(false, ApiClient.TYPE_APP,
                "api/inception/maintenance_query/maintenance_query_authorized/start_query", p)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ }, { it.printStackTrace() })
                .addToActivity(this)
    }

    /** 发布支付成功事件 */
    private fun postPaySuccessEvent() {
        // The value is set on the shared PAY_SUCCESS_RESULT constant before posting, so
        // subscribers read the order id from the event itself.
        val event = EventType.PAY_SUCCESS_RESULT
        event.value = orderId
        EventBus.getDefault().post(event)
    }

    // ==================== 子类必须实现的 abstract 方法 ====================

    /** 子类在此显示通道状态提示弹窗 */
    abstract fun showChannelStatusTip(tipInfo: PayBottomTipHelp.PayInfoNew?, checkedDismiss: Boolean)

    /** 支付结果回调 */
    abstract fun onPayResult(success: Boolean, payType: String)

    /** 重置支付状态 */
    abstract fun resetPay()

    /** 支付前准备 */
    abstract fun preparePay()

    // ==================== 输入：选择优惠券 ====================

    protected open fun selectCoupon() {
        // Passes the current coupon id, or "" when there is none, with the business type. A
        // returned couponBean replaces the current one and reprices the order. A missing extra
        // leaves the state unchanged.
        val couponID = couponBean?.coupon_id ?: ""
        QQResult.with(this)
                .startWithPairs(
                        Intent(this, SelectCouponActivity::class.java),
                        *arrayOf(
                                Pair("couponID", couponID),
                                Pair("business", getPayParams().type)
                        )
                )
                .subscribe(
                        Action1<Intent>{ intent: Intent ->
                            val couponBss = intent.getSerializableExtra("couponBean") as MyCouponBean?
                            if (couponBss != null) {
                                couponBean = couponBss
                                updatePriceWithCoupon(couponBean!!)
                            }
                        },
                        { it.printStackTrace() }
                )
                .addToActivity(this)
    }

    protected open fun selectCouponInfo() {
        if (couponTemplate == null) return
        // Example: count "3" builds entries with positions 0, 1 and 2 and preselects position 0. A
        // count that parses to zero or less returns without opening the screen.
        if (reduceCouponList.isEmpty()) {
            val count = NumberUtils.toIntSafe(couponTemplate?.count)
            if (count <= 0) return
            for (i in 0 until count) {
                val temp = couponTemplate?.clone()
                temp?.position = i
                if (i == 0) selectedCoupon = temp
                // The !! throws if clone returns null.
                reduceCouponList.add(temp!!)
            }
        }
        // When selectedCoupon is null, the string template sends "null" as selectedPosition.
        QQResult.with(this)
                .startWithPairs(
                        Intent(this, SelectCouponActivity::class.java),
                        *arrayOf(
                                Pair("reduceCouponList", reduceCouponList),
                                Pair("selectedPosition", "${selectedCoupon?.position}")
                        )
                )
                .subscribe(
                        Action1<Intent>{ intent: Intent ->
                            val couponBss = intent.getSerializableExtra("couponBean") as BuyCouponInfo.ListInfo?
                            if (couponBss != null) {
                                // The returned entry becomes the selection, and applyCouponInfo
                                // updates couponMode and the price hook from its position.
                                selectedCoupon = couponBss
                                applyCouponInfo(selectedCoupon!!)
                            }
                        },
                        { it.printStackTrace() }
                )
                .addToActivity(this)
    }

    // ==================== 动作：支付 ====================

    protected open fun canCouponPay(): Boolean {
        // Type "1" always qualifies. Otherwise the computed price must be exactly 0f. Example:
        // price 30 with minus_price 50 clamps to 0f and qualifies, while minus_price 10 gives 20f
        // and does not.
        val couponBean = this.couponBean ?: return false
        if ("1" == couponBean.type) return true
        val originalPrice = NumberUtils.parseFloatSafe(price)
        return calculatePayPrice(couponBean, originalPrice) == 0f
    }

    fun payWithAlipay() {
        requestPay(payTypeAlipay)
    }

    fun payWithCoupon() {
        // Returns before preparePay, so no loading state or pay reset happens when the coupon
        // cannot cover the order.
        if (!canCouponPay()) {
            Log.e("BasePayActivity", "canCouponPay() return false, 不能使用代金券支付")
            return
        }
        requestPay(payTypeCoupon)
    }

    fun payWithWechat() {
        // Reading wxAppSupportAPI initializes the lazy api. A value of 0 gets the install prompt,
        // and a value below the threshold gets the version prompt. Either case returns before any
        // request.
        if ((api.wxAppSupportAPI == 0)) {
            DialogBuilder(this)
                    .setMessage("微信支付无法使用，请安装最新版本微信")
                    .setSureText("我知道了")
                    .hideCancel()
                    .create()
                    .show()
            return
        }
        val checkResult = api.wxAppSupportAPI >= 570425345
        if (!checkResult) {
            DialogBuilder(this)
                    .setMessage("微信版本过低，微信支付无法使用")
                    .setSureText("我知道了")
                    .hideCancel()
                    .create()
                    .show()
            return
        }
        requestPay(payTypeWechat)
    }

    /**
     * Rounds half-up to two decimals and converts back to Float. Whole results print with no
     * decimal part. Example: 12.345f is about 12.34500027 as a double, which rounds to 12.35 and
     * prints "12.35"; 9.999f rounds to 10.00 and prints "10".
     */
    fun formatPrice(f: Float): String {
        val bigDecimal = BigDecimal(f.toDouble()).setScale(2, RoundingMode.HALF_UP)
        val roundedDouble = bigDecimal.toFloat()
        val intValue = roundedDouble.toInt()
        return if (roundedDouble == intValue.toFloat()) intValue.toString() else roundedDouble.toString()
    }

    // ==================== 优惠券相关可覆写方法 ====================

    /**
     * 计算使用 MyCouponBean 后的支付价格。
     */
    protected open fun calculatePayPrice(couponBean: MyCouponBean, originalPrice: Float): Float {
        // Default: simple calculation —— 子类可 override
        return when (couponBean.type) {
            "1" -> 0f
            "2" -> {
                // Example: 30 minus "10" gives 20f, and 30 minus "50" clamps to 0f. Type "1" is
                // free, and any other type keeps the original price.
                val p = originalPrice - NumberUtils.parseFloatSafe(couponBean.minus_price)
                if (p < 0) 0f else p
            }
            else -> originalPrice
        }
    }

    /**
     * 根据 MyCouponBean 更新 UI。
     * 由 updatePriceWithCoupon 内部调用，子类 override 以实现各自特殊的 UI 逻辑。
     */
    protected open fun onCouponPriceCalculated(couponBean: MyCouponBean, @FloatRange(to = 0.0) payPrice: Float, originalPrice: Float) {
    }

    /**
     * 根据 BuyCouponInfo.ListInfo 更新 UI。
     * 由 applyCouponInfo 内部调用，子类 override 以实现各自特殊的 UI 逻辑。
     */
    protected open fun onCouponInfoApplied(name: String, @FloatRange(to = 0.0) payPrice: Float, originalPrice: Float) {
        // No default UI update
    }

    /**
     * 初始化支付提示（PayBottomTipHelp）
     */
    protected open fun initPayTip() {
        // Skipped for an empty order id. It reads type and id from getPayParams() and takes the
        // current channelId, which updateChannel may have changed.
        if (orderId.isEmpty()) return
        PayBottomTipHelp.fetchPayInfo(this, getPayParams().type, getPayParams().orderId, channelId) { tipInfo ->
            onPayTipLoaded(tipInfo)
        }
    }

    /**
     * 子类在此处理支付提示数据回调
     */
    protected open fun onPayTipLoaded(tipInfo: PayBottomTipHelp.PayInfoNew?) {}

    /**
     * After the pay-time channel prompt is confirmed: the order's pay info is fetched again, which
     * refreshes price, channel and coupons through [onPayTipLoaded], so the user can pay again.
     */
    protected fun retryPay() {
        initPayTip()
    }

    /** The channel the next pay request goes through, as sent in the pay info. */
    protected fun updateChannel(channelID: String?) {
        // A null channel is stored as "", which is what requestPay and loadCouponList send in that
        // case.
        channelId = channelID ?: ""
    }

    // ==================== 公共 loading 显示 ====================

    open fun setLoadingVisible(isShow: Boolean) {
        if (isShow) {
            showLoading()
        } else {
            hideLoading()
        }
    }

    // ==================== 微信支付结果 ====================

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun wxPayResult(wxPayEvent: EventType) {
        // This method also receives the PAY_SUCCESS_RESULT this class posts itself, so only
        // WX_PAY_RESULT passes. The query runs with autoQuery true, and a value of -1 adds the
        // login dialog on top of it.
        if (wxPayEvent != EventType.WX_PAY_RESULT) return
        wxPayResultReceived = true
        queryWxOrderStatus(true)
        if (wxPayEvent.value is Int && wxPayEvent.value as Int == -1) {
            DialogBuilder(this)
                    .setMessage("请先登录微信再支付")
                    .setSureText("我知道了")
                    .hideCancel()
                    .create()
                    .show()
        }
    }
}
