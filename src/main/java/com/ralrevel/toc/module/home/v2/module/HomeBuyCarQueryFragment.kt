/*
 * Shows the home page's buy-car shortcut row: a title, a description and a horizontally scrolling
 * list of icon buttons. The block starts hidden in onFirstViewCreated and is shown only when
 * showHomeInfo brings a buyCarQuery section with at least one button. Item width and scroll range
 * are set by the button count, and each tap is handed to the button's own onClick.
 */
package com.ralrevel.toc.module.home.v2.module

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.extensions.hide
import app.extensions.show
import com.privetor.activity.R
import com.privetor.data.CityInfo
import com.privetor.data.home.HomeButton
import com.privetor.fragment.BaseFragment
import com.privetor.application.Car300Application
import com.ralrevel.toc.component.home.HomeHorizontalListView
import com.ralrevel.toc.data.home_v2.HomeV2Info
import com.ralrevel.toc.helper.createLoader
import com.ralrevel.toc.module.home.v2.HomeV2ChildCallback
import kotlinx.android.synthetic.main.fragment_home_buy_car_query.*
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.dip

class HomeBuyCarQueryFragment : BaseFragment(), HomeV2ChildCallback {

    override fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        saveInstance: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_home_buy_car_query, container, false)
    }

    /**
     * 首页买车入口
     */
    override fun showHomeInfo(homeInfo: HomeV2Info) {
        bindBuyCarQuery(homeInfo)
    }

    private fun bindBuyCarQuery(info: HomeV2Info) {
        val buyCarQueryInfo = info.buyCarQuery
        // With no section the whole block stays hidden, and title and description keep their old
        // text.
        if (buyCarQueryInfo == null) {
            view.hide()
            return
        }

        tv_title.text = buyCarQueryInfo.title
        tv_desc.text = buyCarQueryInfo.subTitle

        val buttons = buyCarQueryInfo.buttons
        // Title and description are already set here, but an empty button list still hides the
        // block.
        if (buttons.isNullOrEmpty()) {
            view.hide()
            return
        }
        view.show()

        @Suppress("UNCHECKED_CAST")
        val buyCarList =
            view?.findViewById<View>(R.id.buy_car_list) as HomeHorizontalListView<HomeButton>
        // Width in pixels; all sizing below is in pixels.
        val screenWidth = resources.displayMetrics.widthPixels

        val iconsCount = buttons.size
        var iconWidth = matchParent
        // 超过 10 个时按每屏 5 列计算宽度和可滚动范围
        if (iconsCount > 10) {
            iconWidth = (screenWidth - (activity ?: context ?: Car300Application.app()).dip(24)) / 5
            buyCarList.setRange((iconsCount / 10) * screenWidth +
                    (iconsCount % 10 / 2 + iconsCount % 10 % 2) * iconWidth)
        } else {
            buyCarList.setRange(0)
        }
        // Clears any earlier scroll offset so a rebind with a new range starts from the start.
        buyCarList.resetScrollOffset()
        buyCarList.setItemLayout(R.layout.item_home_buy_car_query)
            .setItems(buttons)
            .bindData { item: HomeButton, holder: HomeHorizontalListView.Holder ->
                createLoader(holder.getView<View>(R.id.iv_img))
                    .error(R.drawable.home_func_list_item_icon)
                    .placeholder(R.drawable.home_func_list_item_icon)
                    .load(item.icon)
                val tvText = holder.getView<TextView>(R.id.tv_label)
                val tvTip = holder.getView<TextView>(R.id.tv_tip)
                // The tip badge is hidden when hot_tag is null or empty, and shown with its text
                // otherwise.
                if (item.hot_tag.isNullOrEmpty()) {
                    tvTip.visibility = View.GONE
                } else {
                    tvTip.visibility = View.VISIBLE
                    tvTip.text = item.hot_tag
                }
                tvText.text = item.title
                tvText.textSize = 11f
                val layoutParams = holder.itemView.layoutParams
                // Every item takes the width computed above, so all icons in one bind are the same
                // size.
                layoutParams.width = iconWidth
                layoutParams.height = wrapContent
                // The tap is delegated to the button object itself; this fragment adds no
                // tracking.
                holder.itemView.setOnClickListener(item::onClick)
            }.setupAdapter()
    }

    override fun onFirstViewCreated() {
        // Hidden until showHomeInfo supplies a section with buttons.
        view.hide()
    }

    override fun onRetry() {
    }

    override fun showCity(cityInfo: CityInfo) {
    }

    override fun onRefresh() {
    }
}
