/*
 * Gathers the sell-car network requests and the privacy-consent overlay. Requests go through
 * HttpClient tied to this object and report through callback classes; AddSellCarCallback calls
 * sendMail after a successful submission. District info is stored as JSON in preferences by
 * saveDistrictInfo and read back by loadDistrictInfo. inflatePrivacyView wraps a page layout with
 * an agreement dialog, registers a remove action keyed by the fragment, and observes the fragment
 * lifecycle. AgreeClickListener runs and clears those actions, and onDestroy drops the entry of a
 * destroyed page.
 */
package com.ralrevel.toc.module.sellcar

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.util.SparseArray
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import app.extensions.PrefUtil
import gson.adapter.TypeUtils
import app.extensions.toJson

import app.ui.misc.LinkSpan
import app.network.ApiClient
import app.net.HttpClient

import com.privetor.activity.AppConfig
import com.privetor.activity.R
import com.privetor.data.DataLoader
import com.privetor.data.JsonObjectInfo
import com.privetor.data.SellCarChannelInfo
import com.privetor.data.SellCarInfo
import com.privetor.data.city.CityDistInfo
import com.ralrevel.toc.data.sellcar.DistrictInfo
import com.ralrevel.toc.helper.StyledTextBuilder
import com.google.gson.Gson
import java.io.UnsupportedEncodingException
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.net.URLEncoder
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

object SellCarHelp : LifecycleObserver {

    /**
     * Once this preference is true, inflatePrivacyView returns the plain layout without the
     * dialog.
     */
    internal const val AGREE_DIALOG_KEY = "sell_car_agree_dialog"
    private val DISTRICT_INFO_KEY = "sell_car_district_info"
    /**
     * Holds the remove actions for open dialogs, keyed by fragment hashCode. A second dialog for
     * the same fragment replaces the first entry.
     */
    private val pendingCallbacks = SparseArray<() -> Unit>(2)

    /**
     * The callback receives null when the request fails, when HttpClient.isSuccess rejects the
     * result, or when the data is missing.
     */
    @JvmStatic
    fun identifyCityDistrict(initCity: String, initDis: String, callBack: (info: CityDistInfo?) -> Unit) {
        HttpClient.fromObject(this)
                .param("city_name", initCity)
                .param("dist_name", initDis)
                .path("util/city/identify_dist")
                .get(object : HttpClient.HttpCallback<JsonObjectInfo<CityDistInfo>>() {
                    override fun onSuccess(info: JsonObjectInfo<CityDistInfo>?) {
                        if (!HttpClient.isSuccess(info)) {
                            callBack.invoke(null)
                            return
                        }
                        // The run block returns from onSuccess, so null data never reaches the
                        // final invoke.
                        val cityInfo = info?.data ?: run {
                            callBack.invoke(null)
                            return
                        }
                        callBack.invoke(cityInfo)
                    }

                    override fun onFailed(msg: String?) {
                        callBack.invoke(null)
                    }
                })
    }

    /**
     * 执行并清除移除协议弹窗 View 的回调
     */
    internal fun runAndClearCallbacks() {
        (0 until pendingCallbacks.size()).forEach {
            // Every registered action runs here, so confirming in one page also removes the
            // dialogs of all other registered pages.
            pendingCallbacks.valueAt(it)?.invoke()
        }
        // Clearing after the loop means each action runs at most once.
        pendingCallbacks.clear()
    }

    /**
     * 当页面销毁时，清除该页面注册的回调
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private fun onDestroy(owner: LifecycleOwner) {
        // The key is the owner's hashCode, which matches the key that inflatePrivacyView stores,
        // because the fragment is the lifecycle owner it observes.
        pendingCallbacks.remove(owner.hashCode())
    }

    /**
     * ChannelListCallback converts the response into SellCarChannelInfo objects or null.
     */
    fun loadSellChannels(cityId: String, callBack: (List<SellCarChannelInfo>?) -> Unit) {
        HttpClient.fromObject(this)
                .param("city", cityId)
                .params(ApiClient.defaultParams())
                .path("sale_car_channel/find_by_city")
                .post(ChannelListCallback(callBack))
    }

    fun loadDistrictInfo(context: Context): DistrictInfo? {
        // Returns null when nothing has been saved under the district key.
        return PrefUtil.getString(context, DISTRICT_INFO_KEY)
                ?.let {
                    val type: Type = DistrictInfoTypeToken().type
                    // A parameterized type that TypeUtils reports as a wildcard is reduced to its
                    // raw type. Any other type goes through TypeUtils.removeWildcards before Gson
                    // parses the stored string.
                    val rawType = if (type is ParameterizedType && TypeUtils.isWildcard(type)) {
                        type.rawType
                    } else {
                        TypeUtils.removeWildcards(type)
                    }
                    Gson().fromJson<DistrictInfo>(it, rawType)
                }
    }

    /**
     * Only the default params are sent. TotalCountCallback passes the "count" field to success and
     * stays silent on an empty body.
     */
    fun loadTotalCount(success: (String?) -> Unit) {
        val params = ApiClient.defaultParams()
        HttpClient.fromObject(this)
                .params(params)
                .path("sale_car/total_count_no_banner")
                .get(TotalCountCallback(success))
    }

    /**
     * 保存区域信息
     *
     * @param context  用于Prefs
     * @param info 区域信息，传 **null** 删除区域信息
     */
    fun saveDistrictInfo(context: Context, info: DistrictInfo?) {
        // Passing null removes the stored entry, so loadDistrictInfo returns null afterwards.
        if (info == null) {
            PrefUtil.remove(context, DISTRICT_INFO_KEY)
            return
        }
        PrefUtil.putString(context, DISTRICT_INFO_KEY, info.toJson())
    }

    fun sendMail(info: SellCarInfo, tel: String) {
        // The fields are joined with <br> separators; for brand "A" and series "B", the first part
        // reads "A-B".
        var detail = String.format("帮卖需求：%s<br>地区：%s<br>联系方式：%s<br>上牌时间：%s<br>",
                "${info.brandName}-${info.seriesName}", info.cityName, tel, info.regDate)
        try {
            // The detail is percent-encoded as UTF-8. If encoding fails, the unencoded text is
            // sent instead.
            detail = URLEncoder.encode(detail, "utf-8")
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }

        val params = HashMap<String, String>()
        params["detail"] = detail
        val sellChannels = info.serverName
        params["sell_channels"] = sellChannels
        params["from"] = "che300_app"

        HttpClient.fromObject(this)
                .params(ApiClient.defaultParams())
                .params(params)
                .path("sale_car/send_mail")
                .post(SendMailCallback())
    }

    fun submitSellCar(info: SellCarInfo, tel: String, vest: Boolean,
                      verCode: String, success: (String?) -> Unit,
                      error: (msg: String?) -> Unit) {
        val map = HashMap<String, String>()
        map["city"] = info.getCityId().toString()
        map["prov_id"] = info.getProvId().toString()
        map["contact_tel"] = tel
        map["brand"] = info.getBrandId().toString()
        map["series"] = info.getSeriesId().toString()
        // Only the first four characters are kept as the year, and the month is fixed to January,
        // so "2016-08-15" becomes "2016-01". A date shorter than four characters makes substring
        // throw.
        map["reg_date"] = info.getRegDate().substring(0, 4) + "-01"
        // The vest flag selects which source channel string AppConfig supplies.
        map["source"] = AppConfig.vestChannelOf(vest)
        val sellChannels = info.getServerName()
        map["sell_channels"] = sellChannels
        map["code"] = verCode
        info.districtInfo?.let {
            // A districtId of 0 counts as no district, so the parameter is left out.
            if (it.districtId != 0) {
                map["district_id"] = it.districtId.toString()
            }
        }

        HttpClient.fromObject(this)
                .params(ApiClient.defaultParams())
                .params(map)
                .path("sale_car/add")
                .post(AddSellCarCallback(error, info, tel, success))
    }

    /**
     * Returns the plain layout when the online config turns privacy off or the user has already
     * agreed. Otherwise it returns a FrameLayout holding the layout with the dialog stacked on
     * top.
     */
    fun inflatePrivacyView(fragment: Fragment, @LayoutRes layoutId: Int): View {
        // The fragment must be attached; a null context throws here.
        val context = fragment.context!!
        val info = DataLoader.getOnlineInfo()
        if (!info.isSellCarPrivacy || PrefUtil.getBoolean(context, AGREE_DIALOG_KEY, false)) {
            return View.inflate(context, layoutId, null)
        }
        // Observing the lifecycle lets onDestroy remove this fragment's pending action.
        fragment.lifecycle.addObserver(this)
        val rootView = FrameLayout(context)
        // The page layout is attached first, so the dialog added at the end draws above it.
        View.inflate(context, layoutId, rootView)
        val dialogView = View.inflate(context, R.layout.pop_sellcar_agreement, null)
        val privacyLink = DataLoader.getServerURL() + "/h5pages/H5pages/pIPAgreement"
        val linkSpan = LinkSpan(context, privacyLink, "信息保护及免责声明")
        StyledTextBuilder("使用本服务表明您已同意")
                .appendSpan("《信息保护及免责声明》", linkSpan)
                .applyToWithLinks(dialogView.findViewById<TextView>(R.id.tv_content))
        val remove = RemoveViewAction(rootView, dialogView)
        // The key fragment.hashCode() is the same value that onDestroy removes.
        pendingCallbacks.put(fragment.hashCode(), remove)
        val checkBox = dialogView.findViewById<CheckBox>(R.id.checkbox)
        // The box starts checked, so confirming without touching it stores the agreement.
        checkBox.isChecked = true
        dialogView.findViewById<View>(R.id.tv_confirm).setOnClickListener(AgreeClickListener(checkBox, context))
        dialogView.findViewById<View>(R.id.ll_check).setOnClickListener(CheckRowClickListener(checkBox))
        rootView.addView(dialogView)
        return rootView
    }

    /**
     * A FrameLayout that centres every child whose params come from XML attributes and consumes
     * every touch that reaches it.
     */
    class InterceptTouchLayout @JvmOverloads constructor(
            context: Context,
            attrs: AttributeSet? = null,
            defStyleAttr: Int = 0
    ) : FrameLayout(context, attrs, defStyleAttr) {

        override fun generateLayoutParams(attrs: AttributeSet?): LayoutParams {
            return super.generateLayoutParams(attrs).apply {
                // CENTER is set after the parent parses the attributes, so it overrides any
                // layout_gravity given in XML.
                gravity = Gravity.CENTER
            }
        }

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouchEvent(event: MotionEvent?): Boolean {
            // Returning true claims every event, including ACTION_DOWN, so touches that no child
            // handles never reach the views underneath.
            return true
        }
    }
}
