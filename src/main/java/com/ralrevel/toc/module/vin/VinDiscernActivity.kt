/*
 * Runs a screen where the user types or scans a 17-character VIN, sees live feedback in a tip
 * line, and submits it for a paid vehicle-model lookup. Each text change goes through the format
 * watcher; a full 17-character entry triggers queryVinBrand, which writes the brand or a server
 * message into tv_tip. Submitting runs checks against tv_tip's text and the agreement checkbox,
 * then login, then checkVin. checkVin then hands the server result to handleVinInfo, which creates
 * an order, opens VinPayActivity or passes the order to VinModelFlow. vinDiscernInfo caches the
 * last check result and is cleared at several points so stale orders are not reused.
 */
package com.ralrevel.toc.module.vin

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.extensions.add as addToActivity


import app.extensions.choose

import app.extensions.isEmptyText

import app.extensions.loadImage

import app.extensions.toast

import app.extensions.unSubscribe as unSubscribeActivity

import app.net.HttpClient

import app.network.ApiClient
import app.route.Router
import app.route.goLoginCheckedWith

import analytics.Track
import com.privetor.activity.MyOrderActivity
import com.privetor.activity.NoFragmentActivity
import com.privetor.activity.R
import com.privetor.component.LoadingDialog
import com.privetor.component.VinEditText
import com.privetor.data.BaseModel
import com.privetor.data.DataLoader
import com.privetor.data.VinInfo
import com.privetor.data.mycar.MyCarVinInfo
import com.privetor.data.vin.VinDiscernInfo
import com.privetor.util.EventTracker
import com.privetor.util.JsonUtil
import com.privetor.util.UiUtils
import com.privetor.util.VinClipboardHelper
import com.privetor.util.VinKeyboard
import com.ralrevel.toc.helper.BannerLoader
import com.ralrevel.toc.helper.LoginCallback
import com.ralrevel.toc.helper.LoginHelper
import com.ralrevel.toc.helper.SimpleTextWatcher
import com.ralrevel.toc.helper.VinErrorPicPreview
import com.ralrevel.toc.helper.VinLicenseHelper
import com.ralrevel.toc.module.myCar.VinChecker
import com.ralrevel.toc.module.orc.ScanTipsView
import com.ralrevel.toc.module.orc.VinOcrHelper
import com.ralrevel.toc.module.webview.SimpleWebViewActivity
import com.branerio.result.QQResult
import com.google.gson.Gson
import com.google.gson.JsonObject
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity
import rx.Observer
import rx.functions.Action1

/**
 * Every screen element is looked up with findViewById at the moment it is needed; no view
 * references are kept as fields.
 */
class VinDiscernActivity : NoFragmentActivity() {
    /**
     * Bound to iv_head, the same ImageView the banner loads into, so a scanned photo temporarily
     * covers the banner until scheduleDismiss is called.
     */
    private val vinErrorPicPreview by lazy {
        VinErrorPicPreview(findViewById<ImageView>(R.id.iv_head))
    }
    /**
     * Read lazily from the launching intent and defaults to false, so the scanner only opens on
     * launch when the caller asks for it.
     */
    private val openCamera by lazy { intent.getBooleanExtra("openCamera", false) }
    private var vinInputHelper: VinKeyboard? = null
    /**
     * Filled by queryVinBrand; only brand_name is read, to show in the tip.
     */
    private var myCarVinInfo: MyCarVinInfo? = null
    /**
     * Shared by the text and icon of the "where is the VIN" hint, so both open the same web page.
     */
    private val whereVinClickListener = View.OnClickListener {
        val url = DataLoader.getServerURL() + "/h5pages/H5pages/where_vin"
        startActivity<SimpleWebViewActivity>("url" to url)
    }
    /**
     * Last result from checkVin. When set, checkVin reuses it without a request; it is cleared on
     * a new 17-character entry, on entry to handleVinInfo, after a payment result and when the
     * user was not already logged in.
     */
    var vinDiscernInfo: VinDiscernInfo? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vin_discern)
        if (openCamera) startVinScan(true)
        vinInputHelper = VinKeyboard(this, findViewById<VinEditText>(R.id.et_vin))
        loadingDialog = LoadingDialog(this)
        findViewById<ScanTipsView>(R.id.scan_tips).attach(this)
        findViewById<TextView>(R.id.tv_title).text = "车型识别"
        findViewById<TextView>(R.id.right).text = "查询记录"

        // The middle span is coloured and sized by UiUtils.buildColoredText, while the surrounding
        // text keeps the view's default style.
        val b = SpannableStringBuilder().apply {
            append("一次查询=成功避免")
            append(UiUtils.buildColoredText("3万元", -39424, 20))
            append("的损失")
        }
        findViewById<TextView>(R.id.append_text).text = b

        // tv_tip is both a display and state: the submit handler inspects its text before allowing
        // a query.
        findViewById<TextView>(R.id.tv_tip).text = ""

        // bindViews also puts the intent's "vin" extra into the field, which runs the watcher; a
        // 17-character extra therefore starts a brand lookup during onCreate.
        bindViews()
        VinLicenseHelper.clearVinData()
    }


    override fun onDestroy() {
        // Drops the subscriptions registered with addToActivity (pay and order-list results)
        // before the activity is torn down.
        unSubscribeActivity()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        findViewById<VinEditText>(R.id.et_vin).clearFocus()
    }


    override fun onStart() {
        super.onStart()
        // Runs on every start, so a VIN copied in another app can be placed into the field, which
        // in turn runs the watcher; the banner is also reloaded each time.
        VinClipboardHelper.checkClipboardForVin(findViewById<VinEditText>(R.id.et_vin), this)
        loadBanner()
    }

    private fun checkVin(vin: String) {
        // A cached result skips the request, and handleVinInfo clears the cache immediately, so
        // only the next call after a fresh result is served from memory.
        if (vinDiscernInfo != null) {
            handleVinInfo(vinDiscernInfo!!)
            return
        }
        loadingDialog.showDialog()
        // POSTs the VIN together with the common app parameters from ApiClient.buildParams.
        HttpClient.fromContext(this)
                .param("vin", vin)
                .params(ApiClient.buildParams(ApiClient.TYPE_APP))
                .post()
                .url("api/inception/order_authorized/check_vin")
                .execute(object : HttpClient.HttpCallback<JsonObject>() {
                    override fun onFailed(msg: String?) {
                        showError("似乎已经断开网络连接")
                        findViewById<TextView>(R.id.tv_tip).text = "似乎已经断开网络连接"
                        loadingDialog.dismissDialog()
                    }

                    override fun onSuccess(result: JsonObject) {
                        val model = BaseModel(result.toString())
                        // On status true the data is parsed and cached before routing; on false
                        // the server's msg is shown both as an error and in the tip.
                        if (model.status) {
                            findViewById<TextView>(R.id.tv_tip).text = "此车架号可查询"
                            vinDiscernInfo = Gson().fromJson(model.data, VinDiscernInfo::class.java)
                            handleVinInfo(vinDiscernInfo!!)
                        } else {
                            val message = model.msg
                            findViewById<TextView>(R.id.tv_tip).text = message
                            showError(message)
                        }
                        // Dismissed in both branches; in the failure callback it is dismissed
                        // separately.
                        loadingDialog.dismissDialog()
                    }
                })
    }

    private fun createVinOrder(vin: String) {
        // The submit button stays unclickable while the order request is in flight and is
        // re-enabled in both callbacks, so repeated taps cannot create duplicate orders.
        findViewById<TextView>(R.id.sell_submit).isClickable = false
        loadingDialog.showDialog()
        HttpClient.fromContext(this)
                .param("vin", vin)
                .params(ApiClient.buildParams(ApiClient.TYPE_APP))
                .post()
                .url("api/inception/order_authorized/vin_order_create")
                .execute(object : HttpClient.HttpCallback<JsonObject>() {
                    override fun onFailed(msg: String?) {
                        findViewById<TextView>(R.id.sell_submit).isClickable = true
                        showError("似乎已经断开网络连接")
                        loadingDialog.dismissDialog()
                    }

                    override fun onSuccess(result: JsonObject) {
                        findViewById<TextView>(R.id.sell_submit).isClickable = true
                        val model = BaseModel(result.toString())
                        if (model.status) {
                            EventTracker.trackSimpleEvent("进入车型识别支付页", "来源", "车型识别页面")
                            // order_id, vin and price come from the creation response; the pay
                            // screen's result goes to payResult, and addToActivity ties the
                            // subscription to this activity's lifetime.
                            QQResult.with(this@VinDiscernActivity)
                                .startWithPairs(Intent(this@VinDiscernActivity, VinPayActivity::class.java)
                                        , "orderId" to JsonUtil.getString(model.data, "order_id")
                                        , "vin" to JsonUtil.getString(model.data, "vin")
                                        , "price" to JsonUtil.getString(model.data, "price"))
                                .subscribe(payResult).addToActivity(this@VinDiscernActivity)

                            vinErrorPicPreview.scheduleDismiss()
                        } else {
                            showError(model.msg)
                        }
                        loadingDialog.dismissDialog()
                    }
                })

    }
    /**
     * Shared by both routes into VinPayActivity. onNext clears the cache so the next submit
     * queries the server again, then passes the returned order_id and vin to
     * VinModelFlow.recognizeVin; errors are only printed and completion is ignored.
     */
    val payResult: Observer<Intent> by lazy {
        object : Observer<Intent> {
            override fun onNext(resultIntent: Intent) {
                vinDiscernInfo = null
                val orderId = resultIntent.getStringExtra("order_id")
                val vin = resultIntent.getStringExtra("vin")
                VinModelFlow.recognizeVin(orderId, vin, this@VinDiscernActivity, loadingDialog)
            }

            override fun onError(e: Throwable?) {
                e?.printStackTrace()
            }

            override fun onCompleted() {
            }

        }
    }

    private fun startMyOrderActivity() {
        // fromDj defaults to 0 when absent and is forwarded unchanged; when the order list returns
        // a result this screen finishes.
        val fromDj = intent.getIntExtra("fromDj", 0)
        QQResult.with(this)
                .startWithPairs(Intent(this, MyOrderActivity::class.java), "flag" to "1", "fromDj" to fromDj)
                .subscribe(Action1<Intent>{ this.finish() }, Action1<Throwable> { it.printStackTrace() })
                .addToActivity(this)

    }


    /**
     * Hides the scan tips and logs the event before asking VinOcrHelper for permissions and
     * scanning; the callbacks drive the loading dialog and the preview picture.
     */
    private fun startVinScan(isAuto: Boolean = false) {
        findViewById<ScanTipsView>(R.id.scan_tips).hide()
        Track().addParam("来源", "车型识别")
                .logEvent("车架号统一识别页-扫车架号")
        VinOcrHelper.requestPermissionsAndScan(this, "1", "scanVin", object : VinOcrHelper.ScanCallback {
            override fun start() {
                loadingDialog.setMessage("正在识别，请稍候...")
                loadingDialog.showDialog()
            }

            override fun onVinRecognized(vinInfo: VinInfo) {
                // Setting the text runs the format watcher, so a recognised 17-character VIN
                // starts the brand lookup automatically.
                findViewById<VinEditText>(R.id.et_vin).setText(vinInfo.vin)
                loadingDialog.dismissDialog()
                vinErrorPicPreview.showPic(vinInfo.file?.absolutePath)
            }

            override fun onRecognizeError(message: String, filePath: String, qiniuPath: String) {
                loadingDialog.dismissDialog()
                showError(message)
                // On failure the captured photo is still shown, using the local filePath rather
                // than the uploaded path.
                vinErrorPicPreview.showPic(filePath)
            }
        })
    }

    private fun bindVinInput() {
        findViewById<ImageView>(R.id.iv_vin).onClick{
            startVinScan()
        }

        findViewById<VinEditText>(R.id.et_vin).addFormatWatcher(
                VinEditText.FormatWatcher(findViewById<VinEditText>(R.id.et_vin), object : SimpleTextWatcher() {
                    override fun afterTextChanged(s: Editable?) {
                        if (s == null) return

                        // The delete icon is hidden while the field is empty.
                        findViewById<ImageView>(R.id.vin_del).visibility = choose(s.length == 0, View.GONE, View.VISIBLE)
                        // Example: 12 characters shows "已输入12位，还差5位"; at 17 the cache is cleared
                        // and the brand lookup replaces the tip; an empty field blanks the tip.
                        if(s.length == 17){
                            vinDiscernInfo = null
                            findViewById<TextView>(R.id.tv_tip).text = "正在查询中，请稍候..."
                            queryVinBrand(s.toString())
                        } else if (s.isNotEmpty()){
                            findViewById<TextView>(R.id.tv_tip).text = "已输入${s.length}位，还差${17 - s.length}位"
                        }else {
                            findViewById<TextView>(R.id.tv_tip).text = ""
                        }
                    }

                }))

        findViewById<ImageView>(R.id.vin_del).onClick {
            findViewById<VinEditText>(R.id.et_vin).setText("")
        }
        // Runs after the watcher is attached so the initial value goes through the same tip and
        // lookup handling; a missing extra leaves the field empty.
        findViewById<VinEditText>(R.id.et_vin).setText(intent.getStringExtra("vin"))

    }

    private fun bindViews() {
        findViewById<ImageButton>(R.id.icon1).onClick {
            finish()
        }

        findViewById<TextView>(R.id.right).onClick {
            // The order list opens only after loginWith reports a logged-in user.
            LoginHelper.loginWith(this@VinDiscernActivity){
                startMyOrderActivity()
            }
        }

        bindVinInput()

        findViewById<TextView>(R.id.tv_agreement).onClick {
            startActivity<SimpleWebViewActivity>("url" to  "${DataLoader.getAggrementURL()}/activity/distinguish_agreement.html")
        }
        // Tapping the whole row toggles the checkbox, not just the box itself.
        findViewById<LinearLayout>(R.id.lin_check).onClick {
            findViewById<CheckBox>(R.id.checkbox).isChecked = !findViewById<CheckBox>(R.id.checkbox).isChecked
        }

        findViewById<TextView>(R.id.maintain_tv).setOnClickListener(whereVinClickListener)
        findViewById<ImageView>(R.id.maintain).setOnClickListener(whereVinClickListener)

        findViewById<TextView>(R.id.tv_example).onClick {
            startActivity<SimpleWebViewActivity>("url" to DataLoader.getServerURL() + "/h5pages/H5pages/vinReportSharePage?order_id=example")
        }
        findViewById<TextView>(R.id.sell_submit).onClick {
            EventTracker.trackSimpleEvent("车型识别立即查询", "来源", "车型识别页面")
            val vin = findViewById<VinEditText>(R.id.et_vin)
            // Each branch fires when its condition evaluates to false
            when (false) {
                (vin.vin.length == 17 && !findViewById<TextView>(R.id.tv_tip).text.contains("正确")) -> {
                    showError("请输入正确的车架号")
                    return@onClick
                }
                (!findViewById<TextView>(R.id.tv_tip).text.contains("网络")) -> {
                    showError(findViewById<TextView>(R.id.tv_tip).text.toString())
                    return@onClick
                }
                (findViewById<CheckBox>(R.id.checkbox).isChecked) -> {
                    showError("请同意《用户协议》")
                    return@onClick
                }
                else -> {}
            }

            LoginHelper.loginWithListener(this@VinDiscernActivity, object : LoginCallback() {
                override fun isLogin() {
                    // lastLoginState false drops the cached result, so checkVin always asks the
                    // server after a login made during this tap.
                    if (!lastLoginState) {
                        vinDiscernInfo = null
                    }
                    // The VIN is read from the field when login completes, not when the button was
                    // tapped.
                    checkVin(findViewById<VinEditText>(R.id.et_vin).vin)
                }
            })
        }
    }


    /**
     * Requests only the vin_query_top position; an empty or missing list leaves the header
     * untouched.
     */
    private fun loadBanner() {
        val params = HashMap<String, String>()
        params["position"] = "vin_query_top"
        BannerLoader.loadBanners(this, params, { banner ->
            banner.vin_query_top?.takeIf { !it.isEmpty() }?.let {
                // Only the first banner is used.
                val bannerInfo = it[0]
                findViewById<ImageView>(R.id.iv_head).loadImage(bannerInfo.image_url)
                // A click handler is attached only when the banner has a link; need_login equal to
                // 1 makes the router require login, and the event value is passed only when it is
                // non-null.
                if (!bannerInfo.link.isEmptyText()) {
                    findViewById<ImageView>(R.id.iv_head).onClick {
                        if (bannerInfo.event != null) {
                            bannerInfo.event.oneZhugeTrack()
                        }
                        Router.from(this@VinDiscernActivity).url(bannerInfo.link)
                                .goLoginCheckedWith(bannerInfo.need_login == 1
                                        , (bannerInfo.event?.value == null).choose(null, bannerInfo.event?.value))
                    }
                }
            }
        })

    }

    /**
     * Asks VinChecker for the brand of a complete VIN and writes the brand name, the server
     * message or a disconnect message into tv_tip, which the submit checks later read.
     */
    private fun queryVinBrand(vin: String) {

        VinChecker.checkVin(vin, object : HttpClient.HttpCallback<JsonObject>() {
            override fun onFailed(msg: String?) {
                findViewById<TextView>(R.id.tv_tip).text = "似乎已经断开网络链接"
            }

            override fun onSuccess(jb: JsonObject?) {
                val model = BaseModel(jb.toString())
                if (model.status) {
                    myCarVinInfo = Gson().fromJson(model.data, MyCarVinInfo::class.java)
                    findViewById<TextView>(R.id.tv_tip).text = myCarVinInfo?.brand_name
                } else {
                    findViewById<TextView>(R.id.tv_tip).text = model.msg
                }

            }


        })
    }

    /**
     * Without an order id a new order is created; otherwise the order status decides the next step.
     */
    private fun handleVinInfo(discernInfo: VinDiscernInfo) {
        // Clearing here means each fetched result is routed once; a later submit goes back to the
        // server.
        vinDiscernInfo = null
        when {
            // No order yet, so one is created for this VIN.
            discernInfo.order_id.isEmptyText() -> {
                createVinOrder(discernInfo.vin)
            }
            else -> {
                when (discernInfo.status) {
                    "-1", "-2" -> {
                        createVinOrder(discernInfo.vin)
                    }
                    "1" -> {
                        EventTracker.trackSimpleEvent("进入车型识别支付页", "来源", "车型识别页面")
                        QQResult.with(this)
                                .startWithPairs(Intent(this, VinPayActivity::class.java)
                                        , "orderId" to discernInfo.order_id
                                        , "vin" to discernInfo.vin
                                        , "price" to discernInfo.price)
                                .subscribe(payResult).addToActivity(this)

                    }
                    "2" -> {
                        // Status "2" goes straight to VinModelFlow.recognizeVin without payment.
                        VinModelFlow.recognizeVin(discernInfo.order_id, discernInfo.vin, this, loadingDialog)
                    }
                    "3" -> {
                        // Only status "3" passes discernInfo.info along to the flow.
                        VinModelFlow.recognizeVinDetail(discernInfo.order_id, discernInfo.vin, discernInfo.info, this, loadingDialog)
                    }
                    else -> {
                        // Any other status only shows a toast, though the preview is still
                        // scheduled to close below.
                        this.toast("查询失败")
                    }
                }
                // Reached for every status once an order id exists, so the scanned photo is
                // dismissed whichever route was taken.
                vinErrorPicPreview.scheduleDismiss()
            }
        }

    }
}
