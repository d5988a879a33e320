/*
 * Shows a car's market quotation and its recent deal records, using the CarBaseInfo passed in the
 * fragment arguments. onViewCreated hides the whole view when the final price is zero; otherwise
 * it fills in the price and sale counts, creates the adapter and wires clicks to the car list and
 * assess-history screens. On first visibility, loadDealRecords posts a signed request and hands
 * the parsed records to that adapter. The adapter is only called through safe calls, so records
 * arriving while it is null just update visibility. The host activity must be a CarDetailActivity,
 * because the fragment casts to it.
 */
package com.ralrevel.toc.module.cardetail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.privetor.activity.R
import com.privetor.activity.webview.MoreAssessHistoryActivity
import com.privetor.adapter.DealRecordAdapter
import com.privetor.data.BaseModel
import com.privetor.data.CarBaseInfo
import com.privetor.data.DataLoader
import com.privetor.data.DealRecord
import com.privetor.data.SubscribeInfo
import com.privetor.fragment.BaseFragment
import com.privetor.util.JsonUtil
import com.ralrevel.toc.module.car.CarListActivity
import com.ralrevel.toc.module.car_deatil.CarDetailActivity
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import ui.callback.TextViewCallback
import app.extensions.doDelay

import app.extensions.hide

import app.extensions.isNull

import app.extensions.setThrottledClickListener

import app.extensions.setVisible

import analytics.Track
import app.net.HttpClient

import app.network.HttpRequestUtil
import app.security.sign.SignUtil

import kotlinx.android.synthetic.main.fragment_market_situation.*
import org.jetbrains.anko.support.v4.startActivity

class MarketSituationFragment : BaseFragment() {

    /**
     * Null when the argument is missing or is not a CarBaseInfo; every request value then falls
     * back to "" or null.
     */
    private val baseInfo by lazy { arguments?.getSerializable("baseInfo") as? CarBaseInfo }
    private var adapter: DealRecordAdapter? = null
    private var titleCallback: TextViewCallback? = null

    /**
     * Starts empty and is replaced as a whole on each successful load; updateListVisibility reads
     * only this list.
     */
    private var dealRecords: List<DealRecord> = ArrayList()

    private fun loadDealRecords() {
        val params = HttpRequestUtil.getPublicParams()
        params["provId"] = baseInfo?.prov ?: ""
        params["cityId"] = baseInfo?.city ?: ""
        params["brandId"] = baseInfo?.brand_id ?: ""
        params["modelId"] = baseInfo?.model_id ?: ""
        params["seriesId"] = baseInfo?.series_id ?: ""
        params["regYear"] = baseInfo?.reg_year ?: ""
        params["modelYear"] = baseInfo?.modelInfo?.year?:""
        params["mile"] = baseInfo?.mile_age?:""
        // 从 register_date 提取月份，如 "2019-07" → "7"
        var regMonth = ""
        val registerDate = baseInfo?.register_date
        // For example, "2019-11" gives "11". A date shorter than seven characters leaves regMonth
        // as "".
        if (!registerDate.isNullOrEmpty() && registerDate.length >= 7) {
            val monthStr = registerDate.substring(5, 7)
            regMonth = if (monthStr.startsWith("0")) {
                registerDate.substring(6, 7)
            } else {
                registerDate.substring(5, 7)
            }
        }
        params["regMonth"] = regMonth
        // The signed text joins seven key/value pairs in a fixed order, and changing the order or
        // the keys changes the sign. mile and regMonth are sent but are not part of it.
        val signText="provId"+params["provId"]+"cityId"+params["cityId"]+"brandId"+params["brandId"]+
                "seriesId"+params["seriesId"]+"modelId"+params["modelId"]+
                "modelYear"+params["modelYear"]+"regYear"+params["regYear"]
        val encryptText = SignUtil.getEncryptText(context, signText)
        params["sign"]=encryptText
        // Added after signing, so it is not covered by the sign.
        params["app_type"] = "android"
        HttpClient.fromFragment(this).url("api/lib/util/Eval_result/getHistoryCarListSign").enableNewApi()
            .post()
            .params(params)
            .enqueue(object : HttpClient.HttpCallback<JsonObject>() {
                override fun onFailed(error: String?) {
                    error?.let { apiString -> showToast(apiString) }
                }

                override fun onSuccess(json: JsonObject?) {
                    // A null body goes through the same onFailed path, so the user sees a toast.
                    if (json.isNull()) {
                        onFailed("网络请求失败")
                        return
                    }
                    val baseData = BaseModel(json.toString())
                    // A false status or empty data reports the server's msg; if msg is null,
                    // onFailed shows nothing.
                    if (!baseData.status || baseData.data.isNullOrEmpty()) {
                        onFailed(baseData.msg)
                        return
                    }
                    adapter?.setModelId(baseInfo?.model_id)
                    val dataList = JsonUtil.getString(baseData.data, "list")
                    val itms: List<DealRecord> = Gson().fromJson(dataList, object : TypeToken<ArrayList<DealRecord>>() {}.type)
                    dealRecords = itms
                    // Visibility is updated before the adapter receives the new list.
                    updateListVisibility()
                    adapter?.setRecords(dealRecords)
                }
            })
    }

    /**
     * Values in the map may be null; the whole map is serialized with Gson and passed as the
     * single "params" extra.
     */
    private fun openMoreAssessHistory() {
        val params = HashMap<String, String?>()
        params["brandId"] = baseInfo?.brand_id
        params["seriesId"] = baseInfo?.series_id
        params["modelId"] = baseInfo?.model_id

        //注册日期
        baseInfo?.register_date?.let {
            // For example, "2019-07-15" gives regYear "2019" and regMonth "07" (the leading zero
            // is kept, unlike in loadDealRecords), and "2019-7" gives month "01". Five characters
            // or fewer sets neither key.
            if (it.length > 5) {
                params["regYear"] = it.substring(0, 4)
                if (it.length < 7) {
                    params["regMonth"] = "01"
                } else {
                    params["regMonth"] = it.substring(5, 7)
                }
            }
        }

        params["modelYear"] = baseInfo?.modelInfo?.year
        params["modelPrice"] = baseInfo?.modelInfo?.price

        params["mile"] = baseInfo?.mile_age
        params["provId"] = baseInfo?.prov

        params["cityId"] = baseInfo?.city

        params["domain"] = DataLoader.CURRENT_SERVER
        params["priceType"] = "2"

        startActivity<MoreAssessHistoryActivity>("params" to Gson().toJson(params))
    }

    /**
     * With three records, the list and "show more" are visible and the line is hidden. With zero
     * records, only the line shows.
     */
    private fun updateListVisibility() {
        ll_list.setVisible(dealRecords.isNotEmpty())
        line.setVisible(dealRecords.isEmpty())
        show_more_ll.setVisible(dealRecords.size > 2)
    }

    override fun onFirstVisible() {
        loadDealRecords()
    }

    override fun createContentView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater!!.inflate(R.layout.fragment_market_situation, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val marketQuotation = baseInfo?.marketQuotation
        val price = marketQuotation?.finalPrice ?: 0.0f
        // A missing quotation also yields 0.0 and hides the view. Returning here leaves the
        // adapter, listeners and title callback unset.
        if (price==0.0f) {
            view.hide()
            return
        }

        tv_price.text = price.toString()+"万"
        tv_model_count.text = marketQuotation?.sameModelSale.toString()+"辆"
        tv_series_count.text = marketQuotation?.sameSeriesSale.toString()+"辆"

        // Built with the current list, which is normally still empty; records arrive later through
        // setRecords.
        adapter = DealRecordAdapter(context, dealRecords)
        car_deal_ll.adapter = adapter

        // The model-count click filters by brand, series, model and province. The series click
        // below drops the model.
        ll_model_count.setThrottledClickListener {
            Track().addParam("来源", "同车型本省在售")
                    .logEvent("浏览淘车页面")
            
            startActivity<CarListActivity>("subscribeInfo" to SubscribeInfo().apply {
                brandId = baseInfo?.brand_id
                brandName = baseInfo?.brand_name
                seriesId = baseInfo?.series_id
                seriesName = baseInfo?.series_name
                modelId = baseInfo?.model_id
                modelName = baseInfo?.model_name
                provId = baseInfo?.prov
            })
        }
        ll_series_count.setThrottledClickListener {
            Track().addParam("来源", "同车系本省在售")
                    .logEvent("浏览淘车页面")

            startActivity<CarListActivity>("subscribeInfo" to SubscribeInfo().apply {
                brandId = baseInfo?.brand_id
                brandName = baseInfo?.brand_name
                seriesId = baseInfo?.series_id
                seriesName = baseInfo?.series_name
                provId = baseInfo?.prov
            })
        }

        show_more_ll.setThrottledClickListener {
            openMoreAssessHistory()
        }

        // Throws ClassCastException if the host is not a CarDetailActivity.
        titleCallback = (activity as CarDetailActivity)

        // Passes tv_title after 300 ms; the !! relies on the assignment just above.
        doDelay(300L){
            titleCallback!!.onTextViewChanged(tv_title)
        }
    }

}
