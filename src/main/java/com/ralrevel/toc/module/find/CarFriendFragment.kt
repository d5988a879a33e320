/*
 * Shows a banner above a row of topic tabs, each with its own page. onFirstVisible requests the
 * categories from topic/list, stores them in tabCategories and notifies the pager adapter, whose
 * notifyDataSetChanged override also pushes the same list to the horizontal tab strip. Each page
 * is a child fragment chosen by the category's isVideo and isVideoSellCar flags, and tab clicks
 * and the page change listener keep the strip, the pager and the post button in step. The post
 * button passes login and a blacklist check, fetches post categories once and opens PostActivity
 * for the current tab. EventBus events, handled between onViewCreated and onDestroyView, reload
 * the banner or jump to the video-sell-car tab, which a companion flag can request before the
 * categories arrive.
 */
package com.ralrevel.toc.module.find

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.event.Event
import app.net.HttpClient
import app.network.ApiClient
import app.extensions.PrefUtil
import app.extensions.hide

import app.extensions.setVisible

import app.extensions.show

import app.route.Router
import app.route.goLoginCheckedWith

import com.caltevio.component.NetHintView
import com.privetor.component.UselessViewPager
import com.privetor.data.JsonObjectInfo
import com.privetor.data.banner.BannerInfo
import com.privetor.data.infomation.CategoryInfo
import com.privetor.data.infomation.InformationInfo
import com.privetor.data.post.PostGetCategorysInfo
import com.privetor.fragment.BaseFragment
import com.privetor.util.AppUtils
import com.privetor.util.EventTracker
import com.privetor.application.Car300Application
import com.ralrevel.toc.helper.AppCheckManager
import com.ralrevel.toc.helper.BannerHelper
import com.ralrevel.toc.helper.BannerImageLoader
import com.ralrevel.toc.helper.BannerLoader
import com.ralrevel.toc.helper.LoginCallback
import com.ralrevel.toc.helper.BlackListChecker
import com.ralrevel.toc.helper.CategoryLoader
import com.ralrevel.toc.helper.LoginHelper
import com.ralrevel.toc.module.blackList.BlackListActivity
import com.ralrevel.toc.module.find.video.VideoSellCarListFragment
import com.ralrevel.toc.module.integral.IntegralManager
import com.ralrevel.toc.module.post.PostActivity
import com.youth.banner.Banner
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.support.v4.startActivity

class CarFriendFragment : BaseFragment() {

    private var pageChangeListener: ViewPager.SimpleOnPageChangeListener? = null
    /**
     * Holds the last non-empty discovery_top list that loadBanner put into the banner.
     */
    private var banners: ArrayList<BannerInfo.BannerBean>? = null
    /**
     * Shared by the pager adapter, the tab strip, the post button and selectVideoSellCarTab; it is
     * replaced in place on success, so every reader sees the same list.
     */
    private var tabCategories = ArrayList<CategoryInfo>()
    /**
     * Starts empty and is filled by loadCategories, so post categories are fetched at most once
     * per successful load and reused after that.
     */
    private var postCategories: List<PostGetCategorysInfo> = emptyList()
    /**
     * The lazy init reads context!!, so it must first be touched while the fragment is attached;
     * onViewCreated is the first place that does so.
     */
    private val tabAdapter by lazy {
        CarFriendTabLabAdapter(context!!)
    }

    companion object {
        /**
         * Lives in the companion object, so one value is shared by every instance; it stays true
         * until selectVideoSellCarTab finds a matching tab, which lets a request made before the
         * categories load still take effect afterwards.
         */
        var isPendingVideoSellCar = false
    }

    override fun onFirstVisible() {
        // The request runs only while no categories are held, so the reload click and later visits
        // do nothing after one successful load.
        if (tabCategories.isNotEmpty()) return
        loadBanner()
        requireView().findViewById<NetHintView>(com.privetor.activity.R.id.net_hint).showLoading()
        HttpClient.fromFragment(this)
                .param("page", "1")
                .params(ApiClient.buildParams(ApiClient.TYPE_APP))
                .param("module_type", "1")
                .path("topic/list")
                .execute(object : HttpClient.HttpCallback<JsonObjectInfo<InformationInfo>>() {
                    override fun onSuccess(obj: JsonObjectInfo<InformationInfo>) {
                        // A response that arrives but is not a success is routed to onFailed with
                        // the server message, so both failure paths look the same on screen.
                        if (!HttpClient.isSuccess(obj)) {
                            onFailed(obj.msg)
                            return
                        }
                        view?.findViewById<NetHintView>(com.privetor.activity.R.id.net_hint)?.hide()
                        tabCategories.clear()
                        tabCategories.addAll(obj.data.category)
                        if (tabCategories.isNotEmpty()) {
                            // The post button is shown only when the first tab is neither a video
                            // tab nor a video-sell-car tab, matching the rule onPageSelected
                            // applies to the other tabs.
                            view?.findViewById<ImageView>(com.privetor.activity.R.id.iv_send)?.setVisible(!tabCategories[0].isVideo && !tabCategories[0].isVideoSellCar)
                        }
                        // This call goes through CategoryPagerAdapter.notifyDataSetChanged, which
                        // also refreshes the tab strip before the pager rebuilds its pages.
                        view?.findViewById<UselessViewPager>(com.privetor.activity.R.id.view_pager)?.adapter?.notifyDataSetChanged()
                        // Runs after the adapter has pages, so a pending jump to the
                        // video-sell-car tab has a valid index to select.
                        selectVideoSellCarTab()
                    }

                    override fun onFailed(s: String?) {
                        view?.findViewById<NetHintView>(com.privetor.activity.R.id.net_hint)?.hideLoading()
                        showToast(s)
                    }
                })
    }

    /**
     * The inflater is forced non-null with !!, so this fails if it is called without one.
     */
    override fun createContentView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater!!.inflate(com.privetor.activity.R.layout.fragment_car_friend, container, false)

    override fun onDestroyView() {
        // Unregistering before super stops events from reaching a fragment whose view is gone;
        // receiveEvent reads views through requireView.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        requireView().findViewById<NetHintView>(com.privetor.activity.R.id.net_hint).apply {
            // The reload click reruns the whole first-visible load, banner included.
            setBadReloadClick {
                onFirstVisible()
            }
        }
        context!!.resources.displayMetrics.widthPixels.let {
            // Banner height keeps a 690:200 ratio to the screen width less dip(30); if that
            // difference is 690 pixels, the height is 200.
            val h = ((it - (activity ?: context ?: Car300Application.getInstance()).dip(30)) * 200f / 690f).toInt()
            for (v in arrayOf(requireView().findViewById<Banner>(com.privetor.activity.R.id.banner))) {
                v.layoutParams = v.layoutParams.apply {
                    height = h
                }
            }
        }
        BannerHelper.init(
                requireView().findViewById(com.privetor.activity.R.id.banner), object : BannerImageLoader<BannerInfo.BannerBean>() {
            override fun onItemClick(data: BannerInfo.BannerBean?, iv: ImageView) {
                data ?: return
                var zhugeAction: String? = null
                // Tracking runs only when the banner item carries an event; zhugeAction stays null
                // otherwise and is still passed on to the router.
                if (data.event != null && data.event.notNulll()) {
                    zhugeAction = data.event.value
                    EventTracker.trackSimpleEvent(data.event.name, data.event.key, zhugeAction)

                }
                // Items without a link are tracked but open nothing; need_login == 1 makes the
                // router require login first.
                if (!AppUtils.isNotEmpty(data.link)) return
                Router.forContext(context!!)
                        .url(data.link)
                        .goLoginCheckedWith(data.need_login == 1, zhugeAction)
            }

        })
        requireView().findViewById<RecyclerView>(com.privetor.activity.R.id.recycle).layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(com.privetor.activity.R.id.recycle).adapter = tabAdapter
        tabAdapter.setOnItemClickListener(object : CarFriendTabLabAdapter.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                // Tapping the tab that is already showing does not change the page, so the page
                // fragment found by its tag gets onFirstVisible called again.
                if (requireView().findViewById<UselessViewPager>(com.privetor.activity.R.id.view_pager).currentItem == position) {
                    findPageFragment(position)?.onFirstVisible()
                }
                requireView().findViewById<UselessViewPager>(com.privetor.activity.R.id.view_pager).setCurrentItem(position, false)
                tabAdapter.setSelectedPosition(position)
                val width = view.width
                val deviceWidth = context!!.resources.displayMetrics.widthPixels
                val left = view.left
                // Scrolls the strip so the tapped tab sits in the centre: with a 1080 screen, a
                // 200 wide tab at left 700 gives 700 - (540 - 100) = 260, moving its left edge to
                // 440.
                val distance = left - (deviceWidth / 2 - width / 2)
                requireView().findViewById<RecyclerView>(com.privetor.activity.R.id.recycle).scrollBy(distance, 0)
            }
        })

        requireView().findViewById<UselessViewPager>(com.privetor.activity.R.id.view_pager).adapter = CategoryPagerAdapter(childFragmentManager)
        val latestVersionCode = AppUtils.getVersionCode(context)
        if (AppCheckManager.appCheckEnabled) {
            requireView().findViewById<ImageView>(com.privetor.activity.R.id.iv_send).setImageResource(com.privetor.activity.R.drawable.post_btn)
        } else {
            // The points-badge image shows while the stored version is below the app's version
            // code; the click handler stores the current code, so the badge shows once per
            // version.
            if (PrefUtil.getInt(context!!, "car_friend_post_version") < latestVersionCode) {
                requireView().findViewById<ImageView>(com.privetor.activity.R.id.iv_send).setImageResource(com.privetor.activity.R.drawable.post_btn_jifen)
            } else {
                requireView().findViewById<ImageView>(com.privetor.activity.R.id.iv_send).setImageResource(com.privetor.activity.R.drawable.post_btn)
            }
        }
        requireView().findViewById<ImageView>(com.privetor.activity.R.id.iv_send).onClick {
            context?.let {
                PrefUtil.putInt(it, "car_friend_post_version", latestVersionCode)
            }
            requireView().findViewById<ImageView>(com.privetor.activity.R.id.iv_send).setImageResource(com.privetor.activity.R.drawable.post_btn)
            LoginHelper.loginWithListener(context, object : LoginCallback() {
                override fun isLogin() {
                    // The task_login integral task runs only when lastLoginState is false.
                    if (!lastLoginState) {
                        IntegralManager.doTask("task_login")
                    }
                    BlackListChecker.checkBlackList(context, "post_topic") { isBlack ->
                        if (isBlack) {
                            startActivity<BlackListActivity>()
                            return@checkBlackList
                        }
                        EventTracker.trackSimpleEvent("进入发帖编辑页", "栏目分类", "车友圈列表")
                        // The first tap loads post categories and then opens the editor; later
                        // taps reuse the cached list.
                        if (postCategories.isEmpty()) loadCategories() else openPostActivity()
                    }
                }
            }, "车友圈发帖")
        }
        // The listener is created and added only while pageChangeListener is still null.
        if (pageChangeListener != null) return
        pageChangeListener = object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                val adapter = requireView().findViewById<UselessViewPager>(com.privetor.activity.R.id.view_pager).adapter
                EventTracker.trackSimpleEvent("资讯栏目", "栏目分类", "${adapter?.getPageTitle(position)}")
                // The range check keeps the post button untouched for a position that
                // tabCategories does not cover.
                if (position in 0 until tabCategories.size) {
                    requireView().findViewById<ImageView>(com.privetor.activity.R.id.iv_send).setVisible(!tabCategories[position].isVideo && !tabCategories[position].isVideoSellCar)
                }
            }
        }
        requireView().findViewById<UselessViewPager>(com.privetor.activity.R.id.view_pager).addOnPageChangeListener(pageChangeListener!!)
    }

    private fun loadBanner() {
        // Returns when there is no view or the banner is already visible, so a banner that is
        // already showing is not reloaded.
        val mBanner = view?.findViewById<Banner>(com.privetor.activity.R.id.banner) ?: return
        val banner = requireView().findViewById<FrameLayout>(com.privetor.activity.R.id.banner)
        if (banner.visibility == View.VISIBLE) return
        val params = HashMap<String, String>()
        params["position"] = "discovery_top"
        BannerLoader.loadBannersWithFallback(context!!, params, success = { info: BannerInfo ->
            info.discovery_top?.let {
                // An empty or missing discovery_top list leaves the banner as it is.
                if (it.isNotEmpty()) {
                    requireView().findViewById<Banner>(com.privetor.activity.R.id.banner).show()
                    banners = ArrayList(it)
                    requireView().findViewById<Banner>(com.privetor.activity.R.id.banner).setImages(it).start()
                }
            }
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun receiveEvent(event: Event.EventType) {
        when (event) {
            Event.EventType.REFRESH_CAR_FRIEND_BANNER ->
                loadBanner()
            Event.EventType.SHOW_VIDEO_SELL_CAR ->
                selectVideoSellCarTab()
            else -> {}
        }
    }

    /**
     * Returns null when the page was never created or is not a BaseFragment.
     */
    private fun findPageFragment(position: Int): BaseFragment? {
        val tag = getPageTag(position)
        return childFragmentManager.findFragmentByTag(tag) as? BaseFragment
    }

    /**
     * Matches the tag FragmentPagerAdapter gives its fragments by default, the pager view id plus
     * the item id, which is the position unless getItemId is overridden.
     */
    private fun getPageTag(position: Int): String = "android:switcher:" + com.privetor.activity.R.id.view_pager + ":" + position

    private fun loadCategories() {
        CategoryLoader.loadCategorys {
            // A null result means the load failed: a toast is shown and nothing opens, and
            // postCategories stays empty so the next tap tries again.
            if (it == null) {
                showToast("网络开小差了！")
                return@loadCategorys
            }
            postCategories = it
            openPostActivity()
        }
    }

    private fun openPostActivity() {
        val size = tabCategories.size
        val currentItem = requireView().findViewById<UselessViewPager>(com.privetor.activity.R.id.view_pager).currentItem
        // Nothing opens when the pager has no valid current item, for example before categories
        // have loaded.
        if (currentItem in 0 until size) {
            val postColumnId = tabCategories[requireView().findViewById<UselessViewPager>(com.privetor.activity.R.id.view_pager).currentItem]
            // Video tabs never open the editor, even if this is reached while one is showing.
            if (postColumnId.isVideo) return
            //携带分类列表和栏目 ID 进入PostActivity
            startActivity<PostActivity>("categoryList" to postCategories, "column_id" to postColumnId.id)
            // Replaces the entry animation with down_in right after the activity starts.
            activity?.overridePendingTransition(com.privetor.activity.R.anim.down_in, 0)
        }
    }

    private fun selectVideoSellCarTab() {
        // Returns without touching the flag when there are no tabs yet, so the request waits for
        // the next call; the first matching tab wins and clears the flag.
        if (tabCategories.isEmpty() || !isPendingVideoSellCar) return
        tabCategories.forEachIndexed { index, info ->
            if (info.isVideoSellCar) {
                requireView().findViewById<UselessViewPager>(com.privetor.activity.R.id.view_pager).setCurrentItem(index, false)
                tabAdapter.setSelectedPosition(index)
                isPendingVideoSellCar = false
                return
            }
        }
    }

    private inner class CategoryPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        /**
         * The count is read live from tabCategories, so the list must only change together with
         * notifyDataSetChanged.
         */
        override fun getCount(): Int = tabCategories.size

        override fun getItem(position: Int): Fragment {
            val category = tabCategories[position]
            // isVideo is checked first, so a category with both flags set gets an
            // AAutoListFragment.
            return when {
                category.isVideo -> AAutoListFragment.newInstance(category.id)
                category.isVideoSellCar -> VideoSellCarListFragment.newInstance(category.id)
                else -> CarFriendListFragment.newInstance(category.id)
            }
        }

        /**
         * Hides the tab strip when there are no categories; otherwise it shows the strip and gives
         * it the same list before the pager updates its pages.
         */
        override fun notifyDataSetChanged() {
            if (tabCategories.isEmpty()) {
                view?.findViewById<RecyclerView>(com.privetor.activity.R.id.recycle)?.hide()
            } else {
                view?.findViewById<RecyclerView>(com.privetor.activity.R.id.recycle)?.show()
                view?.findViewById<RecyclerView>(com.privetor.activity.R.id.recycle)?.adapter?.let { it as? CarFriendTabLabAdapter }?.setItems(this@CarFriendFragment.tabCategories)
            }
            super.notifyDataSetChanged()
        }

    }
}
