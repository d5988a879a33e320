/*
 * A payment screen for a vehicle-information order, built on BasePayActivity, which calls the
 * overrides below. initViews shows the vin, order id and price, keeps the two channel checkboxes
 * exclusive, loads coupons and routes the pay button to a coupon, Alipay or WeChat payment.
 * onCouponPriceCalculated updates the amount shown, and preparePay and resetPay block the button
 * while a payment runs. On success the caller gets vin and order_id back with RESULT_OK.
 */
package com.ralrevel.toc.module.carinfo

import android.app.Activity
import android.content.Intent
import android.view.View
import com.privetor.activity.R
import com.privetor.data.MyCouponBean
import com.privetor.util.DialogBuilder
import app.extensions.fontColor
import app.extensions.toRichText
import app.extensions.getString
import app.extensions.hide
import app.extensions.isEmptyText
import app.extensions.show
import com.ralrevel.toc.module.pay.BasePayActivity
import com.ralrevel.toc.module.pay.PayBottomTipHelp
import analytics.Track
import kotlinx.android.synthetic.main.activity_vin_pay.*
import org.jetbrains.anko.sdk25.coroutines.onClick

class CarInfoPayActivity : BasePayActivity() {

    private val vin by lazy { getString("vin", "") }

    override fun getPayParams(): BasePayActivity.PayParams {
        // orderId falls back to an empty string and price to "0" when their keys are absent.
        return BasePayActivity.PayParams("27", getString("orderId", ""), getString("price", "0"))
    }

    override fun onPayResult(result: Boolean, payType: String) {
        // A failed payment leaves the activity open so the user can try again.
        if (!result) {
            showToast("支付失败")
        } else {
            Track().addParam("来源", "支付订单").logEvent("车辆信息核验支付成功")
            val intent = Intent()
            intent.putExtra("vin", vin)
            intent.putExtra("order_id", orderId)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    override fun initViews() {
        setTitleBar("支付订单", R.drawable.left_arrow, 0)
        findViewById<View>(com.caltevio.activity.R.id.icon1).onClick { onBackPressed() }
        //分享
        hide(ll_share_pop)
        hide(tv_share)
        initCheckBox()
        // WeChat is preselected only when the package name matches this string; otherwise its row
        // is hidden and Alipay is checked instead.
        if ("com.privetor.activity" == application.packageName) {
            ck_wx.isChecked = true
        } else {
            hide(wx_pay)
            ck_alipay.isChecked = true
        }
        tv_vin.text = vin
        tv_order_id.text = orderId
        tv_price.text = "¥" + price
        tv_pay.text = "确认支付  ¥" + price
        tv_pay.onClick {
            // A coupon that canCouponPay accepts takes precedence over the checked channel; with
            // neither box checked, a tap does nothing.
            if (canCouponPay()) payWithCoupon()
            else {
                if (ck_alipay.isChecked) payWithAlipay()
                else if (ck_wx.isChecked) payWithWechat()
            }
        }
        rl_coupon.onClick {
            selectCoupon()
        }
        loadCouponInfo()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_vin_pay
    }

    override fun setLoadingVisible(state: Boolean) {
        if (state) {
            net_hint.showLoading()
        } else {
            hide(net_hint)
        }
    }

    override fun onCouponPriceCalculated(couponBean: MyCouponBean, newPrice: Float, oldPrice: Float) {
        tv_coupon.text = couponBean.name
        show(iv_right_arrow)
        // A zero price hides the channel choice because nothing is left to charge; a negative
        // newPrice leaves both views unchanged.
        if (newPrice == 0f) {
            hide(ll_pay_type)
            tv_pay.text = "确认支付"
        } else if (newPrice > 0) {
            show(ll_pay_type)
            tv_pay.text = "确认支付  ¥" + formatPrice(newPrice)
        }
    }

    private fun initCheckBox() {
        // Unchecking the only checked box checks it again, and checking one box clears the other,
        // so one tap cannot leave both unchecked.
        ck_alipay.setOnCheckedChangeListener { _, b ->
            if (!b && !ck_wx.isChecked) {
                ck_alipay.isChecked = true
            }
            if (b) ck_wx.isChecked = false
        }
        ck_wx.setOnCheckedChangeListener { _, b ->
            if (!b && !ck_alipay.isChecked) {
                ck_wx.isChecked = true
            }
            if (b) ck_alipay.isChecked = false
        }
        ali_pay.onClick {
            ck_alipay.isChecked = !ck_alipay.isChecked
        }
        wx_pay.onClick {
            ck_wx.isChecked = !ck_wx.isChecked
        }
    }

    private fun loadCouponInfo(autoPay: Boolean = false) {
        loadCoupon({
            // Payment starts by itself only when autoPay is true and the coupon has type "1" and a
            // coupon id; initViews passes the default false.
            if (autoPay && couponBean != null
                    && couponBean?.type == "1"
                    && !isEmptyText(couponBean?.coupon_id)) {
                payWithCoupon()
            }
        }, {
            // The second callback makes the coupon row inert and hides its arrow.
            rl_coupon.isClickable = false
            hide(iv_right_arrow)
        })
    }

    override fun showChannelStatusTip(tipInfo: PayBottomTipHelp.PayInfoNew?, checkedDismiss: Boolean) {
        // The dialog has no cancel button, so its only action retries the payment.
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
        // Back never closes the screen directly; only confirming this dialog calls finish.
        val confirmDialog = DialogBuilder(this)
                .setMessage(toRichText("点击确定，您可稍后在" + fontColor("[个人中心-车辆信息核验]", "#ff6600") + "继续支付未完成的订单"))
                .setSureListener { finish() }
                .setTitle("您确定要放弃支付订单么")
                .create()
        confirmDialog.show()
    }

}
