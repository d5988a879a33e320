/*
 * Runs a screen where the user types or photographs a vehicle's VIN and plate, picks a vehicle
 * type and, when the server turns it on, a mortgage status, then creates a paid query order. When
 * the VIN field reaches 17 characters, a server check runs; it writes its message into tv_tip and
 * sets vinVerifyFailed, and the submit handler reads both later. A configs request fills the type
 * and status lists and a default type, and the pickers reuse those lists. Submitting requires
 * login, posts create_order, then opens the pay screen and, once that screen reports a result, the
 * order list. A first-run agreement dialog must be accepted, or cancelling it closes the screen.
 */
package com.ralrevel.toc.module.mortgage

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import com.privetor.activity.MyOrderActivity
import com.privetor.activity.NoFragmentActivity
import com.privetor.activity.R
import com.privetor.component.LoadingDialog
import com.privetor.component.VinEditText
import com.privetor.data.BaseModel
import com.privetor.data.DataLoader
import com.privetor.data.JsonObjectInfo
import com.privetor.data.NewVinInfo
import com.privetor.data.mortgage.MortgageStateInfo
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
import com.branerio.result.QQResult
import com.google.gson.JsonObject
import app.net.HttpClient

import app.network.ApiClient
import app.extensions.PrefUtil
import app.extensions.add as addToActivity

import app.extensions.unSubscribe as unSubscribeActivity

import app.extensions.unSubscribeActivity

import app.extensions.choose

import app.extensions.hide

import app.extensions.show

import app.extensions.setVisible

import app.extensions.loadImage

import app.extensions.isEmptyText

import app.plate.keyboard.PlateKeyboard
import app.route.Router
import app.route.goLoginCheckedWith

import analytics.Track
import kotlinx.android.synthetic.main.activity_mortgage_state.*
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity

class MortgageStateActivity : NoFragmentActivity() {
    /**
     * Created in onCreate and bound to et_vin; dismissDialogs reaches it through a null-checked
     * call.
     */
    private var vinInputHelper: VinKeyboard? = null
    private var plateInputHelper: PlateKeyboard? = null
    /**
     * True while the agreement dialog is up; onResume skips the clipboard check while it is set,
     * and the dialog listener clears it.
     */
    private var agreementShowing = false
    /**
     * Set when the last server VIN check failed or could not reach the server. It is cleared on
     * every VIN text change and on a passing check, and the submit handler reads it to block the
     * order.
     */
    private var vinVerifyFailed = false
    /**
     * Lazy, so iv_head is looked up only after setContentView has inflated the layout.
     */
    private val vinErrorPicPreview by lazy { VinErrorPicPreview(iv_head) }
    /**
     * Filled from the configs response; pickers show these names and look a chosen name back up to
     * get its id.
     */
    private val carTypes = ArrayList<MortgageStateInfo.CarTypeInfo>()
    private val mortgageStatuses = ArrayList<MortgageStateInfo.CarTypeInfo>()
    /**
     * Empty until configs load, which picks the first type, or until photo recognition sets it;
     * submit refuses an empty value.
     */
    private var carTypeId = ""
    /**
     * Empty until the user picks a status; submit requires it only while rl_state is visible.
     */
    private var mortgageStatusId = ""
    /**
     * Preference key stored as true once the user agrees; after that the agreement dialog is
     * skipped for good.
     */
    private val confirmKey = "mortgage_has_confirm"
    private val agreeUrl by lazy { DataLoader.getServerURL() + "/h5pages/H5pages/carMortgageVerificationAgreementPer" }
    /**
     * Set from the photo recognition result and sent with create_order; stays empty when the VIN
     * is typed.
     */
    private var uploadTaskId = ""
    /**
     * Id of an earlier order passed in the intent. When present, the screen opens straight to the
     * form with VIN and plate filled in, and the id is sent as old_order_id.
     */
    private val oldId by lazy { intent.getStringExtra("old_id") ?: "" }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mortgage_state)
        // The keyboards wrap synthetic view references, which only resolve after setContentView.
        vinInputHelper = VinKeyboard(this, et_vin)
        plateInputHelper = PlateKeyboard(this, et_car_plate)
        loadingDialog = LoadingDialog(this)
        tv_title.text = "抵押状态核验"
        right.text = "查询记录"
        // Builds the banner line with a colored, enlarged middle span from UiUtils.
        val builder = SpannableStringBuilder()
        builder.append("一次查询=成功避免")
        builder.append(UiUtils.buildColoredText("25万元", -39424, 20))
        builder.append("的损失")
        append_text.text = builder
        // bindViews runs bindInitialData, which may set a passed-in VIN; a 17-character value
        // starts a VIN check through the text watcher.
        bindViews()
        showAgreementDialog()
        // Called without a callback, so it only fills the lists and preselects the first type.
        loadCarConfigs()
    }

    override fun onDestroy() {
        // Called before super with this activity, the same one createOrder registers its
        // pay-result subscription against.
        unSubscribeActivity(this)
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Hides both custom keyboards whenever the screen leaves the foreground.
        dismissDialogs()
    }

    override fun onResume() {
        super.onResume()
        // Skipped while the agreement dialog covers the screen; the dialog listener runs the same
        // check after it closes.
        if (!agreementShowing) {
            showVinKeyboard()
        }
    }

    override fun onStart() {
        super.onStart()
        loadTopBanner()
    }

    /**
     * Despite its name, it only looks for a VIN on the clipboard to fill into et_vin, and only
     * once the photo prompt is gone.
     */
    private fun showVinKeyboard() {
        if (layout_photo.visibility == View.GONE) {
            VinClipboardHelper.checkClipboardForVin(et_vin, this)
        }
    }

    /**
     * Posts the current form state. Submit stays unclickable until a response arrives, so repeated
     * taps cannot send a second order.
     */
    private fun createOrder(vin: String) {
        sell_submit.isClickable = false
        loadingDialog.showDialog()
        HttpClient.fromContext(this)
                .addParam("vin", vin)
                .addParam("car_number", et_car_plate.text.toString())
                .addParam("car_type", carTypeId)
                .addParam("mortgage_status", mortgageStatusId)
                .addParam("old_order_id", oldId)
                .addParam("upload_task_id", uploadTaskId)
                .addParams(ApiClient.buildParams(ApiClient.TYPE_APP))
                .setUrl("car_mortgage/create_order")
                .post(object : HttpClient.HttpCallback<JsonObject>() {
                    // Any transport failure restores the button, shows a connectivity message and
                    // closes the loading dialog.
                    override fun onFailed(msg: String?) {
                        sell_submit.isClickable = true
                        showError("似乎已经断开网络连接")
                        loadingDialog.dismissDialog()
                    }

                    override fun onSuccess(info: JsonObject) {
                        sell_submit.isClickable = true
                        // BaseModel parses status, msg and data out of the raw JSON string.
                        val model = BaseModel(info.toString())
                        if (model.status) {
                            val data = model.data

                            val orderId = JsonUtil.getString(data, "order_id")
                            val price = JsonUtil.getString(data, "price")
                            // Fixed business type handed to the pay screen; the same value is the
                            // order-list flag and the recognition argument.
                            val busiType = "28"

                            Track().addParam("来源", "抵押状态核验查询页")
                                .logEvent("进入抵押核验状态支付页")
                            // The pay screen is launched for a result: when it emits, the order
                            // list opens, and an error is only printed.
                            QQResult.with(this@MortgageStateActivity)
                                .startWithPairs(Intent(this@MortgageStateActivity, CommonPayActivity::class.java),
                                    "orderId" to orderId,
                                    "vin" to JsonUtil.getString(data, "vin"),
                                    "price" to price,
                                    "type" to busiType)
                                .subscribe({ openOrderList() }, { it.printStackTrace() }).addToActivity(this@MortgageStateActivity)
                        } else {
                            showError(model.msg)
                        }
                        // Runs on both status branches, so the loading dialog always closes after
                        // a response.
                        loadingDialog.dismissDialog()
                    }
                })
    }

    private fun openOrderList() {
        // Opens the order list filtered by the same "28" flag that createOrder passes as the
        // business type.
        startActivity<MyOrderActivity>("flag" to "28")
    }

    private fun bindVinInput() {
        iv_vin.onClick {
            dismissDialogs()
            Track().addParam("来源", "抵押状态核验").logEvent("车架号统一识别页-拍行驶证")
            startVinRecognize()
        }

        // Only a length of exactly 17 starts a server check, with an empty follow-up. For example,
        // 12 characters gives the tip "已输入12位，还差5位" and hides the engine row.
        et_vin.addFormatWatcher(VinEditText.FormatWatcher(et_vin, object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                if (s == null) {
                    return
                }
                vin_del.setVisible(s.isNotEmpty())
                when {
                    s.length == 17 -> {
                        tv_tip.text = "正在查询，请稍候..."
                        checkVin(s.toString()) {}
                    }
                    else -> {
                        ll_engine.hide()
                        tv_tip.text = when {
                            s.isEmpty() -> ""
                            else -> "已输入${s.length}位，还差${17 - s.length}位"
                        }
                    }
                }
                // Runs after checkVin has only been started, so a stale failure flag is cleared
                // here; the check's asynchronous callback may set it again later.
                vinVerifyFailed = false
            }
        }))
        vin_del.onClick {
            et_vin.setText("")
        }

        // Keeps the plate delete button visible only while the field has text.
        et_car_plate.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                if (s.isNotEmpty()) {
                    plate_del.show()
                } else {
                    plate_del.hide()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        plate_del.onClick {
            et_car_plate.setText("")
        }
        bindInitialData()
    }

    /**
     * Without oldId, the user must first photograph a document, since submit rejects a visible
     * photo layout. With oldId, the form is shown and filled from the intent extras.
     */
    private fun bindInitialData() {
        if (oldId.isEmpty()) {
            layout_photo.show()
            layout_form.hide()
            layout_photo.onClick {
                startVinRecognize()
            }
        } else {
            layout_photo.hide()
            layout_form.show()
            et_vin.setText(intent.getStringExtra("vin"))
            et_car_plate.setText(intent.getStringExtra("car_number"))
        }
    }

    private fun bindViews() {
        icon1.onClick {
            finish()
        }
        right.onClick {
            // The record button requires login before the order list opens.
            LoginHelper.loginWith(this@MortgageStateActivity) {
                openOrderList()
            }
        }
        bindVinInput()

        tv_agreement.onClick {
            startActivity<SimpleWebViewActivity>("url" to agreeUrl)
        }

        lin_check.onClick {
            // Tapping anywhere in the row toggles the agreement checkbox.
            checkbox.isChecked = !checkbox.isChecked
        }
        // One listener is shared by the text and the icon, and both open the same help page.
        val maintainClickListener = View.OnClickListener {
            startActivity<SimpleWebViewActivity>("url" to DataLoader.getServerURL() + "/h5pages/H5pages/where_vin")
        }
        maintain_tv.setOnClickListener(maintainClickListener)
        maintain.setOnClickListener(maintainClickListener)

        tv_example.onClick {
            startActivity<SimpleWebViewActivity>("url" to DataLoader.getServerURL() + "/h5pages/H5pages/carMortgageStatePer?report_type=sample")
        }
        // Checks run in this order: photo step done, VIN present, VIN state, plate format, status,
        // type, agreement checkbox, then login and order creation.
        sell_submit.onClick {
            dismissDialogs()

            if (layout_photo.visibility == View.VISIBLE) {
                showError("请上传行驶证图片")
                return@onClick
            }

            val vin: String = et_vin.getVin()
            if (vin.isEmpty()) {
                showError("请输入车架号")
            } else if (vin.length == 17 && !tv_tip.text.contains("正确")) {
                // After a failed check, the tip message is shown as the error. On a lost
                // connection the check is also rerun, and if it passes, submit is clicked again in
                // code, so every validation runs a second time.
                if (vinVerifyFailed) {
                    // a lost connection during the VIN check is retried before submitting
                    if (tv_tip.text == "似乎已经断开网络连接") {
                        checkVin(vin) {
                            sell_submit.performClick()
                        }
                    }
                    showError(tv_tip.text.toString())
                    return@onClick
                }
                val plate: String = et_car_plate.text.toString()
                if (plate.isEmpty()) {
                    showError("请输入车牌号")
                } else if (!AppUtils.isPlateNumber(plate)) {
                    showError("请输入正确的车牌号")
                } else {
                    // The status is required only when configs made the status row visible.
                    if (rl_state.visibility == View.VISIBLE && mortgageStatusId.isEmpty()) {
                        showError("请选择抵押状态")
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
                    LoginHelper.loginWith(this@MortgageStateActivity) {
                        // Reads the VIN again at this point, because login may complete later than
                        // the click.
                        createOrder(et_vin.getVin())
                    }
                }
            } else {
                showError("请输入正确的车架号")
            }
        }
        rl_state.onClick {
            // Makes sure configs are loaded before the popup opens; if the load fails or returns
            // no types, the popup never appears.
            loadCarConfigs {
                dismissDialogs()
                val typeNames = ArrayList(mortgageStatuses.map { it.name })
                PopupHelper.showColorPopup(this@MortgageStateActivity, "选择抵押状态", typeNames, tv_state.text.toString()) {
                    tv_state.text = it
                    // Maps the chosen name back to its id; with duplicate names, the first match
                    // wins.
                    for (carTypeInfo in mortgageStatuses) {
                        if (carTypeInfo.name == it) {
                            mortgageStatusId = carTypeInfo.id
                            break
                        }
                    }
                }.showAtLocation(ll_content, Gravity.BOTTOM, 0, 0)
            }
        }
        rl_car_type.onClick {
            loadCarConfigs {
                dismissDialogs()
                val typeNames = ArrayList(carTypes.map { it.name })
                PopupHelper.showColorPopup(this@MortgageStateActivity, "选择车辆类型", typeNames, tv_car_type.text.toString()) {
                    tv_car_type.text = it
                    for (carTypeInfo in carTypes) {
                        if (carTypeInfo.name == it) {
                            carTypeId = carTypeInfo.id
                            break
                        }
                    }
                }.showAtLocation(ll_content, Gravity.BOTTOM, 0, 0)
            }
        }
    }

    /**
     * Called from onStart, so the banner reloads each time the screen becomes visible; only the
     * first car_mortgage_top entry is used.
     */
    private fun loadTopBanner() {
        val params = HashMap<String, String>()
        params["position"] = "car_mortgage_top"
        BannerLoader.loadBannersWithFallback(this, params, {
            val showInfos = it.car_mortgage_top
            if (showInfos.isNullOrEmpty()) {
                return@loadBannersWithFallback
            }
            val showInfo = showInfos[0]
            iv_head.loadImage(showInfo.image_url)
            // A click handler is attached only when the banner has a link; need_login == 1 routes
            // through a login check, and the event value is passed when present.
            if (!showInfo.link.isEmptyText()) {
                iv_head.onClick {
                    showInfo.event?.oneZhugeTrack()
                    Router.from(this@MortgageStateActivity)
                        .withUrl(showInfo.link)
                        .goLoginCheckedWith(showInfo.need_login == 1, (showInfo.event?.value == null).choose(null, showInfo.event?.value))
                }
            }
        })
    }

    /**
     * Callback b runs as soon as the needed lists exist: immediately if they are already filled,
     * or after a load that returns types. It never runs after a failed load or an empty type list.
     */
    private fun loadCarConfigs(b: (() -> Unit)? = null) {
        // configs are requested only while the lists needed for the visible fields are still empty
        if (if (rl_state.visibility == View.VISIBLE) {
                    carTypes.isEmpty() || mortgageStatuses.isEmpty()
                } else {
                    carTypes.isEmpty()
                }) {
            HttpClient.fromContext(this)
                    .addParams(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
                    .setUrl("car_mortgage/configs")
                    .get(object : HttpClient.HttpCallback<JsonObjectInfo<MortgageStateInfo>>() {
                        override fun onSuccess(info: JsonObjectInfo<MortgageStateInfo>?) {
                            if (!HttpClient.isSuccess(info)) {
                                showError(info?.msg)
                            } else {
                                info?.data?.run {
                                    if (carType.isNullOrEmpty()) {
                                        showError(info.msg)
                                    } else {
                                        // Each successful load preselects the first type and
                                        // overwrites the current selection and label.
                                        tv_car_type.text = carType[0].name
                                        carTypeId = carType[0].id
                                        carTypes.addAll(carType)

                                        // The server's isShow flag decides both whether the status
                                        // row is shown and whether statuses are kept.
                                        if (isShow) {
                                            rl_state.show()
                                            mortgageStatuses.addAll(mortgageStatus)
                                        } else {
                                            rl_state.hide()
                                        }
                                        b?.invoke()
                                    }
                                }
                            }
                        }

                        override fun onFailed(msg: String?) {
                            super.onFailed(msg)
                            showError("网络开小差了，请检查网络")
                        }
                    })
        } else {
            b?.invoke()
        }
    }

    /**
     * Shown until the user agrees once. Cancel closes the screen, while closing without agreeing
     * keeps the screen open and shows the dialog again next time.
     */
    private fun showAgreementDialog() {
        if (PrefUtil.getBoolean(this, confirmKey, false)) {
            return
        }
        agreementShowing = true
        val f = VinAgreeDialogFragment()
        val bundle = Bundle()
        val htmls = HashMap<String, String>()
        htmls["《用户协议》"] = agreeUrl
        bundle.putSerializable("content", htmls)
        f.arguments = bundle
        f.show(supportFragmentManager, "MORTGAGE_DIALOG")
        f.setListener(object : VinAgreeDialogFragment.AgreementListener {
            override fun onAgreementResult(isAgree: Boolean, isCancel: Boolean) {
                if (isCancel) {
                    finish()
                } else {
                    agreementShowing = false
                    showVinKeyboard()
                    if (isAgree) {
                        PrefUtil.putBoolean(this@MortgageStateActivity, confirmKey, true)
                    }
                }
            }
        })
    }

    /**
     * b runs only when the server accepts the VIN. The result message goes into tv_tip, where the
     * submit handler reads it.
     */
    private fun checkVin(vin: String, b: () -> Unit) {
        HttpClient.fromContext(this).addParam("vin", vin)
                .addParams(ApiClient.buildParams(ApiClient.TYPE_APP))
                .setUrl("car_mortgage/check_vin")
                .get(object : HttpClient.HttpCallback<JsonObject>() {
                    override fun onSuccess(info: JsonObject?) {
                        // A null body shows the error preview but leaves vinVerifyFailed
                        // unchanged.
                        if (info == null) {
                            vinErrorPicPreview.show()
                        } else {
                            val result = BaseModel(info.toString())
                            tv_tip.text = result.msg
                            if (result.status) {
                                vinVerifyFailed = false
                                b()
                            } else {
                                vinVerifyFailed = true
                                vinErrorPicPreview.show()
                            }
                        }
                    }

                    override fun onFailed(msg: String?) {
                        super.onFailed(msg)
                        // The submit handler compares against this exact text to decide whether to
                        // retry the check, so the two strings must match.
                        tv_tip.text = "似乎已经断开网络连接"
                        vinVerifyFailed = true
                        vinErrorPicPreview.show()
                    }
                })
    }

    /**
     * Starts photo capture and recognition with the same "28" business type. A result switches to
     * the form and fills VIN, plate, type and upload task id.
     */
    private fun startVinRecognize() {
        VinPhotoHelper.requestCapture(this, object : VinPhotoHelper.RecognizeCallback {
            override fun start() {
                loadingDialog.setMessage("正在识别，请稍候...")
                loadingDialog.showDialog()
            }

            override fun onError(msg: String) {
                loadingDialog.dismissDialog()
                showError(msg)
            }

            override fun onResult(info: NewVinInfo) {
                layout_photo.hide()
                layout_form.show()
                uploadTaskId = info.uploadTaskId ?: ""
                // Setting the VIN text runs the watcher, which clears vinVerifyFailed and starts a
                // check when the VIN has 17 characters.
                et_vin.setText(info.vin)
                et_car_plate.setText(info.plate_num)
                with(info.carType) {
                    carTypeId = id
                    tv_car_type.text = name
                }
                loadingDialog.dismissDialog()
                vinErrorPicPreview.showPic(info.file?.absolutePath)
            }
        }, "28")
    }

    /**
     * Called before popups, photo capture and submit, and from onPause, so no custom keyboard
     * stays over those views.
     */
    fun dismissDialogs() {
        vinInputHelper?.hide()
        plateInputHelper?.hideKeyboard()
    }
}
