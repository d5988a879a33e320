/*
 * Runs the payment screen for a vehicle-identification order, using vin, orderId and price read
 * through getString. The user pays with Alipay, WeChat or a coupon, and the inherited payWith*
 * helpers do the actual payment. The base class calls back into onPayTipLoaded,
 * showChannelStatusTip, onCouponPriceCalculated and onPayResult, and each of these rewrites the
 * price, button text or coupon row. Alongside this, a share flow runs: fetchShareInfo reveals the
 * share button, logShareSuccess reports a completed share, and a first share of the day reloads
 * coupons and may pay automatically. On success, the vin and order id are returned to the caller
 * with RESULT_OK.
 */
package com.ralrevel.toc.module.vin

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import app.extensions.chooseLazy
import app.extensions.fontColor
import app.extensions.getString

import app.extensions.hide
import app.extensions.isEmptyText
import app.extensions.setThrottledClickListener
import app.extensions.show
import app.extensions.toRichText
import com.ralrevel.basic_utils.parseFloat

import app.extensions.toast
import app.net.HttpClient
import app.network.ApiClient
import com.privetor.activity.R
import com.privetor.data.DataLoader
import com.privetor.data.JsonObjectInfo
import com.privetor.data.MyCouponBean
import com.privetor.data.vin.VinShareInfo
import com.privetor.util.AppUtils
import com.privetor.util.DialogBuilder
import com.privetor.util.DialogUtils
import com.privetor.util.EventTracker
import com.privetor.util.share.ShareUtils
import com.ralrevel.toc.helper.share.ShareCompute
import com.ralrevel.toc.helper.share.ShareHelper
import com.ralrevel.toc.module.pay.BasePayActivity
import com.ralrevel.toc.module.pay.PayBottomTipHelp
import com.caltevio.activity.R as EvaluateR
import com.google.gson.JsonObject
import com.umeng.socialize.bean.SHARE_MEDIA
import kotlinx.android.synthetic.main.activity_vin_pay.*
import org.jetbrains.anko.sdk27.coroutines.onClick

class VinPayActivity : BasePayActivity() {

    // the channel status prompt is shown automatically only once
    private var showPrompt = true
    /**
     * Stays null until fetchShareInfo gets a successful response with isShow_share set; while
     * null, shareVin uses its built-in default texts.
     */
    private var shareInfo: VinShareInfo? = null

    /**
     * Read on first access and then cached; if the value is absent, vin is an empty string.
     */
    private val vinLazy = lazy { getString("vin", "") }
    private val vin: String get() = vinLazy.value

    override fun getLayoutId(): Int = R.layout.activity_vin_pay

    /**
     * Price defaults to "0" and orderId to an empty string when they are absent.
     */
    override fun getPayParams(): BasePayActivity.PayParams = BasePayActivity.PayParams(
        "1",
        getString("orderId", ""),
        getString("price", "0")
    )

    override fun initViews() {
        setTitleBar("支付订单", R.drawable.left_arrow, 0)

        findViewById<View>(EvaluateR.id.icon1).onClick { onBackPressed() }

        // Listeners are attached before the default box is checked, so the mutual exclusion
        // already applies to that first check.
        setupPayTypeListeners()
        // A car-package build preselects WeChat; otherwise Alipay is preselected and the WeChat
        // row is hidden entirely.
        if (AppUtils.isCarPackage(this)) {
            ck_wx.isChecked = true
        } else {
            ck_alipay.isChecked = true
            wx_pay.hide()
        }

        // 显示车型识别订单信息
        tv_vin.text = vin
        tv_order_id.text = orderId

        // 价格显示
        tv_price.text = "¥$price"
        tv_pay.text = "确认支付  ¥${price}"

        // A usable coupon takes priority over both channel boxes; if no branch matches, the tap
        // does nothing.
        tv_pay.setThrottledClickListener {
            when {
                canCouponPay() -> payWithCoupon()
                ck_alipay.isChecked -> payWithAlipay()
                ck_wx.isChecked -> payWithWechat()
            }
        }

        rl_coupon.onClick { selectCoupon() }

        // 分享按钮
        tv_share.setOnClickListener {
            // A missing platform list counts as single-platform, so only WeChat Moments is
            // offered.
            if (!isSinglePlatformShare()) {
                shareVin(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
            } else {
                shareVin(SHARE_MEDIA.WEIXIN_CIRCLE)
            }
        }
        fetchShareInfo()
        refreshCouponState()
    }

    /**
     * Makes the two boxes behave like radio buttons. For example, tapping ali_pay while Alipay is
     * checked sets it to false, the listener sees both boxes unchecked and rechecks Alipay, so one
     * channel always stays selected.
     */
    private fun setupPayTypeListeners() {
        // 支付方式单选: 只能选一个
        ck_alipay.setOnCheckedChangeListener { _, isChecked ->
            if (!isChecked && !ck_wx.isChecked) ck_alipay.isChecked = true
            if (isChecked) ck_wx.isChecked = false
        }
        ck_wx.setOnCheckedChangeListener { _, isChecked ->
            if (!isChecked && !ck_alipay.isChecked) ck_wx.isChecked = true
            if (isChecked) ck_alipay.isChecked = false
        }
        // 支付方式点击
        ali_pay.onClick { ck_alipay.isChecked = !ck_alipay.isChecked }
        wx_pay.onClick { ck_wx.isChecked = !ck_wx.isChecked }
    }

    /**
     * autoPay is true only after a first share of the day; even then, payment starts only if the
     * loaded coupon has type "1" and a non-empty coupon_id.
     */
    private fun refreshCouponState(autoPay: Boolean = false) {
        loadCoupon({
            if (autoPay && couponBean != null
                && couponBean!!.type == "1"
                && !couponBean!!.coupon_id.isEmptyText()
            ) {
                payWithCoupon()
            }
        }, {
            // The second callback makes the coupon row inert and hides its arrow, so selectCoupon
            // cannot be opened.
            rl_coupon.isClickable = false
            iv_right_arrow.hide()
        })
    }

    private fun showSingleButtonDialog(
        content: String,
        title: String,
        confirmText: String,
        cancelable: Boolean,
        closeOnConfirm: Boolean
    ) {
        val clickMap = linkedMapOf<Int, () -> Unit>()
        // When the dialog comes from a payment attempt, confirming retries the payment; otherwise
        // confirming only closes the dialog.
        val onConfirm: () -> Unit = if (closeOnConfirm) {
            { retryPay() }
        } else {
            {}
        }
        clickMap[R.id.btn_confirm] = onConfirm
        val dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_common_single_btn, null)
        if (dialogView != null) {
            dialogView.findViewById<TextView>(R.id.txt_content).text = content
            dialogView.findViewById<TextView>(EvaluateR.id.txt_title).text = title
            dialogView.findViewById<Button>(R.id.btn_confirm).text = confirmText
            DialogUtils.showDialog(this, dialogView, cancelable, 17, clickMap, true)
        }
    }

    override fun onPayTipLoaded(payInfo: PayBottomTipHelp.PayInfoNew?) {
        // An empty or null bottom tip hides the whole tip row instead of showing blank text.
        chooseLazy(
            payInfo?.bottomTip.isNullOrEmpty(),
            { ll_tip.hide() },
            { tv_tip.text = payInfo?.bottomTip }
        )
        // Passing false means the prompt appears only under the automatic rule, and the price
        // refresh below runs.
        showChannelStatusTip(payInfo, false)
    }

    override fun showChannelStatusTip(payInfo: PayBottomTipHelp.PayInfoNew?, fromPay: Boolean) {
        if (payInfo == null) return
        val channelStatus = payInfo.channeltatus
        // && binds tighter than ||, so this reads (showPrompt && status "2") || fromPay. A
        // payment-triggered call always shows the dialog, while the automatic prompt fires once at
        // most because showPrompt is cleared here.
        if (showPrompt && channelStatus == "2" || fromPay) {
            showPrompt = false
            val content = payInfo.prompt?.content ?: "订单金额已更新"
            val title = payInfo.prompt?.title ?: "温馨提示"
            val confirmText = payInfo.prompt?.confirm ?: "我知道了"
            showSingleButtonDialog(content, title, confirmText, false, fromPay)
        }
        // Only on the load path does the server price replace the local one. The channel is then
        // updated and coupons are reloaded, so any discount is recomputed against the new price.
        if (!fromPay) {
            price = payInfo.price
            tv_price.text = "¥$price"
            // Unlike the initial text set in initViews, this button text goes through formatPrice
            // after parsing the price string.
            tv_pay.text = "确认支付  ¥${formatPrice(price.parseFloat())}"
            updateChannel(payInfo.channelID)
            refreshCouponState()
        }
    }

    override fun onCouponPriceCalculated(couponBean: MyCouponBean, payAmount: Float, discount: Float) {
        tv_coupon.text = couponBean.name
        iv_right_arrow.show()
        // A zero amount means the coupon covers the whole price, so the channel selector is
        // hidden. A negative amount leaves the UI unchanged.
        if (payAmount == 0f) {
            ll_pay_type.hide()
            tv_pay.text = "确认支付"
        } else if (payAmount > 0) {
            ll_pay_type.show()
            tv_pay.text = "确认支付  ¥${formatPrice(payAmount)}"
        }
    }

    override fun onPayResult(success: Boolean, payType: String) {
        if (!success) {
            showError("支付失败")
        } else {
            // The caller receives the vin under "vin" and the order under "order_id".
            EventTracker.trackSimpleEvent("车型识别支付成功","来源","订单支付页")
            val intent = Intent()
            intent.putExtra("vin", vin)
            intent.putExtra("order_id", orderId)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    /**
     * super is not called, so leaving happens only through the dialog's confirm; the title-bar
     * icon is routed here as well.
     */
    override fun onBackPressed() {
        EventTracker.trackSimpleEvent("车型识别支付页返回","来源","订单支付页")
        DialogBuilder(this)
            .setMessage(toRichText("点击确定，您可稍后在" +
                "[个人中心-车型识别订单]".fontColor("#ff6600") +
                "继续支付未完成的订单"))
            .setSureListener {
                finish()
            }
            .setTitle("您确定要放弃支付订单么")
            .create()
            .show()
    }

    override fun preparePay() {
        // Blocks repeated taps until resetPay re-enables the button.
        tv_pay.isClickable = false
    }

    override fun resetPay() {
        tv_pay.isClickable = true
    }

    private fun isSinglePlatformShare(): Boolean {
        val list = DataLoader.getOnlineInfo().shareInfo?.vinOnlineInfo?.platform
        return list == null || list.size == 1
    }

    private fun createShareCompute(): ShareCompute {
        // A missing config value defaults to 2; only 1 selects the RESUME trigger, and every other
        // value selects CALLBACK.
        val shareType = DataLoader.getOnlineInfo().shareInfo?.vinOnlineInfo?.shareType ?: 2
        return ShareHelper.createActivityShare(
            this,
            if (shareType == 1) {
                ShareCompute.ShareTrigger.RESUME
            } else {
                ShareCompute.ShareTrigger.CALLBACK
            },
            DataLoader.getOnlineInfo().shareInfo?.shareTime,
            true,
            "车型识别免单分享",
            object : ShareCompute.ShareResultCallback {
                override fun onComplete(platform: SHARE_MEDIA?, result: ShareCompute.CompletionType) {
                    showError("分享失败，请重新分享")
                }

                override fun onStart(platform: SHARE_MEDIA?) {}

                // Only this callback reports the share to the server, which may grant a free
                // coupon.
                override fun onSuccess(platform: SHARE_MEDIA?) {
                    logShareSuccess()
                }
            }
        )
    }

    private fun fetchShareInfo() {
        HttpClient.fromContext(this)
            .url("util/user/vin_share_info")
            .params(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
            .enqueue(object : HttpClient.HttpCallback<JsonObjectInfo<VinShareInfo>>() {
                override fun onSuccess(info: JsonObjectInfo<VinShareInfo>?) {
                    // Each guard returns early, so the share popup and button stay hidden unless
                    // the request succeeded, data exists and isShow_share is true.
                    if (!HttpClient.isSuccess(info)) return
                    val data = info?.data ?: return
                    if (!data.isShow_share) return
                    shareInfo = data
                    val bubbleMsg = data.bubbleMsg
                    // An empty bubble message keeps the layout's existing description text.
                    if (!bubbleMsg.isNullOrEmpty()) {
                        tv_share_desc.text = bubbleMsg
                    }
                    ll_share_pop.show()
                    tv_share.show()
                }
            })
    }

    private fun logShareSuccess() {
        HttpClient.fromContext(this)
            .url("util/user_authorized/log_vin_share")
            .params(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
            .enqueue(object : HttpClient.HttpCallback<JsonObjectInfo<JsonObject>>() {
                override fun onSuccess(info: JsonObjectInfo<JsonObject>?) {
                    if (!HttpClient.isSuccess(info)) return
                    // day_first_share decides whether this share earned a coupon. If it did,
                    // coupons reload after 500 ms with autoPay on, so a type "1" coupon pays for
                    // the order right away.
                    val firstShare = info!!.data.getAsJsonPrimitive("day_first_share").asBoolean
                    if (firstShare) {
                        toast("分享成功")
                        window.decorView.postDelayed({
                            refreshCouponState(true)
                        }, 500)
                    } else {
                        toast("今日您已获得过免费券")
                    }
                }
            })
    }

    private fun shareVin(vararg platforms: SHARE_MEDIA) {
        val shareCompute = createShareCompute()
        val modelRecogShareFreeData = shareInfo?.model_recog_share_free?.data
        var targetUrl = ""
        val title: String
        val content: String
        val isTextShare: Boolean
        // Config key "text" gives a text-only share with an empty title and no link. Any other
        // key, or no share info at all, gives a link share whose title and subtitle fall back to
        // defaults when they are not configured.
        when (shareInfo?.model_recog_share_free?.key) {
            "text" -> {
                content = modelRecogShareFreeData?.text ?:
                        "【优估二手车】独立第三方的车况车价查询服务平台，买车卖车车贷，先查优估！点击下载：https://www.carvalue.example/app_direct?source=vinshare大数据人工智能定价，快捷查询车辆历史状况！"
                title = ""
                isTextShare = true
            }
            else -> {
                title = shareInfo?.share_title ?: "为你推荐一款二手车估值神器--优估"
                content = shareInfo?.share_sub_title ?: "大数据人工智能定价，快捷查询车辆历史状况"
                isTextShare = false
                targetUrl = "https://www.carvalue.example/app_direct?source=vinshare"
            }
        }
        // The vararg platforms pass straight through, so the caller decides between one or two
        // share targets.
        ShareUtils.shareWithListener(this, content, title, targetUrl, isTextShare, platforms, shareCompute)
    }
}
