/*
 * Drives a vehicle-maintenance query screen: the user enters a 17-character VIN by typing,
 * clipboard, VIN OCR or a vehicle-license photo, and the screen formats it in groups of four. A
 * full VIN triggers queryVin, which asks BusinessJumpHelper for the series and any required
 * engine-number or plate fields, then builds those fields into ll_requiredContainer. Submit
 * validates the photo, VIN, required fields and agreement checkbox, then logs in, registers the
 * device and posts the order. Success either leads to payment or offers the earlier report, and
 * server error codes can re-submit with relaxed flags. State is shared across callbacks through
 * fields such as engineNo, plateNum, registerPicPath, queryFailed and hasRequiredItems.
 */
package com.ralrevel.toc.module.maintenance

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import app.extensions.PrefUtil
import app.extensions.setVisible

import app.extensions.setThrottledClickListener

import app.extensions.toast

import app.plate.keyboard.PlateKeyboard
import app.plate.keyboard.SoftKeyboardPanel
import app.route.Router
import app.route.goLoginCheckedWith

import analytics.Track
import app.network.ApiClient
import app.net.HttpClient

import com.privetor.activity.MyOrderActivity
import com.privetor.activity.NoFragmentActivity
import com.privetor.activity.R
import com.privetor.component.HintFocusListener
import com.privetor.component.LoadingDialog
import com.privetor.data.BaseJson
import com.privetor.data.DataLoader
import com.privetor.data.MtncOrder
import com.privetor.data.TwoInfo
import com.privetor.data.VinInfo
import com.privetor.util.AppUtils
import com.privetor.util.CommonErrorTipHandler
import com.privetor.util.DialogBuilder
import com.privetor.util.EventTracker
import com.privetor.util.ImageUtil
import com.privetor.util.JsonUtil
import com.privetor.util.UiUtils
import com.privetor.util.VinClipboardHelper
import com.privetor.util.VinKeyboard
import com.privetor.util.business.BusinessJumpHelper
import com.privetor.util.business.RequiredInfoForm
import com.privetor.util.log.LocationChecks
import com.ralrevel.price.widget.ClearEditText
import com.ralrevel.price.widget.VehicleLicensePickShowView
import com.ralrevel.toc.helper.BannerLoader
import com.ralrevel.toc.helper.LoginCallback
import com.ralrevel.toc.helper.LoginHelper
import com.ralrevel.toc.helper.VehicleLicenseLayoutHelper
import com.ralrevel.toc.helper.VinLicenseHelper
import com.ralrevel.toc.module.common_pay.CommonPayLauncher
import com.ralrevel.toc.module.dialog.VinAgreeDialogFragment
import com.ralrevel.toc.module.orc.VinOcrHelper
import com.ralrevel.toc.module.webview.SimpleWebViewActivity
import com.google.gson.JsonObject
import kotlinx.android.synthetic.main.activity_maintenance_query.*

class MaintenanceQueryActivity : NoFragmentActivity() {

    // Plate keyboard for the plate item's field; onPause hides it.
    private var plateHelper: PlateKeyboard? = null
    // Engine-number input panel for the engine item's field; onPause hides it.
    private var engineHelper: SoftKeyboardPanel? = null

    private val twoInfo = TwoInfo()
    // Preferences key that records that the user accepted the agreement, so the dialog is skipped
    // next time.
    private val confirmKey = "mainten_has_confirm"
    private val agreementUrl = "${DataLoader.getAggrementURL()}/activity/privacy_agreement.html"

    // 发动机号、车牌号输入项，供 RequiredInfoForm.buildRequiredViews 使用
    private var vinItems = mutableListOf<RequiredInfoForm.RequiredItem>()
    // Engine number and plate cached from intent extras, OCR or typing; refreshRequiredTexts
    // copies them into the required fields after each successful query.
    private var engineNo = ""
    private var plateNum = ""

    // Remote path of the uploaded license photo; submit requires it when the license-photo style
    // is active and sends it as register_pic.
    private var registerPicPath = ""

    // Created lazily so it is built only when initLicenseOcr first adds it to the layout.
    private val lisecenPickShowView by lazy { VehicleLicensePickShowView(this, null, 0) }

    // Stays null until the first successful checkVin, and is replaced by each later success.
    private var requiredItems: MutableList<RequiredInfoForm.RequiredItem>? = null
    // While true, onResume skips the clipboard check so it does not run behind the agreement
    // dialog.
    private var agreementShowing = false
    // Set when the last checkVin failed, so submit retries the query instead of only showing the
    // tip.
    private var queryFailed = false
    // True only after a checkVin callback reported success, whether or not any required fields
    // came back.
    private var hasRequiredItems = false
    // One-shot flag: set when the error handler returns "1", and reset in both HTTP callbacks.
    private var ignoreRegisterPic = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_maintenance_query)
        // Created first because the OCR and submit callbacks use loadingDialog.
        loadingDialog = LoadingDialog(this)
        loadingDialog.setCancelable(false)
        
        initVinInput()
        updateBottomTips()
        bindClickListeners()
        loadTopBanner()
        setupAppendText()
        initLicenseOcr()
        showAgreementDialog()

        // Clears any VIN or license data left in the shared helper before this screen reads
        // extras.
        VinLicenseHelper.clearVinData()
        // Must run before readIntentExtras, because setting the VIN can trigger queryVin, which
        // passes vinItems to buildRequiredViews.
        initInputItems()
        readIntentExtras()
    }

    private fun initInputItems() {
        vinItems.clear()

        // The engine and plate fields are inflated once and kept in vinItems, so the content
        // listeners keep engineNo and plateNum current however often the form is rebuilt.
        val engineView = LayoutInflater.from(this).inflate(R.layout.layout_maintain_vin_check_item, null) as android.widget.FrameLayout
        // 发动机号码输入框
        val engineEdit = engineView.findViewById<ClearEditText>(R.id.edt)
        engineHelper = SoftKeyboardPanel(this, engineEdit.valueEditText)
        engineEdit.onFocusChangeListener = HintFocusListener()
        engineEdit.setContentChangeListener { s, _, _, _ -> engineNo = s.toString() }

        // Type "1" marks the engine item and "2" the plate item; submit, refresh and submitOrder
        // all branch on these codes.
        val engineItem = RequiredInfoForm.RequiredItem(engineView, engineEdit.valueEditText, null, "1")
        vinItems.add(engineItem)

        val plateView = LayoutInflater.from(this).inflate(R.layout.layout_maintain_vin_check_item, null) as android.widget.FrameLayout
        // 车牌输入框
        val plateEdit = plateView.findViewById<ClearEditText>(R.id.edt)
        plateHelper = PlateKeyboard(this, plateEdit.valueEditText)
        plateEdit.onFocusChangeListener = HintFocusListener()
        plateEdit.setContentChangeListener { s, _, _, _ -> plateNum = s.toString() }

        val plateItem = RequiredInfoForm.RequiredItem(plateView, plateEdit.valueEditText, null, "2")
        vinItems.add(plateItem)
    }

    private fun readIntentExtras() {
        // Prefills the cached plate and engine values, which appear only after a successful query
        // calls refreshRequiredTexts.
        plateNum = intent.getStringExtra("license_plate") ?: ""
        engineNo = intent.getStringExtra("engine_no") ?: ""

        val paramVin = intent.getStringExtra("")
        if (!TextUtils.isEmpty(paramVin)) {
            // Uppercased and grouped before setting; setText runs VinTextWatcher, which queries as
            // soon as 17 characters are present.
            et_vin.setText(formatVin(paramVin?.toUpperCase()))
        }
    }

    private fun initVinInput() {
        et_vin.addTextChangedListener(VinTextWatcher())
        VinKeyboard(this, et_vin)
        et_vin.onFocusChangeListener = HintFocusListener
    }

    private fun setupAppendText() {
        // The agreement checkbox starts checked, so submit passes that check unless the user
        // unticks it.
        checkbox.isChecked = true
        val ssb = SpannableStringBuilder().apply {
            append("一次查询=成功避免")
            append(UiUtils.buildColoredText("", 0xFFFF6600.toInt(), 20))
            append("")
        }
        append_text.text = ssb
        findViewById<View>(com.caltevio.activity.R.id.tv_example).setThrottledClickListener {
            AppUtils.openLink(DataLoader.getServerURL() + "", this@MaintenanceQueryActivity, "", false)
        }
    }

    private fun updateBottomTips() {
        // Bottom tips change only when registerShow is 1; the configured text is used if
        // non-empty, otherwise the default string resource.
        if (DataLoader.getOnlineInfo().mtncOrder?.registerShow == 1) {
            val mtncOrder = DataLoader.getOnlineInfo()?.mtncOrder
            tv_timeTip.text = if (mtncOrder?.bottomTips.isNullOrEmpty()) {
                getString(R.string.query_bottom_tips)
            } else {
                mtncOrder?.bottomTips
            }
        }
    }

    private fun initLicenseOcr() {
        // Adds the license pick view to ll_lisecenContainer; isLicenseViewVisible later decides,
        // from its parent and visibility, whether photo rules apply.
        VehicleLicenseLayoutHelper.addPickView(this, ll_lisecenContainer, vin_inputView, lisecenPickShowView, "3")
        // Every state first overwrites registerPicPath with the reported path, even on failure
        // states.
        lisecenPickShowView.imgStateCallBack = { state, _, qiniuFilePath, info, isVin ->
            registerPicPath = qiniuFilePath
            when (state) {
                3 -> {
                    showVinInput()
                    hideLoading()
                }

                4 -> {
                    showToast(getString(R.string.lce_indientying))
                }

                // State 6 fills the VIN and cached plate and engine from the recognized info;
                // setText starts formatting and, at 17 characters, a query.
                6 -> {
                    hideLoading()
                    val vin = info?.vin ?: ""
                    plateNum = info?.plate_num ?: ""
                    engineNo = info?.engine_num ?: ""
                    et_vin.setText(formatVin(vin.toUpperCase()))
                }

                // State 5 shows a failure toast and clears the VIN, the required fields and the
                // cached values through resetInputs.
                5 -> {
                    hideLoading()
                    toast(this, getString(R.string.lce_ind_failed))
                    resetInputs()
                }

                0 -> {
                    if (isVin) showToast(getString(R.string.lce_indientying)) else showToast(getString(R.string.lce_img_uploading))
                }

                2 -> {
                    hideLoading()
                    if (isVin) toast(this, getString(R.string.lce_ind_failed)) else toast(this, getString(R.string.lce_img_upload_failed))
                }
            }
        }

        // Events from the shared helper are acted on only when location is enabled and the pick
        // view is attached and visible.
        VinLicenseHelper.callback = callback@{ code, businessType, filePath, qiniuPath ->
            if (LocationChecks.isLocationEnabled(this)) {
                if (!isLicenseViewVisible(lisecenPickShowView)) return@callback
                when (code) {
                    0 -> {
                        lisecenPickShowView.uploadImage(filePath, false, true)
                    }

                    1 -> {
                        showToast(getString(R.string.lce_img_uploading))
                    }

                    // Code 3 stores the uploaded path for submit, then shows the local file in the
                    // pick view.
                    3 -> {
                        hideLoading()
                        registerPicPath = qiniuPath
                        if (isLicenseViewVisible(lisecenPickShowView)) lisecenPickShowView.loadImage(filePath)
                    }

                    2 -> {
                        hideLoading()
                    }
                }
            }
        }
    }

    private fun isLicenseViewVisible(view: VehicleLicensePickShowView): Boolean {
        // A view never added to a parent counts as not visible, even if its own visibility is
        // VISIBLE.
        return view.parent != null && view.visibility == View.VISIBLE
    }

    private fun openVinHelpPage() {
        AppUtils.openLink(DataLoader.getServerURL() + "", this, "车架号在哪找", false)
    }
    // Clears the required fields before emptying requiredItems, then hides the container; the
    // cleared VIN also runs the text watcher again.
    private fun resetInputs() {
        et_vin.setText("")
        requiredItems?.forEach { it.editText.setText("") }
        plateNum = ""
        engineNo = ""
        ll_requiredContainer.removeAllViews()
        ll_requiredContainer.visibility = View.GONE
        requiredItems?.clear()
    }

    // 绑定页面点击事件
    private fun bindClickListeners() {
        // 返回
        icon1.setThrottledClickListener { finish() }

        // Order List
        icon2.setThrottledClickListener {
            // 登录检查后再进入订单列表
            LoginHelper.loginWithListener(this, object : LoginCallback() {
                // Runs only once LoginHelper confirms a logged-in user; flag "3" is passed to the
                // order list.
                override fun isLogin() {
                    Intent().apply {
                        setClass(this@MaintenanceQueryActivity, MyOrderActivity::class.java).putExtra("flag", "3")
                        startActivity(this)
                    }
                }
            })
        }

        // 清空车架号输入框
        vin_del.setThrottledClickListener { et_vin.setText("") }

        // Submit Query Button
        query_submit.setThrottledClickListener {
            // The photo check applies only when style "3" puts the license picker on top and the
            // picker is actually shown.
            if (VehicleLicenseLayoutHelper.isTopStyle("3")) {
                // 如果使用的是行驶证识图样式 判断是否有照片
                if (isLicenseViewVisible(lisecenPickShowView)) {
                    if (registerPicPath.isEmpty()) {
                        showError("请上传行驶证/登记证")
                        return@setThrottledClickListener
                    }
                }
            }

            if (AppUtils.isBlank(et_vin.text.toString())) {
                showError("")
                return@setThrottledClickListener
            }

            // Spaces are stripped before the length check, so "ABCD EFGH IJKL MNOPQ" counts as 17
            // characters.
            val vinNo = et_vin.text.toString().replace(" ", "")
            if (vinNo.length < 17) {
                showError("")
                return@setThrottledClickListener
            }

            // Without a successful query, a failed query is retried here; otherwise the current
            // tip, for example "正在查询中，请稍候...", is shown as the error.
            if (!hasRequiredItems) {
                if (queryFailed) {
                    queryVin(vinNo)
                } else {
                    showError(tv_tip.text.toString())
                }
                return@setThrottledClickListener
            }

            // forEach is inline, so return@setThrottledClickListener exits the whole click handler
            // at the first invalid item.
            requiredItems?.forEach { item ->
                val type = item.type
                val content = item.editText.text.toString()
                if (item.must == true && content.isEmpty()) {
                    when (type) {
                        "1" -> {
                            showError("请输入发动机号")
                            return@setThrottledClickListener
                        }
                        "2" -> {
                            showError("")
                            return@setThrottledClickListener
                        }
                    }
                }
                // A non-empty plate must pass isValidPlate even when the item is optional.
                if (type == "2" && !TextUtils.isEmpty(content) && !com.privetor.util.business.RequiredInfoForm.isValidPlate(content)) {
                    showError("")
                    return@setThrottledClickListener
                }
            }
            if (!checkbox.isChecked) {
                showError("请同意《用户协议》")
                return@setThrottledClickListener
            }

            // Tracked only after every local check has passed, before the login check.
            EventTracker.getInstance().trackMaintenanceQueryClick() // Track Event

            // 登录检查后进行注册设备&提交订单
            LoginHelper.loginWithListener(this, object : LoginCallback() {
                override fun isLogin() {
                    registerDeviceAndSubmit()
                }
            })
        }

        tv_agreement.setThrottledClickListener { AppUtils.openLink(agreementUrl, this, "", false) }
        // Tapping this area clears focus from the VIN field.
        ll_hide.setThrottledClickListener { et_vin.clearFocus() }

        // 点击复选框
        lin_check.setThrottledClickListener { checkbox.isChecked = !checkbox.isChecked }

        maintain.setThrottledClickListener { openVinHelpPage() }
        maintain_tv.setThrottledClickListener { openVinHelpPage() }

        // 拍照识别车架号
        iv_vin.setThrottledClickListener {
            // Each scan starts from a clean state: start() clears inputs, the stored photo path
            // and the pick view.
            Track().addParam("","").logEvent("")
            VinOcrHelper.requestPermissionsAndScan(this, "3", "", object : VinOcrHelper.ScanCallback {
                override fun start() {
                    loadingDialog.setMessage("正在识别，请稍候")
                    loadingDialog.showDialog()
                    resetInputs()
                    registerPicPath = ""
                    lisecenPickShowView.reset()
                }

                override fun onVinRecognized(info: VinInfo) {
                    // The raw VIN is set as is; the text watcher then uppercases and groups it.
                    et_vin.setText(info.vin)
                    engineNo = info.engine_num
                    plateNum = info.plate_num
                    loadingDialog.dismissDialog()
                }

                // When OCR fails but the license view is shown, the image is reused: it is
                // uploaded if no remote path came back, otherwise that path is kept for submit.
                override fun onRecognizeError(msg: String, filePath: String, qiniuPath: String) {
                    if (isLicenseViewVisible(lisecenPickShowView)) {
                        if (qiniuPath.isEmpty()) {
                            lisecenPickShowView.uploadImage(filePath, false, true)
                        } else {
                            registerPicPath = qiniuPath
                            lisecenPickShowView.loadImage(filePath)
                        }
                    }
                    loadingDialog.dismissDialog()
                    showError(msg)
                }
            })
        }
    }

    // 维保查询顶部 banner
    private fun loadTopBanner() {
        // Only the first banner at position mtnc_query_top is used; the default drawable is passed
        // to ImageUtil along with its URL.
        val params = hashMapOf("position" to "mtnc_query_top")
        BannerLoader.loadBannersWithFallback(this, params, { data ->
            data.mtnc_query_top?.let { bnList ->
                if (bnList.size > 0) {
                    val banner = bnList[0]
                    ImageUtil.loadWithOptions(banner.image_url, iv_head,
                        ImageUtil.ImageOptionsFactory.forResource(R.drawable.maintenance_banner_moren))

                    // The banner gets a click handler only when it has a link; need_login == 1
                    // makes routing require login, and the event value is passed only when an
                    // event is present and passes notNulll.
                    if (AppUtils.isNotEmpty(banner.link)) {
                        iv_head.setThrottledClickListener {
                            if (banner.event != null && banner.event.notNulll()) {
                                banner.event.oneZhugeTrack()
                                Router.forContext(applicationContext).route(banner.link)
                                    .goLoginCheckedWith(
                                        banner.need_login == 1,
                                        banner.event.value
                                    )
                            } else {
                                Router.forContext(applicationContext).route(banner.link)
                                    .goLoginCheckedWith(banner.need_login == 1, null)
                            }
                        }
                    }
                }
            }
        })
    }

    // 首次进入时弹出用户协议确认框
    private fun showAgreementDialog() {
        // Shown only until the user accepts with isTos true; backing out of the dialog finishes
        // the activity.
        val isOption: Boolean = PrefUtil.getBoolean(this, confirmKey, false)
        if (isOption) return
        agreementShowing = true

        val dialogFragment = VinAgreeDialogFragment()
        val bundle = Bundle()
        val contents = hashMapOf<String, String>()
        contents["《用户协议》"] = agreementUrl
        bundle.putSerializable("content", contents)
        dialogFragment.arguments = bundle
        dialogFragment.show(supportFragmentManager, "MAINTEN_DIALOG")

        dialogFragment.setListener(object : VinAgreeDialogFragment.AgreementListener {
            override fun onAgreementResult(isTos: Boolean, isBack: Boolean) {
                if (isBack) {
                    finish()
                } else {
                    agreementShowing = false
                    // Once the dialog closes without backing out, the clipboard check that
                    // onResume skipped runs here.
                    VinClipboardHelper.checkClipboardForVin(et_vin, this@MaintenanceQueryActivity)
                    if (isTos) {
                        PrefUtil.putBoolean(this@MaintenanceQueryActivity, confirmKey, true)
                    }
                }
            }
        })
    }

    companion object {
        /**
         * Checks that the text has a space at each group boundary it reaches: indexes 4, 9 and 14.
         * "ABCDE" fails at index 4, while "ABCD" or blank input returns true or false without any
         * space check.
         */
        fun isFormattedVin(bank: String): Boolean {
            if (AppUtils.isBlank(bank)) return false
            val ln = bank.length
            return when {
                ln > 4 && bank[4] != ' ' -> false
                ln > 9 && bank[9] != ' ' -> false
                ln > 14 && bank[14] != ' ' -> false
                else -> true
            }
        }

        /**
         * Removes spaces, then inserts one before source indexes 4, 8 and 12; "ABCDEFGHIJKLMNOPQ"
         * becomes "ABCD EFGH IJKL MNOPQ", which is 20 characters with spaces at 4, 9 and 14.
         */
        fun formatVin(s: String?): String {
            if (s == null) return ""
            val source = s.replace(" ", "")

            return buildString {
                for (i in source.indices) {
                    if (i == 4 || i == 8 || i == 12) append(" ")
                    append(source[i])
                }
            }
        }
    }

    private inner class VinTextWatcher : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(editable: Editable) {
            val currVin = editable.toString()

            // Any VIN change reveals the VIN input area.
            showVinInput()

            // 未按 4 位分隔或含小写字母时，转大写并重新格式化
            val lnVin = currVin.length
            // setText below runs this watcher again; the second pass sees grouped uppercase text
            // and goes on to the query, and the return stops this pass from querying stale text.
            if (lnVin > 0 && (!isFormattedVin(currVin) || AppUtils.hasLowerCase(currVin))) {
                val formattedInput: String = formatVin(currVin.toUpperCase())
                // The cursor is read before setText resets it.
                val selection = et_vin.selectionStart
                et_vin.setText(formattedInput)

                // When typing makes a new group, the cursor jumps past the inserted space. For
                // example, typing E after "ABCD" gives "ABCD E", length 6, with selection 5, so
                // the cursor goes to 6; mid-text edits keep their offset.
                if (formattedInput.length == 6 && selection == 5
                    || formattedInput.length == 11 && selection == 10
                    || formattedInput.length == 16 && selection == 15
                    || selection >= formattedInput.length) {
                    et_vin.setSelection(formattedInput.length)
                } else {
                    et_vin.setSelection(selection)
                }
                return
            }

            val input = currVin.replace(Regex(" "), "")
            // The clear button shows only when the field has text.
            vin_del.setVisible(editable.isNotEmpty())

            if (input.length == 17) {
                queryVin(input)
            } else {
                // The tip is built from the count typed and the count still needed, so 12
                // characters give 12 and 5.
                tv_tip.text = "" + input.length + "" + (17 - input.length) + ""
                tv_tip.setTextColor(0xFF666666.toInt())
            }
        }
    }

    /**
     * 根据 BusinessJumpHelper 查询车型和必填项，构建动态表单并决定能否提交
     */
    private fun queryVin(vin: String) {
        // Both flags are cleared first, so submit is blocked until this query answers.
        hasRequiredItems = false
        queryFailed = false
        tv_tip.text = "正在查询中，请稍候..."
        tv_tip.setTextColor(0xFF666666.toInt())

        BusinessJumpHelper.checkVin(this, null, null, "3", vin, {
            dismissDialog()
        }) { success, entityModel, errMsg ->
            hideLoading()
            // hasRequiredItems becomes true on any success, even when entityModel is null and the
            // form is not rebuilt.
            hasRequiredItems = (success == true)
            if (success) {
                if (entityModel != null) {
                    twoInfo.main = entityModel.basicInfo?.seriesName
                    // Builds the form from the kept engine and plate items, based on what
                    // entityModel.required asks for.
                    requiredItems = RequiredInfoForm.buildRequiredViews(
                            this,
                            ll_requiredContainer,
                            vinItems,
                            entityModel.required
                    ).toMutableList()

                    tv_tip.text = entityModel.basicInfo?.seriesName
                    tv_tip.setTextColor(0xFF666666.toInt())

                    // Non-empty required items replace the series-name tip with a prompt and show
                    // the container.
                    if (!requiredItems.isNullOrEmpty()) {
                        tv_tip.text = "需要补充以下内容"
                        ll_requiredContainer.visibility = View.VISIBLE
                    } else {
                        ll_requiredContainer.visibility = View.GONE
                    }
                    // 恢复之前本地的数据自动填充
                    refreshRequiredTexts()
                }
            } else {
                // Marks the failure so the next submit runs queryVin again, and shows the server
                // message in red.
                queryFailed = true
                showError(errMsg)
                tv_tip.text = errMsg
                tv_tip.setTextColor(0xFFFF4433.toInt())
            }

        }
    }

    private fun showVinInput() {
        // The visibility is set only if the view is not already visible.
        if (vin_inputView.visibility != View.VISIBLE) {
            vin_inputView.visibility = View.VISIBLE
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Drops the lambda from initLicenseOcr, which captures this activity, so the shared helper
        // no longer calls into it.
        VinLicenseHelper.callback = null
    }

    override fun onPause() {
        super.onPause()
        // Clears focus and hides both custom keyboards so none stays open while the screen is
        // paused.
        et_vin.clearFocus()
        engineHelper?.hidePanel()
        plateHelper?.hideKeyboard()
    }

    override fun onResume() {
        super.onResume()
        // Skipped while the agreement dialog is up; the dialog listener runs the check after it
        // closes.
        if (!agreementShowing) VinClipboardHelper.checkClipboardForVin(et_vin, this)
    }

    // 自动填充发动机/车牌输入框数据
    private fun refreshRequiredTexts() {
        // Engine items get engineNo and plate items get plateNum, so values from extras or OCR
        // show up once the form exists.
        requiredItems?.forEach { item ->
            when (item.type) {
                "1" -> item.editText.setText(engineNo)
                "2" -> item.editText.setText(plateNum)
            }
        }
    }
    
    // 注册设备后再提交订单
    private fun registerDeviceAndSubmit() {
        dataLoader.registerDevice(this, object : DataLoader.RegisterCallBack {
            override fun onResult(isFailed: Boolean) {
                if (isFailed) {
                    submitOrder(isLicenseConfirmed = true)
                } else {
                    showError("网络开小差了，请检查网络！")
                }
            }
        })
    }

    private fun submitOrder(isLicenseConfirmed: Boolean) {
        // Submit is disabled until the request ends, to block duplicate orders; the success and
        // failure paths turn it back on.
        query_submit.isClickable = false
        loadingDialog.showDialog()
        val params = HashMap<String, String>()
        val vin = et_vin.text.toString().replace(" ", "")
        params[""] = vin
        params["check_license"] = "1"
        // check_report is "1" on the first submit and "0" when the user cancels the
        // already-queried dialog.
        params["check_report"] = if (isLicenseConfirmed) "1" else "0"
        params["ignore_register_pic"] = if (ignoreRegisterPic) "1" else "0"

        // 将 UI 上面的必填项拿出来提交给后台
        requiredItems?.forEach {item ->
            when (item.type) {
                "1" -> params["engine_no"] = item.editText.text.toString() + ""
                "2" -> params["license_plate"] = item.editText.text.toString() + ""
            }
        }

        // Engine and plate values come from the current field text, not the cached fields, so user
        // edits win.
        if (VinLicenseHelper.shouldLogVinPic(et_vin.text.toString().trim())) {
            params[""] = VinLicenseHelper.licenseModel.pic_path
        }
        // register_pic is sent only when the license pick view is shown.
        if (isLicenseViewVisible(lisecenPickShowView)) {
            params["register_pic"] = registerPicPath
        }

        HttpClient.fromContext(this)
                .url("api/inception/order_authorized/mtnc_order_create")
                .post()
                .params(params)
                .params(ApiClient.buildParams(ApiClient.defaults))
                .callback(object : HttpClient.HttpCallback<JsonObject>() {
                    override fun onSuccess(data: JsonObject?) {
                        // ignoreRegisterPic is reset at once, so the relaxed flag covers only the
                        // one resubmission.
                        ignoreRegisterPic = false
                        // A null body goes through onFailed, which turns submit back on and shows
                        // the network error.
                        if (data == null) { onFailed(""); return }
                        query_submit.isClickable = true
                        val baseJson: BaseJson = AppUtils.parseBaseJson(data.toString())
                        if (baseJson.isStatus) {
                            val mtncOrder = JsonUtil.parseObject(baseJson.data, MtncOrder::class.java) as MtncOrder
                            // For a VIN that was already queried, a dialog offers the old report
                            // instead of paying.
                            if (mtncOrder.isQuered) {
                                showQueriedDialog(mtncOrder)
                                loadingDialog.dismissDialog()
                                return
                            }
                            // Clears the shared VIN data before payment; the loading dialog closes
                            // only when payment reports it has finished.
                            VinLicenseHelper.clearVinData()
                            goToPay(mtncOrder) {
                                loadingDialog.dismissDialog()
                            }
                        } else {
                            loadingDialog.dismissDialog()
                            // The handler's answer picks the next step: "1" resubmits with
                            // ignore_register_pic set, and "2" asks for the license photo
                            // permission if the picker is shown.
                            CommonErrorTipHandler.showErrorTip(this@MaintenanceQueryActivity, data, "3") {
                                if ("1" == it) {
                                    ignoreRegisterPic = true
                                    submitOrder(true)
                                } else if ("2" == it && lisecenPickShowView.visibility == View.VISIBLE) {
                                    lisecenPickShowView.requestPermission(false)
                                }
                            }
                        }
                    }

                    override fun onFailed(errorMsg: String?) {
                        ignoreRegisterPic = false
                        query_submit.isClickable = true
                        loadingDialog.dismissDialog()
                        showError(getString(R.string.network_error_new))
                    }
                })
    }

    // 进入支付页面
    private fun goToPay(order: MtncOrder, callback: () -> Unit) {
        EventTracker.trackSimpleEvent("进入维保支付页面", "", "")
        // Launches the shared payment flow with this order's VIN, id and price; onFinished runs
        // the given callback.
        CommonPayLauncher.startPayment(
            activity = this,
            directStart = false,
            vin = order.vin,
            businessType = "",
            orderID = order.order_id,
            price = order.price,
            carDetailMsg = null,
            brandId = null,
            seriesId = null,
            onFinished = { callback() }
        )
    }

    private fun showQueriedDialog(b: MtncOrder) {
        // The dialog cannot be dismissed: cancel resubmits with check_report "0", and confirm
        // opens the earlier report URL in a web view.
        DialogBuilder(this).setCancelText("")
                .setCancelable(false)
                .setCancelListener { submitOrder(false) }
                .setSureText("")
                .setSureListener { v: View ->
                    val context = v.context
                    startActivity(Intent(context, SimpleWebViewActivity::class.java)
                            .putExtra("url", b.reportUrl))
                }
                .setMessage("此车架号已于" + b.updateTime + "查询成功，您可以")
                .create().show()
    }
}
