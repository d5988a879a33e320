/*
 * Shows the result of a VIN recognition order. loadVinResult posts the order id to the backend,
 * and a successful reply goes to renderVinInfo, which stores it in vinInfo and fills the VIN text,
 * the candidate-model banner, the tag list and a paged button menu. setupBanner sets
 * selectedModel, which buildConfigTags and the config click both read. The page reloads after
 * onNewIntent, after a refresh event, and after a manual-verification message whose order id
 * matches this one. The correction popup is created in onCreate, shown in onStart and dismissed in
 * onStop, and the request callbacks toggle its hidden state.
 */
package com.ralrevel.toc.module.vin

import android.view.View
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.privetor.activity.BaseActivity
import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.GenericListAdapter
import com.privetor.adapter.binder.HolderHelper
import com.privetor.component.LoadingDialog
import com.privetor.data.DataLoader
import com.privetor.data.JsonObjectInfo
import com.privetor.data.vin.TagInfo
import com.privetor.data.vin.VinRecognizeInfo
import com.privetor.util.DialogBuilder
import com.privetor.util.EventTracker
import com.privetor.util.JsonUtil
import com.privetor.util.share.ShareUtils
import com.ralrevel.toc.component.ImageNoCycleBanner
import com.ralrevel.toc.component.PagerListView
import com.ralrevel.toc.helper.WebLinkHelper
import com.ralrevel.toc.module.vin.correct_vin.CorrectTipPopup
import com.ralrevel.toc.module.vin.correct_vin.CorrectVinActivity
import com.ralrevel.toc.module.webview.SimpleWebViewActivity
import app.net.config.ApiHost
import app.event.Event.EventType

import app.net.HttpClient
import app.network.ApiClient

import analytics.Track
import com.ralrevel.toc.helper.UrlParamUtils.appendParams

import app.extensions.choose

import app.extensions.doDelay

import app.extensions.getString

import app.extensions.hide

import app.extensions.loadImage

import app.extensions.setVisible

import app.extensions.show

import app.route.Router
import app.route.goLoginChecked

import kotlinx.android.synthetic.main.activity_vin_result.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.find
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColorResource

class VinResultActivity : BaseActivity() {
    /**
     * A getter, so the value is looked up again on each access instead of being stored once.
     */
    private val orderId
        get() = getString("order_id", "")

    /**
     * Set only by renderVinInfo; buildConfigTags and bindConfigViewData dereference it with !!, so
     * they must run after a successful render.
     */
    private var vinInfo: VinRecognizeInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vin_result)
        setTitleBar("查询结果", R.drawable.left_arrow, R.drawable.share_h)
        loadingDialog = LoadingDialog(this)
        icon1.onClick { finish() }
        loadVinResult()
        // EventBus throws if the same subscriber registers twice, hence the guard.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // The popup's click opens the correction screen with the vin extra from the current intent
        // and this order id.
        correction = CorrectTipPopup().setClickListener {
            Track().addParam("来源", "车型识别结果页")
                    .logEvent("有奖纠错按钮")
            startActivity<CorrectVinActivity>("vin" to intent.getStringExtra("vin"), "order_id" to orderId)
        }.attach(this)
    }

    /**
     * Assigned in onCreate just after loadVinResult starts the request; the callbacks, onStart and
     * onStop all rely on it.
     */
    private lateinit var correction: CorrectTipPopup

    private fun loadVinResult() {
        loadingDialog.showDialog()
        // The loading dialog shown just before this is dismissed in both callbacks.
        HttpClient.with(this).param("order_id", orderId).params(ApiClient.buildParams(ApiClient.TYPE_APP)).baseUrl(ApiHost.getHost(ApiHost.API)).post()
                .path("api/inception/order_authorized/vin_recognize_detail")
                .request(object : HttpClient.HttpCallback<JsonObjectInfo<VinRecognizeInfo>>() {
                    override fun onFailed(msg: String?) {
                        correction.setHidden(true)
                        super.onFailed(msg)
                        this@VinResultActivity.showError(msg)
                        loadingDialog.dismissDialog()
                    }

                    override fun onSuccess(info: JsonObjectInfo<VinRecognizeInfo>?) {
                        // The popup is revealed on any reply, even one isSuccess rejects, and
                        // hidden only on a transport failure.
                        correction.setHidden(false)
                        loadingDialog.dismissDialog()
                        if (!HttpClient.isSuccess(info)) {
                            this@VinResultActivity.showError(info?.msg)
                            return
                        }
                        renderVinInfo(info!!.data)
                    }
                })
    }

    private fun renderVinInfo(vin: VinRecognizeInfo) {
        this.vinInfo = vin
        // The guide only appears with two or more models: with 3 it plays for 2500 ms and is then
        // hidden; with 1 it stays hidden.
        lottie_guide.setVisible(vin.modelList.size > 1)
        if (vin.modelList.size > 1) {
            lottie_guide.playAnimation()
            doDelay(2500L) {
                lottie_guide.cancelAnimation()
                lottie_guide.hide()
            }
        }
        tv_vin!!.text = vin.vin
        // With verifyModelCount 2 the label and arrow show the count text; with 1 both are hidden,
        // though the click listener below is still attached.
        tv_model_num.setVisible(vin.verifyModelCount > 1)
        v_arrow.setVisible(vin.verifyModelCount > 1)
        if (vin.verifyModelCount > 1) {
            tv_model_num.text = "已匹配${vin.verifyModelCount}款车型"
        }
        tv_model_num.onClick {
            EventTracker.trackSimpleEvent("车型识别-配置选车", "来源", "结果页点击已匹配X款车型")
            startActivity<VinSelectModelActivity>(
                    "models" to vin.verifyModelIds,
                    "vin" to vin.vin,
                    "order_id" to orderId
            )
        }
        setupBanner(vin)
        setupMenu(vin)
        ll_config.onClick {
            // Does nothing while no model is selected.
            selectedModel?.let {
                EventTracker.trackSimpleEvent("车型识别查看车辆配置", "来源", "查询结果页")
                // For modelId 101 and a count of 1 the URL ends at modelId=101; with a count of 3
                // it also carries matchModelIds, vin and orderId.
                var url = "${DataLoader.getServerURL()}/modelConfigure/modelConfigure/for_c?modelId=${it.modelId}"
                if (vin.verifyModelCount > 1) {
                    url = "$url&matchModelIds=${vin.verifyModelIds}&vin=${vin.vin}&orderId=$orderId"
                }
                startActivity<SimpleWebViewActivity>(
                        "url" to url
                )
            }
        }
        icon2.onClick {
            Track()
                    .addParam("操作", "车型识别").logEvent("车型识别报告页分享")

            // Sharing happens only when the reply has a share block; its URL gets the city params
            // plus a fixed PRD_VERSION pair.
            vin.share?.let {
                ShareUtils.showShareDialogWithUrl(
                        this@VinResultActivity,
                        appendParams(it.url, *WebLinkHelper.buildCityParams(this@VinResultActivity), "PRD_VERSION" to "352"),
                        it.title,
                        vin.brandImg,
                        it.content
                )
            }
        }


    }

    /**
     * Follows the banner page; it starts at the first model and changes on each page swipe.
     */
    var selectedModel: VinRecognizeInfo.ModelListInfo? = null

    private fun setupBanner(vin: VinRecognizeInfo) {
        // modelList must hold at least one entry, because index 0 becomes the first selection.
        selectedModel = vin.modelList[0]
        buildConfigTags()
        no_cycle_banner.setBanner(vin)
        // The page position indexes modelList directly, so banner pages must follow the same order
        // as modelList.
        no_cycle_banner.assignPageChangeListener(object : ImageNoCycleBanner.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                selectedModel = vin.modelList[position]
                buildConfigTags()
            }
        })
    }

    /**
     * Builds the tag rows for the selected model. The accuracy row comes first, then the model
     * fields in a fixed order. Null or empty strings add no row, and the price is shown only when
     * above zero, so modelPrice 15.98 gives a row with the 万 suffix while 0 gives none. Each call
     * sets a new adapter, replacing the previous rows.
     */
    private fun buildConfigTags() {
        val dataList = ArrayList<TagInfo>()
        vinInfo!!.accuracyMsg?.let { if (it.isNotEmpty()) dataList.add(TagInfo("精准度", it)) }
        val modelInfo = selectedModel!!
        if (modelInfo.modelPrice > 0) {
            dataList.add(TagInfo("厂家指导价", "${modelInfo.modelPrice}万"))
        }
        modelInfo.carStruct?.let { if (it.isNotEmpty()) dataList.add(TagInfo("车身结构", it)) }
        modelInfo.level?.let { if (it.isNotEmpty()) dataList.add(TagInfo("级别", it)) }
        modelInfo.gearName?.let { if (it.isNotEmpty()) dataList.add(TagInfo("变速箱", it)) }
        modelInfo.engine?.let { if (it.isNotEmpty()) dataList.add(TagInfo("发动机", it)) }
        modelInfo.modelLiter?.let { if (it.isNotEmpty()) dataList.add(TagInfo("排量", it)) }
        modelInfo.dischargeStandard?.let { if (it.isNotEmpty()) dataList.add(TagInfo("排放标准", it)) }
        modelInfo.fuelType?.let { if (it.isNotEmpty()) dataList.add(TagInfo("燃油类型", it)) }
        modelInfo.marketDate?.let { if (it.isNotEmpty()) dataList.add(TagInfo("上市时间", it)) }
        modelInfo.stopMakeYear?.let { if (it.isNotEmpty()) dataList.add(TagInfo("停产年份", it)) }

        lv_result.setAdapter(GenericListAdapter<TagInfo>(this).setLayoutId(R.layout.item_car_model_result)
                .setItemBinder(this::bindConfigViewData)
                .setItemList(dataList))
    }

    /**
     * The accuracy row is recognised by its type text, so this literal must match the one in
     * buildConfigTags.
     */
    private fun bindConfigViewData(holder: HolderHelper, item: TagInfo) {
        holder.setText(R.id.tv_type, item.type)
        holder.setText(R.id.tv_value, item.value)
        val v_icon = holder.getView<View>(R.id.v_icon)
        val tv_value = holder.getView(R.id.tv_value) as TextView
        if (item.type == "精准度") {
            v_icon.show()
            // Manual verification colours the accuracy value green; otherwise the other colour is
            // used.
            if (vinInfo!!.isManual) {
                tv_value.textColorResource = R.color.green_23cd77
            } else {
                tv_value.textColorResource = R.color.yellow_ff6600
            }
        } else {
            v_icon.hide()
        }
        // The listener is set on every row's icon, but only the accuracy row shows it.
        v_icon.onClick {
            DialogBuilder(this@VinResultActivity).setTitle("精准度说明")
                    .setCancelable(false)
                    .hideCancel()
                    .setMessageGravity(Gravity.CENTER)
                    .setMessage("厂方数据：通过各厂商的车架号规则匹配\n人工校验：通过星达人工校验，得到唯一精准结果")
                    .setSureText("我知道了")
                    .create()
                    .show()
        }
    }

    /**
     * A single row of four buttons per page, with an indicator for paging.
     */
    private fun setupMenu(vin: VinRecognizeInfo) {
        find<PagerListView<VinRecognizeInfo.ButtonInfo>>(R.id.plv_menu).withRows(1)
                .withColumns(4)
                .withDatas(vin.detailButton)
                .withIndicatorRes(R.drawable.selector_use_car_service_indicator)
                .withIndicatorMargins(2F, 0F, 2F, 0F)
                .withItemLayoutRes(R.layout.item_vin_result_menu)
                .withBindViewData { item: VinRecognizeInfo.ButtonInfo, holder: PagerListView.Holder ->
                    (holder.getView(com.caltevio.activity.R.id.tv_name) as TextView).apply {
                        text = item.title
                        // choose picks the dark colour when clickable is 1 and the lighter one
                        // otherwise.
                        setTextColor(choose(item.clickable == 1,
                                ContextCompat.getColor(this@VinResultActivity, R.color.gray_333333),
                                ContextCompat.getColor(this@VinResultActivity, R.color.text4)))
                    }
                    (holder.getView(com.caltevio.activity.R.id.iv_icon) as ImageView).loadImage(item.icon)
                    // Only items whose clickable flag is 1 get a handler; the rest have it cleared
                    // to null.
                    if (item.clickable == 1) {
                        holder.itemView.setOnClickListener {
                            item.event?.oneZhugeTrack()
                            // Routes to the item's link, passing its needLogin flag to the login
                            // check.
                            val router = Router.from(this@VinResultActivity).link(item.link)
                            router.goLoginChecked(item.needLogin)
                        }
                    } else {
                        holder.itemView.setOnClickListener(null)
                    }
                }
                .refresh()
    }

    /**
     * A refresh event, such as one sent after verification, reloads the result for the current
     * order.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun fromManual(event: EventType) {
        when (event) {
            EventType.REFRESH_VIN_RESULT -> {
                //校验回来
                loadVinResult()
            }
            else -> {
            }
        }
    }

    /**
     * The popup is shown only while the screen is visible.
     */
    override fun onStart() {
        super.onStart()
        correction.show()
    }

    override fun onStop() {
        correction.dismiss()
        super.onStop()
    }

    /**
     * Pairs with the registration in onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent runs before the reload, so later reads of the intent, including the vin extra
        // used by the popup, see the new one.
        setIntent(intent)
        loadVinResult()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun receivedMsg(event: EventType) {
        when (event) {
            EventType.MESSAGE_COUNT -> {
                // Only MESSAGE_COUNT events whose value is a map are handled. Key b holds the
                // message type, and key c holds a JSON string with the order_id. The page reloads
                // only when that id is non-empty and equals this page's order id. The local name
                // hides the property, so the comparison qualifies it with this@VinResultActivity.
                val jsonData = event.value as? HashMap<*, *>
                jsonData?.let {
                    if ("C2C_VIN_MANUAL_VERIFY_SUCC" == it["b"] as String?) {
                        //人工校验回来
                        val orderId = JsonUtil.getString(it["c"] as String?, "order_id")
                        if (!orderId.isNullOrEmpty() && orderId == this@VinResultActivity.orderId) {
                            loadVinResult()
                        }
                    }
                }
            }
            else -> {
            }
        }
    }


}
