/*
 * Lets the user find a city and district by typing a keyword, shows the matches, and returns the
 * tapped one to the calling screen. Each non-empty edit of the search box calls queryCities, which
 * posts the keyword to a city and district lookup endpoint. On a good reply it refills cityList
 * and refreshes the adapter. Tapping a row puts that row's city and district into the result
 * intent and closes the screen.
 */
package com.ralrevel.toc.module.sellcar

import android.app.Activity
import android.content.Intent
import android.os.Parcelable
import android.text.Editable
import androidx.recyclerview.widget.LinearLayoutManager
import app.extensions.hide

import app.extensions.show

import com.ralrevel.basic_utils.parseInt

import app.extensions.toast

import app.network.ApiClient
import app.net.HttpClient

import com.privetor.activity.NewBaseActivity
import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.RBAdapter
import com.privetor.adapter.binder.HolderHelper
import com.privetor.adapter.binder.ItemBinder
import com.privetor.data.CityInfo
import com.privetor.data.JsonObjectInfo
import com.privetor.data.city.SellCarSearchCityInfo
import com.ralrevel.toc.data.sellcar.DistrictInfo
import com.ralrevel.toc.helper.SimpleTextWatcher
import kotlinx.android.synthetic.main.activity_sell_car_search_city.*
import org.jetbrains.anko.sdk27.coroutines.onClick

class SellCarSearchCityActivity : NewBaseActivity() {

    /**
     * The adapter is given this list, and queryCities clears and refills it before calling
     * notifyDataSetChanged.
     */
    private val cityList = arrayListOf<SellCarSearchCityInfo.ListInfo>()

    /**
     * Built lazily, so it is first created when initData assigns it to rv_list.
     */
    private val adapter by lazy {
        RBAdapter<SellCarSearchCityInfo.ListInfo>(this)
                .setLayoutId(R.layout.item_sell_car_search_city)
                .setDataList(cityList)
                .setBindListener(object : ItemBinder<SellCarSearchCityInfo.ListInfo> {
                    override fun convert(holder: HolderHelper, item: SellCarSearchCityInfo.ListInfo) {
                        holder.setText(com.branerio.imlib.R.id.tv_title, item.title)
                        holder.itemView.onClick {
                            // Hand the picked city and district back to the caller
                            val cityInfo = CityInfo()
                            cityInfo.cityName = item.cityName
                            cityInfo.id = item.cityId.parseInt()
                            cityInfo.provinceId = item.provId.parseInt()
                            val districtInfo = DistrictInfo(item.distName, item.distId.parseInt())
                            val intent = Intent().apply {
                                // The cast selects the Parcelable overload of putExtra; "cityInfo"
                                // and "districtInfo" are the keys the result is stored under.
                                putExtra("cityInfo", cityInfo as Parcelable)
                                putExtra("districtInfo", districtInfo as Parcelable)
                            }
                            setResult(Activity.RESULT_OK, intent)
                            finish()
                        }
                    }
                })
    }

    override fun getLayoutId() = R.layout.activity_sell_car_search_city

    override fun initData() {
        tv_cancel.onClick { finish() }
        // Setting empty text runs afterTextChanged with an empty keyword, which hides the delete
        // icon, the no-city label and the list.
        iv_del.onClick { et_search.setText("") }
        et_search.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                if (s == null) return
                // Trimming means text of only spaces counts as empty and sends no request.
                val keyword = s.toString().trim()
                if (keyword.isEmpty()) {
                    iv_del.hide()
                    tv_no_city.hide()
                    rv_list.hide()
                } else {
                    iv_del.show()
                    // Every change to a non-blank keyword sends one request.
                    queryCities(keyword)
                }
            }
        })
        rv_list.adapter = adapter
        rv_list.layoutManager = LinearLayoutManager(this)
    }

    private fun queryCities(keyword: String) {
        HttpClient.fromContext(this).params(ApiClient.defaultParams()).addParam("keyword", keyword).url("util/city/city_dist_query").request(object : HttpClient.HttpCallback<JsonObjectInfo<SellCarSearchCityInfo>>() {
            override fun onSuccess(jsonObjectInfo: JsonObjectInfo<SellCarSearchCityInfo>?) {
                // A reply that is not a success shows the server's msg and leaves the list and
                // labels unchanged.
                if (!HttpClient.isSuccess(jsonObjectInfo)) {
                    toast(jsonObjectInfo?.msg)
                    return
                }
                val list = jsonObjectInfo!!.data.list
                // A null or empty list shows the no-city label and hides the list without clearing
                // cityList.
                if (list.isNullOrEmpty()) {
                    tv_no_city.show()
                    rv_list.hide()
                } else {
                    cityList.clear()
                    cityList.addAll(list)
                    adapter.notifyDataSetChanged()
                    tv_no_city.hide()
                    rv_list.show()
                }
            }

            // A request failure shows its message and leaves the views unchanged.
            override fun onFailed(message: String?) {
                toast(message)
            }
        })
    }

}
