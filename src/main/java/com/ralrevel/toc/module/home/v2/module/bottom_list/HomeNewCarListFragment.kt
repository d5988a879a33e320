/*
 * Shows a home-page bottom list of new-car sale items in a RecyclerView and opens the full list or
 * a car's detail screen from it. onFirstViewCreated installs an RBAdapter bound through
 * bindItemView, and onFirstVisible fetches the first page and replaces the adapter's items.
 * onRetry always reloads, and refreshContent reloads only while the list is still empty. Both
 * paths re-run the first-page request.
 */
package com.ralrevel.toc.module.home.v2.module.bottom_list

import android.os.Bundle
import android.text.style.DynamicDrawableSpan
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.RBAdapter
import com.privetor.adapter.binder.HolderHelper
import com.privetor.component.DrawableTextView
import com.privetor.data.CityInfo
import com.privetor.data.newcar.NewCarSaleItem
import com.privetor.fragment.BaseFragment
import com.ralrevel.toc.data.home_v2.HomeV2Info
import com.ralrevel.toc.helper.StyledTextBuilder
import com.ralrevel.toc.helper.createLoader
import com.ralrevel.toc.module.car.request.CarListRequester
import com.ralrevel.toc.module.home.v2.HomeV2ChildCallback
import com.ralrevel.toc.module.home.v2.Refreshable
import com.ralrevel.toc.module.home.v2.hasAdapterItems
import com.ralrevel.toc.module.newCar.NewCarListActivity
import com.ralrevel.toc.module.newCar.NewCarSaleDetailActivity

import analytics.Track
import app.extensions.hide

import app.extensions.isEmptyText

import app.extensions.show

import app.network.ApiClient

import kotlinx.android.synthetic.main.fragment_home_bottom_inner_list.*

import org.jetbrains.anko.dip
import org.jetbrains.anko.support.v4.startActivity
import org.jetbrains.anko.textColorResource

class HomeNewCarListFragment : BaseFragment(), HomeV2ChildCallback, Refreshable {

    override fun showHomeInfo(homeInfo: HomeV2Info) {
    }

    override fun showCity(cityInfo: CityInfo) {
    }


    /**
     * Requests page 1 with 20 items, merged with ApiClient's default parameters. On success the
     * adapter's items are replaced. The failure callback does nothing, so the list keeps whatever
     * it already shows. Nothing is requested while the fragment has no activity.
     */
    override fun onFirstVisible() {
        val params = hashMapOf<String, String>().apply {
            put("page", "1")
            put("page_size", "20")
            putAll(ApiClient.defaultParams())
        }
        activity?.let {
            CarListRequester.fetchNewCarList(it, params, { _, list ->
                rv_list.adapter.let {
                    // The adapter is only filled if it is the RBAdapter set in onFirstViewCreated.
                    // If that has not run yet, the fetched list is dropped.
                    if (it is RBAdapter<*>) {
                        it.setItems(list)
                    }
                }
            }, {})
        }
    }

    override fun onRefresh() {

    }

    override fun onRetry() {
        onFirstVisible()
    }

    override fun refreshContent() {
        // Avoids refetching and replacing a list that already has items.
        if (rv_list.hasAdapterItems().not()) {
            onFirstVisible()
        }
    }

    override fun onFirstViewCreated() {
        // Each row is inflated from item_home_v2_new_car and filled by bindItemView.
        rv_list.adapter = RBAdapter<NewCarSaleItem.ListInfo>(context).setLayoutId(R.layout.item_home_v2_new_car)
                .setBindListener(::bindItemView)
        fl_more.setOnClickListener {
            Track().addParam("来源", "首页底部新车推荐查看更多").logEvent("进入底价新车列表")
            startActivity<NewCarListActivity>()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_home_bottom_inner_list, container, false)
    }

    /**
     * Fills one row: the picture with a default placeholder, the title, location, prices, the
     * price-change badge, and the publish time. It also sets a click handler that opens the detail
     * screen with the item's carId.
     */
    private fun bindItemView(holder: HolderHelper, info: NewCarSaleItem.ListInfo) {
        holder.getView<ImageView>(R.id.iv_car_pic).createLoader()
                .placeholder(R.drawable.car_default)
                .error(R.drawable.car_default)
                .load(info.carPic)
        var contentView = holder.getView<TextView>(R.id.tv_title)
        // Pinned items get a 28×14 dp top icon placed before the model name as a baseline-aligned
        // image span. The span's single space is replaced by the icon.
        if (info.stick) {
            val iconTop = context?.let { ContextCompat.getDrawable(it, R.drawable.icon_car_list_top) }
            // Without a context the bounds fall back to 0×0.
            iconTop?.setBounds(0, 0, context?.dip(28f) ?: 0, context?.dip(14f) ?: 0)
            iconTop?.let {
                StyledTextBuilder()
                        .appendSpan(" ", ImageSpan(it, DynamicDrawableSpan.ALIGN_BASELINE))
                        .appendText(" ${info.modelName}")
                        .applyTo(contentView)
            }
        } else {
            contentView.text = info.modelName
        }
        holder.setText(R.id.tv_info, info.locationInfo)
        // An empty guide price or "0" counts as missing. In that case the "no guide price" text is
        // shown and the change badge is hidden. For example, carPrice "12.5" shows "指导价：12.5万".
        val isEmpty = isEmptyText(info.carPrice) || info.carPrice == "0"
        if (isEmpty) {
            holder.setText(R.id.tv_eval_price, "暂无指导价")
        } else {
            holder.setText(R.id.tv_eval_price, "指导价：${info.carPrice}万")
        }
        holder.setText(R.id.tv_price, info.price + "万")
        (holder.getView<DrawableTextView>(R.id.tv_change_price)).let {
            // Hiding and returning keeps a recycled view from showing a stale badge.
            if (isEmpty) {
                it.hide()
                return@let
            }
            it.show()
            // trend "1" shows an up arrow and "加" plus reducePrice. "-1" shows a green down arrow
            // and "降" plus reducePrice. Any other value clears the icon and shows "原价卖".
            when (info.trend) {
                "1" -> {
                    it.textColorResource = R.color.yellow_ff6600
                    it.setLeftDrawable(ContextCompat.getDrawable(context!!, R.drawable.ic_price_up))
                    it.text = "加${info.reducePrice}万"
                }
                "-1" -> {
                    it.setTextColor(0xFF22C66C.toInt())
                    it.setLeftDrawable(ContextCompat.getDrawable(context!!, R.drawable.ic_price_down))
                    it.text = "降${info.reducePrice}万"
                }
                else -> {
                    it.textColorResource = R.color.text3
                    it.setLeftDrawable(null)
                    it.text = "原价卖"
                }
            }
        }
        holder.setText(R.id.tv_date, info.publishTime)
        holder.itemView.setOnClickListener {
            // Logs the source and model name before navigating.
            Track().addParam("来源", "首页底部新车推荐").addParam("车型名称", info.modelName).logEvent("进入底价新车详情")
            startActivity<NewCarSaleDetailActivity>("car_id" to info.carId)
        }
    }
}
