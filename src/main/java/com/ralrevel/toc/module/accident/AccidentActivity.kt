/*
 * Runs an accident-record lookup screen. A 17-character VIN can be typed, recognised by OCR, read
 * from the clipboard, passed in the intent, or taken from an uploaded licence image, and it is
 * checked remotely as soon as it is complete. A successful check builds the extra required inputs,
 * with type "1" for engine number and type "2" for plate. Submitting validates everything, then
 * creates an order that opens either an earlier report or the pay page. plateNumber and
 * engineNumber hold values from the intent, OCR or licence until fillPlateAndEngine copies them
 * into those inputs. The red colour of tv_tip doubles as the failed-check marker that
 * validateAndQuery reads.
 */
package com.ralrevel.toc.module.accident

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.privetor.activity.MyOrderActivity
import com.privetor.activity.NoFragmentActivity
import com.privetor.activity.R
import com.privetor.component.HintFocusListener
import com.privetor.component.LoadingDialog
import com.privetor.data.BaseModel
import com.privetor.data.DataLoader
import com.privetor.data.VinInfo
import com.privetor.util.AppUtils
import com.privetor.util.CommonErrorTipHandler
import com.privetor.util.DialogBuilder
import com.privetor.util.EventTracker
import com.privetor.util.UiUtils
import com.privetor.util.VinClipboardHelper
import com.privetor.util.VinKeyboard
import com.privetor.util.business.BusinessJumpHelper
import com.privetor.util.business.RequiredInfoForm
import com.privetor.util.log.LocationChecks
import com.ralrevel.price.widget.ClearEditText
import com.ralrevel.price.widget.VehicleLicensePickShowView
import com.ralrevel.toc.data.accident.AccidentOrderBean
import com.ralrevel.toc.helper.BannerLoader
import com.ralrevel.toc.helper.LoginHelper
import com.ralrevel.toc.helper.SimpleTextWatcher
import com.ralrevel.toc.helper.VehicleLicenseLayoutHelper
import com.ralrevel.toc.helper.VinLicenseHelper
import com.ralrevel.toc.module.common_pay.CommonPayActivity
import com.ralrevel.toc.module.dialog.VinAgreeDialogFragment
import com.ralrevel.toc.module.maintenance.MaintenanceQueryActivity
import com.ralrevel.toc.module.orc.VinOcrHelper
import com.ralrevel.toc.module.webview.SimpleWebViewActivity
import com.branerio.result.startActivity as startActivityWithResult
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import app.extensions.PrefUtil
import app.extensions.add as addToActivity

import app.extensions.choose
import app.extensions.hide
import app.extensions.isEmptyText
import app.extensions.loadImage
import app.extensions.setThrottledClickListener
import app.extensions.show
import app.extensions.toast
import app.extensions.unSubscribe as unSubscribeActivity

import app.extensions.unSubscribeActivity

import gson.adapter.TypeUtils
import app.network.ApiClient
import app.net.HttpClient

import app.plate.keyboard.PlateKeyboard
import app.plate.keyboard.SoftKeyboardPanel
import app.route.Router
import app.route.goLoginCheckedWith
import analytics.Track
import kotlinx.android.synthetic.main.activity_accident.*
import org.jetbrains.anko.startActivity
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

class AccidentActivity : NoFragmentActivity() {

    /**
     * Stays null until the first successful VIN check. Each successful check replaces it with the
     * views RequiredInfoForm.buildRequiredViews picks from vinCheckItems for the server's required
     * list. Validation, filling and order creation all branch on each item's type, "1" or "2".
     */
    private var requiredItems: MutableList<RequiredInfoForm.RequiredItem>? = null

    /**
     * 协议弹窗正在显示时为 true，避免 onResume 时误扫剪切板弹出 VIN 对话框
     */
    private var agreementShowing = false

    /** VIN 查询失败时设为 true，点击按钮自动重新查询 */
    private var vinCheckFailed = false

    //发动机号、车牌号
    private var engineHelper: SoftKeyboardPanel? = null
    /**
     * Both helpers are created in initInputItems, so they are null before it runs; hence the ?.
     * calls. They are hidden on a background tap, on submit and in onPause.
     */
    private var plateHelper: PlateKeyboard? = null

    /**
     * 是否忽略登记证
     */
    private var ignoreRegisterPic: Boolean = false

    /**
     * 车牌号
     */
    private var plateNumber: String = ""

    /**
     * 发动机号
     */
    private var engineNumber: String = ""

    /**
     * 点击《碰撞记录样例》请跳转至（使用Serverurl#h5pages/H5pages/insreportdemoforc）
     */
    private var reportUrl: String = DataLoader.getServerURL() + "/h5pages/H5pages/insreportdemoforc"

    /**
     * 动态添加的车牌号输入和发动机号输入
     */
    private var vinCheckItems: MutableList<RequiredInfoForm.RequiredItem> = ArrayList()

    /**
     * Preference key. Once stored as true, showAgreementDialog returns at once on every later
     * visit.
     */
    private val confirmKey = "accident_has_confirm"

    /**
     * Built on first use. It serves both the agreement link and the URL passed into the agreement
     * dialog.
     */
    private val agreeUrl: String by lazy { DataLoader.getServerURL() + "/h5pages/H5pages/baoxianbaoming" }

    /**
     * 行驶证图片七牛地址
     */
    private var registerPicPath: String? = ""

    /**
     * One instance for the activity's life. initLicenseCapture inserts it into the layout, and
     * whether it is attached and VISIBLE decides if a licence picture is required and sent with
     * the order.
     */
    private val lisecenPickShowView: VehicleLicensePickShowView by lazy {
        VehicleLicensePickShowView(
            this@AccidentActivity,
            null,
            0
        )
    }

    /**
     * Only the first entry of insurance_query_top is used; an empty or null list leaves iv_head
     * untouched. need_login == 1 makes the router demand login before following the link.
     */
    private fun loadInsuranceBanner() {
        BannerLoader.loadBannersWithFallback(
            this, hashMapOf("position" to "insurance_query_top"), { r ->
                r.insurance_query_top?.takeIf { it.isNotEmpty() }?.let { item ->
                    val banner = item[0]
                    iv_head.loadImage(banner.image_url, R.drawable.maintenance_banner_moren)
                    // This return leaves the whole callback, so a banner with no link still shows
                    // its image but gets no click listener.
                    if (isEmptyText(banner.link)) return@loadBannersWithFallback
                    iv_head.setThrottledClickListener {
                        banner.event?.oneZhugeTrack()
                        Router.from(this@AccidentActivity).url(banner.link)
                            .goLoginCheckedWith(
                                banner.need_login == 1,
                                (banner.event?.value == null).choose(null, banner.event?.value)
                            )
                    }
                }
            })
    }

    /**
     * Absent extras become empty strings. Plate and engine are only stored in fields here; they
     * reach the inputs later through fillPlateAndEngine, once a VIN check succeeds.
     */
    private fun fillFromIntent() {
        val vin = intent.getStringExtra("vin") ?: ""
        plateNumber = intent.getStringExtra("license_plate") ?: ""
        engineNumber = intent.getStringExtra("engine_no") ?: ""

        if (!TextUtils.isEmpty(vin)) {
            // setText fires VinTextWatcher, which starts the remote check when the text holds 17
            // non-space characters.
            et_vin.setText(MaintenanceQueryActivity.formatVin(vin.toUpperCase()))
        }
    }

    /**
     * Tracks entry to the pay page, then opens CommonPayActivity with the order id, price and VIN.
     * When that screen emits a result, the order list opens on this order id; errors are only
     * printed.
     */
    private fun openPayPage(bean: AccidentOrderBean) {
        EventTracker.trackSimpleEvent(
            "进入出险记录支付页",
            "来源",
            "出险记录查询页"
        )
        startActivityWithResult<CommonPayActivity>(
            "orderId" to bean.order_id,
            "price" to bean.price,
            "vin" to bean.vin,
            "type" to "6"
        )
            .subscribe({
                this@AccidentActivity.startActivity<MyOrderActivity>(
                    "flag" to "6", "order_id" to bean.order_id
                )
            }, { it.printStackTrace() })
            .addToActivity(this)
    }

    /**
     * Clearing et_vin runs the watcher with empty text: it hides the delete button, resets the tip
     * to 0 entered and 17 to go, and starts no query. requiredItems ends empty but not null, so
     * later forEach calls do nothing until the next successful check.
     */
    private fun clearForm() {
        et_vin.setText("")
        engineNumber = ""
        plateNumber = ""
        requiredItems?.forEach { it -> it.editText.setText("") }
        ll_requiredContainer.removeAllViews()
        ll_requiredContainer.visibility = View.GONE
        requiredItems?.clear()
    }

    /**
     * VIN 输入框文字变化监听：格式化、补全、校验
     */
    private inner class VinTextWatcher : SimpleTextWatcher() {
        /**
         * Two passes. Text that is unformatted or has lowercase letters is rewritten, and that
         * setText re-enters this method with formatted text, which reaches the second half. The
         * return stops the outer pass from updating the tip and querying a second time.
         */
        override fun afterTextChanged(s: Editable?) {
            val newVar = s?.toString() ?: ""

            showVinInput()
            if (newVar.isNotEmpty() && (!MaintenanceQueryActivity.isFormattedVin(
                    newVar
                ) || AppUtils.hasLowerCase(newVar))
            ) {
                val formattedVin = MaintenanceQueryActivity.formatVin(newVar.toUpperCase())

                // The caret is read before setText, because setText moves it.
                val cursorPosition = et_vin.selectionStart
                et_vin.setText(formattedVin)
                // The caret jumps to the end if it sat one before the end of a 6-, 11- or
                // 16-character result, or at or past its end; otherwise the old index is kept. For
                // example, a result of length 11 with the caret at 10 moves it to 11.
                if ((formattedVin.length == 6 && cursorPosition == 5) || (formattedVin.length == 11 && cursorPosition == 10)
                    || (formattedVin.length == 16 && cursorPosition == 15) || cursorPosition >= formattedVin.length
                ) {
                    et_vin.setSelection(formattedVin.length)
                } else {
                    et_vin.setSelection(cursorPosition)
                }
                return
            }
            //显示隐藏删除VIN按钮
            val trim = newVar.replace(" ".toRegex(), "")
            if (newVar.isEmpty())
                vin_del.hide()
            else
                vin_del.show()
            tv_tip.text = "已输入${trim.length}位，还差${17 - trim.length}位"
            tv_tip.setTextColor(0xff666666.toInt())
            // Runs on every settled change, but queryVin only acts at exactly 17 characters.
            queryVin(newVar)
        }
    }


    /**
     * VinKeyboard is attached to et_vin. The focus listener is replaced with one that does
     * nothing.
     */
    private fun setupVinInput() {
        et_vin.addTextChangedListener(VinTextWatcher())

        VinKeyboard(this, et_vin)
        et_vin.onFocusChangeListener = View.OnFocusChangeListener { _, _ -> }
    }

    /**
     * Spaces are stripped before counting. Sixteen or eighteen characters trigger nothing;
     * seventeen switch the tip to the in-progress message and call checkVin.
     */
    private fun queryVin(newVar: String) {
        val trim = newVar.replace(" ".toRegex(), "")
        if (trim.length == 17) {
            tv_tip.text = "正在查询中，请稍候..."
            tv_tip.setTextColor(0xff666666.toInt())
            //自动VIN查询
            val param = HashMap<String, String>()
            checkVin(trim, param)
        }
    }

    /**
     * Clearing first keeps repeated calls from duplicating items. Both rows inflate the same
     * layout and are not attached here; buildRequiredViews places them into ll_requiredContainer
     * later. This must run before any VIN check, because checkVin hands vinCheckItems to the form
     * builder.
     */
    private fun initInputItems() {
        vinCheckItems.clear()
        //动态添加车牌号和发动机号
        val engineView = LayoutInflater.from(this)
            .inflate(R.layout.layout_maintain_vin_check_item, null) as FrameLayout
        val engineEdit = engineView.findViewById<ClearEditText>(R.id.edt)
        engineHelper = SoftKeyboardPanel(this, engineEdit.valueEditText)
        engineEdit.setOnFocusChangeListener(HintFocusListener())

        // Keeps engineNumber in step with typing, so a later refill from fillPlateAndEngine
        // restores what the user last entered.
        engineEdit.setContentChangeListener { s, start, before, count ->
            engineNumber = s.toString()
        }
        // Type "1" is the engine-number marker that validation, filling and order creation test.
        vinCheckItems.add(
            RequiredInfoForm.RequiredItem(
                engineView,
                engineEdit.valueEditText,
                null, "1"
            )
        )
        //
        val plateView = LayoutInflater.from(this)
            .inflate(R.layout.layout_maintain_vin_check_item, null) as FrameLayout
        val plateEdit = plateView.findViewById<ClearEditText>(R.id.edt)
        plateHelper = PlateKeyboard(this, plateEdit.valueEditText)
        plateEdit.setOnFocusChangeListener(HintFocusListener())
        // Same as the engine row, for plateNumber.
        plateEdit.setContentChangeListener { s, start, before, count ->
            plateNumber = s.toString()
        }
        // Type "2" marks the plate row; validateAndQuery also checks its format.
        vinCheckItems.add(
            RequiredInfoForm.RequiredItem(
                plateView,
                plateEdit.valueEditText,
                null, "2"
            )
        )
    }

    /**
     * Creates loadingDialog, which the OCR callbacks use, so this has to run before any scan can
     * start. It also wires the title bar, price line, VIN area, agreement row and submit button.
     */
    private fun initViews() {
        /************* Banner ******************/
        loadInsuranceBanner()
        loadingDialog = LoadingDialog(this)
        loadingDialog.setCancelable(false)

        tv_tip.text = ""

        /************* 标题栏 ******************/
        icon1.setThrottledClickListener { finish() }

        // Opens the order list only after LoginHelper confirms a login.
        icon2.setThrottledClickListener {
            LoginHelper.loginWith(this@AccidentActivity) {
                this@AccidentActivity.startActivity<MyOrderActivity>(
                    "flag" to "6"
                )
            }
        }

        /************* 价格提示 ******************/
        val priceText = SpannableStringBuilder().apply {
            append("一次查询=成功避免")
            append(
                UiUtils.buildColoredText(
                    "45万元",
                    0xFFFF6600.toInt(),
                    20
                )
            )
            append("的损失")
        }
        append_text.text = priceText

        et_vin.setThrottledClickListener {
            focusVinInput()
        }

        // A tap on the page background closes both custom keyboards and takes focus from the VIN
        // input.
        ll_main.setThrottledClickListener {
            engineHelper?.hidePanel()
            plateHelper?.hideKeyboard()
            et_vin.clearFocus()
        }

        maintain.setThrottledClickListener { showVinHelp() }
        maintain_tv.setThrottledClickListener { showVinHelp() }
        vin_del.setThrottledClickListener {
            et_vin.setText("")
        }
        // The whole row toggles the checkbox, so a tap anywhere on it counts as agreeing.
        lin_check.setThrottledClickListener {
            checkbox.isChecked = !checkbox.isChecked
        }
        //点击《碰撞记录样例》请跳转至（使用Serverurl#h5pages/H5pages/insreportdemoforc）
        tv_example.setThrottledClickListener {
            AppUtils.openLink(reportUrl, this, "碰撞记录样例", false)
        }
        tv_agreement.setThrottledClickListener {
            AppUtils.openLink(agreeUrl, this, "用户协议", false)
        }

        // The scan flow. start() wipes the form and licence state before recognition. A recognised
        // VIN is set through et_vin, which starts the check. Engine and plate go only into the
        // fields, which fillPlateAndEngine writes into the inputs when the check answers.
        iv_vin.setThrottledClickListener {
            Track().addParam("来源", "碰撞记录").logEvent("车架号统一识别页-扫车架号")
            VinOcrHelper.requestPermissionsAndScan(
                this,
                "6",
                "scanVin",
                object : VinOcrHelper.ScanCallback {
                    override fun onVinRecognized(vin: VinInfo) {
                        et_vin.setText(vin.vin)
                        engineNumber = vin.engine_num
                        plateNumber = vin.plate_num
                        loadingDialog.dismissDialog()
                    }

                    override fun onRecognizeError(
                        msg: String,
                        localPath: String,
                        qiniuPath: String
                    ) {
                        loadingDialog.dismissDialog()
                        showError(msg)
                        // Reuses the scanned image for the licence view only when that view is on
                        // screen. An empty qiniuPath means nothing was uploaded yet, so the local
                        // file is uploaded. Otherwise the remote path is recorded and the local
                        // file is just displayed.
                        if (isLicenseViewVisible(lisecenPickShowView)) {
                            if (qiniuPath.isEmpty()) {
                                lisecenPickShowView.uploadImage(localPath, false, true)
                            } else {
                                registerPicPath = qiniuPath
                                lisecenPickShowView.loadImage(localPath)
                            }
                        }
                    }

                    override fun start() {
                        loadingDialog.setMessage("正在识别，请稍候...")
                        loadingDialog.showDialog()
                        clearForm()
                        registerPicPath = ""
                        lisecenPickShowView.reset()
                    }
                })
        }
        sell_submit.setThrottledClickListener {
            engineHelper?.hidePanel()
            plateHelper?.hideKeyboard()
            EventTracker.trackSimpleEvent(
                "出险记录点开始查询",
                "来源",
                "出险记录查询页"
            )
            validateAndQuery()
        }
        // Falls back to the string resource when the online config, its insuranceOrderPer, or
        // bottomTips is missing or empty.
        val insuranceOrderPer = DataLoader.getOnlineInfo()?.insuranceOrderPer
        tv_bottomTip.text = if (insuranceOrderPer?.bottomTips.isNullOrEmpty()) {
            getString(R.string.query_bottom_tips)
        } else {
            insuranceOrderPer?.bottomTips
        }
    }

    /**
     * 寻找可以添加的地方，这里是在vin_inputView上面找一片，添加车辆登记证拍照上传并识别
     */
    private fun initLicenseCapture() {
        // Adds the licence pick view near vin_inputView with scene "6". It then handles two
        // callback streams: the view's own image states and the shared VinLicenseHelper results.
        VehicleLicenseLayoutHelper.addPickView(
            this,
            ll_lisecenContainer,
            vin_inputView,
            lisecenPickShowView,
            "6"
        )
        // registerPicPath is overwritten with qiniuPath on every state, failure states included.
        // It is what validateAndQuery and createInsuranceOrder read.
        lisecenPickShowView.imgStateCallBack = { state, localPath, qiniuPath, model, uploadBtnClick ->
            registerPicPath = qiniuPath
            when (state) {
                0 -> if (uploadBtnClick) showToast(
                    resources.getString(
                        R.string.lce_indientying
                    )
                )
                else showToast(resources.getString(R.string.lce_img_uploading))
                2 -> {
                    //图片识别不成功
                    hideLoading()
                    if (uploadBtnClick) toast(
                        this@AccidentActivity,
                        resources.getString(R.string.lce_ind_failed)
                    ) else toast(
                        this@AccidentActivity,
                        resources.getString(R.string.lce_img_upload_failed)
                    )
                }
                3 -> {
                    //图片识别请求回主页面状态
                    showVinInput()
                    hideLoading()
                }
                4 ->
                    showToast(resources.getString(R.string.lce_indientying))
                5 -> {
                    hideLoading()
                    toast(
                        this@AccidentActivity,
                        resources.getString(R.string.lce_ind_failed)
                    )
                    // This state also empties the VIN and the required inputs.
                    clearForm()
                }
                6 -> {
                    hideLoading()
                    // Plate and engine are stored before setText, so they are already in place
                    // when the check that setText starts fills the inputs.
                    val finalVin = model?.vin ?: ""
                    //更新车牌号和发动机号变量（在网络请求带上）
                    plateNumber = model?.plate_num ?: ""
                    engineNumber = model?.engine_num ?: ""
                    et_vin.setText(MaintenanceQueryActivity.formatVin(finalVin.toUpperCase()))
                }
            }
        }
        // VinLicenseHelper.callback is a shared hook; onDestroy resets it to null so the helper
        // stops calling this activity. Nothing runs when LocationChecks.isAllowed refuses, and
        // nothing happens while the licence view is hidden or detached.
        VinLicenseHelper.callback = callback@{ oldType, _, path, id ->
            if (!LocationChecks.isAllowed(this)) return@callback
            if (isLicenseViewVisible(lisecenPickShowView)) {
                when (oldType) {
                    0 -> {
                        if (isLicenseViewVisible(lisecenPickShowView)) {
                            lisecenPickShowView.uploadImage(path, false, true)
                        }
                    }
                    1 -> {
                        if (isLicenseViewVisible(lisecenPickShowView)) {
                            showToast(resources.getString(R.string.lce_img_uploading))
                        }
                    }
                    2 -> hideLoading()
                    3 -> {
                        hideLoading()
                        // Here the id argument, not the path, becomes registerPicPath.
                        registerPicPath = id
                        if (isLicenseViewVisible(lisecenPickShowView)) {
                            lisecenPickShowView.loadImage(path)
                        }
                    }
                    else -> {
                    }
                }
            }
        }
    }

    /**
     * True only when the view is attached to a parent and VISIBLE. This single test gates both the
     * licence-picture requirement and the register_pic parameter.
     */
    private fun isLicenseViewVisible(view: VehicleLicensePickShowView) =
        view.parent != null && view.visibility == View.VISIBLE


    /**
     * 验证 VIN 输入并决定：重新查询 / 错误提示 / 创建订单
     */
    private fun validateAndQuery() {
        if (VehicleLicenseLayoutHelper.isTopStyle("6") && isLicenseViewVisible(
                lisecenPickShowView
            )
        ) {
            if (registerPicPath.isNullOrEmpty()) {
                showError("请上传行驶证/登记证")
                return
            }
        }
        if (AppUtils.isBlank(et_vin.text.toString())) {
            showError("请输入车架号")
            return
        }
        val replace = et_vin.text.toString().replace(" ", "")
        if (replace.length < 17) {
            showError("请输入正确的车架号")
            return
        }
        // Because forEach is inline, each return here leaves validateAndQuery itself.
        requiredItems?.forEach {
            val type = it.type
            val value = it.editText.text.toString()
            if (it.must == true && value.isEmpty()) {
                if (type == "1") {
                    showError("请输入发动机号")
                    return
                } else if (type == "2") {
                    showError("请输入车牌号")
                    return
                }
            }
            if (type == "2" && !TextUtils.isEmpty(value) && !RequiredInfoForm.isValidPlate(value)) {
                showError("请输入正确的车牌号")
                return
            }
        }
        // #ffff4433 is the same colour as 0xFFFF4433 set in checkVin's failure branch, so the
        // colour marks a failed check. When vinCheckFailed is true, submitting re-queries the VIN;
        // otherwise the tip text is shown as the error.
        if (tv_tip.currentTextColor == Color.parseColor("#ffff4433")) {
            if (vinCheckFailed) {
                queryVin(replace)
            } else {
                showError(tv_tip.text.toString())
            }
            return
        }
        if (!checkbox.isChecked) {
            showError("请同意《用户协议》")
            return
        }
        // The order is created only after LoginHelper confirms a login.
        LoginHelper.loginWith(this) { createInsuranceOrder() }
    }


    /**
     * 显示用户协议弹窗（同意后自动复制车架号入输入框）
     */
    private fun showAgreementDialog() {
        // A stored confirmation skips the dialog, leaving agreementShowing false so onResume
        // checks the clipboard.
        if (PrefUtil.getBoolean(this, confirmKey, false)) return
        agreementShowing = true

        val dialog = VinAgreeDialogFragment().apply {
            arguments = Bundle().apply {
                putSerializable("content", HashMap<String, String>().apply {
                    put("《用户协议》", agreeUrl)
                })
            }
            show(supportFragmentManager, "ACCIDENT_DIALOG")
            setListener(object : VinAgreeDialogFragment.AgreementListener {
                override fun onAgreementResult(noMoreTip: Boolean, refused: Boolean) {
                    // Refusing closes the whole screen.
                    if (refused) {
                        this@AccidentActivity.finish()
                        return
                    }
                    agreementShowing = false
                    // 用户协议弹窗关闭后，自动检测剪切板车架号
                    VinClipboardHelper.checkClipboardForVin(et_vin, this@AccidentActivity)
                    if (noMoreTip) PrefUtil.putBoolean(this@AccidentActivity, confirmKey, true)
                }
            })
        }
    }

    /**
     * 显示查询结果弹窗（已查询过）
     */
    private fun showReportDialog(order: AccidentOrderBean) {
        // The cancel button calls createInsuranceOrder(false), which sends check_report as "0".
        // The confirm button opens the order's reportUrl in a web view. setCancelable(false)
        // forces one of the two choices.
        DialogBuilder(this)
            .setCancelText("重新查询")
            .setCancelable(false)
            .setCancelListener { createInsuranceOrder(false) }
            .setSureText("查看报告")
            .setSureListener { view ->
                startActivity(
                    Intent(view.context, SimpleWebViewActivity::class.java)
                        .putExtra("url", order.reportUrl)
                )
            }
            .setMessage("此车架号已于${order.updateTime}查询成功，您可以")
            .create()
            .show()
    }


    /**
     * Does nothing when the view is already visible.
     */
    private fun showVinInput() {
        if (vin_inputView.visibility != View.VISIBLE) {
            vin_inputView.visibility = View.VISIBLE
        }
    }


    private fun focusVinInput() {
        et_vin.requestFocus()
    }

    private fun showVinHelp() {
        AppUtils.openLink(
            DataLoader.getServerURL() + "/h5pages/H5pages/where_vin",
            this, "车架号在哪找", false
        )
    }

    /**
     * Copies the stored fields into the inputs by type. Types the server did not require simply
     * have no item, so nothing is written for them.
     */
    private fun fillPlateAndEngine() {
        requiredItems?.forEach {
            when (it.type) {
                "2" -> {
                    it.editText.setText(plateNumber)
                }
                "1" -> {
                    it.editText.setText(engineNumber)
                }
            }
        }
    }

    /**
     * 查询 VIN 对应的车型及需要补充的必填项
     */
    private fun checkVin(vin: String, param: HashMap<String, String>) {
        // Cleared first, so while a request is in flight vinCheckFailed is false even if the tip
        // is still red.
        vinCheckFailed = false
        BusinessJumpHelper.checkVin(this, null, null, "6",
            vin,
            {
                // Passed to BusinessJumpHelper.checkVin as the lambda that dismisses the dialog.
                dismissDialog()
            }) { success, vinRequireInfo, msg ->
            hideLoading()
            vinCheckFailed = !success
            if (success) {
                // A success with null info changes neither the form nor the tip.
                vinRequireInfo?.let {
                    requiredItems = RequiredInfoForm.buildRequiredViews(
                        this, ll_requiredContainer,
                        vinCheckItems, it.required
                    ).toMutableList()
                    tv_tip.text = it.basicInfo?.seriesName
                    tv_tip.setTextColor(0xFF666666.toInt())
                    // The series name shows only when no extra inputs are needed; otherwise the
                    // tip prompts for them.
                    if (!requiredItems.isNullOrEmpty()) {
                        tv_tip.text = "需要补充以下内容"
                    } else {
                        ll_requiredContainer.visibility = View.GONE
                    }
                    //将已有的发动机号、车牌号填入对应的输入框
                    fillPlateAndEngine()
                }
            } else {
                // The red tip colour set below is what validateAndQuery later matches.
                showError(msg)
                tv_tip.text = msg
                tv_tip.setTextColor(0xFFFF4433.toInt())
            }
        }
    }

    /**
     * 创建订单
     */
    private fun createInsuranceOrder(checkReport: Boolean = true) {
        // Submit stays disabled until onSuccess or onFailed re-enables it.
        sell_submit.isClickable = false
        val http = HttpClient.fromContext(this)
        val builder = http.enableNewApi()
            .addParam("vin", et_vin.text.toString().replace(" ", ""))
            .addParam("check_report", if (checkReport) "1" else "0")
        // Only the inputs the last check required are sent, as car_no for "2" and engine_no for
        // "1".
        requiredItems?.forEach {
            when (it.type) {
                "2" -> builder.addParam("car_no", "" + it.editText.text.toString())
                "1" -> builder.addParam("engine_no", "" + it.editText.text.toString())
            }
        }
        if (ignoreRegisterPic) {
            builder.addParam("ignore_register_pic", "1")
        } else {
            builder.addParam("ignore_register_pic", "0")
        }
        val vinStr = et_vin.text.toString()
        // vin_pic is added only when VinLicenseHelper.shouldLogVinPic accepts the trimmed VIN
        // text.
        if (VinLicenseHelper.shouldLogVinPic(vinStr.trim())) {
            builder.addParam("vin_pic", VinLicenseHelper.licenseModel.pic_path)
        }
        if (isLicenseViewVisible(lisecenPickShowView)) {
            // Sent only while the licence view is shown, as an empty string when the path is null.
            builder.addParam("register_pic", registerPicPath ?: "")
        }
        builder.addParams(ApiClient.buildParams(ApiClient.TYPE_APP))
            .setUrl("api/inception/order_authorized/insurance_order_create")
            .post(object : HttpClient.HttpCallback<JsonObject?>() {
                override fun onSuccess(result: JsonObject?) {
                    sell_submit.isClickable = true
                    // Reset on both success and failure, so "1" goes out in only one request.
                    ignoreRegisterPic = false
                    val baseModel = BaseModel(result.toString())
                    if (baseModel.status) {
                        val data = baseModel.data
                        val gson = Gson()

                        // For the non-generic AccidentOrderBean the token's type is a plain Class,
                        // so the raw type comes from TypeUtils.toRawType.
                        val type: Type = object : TypeToken<AccidentOrderBean>() {}.type

                        val rawType = if (type is ParameterizedType && TypeUtils.isParameterized(type)) {
                            type.rawType
                        } else {
                            TypeUtils.toRawType(type)
                        }
                        val accidentOrderBean =
                            gson.fromJson<AccidentOrderBean>(data, rawType)
                        // An order that was already queried shows the report dialog. Otherwise the
                        // VIN data is cleared and the pay page opens.
                        if (accidentOrderBean.isQuered()) {
                            showReportDialog(accidentOrderBean)
                        } else {
                            VinLicenseHelper.clearVinData()
                            openPayPage(accidentOrderBean)
                        }
                    } else {
                        // The error handler reports an action. "1" retries the order with
                        // ignore_register_pic set to "1"; "2" asks the licence view for its
                        // permission.
                        CommonErrorTipHandler.showErrorTip(
                            this@AccidentActivity,
                            result,
                            "6"
                        ) { listener ->
                            if ("1" == listener) {
                                ignoreRegisterPic = true
                                createInsuranceOrder()
                            } else if ("2" == listener) {
                                lisecenPickShowView.requestPermission(false)
                            }
                        }
                    }
                }
                override fun onFailed(msg: String?) {
                    ignoreRegisterPic = false
                    sell_submit.isClickable = true
                    // Any transport failure shows the same network message.
                    showError("网络开小差了，请检查网络！")
                }
            })
    }

    /**
     * The call order matters. initViews creates loadingDialog; showAgreementDialog sets
     * agreementShowing before the first onResume; initInputItems must come before fillFromIntent,
     * whose setText can start a check that needs vinCheckItems.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_accident)

        initViews()
        setupVinInput()
        showAgreementDialog()
        initLicenseCapture()
        VinLicenseHelper.clearVinData()
        initInputItems()
        fillFromIntent()
    }

    /**
     * Unsubscribes this activity and drops the shared VinLicenseHelper callback before the base
     * teardown.
     */
    override fun onDestroy() {
        unSubscribeActivity(this)
        VinLicenseHelper.callback = null
        super.onDestroy()
    }

    /**
     * Closes the custom keyboards so they are not left open when the screen returns.
     */
    override fun onPause() {
        super.onPause()
        et_vin.clearFocus()
        engineHelper?.hidePanel()
        plateHelper?.hideKeyboard()
    }

    /**
     * Checks the clipboard for a VIN on every resume, except while the agreement dialog is open;
     * its close runs the same check itself.
     */
    override fun onResume() {
        super.onResume()

        if (!agreementShowing) {
            VinClipboardHelper.checkClipboardForVin(et_vin, this)
        }
    }

}
