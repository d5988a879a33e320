/*
 * A payment screen for an order, driven by BasePayActivity. It reads the order id, price and vin
 * from the launching intent and shows them. It lets the user pay with a coupon, Alipay or WeChat.
 * It calls back into the base class for coupon loading and the pay flows, and the base class
 * reports back through the overridden hooks. On success it returns the vin and order id to the
 * caller with RESULT_OK and closes.
 */
package com.ralrevel.toc.module.accident_vehicle

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.CompoundButton
import com.privetor.activity.R
import com.privetor.data.MyCouponBean
import com.privetor.util.DialogBuilder
import app.extensions.getStringExtraOf
import app.extensions.isEmptyText
import app.extensions.toRichText
import app.extensions.fontColor
import app.extensions.hide
import app.extensions.show
import com.ralrevel.toc.module.pay.BasePayActivity
import com.ralrevel.toc.module.pay.PayBottomTipHelp
import analytics.Track
import kotlinx.android.synthetic.main.activity_vin_pay.*
import org.jetbrains.anko.find
import org.jetbrains.anko.sdk25.coroutines.onClick

class AccidentVehiclePayActivity : BasePayActivity() {
    /**
     * The base class uses these params for payment; a missing "orderId" or "price" extra falls
     * back to an empty string or "0".
     */
    override fun getPayParams(): BasePayActivity.PayParams {
        return BasePayActivity.PayParams("25", getStringExtraOf(this, "orderId", ""), getStringExtraOf(this, "price", "0"))
    }

    override fun onPayResult(result: Boolean, payType: String) {
        // On failure only a toast is shown and the screen stays open, so the user can try again.
        if (!result) {
            showToast("支付失败")
        } else {
            Track().addParam("来源", "支付订单")
                    .logEvent("事故车查询支付成功")
            val intent = Intent()
            // The caller receives the vin and order id under the keys "vin" and "order_id".
            intent.putExtra("vin", vin)
            intent.putExtra("order_id", orderId)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    /** 用户vin  */
    private val vin by lazy {
        // The extra is read once, on first access; if it is missing, an empty string is shown and
        // returned.
        getStringExtraOf(this, "vin", "")
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_vin_pay
    }

    override fun initViews() {
        setTitleBar("支付订单", R.drawable.left_arrow, 0)
        find<View>(com.caltevio.activity.R.id.icon1).onClick { onBackPressed() }
        hide(ll_share_pop)
        hide(tv_share)
        // The listeners are installed before the default box is checked, so the default selection
        // already goes through the exclusion rules.
        initCheckBox()
        // WeChat is offered only in the com.privetor.activity package; otherwise that row is hidden
        // and Alipay is the default.
        if ("com.privetor.activity" == application.packageName) {
            ck_wx.isChecked = true
        } else {
            hide(wx_pay)
            ck_alipay.isChecked = true
        }
        tv_vin.text = vin
        tv_order_id.text = orderId
        tv_price.text = "¥$price"
        tv_pay.text = "确认支付  ¥$price"
        tv_pay.onClick {
            // Coupon payment takes priority over the checked method, and if neither box is checked
            // the tap does nothing.
            if (canCouponPay()) {
                payWithCoupon()
            } else if (ck_alipay.isChecked) {
                payWithAlipay()
            } else if (ck_wx.isChecked) {
                payWithWechat()
            }
        }
        rl_coupon.onClick { selectCoupon() }
        // autoPay is left false here, so loading coupons never starts a payment on its own.
        loadCouponInfo()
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
        // A price of 0 hides the pay-type row and drops the amount from the label. For example,
        // 12.5 shows "确认支付  ¥" followed by formatPrice(12.5). A negative price only updates the
        // coupon name.
        if (newPrice == 0f) {
            hide(ll_pay_type)
            tv_pay.text = "确认支付"
        } else if (newPrice > 0) {
            show(ll_pay_type)
            tv_pay.text = "确认支付  ¥${formatPrice(newPrice)}"
        }
    }

    /**
     * 优惠券不为0  自动支付
     */
    private fun loadCouponInfo(autoPay: Boolean = false) {
        loadCoupon({
            if (!autoPay) {
                return@loadCoupon
            }
            if (couponBean == null) return@loadCoupon
            // With autoPay, the coupon payment starts only for type "1" and a non-empty coupon_id.
            if (couponBean?.type == "1" && !isEmptyText(couponBean?.coupon_id)) {
                payWithCoupon()
            }
        }, {
            // In this callback the coupon row stops responding to taps and loses its arrow.
            rl_coupon.isClickable = false
            hide(iv_right_arrow)
        })
    }

    private fun initCheckBox() {
        // The two listeners keep exactly one box checked. For example, tapping ali_pay while
        // Alipay is checked unchecks it, and since WeChat is unchecked the listener checks Alipay
        // again, so both can never be cleared.
        val btnlistener = CompoundButton.OnCheckedChangeListener { button, b ->
            if (!b && !ck_wx.isChecked) {
                ck_alipay.isChecked = true
            }
            if (b) {
                ck_wx.isChecked = false
            }
        }
        val wxbtnlistener = CompoundButton.OnCheckedChangeListener { button, b ->
            if (!b && !ck_alipay.isChecked) {
                ck_wx.isChecked = true
            }
            if (b) {
                ck_alipay.isChecked = false
            }
        }
        ck_alipay.setOnCheckedChangeListener(btnlistener)
        ck_wx.setOnCheckedChangeListener(wxbtnlistener)
        ali_pay.onClick {
            ck_alipay.isChecked = !ck_alipay.isChecked
        }
        wx_pay.onClick {
            ck_wx.isChecked = !ck_wx.isChecked
        }
    }

    override fun showChannelStatusTip(tipInfo: PayBottomTipHelp.PayInfoNew?, checkedDismiss: Boolean) {
        // A null tip shows nothing; the dialog has only a confirm button, which calls retryPay.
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
        // Back does not leave at once: only confirming this dialog finishes the screen.
        DialogBuilder(this).setMessage(toRichText("点击确定，您可稍后在" + fontColor("[个人中心-事故车查询]", "#ff6600") + "继续支付未完成的订单")).setSureListener(View.OnClickListener {
            finish()
        }).setTitle("您确定要放弃支付订单么").create().show()
    }
}
