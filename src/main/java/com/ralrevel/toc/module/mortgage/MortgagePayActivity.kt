/*
 * Payment screen for a VIN-based order, built on BasePayActivity, which drives the flow through
 * the overrides here. The VIN, order id and price come from intent extras, and getPayParams hands
 * the order id and price to the base class. The user pays with a coupon, Alipay or WeChat. On
 * success the screen returns the VIN and order id with RESULT_OK and finishes. While paying,
 * preparePay and resetPay lock and unlock the pay button, and setLoadingVisible and
 * onCouponPriceCalculated keep the loading hint and button label in step with the base class.
 */
package com.ralrevel.toc.module.mortgage

import android.app.Activity
import android.content.Intent
import android.view.View

import com.privetor.activity.R
import com.privetor.data.MyCouponBean
import com.privetor.util.DialogBuilder
import app.extensions.getStringExtraOf
import app.extensions.isEmptyText
import app.extensions.fontColor
import app.extensions.hide
import app.extensions.toRichText
import app.extensions.show
import com.ralrevel.toc.module.pay.BasePayActivity
import com.ralrevel.toc.module.pay.PayBottomTipHelp
import analytics.Track
import kotlinx.android.synthetic.main.activity_vin_pay.*
import org.jetbrains.anko.find
import org.jetbrains.anko.sdk25.coroutines.onClick

class MortgagePayActivity : BasePayActivity() {
    private val vin: String by lazy { getStringExtraOf(this, "vin", "") }

    override fun getPayParams(): BasePayActivity.PayParams {
        // Missing extras fall back to an empty order id and a price of "0".
        return BasePayActivity.PayParams("28", getStringExtraOf(this, "orderId", ""), getStringExtraOf(this, "price", "0"))
    }

    override fun onPayResult(result: Boolean, payType: String) {
        if (!result) {
            showToast("支付失败")
        } else {
            Track()
                    .addParam("来源", "支付订单")
                    .logEvent("抵押状态核验支付成功")
            // The caller receives the VIN and order id under the keys "vin" and "order_id".
            val intent = Intent().apply {
                putExtra("vin", vin)
                putExtra("order_id", orderId)
            }
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_vin_pay
    }

    override fun initViews() {
        setTitleBar("支付订单", R.drawable.left_arrow, 0)
        // The title bar's back icon goes through the same confirmation dialog as the system back
        // key.
        find<View>(com.caltevio.activity.R.id.icon1).onClick {
            onBackPressed()
        }
        ll_share_pop.hide()
        tv_share.hide()
        initCheckBox()
        // WeChat Pay is offered only when running under the com.privetor.activity package
        if (application.packageName == "com.privetor.activity") {
            ck_wx.isChecked = true
        } else {
            wx_pay.hide()
            ck_alipay.isChecked = true
        }

        tv_vin.text = vin
        tv_order_id.text = orderId
        tv_price.text = "¥" + price

        tv_pay.text = "确认支付  ¥$price"
        tv_pay.onClick {
            // A usable coupon takes priority over both channels; otherwise the checked channel
            // decides.
            if (canCouponPay()) payWithCoupon()
            else if (ck_alipay.isChecked) payWithAlipay()
            else if (ck_wx.isChecked) payWithWechat()
        }

        rl_coupon.onClick { selectCoupon() }

        loadCouponInfo()
    }

    override fun setLoadingVisible(state: Boolean) {
        if (state) net_hint.showLoading()
        else net_hint.hide()
    }

    override fun onCouponPriceCalculated(couponBean: MyCouponBean, newPrice: Float, oldPrice: Float) {
        tv_coupon.text = couponBean.name
        iv_right_arrow.show()
        // A coupon covering the whole price (newPrice 0) hides the channel choice and drops the
        // amount from the label. A negative newPrice matches neither branch and leaves the label
        // unchanged.
        when {
            newPrice == 0f -> {
                ll_pay_type.hide()
                tv_pay.text = "确认支付"
            }
            newPrice > 0 -> {
                ll_pay_type.show()
                tv_pay.text = "确认支付  ¥" + formatPrice(newPrice)
            }
        }
    }

    /**
     * With autoPay true, payment starts only for a coupon of type "1" that has a non-empty
     * coupon_id. The only call here passes no argument, so autoPay is false. The second callback
     * makes the coupon row unclickable and hides its arrow.
     */
    private fun loadCouponInfo(autoPay: Boolean = false) {
        loadCoupon({
            if (!autoPay) return@loadCoupon
            if (couponBean == null) return@loadCoupon
            if (couponBean?.type != "1") return@loadCoupon
            if (isEmptyText(couponBean?.coupon_id)) return@loadCoupon
            payWithCoupon()
        }, {
            rl_coupon.isClickable = false
            iv_right_arrow.hide()
        })
    }

    private fun initCheckBox() {
        // Both listeners keep exactly one box checked. For example, if Alipay is checked and the
        // user taps it, it turns false while WeChat is unchecked, so it is re-checked. Checking
        // one box unchecks the other.
        ck_alipay.setOnCheckedChangeListener { _, checkoutValue ->
            if (!checkoutValue && !ck_wx.isChecked) {
                ck_alipay.isChecked = true
            }
            if (checkoutValue) {
                ck_wx.isChecked = false
            }
        }
        ck_wx.setOnCheckedChangeListener { _, checkoutValue ->
            if (!checkoutValue && !ck_alipay.isChecked) {
                ck_wx.isChecked = true
            }
            if (checkoutValue) {
                ck_alipay.isChecked = false
            }
        }
        ali_pay.onClick {
            ck_alipay.isChecked = !ck_alipay.isChecked
        }
        wx_pay.onClick {
            ck_wx.isChecked = !ck_wx.isChecked
        }
    }

    override fun showChannelStatusTip(tipInfo: PayBottomTipHelp.PayInfoNew?, checkedDismiss: Boolean) {
        // A null tip shows nothing. Missing prompt text falls back to the default message and
        // button label, and confirming retries the payment.
        if (tipInfo == null) return
        DialogBuilder(this)
                .setMessage(tipInfo.prompt?.content ?: "订单金额已更新")
                .setSureText(tipInfo.prompt?.confirm ?: "我知道了")
                .setSureListener { retryPay() }
                .hideCancel()
                .create()
                .show()
    }

    /** tv_pay stays unclickable from preparePay until resetPay, so one tap cannot pay twice. */
    override fun preparePay() {
        tv_pay.isClickable = false
    }

    override fun resetPay() {
        tv_pay.isClickable = true
    }

    override fun onBackPressed() {
        // Only the confirm button finishes the screen; otherwise the user stays on the payment
        // page.
        DialogBuilder(this)
                .setMessage(toRichText("点击确定，您可稍后在" + "[个人中心-抵押状态核验]".fontColor("#ff6600") + "继续支付未完成的订单"))
                .setSureListener {
                    finish()
                }
                .setTitle("您确定要放弃支付订单么")
                .create()
                .show()
    }

}
