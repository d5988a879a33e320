/*
 * Shows a paged list of new cars for sale. The search map comes from the "NewCarSearchMap"
 * argument or from updateSearchMap. Each load copies it, adds the saved home city unless that is
 * "全国" (nationwide), and adds the page number before calling CarListRequester. page is the next
 * page to fetch: a refresh resets it to 1, and only a successful response moves it on. Loading
 * starts on first visibility, and later searches reload from page one.
 */
package com.ralrevel.toc.module.newCar

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import app.extensions.loadImage
import app.network.ApiClient
import com.branerio.library.RefreshLayout
import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.RBAdapter
import com.privetor.data.Data
import com.privetor.data.DataLoader
import com.privetor.data.newcar.NewCarSaleItem
import com.privetor.fragment.BaseFragment
import com.ralrevel.toc.module.car.request.CarListRequester

/**
 * New cars at floor prices (new_car/list) in the current city, page by page; "NewCarSearchMap"
 * or updateSearchMap() narrow the list to a search. A tap opens the car's detail.
 */
class NewCarListFragment : BaseFragment() {
    /**
     * These are the base request parameters; load() copies them and never changes them.
     */
    private var searchParams: Map<String, String> = emptyMap()
    /**
     * The next page to request: a refresh resets it to 1, and each success moves it up by one.
     */
    private var page = 1
    private var refreshLayout: RefreshLayout? = null

    override fun createContentView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        @Suppress("UNCHECKED_CAST")
        (arguments?.getSerializable("NewCarSearchMap") as? Map<String, String>)?.let { searchParams = it }
        val adapter = RBAdapter<NewCarSaleItem.ListInfo>(requireContext())
            .setLayoutId(R.layout.item_car_list_fragment)
            .setBindListener { holder, car ->
                holder.getView<ImageView>(R.id.iv_car_list_pic).loadImage(car.carPic)
                holder.setText(R.id.tv_car_list_title, car.modelName)
                // Null and empty parts are dropped, so a car with only a location and a time shows
                // "location/time".
                holder.setText(R.id.tv_car_list_info, listOfNotNull(car.locationInfo, car.colorInfo, car.publishTime)
                    .filter { it.isNotEmpty() }.joinToString("/"))
                // For example, a price of "9.98" shows as "9.98万".
                holder.setText(R.id.tv_car_list_price, if (car.price.isNullOrEmpty()) "" else "${car.price}万")
                holder.itemView.setOnClickListener {
                    startActivity(Intent(requireContext(), NewCarSaleDetailActivity::class.java).putExtra("car_id", car.carId))
                }
            }
        return RefreshLayout(requireContext())
            .setAdapter(adapter)
            .setLayoutManager(LinearLayoutManager(context))
            .setEmptyText("暂无符合条件的新车")
            .setRefreshListener { load(true) }
            .setLoadMoreListener { load(false) }
            .also { refreshLayout = it }
    }

    override fun onFirstVisible() {
        refreshLayout?.swipeRefreshLayout?.isRefreshing = true
        load(true)
    }

    private fun load(refresh: Boolean) {
        // Without an attached activity nothing is requested, and page stays as it was.
        val activity = activity ?: return
        if (refresh) page = 1
        val params = HashMap<String, String>(searchParams)
        val city = DataLoader.getInstance(activity).load(activity, "HomeLeftTopCityName", "全国")
        // For "全国" no city parameter is sent; any other saved name is sent as its id.
        if (city != "全国") params["city"] = Data.getCityID(city).toString()
        params["page"] = page.toString()
        // Refresh loads page 1 and sets page to 2; the next load-more asks for page 2. A failure
        // leaves page unchanged, so the same page is asked for again.
        CarListRequester.fetchNewCarList(activity, params, { _, list ->
            page++
            if (refresh) refreshLayout?.setData(list) else refreshLayout?.addData(list)
        }, { refreshLayout?.showLoadError() })
    }

    /** Narrows the list to a search's parameters and reloads it. */
    fun updateSearchMap(params: Map<String, String>) {
        searchParams = params
        // Before the view exists there is nothing to load into; onFirstVisible will then load with
        // the new parameters.
        if (refreshLayout != null) load(true)
    }
}
