/*
 * Runs a vehicle-information check screen: the user supplies a VIN, plate, engine number and
 * vehicle type, either by photographing a licence or by typing, and then submits a paid order.
 * Typing 17 VIN characters triggers a server check whose message lands in tv_tip and whose outcome
 * sets vinInvalid, and the submit handler reads both to decide whether to proceed. Vehicle types
 * are fetched once and cached in carTypes for the type picker. A successful order opens the
 * payment screen, and its result leads to the report page. A stored preference decides whether the
 * agreement dialog appears on launch.
 */
package com.ralrevel.toc.module.carinfo

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.SpannableStringBuilder
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView

import com.privetor.activity.NoFragmentActivity
import com.privetor.activity.MyOrderActivity
import com.privetor.activity.R
import com.privetor.component.LoadingDialog
import com.privetor.component.TextChangeWatcher
import com.privetor.component.VinEditText
import com.privetor.data.BaseModel
import com.privetor.data.DataLoader
import com.privetor.data.JsonObjectInfo
import com.privetor.data.NewVinInfo
import com.privetor.data.carinfo.CarInfoConfigInfo
import com.privetor.util.AppUtils
import com.privetor.util.JsonUtil
import com.privetor.util.UiUtils
import com.privetor.util.VinClipboardHelper
import com.privetor.util.VinKeyboard
import com.ralrevel.toc.helper.BannerLoader
import com.ralrevel.toc.helper.LoginHelper
import com.ralrevel.toc.helper.PopupHelper
import com.ralrevel.toc.helper.SimpleTextWatcher
import com.ralrevel.toc.helper.VinErrorPicPreview
import com.ralrevel.toc.helper.VinPhotoHelper
import com.ralrevel.toc.module.common_pay.CommonPayActivity
import com.ralrevel.toc.module.dialog.VinAgreeDialogFragment
import com.ralrevel.toc.module.webview.SimpleWebViewActivity
import com.google.gson.JsonObject

import app.net.HttpClient

import app.network.ApiClient
import app.extensions.PrefUtil
import app.extensions.add as addToActivity

import app.extensions.unSubscribe as unSubscribeActivity

import app.extensions.choose

import app.extensions.isEmptyText

import app.extensions.hide

import app.extensions.show

import app.extensions.setVisible

import app.extensions.loadImage

import app.plate.keyboard.PlateKeyboard
import app.plate.keyboard.SoftKeyboardPanel
import app.route.Router
import app.route.goLoginCheckedWith

import analytics.Track

import com.branerio.result.QQResult

import kotlinx.android.synthetic.main.activity_car_info.*

import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity

/**
 * Holds all form state in fields shared between the view handlers and the asynchronous HTTP
 * callbacks, so every callback reads whatever those fields hold when it fires.
 */
class CarInfoActivity : NoFragmentActivity() {

    /**
     * The three input helpers are created in onCreate and hidden together by releaseHelpers.
     */
    private var vinInputHelper: VinKeyboard? = null
    private var plateInputHelper: PlateKeyboard? = null
    private var engineInputHelper: SoftKeyboardPanel? = null
    /**
     * True while the agreement dialog is open, so onResume does not check the clipboard behind it.
     */
    private var agreementShowing = false
    /**
     * Set by checkVinOnServer from the server's answer and reset on every VIN edit; the submit
     * handler refuses to continue while it is true.
     */
    private var vinInvalid = false
    /**
     * Lazy because iv_head only exists after setContentView in onCreate.
     */
    private val vinErrorPicPreview by lazy { VinErrorPicPreview(iv_head) }

    /**
     * Cache of vehicle types; while it is empty, loadCarTypeConfigs goes to the network again.
     */
    private val carTypes = arrayListOf<CarInfoConfigInfo.TypesInfo>()
    /**
     * Empty means no type chosen, and submission is blocked with a prompt to pick one.
     */
    private var carTypeId = ""
    /**
     * Preference key that, once true, stops the agreement dialog from being shown again.
     */
    private val confirmKey = "car_info_has_confirm"
    private val agreeUrl by lazy { DataLoader.getServerURL() + "/h5pages/H5pages/carInfoVerificationAgreementPer" }
    private val whereVinClickListener = View.OnClickListener {
        startActivity<SimpleWebViewActivity>("url" to DataLoader.getServerURL() + "/h5pages/H5pages/where_vin")
    }

    /**
     * Asks OrderStatusQuery for the order's report URL and opens it in a web view; openMyOrders is
     * passed as the other callback.
     */
    private fun showCheckDialog(orderId: String) {
        OrderStatusQuery.requestReportUrl(orderId, { url -> startActivity<SimpleWebViewActivity>("url" to url) }, this::openMyOrders)
    }

    /**
     * Stays empty unless photo recognition returns a task id; it is sent unchanged with the order.
     */
    private var uploadTaskId = ""
    /**
     * Empty when the intent has no old_id, which selects the photo-first layout in
     * setupFormVisibility.
     */
    private val oldId by lazy { intent.getStringExtra("old_id") ?: "" }


    /**
     * Only checks the clipboard for a VIN when the photo panel is GONE, that is, once the editable
     * form is in use.
     */
    private fun focusVinInput() {
        if (layout_photo.visibility == View.GONE) {
            VinClipboardHelper.checkClipboardForVin(et_vin, this)
        }
    }

    /**
     * Posts the order and, on success, launches payment through QQResult; the button stays
     * unclickable until either callback runs, which blocks double submission.
     */
    private fun submitCarInfoOrder(vin: String) {
        sell_submit.isClickable = false
        loadingDialog.showDialog()
        val cardNumber = et_car_plate.text.toString()
        val engineNo = et_engine.text.toString()
        // old_order_id and upload_task_id may be empty strings when the screen was opened fresh or
        // the VIN was typed by hand.
        HttpClient.fromContext(this).addParam("vin", vin).addParam("car_number", cardNumber)
                .addParam("car_type", carTypeId)
                .addParam("old_order_id", oldId)
                .addParam("upload_task_id", uploadTaskId)
                .addParam("engine_no", engineNo)
                .addParams(ApiClient.buildParams(ApiClient.TYPE_APP))
                .setUrl("car_info/create_order")
                .post(object : HttpClient.HttpCallback<JsonObject>() {
                    override fun onFailed(msg: String?) {
                        sell_submit.isClickable = true
                        showError("似乎已经断开网络连接")
                        loadingDialog.dismissDialog()
                    }

                    override fun onSuccess(obj: JsonObject) {
                        sell_submit.isClickable = true
                        val response = BaseModel(obj.toString())
                        // On a false status the server message is shown and no payment screen
                        // opens; the loading dialog is dismissed in both branches.
                        if (response.status) {
                            val dataJson = response.data
                            Track().addParam("来源", "车辆信息核验查询页面").logEvent("进入车辆信息核验支付页")
                            val orderId = JsonUtil.getString(dataJson, "order_id")
                            // The payment result subscription leads to showCheckDialog with the
                            // same orderId; errors are only printed.
                            val ask = QQResult.with(this@CarInfoActivity)
                                    .startWithPairs(Intent(this@CarInfoActivity, CommonPayActivity::class.java),
                                            "orderId" to orderId,
                                            "vin" to JsonUtil.getString(dataJson, "vin"),
                                            "price" to JsonUtil.getString(dataJson, "price"),
                                            "type" to "27")
                                    .subscribe({
                                        showCheckDialog(orderId)
                                    }, {
                                        it.printStackTrace()
                                    })
                            // Registers the subscription with the activity; onDestroy calls
                            // unSubscribeActivity before super.onDestroy.
                            ask.addToActivity(this@CarInfoActivity)
                        } else {
                            showError(response.msg)
                        }
                        loadingDialog.dismissDialog()
                    }
                })
    }

    private fun openMyOrders() {
        startActivity<MyOrderActivity>("flag" to "27")
    }

    /**
     * Wires the photo button, the formatting VIN watcher, clear buttons and intent prefill, then
     * lets setupFormVisibility pick the layout.
     */
    private fun bindVinInput() {
        // Hides the custom keyboards before opening the camera flow so they do not stay over it.
        iv_vin.onClick {
            releaseHelpers()
            Track().addParam("来源", "车辆信息核验").logEvent("车架号统一识别页-拍行驶证")
            recognizeVin()
        }
        et_vin.addFormatWatcher(VinEditText.FormatWatcher(et_vin, object : SimpleTextWatcher() {
            override fun afterTextChanged(editable: Editable?) {
                editable ?: return
                vin_del.setVisible(editable.isNotEmpty())
                // Reaching exactly 17 characters starts the server check; tv_tip is later
                // overwritten with the server message or the disconnected text.
                if (editable.length == 17) {
                    tv_tip.text = "正在查询，请稍候..."
                    // the check result is only shown in tv_tip
                    checkVinOnServer(editable.toString()) {

                    }

                } else {
                    // Any length other than 17 hides the engine row and shows progress: with 12
                    // characters the tip reads 已输入12位，还差5位.
                    ll_engine.hide()
                    if (editable.isEmpty()) {
                        tv_tip.text = ""
                    } else {
                        tv_tip.text = "已输入${editable.length}位，还差${17 - editable.length}位"
                    }
                }
                // Runs right after the request is started, so a later server answer can still set
                // vinInvalid to true.
                vinInvalid = false
            }
        }))

        vin_del.onClick {
            et_vin.setText("")
        }
        // Prefill goes through the format watcher, so a 17-character VIN from the intent also
        // triggers a server check.
        et_vin.setText(intent.getStringExtra("vin"))

        bindClearButton(et_car_plate, plate_del)
        bindClearButton(et_engine, del_engine)
        et_engine.setText(intent.getStringExtra("engine"))

        setupFormVisibility()
    }

    /**
     * With no old_id the photo panel is shown and tapping it starts recognition; with one, the
     * form is shown and prefilled from the intent.
     */
    private fun setupFormVisibility() {
        if (oldId.isEmpty()) {
            layout_photo.show()
            layout_form.hide()
            layout_photo.onClick {
                recognizeVin()
            }
        } else {
            layout_photo.hide()
            layout_form.show()
            et_vin.setText(intent.getStringExtra("vin"))
            et_car_plate.setText(intent.getStringExtra("car_number"))
        }
    }

    /**
     * Sets up navigation, links, the agreement checkbox toggle, submission and the vehicle type
     * picker.
     */
    private fun bindViews() {
        icon1.onClick {
            finish()
        }
        // Opening the order list goes through LoginHelper.loginWith, and openMyOrders is passed as
        // its callback.
        right.onClick {
            LoginHelper.loginWith(this@CarInfoActivity) {
                openMyOrders()
            }
        }
        bindVinInput()

        tv_agreement.onClick { startActivity<SimpleWebViewActivity>("url" to agreeUrl) }

        // Tapping the whole row toggles the checkbox, not only the box itself.
        lin_check.onClick {
            checkbox.isChecked = !checkbox.isChecked
        }

        maintain_tv.setOnClickListener(whereVinClickListener)
        maintain.setOnClickListener(whereVinClickListener)
        tv_example.onClick {
            startActivity<SimpleWebViewActivity>("url" to DataLoader.getServerURL() + "/h5pages/H5pages/carMessageReportPer?report_type=sample")
        }

        // Checks run in a fixed order and stop at the first failure: photo still pending, empty
        // VIN, VIN state, plate, vehicle type, agreement, then login and submit.
        sell_submit.onClick {
            releaseHelpers()
            if (layout_photo.visibility == View.VISIBLE) {
                showError("请上传行驶证图片")
                return@onClick
            }
            val inputVin = et_vin.vin
            if (inputVin.isEmpty()) {
                showError("请输入车架号")
                return@onClick
            } else {
                // Only a 17-character VIN reaches the remaining checks; any other length goes to
                // the invalid VIN message.
                if (inputVin.length == 17 && !tv_tip.text.contains("正确")) {
                    if (vinInvalid) {
                        // This exact text is what checkVinOnServer writes on network failure; in
                        // that case the check is re-sent, and on success it clicks submit again to
                        // rerun the chain.
                        if (tv_tip.text == "似乎已经断开网络连接") {
                            checkVinOnServer(inputVin) {
                                sell_submit.performClick()
                            }
                        }
                        showError(tv_tip.text.toString())
                        return@onClick
                    }
                    if (et_car_plate.text.toString().isEmpty()) {
                        showError("请输入车牌号")
                        return@onClick
                    } else if (!AppUtils.isPlateNumber(et_car_plate.text.toString())) {
                        showError("请输入正确的车牌号")
                        return@onClick
                    }
                    if (carTypeId.isEmpty()) {
                        showError("请选择车辆类型")
                        return@onClick
                    }
                    if (!checkbox.isChecked) {
                        showError("您需要先同意并勾选用户协议")
                        return@onClick
                    }
                    LoginHelper.loginWith(this@CarInfoActivity) {
                        // Reads the VIN again inside the login callback, so any edit made during
                        // login is what gets submitted.
                        submitCarInfoOrder(et_vin.vin)
                    }

                } else {
                    showError("请输入正确的车架号")
                    return@onClick
                }
            }

        }
        // The picker opens only after the types are available, using the cache when present or a
        // fresh load otherwise.
        rl_car_type.onClick {
            loadCarTypeConfigs {
                releaseHelpers()
                val carTypes = ArrayList(this@CarInfoActivity.carTypes.map { it.name })
                val popupWindow = PopupHelper.showColorPopup(this@CarInfoActivity, "选择车辆类型", carTypes,
                        tv_car_type.text.toString()) { it ->
                    tv_car_type.text = it
                    // Maps the chosen label back to its id by name; if two types share a name, the
                    // first one wins.
                    this@CarInfoActivity.carTypes.firstOrNull { info -> info.name == it }?.let { info ->
                        carTypeId = info.id
                    }
                }
                popupWindow.showAtLocation(ll_content, Gravity.BOTTOM, 0, 0)
            }
        }
    }

    /**
     * Called from onStart, so the banner is fetched again every time the screen becomes visible.
     */
    private fun loadBanner() {
        val conditionMap = HashMap<String, String>()
        conditionMap["position"] = "car_info_top"
        BannerLoader.loadBannersWithFallback(this, conditionMap, {
            val carInfoTop = it.car_info_top
            // Only the first banner is used; a banner with an empty link shows its image but gets
            // no click handler.
            if (!carInfoTop.isNullOrEmpty()) {
                val beanInfo = carInfoTop[0]
                iv_head.loadImage(beanInfo.image_url)
                if (beanInfo.link.isEmptyText()) {
                    return@loadBannersWithFallback
                }
                iv_head.onClick {
                    beanInfo.event?.oneZhugeTrack()
                    // Login is enforced only when need_login equals 1, and the event value is
                    // passed along when present, otherwise null.
                    Router.navigator.from(this@CarInfoActivity).url(beanInfo.link)
                            .goLoginCheckedWith(beanInfo.need_login == 1,
                                    (beanInfo.event?.value == null).choose(null, beanInfo.event?.value))
                }
            }
        })
    }

    /**
     * When the cache is filled, the callback runs at once; on any failure it is never invoked, so
     * the picker simply does not open.
     */
    private fun loadCarTypeConfigs(callback: (() -> Unit)? = null) {
        if (carTypes.isNotEmpty()) {
            callback?.invoke()
            return
        }
        HttpClient.fromContext(this).addParams(ApiClient.buildParams(ApiClient.TYPE_DEFAULT)).setUrl("car_info/configs")
                .get(object : HttpClient.HttpCallback<JsonObjectInfo<CarInfoConfigInfo>>() {
                    override fun onSuccess(jsonObjectInfo: JsonObjectInfo<CarInfoConfigInfo>?) {
                        if (!HttpClient.isSuccess(jsonObjectInfo)) {
                            showError(jsonObjectInfo?.msg)
                            return
                        }
                        val data = jsonObjectInfo?.data ?: return
                        val carType = data.types
                        // An empty type list is treated as an error and leaves the cache empty, so
                        // the next tap retries.
                        if (carType.isNullOrEmpty()) {
                            showError(jsonObjectInfo?.msg)
                            return
                        }
                        val preType = intent.getStringExtra("car_type_id")
                        // Without a car_type_id extra the first type becomes the default; with
                        // one, the id is taken even when no listed type matches, and the label
                        // then stays unchanged.
                        if (preType.isNullOrEmpty()) {
                            tv_car_type.text = carType[0].name
                            carTypeId = carType[0].id
                        } else {
                            carTypeId = preType
                            val firstOrNull = carType.firstOrNull {
                                it.id == preType
                            }
                            firstOrNull?.apply {
                                tv_car_type.text = name
                            }
                        }
                        carTypes.addAll(carType)
                        callback?.invoke()
                    }

                    override fun onFailed(msg: String?) {
                        super.onFailed(msg)
                        showError("网络开小差了，请检查网络")
                    }
                })
    }

    /**
     * Skipped entirely once the user has confirmed before; otherwise it shows the agreement and
     * marks it as showing.
     */
    private fun showAgreementDialog() {
        if (PrefUtil.getBoolean(this, confirmKey, false)) {
            return
        }
        agreementShowing = true
        val dialogFragment = VinAgreeDialogFragment()
        val bundle = Bundle()
        val map = HashMap<String, String>()
        map["《用户协议》"] = agreeUrl
        bundle.putSerializable("content", map)
        dialogFragment.arguments = bundle
        dialogFragment.show(supportFragmentManager, "CAR_INFO_DIALOG")
        dialogFragment.setListener(object : VinAgreeDialogFragment.AgreementListener {
            override fun onAgreementResult(confirmed: Boolean, exit: Boolean) {
                // Choosing exit closes the whole screen, and nothing is saved.
                if (exit) {
                    finish()
                    return
                }
                agreementShowing = false
                focusVinInput()

                // Only confirmation is remembered; closing without confirming lets the dialog
                // appear again on the next launch.
                if (confirmed) {
                    PrefUtil.putBoolean(this@CarInfoActivity, confirmKey, true)
                }
            }
        })
    }

    /**
     * Shows the clear button only while the field has text; tapping it empties the field, which
     * then hides the button again.
     */
    private fun bindClearButton(view: EditText, clearButton: ImageView) {
        view.addTextChangedListener(object : TextChangeWatcher(Handler()) {
            override fun afterTextChanged(s: Editable?) {
                clearButton.setVisible(!s.isNullOrEmpty())
            }
        })
        clearButton.onClick {
            view.setText("")
        }
    }

    /**
     * Puts the server message into tv_tip, records the outcome in vinInvalid, and runs callback
     * only when the status is true.
     */
    private fun checkVinOnServer(vin: String, callback: () -> Unit) {
        HttpClient.fromContext(this).addParam("vin", vin)
                .addParams(ApiClient.buildParams(ApiClient.TYPE_APP))
                .setUrl("car_info/check_vin")
                .get(object : HttpClient.HttpCallback<JsonObject>() {
                    override fun onFailed(msg: String?) {
                        super.onFailed(msg)
                        // Network failure counts as invalid and stores the fixed text that the
                        // submit handler compares against to retry.
                        tv_tip.text = "似乎已经断开网络连接"
                        vinInvalid = true
                        vinErrorPicPreview.show()
                    }

                    override fun onSuccess(obj: JsonObject?) {
                        // A null body shows the error preview but leaves tv_tip and vinInvalid as
                        // they were.
                        if (obj == null) {
                            vinErrorPicPreview.show()
                            return
                        }
                        val response = BaseModel(obj.toString())
                        tv_tip.text = response.msg
                        if (response.status) {
                            vinInvalid = false
                            callback()
                        } else {
                            vinInvalid = true
                            vinErrorPicPreview.show()
                            return
                        }

                    }
                })
    }

    /**
     * start shows the loading dialog and both onResult and onError dismiss it; a result switches
     * to the form and fills every field from the recognition.
     */
    private fun recognizeVin() {
        VinPhotoHelper.requestCapture(this, object : VinPhotoHelper.RecognizeCallback {
            override fun onError(msg: String) {
                loadingDialog.dismissDialog()
                showError(msg)
            }

            override fun onResult(info: NewVinInfo) {
                layout_photo.hide()
                layout_form.show()
                // Kept so the order can be linked to this recognition; a null id becomes an empty
                // string.
                uploadTaskId = info.uploadTaskId ?: ""
                et_vin.setText(info.vin)
                et_car_plate.setText(info.plate_num)
                et_engine.setText(info.engine_num)

                val carType = info.carType
                // The recognised type replaces any earlier choice, even one from the intent or the
                // default.
                carTypeId = carType.id
                tv_car_type.text = carType.name
                loadingDialog.dismissDialog()
                vinErrorPicPreview.showPic(info.file?.absolutePath)
            }

            override fun start() {
                loadingDialog.setMessage("正在识别，请稍候...")
                loadingDialog.showDialog()
            }

        }, "28")
    }


    /**
     * Helpers and loadingDialog must exist before bindViews, since the handlers and the intent
     * prefill use them; the type load here only sets the default selection.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_car_info)
        vinInputHelper = VinKeyboard(this, et_vin)
        plateInputHelper = PlateKeyboard(this, et_car_plate)
        engineInputHelper = SoftKeyboardPanel(this, et_engine)
        loadingDialog = LoadingDialog(this)
        tv_title.text = "车辆信息核验"
        right.text = "查询记录"
        val spannableStringBuilder = SpannableStringBuilder()
        spannableStringBuilder.append("一次查询=成功避免")
        // Builds the slogan with the amount drawn in its own colour and size via
        // UiUtils.buildColoredText.
        spannableStringBuilder.append(UiUtils.buildColoredText("25万元", 0xFFFF6600.toInt(), 20))
        spannableStringBuilder.append("的损失")
        append_text.text = spannableStringBuilder
        bindViews()
        showAgreementDialog()
        loadCarTypeConfigs()
    }

    override fun onDestroy() {
        unSubscribeActivity()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        releaseHelpers()
    }

    /**
     * Public and idempotent: it hides all three input panels and is called on pause and before any
     * popup, photo capture or submission.
     */
    fun releaseHelpers() {
        vinInputHelper?.hide()
        plateInputHelper?.hideKeyboard()
        engineInputHelper?.hidePanel()
    }

    override fun onResume() {
        super.onResume()
        // Clipboard detection is skipped while the agreement dialog is up; the dialog's listener
        // calls focusVinInput itself once it closes.
        if (!agreementShowing) {
            focusVinInput()
        }
    }

    override fun onStart() {
        super.onStart()
        loadBanner()
    }


}
