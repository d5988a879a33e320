/*
 * Shows a paged, pull-to-refresh list of cars from the util/direct_inspect_car/list endpoint,
 * filtered by brand, series, model and source values read from the launching intent. onCreate
 * fills queryParams once, and initList then wires the adapter and the RefreshLayout. Both the
 * refresh and the load-more callbacks call loadList, which sends queryParams plus the current page
 * and passes the result to the layout. Tapping a row opens its url in SimpleWebViewActivity.
 * listPager is shared state: a refresh resets it, and only a successful response advances it.
 */
package com.ralrevel.toc.module.Direct

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.privetor.activity.NoFragmentActivity
import com.privetor.activity.R
import com.ralrevel.toc.module.webview.SimpleWebViewActivity
import com.privetor.adapter.binder.ItemBinder
import com.privetor.adapter.binder.HolderHelper
import com.privetor.adapter.baseAdapter.GenericListAdapter
import app.net.HttpClient
import com.privetor.component.refresh.RefreshHeaderView
import com.privetor.component.refresh.RefreshLayout
import com.branerio.library.callback.LoadMoreListener
import com.branerio.library.callback.RefreshListener
import app.net.config.ApiHost
import com.privetor.data.JsonArrayInfo
import com.privetor.data.direct.DirectListBean
import com.privetor.util.ImageUtil
import app.extensions.getStringExtraOf
import app.extensions.isEmptyText
import org.jetbrains.anko.find
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.startActivity

class DirectCardActivity : NoFragmentActivity() {
    /**
     * Filter values sent with every request; set once in onCreate and not changed afterwards.
     */
    private val queryParams = HashMap<String, String>()
    // next page to request
    private var listPager = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_direct_card)
        val pageTitle = getStringExtraOf(this, "title", "专场")
        initTitleBar(pageTitle, R.drawable.left_arrow, 0)
        find<View>(R.id.icon1).onClick {
            finish()
        }

        // Missing ids default to "0" and the source defaults to an empty string, so all four keys
        // are always present in each request.
        queryParams["brand_id"] = getStringExtraOf(this, "brand_id", "0")
        queryParams["series_id"] = getStringExtraOf(this, "series_id", "0")
        queryParams["model_id"] = getStringExtraOf(this, "model_id", "0")
        queryParams["car_source"] = getStringExtraOf(this, "car_source", "")

        initList()
    }

    private fun initList() {
        val sbAdapter = GenericListAdapter<Any>(this)
                .setLayoutId(R.layout.direct_list_item)
                .setItemBinder(object : ItemBinder<Any> {
                    override fun convert(holder: HolderHelper?, item: Any?) {
                        // Every item is cast to DirectListBean, so any other item type in the list
                        // would throw a ClassCastException here.
                        bindItem(holder!!, item as DirectListBean)
                    }

                    private fun bindItem(holder: HolderHelper, item: DirectListBean) {
                        ImageUtil.loadWithOptions(item.pic_url, holder.getView(R.id.iv_favorite) as ImageView?, ImageUtil.ImageOptionsFactory.forResource(R.drawable.image_replace))
                        holder.setText(R.id.tv_car, item.title)
                        // Joins registration date, mileage and city with slashes; for example,
                        // reg_date "2019", mile_age "3.5" and city_name "X" give
                        // "2019上牌/3.5万公里/X".
                        holder.setText(R.id.tv_info, item.reg_date + "上牌/" + item.mile_age + "万公里/" + item.city_name)
                        holder.setText(R.id.date, item.post_time)
                        holder.setText(R.id.tv_price, item.price + "万")
                        holder.itemView.onClick {
                            startActivity<SimpleWebViewActivity>("url" to item.url)
                        }
                    }
                })
        // The trailing triggerRefresh starts the first load through onRefresh, which is
        // loadList(true), so onCreate needs no separate initial request.
        find<RefreshLayout>(R.id.refresh_list)
                .addHeader(RefreshHeaderView(this))
                .setAdapter(sbAdapter)
                .setLoadMoreEnabled(true).apply { enableLoadMore(true) }
                .setLoadMoreListener(object : LoadMoreListener {
                    override fun onLoadMore() {
                        loadList(false)
                    }
                })
                .setRefreshListener(object : RefreshListener {
                    override fun onRefresh() {
                        loadList(true)
                    }
                })
                .triggerRefresh()
    }

    private fun loadList(refresh: Boolean) {
        // A refresh restarts at page 1, while load-more asks for whatever page the last success
        // left in listPager.
        if (refresh) listPager = 1
        val map = HashMap<String, String>()
        map.putAll(queryParams)
        HttpClient.with(this)
                .params(map)
                .param("page", listPager.toString())
                .baseUrl(ApiHost.getHost(ApiHost.API))
                .path("util/direct_inspect_car/list")
                .request(object : HttpClient.HttpCallback<JsonArrayInfo<DirectListBean>>() {
                    override fun onSuccess(jsonInfo: JsonArrayInfo<DirectListBean>?) {
                        if (HttpClient.isSuccess(jsonInfo)) {
                            // The page number is advanced only on success, so a failed load-more
                            // retries the same page. For example, page 1 succeeds and listPager
                            // becomes 2; if load-more then fails, the next load-more asks for page
                            // 2 again.
                            listPager++
                            val list = jsonInfo!!.data
                            // Refresh results go to onLoadSuccess, and load-more results go to
                            // setList.
                            if (refresh)
                                find<RefreshLayout>(R.id.refresh_list).onLoadSuccess(list)
                            else
                                find<RefreshLayout>(R.id.refresh_list).setList(list)
                        } else {
                            // On error, only a refresh stops the header; this branch makes no
                            // layout call after a failed load-more.
                            if (refresh) find<RefreshLayout>(R.id.refresh_list).finishRefreshing()
                            val errorMsg = jsonInfo!!.msg
                            // A blank server message falls back to the generic network_error
                            // string.
                            if (isEmptyText(errorMsg))
                                showToastRes(R.string.network_error)
                            else
                                showToastMessage(errorMsg)
                        }
                    }

                    // Request failures use the same toast rule as server errors: the failure
                    // message, or network_error when it is blank.
                    override fun onFailed(message: String?) {
                        super.onFailed(message)
                        if (refresh) find<RefreshLayout>(R.id.refresh_list).finishRefreshing()
                        if (isEmptyText(message))
                            showToastRes(R.string.network_error)
                        else
                            showToastMessage(message!!)
                    }
                })
    }
}
