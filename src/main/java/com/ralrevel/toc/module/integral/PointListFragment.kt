/*
 * Shows a two-column grid of point-shop goods for one score filter, which newInstance passes in
 * through the arguments. createContentView must run before any load, because it sets the lateinit
 * refreshLayout and attaches the lazily built adapter. Refresh resets pageNumber to 1 and calls
 * onFirstVisible, and load-more calls it with the current page. Each call requests 20 goods for
 * the filter, then either replaces the data on page 1 or appends it on later pages.
 */
package com.ralrevel.toc.module.integral

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import app.extensions.PageStateHelper
import app.extensions.loadImage
import app.extensions.toastFromFragment
import app.net.HttpClient
import app.network.ApiClient
import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.RBAdapter
import com.privetor.adapter.binder.HolderHelper
import com.privetor.component.refresh.TopicFooterLayout
import com.privetor.data.JsonObjectInfo
import com.privetor.data.integral.PointShopInfo
import com.privetor.fragment.BaseFragment
import com.privetor.util.EventTracker
import com.branerio.library.RefreshLayout
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.dip

class PointListFragment : BaseFragment() {

    lateinit private var refreshLayout: RefreshLayout

    private val rbAdapter by lazy {
        RBAdapter<PointShopInfo.GoodsBean>(context)
                .setLayoutId(R.layout.item_hot_change)
                .setBindListener(this::bindItemData)
    }

    /**
     * Starts true, is set true when a request starts and false when it returns either way. It is
     * public and is not read in this class.
     */
    var isLoading = true

    private var pageNumber = 1

    /**
     * The filter is stored as a Parcelable under "filter_score", which is the key onFirstVisible
     * reads it back with.
     */
    companion object Factory {
        fun newInstance(filter: PointShopInfo.GoodsFilterScore): PointListFragment {
            return PointListFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("filter_score", filter)
                }
            }
        }
    }

    override fun onFirstVisible() {
        isLoading = true
        // With no filter argument, the request is sent with score "0".
        val filter = arguments?.getParcelable<PointShopInfo.GoodsFilterScore>("filter_score")
        // The spinner is shown for every request, load-more included.
        refreshLayout.swipeRefreshLayout.isRefreshing = true
        HttpClient.fromFragment(this)
                .addParams(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
                .setUrl("score/market/goods_list")
                .addParam("page", pageNumber.toString())
                .addParam("page_size", "20")
                .addParam("score", filter?.value ?: "0")
                .get(object : HttpClient.HttpCallback<JsonObjectInfo<PointShopInfo>>() {
                    override fun onSuccess(data: JsonObjectInfo<PointShopInfo>?) {
                        isLoading = false
                        if (HttpClient.isSuccess(data)) {
                            val list = data!!.data.goods
                            // After a refresh, page 1 replaces the grid and the counter becomes 2.
                            // The next load-more then sends page 2 and appends its goods with
                            // addData.
                            if (pageNumber == 1) {
                                refreshLayout.setData(list)
                            } else {
                                refreshLayout.addData(list)
                            }
                            pageNumber++
                        } else {
                            // Errors leave pageNumber unchanged, so a retry asks for the same
                            // page.
                            refreshLayout.showLoadError()
                            toastFromFragment(this@PointListFragment, data?.msg)
                        }
                    }

                    override fun onFailed(msg: String?) {
                        isLoading = false
                        refreshLayout.showLoadError()
                        toastFromFragment(this@PointListFragment, msg)
                    }
                })
    }

    override fun createContentView(inflater: LayoutInflater?, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        // The RefreshLayout is given a two-column GridLayoutManager and a TopicFooterLayout footer
        // through PageStateHelper.addFooter.
        refreshLayout = PageStateHelper.addFooter(RefreshLayout(context!!)
                .setRefreshListener {
                    pageNumber = 1
                    onFirstVisible()
                }
                .setLoadMoreListener {
                    onFirstVisible()
                }
                .setLayoutManager(GridLayoutManager(context, 2)), TopicFooterLayout(context))
                .setAdapter(rbAdapter)
                .apply {
                    tag = "refreshLayout"
                    recyclerView.backgroundColor = -1
                    // Only the left edge is padded, by 15dp converted to pixels.
                    recyclerView.setPadding(recyclerView.context.dip(15), 0, 0, 0)
                }
        return refreshLayout
    }

    private fun bindItemData(holder: HolderHelper, bean: PointShopInfo.GoodsBean) {
        holder.getView<ImageView>(R.id.iv_goods).loadImage(bean.small_pic)
        holder.setText(com.caltevio.activity.R.id.tv_desc, bean.name)
        holder.setText(com.caltevio.activity.R.id.dt_point, "${bean.cost}积分")
        val icon = holder.getView<TextView>(R.id.tv_action)
        // Status 1 shows the redeem label on the orange button background. Any other status shows
        // the sold-out label on the grey background.
        if (bean.status == 1) {
            icon.text = "马上兑"
            icon.setBackgroundResource(R.drawable.button_24dp_orange)
        } else {
            icon.text = "已抢光"
            icon.setBackgroundResource(R.drawable.button_17dp_cccccc)
        }

        // Each tap sends the tracking event before it opens the detail screen.
        holder.itemView.setOnClickListener {
            EventTracker.trackSimpleEvent("进入积分商城商品详情页", "来源", "积分商城")
            // opens the goods detail screen with the goods id as extra
            org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(requireActivity(), GoodsDetailActivity::class.java, arrayOf("id" to bean.id))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
