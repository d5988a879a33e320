/*
 * Payment screen for an accident-record order. It builds its pay parameters from intent extras,
 * offers Alipay and, depending on package name, WeChat, loads coupons, and on tapping the pay
 * button sends the order to a coupon, Alipay or WeChat payment method. The overridden hooks update
 * the price text, loading view, button clickability, result handling and a channel-status dialog
 * in response to the base activity.
 */
package com.ralrevel.toc.module.accident

import android.view.View
import android.app.Activity
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.privetor.activity.R
import com.caltevio.component.NetHintView
import com.privetor.data.MyCouponBean
import com.privetor.util.Analytics
import com.privetor.util.DialogBuilder
import app.extensions.chooseLazy
import app.extensions.fontColor
import app.extensions.toRichText
import app.extensions.getString
import app.extensions.hide
import app.extensions.show
import com.ralrevel.toc.module.pay.BasePayActivity
import com.ralrevel.toc.module.pay.PayBottomTipHelp
import org.jetbrains.anko.sdk25.coroutines.onClick

class AccidentPayActivity : BasePayActivity() {

    override fun getLayoutId() = R.layout.activity_pay

    override fun getPayParams(): BasePayActivity.PayParams {
        // Order id and price come from intent extras, defaulting to an empty id and a price of
        // "0"; "6" is passed as given.
        return BasePayActivity.PayParams("6", getString("orderId", ""), getString("price", "0"))
    }

    override fun initViews() {
        setTitleBar("支付订单", R.drawable.left_arrow, 0)
        // The title-bar back icon goes through onBackPressed, so it shows the same
        // leave-confirmation dialog as the system back key.
        findViewById<View>(com.caltevio.activity.R.id.icon1).onClick { onBackPressed() }
        findViewById<NetHintView>(R.id.net_hint).hide()
        findViewById<RelativeLayout>(R.id.rl_coupon).onClick {
            selectCoupon()
        }

        initCheckBox()

        val ck_wx = findViewById<CheckBox>(R.id.ck_wx)
        val ck_alipay = findViewById<CheckBox>(R.id.ck_alipay)

        // WeChat is offered only when the package name is exactly "com.privetor.activity"; otherwise
        // its row is hidden and Alipay is preselected.
        if (application.packageName == "com.privetor.activity") {
            ck_wx.isChecked = true
        } else {
            findViewById<LinearLayout>(R.id.wx_pay).hide()
            ck_alipay.isChecked = true
        }
        (findViewById<TextView>(R.id.tv_order_id)).text = orderId
        (findViewById<TextView>(R.id.vin)).text = getString("vin", "")
        (findViewById<TextView>(R.id.price)).text = "¥$price"
        (findViewById<TextView>(R.id.tv_pay)).text = "确认支付  ¥$price"
        findViewById<TextView>(R.id.tv_pay).onClick {
            // Coupon payment is checked first and wins over the selected channel; if no checkbox
            // were checked the tap would do nothing, which initCheckBox prevents.
            if (canCouponPay()) {
                payWithCoupon()
            } else if (ck_alipay.isChecked) {
                payWithAlipay()
            } else if (ck_wx.isChecked) {
                payWithWechat()
            }
        }

        // The first callback makes the coupon row tappable and shows its arrow; the second hides
        // the arrow and disables the row.
        loadCoupon({
            findViewById<RelativeLayout>(R.id.rl_coupon).isClickable = true
            (findViewById<ImageView>(R.id.iv_msg_right_arrow)).show()
        }, {
            (findViewById<ImageView>(R.id.iv_msg_right_arrow)).hide()
            findViewById<RelativeLayout>(R.id.rl_coupon).isClickable = false
        })
    }

    // Keeps exactly one of the two payment options checked.
    private fun initCheckBox() {
        findViewById<CheckBox>(R.id.ck_alipay)
                .setOnCheckedChangeListener { button, b ->
                    if (!b && !(findViewById<CheckBox>(R.id.ck_wx)).isChecked) {
                        findViewById<CheckBox>(R.id.ck_alipay)!!.isChecked = true
                    }
                    if(b) findViewById<CheckBox>(R.id.ck_wx)!!.isChecked = false
                }
        findViewById<CheckBox>(R.id.ck_wx)
                .setOnCheckedChangeListener { button, b ->
                    if (!b && !(findViewById<CheckBox>(R.id.ck_alipay)).isChecked) {
                        findViewById<CheckBox>(R.id.ck_wx)!!.isChecked = true
                    }
                    if(b) findViewById<CheckBox>(R.id.ck_alipay)!!.isChecked = false
                }
        findViewById<LinearLayout>(R.id.ali_pay)
                .onClick {
                    // Tapping the already-checked row only toggles it off briefly, since the
                    // listener above checks it again.
                    findViewById<CheckBox>(R.id.ck_alipay).isChecked = !findViewById<CheckBox>(R.id.ck_alipay)!!.isChecked
                }
        findViewById<LinearLayout>(R.id.wx_pay).onClick {
            val ck = findViewById<CheckBox>(R.id.ck_wx)
            ck.isChecked = !ck.isChecked
        }
    }

    override fun onCouponPriceCalculated(couponBean: MyCouponBean, newPrice: Float, oldPrice: Float) {
        (findViewById<TextView>(R.id.tv_coupon)).text = couponBean.getName()
        // The coupon name is always shown. A positive price updates the button amount and keeps
        // the channel list; exactly zero hides the channel list and drops the amount; a negative
        // price changes neither.
        if (newPrice > 0) {
            (findViewById<TextView>(R.id.tv_pay)).text = "确认支付  ¥" + formatPrice(newPrice)
            findViewById<LinearLayout>(R.id.ll_pay_type).show()
        } else if (newPrice == 0f) {
            (findViewById<TextView>(R.id.tv_pay)).text = "确认支付"
            findViewById<LinearLayout>(R.id.ll_pay_type).hide()
        }
    }

    override fun setLoadingVisible(state: Boolean) {
        chooseLazy(state, {findViewById<NetHintView>(R.id.net_hint).loading()}, {findViewById<NetHintView>(R.id.net_hint).hide()})
    }

    override fun onPayResult(result: Boolean, payType: String) {
        // On failure the screen stays open for another try; on success it logs the event, returns
        // RESULT_OK with the incoming intent and closes.
        if(!result) showToast("支付失败")
        else {
            Analytics.logEvent("出险记录支付成功", "来源", "订单支付页")
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    override fun showChannelStatusTip(tipInfo: PayBottomTipHelp.PayInfoNew?, checkedDismiss: Boolean) {
        // A null tip shows nothing. Missing prompt text or button text falls back to fixed
        // strings, there is no cancel button, and confirming calls retryPay.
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
        findViewById<TextView>(R.id.tv_pay).isClickable = false
    }

    override fun resetPay() {
        findViewById<TextView>(R.id.tv_pay).isClickable = true
    }

    override fun onBackPressed() {
        // super.onBackPressed is not called, so the screen only closes when the dialog is
        // confirmed.
        Analytics.logEvent("出险记录支付页返回", "来源", "订单支付页")
        DialogBuilder(this)
                .setMessage(
                        toRichText("点击确定，您可稍后在" + fontColor("[个人中心-碰撞记录订单]", "#ff6600") + "继续支付未完成的订单"))
                .setSureListener { finish() }
                .setTitle("您确定要放弃支付订单么")
                .create()
                .show()
    }

}
