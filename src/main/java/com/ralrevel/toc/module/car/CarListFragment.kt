package com.ralrevel.toc.module.car

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import app.extensions.loadImage
import app.net.HttpClient
import app.network.ApiClient
import com.branerio.library.RefreshLayout
import com.privetor.activity.NewSearchActivity
import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.RBAdapter
import com.privetor.data.Data
import com.privetor.data.DataLoader
import com.privetor.fragment.BaseFragment
import com.ralrevel.adv_filter.data.Condition
import com.ralrevel.adv_filter.data.toValueMap
import com.ralrevel.toc.data.car.CarInfo
import com.ralrevel.toc.module.car.request.CarListRequester
import com.privetor.activity.CarDetailActivity

/**
 * The used-car list (car/car_list) for the current city and filter conditions, page by page;
 * pull to refresh, scroll on for the next page, tap a car for its detail. Arguments: "conditions"
 * (filter conditions) or "NewCarSearchMap" (search parameters), and "type" (the host's name).
 */
class CarListFragment : BaseFragment() {
    private val conditions = ArrayList<Condition>()
    private var searchParams: Map<String, String> = emptyMap()
    private var cityName: String? = null
    private var maxPageId = ""
    private var refreshLayout: RefreshLayout? = null

    override fun createContentView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        arguments?.let { args ->
            args.getParcelableArrayList<Condition>("conditions")?.let { conditions.addAll(it) }
            @Suppress("UNCHECKED_CAST")
            (args.getSerializable("NewCarSearchMap") as? Map<String, String>)?.let { searchParams = it }
        }
        val adapter = RBAdapter<CarInfo>(requireContext())
            .setLayoutId(R.layout.item_car_list_fragment)
            .setBindListener { holder, car ->
                holder.getView<ImageView>(R.id.iv_car_list_pic).loadImage(car.picUrl)
                holder.setText2(R.id.tv_car_list_title, car.title)
                holder.setText2(R.id.tv_car_list_info, listOfNotNull(car.registerDate, car.mileAge?.let { "${it}万公里" }, car.cityName)
                    .filter { it.isNotEmpty() }.joinToString("/"))
                holder.setText2(R.id.tv_car_list_price, if (car.price.isNullOrEmpty()) "" else "${car.price}万")
                holder.itemView.setOnClickListener {
                    startActivity(Intent(requireContext(), CarDetailActivity::class.java).putExtra("id", car.id))
                }
            }
        return RefreshLayout(requireContext())
            .setAdapter(adapter)
            .setLayoutManager(LinearLayoutManager(context))
            .setEmptyText("暂无符合条件的车源")
            .setRefreshListener { load(true) }
            .setLoadMoreListener { load(false) }
            .also { refreshLayout = it }
    }

    override fun onFirstVisible() {
        refreshLayout?.swipeRefreshLayout?.isRefreshing = true
        load(true)
    }

    private fun currentCity(): String =
        cityName ?: DataLoader.getInstance(requireContext()).load(requireContext(), "HomeLeftTopCityName", "全国")

    private fun load(refresh: Boolean) {
        val ctx = context ?: return
        if (refresh) maxPageId = ""
        val params = HashMap<String, String>(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
        params.putAll(searchParams)
        params.putAll(toValueMap(conditions))
        val city = currentCity()
        if (city != "全国") {
            val cityId = Data.getCityID(city)
            params["city"] = cityId.toString()
            params["prov"] = Data.getCityProvinceID(cityId).toString()
        }
        params["max_page_id"] = maxPageId
        CarListRequester.fetchCarList(ctx, params, { result ->
            val data = result?.data
            if (!HttpClient.isSuccess(result) || data == null) {
                refreshLayout?.showLoadError()
                return@fetchCarList
            }
            maxPageId = data.maxPageId ?: ""
            val list = data.list ?: ArrayList()
            if (refresh) refreshLayout?.setData(list) else refreshLayout?.addData(list)
        }, { refreshLayout?.showLoadError() })
    }

    /** Opens the car search; its result searches this list. */
    fun openSearch() {
        startActivity(Intent(requireContext(), NewSearchActivity::class.java).putExtra("category", "buy"))
    }

    /** Shows the cars matching a search's parameters. */
    fun onSearchResult(params: Map<String, String>) {
        searchParams = params
        if (refreshLayout != null) load(true)
    }

    /** Shows the cars of [cityName]; reloads at once when [refresh]. */
    fun updateCity(cityName: String?, refresh: Boolean) {
        this.cityName = cityName
        if (refresh && refreshLayout != null) load(true)
    }

    /** Replaces the filter conditions and reloads. */
    fun setFilterConditions(newConditions: List<Condition>?) {
        conditions.clear()
        newConditions?.let { conditions.addAll(it) }
        if (refreshLayout != null) load(true)
    }
}
