/*
 * Runs an order payment screen on top of BasePayActivity, which holds the order state (price,
 * orderType, orderId, channelId, couponTemplate, coupon lists) that these overrides read and
 * write. initViews wires the pay-channel checkboxes, the order and vehicle rows and the pay
 * button, then starts coupon loading and inflates one reusable single-button dialog. When pay info
 * arrives, showChannelStatusTip may show a status prompt in that dialog, requests the
 * special-brand notices (applied at most once), and refreshes the price and coupon handlers. A pay
 * click tries coupon pay first, then ck_alipay, then ck_wx; a successful result logs an event
 * chosen by orderType and finishes with RESULT_OK.
 */
package com.ralrevel.toc.module.common_pay

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import analytics.Track
import app.extensions.chooseLazy

import app.extensions.setThrottledClickListener

import app.extensions.getString

import app.extensions.hide

import app.extensions.isEmptyText

import app.extensions.parsePrice

import app.extensions.show

import app.ui.misc.LinkSpan
import com.privetor.activity.R
import com.privetor.data.DataLoader
import com.privetor.data.MyCouponBean
import com.privetor.data.pay.BuyCouponInfo
import com.privetor.util.AppUtils
import com.privetor.util.DialogUtils
import com.privetor.util.log.LocationChecks
import com.ralrevel.toc.helper.BusinessInfoLoader
import com.ralrevel.toc.helper.PayCancelDialogHelper
import com.ralrevel.toc.helper.StyledTextBuilder
import com.ralrevel.toc.module.pay.BasePayActivity
import com.ralrevel.toc.module.pay.PayBottomTipHelp
import com.ralrevel.toc.module.webview.SimpleWebViewActivity
import kotlinx.android.synthetic.main.activity_pay.*
import org.jetbrains.anko.find
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.startActivity

class CommonPayActivity : BasePayActivity() {

    /**
     * Set only inside the business-info callback after the bean is non-null and location is ready,
     * so an early or empty load leaves it false and a later call tries again.
     */
    private var specialBrandLoaded = false  // 是否已经加载过特殊品牌

    /**
     * Read from the "model_name" extra in initViews; when empty, the VIN is shown in its place.
     */
    private var modelName: String? = null

    /**
     * True when the car-detail extra is non-empty; then a pay click needs cb_user_agreement
     * checked, and it picks which success event the else branch of onPayResult logs.
     */
    private var hasCarDetailMsg = false

    /**
     * Gates the channel status "2" prompt: cleared when the prompt shows, set back to true on each
     * pay click.
     */
    private var promptPending = true

    /**
     * Filled once by initSingleButtonDialog; until then showSingleButtonDialog does nothing
     * because dialogView is null.
     */
    private var dialogView: View? = null
    private var dialogTitleView: TextView? = null
    private var dialogContentView: TextView? = null
    private var dialogButton: Button? = null
    private var confirmButton: Button? = null


    /**
     * Empty confirm handler installed at dialog setup; any closing of the dialog is left to
     * DialogUtils.
     */
    private object DismissAction : () -> Unit {
        override fun invoke() {}
    }

    /**
     * Empty confirm handler installed by showChannelStatusTip when the call is not from a pay
     * attempt.
     */
    private object NoOpAction : () -> Unit {
        override fun invoke() {}
    }

    /**
     * Click actions by view id, handed to DialogUtils.showDialog; only the btn_confirm key is set
     * here, and each showChannelStatusTip call replaces it.
     */
    private val buttonActions = mutableMapOf<Int, () -> Unit>()

    /**
     * Updates the coupon row, pay button and discount label for a chosen coupon template, or shows
     * the plain total when couponTemplate is null.
     */
    override fun onCouponInfoApplied(name: String, additionalPayment: Float, totalPrice: Float) {
        ll_pay_type.show()
        tv_coupon.text = name
        val coupon = couponTemplate
        if (coupon == null) {
            // 无优惠券时，显示原价
            tv_pay.text = "确认支付  ¥${formatPrice(totalPrice)}"
            tv_discount.hide()
        } else {
            // 计算实付金额 = 优惠券价格 + 差额
            val finalPayment = additionalPayment + coupon.price.parsePrice()
            tv_pay.text = "确认支付  ¥${formatPrice(finalPayment)}"
            // 计算优惠金额（原价 - 实付）
            val discount = totalPrice - finalPayment
            if (discount > 0) {
                tv_discount.show()
                tv_discount.text = "已优惠${formatPrice(discount)}元"
            } else {
                tv_discount.hide()
            }
        }
    }

    /**
     * 显示底部提示和价格说明，再处理渠道状态
     */
    override fun onPayTipLoaded(payInfoNew: PayBottomTipHelp.PayInfoNew?) {
        // payInfoNew may be null, which makes both values null.
        val bottomTip = payInfoNew?.bottomTip
        val priceDesc = payInfoNew?.priceDesc
        chooseLazy(bottomTip.isNullOrEmpty(), { ll_tip.hide() }, { tv_tip.text = bottomTip })
        // An empty description leaves the previous tv_price_desc text in place.
        if (!priceDesc.isNullOrEmpty()) {
            tv_price_desc.text = priceDesc
        }
        // fromPay is false here, so the price, channel and coupon handlers are refreshed from this
        // info.
        showChannelStatusTip(payInfoNew, false)
    }

    /**
     * 初始化单按钮对话框
     */
    private fun initSingleButtonDialog() {
        // Inflated once with no parent and reused for every dialog this screen shows.
        dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_common_single_btn, null)
        dialogView?.let { view ->
            confirmButton = view.findViewById(R.id.btn_confirm)
            dialogContentView = view.findViewById(R.id.txt_content)
            dialogTitleView = view.findViewById(com.caltevio.activity.R.id.txt_title)
            // Default confirm action; showChannelStatusTip overwrites this entry.
            buttonActions[R.id.btn_confirm] = DismissAction
        }
    }

    /**
     * 设置支付方式开关
     */
    private fun setupPayChannelToggles() {
        // 支付宝和微信互斥
        linkCheckboxes(ck_alipay, ck_wx)
        // Linking both directions makes each box clear the other, and since linkCheckboxes
        // re-checks a box cleared while the other is unchecked, tapping the row of the
        // already-checked channel leaves it checked.
        linkCheckboxes(ck_wx, ck_alipay)

        // 点击行切换支付方式
        ali_pay.onClick {
            ck_alipay.isChecked = !ck_alipay.isChecked
        }
        wx_pay.onClick {
            ck_wx.isChecked = !ck_wx.isChecked
        }

        // 默认选择支付方式
        if (AppUtils.isCarPackage(this)) {
            ck_wx.isChecked = true
        } else {
            ck_alipay.isChecked = true
            wx_pay.hide()
        }
    }

    /**
     * 绑定优惠券点击事件
     */
    private fun bindCouponClickHandlers() {
        // On success the coupon row opens selectCoupon; on failure the row is disabled and the
        // buy-coupon offer is loaded instead.
        loadCoupon(
            onSuccess = {
                rl_coupon.onClick { selectCoupon() }
                rl_coupon.isClickable = true
                iv_msg_right_arrow.show()
            },
            onFailed = {
                iv_msg_right_arrow.hide()
                rl_coupon.isClickable = false
                // 显示购买优惠券区域
                bindBuyCouponSection()
            }
        )
    }





    /**
     * 绑定购买优惠券区域
     */
    private fun bindBuyCouponSection() {
        // The callback supplies the coupon to offer (possibly null) and the text describing it.
        loadCouponList(onSuccess = { coupon: BuyCouponInfo.ListInfo?, desc: String? ->
            ll_buy_coupon.show()
            tv_buy_coupon_desc.text = desc
            tv_coupon_title.text = coupon?.title
            fl_question.onClick {
                // The rule-page event is logged only for orderType "3".
                if (orderType == "3") {
                    Track()
                        .addParam("来源", "维修记录支付页面")
                        .logEvent("进入支付购券规则说明页面")
                }
                startActivity<SimpleWebViewActivity>("url" to "${DataLoader.getServerURL()}/h5pages/H5pages/cappCouponRule")
            }
            tv_coupon_desc.text = "${coupon?.name}x ${coupon?.count}张"
            tv_buy_coupon_price.text = "¥ ${coupon?.price}"
            ck_buy_coupon.setOnCheckedChangeListener { _, isChecked ->
                applyCouponState(isChecked, coupon)
            }
            rl_coupon.onClick { selectCouponInfo() }
            rl_buy_coupon.onClick {
                ck_buy_coupon.isChecked = !ck_buy_coupon.isChecked
            }
        })
    }

    /**
     * Checked: the offered coupon becomes couponTemplate and the pay price is recalculated by
     * calculatePayPrice from its couponInfo and the base price; if the template, couponInfo or
     * name is null the display is left unchanged. Unchecked: all coupon selection is cleared and
     * the base price is shown again.
     */
    private fun applyCouponState(isChecked: Boolean, coupon: BuyCouponInfo.ListInfo?) {
      if (isChecked) {
          if (orderType == "3") {
              Track()
                  .addParam("来源", "维修记录支付页面")
                  .logEvent("支付页勾选购买优惠券")
          }
          couponTemplate = coupon
          rl_coupon.isClickable = true
          iv_msg_right_arrow.show()
          // price is a string field, parsed again on each toggle.
          val basePrice = price.parsePrice()
          couponTemplate?.let { it ->
              it.couponInfo?.let { info ->
                  couponTemplate?.name?.let { name ->
                      val additionalPayment = calculatePayPrice(info, basePrice)
                      onCouponInfoApplied(name, additionalPayment, basePrice)
                  }
              }
          }
      }else{
        couponTemplate = null
        reduceCouponList.clear()
        selectedCoupon = null
        rl_coupon.isClickable = false
        iv_msg_right_arrow.hide()
        val basePrice = price.parsePrice()
        // couponTemplate is null at this point, so onCouponInfoApplied takes its no-coupon branch
        // and the 0f payment is not used.
        onCouponInfoApplied("",0f,basePrice)
      }
    }



    /**
     * 加载特殊品牌信息（特殊品牌弹窗、特殊渠道提示等）
     * 使用标志位避免重复加载
     */
    private fun loadSpecialBrandMsg(needDialog: Boolean = true) {
        // 检查是否已经加载过
        if (specialBrandLoaded) return

        val type = intent.getStringExtra(TYPE_EXTRA) ?: ""
        // A missing type extra becomes "" and ends here.
        if (type.isEmpty()) return

        // Only types "3", "7" and "26" carry special-brand notices.
        if (type != "3" && type != "7" && type != "26") return

        val vin = intent.getStringExtra(VIN_EXTRA) ?: ""
        val brandID = intent.getStringExtra(BRAND_ID_EXTRA) ?: ""
        val series_id = intent.getStringExtra(SERIES_ID_EXTRA) ?: ""
        val channelId = intent.getStringExtra(CHANNEL_ID_EXTRA) ?: ""

        // Needs a VIN, or both series and brand ids; series_id itself is not passed to the loader.
        if (vin.isNotEmpty() || (series_id.isNotEmpty() && brandID.isNotEmpty())) {
            // A null bean or an unready location returns before the loaded flag is set, so the
            // notices can load on a later call.
            BusinessInfoLoader.loadBusinessInfo(this,type,brandID,vin,channelId) { businessBean ->
                businessBean?:return@loadBusinessInfo

                // 检查位置是否就绪
                if (!LocationChecks.isLocationReady(this)) {
                    return@loadBusinessInfo
                }

                // 标记为已加载
                specialBrandLoaded = true

                val specialBrandDialog = businessBean.special_brand_dialog
                val specialBrandTop = businessBean.special_brand_top
                val specialChannelPrice = businessBean.special_channel_price
                val specialChannelInfo = businessBean.special_channel_info

                // 显示特殊品牌弹窗
                if (!specialBrandDialog.isNullOrEmpty() && needDialog) {
                    // needDialog is false when a status prompt was just shown, so two dialogs do
                    // not open together.
                    showSingleButtonDialog(specialBrandDialog, "提示", "我知道了", true)
                }

                // 显示特殊品牌提示
                if (!specialBrandTop.isNullOrEmpty()) {
                    // The top tip appears only when specialBrandTop is non-empty; the detail row
                    // below also needs both channel info and channel price.
                    ll_special_brand_tip.visibility = View.VISIBLE
                    txt_special_top_tip.visibility = View.VISIBLE
                    txt_special_top_tip.text = specialBrandTop

                    // 检查是否有特殊渠道价格信息
                    if (!specialChannelInfo.isNullOrEmpty() && !specialChannelPrice.isNullOrEmpty()) {
                        ll_special_des.visibility = View.VISIBLE
                        txt_special_brand_top_tip.text = specialChannelInfo
                        // The throttled listener shows the channel price text in an untitled
                        // dialog.
                        ll_special_des.setThrottledClickListener {
                            showSingleButtonDialog(
                                specialChannelPrice,
                                "温馨提示",
                                "确定",
                                false
                            )
                        }
                    } else {
                        ll_special_des.visibility = View.GONE
                    }
                } else {
                    ll_special_brand_tip.visibility = View.GONE
                }
            }
        }
    }

    /**
     * 联动两个 Checkbox：至少一个选中，选中一个时取消另一个
     */
    private fun linkCheckboxes(primary: CheckBox, secondary: CheckBox) {
        // Setting secondary to false re-enters secondary's listener with isChecked false; primary
        // is checked by then, so nothing is re-checked and the loop stops.
        primary.setOnCheckedChangeListener { _, isChecked ->
            if (!isChecked && !secondary.isChecked) {
                primary.isChecked = true
            }
            if (isChecked) {
                secondary.isChecked = false
            }
        }
    }

    /**
     * 显示单按钮对话框
     */
    private fun showSingleButtonDialog(
        content: String?,
        title: String?,
        confirmText: String?,
        hasTitle: Boolean
    ) {
        // Empty content shows nothing; the title, content and button text are set on the shared
        // views before showing.
        if (content.isNullOrEmpty()) return
        dialogView?.let {
            dialogTitleView?.text = title
            dialogContentView?.text = content
            confirmButton?.text = confirmText

            // Shows the dialog with whatever btn_confirm action buttonActions holds at this
            // moment.
            DialogUtils.showDialog(
                this@CommonPayActivity,
                it,
                hasTitle,
                Gravity.CENTER,
                buttonActions,
                true
            )
        }
    }

    override fun onPayResult(success: Boolean, payType: String) {
        if (success) {
            // Logged in addition to the when event below; orderType "3" falls into the else
            // branch.
            if (ck_buy_coupon.isChecked && orderType == "3") {
                Track()
                    .addParam("优惠券购买","勾选优惠券直减支付成功")
                    .logEvent("维保支付成功")
            }
            when (orderType) {
                "6" -> {
                    Track()
                        .addParam("来源", "订单支付页")
                        .logEvent("出险记录支付成功")
                }
                "7" -> {
                    Track()
                        .addParam("来源", "订单支付页")
                        .logEvent("车史定价支付成功")
                }
                "22" -> {
                    Track()
                        .addParam("来源", "订单支付页")
                        .logEvent("失信被执行人查询支付成功")
                }
                "25" -> {
                    Track()
                        .addParam("来源", "支付订单")
                        .logEvent("事故车查询支付成功")
                }
                "26" -> {
                    Track()
                        .addParam("来源", "支付订单")
                        .logEvent("综合车况支付成功")
                }
                "27" -> {
                    Track()
                        .addParam("来源", "支付订单")
                        .logEvent("车辆信息核验支付成功")
                }
                "28" -> {
                    Track()
                        .addParam("来源", "支付订单")
                        .logEvent("抵押状态核验支付成功")
                }
                else -> {
                    // Covers every orderType not listed, including "3".
                    if (hasCarDetailMsg) {
                        Track()
                            .addParam("来源", "车源订单支付页")
                            .logEvent("维保查询支付成功")
                    } else {
                        Track()
                            .addParam("来源", "订单支付页")
                            .logEvent("维保支付成功")
                    }
                }
            }
            // Hands the launching intent back as result data.
            setResult(RESULT_OK, intent)
            finish()
        } else {
            showError("支付失败")
        }
    }

    override fun resetPay() {
        // Re-enables the pay button after preparePay disabled it.
        ll_pay.isClickable = true
    }

    override fun preparePay() {
        // Blocks further pay clicks while a payment runs.
        ll_pay.isClickable = false
    }

    override fun showChannelStatusTip(payInfoNew: PayBottomTipHelp.PayInfoNew?, fromPay: Boolean) {
        // Without pay info only the special-brand notices are requested; price and coupon handlers
        // stay as they are.
        if (payInfoNew==null) {
            loadSpecialBrandMsg()
            return
        }

        // The field name is used as the model declares it.
        val channelStatus = payInfoNew.channeltatus
        when {
            // This replaces the confirm action put in place by initSingleButtonDialog. It lasts
            // until the next call: with fromPay the confirm button calls retryPay, otherwise
            // it does nothing beyond what DialogUtils does.
            fromPay -> buttonActions[R.id.btn_confirm] = { retryPay() }
            else -> buttonActions[R.id.btn_confirm] = NoOpAction
        }
        // promptPending is set back to true on every pay click, so the status "2" prompt shows at
        // most once per attempt. fromPay shows it every time.
        if ((promptPending && channelStatus == "2") || fromPay) {
            promptPending = false
            showSingleButtonDialog(
                payInfoNew.prompt?.content ?: "订单金额已更新",
                payInfoNew.prompt?.title ?: "温馨提示",
                payInfoNew.prompt?.confirm ?: "我知道了",
                false
            )
            // Passes false so the brand dialog does not stack on the status prompt.
            loadSpecialBrandMsg(false)
        } else {
            loadSpecialBrandMsg()
        }
        // With fromPay the price, channel and coupon handlers are left as they were.
        if (!fromPay) {
            // The server price replaces the launch price and is shown unformatted, unlike the
            // formatPrice output elsewhere.
            price = payInfoNew.price
            find<TextView>(R.id.price).text = "¥$price"
            tv_pay.text = "确认支付  ¥$price"
            channelId = payInfoNew.channelID
            // Rebinding reloads coupons after the new price and channelId are in place.
            bindCouponClickHandlers()
        }
    }

    /**
     * Sets the pay button from a selected coupon's computed price: 0 hides the channel choice
     * since nothing is left to pay, and a negative price changes neither the button text nor
     * ll_pay_type.
     */
    override fun onCouponPriceCalculated(couponBean: MyCouponBean, newPrice: Float, totalPrice: Float) {
        tv_coupon.text = couponBean.name
        // 显示最终计算的价格
        if (newPrice > 0) {
            tv_pay.text = "确认支付  ¥${formatPrice(newPrice)}"
            ll_pay_type.show()
        } else if (newPrice == 0f) {
            tv_pay.text = "确认支付"
            ll_pay_type.hide()
        }
    }

    override fun onBackPressed() {
        // super is not called, so back press alone does not close the screen;
        // PayCancelDialogHelper handles it.
        PayCancelDialogHelper.handleCancelRequest(
            this@CommonPayActivity,
            orderType)
    }

    override fun getLayoutId(): Int = R.layout.activity_pay

    /**
     * Missing extras default to type "3", empty order id, price "0" and empty channel id.
     */
    override fun getPayParams(): BasePayActivity.PayParams {
        return BasePayActivity.PayParams(
            type = getString(TYPE_EXTRA, "3"),
            orderId = getString(ORDER_ID_EXTRA, ""),
            price = getString(PRICE_EXTRA, "0"),
            channelID = getString(CHANNEL_ID_EXTRA, "")
        )
    }

    override fun initViews() {
        setTitleBar("支付订单", R.drawable.left_arrow, 0)
        // The title-bar icon goes through onBackPressed so it gets the same cancel handling.
        find<View>(com.caltevio.activity.R.id.icon1).onClick { onBackPressed() }

        // 初始化支付方式选择
        setupPayChannelToggles()

        // 显示订单信息
        tv_order_id.text = orderId

        // 显示车辆信息或车架号
        if (intent.hasExtra(CAR_DETAIL_MSG_EXTRA) &&
            !intent.getStringExtra(CAR_DETAIL_MSG_EXTRA).isNullOrEmpty()
        ) {
            // Car-detail mode shows the detail text and the user agreement that must be accepted
            // before paying.
            hasCarDetailMsg = true
            rl_bottom_msg.visibility = View.VISIBLE
            tv_vin.visibility = View.GONE
            vin.text = getString(CAR_DETAIL_MSG_EXTRA, "")
            // 显示用户协议文本
            StyledTextBuilder()
                .appendText("使用本服务表明您已同意")
                .appendSpan("《用户协议》", LinkSpan(
                    this,
                    "${DataLoader.getServerURL()}/h5pages/H5pages/cappUserAgreement",
                    null
                ))
                .applyToWithLinks(txt_user_agreement)
        } else {
            rl_bottom_msg.visibility = View.GONE
            tv_vin.visibility = View.VISIBLE
            // Order type "22" hides the vehicle information block.
            if ("22" == orderType) {
                ll_information.hide()
            } else {
                // 显示车辆信息
                modelName = getString("model_name", "")
                // With no model name the VIN extra is shown under the default label.
                if (modelName.isEmptyText()) {
                    vin.text = getString(VIN_EXTRA, "")
                } else {
                    tv_vin.text = "车辆型号"
                    vin.text = modelName
                }
            }
        }

        find<TextView>(R.id.price).text = "¥$price"
        tv_pay.text = "确认支付  ¥$price"

        // 支付按钮
        ll_pay.setThrottledClickListener {
            // 检查用户协议
            if (hasCarDetailMsg && !cb_user_agreement.isChecked) {
                // Stops the click before promptPending is reset or any payment starts.
                showError("请同意用户协议")
                return@setThrottledClickListener
            }
            // Lets the next status "2" response show its prompt again.
            promptPending = true

            // Coupon pay wins over the checked channel; with neither channel checked nothing
            // happens.
            if (canCouponPay()) {
                payWithCoupon()
            } else if (ck_alipay.isChecked) {
                payWithAlipay()
            } else if (ck_wx.isChecked) {
                payWithWechat()
            }
        }
        // Coupon loading starts before the dialog views are inflated.
        bindCouponClickHandlers()
        initSingleButtonDialog()
    }

    companion object {
        /**
         * Intent extra keys; initViews also reads "model_name" directly.
         */
        const val VIN_EXTRA = "vin"
        const val ORDER_ID_EXTRA = "orderId"
        const val TYPE_EXTRA = "type"
        const val PRICE_EXTRA = "price"
        const val BRAND_ID_EXTRA = "brandID"
        const val SERIES_ID_EXTRA = "series_id"
        const val CAR_DETAIL_MSG_EXTRA = "key_car_detail_msg"
        const val CHANNEL_ID_EXTRA = "key_channel_id"
    }
}
