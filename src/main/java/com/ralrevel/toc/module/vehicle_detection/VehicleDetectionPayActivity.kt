/*
 * Collects the details for a vehicle inspection order (brand and series, contact name, phone,
 * address, agreement consent) and pays for it with Alipay or WeChat through BasePayActivity.
 * initViews sets up the pay channels and listeners, reads the intent extras, then fetches pay
 * info, which fills in the price and any saved order details. Pressing pay validates the form and
 * requires login, then creates an order when orderId is empty or updates it otherwise; the
 * returned order_id and price go to startSelectedPay. orderId, brandId, seriesId, addressEntry and
 * paid are shared between these steps, and onPayResult opens the order detail screen on success.
 */
package com.ralrevel.toc.module.vehicle_detection

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.text.Editable
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import analytics.Track
import app.extensions.NumberUtils

import app.extensions.add as addToActivity

import app.extensions.hide

import app.extensions.invisible

import app.extensions.show

import app.extensions.setThrottledClickListener

import app.ui.misc.LinkSpan
import com.privetor.activity.CarSelectorActivity
import com.privetor.activity.R
import com.privetor.component.TextChangeWatcher
import com.privetor.data.DataLoader
import com.privetor.util.AppUtils
import com.privetor.util.CommonErrorTipHandler
import com.privetor.util.JsonUtil
import com.privetor.application.Car300Application
import com.ralrevel.toc.helper.PayCancelDialogHelper
import com.ralrevel.toc.helper.StyledTextBuilder
import com.ralrevel.toc.helper.LoginHelper.loginWith
import com.ralrevel.toc.module.baidumap.BaiduMapSelectAddressActivity
import com.ralrevel.toc.module.baidumap.bean.AddressEntry
import com.ralrevel.toc.module.pay.BasePayActivity
import com.ralrevel.toc.module.pay.PayBottomTipHelp
import com.ralrevel.toc.module.vehicle_detection.bean.VehicleDetectionPayInfoEntry
import com.branerio.result.QQResult
import kotlinx.android.synthetic.main.activity_vehicle_detection_pay_layout.*
import org.jetbrains.anko.find
import org.jetbrains.anko.sdk27.coroutines.onClick

class VehicleDetectionPayActivity : BasePayActivity() {

    /**
     * Set by the map picker or rebuilt from saved order info; submitOrder sends no request while
     * it is null.
     */
    private var addressEntry: AddressEntry? = null
    /**
     * Held as strings and set from intent extras, saved order info or the car selector, where a
     * missing id becomes "-1".
     */
    private var brandId: String? = null
    private var seriesId: String? = null
    /**
     * Once true, leaving the screen by back press returns RESULT_OK to the caller.
     */
    private var paid: Boolean = false

    /**
     * Puts the caret after the existing text; empty fields are skipped, so setSelection is never
     * called with 0.
     */
    private fun EditText.moveCursorToEnd() {
        val len = length()
        if (len > 0) {
            setSelection(len)
        }
    }

    /**
     * The price string is shown as given, so "99.00" appears as ¥99.00 on both the button and the
     * label.
     */
    private fun showPrice(price: String) {
        tv_pay.text = "确认支付 ¥$price"
        tv_price.text = "¥$price"
    }

    /**
     * The caret is moved before the null check, so even without order info the phone field's caret
     * ends after any prefilled number.
     */
    private fun fillOrderInfo(orderInfo: VehicleDetectionPayInfoEntry.OrderInfo?) {
        et_tel.moveCursorToEnd()
        if (orderInfo == null) return
        brandId = orderInfo.brandId
        seriesId = orderInfo.seriesId
        tv_brand.text = "${orderInfo.brandNname}-${orderInfo.seriesName}"

        et_userName.setText(orderInfo.contactor)
        et_tel.setText(orderInfo.contactTel)
        tv_address.text = orderInfo.contactShortAddress
        // Rebuilt from the stored coordinates so a later submit or picker launch has a location
        // without reopening the map; the latitude and longitude strings go through
        // NumberUtils.parseDouble.
        addressEntry = AddressEntry(
            orderInfo.city_id,
            orderInfo.contactAddress,
            orderInfo.contactShortAddress,
            0.0,
            NumberUtils.parseDouble(orderInfo.latitude),
            NumberUtils.parseDouble(orderInfo.longitude)
        )

        // setText above resets the caret, so both fields are moved to the end again here.
        et_tel.moveCursorToEnd()
        et_userName.moveCursorToEnd()
    }

    /**
     * Checks run in a fixed order and only the first failure is reported; an empty name with a bad
     * phone shows only the name message. The brand check reads tv_brand's text, not brandId.
     */
    private fun validateForm(): Boolean {
        if (tv_brand.text.isNullOrEmpty()) {
            showError("请选择品牌车系")
            return false
        } else if (et_userName.text.isNullOrEmpty()) {
            showError("请输入联系人")
            return false
        } else if (et_tel.text.isNullOrEmpty()) {
            showError("请输入手机号码")
            return false
        } else if (!AppUtils.isMobilePhone(et_tel.text.toString())) {
            showError("请输入正确的手机号码")
            return false
        } else if (tv_address.text.isNullOrEmpty()) {
            showError("请选择上门检测地址")
            return false
        } else if (!cb_user_agreement.isChecked) {
            showError("请同意车300检测服务协议")
            return false
        }
        return true
    }

    /**
     * An empty orderId means no order exists yet, so one is created; otherwise the existing order
     * is updated with the current form values.
     */
    private fun submitOrder() {
        if (orderId.isNullOrEmpty()) {
            addressEntry?.apply {
                VehicleDetectionApi.createOrder(
                    this@VehicleDetectionPayActivity,
                    cityID ?: "",
                    brandId!!,
                    seriesId!!,
                    et_userName.text.toString(),
                    et_tel.text.toString(),
                    tv_address.text.toString(),
                    address ?: "",
                    lat.toString(),
                    lon.toString(),
                    { dismissDialog() }) { success, _, result, errorCode ->
                    hideLoading()
                    // order_id and price from the response overwrite the base-class fields that
                    // the pay calls use; if either is empty, the callback returns without starting
                    // payment.
                    if (success) {
                        orderId = JsonUtil.getString(result, "order_id")
                        price = JsonUtil.getString(result, "price")
                        if (orderId.isNullOrEmpty() || price.isNullOrEmpty()) {
                            return@createOrder
                        }
                        startSelectedPay()
                    } else {
                        // Failures go to CommonErrorTipHandler with the errorCode and the same
                        // "35" that getPayParams returns.
                        CommonErrorTipHandler.showErrorTip(
                            this@VehicleDetectionPayActivity,
                            errorCode,
                            "35"
                        ) {}
                    }
                }
            }
        } else {
            addressEntry?.let {
                VehicleDetectionApi.updateOrder(
                    this@VehicleDetectionPayActivity,
                    it.cityID ?: "",
                    orderId,
                    brandId!!,
                    seriesId!!,
                    et_userName.text.toString(),
                    et_tel.text.toString(),
                    tv_address.text.toString(),
                    it.address ?: "",
                    it.lat.toString(),
                    it.lon.toString(),
                    { dismissDialog() }) { success, _, result, errorCode ->
                    hideLoading()
                    if (success) {
                        // Set before the response fields are checked, so after a successful update
                        // a back press returns RESULT_OK even if payment never starts.
                        paid = true
                        orderId = JsonUtil.getString(result, "order_id")
                        price = JsonUtil.getString(result, "price")
                        if (orderId.isNullOrEmpty() || price.isNullOrEmpty()) {
                            return@updateOrder
                        }
                        startSelectedPay()
                    } else {
                        CommonErrorTipHandler.showErrorTip(
                            this@VehicleDetectionPayActivity,
                            errorCode,
                            "35"
                        ) {}
                    }
                }
            }
        }
    }

    /**
     * linkCheckBoxes keeps one box checked, so one of the two branches runs once both rows are set
     * up.
     */
    private fun startSelectedPay() {
        if (ck_alipay.isChecked) {
            payWithAlipay()
        } else if (ck_wx.isChecked) {
            payWithWechat()
        }
    }

    /**
     * When an address exists, it is passed under "key_intent_address" so the picker can start from
     * it.
     */
    private fun openAddressPicker() {
        val observable = if (addressEntry != null) {
            QQResult.with(this)
                .startWithPairs(Intent(this, BaiduMapSelectAddressActivity::class.java), "key_intent_address" to addressEntry!!)
        } else {
            QQResult.with(this)
                .startWithPairs(Intent(this, BaiduMapSelectAddressActivity::class.java))
        }
        // Only a returned AddressEntry replaces the address; errors are just printed, and
        // addToActivity ties the subscription to this activity.
        observable.subscribe({
            val entry = it.getParcelableExtra<AddressEntry>("key_intent_address")
            if (entry != null) {
                tv_address.text = entry.addressName
                addressEntry = entry
            }
        }, { it.printStackTrace() })?.addToActivity(this)
    }

    private fun initPayChannels() {
        // The car package defaults to WeChat; otherwise Alipay is checked and the WeChat row is
        // hidden.
        if (AppUtils.isCarPackage(this)) {
            ck_wx.isChecked = true
        } else {
            ck_alipay.isChecked = true
            wx_pay.hide()
        }
        ck_alipay.linkCheckBoxes(ck_wx)
        ck_wx.linkCheckBoxes(ck_alipay)
        // Tapping a row toggles its box, but unchecking the only checked box is undone by
        // linkCheckBoxes, so tapping the selected row leaves it selected.
        ali_pay.onClick {
            ck_alipay.isChecked = !ck_alipay.isChecked
        }
        wx_pay.onClick {
            ck_wx.isChecked = !ck_wx.isChecked
        }
    }

    private fun readIntentExtras() {
        // Missing order id becomes empty, so submitOrder will create an order unless loadPayInfo's
        // order info or a later create fills it.
        orderId = intent.getStringExtra(KEY_ORDER_ID).orEmpty()
        // Read through extras.get().toString(), so an int or a string extra gives the same text.
        brandId = intent.extras?.get(KEY_BRAND_ID)?.toString()
        seriesId = intent.extras?.get(KEY_SERIES_ID)?.toString()
        tv_brand.text = intent.getStringExtra(KEY_SERIES_NAME)
    }

    private fun initListeners() {
        // The back icon's id comes from a different R class than the layout's.
        find<View>(com.caltevio.activity.R.id.icon1).onClick {
            onBackPressed()
        }
        // Validation runs before login, and submitOrder runs only inside the login callback.
        ll_pay.setThrottledClickListener {
            if (!validateForm()) return@setThrottledClickListener
            loginWith(this) {
                submitOrder()
            }
        }
        lin_car_brand.onClick {
            QQResult.with(this@VehicleDetectionPayActivity)
                .startWithPairs(
                    Intent(this@VehicleDetectionPayActivity, CarSelectorActivity::class.java),
                    "category" to "default",
                    "carSelectLevel" to 2
                )
                .subscribe({
                    // A missing id becomes the string "-1", which is sent as is to checkDetection
                    // and later order calls.
                    brandId = it.getIntExtra("brandId", -1).toString()
                    seriesId = it.getIntExtra("seriesId", -1).toString()
                    val series = it.getStringExtra("brandName")
                    val car = it.getStringExtra("series_name")
                    // Without a brand name only the series name is shown; otherwise
                    // "brand-series".
                    if (series.isNullOrEmpty()) {
                        tv_brand.text = car
                    } else {
                        tv_brand.text = "$series-$car"
                    }
                    // The chosen car is checked at once; only failures are shown, success changes
                    // nothing on screen.
                    VehicleDetectionApi.checkDetection(
                        this@VehicleDetectionPayActivity,
                        brandId!!,
                        seriesId!!,
                        { dismissDialog() }) { success, _, _, errorCode ->
                        hideLoading()
                        if (!success) {
                            CommonErrorTipHandler.showErrorTip(this@VehicleDetectionPayActivity, errorCode, "35") { }
                        }
                    }
                }, { it.printStackTrace() })?.addToActivity(this@VehicleDetectionPayActivity)
        }
        lin_address.setThrottledClickListener {
            openAddressPicker()
        }
        // Hides the error view and fetches the pay info again.
        reload.setThrottledClickListener {
            bad_network.visibility = View.GONE
            loadPayInfo()
        }
        // Each clear icon is shown only while its field has text, and tapping it empties that
        // field.
        et_userName.addTextChangedListener(object : TextChangeWatcher(Handler()) {
            override fun afterTextChanged(s: Editable) {
                super.afterTextChanged(s)
                if (s.isNotEmpty()) {
                    iv_userNameCha.show()
                } else {
                    iv_userNameCha.hide()
                }
            }
        })
        iv_userNameCha.onClick { et_userName.setText("") }
        et_tel.addTextChangedListener(object : TextChangeWatcher(Handler()) {
            override fun afterTextChanged(s: Editable) {
                super.afterTextChanged(s)
                if (s.isNotEmpty()) {
                    iv_userPhoneCha.show()
                } else {
                    iv_userPhoneCha.hide()
                }
            }
        })
        iv_userPhoneCha.onClick { et_tel.setText("") }
        // The saved phone is prefilled when logged in; order info from loadPayInfo may replace it
        // later.
        if (isLoggedIn()) {
            et_tel.setText(Car300Application.getInstance().phone ?: "")
        }
    }

    private fun loadPayInfo() {
        // Uses the raw intent extra, which can be null, not the orderId field.
        VehicleDetectionApi.getPayInfo(
            this,
            intent.getStringExtra(KEY_ORDER_ID),
            { dismissDialog() }) { paySuccess, msg, bodyJson ->
            hideLoading()
            // A body that does not parse as VehicleDetectionPayInfoEntry is handled like a failed
            // request: the message is shown and the reload view appears.
            val result = JsonUtil.fromJson(bodyJson, VehicleDetectionPayInfoEntry::class.java) as? VehicleDetectionPayInfoEntry
            if (paySuccess && result != null) {
                bad_network.invisible()
                showPrice(result.price)
                fillOrderInfo(result.orderInfo)
            } else {
                msg?.let { showError(it) }
                bad_network.show()
            }
        }
    }

    // Keeps exactly one of the two pay options checked
    private fun CheckBox.linkCheckBoxes(checkBox: CheckBox) {
        // Checking this box unchecks the other; the other's listener then sees false while this
        // one is checked and does nothing. Unchecking this box while the other is also unchecked
        // checks it again.
        this.setOnCheckedChangeListener { _, isChecked ->
            if (!isChecked && !checkBox.isChecked) {
                this.isChecked = true
            }
            if (isChecked) {
                checkBox.isChecked = false
            }
        }
    }

    /**
     * Left empty, so no channel status tip is shown on this screen.
     */
    override fun showChannelStatusTip(pin: PayBottomTipHelp.PayInfoNew?, show: Boolean) {}

    override fun getLayoutId(): Int {
        return R.layout.activity_vehicle_detection_pay_layout
    }

    /**
     * Listeners are set before the extras are read, and the extras before loadPayInfo, so server
     * order info fills the form last.
     */
    override fun initViews() {
        setTitleBar("车辆检测支付页", R.drawable.left_arrow_black, 0)
        // The agreement link points to a page under DataLoader's server URL.
        StyledTextBuilder().appendText("使用本服务表明您已同意").appendSpan(
            "《车300检测服务协议》",
            LinkSpan(
                this@VehicleDetectionPayActivity,
                DataLoader.getServerURL() + "/h5pages/H5pages/testingServiceAgreement",
                ""
            )
        )
            .applyToWithLinks(txt_user_agreement)
        initPayChannels()
        initListeners()
        readIntentExtras()
        loadPayInfo()
    }

    /**
     * A failure only shows a message and the order stays open for another try.
     */
    override fun onPayResult(isPaySuccess: Boolean, payType: String) {
        if (!isPaySuccess) {
            showError("支付失败");
            return
        }
        Track().addParam("来源", "车辆检测-事故排查订单支付页")
            .logEvent("车辆检测-事故排查支付成功")
        paid = true
        //支付成功 跳转到订单详情页
        intent.setClass(this, VehicleDetectionOrderDetailActivity::class.java)
        intent.putExtra(KEY_ORDER_ID, orderId)
        startActivity(intent)
        setResult(Activity.RESULT_OK, Intent())
        finish()
    }

    override fun resetPay() {

    }

    /**
     * Once an order exists, the screen closes only from the cancel dialog's callback; RESULT_OK is
     * set first if paid is true.
     */
    override fun onBackPressed() {
        if (!orderId.isNullOrEmpty()) {
            PayCancelDialogHelper.showCancelDialog(this, orderType) {
                if (paid) {
                    setResult(Activity.RESULT_OK, Intent())
                }
                finish()
            }
        } else {
            if (paid) {
                setResult(Activity.RESULT_OK, Intent())
            }
            finish()
        }
    }

    override fun preparePay() {}

    /**
     * Fixed pay parameters; the "35" matches the value passed to the error handler.
     */
    override fun getPayParams(): BasePayActivity.PayParams {
        return BasePayActivity.PayParams("35", "", "0", "")
    }

    companion object {
        const val KEY_ORDER_ID = "key_order_id"

        const val KEY_BRAND_ID = "key_brand_id"

        const val KEY_SERIES_ID = "key_series_id"

        const val KEY_SERIES_NAME = "key_series_name"

        const val KEY_LAUNCH_FROM = "key_lcunch_from"
    }
}
