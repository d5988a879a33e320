/*
 * Runs a vehicle query screen where the user enters a 17-character VIN by typing, scanning,
 * opening it from an intent, or reading it from a license photo. Once the VIN is full, the screen
 * checks it with the backend and builds the extra fields the check asks for, such as engine number
 * and plate. On submit it creates an order that either shows an existing report or goes to
 * payment. The engineNo and plateNum fields carry values from the intent, from recognition or from
 * typing into the rows that checkVinThenRun builds, and submitQuery reads those rows back. The
 * queryFailed flag and the tv_tip text carry the last check result into the submit handler.
 */
package com.ralrevel.toc.module.compQuery

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import analytics.Track
import app.extensions.PrefUtil
import app.extensions.choose

import app.extensions.isEmptyText

import app.extensions.loadImage

import app.extensions.setThrottledClickListener

import app.extensions.setVisible

import app.extensions.toast

import app.extensions.unSubscribe as unSubscribeActivity

import app.extensions.unSubscribeActivity

import app.plate.keyboard.PlateKeyboard
import app.plate.keyboard.SoftKeyboardPanel
import app.route.Router
import app.route.goLoginCheckedWith

import com.privetor.activity.MyOrderActivity
import com.privetor.activity.R
import com.privetor.component.HintFocusListener
import com.privetor.component.LoadingDialog
import com.privetor.component.VinEditText
import com.privetor.data.DataLoader
import com.privetor.data.VinInfo
import com.privetor.util.AppUtils
import com.privetor.util.VinClipboardHelper
import com.privetor.util.VinKeyboard
import com.privetor.util.business.BusinessJumpHelper
import com.privetor.util.business.RequiredInfoForm
import com.privetor.util.log.LocationChecks
import com.ralrevel.price.widget.ClearEditText
import com.ralrevel.price.widget.VehicleLicensePickShowView
import com.ralrevel.toc.helper.LoginHelper
import com.ralrevel.toc.helper.SimpleTextWatcher
import com.ralrevel.toc.helper.VehicleLicenseLayoutHelper
import com.ralrevel.toc.helper.VinLicenseHelper
import com.ralrevel.toc.module.common_pay.CommonPayLauncher
import com.ralrevel.toc.module.dialog.VinAgreeDialogFragment
import com.ralrevel.toc.module.maintenance.MaintenanceQueryActivity
import com.ralrevel.toc.module.orc.VinOcrHelper
import com.ralrevel.toc.module.webview.SimpleWebViewActivity
import kotlinx.android.synthetic.main.activity_comp_query.*
import org.jetbrains.anko.startActivity

class CompQueryActivity : com.privetor.activity.NoFragmentActivity() {
    // 授权页url
    private val agreeUrl by lazy { DataLoader.getServerURL() + "" }
    /**
     * Business type passed to the VIN check, the license layout helper, VIN scanning, the error
     * tip handler and the order list.
     */
    private  val COMP_QUERY_TYPE: String = "26"
    //业务类型
    private val plateItemType: String = "2"
    private  val engineItemType: String = "1"
    //键盘部分逻辑
    private var vinKeyboard: VinKeyboard? = null
    private var softKeyboardPanel: SoftKeyboardPanel? = null//引擎号键盘

    private var plateKeyboard: PlateKeyboard? = null//车牌号键盘
    private lateinit var loadingDialog: LoadingDialog
    /**
     * Set by every VIN check result and cleared on every VIN edit; while true, submit shows the
     * tip text instead of going on.
     */
    private var queryFailed = false
    /**
     * Keeps onResume from reading the clipboard while the agreement dialog is open; the dialog's
     * own handler reads it once closed.
     */
    private var agreementShowing: Boolean = false
    /**
     * Null until the first successful check; replaced by each later check and emptied by
     * resetInputs.
     */
    private var requiredItems: MutableList<RequiredInfoForm.RequiredItem>? = null
    /**
     * Template rows, engine first and plate second, built once in initInputItems and handed to
     * buildRequiredViews on every check.
     */
    private var vinItems: MutableList<RequiredInfoForm.RequiredItem> = ArrayList()
    /**
     * Latest engine and plate values from the intent, recognition or typing; refreshRequiredTexts
     * pushes them into whatever rows the last check built.
     */
    private var engineNo = ""
    private var plateNum = ""
    private val lisecenPickShowView by lazy { VehicleLicensePickShowView(this, null, 0) }
    /**
     * Preference key that, once true, stops the agreement dialog from showing on later launches.
     */
    private val confirmKey = "comp_query_has_confirm"
    /**
     * Remote path of the uploaded license image; submit requires it when the license view is shown
     * in top style, and a new VIN scan clears it.
     */
    private var registerPicPath: String = ""
    /**
     * Reset to false both when an order request starts and when its result arrives.
     */
    private var ignoreRegisterPic = false      // 行驶证异常但用户选"继续查询"后为 true，下次提交时带给后端
    /**
     * 综合查询页
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_comp_query)
        vinKeyboard = VinKeyboard(this, et_vin)
        loadingDialog = LoadingDialog(this).also { it.setCancelable(false) }
        tv_title.text = ""
        right.text = ""
        val spannableString = android.text.SpannableStringBuilder()
        spannableString.append("一次查询=成功避免")
        spannableString.append(com.privetor.util.UiUtils.buildColoredText("", 0xFFFF6600.toInt(), 20))
        spannableString.append("")
        append_text.text = spannableString

        // Listeners, including the VIN text watcher, are bound before readIntentExtras fills
        // et_vin, so a VIN passed in the intent starts a check right away.
        bindClickListeners()
        showAgreementDialog()
        com.ralrevel.toc.helper.VinLicenseHelper.clearVinData()
        initInputItems()
        initLicenseOcr()
        readIntentExtras()
        // Falls back to the string resource when the online config, its order entry or its
        // bottomTips is null or empty.
        val insuranceInfo = com.privetor.data.DataLoader.getOnlineInfo()?.compVehicleOrderPer
        tv_bottomTip.text = if (insuranceInfo?.bottomTips.isNullOrEmpty()) getString(com.privetor.activity.R.string.query_bottom_tips) else insuranceInfo?.bottomTips
    }

    /**
     * Adds the license picker above the VIN input and wires two channels that feed it: the
     * picker's own state callback and the shared VinLicenseHelper callback.
     */
    private fun initLicenseOcr() {
        //行驶证
        VehicleLicenseLayoutHelper.addPickView(this, ll_lisecenContainer, vin_inputView, lisecenPickShowView, COMP_QUERY_TYPE)
        // Every state first overwrites registerPicPath with the remote path; the branches below
        // only change toasts, loading and inputs.
        lisecenPickShowView.imgStateCallBack = { imgState, imgFilePath, qiniuFilePath, info, isLastImgPic ->
            registerPicPath = qiniuFilePath
            when (imgState) {
                0 -> {
                    if (isLastImgPic) {
                        showToast(resources.getString(R.string.lce_indientying))
                    } else {
                        showToast(resources.getString(R.string.lce_img_uploading))
                    }
                }
                2 -> {
                    hideLoading()
                    if (isLastImgPic) {
                        toast(resources.getString(R.string.lce_ind_failed))
                    } else {
                        toast(resources.getString(R.string.lce_img_upload_failed))
                    }
                }
                4 -> {
                    showToast(resources.getString(R.string.lce_indientying))
                }
                // Recognition failed, so all inputs and required rows are cleared as well as
                // showing the failure toast.
                5 -> {
                    hideLoading()
                    toast(resources.getString(R.string.lce_ind_failed))
                    resetInputs()
                }
                // engineNo and plateNum are set before et_vin, so the check that the watcher
                // starts for a 17-character VIN refills the required rows with these values.
                6 -> {
                    hideLoading()
                    var vinTmp = info?.vin ?: ""
                    plateNum = info?.plate_num ?: ""
                    engineNo= info?.engine_num ?: ""
                    et_vin.setText(MaintenanceQueryActivity.formatVin(vinTmp.toUpperCase()))
                }
                // Reveals the VIN input if it was hidden.
                3 -> {
                    showVinInput()
                    hideLoading()
                }
            }
        }


        // Shared static callback, cleared in onDestroy; events are ignored when the activity is
        // not alive or the license view is hidden.
        VinLicenseHelper.callback = callback@{ type, businessType, filePath, qiniuFilePath ->
            if (LocationChecks.isActivityAlive(this)) {
                if (!lisecenPickShowView.isLicenseViewVisible()) {
                    return@callback
                }
                when (type) {
                    // Type 0 hands the local file to the picker to upload, while type 3 stores the
                    // already uploaded path and only shows the image.
                    0 -> {
                        if (lisecenPickShowView.isLicenseViewVisible()) {
                            lisecenPickShowView.uploadImage(filePath, false, true)
                        }
                    }
                    1 -> {
                        if (lisecenPickShowView.isLicenseViewVisible()) {
                            showToast(resources.getString(R.string.lce_img_uploading))
                        }
                    }
                    2 -> {
                        hideLoading()
                    }
                    3 -> {
                        hideLoading()
                        registerPicPath = qiniuFilePath
                        if (lisecenPickShowView.isLicenseViewVisible()) {
                            lisecenPickShowView.loadImage(filePath)
                        }
                    }
                }
            }
        }

    }

    /**
     * Builds two form rows, each with its own keyboard. Content listeners copy typed text into
     * engineNo and plateNum, so a later check restores what the user typed. The list is cleared
     * first, so a repeat call does not duplicate rows.
     */
    private fun initInputItems() {
        //表单项
        vinItems.clear()
        run {
            val itemView = LayoutInflater.from(this).inflate(com.privetor.activity.R.layout.layout_maintain_vin_check_item, null) as FrameLayout
            val clearEdit = itemView.findViewById<ClearEditText>(com.privetor.activity.R.id.edt)
            softKeyboardPanel = SoftKeyboardPanel(this, clearEdit.valueEditText)//引擎号键盘
            clearEdit.onFocusChangeListener = HintFocusListener()
            clearEdit.setContentChangeListener { text: CharSequence?, start: Int?, before: Int?, count: Int? ->
                engineNo = text.toString()
            }
            val item = RequiredInfoForm.RequiredItem(itemView, clearEdit.valueEditText, null, engineItemType)
            vinItems.add(item)
        }

        run {
            val itemView = LayoutInflater.from(this).inflate(com.privetor.activity.R.layout.layout_maintain_vin_check_item, null) as FrameLayout
            val clearEdit = itemView.findViewById<ClearEditText>(com.privetor.activity.R.id.edt)

            plateKeyboard = PlateKeyboard(this@CompQueryActivity, clearEdit.valueEditText)
            clearEdit.onFocusChangeListener = HintFocusListener()
            clearEdit.setContentChangeListener { text: CharSequence?, start: Int?, before: Int?, count: Int? ->
                plateNum = text.toString()
            }
            val item = RequiredInfoForm.RequiredItem(itemView, clearEdit.valueEditText, null, plateItemType)
            vinItems.add(item)
        }

    }


    /**
     * Uses only the first banner in the top position; if the list is null or empty nothing
     * happens. The image loads even without a link, but the click handler is attached only when a
     * link exists.
     */
    private fun loadBanner() {
        val paramMap = HashMap<String, String>()
        paramMap["position"] = "comp_vehicle_query_top"
        com.ralrevel.toc.helper.BannerLoader.loadBannersWithFallback(this, paramMap, { bannerInfo ->
           val b= bannerInfo.comp_vehicle_query_top?.takeIf { it.isNotEmpty() }?.get(0) ?: return@loadBannersWithFallback
            iv_head.loadImage(b.image_url)
            if (b.link.isEmptyText()) return@loadBannersWithFallback
            iv_head.setThrottledClickListener {
                b.event?.oneZhugeTrack()
                // Login is required only when need_login equals 1, and the event value is passed
                // only when it is not null.
                Router.NavigatorInstance.from(this@CompQueryActivity)
                        .link(b.link).goLoginCheckedWith(b.need_login == 1, (b.event?.value == null).choose(null, b.event?.value))
            }
        })
    }





    /**
     * Shown only until the preference is stored. Cancelling finishes the activity. Any other
     * result closes the gate and checks the clipboard for a VIN, but only an isOk result stores
     * the preference, so the dialog returns on the next launch otherwise.
     */
    private fun showAgreementDialog() {
        if (!PrefUtil.getBoolean(this, confirmKey, false)) {
            agreementShowing = true
            val AgreementDialog = VinAgreeDialogFragment()
            val bundle = Bundle()
            bundle.putSerializable("content", hashMapOf("《用户协议》" to agreeUrl))
            AgreementDialog.setArguments(bundle)
            AgreementDialog.show(supportFragmentManager, "COMP_DIALOG")
            AgreementDialog.setListener(object : VinAgreeDialogFragment.AgreementListener {
                override fun onAgreementResult(isOk: Boolean, isCancel: Boolean) {
                    if (isCancel) {
                        finish()
                        return
                    }
                    agreementShowing = false

                    VinClipboardHelper.checkClipboardForVin(et_vin, this@CompQueryActivity)
                    if (isOk) {
                        PrefUtil.putBoolean(this@CompQueryActivity, confirmKey, true)
                    }
                }
            })
        }
    }



    /**
     * Idempotent: sets VISIBLE only when the view is not already visible.
     */
    private fun showVinInput() {
        if (vin_inputView.getVisibility() !== View.VISIBLE) vin_inputView.setVisibility(View.VISIBLE)
    }

    /**
     * 检测车辆是否支持查询
     */
    private fun checkVinThenRun(vin: String, callback: () -> Unit) {
        // The result lambda hides loading and records queryFailed. On success with info it shows
        // the series name, rebuilds the required rows from vinItems and the check's required list,
        // shows the container only if rows exist, then refills them. On failure the message goes
        // red into tv_tip, where submit later reads it.
        BusinessJumpHelper.checkVin(
            this, null, null, COMP_QUERY_TYPE, vin, {
                dismissDialog()
            }
        ) { isSuccess, checkVinInfo, msg ->
            hideLoading()
            queryFailed = !isSuccess
            if (isSuccess) {
                if (checkVinInfo != null) {
                    tv_tip.text = checkVinInfo.basicInfo?.seriesName
                    requiredItems = RequiredInfoForm.buildRequiredViews(
                        this,
                        ll_requiredContainer, vinItems, checkVinInfo.required
                    ).toMutableList()
                    // An empty result hides the container, and submit then skips per-field
                    // validation.
                    if (requiredItems.isNullOrEmpty()) {
                        ll_requiredContainer.visibility = View.GONE
                    } else {
                        tv_tip.text = "需要补充以下内容"
                        ll_requiredContainer.visibility = View.VISIBLE
                    }
                    tv_tip.setTextColor(0xff666666.toInt())
                    refreshRequiredTexts()
                }
            } else {
                showError(msg)

                tv_tip.text = msg
                tv_tip.setTextColor(0xffff4433.toInt())
            }
        }
    }

    /**
     * Rows whose type matches neither key are left untouched; setText fires the row's content
     * listener, which writes the same value back into the field.
     */
    private fun refreshRequiredTexts() {
        requiredItems?.forEach {
            when (it.type) { engineItemType -> {
                    it.editText.setText(engineNo)
                }
                plateItemType-> {
                    it.editText.setText(plateNum)
                }
            }
        }
    }

    private fun bindClickListeners() {
        icon1.setThrottledClickListener { finish() }
        // Opens the order list only after login succeeds.
        right.setThrottledClickListener { LoginHelper.loginWith(this) { openMyOrder() } }

        setupVinInput()
        tv_agreement.setThrottledClickListener { startActivity<SimpleWebViewActivity>("url" to agreeUrl) }
        lin_check.setThrottledClickListener { checkbox.setChecked(!checkbox.isChecked()) }
        maintain_tv.setThrottledClickListener { startActivity<SimpleWebViewActivity>("url" to com.privetor.data.DataLoader.getServerURL() + "") }
        maintain.setThrottledClickListener { startActivity<SimpleWebViewActivity>("url" to com.privetor.data.DataLoader.getServerURL() + "") }
        tv_example.setThrottledClickListener {
            startActivity<SimpleWebViewActivity>(
                "url" to (com.privetor.data.DataLoader.getServerURL() + "/h5pages/H5pages/comprehensiveReportPerV2?order_id=example&type=26"))
        }
        // Checks run in this order, and the first failure shows an error and stops: license
        // picture, VIN present, VIN length, earlier check failure, required rows, plate format,
        // agreement checkbox. Only then does it log in and submit.
        sell_submit.setThrottledClickListener {
            hideKeyboards()
            //行驶证需要的可视化逻辑
            if (com.ralrevel.toc.helper.VehicleLicenseLayoutHelper.isTopStyle(COMP_QUERY_TYPE)) {
                if (lisecenPickShowView.isLicenseViewVisible()) {
                    if (registerPicPath.isEmpty()) {
                        showError("请上传行驶证/登记证")
                        return@setThrottledClickListener
                    }
                }
            }
            if (AppUtils.isEmpty(et_vin.text.toString())) {
                showError("")
                return@setThrottledClickListener
            }
            val vin = et_vin.getVin()
            if (vin.length != 17 || tv_tip.text.contains("")) {
                showError("")
                return@setThrottledClickListener
            }
            /**
             * 查询失败逻辑
             *
             * 1. 网络断开网络连接重新点击一次
             * 2. 车辆不存在or不支持查询，直接给提示
             */
            if (queryFailed) {
                // Only the network-disconnected tip starts a new check; the error is shown and
                // submit stops either way.
                if (tv_tip.text == "似乎已经断开网络链接") {
                    checkVinThenRun(vin) { sell_submit.performClick() }
                }
                showError(tv_tip.text.toString())
                return@setThrottledClickListener
            }
            requiredItems?.let { items ->
                //逐项校验
                items.forEach {
                    val content = it.editText.getText().toString()
                    val type = it.type
                    // A null must flag counts as optional, so only rows marked required and left
                    // empty are rejected here.
                    if ((it.must ?: false) && content.isEmpty()) {
                        when (type) {
                            engineItemType -> {
                                showError("请输入发动机号")
                                return@setThrottledClickListener
                            }
                            plateItemType -> {
                                showError("")
                                return@setThrottledClickListener
                            }
                        }
                    }
                    // A plate is validated whenever it is non-empty, even if the row is optional.
                    if (type==plateItemType){
                        if (!TextUtils.isEmpty(content)) {
                            if (!RequiredInfoForm.isValidPlate(content)) {
                                showError("")
                                return@setThrottledClickListener
                            }
                        }
                    }
                }
            }
            if (!checkbox.isChecked) {
                showError("请同意《用户协议》")
                return@setThrottledClickListener
            }
            // The VIN is read again after login instead of reusing the local value.
            LoginHelper.loginWith(this) { submitQuery(et_vin.getVin()) }
        }
    }


    /**
     * Counts as visible only when the view is attached to a parent and set to VISIBLE, so a
     * detached picker never triggers license rules.
     */
    private fun VehicleLicensePickShowView.isLicenseViewVisible(): Boolean {
        return this.let { it.parent != null && it.visibility==View.VISIBLE }
    }

    /**
     * Sent as "1" or "0"; set false only for the resubmit from the report dialog, and reset to
     * true on every order result.
     */
    var checkReport = true
    private fun submitQuery(vin: String) {
        val bo = com.privetor.data.compQuery.CompQueryOrderInfo()
        bo.vin = vin
        // The VIN picture goes in only when the helper says it matches the current VIN text.
        if (com.ralrevel.toc.helper.VinLicenseHelper.shouldLogVinPic(et_vin.text.toString().trim())) {
            bo.vinPic = com.ralrevel.toc.helper.VinLicenseHelper.licenseModel.pic_path
        }
        // Plate and engine come from the required rows, not from the plateNum and engineNo fields,
        // so rows the check did not ask for send nothing.
        requiredItems?.filter { it.type == plateItemType || it.type == engineItemType }?.forEach {
            when (it.type) {
                plateItemType -> {
                    bo.licensePlate=it.editText.getText().toString()
                }
                engineItemType -> {
                    bo.engineNo=it.editText.getText().toString()
                }
            }
        }
        bo.checkReport = if (checkReport) "1" else "0"
        if (lisecenPickShowView.isLicenseViewVisible()) {
            bo.registerPic = registerPicPath
        }

        bo.ignoreRegisterPic = if (ignoreRegisterPic) "1" else "0"
        // The first lambda runs as the request starts: it clears the ignore flag, disables submit
        // and shows loading. The result lambda always re-enables submit.
        com.privetor.util.business.BusinessMakeOrderHelper.createCompQueryOrder(this, bo, "0",
            {
            ignoreRegisterPic = false
            sell_submit.isClickable = false
            loadingDialog.showDialog()
        }
        )
        { isOk, info, msg, rawJson ->
            ignoreRegisterPic = false
            sell_submit.isClickable = true
            checkReport = true
            if (isOk && info != null) {
                com.ralrevel.toc.helper.VinLicenseHelper.clearVinData()
                // A report URL takes priority: the dialog's confirm action resubmits with
                // checkReport false. Payment needs vin, orderId and price all present, and
                // anything else shows msg.
                if (!info.reportUrl.isNullOrEmpty()) {
                    loadingDialog.dismissDialog()
                    com.privetor.util.business.BusinessJumpHelper.showReportDialog(this, info.reportUrl!!,
                        info.updateTime ?: "") {
                        checkReport = false
                        submitQuery(et_vin.getVin())
                    }
                } else if (!(info.vin.isNullOrEmpty() || info.orderId.isNullOrEmpty() || info.price.isNullOrEmpty())) {
                    Track().addParam("", "").logEvent("")
                    goToPay(info.vin ?: "", info.orderId ?: "", info.price ?: "") {
                        // Loading stays up until the payment launcher calls back.
                        loadingDialog.dismissDialog()
                    }
                }
                else{
                    loadingDialog.dismissDialog()
                    showError(msg)
                }
            } else {
                loadingDialog.dismissDialog()
                // Tip "1" resubmits with ignoreRegisterPic true, which is sent as "1"; tip "2"
                // asks for the license picture permission again.
                com.privetor.util.CommonErrorTipHandler.showErrorTip(this, rawJson, COMP_QUERY_TYPE) { tipType ->
                    when (tipType) {
                        "1" -> {  //忽略行驶证继续查询
                            ignoreRegisterPic = true
                            submitQuery(et_vin.getVin())
                        }
                        "2"->{ //补传行驶证/登记证
                            lisecenPickShowView.requestPermission(false)
                        }
                    }
                }
            }

        }
    }
    private fun goToPay(vin: String, orderId: String, price: String, function: () -> Unit) {
       // The given function runs only from the launcher's completion lambda.
       CommonPayLauncher.startPayment(this, false, vin, "", orderId, price, null, null, null, null) {
            function()
        }
    }

    /**
     * intent参数 vin
     */
    private fun readIntentExtras() {
        // Missing extras become empty strings. The plate and engine values only take effect after
        // a check builds rows; a non-empty VIN is uppercased and formatted, and the watcher then
        // reacts to it.
        var vin = intent.getStringExtra("") ?: ""
        plateNum = intent.getStringExtra("license_plate") ?: ""
        engineNo = intent.getStringExtra("engine_no") ?: ""
        if (!TextUtils.isEmpty(vin)) {
            et_vin.setText(MaintenanceQueryActivity.formatVin(vin.toUpperCase()))
        }
    }

    private fun openMyOrder() {
        startActivity<MyOrderActivity>("flag" to COMP_QUERY_TYPE)
    }

    /**
     * Clearing et_vin fires the watcher with empty text. The required rows are removed from the
     * layout and the list is emptied, so the next check rebuilds them from scratch.
     */
    private fun resetInputs() {
        et_vin.setText("")
        engineNo = ""
        plateNum = ""
        requiredItems?.forEach {
            it.editText.setText("")
        }
        ll_requiredContainer.removeAllViews()
        ll_requiredContainer.visibility = View.GONE
        requiredItems?.clear()
    }


    /**
     * Each keyboard is optional; null ones are skipped.
     */
    private fun hideKeyboards() {
        vinKeyboard?.hide()
        softKeyboardPanel?.hidePanel()
        plateKeyboard?.hideKeyboard()
    }

    /**
     * Scanning clears all inputs and the license image at start. Success fills the VIN and copies
     * engine and plate into the fields. On error, a visible license view reuses the scanned image:
     * it uploads the local file if there is no remote path yet, and otherwise adopts the remote
     * path directly.
     */
    private fun setupVinInput() {
        iv_vin.setThrottledClickListener {
            Track().addParam("", "").logEvent("")
            VinOcrHelper.requestPermissionsAndScan(this, COMP_QUERY_TYPE, "", object : VinOcrHelper.ScanCallback {
                override fun start() {
                    loadingDialog.setMessage("正在识别，请稍候...")
                    loadingDialog.showDialog()
                    resetInputs()
                    registerPicPath=""
                    lisecenPickShowView.reset()
                }

                override fun onVinRecognized(vinInfo: VinInfo) {
                    et_vin.setText(vinInfo.vin)
                    engineNo=vinInfo.engine_num
                    plateNum = vinInfo.plate_num
                    loadingDialog.dismissDialog()
                }

                override fun onRecognizeError(msg: String, filePath: String, qiniuFilePath: String) {
                    loadingDialog.dismissDialog()
                    showError(msg)
                    if (lisecenPickShowView.isLicenseViewVisible()){
                        if (qiniuFilePath.isEmpty()) {
                            lisecenPickShowView.uploadImage(filePath, false, true)
                        } else {
                            registerPicPath = qiniuFilePath
                            lisecenPickShowView.loadImage(filePath)
                        }
                    }
                }
            })
        }
        // On every change this shows the input, toggles the delete icon and clears queryFailed. At
        // exactly 17 characters it starts a check; otherwise the tip shows the typed and remaining
        // counts, for example 12 typed gives 17 - 12 = 5 remaining.
        et_vin.addFormatWatcher(VinEditText.FormatWatcher(et_vin, object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                showVinInput()
                if (s == null) return
                vin_del.setVisible(s.isNotEmpty())
                if (s.length == 17) {
                    tv_tip.setText("")
                    checkVinThenRun(s.toString()) {  }

                }else{
                    tv_tip.setTextColor(0xff666666L.toInt())
                    tv_tip.setText("" + (s.length) + "" + (17-s.length) + "")
                }
                queryFailed = false
            }
        }))
        vin_del.setThrottledClickListener { et_vin.setText("") }
    }

    /**
     * Clearing the shared callback releases the lambda that captures this activity.
     */
    override fun onDestroy() {
        unSubscribeActivity(this)
        VinLicenseHelper.callback = null
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Focus is cleared before hiding, so a focused field does not bring a keyboard back.
        et_vin.clearFocus()
        hideKeyboards()
    }

    override fun onResume() {
        super.onResume()
        // Skipped while the agreement is open, since the dialog's handler reads the clipboard when
        // it closes.
        if (!agreementShowing) {
            VinClipboardHelper.checkClipboardForVin(et_vin, this)
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so the banner reloads each time the screen becomes visible again.
        loadBanner()
    }
}
