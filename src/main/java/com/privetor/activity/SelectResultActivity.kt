/*
 * Lists the car series that match filter conditions passed in by the launching screen, and opens a
 * series price page when a row is tapped. initData sets up the title bar, the list and the error
 * view's reload action. initListeners sends the conditions plus default parameters to the series
 * filter endpoint. On a usable reply, it replaces the contents of seriesList and refreshes the
 * adapter. The reload click runs initListeners again, so the request can repeat any number of
 * times.
 */
package com.privetor.activity

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import app.extensions.getColorCompat

import app.extensions.hide

import app.net.HttpClient

import app.network.ApiClient
import com.privetor.adapter.baseAdapter.RBAdapter
import com.privetor.adapter.binder.HolderHelper
import com.privetor.adapter.binder.ItemBinder
import com.privetor.component.ItemColorDecoration
import com.privetor.data.JsonObjectInfo
import com.privetor.data.SelectResultInfo
import com.privetor.util.EventTracker
import com.ralrevel.adv_filter.data.Condition
import com.ralrevel.adv_filter.data.toValueMap
import com.ralrevel.toc.helper.WebLinkHelper
import kotlinx.android.synthetic.main.activity_list_error.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk27.coroutines.onClick

class SelectResultActivity: NewBaseActivity() {

    /**
     * Read once, on first use. If the intent has no "conditions" extra, this value is null.
     */
    private val conditions by lazy {
        intent.getParcelableArrayListExtra<Condition>("conditions")
    }
    /**
     * Shared with the adapter and changed only in place, so the adapter shows new data after
     * notifyDataSetChanged.
     */
    private val seriesList = arrayListOf<SelectResultInfo.ListBean>()
    private val adapter: RBAdapter<SelectResultInfo.ListBean> by lazy {
         RBAdapter(this, seriesList, R.layout.item_select_car_result).setBindListener(object : ItemBinder<SelectResultInfo.ListBean> {
            override fun convert(holder: HolderHelper, item: SelectResultInfo.ListBean) {
                holder.setText(com.caltevio.activity.R.id.name, item.seriesName)
                // The count is followed directly by the localized suffix, with no space: a count
                // of 12 shows "12" plus that string.
                holder.setText(R.id.item, "${item.count}${resources.getString(R.string.type_car_enabled)}")
                // With lowestPrice 10 and highestPrice 15, the text ends ": 10-15万".
                holder.setText(R.id.price, resources.getString(R.string.direct_price) + ": " + item.lowestPrice + "-" + item.highestPrice + "万")
                // Each bind sets a new listener, so a recycled row opens the series it currently
                // shows.
                holder.itemView.onClick {
                    val intent = Intent()
                    intent.putExtra("series", item.seriesId.toString())
                    intent.putExtra("series_name", item.seriesName)
                    intent.putExtra("brand", item.brandId.toString())
                    intent.putExtra("brandName", item.brandName)
                    intent.putExtra("last_class_name", "HomeFragment")
                    // The intent only carries extras for the helper; no target is set on it here.
                    WebLinkHelper.openFloorPriceH5(this@SelectResultActivity, intent)
                    EventTracker.getInstance().trackSeriesPage("", item.seriesName, "新车底价-条件选车-选车结果")
                    EventTracker.trackSimpleEvent("进入本地新车底价车系页", "来源", "新车报价选车结果页")
                }
            }
        })
    }

    override fun getLayoutId() = R.layout.activity_list_error

    override fun initData() {
        setTitleBar("选车结果", R.drawable.left_arrow, 0)
        icon1.onClick { finish() }
        net_hint.setBadReloadClick(View.OnClickListener { initListeners() })
        recycle.layoutManager = LinearLayoutManager(this)
        recycle.addItemDecoration(ItemColorDecoration(dip(0.5f), getColorCompat(this, R.color.line)))
        recycle.adapter = adapter
    }


    override fun initListeners() {
        // The loading state stays up until either callback runs.
        net_hint.showLoading()
        HttpClient.fromContext(this)
                .params(toValueMap(conditions))
                .params(ApiClient.defaultParams())
                .url("util/car_model/model_filter_series_list")
                .request(object : HttpClient.HttpCallback<JsonObjectInfo<SelectResultInfo>>() {
                    override fun onSuccess(info: JsonObjectInfo<SelectResultInfo>?) {
                        net_hint.hide()
                        // A failed reply keeps the old rows and shows no error, because the hint
                        // is already hidden.
                        if (!HttpClient.isSuccess(info)) {
                            return
                        }
                        val list = info!!.data.list
                        // A null list also leaves the current rows unchanged.
                        list ?: return
                        // The no-match message appears, but any rows from an earlier request stay
                        // in the list.
                        if (list.isEmpty()) {
                            showError("无符合条件车型")
                            return
                        }
                        // Clearing and refilling the list in place keeps the adapter's reference
                        // to seriesList valid.
                        seriesList.clear()
                        seriesList.addAll(list)
                        adapter.notifyDataSetChanged()
                    }

                    override fun onFailed(s: String?) {
                        net_hint.showError()
                    }
                })
    }
}
