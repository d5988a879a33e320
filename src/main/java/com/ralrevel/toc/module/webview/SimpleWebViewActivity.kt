/*
 * Shows one web page in an activity, with either a system or an X5 engine behind a WebViewWrapper,
 * and handles the title bar, JavaScript bridges, file picking, fullscreen video and results from
 * picker screens around it. onCreate fills url, title, orientation and the bar-hiding flags from
 * saved state or the launching intent, and does this before super.onCreate runs. initData then
 * builds the buttons, applies orientation and bar visibility, creates the web view, binds its
 * listeners and loads the URL. Pages call native code through named JavaScript interfaces and
 * custom URL schemes. Native code answers by loading "javascript:" URLs, often naming the function
 * stored in jsCallback. ShareBridge's static fields are shared between the bridges and the
 * share/phone button.
 */
package com.ralrevel.toc.module.webview

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.widget.ImageButton
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.privetor.activity.GetAllCityActivity
import com.privetor.activity.GetCityActivity
import com.privetor.activity.NaviActivity
import com.privetor.activity.NewBaseActivity
import com.privetor.activity.R
import com.privetor.activity.webview.CarWebJsBridge
import com.caltevio.data.BaseInfo
import com.privetor.data.Data
import com.privetor.data.ModelInfo
import com.privetor.util.AppUtils
import com.privetor.util.EventTracker
import com.privetor.util.UiUtils
import com.privetor.util.log.DebugLog
import com.privetor.activity.CarDetailActivity
import com.ralrevel.toc.module.webview.bridge.FileChooser
import com.ralrevel.toc.module.webview.bridge.ShareBridge
import com.ralrevel.toc.module.webview.core.SysWebView
import com.ralrevel.toc.module.webview.core.WebViewWrapper
import com.ralrevel.toc.module.webview.core.X5WebView
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient

import app.ui.misc.AutoRotateListener
import app.extensions.NumberUtils

import app.event.Event

import kotlinx.android.synthetic.main.activity_simple_webview.*

import org.jetbrains.anko.sdk27.coroutines.onClick

import org.json.JSONException
import org.json.JSONObject

class SimpleWebViewActivity : NewBaseActivity(), WebViewHost {

    /**
     * Before loading, loadInitialUrl passes this through AppUtils.stripWebvPrefix and writes the
     * result back, so the stripped form is what gets saved in onSaveInstanceState.
     */
    private var url: String? = null
    private var title: String? = null
    var jsonString = ""
    /**
     * Receives every activity result whose request code is not 1001, 101, 6000 or 100.
     */
    var resultHandler = TitleRightButton(this)
    /**
     * When true, onConfigurationChanged keeps FLAG_FULLSCREEN set on returning to portrait, so the
     * status bar stays hidden.
     */
    var hiddenStatusBar = false
    private var hiddenTitleBar = false

    /**
     * Holds one of the ORIENTATION_* constants. applyOrientation acts only on LANDSCAPE and
     * SENSOR; PORTRAIT requests nothing.
     */
    private var orientation = ORIENTATION_PORTRAIT
    /**
     * Set when the X5 engine enters fullscreen video. toggleVideoView(false, …) calls it so the
     * engine knows the custom view is gone.
     */
    var x5CustomViewCallback: IX5WebChromeClient.CustomViewCallback? = null
    /**
     * The system engine's counterpart of x5CustomViewCallback; it is notified on leaving
     * fullscreen in the same way.
     */
    var customViewCallback: WebChromeClient.CustomViewCallback? = null
    /**
     * Name of a page function, set by setupCityPicker. The 101, 6000 and 100 result branches call
     * it with a JSON argument, and skip the call when it is blank.
     */
    var jsCallback: String? = null

    var webView: WebViewWrapper? = null
    private var phone: String? = null
    /**
     * When false, every back press goes to the page's AppInterface.backWebview(), and web history
     * and closing are skipped.
     */
    var jsBackEnabled = true

    /**
     * 若为true 则关闭时直接结束界面, 否则交给js处理
     */
    var finishOnClose = true

    /**
     * Set by onReceivedError and reset at the end of onPageFinished, so the error hint is kept
     * only for the load that failed.
     */
    var loadError = false

    /**
     * Set by the page through setCanNotBack. When true, back ignores web history and goes straight
     * to handleClose.
     */
    private var canNotBack = false

    /**
     * Lazy, so the listener is built on first use in applyOrientation, after the activity exists.
     */
    private val autoRotateListener: AutoRotateListener by lazy { AutoRotateListener(this) }

    override fun getLayoutId(): Int = R.layout.activity_simple_webview

    /**
     * Page JavaScript calls these methods through initWebView's interface names, on a thread that
     * is not the UI thread, which is why checkSharable moves view changes into runOnUiThread.
     */
    private inner class JsBridge {

        /**
         * Parses the page's share settings into ShareBridge's static fields. The share icon
         * appears only if the parsed title is non-empty. Malformed JSON is printed and otherwise
         * ignored, leaving the icon as it was. The script injected in onPageStarted routes a
         * page's shareSettingRegister(obj) call here as a JSON string.
         */
        @JavascriptInterface
        fun checkSharable(json: String) {
            Log.d("WebViewActivity", "share json is: $json")
            try {
                val jsonObject = JSONObject(json)
                ShareBridge.parseParams(jsonObject)
                if (AppUtils.isNotEmpty(ShareBridge.title)) {
                    runOnUiThread {
                        findViewById<ImageButton>(R.id.icon2).setImageResource(R.drawable.share_h)
                        findViewById<ImageButton>(R.id.icon2).visibility = View.VISIBLE
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        /**
         * Opens the URL in a new instance of this activity stacked over the current one. A null
         * URL gives an instance that shows the load error message.
         */
        @JavascriptInterface
        fun jump(url: String?) {
            val intent = Intent(this@SimpleWebViewActivity, SimpleWebViewActivity::class.java)
            intent.putExtra("url", url)
            startActivity(intent)
        }

        /**
         * Same behavior as jump, exposed under its own method name.
         */
        @JavascriptInterface
        fun carBaikeJmp(url: String?) {
            val intent = Intent(this@SimpleWebViewActivity, SimpleWebViewActivity::class.java)
            intent.putExtra("url", url)
            startActivity(intent)
        }

        /**
         * AppUtils.toBoolean turns the page's string into the flag that onBackPressed reads.
         */
        @JavascriptInterface
        fun setCanNotBack(canNotBackStr: String?) {
            canNotBack = AppUtils.toBoolean(canNotBackStr)
        }


        /**
         * Opens the native detail screen for the given id. The fixed "Judge" extra tells that
         * screen where it was opened from.
         */
        @JavascriptInterface
        fun seeCarDetail(id: String?) {
            val intent = Intent(this@SimpleWebViewActivity, CarDetailActivity::class.java)
            intent.putExtra("id", id)
            intent.putExtra("Judge", "car_detail_from_dealer_shop")
            startActivity(intent)
        }
    }

    /**
     * Turns icon2 into a call button when a phone number is given, and stores the tracking event,
     * key and value in ShareBridge. It clears ShareBridge.title so that the icon2 handler takes
     * the dial branch. An empty phone hides the icon.
     */
    fun setShareInfo(phone: String?, event: String?, key: String?, value: String?) {
        if (AppUtils.isNotEmpty(phone)) {
            findViewById<ImageButton>(R.id.icon2).setImageResource(R.drawable.my_icon_call)
            findViewById<ImageButton>(R.id.icon2).visibility = View.VISIBLE
            this.phone = phone
            ShareBridge.key = key
            ShareBridge.event = event
            ShareBridge.url = value ?: ""
            ShareBridge.title = ""
        } else {
            findViewById<ImageButton>(R.id.icon2).visibility = View.INVISIBLE
        }
    }

    /**
     * Reads the callback name and the optional cityInfo.city_name from the page's JSON. The
     * default city name stays when either is missing. It replaces the close icon with a city
     * label; tapping the label opens GetAllCityActivity under request code 6000, which
     * onActivityResult handles.
     */
    fun setupCityPicker(jsonString: String?) {
        var cityName = "南京"
        try {
            val jsonObject = JSONObject(jsonString)
            jsCallback = jsonObject.optString("callback")
            val optJSONObject = jsonObject.optJSONObject("cityInfo")
            if (optJSONObject != null) {
                cityName = optJSONObject.optString("city_name", "南京")
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        findViewById<ImageButton>(R.id.cha).visibility = View.GONE
        findViewById<TextView>(R.id.tv_right).text = cityName
        findViewById<TextView>(R.id.tv_right).compoundDrawablePadding = UiUtils.dipToPx(this, 6f)
        val drawable = ContextCompat.getDrawable(this, R.drawable.nav_location_black)
        drawable?.setBounds(0, 0, UiUtils.dipToPx(this, 14f), UiUtils.dipToPx(this, 18f))
        findViewById<TextView>(R.id.tv_right).setCompoundDrawables(drawable, null, null, null)
        findViewById<TextView>(R.id.tv_right).setOnClickListener {
            val intent = Intent(this@SimpleWebViewActivity, GetAllCityActivity::class.java)
            intent.putExtra("getAll", false)
            startActivityForResult(intent, 6000)
        }
    }

    /**
     * Order matters: the web view must exist before its listeners are bound, and the URL loads
     * last so the first page events reach those listeners.
     */
    override fun initData() {


        setupButtons()


        applyOrientation()

        applyTitleBarVisibility()

        initWebView()

        bindWebChromeClient()

        bindDownloadListener()

        bindWebViewClient()

        loadInitialUrl()
    }

    private fun setupButtons() {
        setTitleBar("", R.drawable.left_arrow, R.drawable.share_h)
        title?.let { setTitle(it) }

        icon1.onClick {
            onBackPressed()
        }
        icon2.visibility = View.INVISIBLE

        // Takes the share branch when ShareBridge has a title or no phone is set, and dials
        // otherwise. Example: after setShareInfo("123", …) the title is "" and a phone is set, so
        // a tap dials 123.
        icon2.onClick {
            // 分享按钮
            if (!AppUtils.isBlank(ShareBridge.title) || AppUtils.isBlank(phone)) {
                val shareBridge = ShareBridge(this@SimpleWebViewActivity, webView)
                shareBridge.onShareClicked()
            } else { // 电话按钮

                // The call is tracked only when the event, key and value set by setShareInfo are
                // all present.
                if (!AppUtils.isNullOrEmpty(ShareBridge.event) && !AppUtils.isNullOrEmpty(ShareBridge.key) && !AppUtils.isNullOrEmpty(ShareBridge.url)) {
                    EventTracker.trackSimpleEvent(ShareBridge.event, ShareBridge.key, ShareBridge.url)
                }

                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call.
                val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone"))
                startActivity(intent)
            }
        }

        // For a reload, the web view at index 0 of fl_content is hidden and the loading hint is
        // shown. onPageFinished makes the web view visible again.
        net_hint.setBadReloadClick(View.OnClickListener {
            //网络加载错误，点击刷新按钮的逻辑
            //需要隐藏标题栏时保持隐藏
            if (hiddenTitleBar) {
                header_rl.visibility = View.GONE
            }
            //重置网络提示，先隐藏webview再重新加载
            net_hint.showLoading()
            val view = fl_content.getChildAt(0)
            view?.visibility = View.GONE
            webView?.reload()
        })


        cha.setImageResource(R.drawable.nav_close)
        cha.onClick {
            handleClose()
        }
    }

    /**
     * The auto-rotate listener is enabled only while requestedOrientation is still unspecified and
     * the device can report orientation, so LANDSCAPE and SENSOR modes never enable it.
     */
    private fun applyOrientation() {
        // Set orientation
        when (orientation) {
            ORIENTATION_LANDSCAPE -> requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            ORIENTATION_SENSOR -> requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
        }

        if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED && autoRotateListener.canDetectOrientation()) {
            autoRotateListener.enable()
        } else {
            autoRotateListener.disable()
        }
    }

    private fun applyTitleBarVisibility() {
        if (hiddenStatusBar) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }

        // The bar can also be hidden by a "hiddenTitleBar=true" text in the URL. That path leaves
        // the hiddenTitleBar field unchanged.
        if (hiddenTitleBar || url?.contains("hiddenTitleBar=true") == true) {
            header_rl.visibility = View.GONE
        }
    }

    /**
     * Returns the explicit title when it is non-empty, otherwise the URL.
     */
    override fun getTitleText(): String {
        return if (AppUtils.isNotEmpty(title)) title!! else url!!
    }

    /**
     * EXTRA_X5_CORE picks the engine. The view goes in at index 0 of fl_content, which the reload
     * handler and onPageFinished rely on through getChildAt(0). The same inner JsBridge is
     * registered under five names, so pages using any of those names reach the same methods.
     */
    private fun initWebView() {
        val isX5Core = intent.getBooleanExtra(EXTRA_X5_CORE, false)
        webView = if (isX5Core) {
            X5WebView(this)
        } else {
            SysWebView(this)
        }
        webView?.getView()?.id = R.id.webview

        fl_content.addView(webView?.getView(), 0)
        webView?.addJavascriptInterface(com.ralrevel.toc.module.webview.JsBridge(this), "baseJavascript")
        val jsBridge = JsBridge()
        webView?.addJavascriptInterface(jsBridge, "shareSetting")
        webView?.addJavascriptInterface(jsBridge, "simpleBridge")
        webView?.addJavascriptInterface(jsBridge, "carBaike")
        webView?.addJavascriptInterface(jsBridge, "JSInterface")
        webView?.addJavascriptInterface(jsBridge, "carDetailJS")
        webView?.addJavascriptInterface(CarWebJsBridge(this), "hisReportJavascript")
    }

    /**
     * The web view downloads nothing itself: the URL goes to an external ACTION_VIEW handler after
     * a notice is shown. A second message appears if no activity can open it.
     */
    private fun bindDownloadListener() {
        webView?.setDownloadListener(object : WebViewWrapper.DownloadCallback {
            override fun onDownloadStart(url: String?, userAgent: String?, contentDisposition: String?, mimetype: String?, contentLength: Long) {
                showError("请使用浏览器下载")
                val uri = Uri.parse(url)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                try {
                    this@SimpleWebViewActivity.startActivity(intent)
                } catch (e: Exception) {
                    showError("未找到系统浏览器下载")
                }
            }
        })
    }

    private fun bindWebViewClient() {
        webView?.setWebViewClient(object : WebViewWrapper.WebViewClientListener {
            override fun onPageStarted(view: View?, url: String?, favicon: Bitmap?) {
                // Injected at every page start, so the shareSettingRegister helper exists before
                // page scripts call it.
                webView?.loadUrl("javascript:var Che300JSBridge={shareSettingRegister:function(a){window.shareSetting.checkSharable(JSON.stringify(a))}};")
            }

            // Returning true means the URL was handled natively and the web view does not load it.
            // Checks run in order, and tel: is matched before the catch-all for non-http schemes.
            // A URL containing "target=blank" replaces this activity with a new instance. Any
            // other non-http URL is sent to an external app; failures are swallowed and the call
            // still returns true. http and https return false and load normally.
            override fun shouldOverrideUrlLoading(view: View?, url: String?): Boolean {
                if (url == null) return false
                if (url == "che300://changeLocation") {
                    val intent = Intent()
                    intent.setClass(this@SimpleWebViewActivity, GetCityActivity::class.java)
                    startActivityForResult(intent, 6000)
                    return true
                }
                if (url.startsWith("tel:")) {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    startActivity(intent)
                    return true
                }
                if (url == "che300://open/native/homepage") {
                    val intent = Intent(this@SimpleWebViewActivity, NaviActivity::class.java)
                    startActivity(intent)
                    return true
                }
                if (url.contains("target=blank")) {
                    val intent = Intent(this@SimpleWebViewActivity, SimpleWebViewActivity::class.java)
                    intent.putExtra("url", url)
                    startActivity(intent)
                    finish()
                    return true
                }
                if (url == "che300://open/native/back_previous_page") {
                    // Posts the event first, then finishes after 500 ms through the view's
                    // handler.
                    org.greenrobot.eventbus.EventBus.getDefault().post(Event.EventType.FINISH_SELL_CAR)
                    webView?.getView()?.postDelayed({ this@SimpleWebViewActivity.finish() }, 500)
                    return true
                }
                if (!url.startsWith("http")) {
                    try {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        this@SimpleWebViewActivity.startActivity(intent)
                    } catch (e: Exception) {
                    }

                    return true
                }
                return false
            }

            // Tells the page that loading ended, if it defines AppInterface. It then shows or
            // hides the network hint according to loadError and resets the flag for the next load.
            override fun onPageFinished(view: View?, url: String?) {
                webView?.loadUrl("javascript:window.AppInterface && AppInterface.initWebViewDidFinishLoad()")
                if (loadError) {
                    net_hint.visibility = View.VISIBLE
                } else {
                    net_hint.visibility = View.GONE
                }
                val pageView = fl_content.getChildAt(0)
                pageView?.visibility = View.VISIBLE
                loadError = false
            }

            override fun onReceivedError(view: View?, errorCode: Int, description: String?, failingUrl: String?) {
                net_hint.showNetError()
                loadError = true
            }
        })
    }

    override fun loadUrl(url: String) {
        this.webView?.loadUrl(url)
    }

    private fun bindWebChromeClient() {
        webView?.setWebChromeClient(object : WebViewWrapper.WebChromeListener {
            // The bar hides at 100. Below that it is re-shown if hidden and updated.
            override fun onProgressChanged(webView: View?, i: Int) {
                if (progressBar == null) {
                    return
                }
                if (i == 100) {
                    progressBar?.visibility = View.GONE
                } else {
                    if (progressBar?.visibility == View.GONE) {
                        progressBar?.visibility = View.VISIBLE
                    }
                    progressBar?.progress = i
                }
            }

            // The page title is used only when no explicit title was given. An empty title or one
            // containing about:blank falls back to a fixed default.
            override fun onReceivedTitle(webView: View?, s: String?) {
                if (!AppUtils.isNotEmpty(title)) {
                    if (AppUtils.isNotEmpty(s) && !s!!.contains("about:blank")) {
                        this@SimpleWebViewActivity.setTitle(s)
                    } else {
                        this@SimpleWebViewActivity.setTitle("详情")
                    }
                }
            }


            // Older single-file path: clearing filePathCallbacks makes FileChooser deliver to this
            // single callback. The accept type is passed only when it is not null.
            override fun openFileChooser(valueCallback: ValueCallback<Uri>?, s: String?) {
                FileChooser.filePathCallback = valueCallback
                FileChooser.filePathCallbacks = null
                FileChooser(this@SimpleWebViewActivity).chooseFile(*listOfNotNull(s).toTypedArray())
            }

            override fun onShowFileChooser(webView: View?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: Array<String>?): Boolean {
                FileChooser.filePathCallback = null
                FileChooser.filePathCallbacks = filePathCallback
                FileChooser.cameraImageUri = null
                var acceptTypes = fileChooserParams
                if (acceptTypes != null && acceptTypes.isNotEmpty()
                        && acceptTypes[0] != null && acceptTypes[0]!!.contains(",")) {
                    acceptTypes = acceptTypes[0]!!.split(",".toRegex()).toTypedArray()
                }
                if (acceptTypes != null) {
                    FileChooser(this@SimpleWebViewActivity).chooseFile(*acceptTypes)
                }
                return true
            }


            // The system engine's fullscreen video; the callback is stored for toggleVideoView to
            // notify later.
            override fun onShowSystemCustomView(view: View?, callback: WebChromeClient.CustomViewCallback?) {
                toggleVideoView(true, view)
                customViewCallback = callback
            }

            override fun onHideCustomView() {
                toggleVideoView(false, null)
            }

            // The X5 engine's fullscreen video, handled the same way as onShowSystemCustomView.
            override fun onShowCustomView(view: View?, callback: IX5WebChromeClient.CustomViewCallback?) {
                toggleVideoView(true, view)
                x5CustomViewCallback = callback
            }
        })
    }

    /**
     * A null view on entry is ignored. Orientation flips on both entry and exit, so leaving
     * fullscreen returns to the orientation used before.
     */
    private fun toggleVideoView(visible: Boolean, view: View?) {
        if (visible) {
            if (view == null) {
                return
            }
            //Switch to full screen
            toggleScreenOrientation()
            fl_content.visibility = View.GONE
            frm_videoContainer.visibility = View.VISIBLE
            frm_videoContainer.addView(view)
        } else {
            //Back out of full screen
            x5CustomViewCallback?.onCustomViewHidden()
            customViewCallback?.onCustomViewHidden()
            frm_videoContainer.removeAllViews()
            frm_videoContainer.visibility = View.GONE
            fl_content.visibility = View.VISIBLE
            toggleScreenOrientation()
        }
    }

    /**
     * Decides from the current configuration, not from the requested value: portrait requests
     * landscape, and anything else requests portrait.
     */
    fun toggleScreenOrientation() {
        requestedOrientation =
                if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                } else {
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                }
    }

    /**
     * Does nothing while hiddenTitleBar is set. A blank title hides the bar, and a non-blank one
     * shows it again.
     */
    fun setTitle(title: String?) {
        if (hiddenTitleBar) {
            //隐藏title_bar时不需要设置title
            return
        }
        if (AppUtils.isBlank(title)) {
            //title_bar中的title为空时，隐藏掉title_bar
            header_rl.visibility = View.GONE
        } else {
            header_rl.visibility = View.VISIBLE
            super.setTitle(title)
            // The window title is not on screen: the title bar's text shows it.
            findViewById<TextView>(R.id.title).text = title
        }
    }

    /**
     * With finishOnClose false, the page's AppInterface.closeWebView() decides what closing means.
     */
    private fun handleClose() {
        if (!finishOnClose) {
            webView?.loadUrl("javascript:AppInterface.closeWebView()")
        } else {
            finish()
        }
    }

    override fun onPause() {
        super.onPause()
        webView?.onPause()
    }

    override fun onResume() {
        super.onResume()
        webView?.onResume()
    }

    /**
     * The web view is destroyed before super.onDestroy, while the activity is still intact.
     */
    override fun onDestroy() {
        webView?.onDestroy()
        autoRotateListener.disable()
        super.onDestroy()
    }

    /**
     * With the "needResultOk" extra set, every path that finishes, including target=blank and the
     * delayed finish, reports RESULT_OK.
     */
    override fun finish() {
        if (intent.getBooleanExtra("needResultOk", false)) {
            setResult(Activity.RESULT_OK, Intent())
        }
        super.finish()
    }

    /**
     * Any non-OK result, for any request code, goes to FileChooser.deliverResult(null) and ends
     * here, so a cancelled city pick takes this path too.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 取消按钮
        if (resultCode != Activity.RESULT_OK) {
            FileChooser.deliverResult(null)
            return
        }

        // 确定按钮
        when (requestCode) {
            // Camera capture: delivers the URI that FileChooser stored in cameraImageUri before
            // launching.
            1001 -> FileChooser.deliverResult(FileChooser.cameraImageUri)
            // Missing extras become 0 or null. model_id and model_name are filled only when the
            // extra is a ModelInfo. Example: brand 3, series 12, no model gives
            // {"brand_id":3,"series_id":12,"model_id":0,…}, and keys put with null values are
            // dropped by org.json.
            101 -> {
                // The return inside let leaves onActivityResult entirely.
                jsCallback.let {
                    if (AppUtils.isBlank(it)) {
                        return
                    }
                }
                val brandId = data?.getIntExtra("brandId", 0)
                val seriesId = data?.getIntExtra("seriesId", 0)
                val brandName = data?.getStringExtra("brandName")
                val seriesName = data?.getStringExtra("series_name")
                var modelId = 0
                var modelName: String? = null
                val modelInfo = data?.getSerializableExtra("modelInfo") as? BaseInfo?
                if (modelInfo is ModelInfo) {
                    modelId = modelInfo.id
                    modelName = modelInfo.name
                }

                var json: String? = null

                try {
                    val jsonObject = JSONObject()
                    jsonObject.put("brand_id", brandId)
                    jsonObject.put("series_id", seriesId)
                    jsonObject.put("model_id", modelId)
                    jsonObject.put("brand_name", brandName)
                    jsonObject.put("series_name", seriesName)
                    jsonObject.put("model_name", modelName)
                    json = jsonObject.toString()
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                // 调用js函数

                webView?.loadUrl("javascript:$jsCallback($json)")
            }

            // The label is updated before the callback check, so it changes even when the page
            // registered no callback. A blank name shows a fixed default.
            6000 -> {
                var displayName = data?.getStringExtra("cityName")
                if (AppUtils.isBlank(displayName)) {
                    displayName = "全国"
                }
                (findViewById<View>(com.caltevio.activity.R.id.tv_right) as TextView).text = displayName
                jsCallback.let {
                    if (AppUtils.isBlank(it)) {
                        return
                    }
                }
                val cityName = data?.getStringExtra("cityName")
                // attach is used as the city id and main as the province id. The province name
                // falls back to the same default when it cannot be found.
                val cityAndProvId = Data.getCityAndProvId(cityName)

                var json: String? = null
                try {
                    val jsonObject = JSONObject()
                    val cityId = NumberUtils.toInt(cityAndProvId.attach)
                    jsonObject.put("city_id", cityId)
                    jsonObject.put("prov_id", NumberUtils.toInt(cityAndProvId.main))
                    jsonObject.put("city_name", cityName)
                    jsonObject.put("prov_name", Data.getCityProvinceName(cityId) ?: "全国")

                    json = jsonObject.toString()
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                // 调用js函数
                webView?.loadUrl("javascript:$jsCallback($json)")
            }

            // Builds the same payload as the 6000 branch but leaves the title-bar label unchanged.
            100 -> {
                jsCallback.let {
                    if (AppUtils.isBlank(it)) {
                        return
                    }
                }
                val cityName = data?.getStringExtra("cityName")
                val cityAndProvId = Data.getCityAndProvId(cityName)

                var json: String? = null
                try {
                    val jsonObject = JSONObject()
                    val cityId = NumberUtils.toInt(cityAndProvId.attach)
                    jsonObject.put("city_id", cityId)
                    jsonObject.put("prov_id", NumberUtils.toInt(cityAndProvId.main))
                    jsonObject.put("city_name", cityName)
                    jsonObject.put("prov_name", Data.getCityProvinceName(cityId) ?: "全国")

                    json = jsonObject.toString()
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                // 调用js函数
                webView?.loadUrl("javascript:$jsCallback($json)")
            }
            else -> resultHandler.onActivityResult(requestCode, data)
        }
    }

    /**
     * Landscape always goes fullscreen. Portrait clears fullscreen only if the status bar is not
     * meant to stay hidden. The page is told 1 for landscape and 0 for portrait.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        when (newConfig.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> {
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                webView?.loadUrl("javascript:orientationChanged(1)")
            }
            Configuration.ORIENTATION_PORTRAIT -> {
                if (!hiddenStatusBar) {
                    //show the status bar
                    window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                }
                webView?.loadUrl("javascript:orientationChanged(0)")
            }
        }
    }


    /**
     * Saves the launch parameters so a recreated activity rebuilds itself without the intent
     * extras.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("url", url)
        outState.putString("title", title)
        outState.putString("jsonString", jsonString)
        outState.putInt("orientation", orientation)
        outState.putBoolean("hiddenTitleBar", hiddenTitleBar)
        outState.putBoolean("hiddenStatusBar", hiddenStatusBar)
    }

    /**
     * The fields are filled before super.onCreate, so they are already set when setup runs during
     * creation.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            url = savedInstanceState.getString("url")
            title = savedInstanceState.getString("title")
            jsonString = savedInstanceState.getString("jsonString") ?: ""
            orientation = savedInstanceState.getInt("orientation", ORIENTATION_PORTRAIT)
            hiddenTitleBar = savedInstanceState.getBoolean("hiddenTitleBar", false)
            hiddenStatusBar = savedInstanceState.getBoolean("hiddenStatusBar", false)
        } else {
            val extras = intent
            url = extras.getStringExtra(EXTRA_URL)
            title = extras.getStringExtra(EXTRA_TITLE)
            jsonString = extras.getStringExtra(EXTRA_JSON_STRING) ?: ""
            orientation = extras.getIntExtra(EXTRA_ORIENTATION, ORIENTATION_PORTRAIT)
            hiddenTitleBar = extras.getBooleanExtra(EXTRA_HIDDEN_TITLE_BAR, false)
            hiddenStatusBar = extras.getBooleanExtra(EXTRA_HIDDEN_STATUS_BAR, false)
        }
        super.onCreate(savedInstanceState)
    }

    private fun loadInitialUrl() {
        if (AppUtils.isNotEmpty(url)) {
            url = AppUtils.stripWebvPrefix(url!!)
            DebugLog.debug("WebView", url)
            if (url!!.startsWith("http")) {
                webView?.loadUrl(url)
            } else {
                webView?.loadUrl("file:///android_asset/$url")
            }
        } else {
            showError("网络开小差了，请检查网络！")
        }
    }

    /**
     * Tells the page that the activity is no longer visible. onRestart sends the matching start
     * notice.
     */
    override fun onStop() {
        super.onStop()
        webView?.loadUrl("javascript:AppInterface.doOnStop()")
    }

    override fun onRestart() {
        super.onRestart()
        webView?.loadUrl("javascript:AppInterface.doOnStart()")
    }

    /**
     * Precedence is the page's back override, then web history, then close. Going back in history
     * shows the close button, so the user can leave from a deep page in one tap.
     */
    override fun onBackPressed() {
        if (!jsBackEnabled) {
            webView?.loadUrl("javascript:AppInterface.backWebview()")
            return
        }
        if (!canNotBack && webView != null && webView?.canGoBack() == true) {
            cha.visibility = View.VISIBLE
            webView?.goBack()
        } else {
            handleClose()
        }
    }

    /**
     * Satisfies WebViewHost with the activity itself.
     */
    override fun getContext(): Context {
        return this
    }

    companion object {

        /**
         * Values for EXTRA_ORIENTATION and the orientation field.
         */
        const val ORIENTATION_PORTRAIT = 0
        const val ORIENTATION_LANDSCAPE = 1
        const val ORIENTATION_SENSOR = 2

        /**
         * EXTRA_URL matches the literal "url" used by the bridges and by the target=blank handler.
         */
        const val EXTRA_URL = "url"
        const val EXTRA_TITLE = "title"
        const val EXTRA_JSON_STRING = "jsonString"
        const val EXTRA_ORIENTATION = "orientation"
        const val EXTRA_HIDDEN_TITLE_BAR = "hiddenTitleBar"
        const val EXTRA_HIDDEN_STATUS_BAR = "hiddenStatusBar"
        const val EXTRA_X5_CORE = "x5Core"
    }
}
