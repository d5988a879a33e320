/*
 * Builds a service page: the first time it becomes visible it fetches a service index and fills
 * one RecyclerView with a banner and hot-service header, groups of common services, and a tools
 * footer. The header, footer, banner and adapters are lazy and read the fragment's views, so they
 * can only be touched after onViewCreated. Tapping a common service fetches its detail and opens
 * either one shop link in a web view or a second-level list. A failed index load swaps the list
 * for an error view whose reload button repeats the fetch. The banner auto-plays only while the
 * fragment is started.
 */
package com.ralrevel.toc.module.support

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.privetor.activity.R
import com.privetor.activity.webview.CalculatorOrLowestPriceActivity
import com.ralrevel.toc.module.webview.SimpleWebViewActivity
import com.privetor.adapter.baseAdapter.RBAdapter
import com.privetor.adapter.binder.ItemBinder
import com.privetor.adapter.binder.HolderHelper
import com.privetor.component.ItemColorDecoration
import com.privetor.data.BaseModel
import com.privetor.data.Data
import com.privetor.data.support.SupportDetail
import com.privetor.data.support.SupportInfo
import com.privetor.fragment.BaseFragment
import app.network.HttpRequestUtil
import com.privetor.util.Analytics
import com.privetor.util.UiUtils
import com.privetor.util.AppUtils
import com.ralrevel.basic_utils.StrUtils
import app.extensions.getColorCompat
import app.extensions.getStringOf
import app.extensions.hide
import app.extensions.fromJson
import app.extensions.loadImage
import com.ralrevel.toc.extand.observe
import app.extensions.show
import com.ralrevel.toc.helper.BannerImageLoader
import com.ralrevel.toc.helper.initBanner
import com.umeng.analytics.MobclickAgent
import com.youth.banner.Banner
import kotlinx.android.synthetic.main.fragment_support.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.find
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.support.v4.startActivity

class SupportFragment : BaseFragment(){

    /**
     * Lazy, so the stub is inflated only once, on first use; it needs the fragment's view to
     * exist. The reload button re-runs onFirstVisible.
     */
    private val badNetView by lazy {  view!!.findViewById<ViewStub>(R.id.view_stub_net_error).inflate()!!.apply{
        find<View>(R.id.reload).onClick { onFirstVisible() }
    }  }

    /**
     * Each list item is one service group bound by bandItemDate, with header first and tools last.
     * Touching this adapter inflates both, and they read rv_support_list, so first use must come
     * after the view exists.
     */
    private val supportListAdapter by lazy { RBAdapter<SupportInfo.CommonServiceList>(context).addHeaderView(header).addFooterView(tools).setLayoutId(R.layout.item_support_layout).setBindListener(::bandItemDate)
}

    /**
     * Reuses the common-service item layout for the toolbox and appends a 15dp gray spacer after
     * its own children. The inner grid gets an empty tool adapter here; setViewData fills it
     * later.
     */
    private val tools by lazy { LayoutInflater.from(context).inflate(R.layout.item_support_layout, rv_support_list, false) .apply {
        this as ViewGroup
        addView(View(context).apply { setBackgroundColor(getColorCompat(context, R.color.gray_f5f5f5)) }, LinearLayout.LayoutParams(matchParent, context.dip(15)))
        find<TextView>(R.id.tv_title).text = "工具箱"
        find<RecyclerView>(R.id.rv_list).apply {
            addItemDecoration(ItemColorDecoration(context.dip(0.5f),getColorCompat(context, R.color.gray_e5e5e5)))
            adapter = RBAdapter<SupportInfo.ToolInfo>(context)
                    .setLayoutId(R.layout.item_support_tool)
                    .setBindListener(ItemBinder { holder, item ->
                        holder.apply {
                            setText(R.id.tv_text,item.title)
                            getView<View>(R.id.iv_icon).loadImage(item.image, R.drawable.img_support_tool_error)
                            itemView.onClick { toolsItemClick(item) }

                        }
                    })
            // The three-column grid reports that it cannot scroll vertically, so vertical
            // scrolling is left to the outer list.
            layoutManager = CantScrollVerticallyGridLayoutManager(context, 3)
        }
    } }

    /**
     * The list is passed as parent only for layout params and the view is not attached; the
     * adapter adds it as its header.
     */
    private val header by lazy { LayoutInflater.from(context).inflate(R.layout.item_support_header, rv_support_list, false)  }

    /**
     * Clicks whose banner has no link or a blank link do nothing. Any other click logs the link
     * and opens it in a web view.
     */
    private val banner by lazy {
        initBanner(header.find<Banner>(R.id.banner), object : BannerImageLoader<SupportInfo.BannerInfo>() {
            override fun onItemClick(info: SupportInfo.BannerInfo?, imageView: ImageView) {
                val link = info?.link
                if (link == null || StrUtils.isBlank(link)) return
                // link was non-null above, so info is non-null too and the !! holds.
                Analytics.onEvent("服务首页banner", "标题", info!!.link)
                startActivity<SimpleWebViewActivity>("url" to info.link)
            }
        })
    }

    /**
     * Each hot-service tile logs its name and opens its link in a web view.
     */
    private val hotServiceAdapter by lazy {RBAdapter<SupportInfo.HotServiceList.HotServiceInfo>(context).setLayoutId(R.layout.item_support_hot_service)
            .setBindListener(ItemBinder { holder, item ->
                holder.apply {
                    setText(R.id.tv_title, item.name)
                    setText(R.id.tv_desc, item.desc)
                    getView<View>(R.id.iv_icon).loadImage(item.icon ,R.drawable.img_support_hot_error)
                    itemView.onClick {
                        Analytics.onEvent("汽车服务类别", "名称", item.name)
                        startActivity<SimpleWebViewActivity>("url" to item.link)
                    }
                }

            })
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_support, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        title.text = "汽车服务"
        rv_support_list.apply {
            layoutManager = LinearLayoutManager(context)
            addItemDecoration(ItemColorDecoration(context.dip(10),ContextCompat.getColor(context, R.color.gray_f5f5f5)))
            adapter = supportListAdapter
        }
    }

    /**
     * Binds one service group: its title and a nested three-column grid of its services, with a
     * new inner adapter on every bind.
     */
    private fun bandItemDate(holder: HolderHelper, item: SupportInfo.CommonServiceList) {
        holder.apply {
            setText(R.id.tv_title, item.service_name)
            getView<RecyclerView>(R.id.rv_list).apply {
                // Recycled holders keep their decorations, so the divider is added only once
                // instead of stacking on each rebind.
                if (itemDecorationCount == 0)
                    addItemDecoration(ItemColorDecoration(context.dip(0.5f),getColorCompat(context, R.color.gray_e5e5e5)))
                layoutManager = CantScrollVerticallyGridLayoutManager(context, 3)
                adapter = RBAdapter<SupportInfo.CommonServiceList.CommonServiceInfo>(context)
                        .setLayoutId(R.layout.item_support_common_service)
                        .setDataList(item.service_list)
                        .setBindListener(ItemBinder { serviceHolder, commonServiceInfo ->
                            serviceHolder.apply {
                                val iconView = getView<ImageView>(R.id.iv_hot)
                                // The hot icon is hidden explicitly when blank, so a recycled view
                                // does not keep the previous item's icon.
                                if ( StrUtils.isNotBlank(commonServiceInfo.icon)) {
                                    iconView.show()
                                    iconView.loadImage(commonServiceInfo.icon, R.drawable.ic_support_hot)
                                }else iconView.hide()
                                setText(R.id.tv_title, commonServiceInfo.name)
                                setText(R.id.tv_sub_title, commonServiceInfo.desc)
                                itemView.onClick {
                                    getServiceDetail(commonServiceInfo.id,commonServiceInfo.name,item.service_name)
                                }
                            }
                        })
            }

        }
    }

    /**
     * Requests detail for one service and city with caching, bound to the fragment lifecycle. A
     * response with a false status is dropped without a toast, and only a parsed SupportDetail
     * reaches the subscriber.
     */
    private fun getServiceDetail(id: String, title: String, group: String) {
        Analytics.onEvent("汽车服务类别", "名称", title)
        HttpRequestUtil.Builder("util/service/detail")
                .withParam("id",id)
                .withParam("city",Data.getCityID(dataLoader.initCity).toString())
                .setCache(true)
                .fetchAsString()
                .observe(lifecycleSubject)
                .map { BaseModel(it) }
                .filter { it.status }
                .map { it.data.fromJson<SupportDetail>() }
                .subscribe({
                    // 只有一家门店时直接打开该门店链接
                    if (it.total_count == "1" && it.shop_list.size == 1){
                        // Both tests must pass. With total_count "1" and two shops in shop_list,
                        // the second-level list opens instead.
                        startActivity<SimpleWebViewActivity>("url" to it.shop_list[0].link)
                    }
                    else startActivity<SupportSecondListActivity>("service_detail" to it,"title" to title)
                },{
                    // Parse and network errors both land here with a generic toast; the page view
                    // is not switched to the error state.
                    showToast(context!!.getStringOf(R.string.network_error))
                    it.printStackTrace()
                })
    }


    private fun toggleBadNetView(show: Boolean) {
        if (show) {
            rv_support_list.hide()
            badNetView.show()
        } else {
            badNetView.hide()
            rv_support_list.show()
        }

    }

    /**
     * Two titles add extra tracking before the usual handling. The title matched below opens
     * CalculatorOrLowestPriceActivity and returns early, so it skips the generic event and
     * openLink. Every other tool opens its protocol through AppUtils.openLink with its login flag.
     */
    private fun toolsItemClick(toolInfo: SupportInfo.ToolInfo){
        MobclickAgent.onEvent(context, toolInfo.android_event_id)
        Analytics.getInstance().trackToolClick(toolInfo.title)
        if ("汽车百科" == toolInfo.title) {
            Analytics.getInstance().trackEncyclopediaEntry("百科")
        }
        if ("贷款计算器" == toolInfo.title) {
            Analytics.getInstance().trackLoanCalculatorEntry("工具服务")
        }
        if (toolInfo.title =="轻卡估值"){
            startActivity<CalculatorOrLowestPriceActivity> ("url" to toolInfo.protocol,"title" to toolInfo.title)
            return
        }
        Analytics.onEvent("工具服务","名称", toolInfo.title)
        AppUtils.openLink(toolInfo.protocol,context, null,toolInfo.isNeed_login,null)

    }

    override fun initViews() {
    }

    /**
     * The banner is created on first access here if nothing touched it earlier.
     */
    override fun onStart() {
        super.onStart()
        banner.startAutoPlay()
    }

    override fun onStop() {
        super.onStop()
        banner.stopAutoPlay()
    }
    /**
     * Also run by the error view's reload button, so the same page can be loaded more than once.
     */
    override fun onFirstVisible() {
        HttpRequestUtil.Builder("util/service/index")
                .setCache(true)
                .fetchAsString()
                .observe(lifecycleSubject)
                .map { BaseModel(it) }
                .filter {
                    // The filter also drives the error view both ways: a true status hides it, and
                    // a false one shows it, toasts the server message and stops the chain.
                    val status = it.status
                    toggleBadNetView(!status)
                    if(!status)
                    showToast(it.msg)
                    status

                }
                .map { it.data.fromJson<SupportInfo>() }
                .subscribe({
                    setViewData(it)
                },{
                    // Transport or parse failure shows the error view with a generic network
                    // toast.
                    toggleBadNetView(true)
                    showToastById(R.string.network_error)
                    it.printStackTrace()
                })
    }

    /**
     * Each section changes only when its part of the response is present; a null banner,
     * hot_service or common_service leaves that section as it was.
     */
    private fun setViewData(info: SupportInfo) {
        info.banner?.let {
            banner.apply {
                setImages(it).start()
                // banner 高宽比为 240:750
                val height = (UiUtils.getDisplayMetrics(activity).widthPixels * 240 / 750 + 0.5f).toInt()
                layoutParams = LinearLayout.LayoutParams(matchParent, height)
            }

        }
        info.hot_service?.let {
            if (it.service_list.isNotEmpty()) {
                // The hot-service block is inflated from its stub only when the list has items.
                header.find<ViewStub>(R.id.view_stub).inflate()
                header.find<TextView>(R.id.tv_title).text = it.service_name
                header.find<RecyclerView>(R.id.rv_list).apply {
                    setPadding(context.dip(7.5f),0,context.dip(7.5f),0)
                    var list = it.service_list
                    // At most three tiles are shown; five services become the first three.
                    if (list.size>3){
                        list = list.take(3)
                    }
                    layoutManager = CantScrollVerticallyGridLayoutManager(context, 3)
                    hotServiceAdapter.setDataList(list)
                    // A short list gets one placeholder tile with its texts hidden. Two services
                    // show as two tiles plus the placeholder.
                    if (list.size<3) {
                        val foot = LayoutInflater.from(context).inflate(R.layout.item_support_hot_service, null)
                        foot.find<View>(R.id.tv_title).hide()
                        foot.find<View>(R.id.tv_desc).hide()
                        foot.find<ImageView>(R.id.iv_icon).setImageResource(R.drawable.img_support_hot_normal)
                        hotServiceAdapter.addFooterView(foot)
                    }
                    adapter=hotServiceAdapter
                    layoutManager = CantScrollVerticallyGridLayoutManager(context, 3)
                }
            }
        }

        // The tools adapter is created when tools is first inflated, so setItems replaces its
        // items without making a new adapter.
        tools.find<RecyclerView>(R.id.rv_list).apply {
            (adapter as RBAdapter<*>).setItems(info.tool_list)
        }

        // Null groups and groups with no services are dropped. [A with 2 services, null, B with 0]
        // becomes [A].
        info.common_service?.filter {it!= null && it.service_list.isNotEmpty()}?.let { supportListAdapter.setItems(it) }
    }


    /**
     * The four-argument constructor matches the one used when inflating from XML attributes.
     */
    class CantScrollVerticallyGridLayoutManager : GridLayoutManager {
        constructor(context: Context, spanCount: Int) : super(context, spanCount)

        constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

        override fun canScrollVertically(): Boolean {
            return false
        }

    }
}
