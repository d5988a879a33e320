/*
 * Shows a keep-sell order's payment screen: order id, price and car details, with Alipay and
 * WeChat checkboxes of which exactly one stays checked. It overrides BasePayActivity hooks to give
 * the pay parameters, lock and unlock the pay button, show channel prompts and handle the result.
 * A successful payment closes the screen with RESULT_OK. Backing out asks for confirmation first.
 */
package com.ralrevel.toc.module.keepSell

import android.app.Activity
import android.view.View
import app.extensions.fontColor
import app.extensions.toRichText
import app.extensions.getString
import app.extensions.hide
import app.extensions.chooseLazy
import com.ralrevel.toc.module.pay.BasePayActivity
import com.ralrevel.toc.module.pay.PayBottomTipHelp
import com.caltevio.activity.R
import com.privetor.util.DialogBuilder
import kotlinx.android.synthetic.main.activity_keep_sell_pay.*
import org.jetbrains.anko.sdk25.coroutines.onClick

class KeepSellPayActivity : BasePayActivity() {
    override fun getPayParams(): BasePayActivity.PayParams {
        // Missing extras fall back to an empty order id and a price of "0".
        return BasePayActivity.PayParams("11", getString("orderId", ""), getString("price", "0"))
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_keep_sell_pay
    }

    override fun initViews() {
        setTitleBar("支付订单", R.drawable.left_arrow, 0)
        (findViewById(R.id.tv_back) as View).onClick {
            onBackPressed()
        }
        initCheckBox()
        ck_alipay.isChecked = true            //默认支付宝选中
        order_no.text = orderId
        tv_price.text = price.toString()
        tv_pay.text = "确认支付  ¥" + price
        car_info.text = getString("model_name", "")
        city.text = getString("city", "")
        card_date.text = getString("date", "") + "上牌"
        tv_mile.text = getString("mile", "0") + "万公里"
        tv_pay.onClick {
            // The checkbox listeners keep one option checked, so this branch normally always pays;
            // with neither checked, a tap does nothing.
            when {
                ck_alipay.isChecked -> payWithAlipay()
                ck_wx.isChecked -> payWithWechat()
            }
        }
    }

    private fun initCheckBox() {
        // Unchecking the only checked box re-checks it, so tapping the already selected Alipay row
        // leaves Alipay selected.
        ck_alipay.setOnCheckedChangeListener { _, checked ->
            if (!checked) {
                if (!ck_wx.isChecked) {
                    ck_alipay.isChecked = true
                }
            }
            // Clearing WeChat here makes its listener see false while Alipay is checked, so it
            // does not re-check itself and the two do not loop.
            if (checked) {
                ck_wx.isChecked = false
            }
        }
        ck_wx.setOnCheckedChangeListener { _, checked ->
            if (!checked) {
                if (!ck_alipay.isChecked) {
                    ck_wx.isChecked = true
                }
            }
            if (checked) {
                ck_alipay.isChecked = false
            }
        }
        ali_pay.onClick { ck_alipay.isChecked = !ck_alipay.isChecked }
        wx_pay.onClick { ck_wx.isChecked = !ck_wx.isChecked }
    }

    override fun setLoadingVisible(state: Boolean) {
        chooseLazy(state, { net_hint.showLoading() }, { net_hint.hide() })
    }

    override fun onPayResult(result: Boolean, payType: String) {
        when {
            !result -> showToast("支付失败")
            else -> {
                // Returns the launching intent as the result data.
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }

    override fun showChannelStatusTip(tipInfo: PayBottomTipHelp.PayInfoNew?, checkedDismiss: Boolean) {
        if (tipInfo == null) return
        // A missing prompt or missing prompt text falls back to the fixed message and button text,
        // and confirming retries the payment.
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
        // Only confirming finishes the screen; dismissing the dialog keeps the unpaid order open.
        DialogBuilder(this).setMessage(
                toRichText("点击确定，您可稍后在" + fontColor("[个人中心-保卖定价订单]", "#ff6600") + "继续支付未完成的订单"))
                .setSureListener { finish() }.setTitle("您确定要放弃支付订单么").create().show()
    }
}
