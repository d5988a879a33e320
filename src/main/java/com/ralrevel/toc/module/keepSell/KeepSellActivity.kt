/*
 * Collects the details needed to create a guaranteed-sale pricing order: car model, first
 * registration date, mileage, body color, city and a driving-license photo, then submits them.
 * Model, date and city come back from picker activities as result streams, and the color comes
 * from a popup grid. The photo is uploaded for recognition, and the returned
 * KeepSellCheckPhotoBean is kept as shared state; submission checks the form against it. A valid
 * order opens the payment screen, and paying through it leads on to the order list. The city list
 * is fetched once in onCreate and is both the source of the default city and the input to the city
 * picker.
 */
package com.ralrevel.toc.module.keepSell

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.ScrollView
import android.widget.TextView
import app.extensions.hide
import app.extensions.isNotEmptyText
import app.extensions.add
import com.ralrevel.basic_utils.JsonUtils.genericType
import com.branerio.result.startActivity as startActivityWithResult
import app.extensions.unSubscribe
import com.google.gson.JsonObject
import com.privetor.activity.CarSelectorActivity
import com.privetor.activity.DateActivity
import com.privetor.activity.LimitedCityActivity
import com.privetor.activity.MyOrderActivity
import com.privetor.activity.NoFragmentActivity
import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.AbstractListAdapter
import com.privetor.adapter.baseAdapter.ViewHolder
import app.network.ApiClient
import com.caltevio.component.HandlerTextWatcher
import com.privetor.component.LoadingDialog
import com.privetor.data.BaseModel
import com.privetor.data.CityInfo
import com.privetor.data.Data
import com.privetor.data.DataLoader
import com.privetor.data.ModelInfo
import com.caltevio.data.keepsell.KeepSellCheckPhotoBean
import com.caltevio.data.keepsell.KeepSellOrderBean
import com.caltevio.data.keepsell.KeepSellOrderListBean
import app.net.OkHttpUtils
import app.net.HttpClient
import com.privetor.util.Analytics
import com.privetor.util.ImageUtil
import com.caltevio.util.PhotoUtil
import com.privetor.util.AppUtils
import com.privetor.util.UiUtils
import com.google.gson.Gson
import com.umeng.analytics.MobclickAgent
import java.io.File
import java.io.IOException
import java.util.Arrays
import kotlinx.android.synthetic.main.activity_keep_sell.*
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.Response
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.startActivity
import org.json.JSONObject

/**
 * Screen state lives in the fields below and in the views; the picker callbacks and the
 * recognition response update both, and sendRequest/creatOrder read from both.
 */
class KeepSellActivity : NoFragmentActivity() {
    private var brandId: Int = 0
    private var seriesId: Int = 0
    private var modelId: Int = 0
    private var minRegYear = 0//上牌时间下限
    private var maxRegYear = 0//上牌时间上限
    private var model: ModelInfo? = null
    private var popupWindow: PopupWindow? = null
    /**
     * The 13 choices shown by dropDownGridViewPicker for the body color field.
     */
    private val carColorList = ArrayList(Arrays.asList("米色", "白色", "灰色", "红色", "棕色", "蓝色", "黄色", "紫色", "黑色", "橙色", "银色", "金色", "绿色"))
    private var shdate: String? = null//上牌时间
    private var brandName: String? = null
    private var seriesName: String? = null
    private var modelName: String? = null

    /**
     * Sticky subscriber: a KeepSellOrderListBean posted before this screen registered is still
     * delivered on registration, and removing it here stops it being delivered again to later
     * subscribers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun fromOrderList(order: KeepSellOrderListBean) {
        EventBus.getDefault().removeStickyEvent(order)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_keep_sell)
        initTitleBar("保卖定价", R.drawable.left_arrow, 0)
        findViewById<View>(R.id.imgLeft).onClick { finish() }
        loadingDialog = LoadingDialog(this)
        // The caller must put a ModelInfo under "model"; the non-null cast fails otherwise. Date
        // and mileage extras are optional and only prefill their fields when non-empty.
        brandId = intent.getIntExtra("brandId", 0)
        seriesId = intent.getIntExtra("seriesId", 0)
        model = intent.getSerializableExtra("model") as ModelInfo
        brandName = intent.getStringExtra("brandName")
        seriesName = intent.getStringExtra("seriesName")
        if (isNotEmptyText(intent.getStringExtra("date"))) {
            shdate = intent.getStringExtra("date")
            spshijian.text = shdate
        }
        if (isNotEmptyText(intent.getStringExtra("mile")))
            xslicheng.setText(intent.getStringExtra("mile"))
        modelId = model!!.id
        modelName = model!!.name
        minRegYear = model!!.minRegYear
        maxRegYear = model!!.maxRegYear
        qcpinpai.text = model!!.name
        getCity()
        ll_qcpinpai.onClick {
            // Picking a new model replaces all model-derived fields. It clears the registration
            // date, because the valid year range comes from the new model.
            startActivityWithResult<CarSelectorActivity>("category" to "assess", "carSelectLevel" to 3)
                    .subscribe({
                        brandId = it.getIntExtra("brandId", 0)
                        seriesId = it.getIntExtra("seriesId", 0)
                        model = it.getSerializableExtra("modelInfo") as ModelInfo
                        brandName = it.getStringExtra("brandName")
                        seriesName = it.getStringExtra("series_name")

                        modelId = model!!.id
                        modelName = model!!.name
                        minRegYear = model!!.minRegYear
                        maxRegYear = model!!.maxRegYear

                        qcpinpai.text = model?.name
                        spshijian.text = ""
                        // Hands the new selection back to the caller under the keys the car
                        // selector uses, so the previous screen can show the same model.
                        setResult(Activity.RESULT_OK, Intent().apply {
                            putExtra("modelInfo", model)
                            putExtra("brandId", brandId)
                            putExtra("seriesId", seriesId)
                            putExtra("brandName", brandName)
                            putExtra("series_name", seriesName)
                        })
                    }, {
                        it.printStackTrace()
                    })
                    .add(this@KeepSellActivity)
        }

        ll_spshijian.onClick {
            // The date picker is bounded by the model's minRegYear/maxRegYear, so a model must be
            // chosen first.
            if (qcpinpai.text.isEmpty())
                showToast("请先选择车型")
            else {
                startActivityWithResult<DateActivity>("title" to "选择上牌时间", "minRegYear" to minRegYear, "maxRegYear" to maxRegYear)
                        .subscribe({
                            shdate = it.getStringExtra("date")
                            spshijian.text = shdate
                        }, {
                            it.printStackTrace()
                        })
                        .add(this@KeepSellActivity)
            }
        }

        ll_qccity.onClick {
            // Passes whatever cityInfos holds at click time. It is filled asynchronously by
            // getCity, so before that request returns it may be empty.
            startActivityWithResult<LimitedCityActivity>("limitedCities" to cityInfos)
                    .subscribe({
                        val cityName = it.getStringExtra("cityName")
                        qccity.text = cityName
                    }, {
                        it.printStackTrace()
                    })
                    .add(this@KeepSellActivity)
        }

        ll_color.onClick {
            dropDownGridViewPicker("选择颜色", carColorList, findViewById<View>(R.id.sp_color) as TextView)
        }

        // Shows the uploading placeholder and starts recognition. ll_photo stays visible until
        // checkPhoto succeeds, and sendRequest uses that visibility to tell whether a license has
        // been recognized.
        rl_photo.onClick {
            Analytics.onEvent("进入拍照行驶证页面", "来源", "保卖定价")
            PhotoUtil.takePhoto(this@KeepSellActivity, object : PhotoUtil.Callback {

                override fun onSuccess(file: File) {
                    iv_photo.setImageResource(R.drawable.uploading_driving_license)
                    ll_photo.visibility
                    checkPhoto(file)
                    Log.e("KeepSell", file.absolutePath)
                }

                override fun onFailed(msg: String) {
                    Log.e("KeepSell", msg)
                }

                override fun onCancel() {

                }
            })
        }

        lin_check.onClick {
            checkbox.isChecked = !checkbox.isChecked
        }
        // The agreement box starts checked; tapping the row toggles it.
        checkbox.isChecked = true

        submit.onClick {
            MobclickAgent.onEvent(this@KeepSellActivity, "baomai_tiaojian_dingjia")
            sendRequest()
        }
        tv_agreement.onClick {
            AppUtils.openLink(DataLoader.getInsuranceURL() + "/activity/sell_insurance.html", this@KeepSellActivity, "用户协议", false)
        }
        // The watcher reports to mHandler. Only MSG_DROP_LAST_CHAR messages are handled there.
        xslicheng.addTextChangedListener(HandlerTextWatcher(mHandler))
        //表示需要粘性传递,后注册的observer也会走
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)


    }

    /**
     * 发请求
     */
    private fun sendRequest() {
        // Validates the form in display order and stops at the first failure with a toast. Only
        // after all local checks pass does it compare the form with the recognized license.
        if (qcpinpai.text.isEmpty()) {
            showToast("请选择车辆型号")
            return
        }
        if (spshijian.text.isEmpty()) {
            showToast("请选择首次上牌时间")
            return
        }
        if (xslicheng.text.isEmpty()) {
            showToast("请输入行驶里程")
            return
        }
        // The mileage must parse to a value strictly between 0 and 100 and must have no decimal
        // point. For example, "150" fails the range check and "12.5" fails the dot check, while
        // "12" passes.
        val mile = AppUtils.parseFloatLimit(xslicheng.text.toString().trim())
        if (mile <= 0 || mile >= 100) {
            showToast(getString(R.string.invalid_miles))
            return
        }
        if (xslicheng.text.toString().trim().contains(".")) {
            showToast(getString(R.string.invalid_miles))
            return
        }

        if (sp_color.text.isEmpty()) {
            showToast("请选择车身颜色")
            return
        }
        // A visible ll_photo means recognition has not completed successfully.
        if (ll_photo.visibility == View.VISIBLE) {
            showToast("请上传行驶证")
            return
        }
        if (!checkbox.isChecked) {
            showToast("请同意《用户协议》")
            return
        }
        // The brand id is compared as a string, so brandId 12 must match brand_id "12". This
        // catches a model changed after the photo was recognized.
        if (brandId.toString() != checkPhotoBean.brand_id) {
            showToast("行驶证照片与已选择车辆品牌不符，请检查")
            return
        }
        // The displayed city text must equal the city name the recognition service returned for
        // the license.
        if (qccity.text != checkPhotoBean.city_name) {
            showToast("行驶证照片与车辆所在城市不符，请检查")
            return
        }
        creatOrder()
    }

    /**
     * Uses the uploading placeholder as the display option while the recognized license image
     * loads into iv_photo.
     */
    private val displayImageOptions = ImageUtil.ImageOptionsFactory.forResource(R.drawable.uploading_driving_license)
    /**
     * Empty until checkPhoto gets a successful response. creatOrder reads vin, car_no, engine_no,
     * license_pic and vehicle_usage from it.
     */
    private var checkPhotoBean = KeepSellCheckPhotoBean()

    /**
     * 识别行驶证
     */
    private fun checkPhoto(file: File) {
        loadingDialog.setMessage("正在识别，请稍候...")
        loadingDialog.showDialog()
        // Stored coordinates fall back to "0" when none were saved.
        val longitude = dataLoader.load(this@KeepSellActivity, "Longitude", "0")
        val latitude = dataLoader.load(this@KeepSellActivity, "Latitude", "0")
        // The multipart form sends the photo together with the current brand, series, model and
        // city ids. The city and province ids are derived from the displayed city name through
        // Data.
        val requestBody = MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("app_type", "android_evaluate")
                .addFormDataPart("mch_type", "che300_c2c")
                .addFormDataPart("app_version", AppUtils.getVersionName(this@KeepSellActivity))
                .addFormDataPart("license_pic", file.name, RequestBody.create(MediaType.parse("image/*"), file))
                .addFormDataPart("brand_id", brandId.toString())
                .addFormDataPart("series_id", seriesId.toString())
                .addFormDataPart("model_id", model!!.id.toString())
                .addFormDataPart("city_id", Data.getCityID(qccity.text as String).toString())
                .addFormDataPart("prov_id", Data.getCityProvinceID(Data.getCityID(qccity.text as String)).toString())
                .addFormDataPart("longitude", longitude)
                .addFormDataPart("latitude", latitude)
                .build()
        val request = OkHttpUtils.buildPostRequest(DataLoader.getServerURL() + "/api/lib/util/license/license_recognize", requestBody)
        OkHttpUtils.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Log.e("KeepSell", "error")
                runOnUiThread {
                    showToast("网络开小差了，请检查网络！")
                    loadingDialog.dismissDialog()
                }
            }

            // The body is read on the OkHttp worker thread, and all view and dialog work is posted
            // to the UI thread. The loading dialog is dismissed on every path: network failure,
            // server error, image load success and image load failure.
            override fun onResponse(call: Call, response: Response) {
                val json = response.body()!!.string()
                val model = BaseModel(json)
                runOnUiThread {
                    if (model.status) {
                        // The recognition result is kept even if loading its image fails. Only a
                        // successful image load hides ll_photo and so unlocks submission.
                        checkPhotoBean = Gson().fromJson(model.data, genericType<KeepSellCheckPhotoBean>())
                        ImageUtil.loadWithOptionsAndCallback(
                                checkPhotoBean.license_pic,
                                findViewById<View>(R.id.iv_photo) as ImageView,
                                displayImageOptions,
                                object : ImageUtil.ImageCallback {
                                    override fun onSuccess() {
                                        loadingDialog.dismissDialog()
                                        hide(ll_photo)
                                    }

                                    override fun onFailure() {
                                        loadingDialog.dismissDialog()
                                        showToast("网络开小差了，请检查网络！")
                                    }
                                })
                    } else {
                        loadingDialog.dismissDialog()
                        showToast(model.msg)
                    }
                }
            }
        })
    }


    /**
     * 创建订单
     */
    private fun creatOrder() {
        // Disabling the button blocks duplicate orders while the request is in flight. Both
        // callbacks turn it back on.
        submit.isClickable = false
        var vehicle_usage = checkPhotoBean.vehicle_usage
        // Recognition may leave the usage empty, so a fixed default is sent in that case.
        if (vehicle_usage.isEmpty()) vehicle_usage = "非营运"
        HttpClient.with(this)
                .post().url("api/inception/order_authorized/ensure_sale_pricing_order_create")
                .enableNewApi()
                .addParam("brand_id", brandId.toString())
                .addParam("series_id", seriesId.toString())
                .addParam("model_id", modelId.toString())
                .addParam("brand_name", brandName)
                .addParam("series_name", seriesName)
                .addParam("model_name", modelName)
                .addParam("city_id", Data.getCityID(qccity.text as String).toString())
                .addParam("prov_id", Data.getCityProvinceID(Data.getCityID(qccity.text as String)).toString())
                .addParam("prov_name", Data.getCityProvinceName(Data.getCityID(qccity.text as String)))
                .addParam("city_name", qccity.text as String)
                .addParam("reg_date", spshijian.text.toString())
                .addParam("mileage", xslicheng.text.toString())
                .addParam("color", sp_color.text.toString())
                .addParam("license_pic",checkPhotoBean.license_pic)
                .addParam("vin",checkPhotoBean.vin)
                .addParam("car_no",checkPhotoBean.car_no)
                .addParam("engine_no",checkPhotoBean.engine_no)
                .addParam("vehicle_usage",vehicle_usage)
                .request(object : HttpClient.HttpCallback<JsonObject>() {
                    override fun onSuccess(obj: JsonObject) {
                        submit.isClickable = true
                        val model = BaseModel(obj.toString())
                        if (model.status) {
                            val bean: KeepSellOrderBean = Gson().fromJson(model.data, genericType<KeepSellOrderBean>())
                            // "1" and "-1" open payment, "0" means an assessment is already
                            // running, and "2" opens the finished report. Any other status does
                            // nothing.
                            when (bean.status) {
                                "1", "-1" -> {
                                    Analytics.onEvent("进入保卖定价支付页", "来源", "条件补充页")
                                    // Once the payment screen returns a result, the order list
                                    // opens with the guaranteed-sale flag.
                                    startActivityWithResult<KeepSellPayActivity>(
                                            "orderId" to bean.order_id,
                                            "price" to bean.price,
                                            "model_name" to modelName!!,
                                            "city" to qccity.text.toString(),
                                            "date" to spshijian.text.toString(),
                                            "mile" to xslicheng.text.toString())
                                            .subscribe({
                                                startActivity<MyOrderActivity>("flag" to "keepSell")

                                            }, {
                                                it.printStackTrace()
                                            })
                                            .add(this@KeepSellActivity)

                                }
                                "0" -> {
                                    showToast("正在评估中，请勿重复提交")
                                }
                                "2" -> AppUtils.openLink(bean.report_url, this@KeepSellActivity, "保卖定价报告", false)
                            }
                        } else {
                            showToast(model.msg)
                        }
                    }

                    override fun onFailed(paramString: String?) {
                        submit.isClickable = true
                        showToast("似乎已经断开网络连接")
                    }
                })

    }

    /**
     * Receives messages from the HandlerTextWatcher on the mileage field.
     */
    private val mHandler = object : Handler() {
        override fun handleMessage(mess: Message) {
            when (mess.what) {
                HandlerTextWatcher.MSG_DROP_LAST_CHAR -> {
                    // The message carries the full current text. The handler drops its last
                    // character and puts the cursor at the end. For example, "123" becomes "12"
                    // with selection 2.
                    val str = mess.obj as String
                    xslicheng.setText(str.substring(0, str.length - 1))
                    xslicheng.setSelection(str.length - 1)
                }
            }
        }
    }



    /**
     * Shows a full-screen popup grid of choices and writes the chosen one into sp.
     */
    private fun dropDownGridViewPicker(title: String, list: List<String>, sp: TextView) {
        // Hides the keyboard that the mileage field may have open before the popup covers the
        // screen.
        UiUtils.hideKeyboard(sp)

        val view: View = LayoutInflater.from(this).inflate(R.layout.pop_color, null)
        view.isFocusable = true
        view.isFocusableInTouchMode = true
        view.findViewById<View>(R.id.cancel).setOnClickListener {
            popupWindow!!.dismiss()
        }
        (view.findViewById<View>(com.dranotia.toasty.R.id.title) as TextView).text = title
        // The popup is focusable and fills the screen. The transparent background lets outside
        // touches dismiss it.
        popupWindow = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true)
        popupWindow!!.isOutsideTouchable = true
        popupWindow!!.setBackgroundDrawable(ColorDrawable(0x00000000))
        val gv = view.findViewById<View>(R.id.gv_pop) as GridView
        gv.adapter = object : AbstractListAdapter<String>(this, list, R.layout.pop_car_color_item) {
            override fun convert(holder: ViewHolder, item: String) {
                val tv = holder.getView(R.id.tv_color) as TextView
                holder.setText(R.id.tv_color, item)
                // Highlights the item that equals the field's current text, so reopening the
                // picker shows the current choice.
                if (AppUtils.isNotEmpty(sp.text.toString()) && item == sp.text.toString()) {
                    tv.setTextColor(resources.getColor(R.color.orange))
                    tv.setBackgroundResource(R.drawable.radiob_new)
                } else {
                    tv.setTextColor(resources.getColor(R.color.text2))
                    tv.setBackgroundResource(R.drawable.radio_default)
                }

            }
        }

        gv.setOnItemClickListener { _, _, position, _ ->

            if (list[position] == sp.text.toString()) {
                popupWindow!!.dismiss()
            } else {
                sp.text =list[position]
                popupWindow!!.dismiss()

            }
        }

        // Anchored to the main scroll view, which only provides the window token; MATCH_PARENT
        // sizing makes it cover everything.
        popupWindow!!.showAtLocation(findViewById<View>(R.id.sv_main) as ScrollView, Gravity.BOTTOM, 0, 0)
    }


    /**
     * Filled by getCity and passed to LimitedCityActivity. It is only appended to, never cleared.
     */
    var cityInfos = arrayListOf<CityInfo>()

    /**
     * 获取地市
     */
    private fun getCity() {
        HttpClient.with(this)
                .get()
                .enableNewApi()
                .url("api/lib/util/city/list_ensure_sale_pricing_city")
                .get(object : HttpClient.HttpCallback<JsonObject>() {
                    override fun onSuccess(obj: JsonObject) {
                        try {
                            // Expected shape: code 1 marks success, and data.initial lists group
                            // keys. Each key indexes an array of {name, id, prov} in data.group,
                            // and each city is tagged with its key as initial.
                            val jsonObject = JSONObject(obj.toString())
                            val status = jsonObject.getInt("code")
                            if (status == 1) {
                                val dataJSONTreeObject = jsonObject.getJSONObject("data")
                                val cityArray = dataJSONTreeObject.getJSONArray("initial")
                                val cityGroup = dataJSONTreeObject.getJSONObject("group")
                                for (i in 0 until cityArray.length()) {
                                    val key = cityArray.getString(i)
                                    val values = cityGroup.getJSONArray(key)
                                    for (j in 0 until values.length()) {
                                        val cityJson = values.getJSONObject(j)
                                        val cityInfo = CityInfo()
                                        cityInfo.setCityName(cityJson.getString("name"))
                                        cityInfo.setId(cityJson.getInt("id"))
                                        cityInfo.setInitial(key)
                                        cityInfo.setProvinceId(cityJson.getInt("prov"))
                                        cityInfos.add(cityInfo)
                                    }
                                }
                            }

                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        // Shows the stored initCity if it is in the list and otherwise falls back
                        // to the default. For example, with initCity not in the list, each pass
                        // through the loop sets the default and none returns early. With a match,
                        // the loop returns as soon as it reaches that city.
                        if (cityInfos.isNotEmpty()) {
                            for (city in cityInfos) {
                                if (city.getCityName() == DataLoader.getInstance(applicationContext).initCity) {
                                    qccity.text = city.getCityName()
                                    return
                                } else {
                                    qccity.text = "南京"
                                }
                            }
                        } else {
                            qccity.text = "南京"
                        }

                    }

                    // A failed request also leaves the default city, so qccity always has a value
                    // for checkPhoto and creatOrder.
                    override fun onFailed(paramString: String?) {
                        super.onFailed(paramString)
                        qccity.text = "南京"
                    }
                })

    }

    override fun onDestroy() {
        super.onDestroy()
        // Undoes the registration from onCreate. unSubscribe pairs with the .add(this) calls on
        // the result subscriptions.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        unSubscribe()
    }

}
