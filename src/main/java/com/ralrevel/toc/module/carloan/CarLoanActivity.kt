/*
 * Runs the car-owner loan application screen: the user picks a city, a car and loan channels,
 * enters contact and identity details, and submits a signed request. Channels are loaded per city.
 * Every loaded channel starts out selected, and the union of their option flags decides which
 * input rows are shown, which fields are checked and which parameters are sent. The chosen model
 * and city drive a loan estimate that feeds the calculator link. Phone verification codes use a
 * countdown timer that is created in initData but only started after a code request succeeds.
 */
package com.ralrevel.toc.module.carloan

import android.os.CountDownTimer
import android.os.Handler
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.privetor.activity.CarSelectorActivity
import com.privetor.activity.GetAllCityActivity
import com.privetor.activity.NewBaseActivity
import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.RBAdapter
import com.privetor.adapter.binder.HolderHelper
import com.privetor.adapter.binder.ItemBinder
import com.privetor.component.ItemColorDecoration
import com.privetor.component.LoadingDialog
import com.privetor.component.TextChangeWatcher
import com.privetor.data.BaseModel
import com.privetor.data.Constant
import com.privetor.data.Data
import com.privetor.data.DataLoader
import com.privetor.data.JsonArrayInfo
import com.privetor.data.JsonObjectInfo
import com.privetor.data.ModelInfo
import com.privetor.data.VinInfo
import com.privetor.data.carloan.CarloanChannelInfo
import com.privetor.data.carloan.CarloanRecordInfo
import com.privetor.util.AppUtils
import com.privetor.util.DialogBuilder
import com.privetor.util.EventTracker
import com.privetor.util.JsonUtil
import com.ralrevel.basic_utils.dp
import com.ralrevel.toc.component.carloan.AutoPollAdapter
import com.ralrevel.toc.helper.BannerLoader
import com.ralrevel.basic_utils.CryptoUtils.Md5Utils
import com.ralrevel.toc.helper.IdentifyHelper
import com.ralrevel.toc.helper.LoginHelper
import com.ralrevel.toc.helper.StyledTextBuilder
import com.ralrevel.toc.helper.CurrentUser
import com.ralrevel.toc.helper.VerCodeHelper
import com.ralrevel.toc.module.orc.VinOcrHelper
import com.ralrevel.toc.module.webview.SimpleWebViewActivity
import com.branerio.result.startActivity as startActivityWithResult
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken

import app.extensions.add as addToActivity

import app.extensions.choose

import app.extensions.getActivitySubscriptions

import app.extensions.getBoolean

import app.extensions.getColorCompat

import app.extensions.getInt

import app.extensions.getIntPref

import app.extensions.getString

import app.extensions.hide

import app.extensions.applySchedulers

import app.extensions.isEmptyText

import app.extensions.isNotEmptyText

import app.extensions.loadImage

import app.extensions.loadRadius

import app.extensions.setThrottledClickListener

import app.extensions.putIntPref

import app.extensions.setVisible

import app.extensions.show

import app.route.Router
import app.route.goLoginCheckedWith

import app.ui.misc.LinkSpan
import analytics.Track
import app.net.HttpClient

import app.network.HttpRequestUtil
import app.security.sign.SignUtil


import kotlinx.android.synthetic.main.activity_carloan.*

import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity

import rx.Subscription

/**
 * Keeps the form state in fields and views, and recomputes the option flags from selectedChannels
 * each time they are read, so changing the channel selection changes the visible rows, the
 * validation and the submitted parameters together.
 */
class CarLoanActivity : NewBaseActivity() {

    /**
     * A value of 0 means no brand is chosen. It is reset by VIN recognition, by the car selector
     * and when no selected channel needs a model.
     */
    private var brandId: Int = 0
    private var seriesId: Int = 0
    /**
     * Loan estimation and the estimate display treat any value of 0 or below as no model chosen.
     */
    private var modelId: Int = 0
    /**
     * Created unstarted by startCodeCountdown. It is started only after a code request succeeds
     * and cancelled in onDestroy.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * Holds the latest channel request so reloadChannels can take it out of the activity's
     * subscriptions before starting a new one.
     */
    private var requestSubscription: Subscription? = null
    /**
     * Evaluation price sent with the estimate request. It is cleared whenever the model or city
     * changes, so a stale price is never paired with a new car.
     */
    private var price = ""
    /**
     * Set to false while the countdown runs so that phone edits cannot re-enable the code button
     * early.
     */
    private var codeEnabled = true
    /**
     * Last estimated amount, or empty when unknown. It becomes the price query parameter of the
     * calculator page.
     */
    private var loanMoney = ""
    /**
     * Channels the user has ticked. Their options define channelFlags, and their names are joined
     * into loan_channels on submit.
     */
    private val selectedChannels = mutableListOf<CarloanChannelInfo>()
    /**
     * Built lazily because it needs resources and the activity context.
     */
    private val channelAdapter by lazy(LazyThreadSafetyMode.NONE) {
        // Items are sized from the screen width so about 5.5 fit across. For example, 1080 px
        // gives 1080/5.5 + 0.5 = 196.86, which becomes a width of 196.
        val itemWidth = (resources.displayMetrics.widthPixels / 5.5f + 0.5f).toInt()
        // Height is two thirds of the width, rounded. For example, 196*2 = 392, 392/3.0 = 130.67,
        // and adding 0.5 gives 131.
        val itemHeight = (itemWidth * 2 / 3.0f + 0.5).toInt()
        // Declared before assignment so the click listener inside the binder can refer to the
        // adapter it belongs to.
        var adapter: RBAdapter<CarloanChannelInfo>? = null
        adapter = RBAdapter<CarloanChannelInfo>(this)
            .setLayoutId(R.layout.item_carloan_channel)
            .setBindListener(object : ItemBinder<CarloanChannelInfo> {
                override fun convert(holder: HolderHelper, info: CarloanChannelInfo) {
                    val layoutParams = holder.itemView.layoutParams
                    layoutParams.height = itemHeight
                    layoutParams.width = itemWidth
                    // Selection is tested by list membership, so the CarloanChannelInfo equality
                    // decides which items count as selected.
                    val selected = selectedChannels.contains(info)
                    holder.itemView.isSelected = selected
                    (holder.getView(R.id.iv_checked) as View).setVisible(selected)
                    (holder.getView(R.id.iv_channel) as ImageView).loadRadius(info.icon, 6f)
                    // The captured selected value is the one from bind time. Calling
                    // notifyDataSetChanged rebinds every item, so the next click sees the updated
                    // state.
                    holder.itemView.setOnClickListener {
                        if (selected) {
                            selectedChannels.remove(info)
                        } else {
                            selectedChannels.add(info)
                        }
                        adapter?.notifyDataSetChanged()
                        // A change in selection can change the flags, so the rows and the estimate
                        // are refreshed.
                        refreshInputFields()
                    }
                }
            })
        // The adapter is assigned just above, so it is non-null here.
        adapter!!
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_carloan
    }

    override fun initData() {
        // The right title-bar icon opens the loan history, but only after LoginHelper completes a
        // login.
        setTitleBar("车主贷款", R.drawable.left_arrow, R.drawable.icon_salecar_history)
        icon2.onClick {
            LoginHelper.loginWith(this@CarLoanActivity) {
                Track().addParam("来源", "车主贷款页面").logEvent("进入贷款历史页面")
                startActivity<CarLoanHistoryActivity>()
            }
        }
        loadingDialog = LoadingDialog(this).apply { setCancelable(false) }
        // Only creates the timer. The countdown starts after a successful code request.
        startCodeCountdown()
        // City resolution order: the name for the city_id extra, then the city_name extra, then
        // the stored home city, then the fixed default city.
        var cityName = Data.getCityName(intent.getIntExtra("city_id", -1))
        if (cityName.isEmptyText()) {
            cityName = intent.getStringExtra("city_name")
        }
        if (cityName.isEmptyText()) {
            val homeCity = dataLoader.load(this, "HomeLeftTopCityName", "")
            // The stored home city is used only when Data.getCityAndProvId returns an attach value
            // other than "0" for it. Otherwise the fixed default is shown.
            if (Data.getCityAndProvId(homeCity).attach != "0") {
                tv_city.text = homeCity
            } else {
                tv_city.text = "南京"
            }
        } else {
            tv_city.text = cityName
        }
        brandId = intent.getIntExtra("brand_id", 0)
        seriesId = intent.getIntExtra("series_id", 0)
        modelId = intent.getIntExtra("model_id", 0)
        // Only a positive price extra is kept. For example, 12.5f becomes "12.5", while 0 leaves
        // price empty.
        intent.getFloatExtra("price", 0f).let {
            if (it > 0)
                price = it.toString()
        }
        tv_car_model.text = intent.getStringExtra("model_name")

        // Closing the tip stores the current version code. refreshInputFields then hides the tip
        // until the version code grows.
        fl_close.onClick {
            ll_pop.hide()
            this@CarLoanActivity.putIntPref("car_loan_last_version", AppUtils.getVersionCode(this@CarLoanActivity))
        }

        rl_car_model.onClick {
            // The selector opens at level 3 with the current brand and series, and it returns the
            // brand, series and a ModelInfo.
            this@CarLoanActivity.startActivityWithResult<CarSelectorActivity>(
                "NewCarSearchMap" to mapOf("brand" to brandId, "series" to seriesId), "category" to "default",
                "carSelectLevel" to 3).subscribe({
                brandId = it.getIntExtra("brandId", 0)
                seriesId = it.getIntExtra("seriesId", 0)
                (it.getSerializableExtra("modelInfo") as ModelInfo).let {
                    modelId = it.id
                    tv_car_model.text = it.name
                }
                // The new model invalidates the price passed in the intent, so the estimate is
                // requested without it.
                price = ""
                loadLoanEvaluation()
            }, { it.printStackTrace() }).addToActivity(this@CarLoanActivity)
        }

        iv_vin.setOnClickListener {
            Track().addParam("来源", "车主贷款").logEvent("车架号统一识别页-扫车架号")
            // A recognized VIN is checked with the server by checkVehicleSupport. A recognition
            // error hides the loading state and shows the message.
            VinOcrHelper.requestPermissionsAndScan(this, null, "scanVin", object : VinOcrHelper.ScanCallback {
                override fun onVinRecognized(info: VinInfo) {
                    checkVehicleSupport(info.vin)
                }

                override fun onRecognizeError(msg: String, filePath: String, qiniuPath: String) {
                    hideLoading()
                    showError(msg)
                }

                override fun start() {
                    showToast("识别中，请稍候")
                }
            })
        }

        ll_city.onClick {
            this@CarLoanActivity.startActivityWithResult<GetAllCityActivity>("getAll" to false).subscribe({
                val city = it.getStringExtra("cityName")
                // An empty result leaves the city unchanged. A new city reloads the channels,
                // which resets the selection, and re-estimates without the old price.
                if (!city.isNullOrEmpty()) {
                    tv_city.text = city
                    reloadChannels()
                    price = ""
                    loadLoanEvaluation()
                }
            }, { it.printStackTrace() }).addToActivity(this@CarLoanActivity)
        }

        // Each text field gets its own clear icon, which is visible only while the field has text.
        bindClearButton(et_identify, iv_identify_del)
        bindClearButton(et_name, iv_name_cha)
        initInputListeners()

        rl_channel.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rl_channel.adapter = channelAdapter
        rl_channel.addItemDecoration(LoanChannelItemDec())

        iv_identify.onClick {
            EventTracker.trackSimpleEvent("点击拍照身份证", "来源", "车主贷款页面")
            // A successful ID photo scan fills both the ID number and the name fields.
            IdentifyHelper.identifyCarLoan(this@CarLoanActivity, loadingDialog, {
                showError("已识别出结果")
                et_identify.setText(it.getId_no())
                et_name.setText(it.name)
            }, {
                showError("识别失败")
            })
        }

        // Builds the agreement sentence with two tappable links to server pages, followed by a
        // check drawable on its left.
        StyledTextBuilder().appendText("提交代表同意")
            .appendSpan("《用户协议》",
                LinkSpan(this, DataLoader.getServerURL() + "/h5pages/H5pages/cappLoanAgreement", "用户协议"))
            .appendText("和")
            .appendSpan("《信息保护声明》",
                LinkSpan(this, DataLoader.getServerURL() + "/h5pages/H5pages/cappInfoProtectAgreement", "信息保护声明"))
            .appendText("，并接受合作商来电服务。")
            .applyToWithLinks(tv_agreement)
        val checkDra = ContextCompat.getDrawable(this, R.drawable.agree_check)?.apply {
            // The check drawable needs explicit bounds of 16 dp square, because
            // setCompoundDrawables does not size it.
            setBounds(0, 0, 16.dp, 16.dp)
        }
        tv_agreement.setCompoundDrawables(checkDra, null, null, null)

        tv_cancel_loan_tip.text = "如需取消贷款申请，请联系客服${DataLoader.getTel()}"
        // Clicks are throttled so rapid taps do not run validation and submission several times.
        tv_submit.setThrottledClickListener {
            validateAndSubmit()
        }

        tv_loan_calculator.setOnClickListener {
            Track().addParam("来源", "车主贷款").logEvent("进入贷款计算器")
            // When the estimate is unknown, loanMoney is empty and the page gets an empty price
            // parameter.
            val url = DataLoader.getServerURL() + "/h5pages/H5pages/calculatorPer?price=" + loanMoney

            startActivity<SimpleWebViewActivity>("url" to url)
        }

        reload.setOnClickListener {
            // Retry re-runs every load step in initListeners.
            initListeners()
        }
    }

    /**
     * Sends the code request for the typed phone number. On success the button is disabled and the
     * countdown starts. On failure the button is re-enabled so the user can retry.
     */
    private fun requestVerCodeInternal() {
        VerCodeHelper.requestVerCode(et_tel.text.toString(), { _, msg ->
            if (!AppUtils.isBlank(msg)) {
                showError(msg)
            }
            disableCodeButton()
            countDownTimer?.start()
        }, {
            enableCodeButton()
            showError(it)
        })
    }

    private fun initInputListeners() {
        // The logged-in user's identifier is compared with the phone text. When they match, no
        // verification code row is needed.
        val commonId = CurrentUser.commonId
        et_tel.addTextChangedListener(object : TextChangeWatcher(Handler()) {
            override fun afterTextChanged(s: Editable?) {
                if (null == s) {
                    throw NullPointerException()
                }
                // An empty phone field hides the clear icon and shows a disabled code row.
                if (s.isEmpty()) {
                    iv_cha.hide()
                    rl_code.show()
                    disableCodeButton()
                } else {
                    iv_cha.show()
                    // Typing the logged-in number hides the code row, so validateAndSubmit skips
                    // the code check and buildSubmitParams sends login=1.
                    if (commonId == s.toString()) {
                        rl_code.hide()
                    } else {
                        rl_code.show()
                        // While the countdown runs, the button stays disabled whatever is typed.
                        if (!codeEnabled) {
                            return
                        }
                        if (AppUtils.isMobilePhone(s.toString())) {
                            enableCodeButton()
                        } else {
                            disableCodeButton()
                        }
                    }
                }
            }
        })
        iv_cha.onClick {
            et_tel.setText("")
        }
        tv_get_code.setThrottledClickListener {
            requestVerCodeInternal()
        }
        // Pre-filling the logged-in number lets the watcher hide the code row. With no number, the
        // row is shown disabled.
        if (commonId.isNotEmpty()) {
            et_tel.setText(commonId)
        } else {
            rl_code.show()
            disableCodeButton()
        }
    }

    private fun startCodeCountdown() {
        // The timer runs 120000 ms with 1000 ms ticks. Each tick shows the value divided by 1000,
        // so a tick of 57000 shows 57. When it finishes, the button is restored and codeEnabled
        // returns to true.
        countDownTimer = VerCodeHelper.createCountDownTimer(this, 120000, 1000, {
            countDownTimer?.cancel()
            codeEnabled = true
            tv_get_code.text = "重新获取"; tv_get_code.isClickable = true
            tv_get_code.setBackgroundResource(R.drawable.button_2dp_ff9702)
        }, {
            codeEnabled = false
            tv_get_code.text = "${it / 1000}秒后再试"
        })
    }

    private fun loadBanner() {
        // Only the first banner of the car_owner_loan_top position is used. An empty or missing
        // list leaves the header as it is.
        BannerLoader.loadBanners(this, hashMapOf("position" to "car_owner_loan_top"), { banner ->
            banner.car_owner_loan_top?.takeIf { it.isNotEmpty() }?.get(0)?.let { first ->
                iv_head.loadImage(first.image_url)
                // A banner without a link gets the image but no click handler.
                if (first.link.isEmptyText()) {
                    return@let
                }
                iv_head.onClick {
                    first.event?.oneZhugeTrack()
                    Router.from(this@CarLoanActivity).url(first.link)
                        .goLoginCheckedWith(first.need_login == 1, choose(first.event?.value == null, null, first.event?.value))
                }
            }
        })
    }

    /**
     * The default "--" marks an unknown estimate, and loanMoney is cleared in that case.
     */
    private fun showLoanMoney(it: String = "--") {
        // The amount row appears only when some selected channel needs a model.
        if (!hasFlag(channelFlags, "model_id")) {
            fl_loan_money.hide()
            return
        }
        // A shown car name with no model id means only a series is known (for example after VIN
        // recognition sets modelId to 0), so the amount row stays hidden.
        if (tv_car_model.text.isNotEmpty() && modelId <= 0) {
            fl_loan_money.hide()
            return
        }

        fl_loan_money.show()
        if (it == "--") {
            loanMoney = ""
        } else {
            loanMoney = it
        }
        val ssb = SpannableString("预计可贷${it}万元")
        val prefixLen = "预计可贷".length
        // Both spans cover just the inserted value. For "12.5", prefixLen is 4, so characters 4 to
        // 8 become 21 dip and orange.
        ssb.setSpan(AbsoluteSizeSpan(21, true), prefixLen, prefixLen + it.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        ssb.setSpan(ForegroundColorSpan(getColorCompat(R.color.orange)),
            prefixLen, prefixLen + it.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        tv_loan_money.text = ssb
    }

    /**
     * Needs a model id above 0 and a city name. Otherwise it falls back to the unknown estimate,
     * which hides the row when modelId is 0.
     */
    private fun loadLoanEvaluation() {
        val city = tv_city.text.toString()
        if (modelId <= 0 || city.isEmptyText()) {
            showLoanMoney()
            return
        }
        HttpClient.fromContext(this)
            .addParam("city", Data.getCityID(city).toString())
            .addParam("model", modelId.toString())
            .addParam("eval_price", price)
            .url("Loan/car_loan_eval")
            .post(object : HttpClient.HttpCallback<JsonObjectInfo<JsonObject>>() {
                override fun onSuccess(obj: JsonObjectInfo<JsonObject>?) {
                    // A non-success response is handled like a network failure, so either one
                    // shows "--".
                    if (!HttpClient.isSuccess(obj)) {
                        onFailed(null)
                        return
                    }
                    val money = JsonUtil.getString(obj!!.data.toString(), "loan")
                    showLoanMoney(money)
                }

                override fun onFailed(msg: String?) {
                    showLoanMoney()
                }
            })
    }

    /**
     * Shows the scrolling list of recent loan records, or hides the section on failure or an empty
     * list.
     */
    private fun loadLoanRecords() {
        HttpClient.fromContext(this)
            .addParam("type", "1")
            .addParams(HttpRequestUtil.buildParams(HttpRequestUtil.TYPE_DEFAULT))
            .url("buy_car/loan_list")
            .get(object : HttpClient.HttpCallback<JsonArrayInfo<CarloanRecordInfo>>() {
                override fun onSuccess(s: JsonArrayInfo<CarloanRecordInfo>?) {
                    if (!HttpClient.isSuccess(s)) {
                        ll_record.hide()
                        return
                    }
                    val data = s!!.data
                    if (data == null || data.isEmpty()) {
                        ll_record.hide()
                    } else {
                        ll_record.show()
                        val adapter = AutoPollAdapter(this@CarLoanActivity)
                        // The orientation argument 1 is vertical, so the records scroll upward in
                        // auto-poll mode.
                        ar_recycleView.layoutManager = LinearLayoutManager(this@CarLoanActivity, 1, false)
                        ar_recycleView.addItemDecoration(ItemColorDecoration(dip(12)))
                        ar_recycleView.adapter = adapter
                        adapter.setData(data)
                        ar_recycleView.startPolling()
                    }
                }

                override fun onFailed(msg: String?) {
                    super.onFailed(msg)
                    ll_record.hide()
                }
            })
    }

    /**
     * Runs the four independent loads. The channel load and the estimate can both end up calling
     * loadLoanEvaluation again through refreshInputFields.
     */
    override fun initListeners() {
        loadBanner()
        reloadChannels()
        loadLoanRecords()
        loadLoanEvaluation()
    }

    override fun onDestroy() {
        super.onDestroy()
        countDownTimer?.cancel()
    }

    /**
     * Syncs the optional input rows with the current flags. A row that is no longer required is
     * hidden and cleared, so stale values are never submitted.
     */
    internal fun refreshInputFields() {
        val flags = channelFlags
        hasFlag(flags, "model_id").run {
            rl_car_model.setVisible(this)
            if (!this) {
                tv_car_model.text = null
                // Dropping the model row also drops the brand and series, because
                // buildSubmitParams sends all three only together.
                modelId = 0
                brandId = 0
                seriesId = 0
            }
            loadLoanEvaluation()
        }

        hasFlag(flags, "id_no").run {
            rl_c_id.setVisible(this)
            if (!this) {
                et_identify.setText(null)
            }
            // The ID tip is shown only when the ID row is visible and the stored version code is
            // below the current one.
            if (this && this@CarLoanActivity.getIntPref("car_loan_last_version") < AppUtils.getVersionCode(this@CarLoanActivity)) {
                // Posted so the row is laid out first. topMargin = row top - 30 dp then places the
                // tip just above the row.
                rl_c_id.post {
                    ll_pop.show()
                    val lp = ll_pop.layoutParams as ViewGroup.MarginLayoutParams
                    lp.topMargin = rl_c_id.top - dip(30)
                    ll_pop.layoutParams = lp
                }
            } else ll_pop.hide()
        }

        hasFlag(flags, "customer_name").run {
            rl_name.setVisible(this)
            if (!this) {
                et_name.setText(null)
            }
        }
    }

    private fun bindClearButton(editText: EditText, clearView: ImageView) {
        editText.addTextChangedListener(object : TextChangeWatcher(Handler()) {
            override fun afterTextChanged(s: Editable?) {
                clearView.setVisible(!s.isNullOrEmpty())
            }
        })
        clearView.onClick {
            editText.setText("")
        }
    }

    /**
     * Asks the server whether a scanned VIN is supported. On success it takes over the brand and
     * series, sets modelId to 0 and re-estimates, which hides the amount until a model is picked.
     */
    private fun checkVehicleSupport(src: String) {
        HttpClient.fromContext(this)
            .addParam("vin", src)
            .addParams(HttpRequestUtil.defaultParams())
            .url("util/eval/check_vehicle_support")
            .post(object : HttpClient.HttpCallback<JsonObject>() {
                override fun onSuccess(s: JsonObject?) {
                    hideLoading()
                    // A null response becomes an empty string, which BaseModel reports as a failed
                    // status.
                    val jo = BaseModel(s?.toString() ?: "")
                    if (!jo.status) {
                        showError("识别失败，请核对输入")
                        return
                    }
                    val json = jo.data
                    val name = json.getString("series_name") ?: ""
                    if (name.isNotEmptyText()) {
                        tv_car_model.text = name
                        brandId = json.getInt("brand_id")
                        seriesId = json.getInt("series_id")
                        modelId = 0
                        price = ""
                        loadLoanEvaluation()
                    } else {
                        showError("识别失败，请核对输入")
                    }
                }

                override fun onFailed(msg: String?) {
                    hideLoading()
                    showError("似乎已经断开了网络连接")
                }
            })
    }

    private fun disableCodeButton() {
        tv_get_code.isClickable = false
        tv_get_code.setBackgroundResource(R.drawable.button_2dp_ccc)
    }

    private fun enableCodeButton() {
        tv_get_code.isClickable = true
        tv_get_code.setBackgroundResource(R.drawable.button_2dp_ff9702)
    }

    // Union of the option flags of all selected channels
    private val channelFlags: Int
        get() = selectedChannels.map {
            // For example, with one channel offering id_no and another offering model_id, the
            // result is getFlag("id_no") or getFlag("model_id"). With no selected channels it is
            // 0.
            it.options.map { it.name }
        }.flatten().fold(0) { acc, e -> acc or CarloanChannelInfo.getFlag(e) }

    /**
     * True only when every bit of the named flag is set. When flags is 0, this holds only for a
     * name whose flag is 0.
     */
    private fun hasFlag(flags: Int, name: String): Boolean {
        val flag = CarloanChannelInfo.getFlag(name)
        return (flags and flag) == flag
    }

    private fun reloadChannels() {
        // A city name with no known id, which getCityID returns as 0, falls back to the default
        // city's id.
        val city = tv_city.text.toString().let {
            Data.getCityID(it).let {
                if (it == 0)
                    Data.getCityID("南京")
                else
                    it
            }
        }
        // Takes the earlier channel request out of the activity's subscriptions before a new one
        // replaces it.
        getActivitySubscriptions(this).remove(requestSubscription)
        // Drops null values and any result that arrives after the activity starts finishing. It is
        // applied both before and after parsing.
        val isUsable = { value: Any? -> value != null && !isFinishing }
        val showNoChannel = { noChannel: Boolean ->
            tv_no_channel.setVisible(noChannel)
            rl_channel.setVisible(!noChannel)
        }
        val observable = HttpRequestUtil.getObservable(true, HttpRequestUtil.TYPE_DEFAULT, "loan_channel/channel_options",
            mutableMapOf("city" to city.toString())).map { BaseModel(it.toString()) }
        requestSubscription = observable.applySchedulers()
            .filter(isUsable)
            .map { it.data }
            .map { JsonParser().parse(it) }
            .map { Gson().fromJson<ArrayList<CarloanChannelInfo>>(it, object : TypeToken<ArrayList<CarloanChannelInfo>>() {}.type) }
            .filter(isUsable)
            .doOnSubscribe {
                showNoChannel(true)
                selectedChannels.clear()
            }
            .subscribe({
                // Every returned channel starts out selected, and the flags are re-applied to the
                // input rows.
                selectedChannels.addAll(it)
                refreshInputFields()
                tv_no_channel.hide()
                rl_channel.show()
                // An empty list still shows the list area. validateAndSubmit then blocks the
                // submission through the item count.
                channelAdapter.setItems(it)
            }, {
                // On error, the no-channel message replaces the list and the selection stays
                // empty.
                showNoChannel(true)
                it.printStackTrace()
            })
            .addToActivity(this)
    }

    private fun buildSubmitParams(): MutableMap<String, String> {
        val map = hashMapOf<String, String>()
        map["contact_tel"] = et_tel.text.toString()
        map["prov"] = Data.getCityProvinceID(Data.getCityID(tv_city.text as String)).toString()
        map["city"] = Data.getCityID(tv_city.text as String).toString()
        map["source"] = "android_loan"
        // Channel names are joined with commas, for example "A,B", in selection order.
        map["loan_channels"] = TextUtils.join(",", selectedChannels.map { it.channelName })
        // The code field is sent as an empty string when the EditText holds no Editable.
        map["code"] = et_code.text?.run { et_code.text.toString() } ?: ""
        map["api_request_key"] = "YOUR_API_REQUEST_KEY"
        map["app_type"] = Constant.APP_TYPE

        // The login value is "1" only when the user is logged in and the phone text equals their
        // identifier.
        if (isLoggedIn()) {
            val common_id = CurrentUser.commonId
            if (common_id == et_tel.text.toString()) {
                map["login"] = "1"
            } else {
                map["login"] = "0"
            }
        } else {
            map["login"] = "0"
        }

        // Name, ID and car fields are added only when some selected channel asks for them.
        val flags = channelFlags
        if (hasFlag(flags, "customer_name")) {
            map["customer_name"] = et_name.text.toString()
        }
        if (hasFlag(flags, "id_no")) {
            map["id_no"] = et_identify.text.toString()
        }
        if (hasFlag(flags, "model_id")) {
            map["brand"] = brandId.toString()
            map["series"] = seriesId.toString()
            map["model"] = modelId.toString()
        }

        return map
    }

    /**
     * Checks run in a fixed order: channels, model, city, ID number, name, phone, code, agreement.
     * Only the first failure is shown, and submission happens only when every check passes.
     */
    private fun validateAndSubmit() {
        if (channelAdapter.itemCount == 0) {
            showError("当前城市暂无平台支持，请切换其他城市")
            return
        }
        if (selectedChannels.isEmpty()) {
            showError("请勾选贷款平台")
            return
        }
        val flags = channelFlags
        if (hasFlag(flags, "model_id")) {
            val model = tv_car_model.text
            if (model == null || model.isEmpty()) {
                showError("请选择车辆型号")
                return
            }
        }
        val city = tv_city.text
        if (city == null || city.isEmpty()) {
            showError("请选择所在城市")
            return
        }
        if (hasFlag(flags, "id_no")) {
            val identify = et_identify.text
            if (identify == null || identify.isEmpty()) {
                showError("请输入身份证号")
                return
            }
        }
        // A present ID number must also pass AppUtils.isValidIdCard.
        if (hasFlag(flags, "id_no") && !AppUtils.isValidIdCard(et_identify.text.toString())) {
            showError("请输入正确身份证号")
            return
        }
        if (hasFlag(flags, "customer_name")) {
            val customerName = et_name.text
            if (customerName == null || customerName.isEmpty()) {
                showError("请输入您的姓名")
                return
            }
        }
        val contact = et_tel.text
        if (contact == null || contact.isEmpty()) {
            showError("请输入手机号码")
            return
        }
        if (!AppUtils.isMobilePhone(et_tel.text.toString())) {
            showError("请输入正确手机号码")
            return
        }
        // The code is required only while its row is visible, meaning the phone is not the
        // logged-in number.
        if (rl_code.visibility == View.VISIBLE) {
            val code = et_code.text
            if (code == null || code.isEmpty()) {
                showError("请输入验证码")
                return
            }
        }
        if (!tv_agreement.isChecked) {
            showError("您需要先同意并勾选《用户协议》和《信息保护声明》")
            return
        }

        submitLoanApply()
    }

    private fun submitLoanApply() {
        // The signature covers the MD5 of the JSON form of the form parameters. The default
        // request parameters are added after signing, so they are outside it.
        val paramsMap = buildSubmitParams()
        val builder = HttpClient.fromContext(this).addParams(paramsMap)
        val json = JsonUtil.mapToJson(paramsMap)
        builder.addParam("sign", SignUtil.sign(this, Md5Utils.stringMd5(json)))
            .addParams(HttpRequestUtil.buildParams(HttpRequestUtil.TYPE_DEFAULT))
            .url("loan/add_strict_car_own_loan")
            .post(object : HttpClient.HttpCallback<JsonObject>() {
                override fun onFailed(msg: String?) {
                    showError(msg)
                }

                override fun onSuccess(obj: JsonObject?) {
                    if (obj == null) {
                        onFailed("网络开小差了，请检查网络！")
                        return
                    }
                    val baseModel = BaseModel(obj.toString())
                    // is_refresh reloads the channels whether or not the status is success.
                    baseModel.data?.let { data ->
                        if (data.getBoolean("is_refresh")) {
                            reloadChannels()
                        }
                    }
                    if (!baseModel.status) {
                        if (baseModel.msg?.isNotEmpty() == true) {
                            showError(baseModel.msg)
                        }
                        return
                    }
                    EventTracker.trackSimpleEvent("车主贷款提交成功", "来源", "车主贷款页面")
                    // With a link in data, the web page opens after login. Without one, a
                    // non-cancelable success dialog is shown.
                    baseModel.data?.let { data ->
                        val url = data.getString("pingan_link")
                        if (url.isNullOrEmpty()) {
                            DialogBuilder(this@CarLoanActivity).setTitle("提交成功").setMessage("平台顾问将会尽快与您联系，请保持手机畅通。")
                                    .hideCancel().setCancelable(false).create().show()
                        } else {
                            LoginHelper.loginWith(this@CarLoanActivity) {
                                startActivity<SimpleWebViewActivity>("url" to url, "title" to "车主贷款")
                            }
                        }
                        return
                    }
                    // Runs only when a successful response has no data, in which case any server
                    // message is shown.
                    if (baseModel.msg?.isNotEmpty() == true) {
                        showError(baseModel.msg)
                        return
                    }
                }
            })
    }
}
