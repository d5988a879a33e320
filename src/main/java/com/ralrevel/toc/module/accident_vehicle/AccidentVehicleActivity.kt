/*
 * Runs the accident-vehicle report query: the user types or scans a 17-character VIN, optionally
 * adds an engine number, registration date and registration photos, and then pays for a report
 * order. Typing a full VIN calls checkVinOnServer, which leaves its verdict in tv_tip's text and
 * the networkError flag. The submit handler reads both before logging in and calling submitOrder,
 * which posts the order and opens CommonPayActivity. When payment returns, checkVinAndProceed
 * opens the finished report or the order list. onCreate must create the keyboard helpers and
 * loadingDialog before setupViews wires the callbacks that use them.
 */
package com.ralrevel.toc.module.accident_vehicle

import com.ralrevel.toc.helper.CarOrderStatusHelper
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.PopupWindow
import com.privetor.activity.MyOrderActivity
import com.privetor.activity.NoFragmentActivity
import com.privetor.activity.R
import com.privetor.component.LoadingDialog
import com.privetor.component.TextChangeWatcher
import com.privetor.component.VinEditText
import com.privetor.data.BaseModel
import com.privetor.data.DataLoader
import com.privetor.data.VinInfo
import com.privetor.util.JsonUtil
import com.privetor.util.UiUtils
import com.privetor.util.VinClipboardHelper
import com.privetor.util.VinKeyboard
import com.ralrevel.toc.component.query.RegistrationUploadView
import com.ralrevel.toc.helper.BannerLoader
import com.ralrevel.toc.helper.DatePickerPopup
import com.ralrevel.toc.helper.LoginHelper
import com.ralrevel.toc.helper.SimpleTextWatcher
import com.ralrevel.toc.helper.VinErrorPicPreview
import com.ralrevel.toc.helper.VinLicenseHelper
import com.ralrevel.toc.module.common_pay.CommonPayActivity
import com.ralrevel.toc.module.dialog.VinAgreeDialogFragment
import com.ralrevel.toc.module.orc.VinOcrHelper
import com.ralrevel.toc.module.webview.SimpleWebViewActivity
import com.branerio.result.startActivity as startActivityWithResult
import com.google.gson.JsonObject
import app.extensions.PrefUtil
import app.extensions.add as addToActivity

import app.extensions.choose

import app.extensions.hide

import app.extensions.isEmptyText

import app.extensions.loadImage

import app.extensions.setVisible

import app.extensions.showPopupWithBackground

import app.extensions.unSubscribe as unSubscribeActivity

import app.extensions.unSubscribeActivity

import app.net.HttpClient

import app.network.ApiClient
import app.plate.keyboard.SoftKeyboardPanel
import app.route.Router
import app.route.goLoginCheckedWith

import analytics.Track
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import kotlinx.android.synthetic.main.activity_accident_vehicle.*
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity

class AccidentVehicleActivity : NoFragmentActivity() {
    /**
     * Built in onCreate; releaseHelpers hides this panel and the engine panel before submitting,
     * picking a date and pausing.
     */
    private var vinInputHelper: VinKeyboard? = null
    private var engineInputHelper: SoftKeyboardPanel? = null
    /**
     * True only while the agreement dialog is open, so onResume skips its clipboard VIN check
     * until the user accepts.
     */
    private var agreementShown = false
    /**
     * Set true when the VIN check request fails or the server rejects the VIN, and false when it
     * passes. Every VIN edit also resets it to false, and a check started by that edit can set it
     * true again when it returns.
     */
    private var networkError = false
    /**
     * Lazy because iv_head only exists after setContentView in onCreate.
     */
    private val vinErrorPicPreview: VinErrorPicPreview by lazy {
        VinErrorPicPreview(iv_head)
    }
    /**
     * Once stored as true, showAgreementDialog returns without showing the dialog.
     */
    private val KEY_AGREEMENT_PREF = "accident_vehicle_has_confirm"
    private val agreeUrl by lazy {
        DataLoader.getServerURL() + "/h5pages/H5pages/accidentCarAgreePer"
    }
    /**
     * Holds the picker's formatted date exactly as it is sent as register_date. It stays empty
     * until a date is picked and is cleared after the report page returns.
     */
    private var registerDate = ""
    /**
     * The same pattern both displays the chosen date in tv_date and parses it back in
     * parseRegisterDate.
     */
    private val format by lazy {
        SimpleDateFormat("yyyy年MM月dd日")
    }

    // === Order Submission ===
    private fun checkVinAndProceed(orderId: String) {
        // The paid order's report opens once it is ready; otherwise the order list does.
        CarOrderStatusHelper.queryOrderStatus(this, loadingDialog, "25", orderId) { _, url, _ ->
            if (url.isNullOrEmpty()) {
                openMyOrdersPage()
                return@queryOrderStatus
            }
            // needResultOk makes the report page return a result. When it does, the VIN, the date
            // text and registerDate are cleared so the next query starts blank. The subscription
            // is tied to the activity and released in onDestroy.
            startActivityWithResult<SimpleWebViewActivity>("url" to url, "needResultOk" to true)
                .subscribe({
                    et_vin.setText("")
                    tv_date.setText("")
                    registerDate = ""
                }, { t ->
                    t.printStackTrace()
                }).addToActivity(this@AccidentVehicleActivity)
        }

    }

    /**
     * The button is disabled here and enabled again in both callbacks, which blocks a second order
     * while one request is in flight.
     */
    private fun submitOrder(vin: String) {
        sell_submit.isClickable = false
        loadingDialog.showDialog()

        val params = HttpClient.fromContext(this)
            .addParam("vin", vin)
            .addParam("register_date", registerDate)
            .addParam("register_pic", TextUtils.join(",", registration_view.getPicsUrl()))
        // The engine number is sent only while its row is shown. A number left over from a scan is
        // dropped when the row is GONE.
        var engineNo = ""
        if (ll_engine.visibility != View.GONE) {
            engineNo = if (engine.text == null || engine.text.isEmpty()) "" else engine.text.toString()
        }
        params.addParam("engine_no", engineNo)
            .addParams(ApiClient.buildParams(ApiClient.TYPE_APP))
            .setUrl("accident/create_order")
            .post(object : HttpClient.HttpCallback<JsonObject>() {
                override fun onFailed(error: String?) {
                    sell_submit.isClickable = true
                    showError("似乎已经断开网络连接")
                    loadingDialog.dismissDialog()
                }

                override fun onSuccess(obj: JsonObject) {
                    sell_submit.isClickable = true
                    // A false status keeps the user on the form and shows the server's message.
                    val baseModel = BaseModel(obj.toString())
                    if (baseModel.status) {
                        val data = baseModel.data
                        Track().addParam("来源", "事故车查询页面").logEvent("进入事故车查询支付页面")
                        val orderId = JsonUtil.getString(data, "order_id")
                        // Type "25" is the same business code used for the upload view, the status
                        // query and the order list. When the pay screen returns, the order's
                        // status decides what opens next.
                        startActivityWithResult<CommonPayActivity>(
                            "orderId" to orderId,
                            "vin" to JsonUtil.getString(data, "vin"),
                            "price" to JsonUtil.getString(data, "price"),
                            "type" to "25",
                        )
                            .subscribe({
                                checkVinAndProceed(orderId)
                            }, { t ->
                                t.printStackTrace()
                            }).addToActivity(this@AccidentVehicleActivity)
                        vinErrorPicPreview.scheduleDismiss()
                    } else {
                        showError(baseModel.msg)
                    }
                    // Reached in both branches, so the loading dialog always closes after a
                    // response.
                    loadingDialog.dismissDialog()
                }
            })
    }

    private fun openMyOrdersPage() {
        // The order list opens filtered by the same "25" code.
        startActivity<MyOrderActivity>("flag" to "25")
    }

    private fun releaseHelpers() {
        vinInputHelper?.hide()
        engineInputHelper?.hidePanel()
    }

    private fun setupRegistrationUpload() {
        // Ties uploaded photos to business "25". submitOrder later joins their URLs with commas,
        // for example "a,b" for two photos.
        registration_view.bindBusinessType("25")
        registration_view.setCallback(object : RegistrationUploadView.UploadCallback {
            override fun showMessage(msg: String) {
                showError(msg)
            }

            override fun getActivity(): Activity = this@AccidentVehicleActivity
            // Logs the tap and returns false, so the upload view is never held back by this
            // callback.
            override fun isBusy(): Boolean {
                Track().addParam("来源", "事故车查询").logEvent("进入登记证详情页")
                return false
            }
        })
        val onLineInfo = DataLoader.getOnlineInfo()
        val accidentOrder = onLineInfo.accidentOrder
        // The space view is hidden unless the online config has an accident-order entry whose
        // registerShow is exactly 1. A missing entry also hides it.
        if (accidentOrder == null || accidentOrder.registerShow != 1) {
            space.hide()
        }
    }

    /**
     * Loads the top banner and makes it clickable when it has a link.
     */
    private fun loadBanner() {
        val params = HashMap<String, String>()
        params["position"] = "accident_top"
        // Only the first accident_top banner is used, and nothing changes if the list is null or
        // empty.
        BannerLoader.loadBannersWithFallback(this, params, {
            val bannerBean = it.accident_top
            if (bannerBean != null && bannerBean.isNotEmpty()) {
                val beanInfo = bannerBean[0]
                loadImage(iv_head, beanInfo.image_url)
                // A banner without a link keeps its image but gets no click handler.
                if (isEmptyText(beanInfo.link)) return@loadBannersWithFallback
                iv_head.onClick {
                    beanInfo.event?.oneZhugeTrack()
                    val route = Router.with(this@AccidentVehicleActivity).route(beanInfo.link)
                    // Login is required first only when need_login is 1. The event value is passed
                    // on when present, otherwise null.
                    route.goLoginCheckedWith(beanInfo.need_login == 1, choose(beanInfo.event?.value == null, null, beanInfo.event?.value))
                }
            }
        })
    }

    private fun showAgreementDialog() {
        // When the user already remembered consent, agreementShown stays false, so onResume
        // handles the clipboard check.
        if (PrefUtil.getBoolean(this, KEY_AGREEMENT_PREF, false)) return
        agreementShown = true
        val dialog = VinAgreeDialogFragment()
        val arguments = Bundle()
        val agreeMap = HashMap<String, String?>()
        agreeMap["《用户协议》"] = agreeUrl
        arguments.putSerializable("content", agreeMap)
        dialog.arguments = arguments
        dialog.show(supportFragmentManager, "ACCIDENT_VEHICLE_DIALOG")
        dialog.setListener(object : VinAgreeDialogFragment.AgreementListener {
            override fun onAgreementResult(rememberChoice: Boolean, isAbandoned: Boolean) {
                // Declining closes the whole screen. Accepting runs the clipboard VIN check that
                // onResume skipped, and the consent is saved only if the user asked to remember
                // it.
                if (isAbandoned) {
                    finish()
                } else {
                    agreementShown = false
                    VinClipboardHelper.checkClipboardForVin(et_vin, this@AccidentVehicleActivity)
                    if (rememberChoice) PrefUtil.putBoolean(this@AccidentVehicleActivity, KEY_AGREEMENT_PREF, true)
                }
            }
        })
    }

    /**
     * GETs accident/check_vin and has three outcomes. A request failure shows the disconnected
     * message and sets networkError. A false status shows the server message and sets
     * networkError. A true status shows the message, clears networkError and runs onPassed.
     */
    private fun checkVinOnServer(vin: String, onPassed: () -> Unit) {
        HttpClient.fromContext(this)
            .addParam("vin", vin)
            .addParams(ApiClient.buildParams(ApiClient.TYPE_APP))
            .setUrl("accident/check_vin")
            .get(object : HttpClient.HttpCallback<JsonObject>() {
                override fun onFailed(error: String?) {
                    super.onFailed(error)
                    tv_tip.text = "似乎已经断开网络连接"
                    networkError = true
                }

                override fun onSuccess(t: JsonObject?) {
                    // An empty body shows the error picture preview and leaves both tv_tip and
                    // networkError unchanged.
                    if (t == null) {
                        vinErrorPicPreview.show();
                        return
                    }
                    val baseModel = BaseModel(t.toString())
                    tv_tip.text = baseModel.msg
                    if (!baseModel.status) {
                        networkError = true
                        return
                    }
                    networkError = false
                    onPassed.invoke()
                }
            });
    }

    /**
     * Returns the current date for empty text or text that does not match format. For example,
     * "2020年05月01日" gives 1 May 2020, while "2020-05-01" falls back to now.
     */
    fun parseRegisterDate(formatTime: String): Date {
        return try {
            if (isEmptyText(formatTime)) return Date()
            format.parse(formatTime)
        } catch (e: ParseException) {
            e.printStackTrace()
            Date()
        }
    }

    /**
     * Shared by maintain and maintain_tv, so both open the page that shows where to find the VIN.
     */
    private val whereVinClickListener = View.OnClickListener {
        startActivity<SimpleWebViewActivity>(
            "url" to (DataLoader.getServerURL() + "/h5pages/H5pages/where_vin")
        )
    }

    // === View Setup Methods ===

    private fun setupViews() {
        icon1.onClick {
            finish()
        }
        // Viewing query records goes through login first.
        right.onClick {
            LoginHelper.loginWith(this@AccidentVehicleActivity) {
                openMyOrdersPage()
            }
        }

        setupRegistrationUpload()
        setupVinInput()

        tv_agreement.onClick {
            startActivity<SimpleWebViewActivity>("url" to agreeUrl)
        }
        // Toggles the checkbox, so tapping anywhere on the row flips consent.
        lin_check.onClick {
            checkbox.isChecked = !checkbox.isChecked
        }
        maintain_tv.setOnClickListener(whereVinClickListener)
        maintain.setOnClickListener(whereVinClickListener)

        tv_example.onClick {
            startActivity<SimpleWebViewActivity>(
                "url" to (DataLoader.getServerURL() + "/h5pages/H5pages/accCarReportPer?report_type=sample")
            )
        }

        // Checks run in this order: length 17, a tip without the invalid-VIN wording, no pending
        // network error, engine number if needed, consent, finished uploads, then login. Failing
        // either of the first two falls through to the "enter a correct VIN" message.
        sell_submit.onClick {
            releaseHelpers()
            var inputVin = et_vin.vin
            if (inputVin.length == 17) {
                // A tip mentioning "正确" is the server's invalid-VIN message
                if (!tv_tip.text.contains("正确")) {
                    if (networkError) {
                        // Only a disconnect is retried. If the new check passes, performClick runs
                        // this whole handler again with networkError cleared. The error message is
                        // still shown right away.
                        if (tv_tip.text == "似乎已经断开网络连接") {
                            checkVinOnServer(inputVin) {
                                sell_submit.performClick()
                            }
                        }
                        showError(tv_tip.text.toString())
                        return@onClick
                    }
                    // A missing engine number only blocks submission while the engine row is
                    // VISIBLE.
                    if (if (ll_engine.visibility == View.VISIBLE) engine.text == null || engine.text.isEmpty() else false) {
                        showError("请输入发动机号")
                        return@onClick
                    }
                    if (!checkbox.isChecked) {
                        showError("请同意《用户协议》")
                        return@onClick
                    }
                    if (registration_view.hasUploading()) {
                        showError("图片正在上传")
                        return@onClick
                    }
                    LoginHelper.loginWith(this@AccidentVehicleActivity) {
                        // Re-reads the field when login completes instead of using the value
                        // captured at the click.
                        inputVin = et_vin.vin
                        submitOrder(inputVin)
                    }
                    return@onClick
                }
            }
            showError("请输入正确的车架号")
        }
        tv_date.onClick {
            releaseHelpers()
            // The picker opens on the date already in tv_date, or today if it is empty, with years
            // from 2000. The shown text uses format, while registerDate keeps the picker's own
            // string.
            val popup: PopupWindow = DatePickerPopup.createDatePicker(
                this@AccidentVehicleActivity,
                {
                    val tvTime = tv_date.text.toString()
                    it.withDateTime(Date()).withStartYear(2000).setDate(choose(isEmptyText(tvTime), Date(), parseRegisterDate(tvTime)))
                }
            ) { date, formatDate ->
                tv_date.text = format.format(date)
                registerDate = formatDate
            }
            popup.showPopupWithBackground(this@AccidentVehicleActivity, {}, ll_content, Gravity.BOTTOM)
        }
    }

    private fun setupVinInput() {
        (iv_vin.onClick {
            // The scan callback shows a loading dialog while recognizing. A failure previews the
            // failed image; a success fills in the VIN and engine number and previews the scanned
            // file.
            scan_tips.dismissTips()
            Track().addParam("来源", "事故车查询")
                .logEvent("车架号统一识别页-扫车架号")
            VinOcrHelper.requestPermissionsAndScan(this@AccidentVehicleActivity, "25", "scanVin",
                object : VinOcrHelper.ScanCallback {
                    override fun start() {
                        loadingDialog.setMessage("正在识别，请稍候...")
                        loadingDialog.showDialog()
                    }

                    override fun onRecognizeError(msg: String, filePath: String, qiniuPath: String) {
                        loadingDialog.dismissDialog()
                        showError("智能识别失败，请重试或核对输入")
                        vinErrorPicPreview.showPic(filePath)
                    }

                    override fun onVinRecognized(info: VinInfo) {
                        et_vin.setText(info.vin)
                        // A missing engine number clears the field instead of keeping an old
                        // value.
                        engine.setText(info.engine_num ?: "")
                        loadingDialog.dismissDialog()
                        vinErrorPicPreview.showPic(info.file?.absolutePath)
                    }
                })
        })
        (et_vin.addFormatWatcher(
            VinEditText.FormatWatcher(
                et_vin,
                object : SimpleTextWatcher() {
                    // At 17 characters the watcher starts the server check. Below that it shows a
                    // count, for example 5 characters gives "已输入5位，还差12位". If the config needs no
                    // engine number, the engine row is also hidden.
                    override fun afterTextChanged(editable: Editable?) {
                        if (editable == null) {
                            return
                        }
                        vin_del.setVisible(editable.isNotEmpty())
                        if (editable.length == 17) {
                            tv_tip.text = "正在查询，请稍候..."
                            checkVinOnServer(editable.toString()) {
                            }

                        } else if (!DataLoader.getOnlineInfo().isNeedEngineNo) {
                            ll_engine.hide()
                            if (editable.isEmpty()) {
                                tv_tip.text = ""
                            } else {
                                tv_tip.text =
                                    "已输入" + editable.length + "位，还差" + (17 - editable.length) + "位"
                            }
                        } else if (editable.isEmpty()) {
                            // When an engine number is needed, an empty VIN field prompts for it
                            // instead of clearing the tip.
                            tv_tip.text = "需要补充发动机号"
                        } else {
                            tv_tip.text =
                                "已输入" + editable.length + "位，还差" + (17 - editable.length) + "位"
                        }
                        // Runs after any check request has started, so a stale failure never
                        // blocks a fresh edit. The new request's callback decides the flag again.
                        networkError = false
                    }
                }
            )))
        vin_del.onClick {
            et_vin.setText("")
        }
        // Setting the extra again after the watcher is attached lets a prefilled 17-character VIN
        // trigger the server check right away.
        et_vin.setText(intent.getStringExtra("vin"))
        // The engine row starts visible only when the online config requires an engine number.
        ll_engine.setVisible(DataLoader.getOnlineInfo().isNeedEngineNo)
        engine.addTextChangedListener(object : TextChangeWatcher(Handler()) {
            override fun afterTextChanged(editable: Editable?) {
                engine_del.setVisible(editable?.isNotEmpty() == true)
            }
        })
        engine_del.onClick {
            engine.setText("")
        }
        // Runs after the watcher is attached, so a prefilled engine number also shows its delete
        // button.
        engine.setText(intent.getStringExtra("engine_no") ?: "")
    }

    // === Lifecycle Methods ===

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_accident_vehicle)

        // This runs before setupViews attaches the VIN watcher, so setupVinInput sets the VIN a
        // second time.
        if (intent.hasExtra("vin")) {
            et_vin.setText(intent.getStringExtra("vin") ?: "")
        }

        // The helpers and loadingDialog must exist before setupViews, whose click and scan
        // callbacks use them.
        vinInputHelper = VinKeyboard(this, et_vin)
        engineInputHelper = SoftKeyboardPanel(this, engine)
        loadingDialog = LoadingDialog(this)

        scan_tips.setup(this)

        // Initialize title and right text
        tv_title.text = "事故车查询"
        right.text = "查询记录"
        val stringBuilder = SpannableStringBuilder()
        stringBuilder.append("一次查询=成功避免")
        // Highlights only the amount inside the slogan, using a color and size set through
        // UiUtils.
        stringBuilder.append(UiUtils.buildColoredText("45万元", -39424, 20))
        stringBuilder.append("的损失")
        append_text.text = stringBuilder

        setupViews()

        // Check if we need to show agreement dialog
        showAgreementDialog()

        VinLicenseHelper.clearVinData()
    }

    override fun onDestroy() {
        // Releases every subscription that was added to this activity with addToActivity.
        unSubscribeActivity(this)
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Clears focus and hides both keyboards so neither panel stays up when the user returns.
        et_vin.clearFocus()
        releaseHelpers()
    }

    override fun onResume() {
        super.onResume()
        // Skipped while the agreement dialog is open; accepting the dialog runs the same check
        // instead.
        if (!agreementShown) VinClipboardHelper.checkClipboardForVin(et_vin, this)
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so the banner reloads each time the screen becomes visible again.
        loadBanner()
    }
}
