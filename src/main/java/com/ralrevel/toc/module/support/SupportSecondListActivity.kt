/*
 * Shows a list of shops from a SupportDetail passed in the launching intent, and each row opens
 * its shop's link in a web view. onCreate sets the title bar and back action, reads the intent
 * extra, and builds an RBAdapter that calls bindItemView for each shop. A lazily built TextView
 * serves as an optional banner header above the rows.
 */
package com.ralrevel.toc.module.support

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.privetor.activity.NoFragmentActivity
import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.RBAdapter
import com.privetor.adapter.binder.HolderHelper
import com.privetor.data.support.SupportDetail
import com.privetor.util.EventTracker
import com.ralrevel.toc.module.webview.SimpleWebViewActivity
import app.extensions.ViewUtil

import kotlinx.android.synthetic.main.activity_support_second_list.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.find
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity

class SupportSecondListActivity : NoFragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_support_second_list)
        // The "title" extra is used unless it is null or empty, in which case the fixed default
        // title is shown.
        setTitleBar(
            intent.getStringExtra("title").takeUnless { it.isNullOrEmpty() } ?: "贷款买车",
            R.drawable.left_arrow,
            0
        )
        find<View>(com.caltevio.activity.R.id.icon1).onClick { finish() }
        // If the "service_detail" extra is missing, onCreate returns here, so the list gets no
        // adapter or layout manager.
        var supportDetail =
            intent.getSerializableExtra("service_detail") as SupportDetail? ?: return
        rv_support_list.adapter = RBAdapter<SupportDetail.ShopListBean>(this)
            .setDataList(supportDetail.shop_list)
            .setLayoutId(R.layout.item_support_detail)
            .setBindListener(::bindItemView)
            .apply {
                // Only the first shop's max_limit decides whether the banner header is added; an
                // empty shop list adds no header.
                if (supportDetail.shop_list.firstOrNull()?.max_limit != null) {
                    addHeaderView(headerText)
                }
            }
        rv_support_list.layoutManager = LinearLayoutManager(this)

    }

    /**
     * Fills one row from its shop's name, desc and icon. A click first logs a tracking event
     * carrying the shop name, then starts SimpleWebViewActivity with the shop's link under the
     * "url" key.
     */
    private fun bindItemView(holder: HolderHelper, item: SupportDetail.ShopListBean) {
        holder.setText(com.branerio.imlib.R.id.tv_title, item.name)
        holder.setText(com.caltevio.activity.R.id.tv_desc, item.desc)
        ViewUtil.loadImage(
            holder.getView(com.caltevio.activity.R.id.iv_icon),
            item.icon,
            R.drawable.img_support_hot_error
        )
        holder.itemView.onClick {
            EventTracker.trackSimpleEvent("汽车服务商家", "来源", item.name)
            startActivity<SimpleWebViewActivity>("url" to item.link)
        }
    }

    /**
     * Built only on first access, so the header view is created once and only when the first shop
     * has a max_limit; dip(30) turns 30dp into pixels for its height.
     */
    private val headerText by lazy {
        val params = RecyclerView.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            dip(30)
        )
        TextView(this).apply {
            text = "申请多个产品将有利于提高您的贷款成功率"
            setTextColor(Color.parseColor("#8c5616"))
            gravity = Gravity.CENTER
            textSize = 12f
            setBackgroundColor(Color.parseColor("#ffe199"))
            layoutParams = params
        }
    }
}
