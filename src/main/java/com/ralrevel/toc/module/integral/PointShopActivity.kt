/*
 * Builds the points-mall screen, which has a collapsing header, a summary of the user's points and
 * coupons, a horizontal strip of coupons and a tabbed pager of goods lists. initData wires the
 * views and adapters once, and onStart calls loadInfo every time the screen starts. loadInfo
 * triggers signIn when the user has not signed in yet, then passes the response to bindInfo.
 * bindInfo fills the text, the coupon strip and the pager's filters. The pager adapter sets one
 * page per filter and keeps each page's background height matched to its list through RecyclerView
 * data observers. tv_point.tag holds the sign-in state, shared by bindInfo, signIn and the sign-in
 * button.
 */
package com.ralrevel.toc.module.integral

import android.content.Intent
import android.database.DataSetObserver
import android.os.Build
import android.util.Log
import android.util.SparseArray
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.extensions.hide

import app.extensions.loadImage

import analytics.Track
import com.ralrevel.toc.component.tab.EmptyTabSelectedListener
import app.net.HttpClient

import app.network.ApiClient
import com.privetor.activity.MyCouponActivity
import com.privetor.activity.NewBaseActivity
import com.privetor.activity.R
import com.privetor.adapter.baseAdapter.RBAdapter
import com.privetor.adapter.binder.HolderHelper
import com.privetor.adapter.binder.ItemBinder
import com.privetor.data.DataLoader
import com.privetor.data.JsonObjectInfo
import com.privetor.data.integral.PointShopInfo
import com.privetor.data.integral.RegisterInfo
import com.privetor.util.EventTracker
import com.privetor.util.UiUtils
import com.ralrevel.toc.component.itemdec.FullItemDecoration
import com.ralrevel.toc.helper.LoginHelper
import com.ralrevel.toc.module.webview.SimpleWebViewActivity
import com.branerio.library.RefreshLayout
import com.google.android.material.animation.ArgbEvaluatorCompat
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import kotlinx.android.synthetic.main.activity_point_shop_2.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity
import kotlin.math.abs

class PointShopActivity : NewBaseActivity() {

    /**
     * Missing user info shows "--" for both counts. The hardcoded titles and subtitles are used
     * whenever the server sends no coupon or goods section.
     */
    private fun bindInfo(info: PointShopInfo) {
        info.user_info.let {
            if (it == null) {
                tv_point.text = "--"
                tv_coupon.text = "--"
            } else {
                tv_point.text = it.total_score ?: "--"
                tv_coupon.text = it.total_coupon ?: "--"
                // The tag stores the sign-in flag that the sign-in button reads later; it stays
                // unset when there is no user info.
                tv_point.tag = it.isHas_signin
            }
        }

        tv_coupon_title.text = info.coupon_info.let {
            it?.title ?: "积分换优惠券"
        }
        tv_coupon_sub.text = info.coupon_info.let {
            it?.subTitle ?: "积分越多，实惠越多！"
        }
        tv_point_title.text = info.goods_info.let {
            it?.title ?: "积分换礼品"
        }
        tv_point_sub.text = info.goods_info.let {
            it?.subTitle ?: "积分越多，礼品越高级哦~"
        }

        (rv_coupon_list.adapter as RBAdapter<*>).setItems(info.coupon ?: emptyList<Any>())

        tv_questionnaire.onClick {
            startActivity<SimpleWebViewActivity>("url" to info.questionnaire_url)
        }


        view_pager_point.run {
            (adapter as ShitPointPagerAdapter).setFilters(info.goods_filter_score)
        }

    }

    private fun loadInfo() {
        net_hint.showLoading()
        HttpClient.fromContext(this)
                .params(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
                .url("score/market/info")
                .callback(object : HttpClient.HttpCallback<JsonObjectInfo<PointShopInfo>>() {
                    override fun onSuccess(info: JsonObjectInfo<PointShopInfo>?) {
                        if (!HttpClient.isSuccess(info)) {
                            showError(info?.msg)
                            net_hint.showBadNetwork()
                            return
                        }
                        net_hint.hide()
                        // signIn runs asynchronously and is started before bindInfo. Its later
                        // success overwrites the points text that bindInfo sets here.
                        info!!.data.apply {
                            user_info?.let {
                                if (!it.isHas_signin) {
                                    signIn()
                                }
                            }
                            bindInfo(this)
                        }

                    }

                    override fun onFailed(s: String?) {
                        net_hint.showBadNetwork()
                        showError(s)
                    }
                })
    }

    /**
     * 状态栏颜色与标题栏颜色统一
     */
    private fun initHeader() {
        UiUtils.setTransparentStatusBar(this)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and later, the light-status-bar flag is added to the existing flags so the
            // status-bar icons stay readable on the white header.
            window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        ic_finish.onClick {
            finish()
        }
        // The header spans 48dp plus the visible status bar, and the guideline is moved to the
        // same height so the content starts below it.
        val headerHeight = dip(48) + UiUtils.getVisibleStatusBarHeight(this)
        rl_header.layoutParams.height = headerHeight
        guideline_top.setGuidelineBegin(headerHeight)

        app_bar.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
            iv_head_bg.run {
                val color = ArgbEvaluatorCompat.getInstance().evaluate(
                        maxOf(0f, minOf(abs(verticalOffset).toFloat() / height, 1f)), 0xffffff, 0xffffffff.toInt()) as Int
                rl_header.setBackgroundColor(color)
            }
        })

        tv_right.onClick {
            startActivity<SimpleWebViewActivity>("url" to "${DataLoader.getServerURL()}/h5pages/H5pages/scoreRulePer")
        }
    }

    private fun signIn() {
        HttpClient.fromContext(this)
                .params(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
                .url("score/User_authorized/signin")
                .execute(object : HttpClient.HttpCallback<JsonObjectInfo<RegisterInfo>>() {
                    override fun onSuccess(info: JsonObjectInfo<RegisterInfo>?) {
                        if (!HttpClient.isSuccess(info)) {
                            return
                        }
                        info!!.data.let {
                            // Success shows the new total, marks the user as signed in through the
                            // tag and shows a report with the task name and the points added.
                            tv_point.text = it.total_score.toString()
                            tv_point.tag = true
                            IntegralManager.showReport("${it.taskName}\n积分+${it.add_score}")

                            EventTracker.trackSimpleEvent("签到成功", "来源", "积分商城")
                        }

                    }
                })
    }

    override fun initData() {
        initHeader()

        net_hint.setBadReloadClick {
            loadInfo()
        }


        tv_register.onClick {

            LoginHelper.loginWithAction(this@PointShopActivity, "积分商城签到赚积分按钮") {
                EventTracker.trackSimpleEvent("进入签到赚积分页面", "来源", "积分商城签到赚积分按钮")
                // An unset tag counts as not signed in, so auto_signin is true unless bindInfo or
                // signIn has recorded a sign-in.
                val tag = (tv_point.tag ?: false) as Boolean
                startActivity(Intent(this@PointShopActivity, SignInActivity::class.java).apply {
                    putExtra("auto_signin", !tag)
                    putExtra("from", "PointShopActivity")
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                })
            }

        }

        tv_point_detail.onClick {

            LoginHelper.loginWithAction(this@PointShopActivity, "积分商城积分明细按钮") {
                EventTracker.trackSimpleEvent("进入积分明细", "来源", "积分商城积分明细按钮")
                startActivity<PointDetailActivity>()
            }


        }

        tv_coupon_detail.onClick {

            LoginHelper.loginWith(this@PointShopActivity) {
                Track().addParam("来源", "我的优惠券").logEvent("进入我的优惠券")
                startActivity<MyCouponActivity>()
            }
        }

        tv_my_change.onClick {
            LoginHelper.loginWithAction(this@PointShopActivity, "积分商城我的兑换按钮") {
                EventTracker.trackSimpleEvent("进入我的兑换", "来源", "积分商城我的兑换按钮")
                startActivity<MyChangeActivity>()
            }
        }

        view_pager_point.run {
            val adapter = ShitPointPagerAdapter()
            adapter.registerDataSetObserver(object : DataSetObserver() {
                override fun onChanged() {
                    //重新计算tabLayout文字长度
                    tab_layout_point.tabMode = TabLayout.MODE_FIXED
                    val screenWidth = this@PointShopActivity.resources.displayMetrics.widthPixels
                    var tabsWidth = 0
                    val tabsCount = tab_layout_point.tabCount
                    for (i in 0..(tabsCount - 1)) {
                        tab_layout_point.getTabAt(i)?.view?.let { view ->
                            view.measure(0, 0)
                            tabsWidth += view.measuredWidth
                        }
                    }
                    // Spreads the leftover screen width over 2n-2 half-gaps and rounds to nearest.
                    // For example, width 1080, tabs totalling 600 and 4 tabs give 480 / 6 = 80.
                    val padding = ((screenWidth - tabsWidth) / (tabsCount * 2f - 2) + 0.5f).toInt()

                    val minPading = this@PointShopActivity.dip(15)

                    // Below 15dp the tabs would look cramped, so they switch to scrollable mode
                    // with 15dp of padding on each side. Otherwise each tab is widened by padding
                    // pixels.
                    if (minPading > padding) {//平均分tabs会导致tab之间距离太小，使用setupWithViewPager默认的，并且重新计算padding
                        tab_layout_point.tabMode = TabLayout.MODE_SCROLLABLE
                        for (i in 0..(tabsCount - 1)) {
                            tab_layout_point.getTabAt(i)?.view?.let { view ->
                                ViewCompat.setPaddingRelative(view, minPading, 0, minPading, 0)
                            }
                        }
                    } else {
                        for (i in 0..(tabsCount - 1)) {
                            tab_layout_point.getTabAt(i)?.view?.let { view ->
                                view.layoutParams.width = view.measuredWidth + padding
                            }
                        }
                        view_pager_point.requestLayout()
                    }
                }
            })
            // The width observer is registered before the adapter is set, so it also catches the
            // first notifyDataSetChanged from setFilters.
            this@run.adapter = adapter
        }
        tab_layout_point.setupWithViewPager(view_pager_point)
        tab_layout_point.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
        })


        rv_coupon_list.run {
            layoutManager = LinearLayoutManager(this@PointShopActivity, LinearLayoutManager.HORIZONTAL, false)
            val displayM = this@PointShopActivity.resources.displayMetrics
            // Sizes each coupon so that about three and a half fit across the screen. For example,
            // 1080 / 3.5 = 308.57 plus 0.5, truncated to 309.
            val itemWidth = (displayM.widthPixels / 3.5f + 0.5).toInt()
            addItemDecoration(FullItemDecoration(this@PointShopActivity.dip(15)))
            adapter = RBAdapter<PointShopInfo.GoodsBean>(this@PointShopActivity)
                    .setLayoutId(R.layout.item_point_shop_coupon)
                    .setBindListener(object : ItemBinder<PointShopInfo.GoodsBean> {
                        override fun convert(holder: HolderHelper, bean: PointShopInfo.GoodsBean) {
                            holder.itemView.layoutParams.width = itemWidth
                            holder.getView<ImageView>(com.caltevio.activity.R.id.iv_icon).loadImage(bean.small_pic)
                            holder.setText(com.caltevio.activity.R.id.tv_count, "还剩${bean.count ?: 0}张")
                            holder.setText(com.caltevio.activity.R.id.tv_name, bean.name)
                            holder.setText(R.id.tv_score, "${bean.cost}积分")
                            val tvAction: TextView = holder.getView(R.id.tv_action)
                            // Only status 1 shows the orange "redeem now" button; any other value
                            // shows the grey sold-out style.
                            if (bean.status == 1) {
                                tvAction.text = "马上兑"
                                tvAction.setBackgroundResource(R.drawable.button_24dp_orange)
                            } else {
                                tvAction.text = "已抢光"
                                tvAction.setBackgroundResource(R.drawable.button_17dp_cccccc)
                            }
                            holder.itemView.setOnClickListener {
                                EventTracker.trackSimpleEvent("进入积分商城商品详情页", "来源", "积分商城")
                                startActivity<GoodsDetailActivity>("id" to bean.id,
                                        "title" to "优惠券详情")
                            }
                        }
                    })
        }
    }

    /**
     * Reloading in onStart refreshes the points and the sign-in state whenever the user comes back
     * from the sign-in, detail or exchange screens.
     */
    override fun onStart() {
        super.onStart()
        loadInfo()
    }

    override fun getLayoutId(): Int = R.layout.activity_point_shop_2


    /**
     * Inner class, so it reads the activity's view_pager_point and supportFragmentManager
     * directly. The init block below runs before filters is initialized, so nothing in init may
     * read filters.
     */
    private inner class ShitPointPagerAdapter : FragmentPagerAdapter(supportFragmentManager) {

        /**
         * Maps a page position to the observer registered on that page's list adapter, so each
         * page gets at most one observer through this map.
         */
        private val observers: SparseArray<PageDataObserver> = SparseArray()

        private val pageListener = object : androidx.viewpager.widget.ViewPager.SimpleOnPageChangeListener() {
            // On each selection, the visible page's list is hooked up once and its background is
            // resized, unless the fragment is still loading.
            override fun onPageSelected(position: Int) {
                val fragment = getFragment(position) ?: return
                val view = fragment.view ?: return
                registerRecyclerObserver(view, position)
                if (fragment is PointListFragment && !fragment.isLoading) { //不在加载时
                    setMinHeight(view)
                }
            }
        }

        init {
            view_pager_point.addOnPageChangeListener(pageListener)
            registerDataSetObserver(object : DataSetObserver() {
                override fun onChanged() {
                    // Clearing the map after the page set changes lets the new fragments' adapters
                    // get fresh observers. The current page is then re-run as if it had just been
                    // selected.
                    observers.clear()
                    pageListener.onPageSelected(view_pager_point.currentItem)
                }
            })
        }

        fun setFilters(list: List<PointShopInfo.GoodsFilterScore>?) {
            filters.clear()
            list?.run {
                filters.addAll(list)
            }
            notifyDataSetChanged()
        }

        private val filters: MutableList<PointShopInfo.GoodsFilterScore> = mutableListOf()


        override fun getCount(): Int = filters.size

        /**
         * A fragment is built per filter, and FragmentPagerAdapter only calls this when no
         * fragment with that position's tag exists yet.
         */
        override fun getItem(position: Int): androidx.fragment.app.Fragment = PointListFragment.newInstance(filters[position])


        override fun getPageTitle(position: Int): CharSequence? = filters[position].title


        private fun getFragment(position: Int): androidx.fragment.app.Fragment? {
            // Relies on the tag format FragmentPagerAdapter uses for its fragments: the view-pager
            // id plus the position, since the item id is not overridden.
            return supportFragmentManager.findFragmentByTag("android:switcher:${R.id.view_pager_point}:$position")
        }

        private fun findRefreshLayout(view: View): RefreshLayout? {
            return view.findViewWithTag("refreshLayout")
        }

        /**
         * 每次重新计算背景高度
         */
        private fun registerRecyclerObserver(view: View, position: Int) {
            findRefreshLayout(view)?.run {
                if (observers[position] == null) {
                    val dataObserver = PageDataObserver(position)
                    observers.put(position, dataObserver)
                    try {
                        // registerAdapterDataObserver throws IllegalStateException if this
                        // observer is already registered; that case is only logged.
                        recyclerView.getAdapter()?.registerAdapterDataObserver(dataObserver)
                    } catch (e: IllegalStateException) {
                        e.printStackTrace()
                    }
                }

            }
        }

        private fun setMinHeight(view: View) {
            findRefreshLayout(view)?.run {
                val rv = recyclerView

                // Posting defers the measurement until the list has been laid out. measure(0, 0)
                // uses unspecified specs, so the list reports its full content height.
                rv.post {
                    rv.measure(0, 0)
                    // Fills the rest of the window below a short list. For example, decor 2000
                    // with list 1500 gives 500; a list taller than the window gives 0 after the
                    // clamp.
                    var minHeight = window.decorView.height - rv.measuredHeight
                    Log.i("PointShopActivity", "setMinHeight: ${rv.measuredHeight} ... $minHeight")
                    minHeight = if (minHeight >= 0) minHeight else 0
                    constraint.minimumHeight = minHeight
                }

            }

        }

        /**
         * 更新背景高度
         */
        private inner class PageDataObserver(val position: Int) : RecyclerView.AdapterDataObserver() {


            override fun onChanged() {
                // Changes in pages that are not showing are ignored; they get resized when they
                // are selected.
                if (view_pager_point.currentItem != position) return //不是当前则不处理
                getFragment(position)?.view?.let {
                    setMinHeight(it)
                }

            }
        }
    }

    /**
     * Logs a tracking event with the selected tab's text; the tab's other callbacks come from
     * EmptyTabSelectedListener.
     */
    class TabSelectedListener : EmptyTabSelectedListener() {
        override fun onTabSelected(tab: TabLayout.Tab?) {
            Track().addParam("标签类型", tab?.text.toString()).logEvent("积分商城列表切换")
        }
    }
}
