/*
 * Payment screen for a VIN manual-check order. Order id and price come from intent extras, and two
 * checkboxes act as a single choice between Alipay and WeChat Pay. The pay button calls the
 * matching payment method. preparePay and resetPay turn its clickability off and back on. On
 * success the screen tracks an event and finishes with RESULT_OK.
 */
package com.ralrevel.toc.module.vin

import android.app.Activity
import android.content.Intent
import app.extensions.chooseLazy

import app.extensions.getString

import app.extensions.hide

import app.extensions.setThrottledClickListener

import com.privetor.activity.R
import com.privetor.util.AppUtils
import com.privetor.util.EventTracker
import com.ralrevel.toc.module.pay.BasePayActivity
import com.ralrevel.toc.module.pay.PayBottomTipHelp
import kotlinx.android.synthetic.main.activity_vin_calibration_pay.*

class VinCalibrationPayActivity : BasePayActivity() {


    // If the extras are missing, the order id falls back to "" and the price to "0".
    override fun getPayParams(): BasePayActivity.PayParams {
        return BasePayActivity.PayParams(
            "23",
            getString("extra_order_id", ""),
            getString("extra_price", "0")
        )
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_vin_calibration_pay
    }

    override fun initViews() {
        setTitleBar("支付订单", R.drawable.left_arrow, 0)
        icon1.setOnClickListener {
            finish()
        }
        initCheckListeners()
        tv_pay.setThrottledClickListener {
            if (ck_alipay.isChecked) {
                payWithAlipay()
            } else if (ck_wx.isChecked) {
                payWithWechat()
            }
        }

        tv_order_id.text = orderId
        tv_price.text = "￥${price}"
        tv_pay.text = "确认支付  ¥${price}"
    }

    private fun initCheckListeners() {
        // Unchecking the only ticked box ticks it again, and ticking one box clears the other, so
        // exactly one stays selected. For example, tapping the Alipay row while Alipay is already
        // selected has no visible effect.
        ck_alipay.setOnCheckedChangeListener { _, isChecked ->
            if (!isChecked && !ck_wx.isChecked) ck_alipay.isChecked = true
            if (isChecked) ck_wx.isChecked = false
        }
        ck_wx.setOnCheckedChangeListener { _, isChecked ->
            if (!isChecked && !ck_alipay.isChecked) ck_wx.isChecked = true
            if (isChecked) ck_alipay.isChecked = false
        }
        // This runs after the listeners are attached, so the default choice already follows the
        // rule above. Outside the car package the WeChat row is hidden and Alipay is preselected.
        if (AppUtils.isCarPackage(this)) {
            ck_wx.isChecked = true
        } else {
            ck_alipay.isChecked = true
            ll_wx_pay.hide()
        }
        ll_ali_pay.setOnClickListener {
            ck_alipay.isChecked = !ck_alipay.isChecked
        }
        ll_wx_pay.setOnClickListener {
            ck_wx.isChecked = !ck_wx.isChecked
        }
    }

    override fun onPayTipLoaded(payInfo: PayBottomTipHelp.PayInfoNew?) {
        val tip = payInfo?.bottomTip
        chooseLazy(
            tip.isNullOrEmpty(), {
                ll_tip.hide()
            }, {
                tv_tip.text = tip
            }
        )
    }

    // On failure an error is shown and the screen stays open so the user can retry. On success the
    // caller gets RESULT_OK with an empty intent.
    override fun onPayResult(isSuccess: Boolean, payType: String) {
        if (!isSuccess) {
            showError("支付失败")
        } else {
            EventTracker.trackSimpleEvent("车型识别人工校验支付成功", "来源", "订单支付页")
            setResult(Activity.RESULT_OK, Intent())
            finish()
        }
    }

    override fun showChannelStatusTip(payInfo: PayBottomTipHelp.PayInfoNew?, isFromRefresh: Boolean) {}

    // Blocks repeated taps while a payment is in progress, until resetPay makes the button
    // clickable again.
    override fun preparePay() {
        tv_pay.isClickable = false
    }

    override fun resetPay() {
        tv_pay.isClickable = true
    }
}
