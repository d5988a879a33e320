/*
 * Runs the home screen's title bar, which holds the city label, the search box, the photo
 * car-identify button, the message entry with its unread badge and the personal-center icon. Click
 * handlers open other activities through QQResult and pass the returned Intents to
 * handleCarIdentifyResult or handleSearchResult, which both open SearchCarListActivity with a
 * search map. updateMessageBadge refreshes the unread badge and is triggered by a local broadcast,
 * EventBus events, resume, the end of loading and retry. showCity disables the city click, and
 * showHomeInfo or onRefresh enable it again.
 */
package com.ralrevel.toc.module.home.v2.module

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.privetor.activity.GetAllCityActivity
import com.privetor.activity.NaviActivity
import com.privetor.activity.NewSearchActivity
import com.privetor.activity.R
import com.privetor.data.CarSearchInfo
import com.privetor.data.CityInfo
import com.privetor.data.DataLoader
import com.privetor.data.banner.BannerInfo
import com.privetor.data.search.CarIdentifyBean
import com.privetor.fragment.BaseFragment
import com.privetor.util.EventTracker
import com.privetor.application.Car300Application
import com.ralrevel.toc.data.home_v2.HomeV2Info
import com.ralrevel.toc.helper.LoginHelper
import com.ralrevel.toc.module.home.v2.HomeV2ChildCallback
import com.ralrevel.toc.module.home.v2.findHomeV2Fragment
import com.ralrevel.toc.module.im.ImHelper
import com.ralrevel.toc.module.im.MessageGroup
import com.ralrevel.toc.module.message.MessageActivity
import com.ralrevel.toc.module.message.MessageCategoryLoader
import com.ralrevel.toc.module.mine.MineActivity
import com.ralrevel.toc.module.search.CarIdentifyActivity
import com.ralrevel.toc.module.search.SearchCarListActivity
import com.branerio.permission.PermissionRequest
import com.branerio.result.QQResult

import analytics.Track

import app.extensions.add as addToFragment

import app.extensions.hide

import app.extensions.show


import kotlinx.android.synthetic.main.fragment_home_titlebar.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity

class HomeTitleBarFragment : BaseFragment(), HomeV2ChildCallback {
    /**
     * Reacts only when the extra type equals the new-message action and the user is logged in;
     * other broadcasts on this action are ignored.
     */
    private val msgReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            val type = intent?.getStringExtra("BORADCAST_EXTRA_TYPE")
            if ("com.privetor.BORADCAST_NEW_MSG" == type && isLoggedIn()) {
                updateMessageBadge()
            }
        }
    }

    override fun onFirstViewCreated() {
        // 设置城市
        val initedCityName = CityInfoLoader.loadCityInfo(context!!).run { cityName }
        tv_city.text = initedCityName

        // 监听消息广播
        val lbm = LocalBroadcastManager.getInstance(activity!!.applicationContext)
        // Must be paired with the unregister in onDestroyView, or the receiver would keep updating
        // views after they are destroyed.
        lbm.registerReceiver(msgReceiver, IntentFilter("com.privetor.BORADCAST_NEW_MSG"))

        // 切换城市点击事件
        tv_city.setOnClickListener {
            EventTracker.trackSimpleEvent("进入城市选择器", "来源", "首页定位")
            // The result subscription is bound to this fragment through addToFragment. The picked
            // city is only saved here; this handler does not change the label.
            context?.let { ctx ->
                QQResult.with(ctx).startWithPairs(Intent(ctx, GetAllCityActivity::class.java))
                ?.subscribe({ i ->
                    i?.let {
                        val cityName = it.getStringExtra("cityName")
                        cityName?.let { name ->
                            Track().addParam("城市名称", name).logEvent("切换城市")
                            // A missing cityName extra is skipped, so nothing is tracked or saved.
                            dataLoader.save(activity, "HomeLeftTopCityName", name)
                        }
                    }
                },{ t ->
                    t.printStackTrace()
                })?.addToFragment(this)
            }
        }

        // 头部识图
        iv_photo.setOnClickListener {
            // Camera and storage permissions are requested first, and the identify page is
            // launched from the request callback.
            PermissionRequest.with(activity, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .request {
                    EventTracker.trackSimpleEvent("进入拍照识车页面","来源","首页icon")
                    context?.let { ctx ->
                        QQResult.with(ctx).startWithPairs(Intent(ctx, CarIdentifyActivity::class.java))
                            ?.subscribe({i ->
                                handleCarIdentifyResult(i)
                            },{t ->
                                t.printStackTrace()
                            })?.addToFragment(this)
                    }
                }
        }

        // 搜索
        tv_search.setOnClickListener {
            EventTracker.trackSimpleEvent("进入搜索页面", "来源", "首页")
            context?.let { ctx ->
                val categoryPair = "category" to "buy"
                val fromPair = "last_class_name" to "home"
                // Sends the category "buy" and the last_class_name "home" as extras; the result
                // Intent is handled by handleSearchResult.
                QQResult.with(ctx).startWithPairs(Intent(ctx, NewSearchActivity::class.java), categoryPair, fromPair)
                    ?.subscribe({i ->
                        handleSearchResult(i)
                    },{t ->
                        t.printStackTrace()
                    })?.addToFragment(this)
            }
        }

        //消息
        rl_mess.setOnClickListener {
            // The message center opens only through the login gate, and tracking runs before the
            // navigation.
            LoginHelper.loginWithAction(context, "点击我的消息登陆") {
                //统计
                EventTracker.getInstance().trackMessageCenter("首页")
                //跳转
                requireActivity().startActivity<MessageActivity>()
            }
        }
        // The bubble is dismissed only when the host is a NaviActivity.
        iv_mine.setOnClickListener {
            (activity as? NaviActivity)?.let { activity ->
                activity.dismissMineBubble(true)
            }
            EventTracker.getInstance().trackMyPage("首页个人中心icon")
            requireActivity().startActivity<MineActivity>()
            // Comes after startActivity so that the left_in/right_out animation applies to the
            // transition just started.
            activity?.overridePendingTransition(com.dranotia.photoalbum.R.anim.left_in, com.dranotia.photoalbum.R.anim.right_out)
        }
        val white = Color.parseColor("#ffffff")
        val black = Color.parseColor("#000000")
        // The flag picks one of two themes. With it set, the header is orange, the text white, the
        // search box white and the badge white with orange text. Without it, the header is white,
        // the text black, the box the f5f5f5 drawable and the badge orange with white text.
        // onResume picks the mine icon from the same flag.
        val showA = DataLoader.getOnlineInfo().showHomeA()
        if (showA) {
            val orange = Color.parseColor("#ff6600")
            rl_head.setBackgroundColor(orange)

            tv_mine.setTextColor(white)
            tv_mess.setTextColor(white)

            ll_search.setBackgroundResource(R.drawable.button_4dp_white)
            iv_mess.setImageResource(R.drawable.home_v2_msg)

            tv_mess_count.setBackgroundResource(R.drawable.home_v2_msg_count)
            tv_mess_count.setTextColor(orange)
        } else {
            rl_head.setBackgroundColor(white)

            tv_mine.setTextColor(black)
            tv_mess.setTextColor(black)

            ll_search.setBackgroundResource(R.drawable.button_4dp_f5f5f5)
            iv_mess.setImageResource(R.drawable.home_v2_msg_black)

            tv_mess_count.setBackgroundResource(R.drawable.home_v2_msg_count_orange)
            tv_mess_count.setTextColor(white)
        }
        // 只有登陆后的状态
        if (isLoggedIn()) {
            updateMessageBadge()
        }
    }

    override fun setLoading(isLoading: Boolean) {
        // Refreshes the badge once loading finishes (isLoading false) and the user is logged in.
        if (isLoggedIn() && !isLoading) {
            updateMessageBadge()
        }
    }

    override fun showBanner(info: BannerInfo?) {
        super.showBanner(info)

    }

    override fun createContentView(inflater: LayoutInflater, parent: ViewGroup?, bundle: Bundle?): View {
        return inflater.inflate(R.layout.fragment_home_titlebar, parent, false)
    }

    override fun onDestroyView() {
        // 取消接收消息广播
        val lbm = LocalBroadcastManager.getInstance(activity!!.applicationContext)
        // Unregisters before super.onDestroyView, while the activity reference is still used to
        // reach the manager.
        lbm.unregisterReceiver(msgReceiver)

        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // When logged in, picks the icon variant for the current theme and refreshes the badge
        // only if the home fragment is found and visible. When logged out, hides the badge and
        // shows the default icon.
        if (isLoggedIn()) {
            if (DataLoader.getOnlineInfo().showHomeA()) {
                iv_mine.setImageResource(R.drawable.home_head_one_login_white)
            } else {
                iv_mine.setImageResource(R.drawable.home_head_one_login)

            }

            // 首页可见时才刷新消息数
            val frag = findHomeV2Fragment()
            if (frag != null && frag.isVisible) {
                updateMessageBadge()
            }

        } else {
            tv_mess_count.hide()
            iv_mine.setImageResource(R.drawable.home_head_one)
        }
    }

    override fun onStart() {
        super.onStart()
        // The isRegistered guard avoids registering twice, which EventBus rejects with an
        // exception; onStop undoes this with the same guard.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onStop() {
        super.onStop()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserEvent(im: MessageGroup) {
        // Only ADD_NEW instant-message events change the badge.
        if (im.type == ImHelper.ImEventType.ADD_NEW) {
            updateMessageBadge()
        }
    }

    override fun onRefresh() {
        // 允许点击顶部切换到其他城市
        tv_city.setClickable(true)
    }

    override fun showHomeInfo(homeInfo: HomeV2Info) {
        // 允许点击顶部切换到其他城市
        tv_city.setClickable(true)
    }

    override fun onRetry() {
        updateMessageBadge()
    }

    /**
     * Shows the city and blocks switching until showHomeInfo or onRefresh re-enable the click.
     */
    override fun showCity(cityInfo: CityInfo) {
        tv_city.text = cityInfo.cityName
        // 不允许点击顶部切换到其他城市，showHomeInfo时恢复
        tv_city.setClickable(false)
    }

    /**
     * Sums the unread count from the category loader, where a null result counts as 0, with the IM
     * unread count. A sum of 0 or less hides the badge. Otherwise the text is the count, capped at
     * "99+", and the right margin is 8dp for 1 to 9 and 5dp for larger values, so 3+4=7 shows "7"
     * at 8dp and 80+40=120 shows "99+" at 5dp. The failure callback is empty, so on an error the
     * badge keeps its previous state.
     */
    private fun updateMessageBadge() {
        MessageCategoryLoader.loadCategories({ it ->
            val all = (it?.unreadNum ?: 0) + ImHelper.buildMsgListInfo(this.context!!, false).unreadNum
            if (all <= 0) {
                tv_mess_count.hide()
            } else {
                tv_mess_count.show()
                tv_mess_count.text = if (all > 99) "99+" else all.toString()
                tv_mess_count?.also {
                    // Assumes the parent gives the badge MarginLayoutParams; reassigning
                    // layoutParams makes the new margin take effect.
                    tv_mess_count.layoutParams = (tv_mess_count.layoutParams as ViewGroup.MarginLayoutParams).apply {
                        val destance = when (all) {
                            in 1..9 -> {
                                (activity ?: context ?: Car300Application.getInstance()).dip(8f)
                            }
                            else -> {
                                (activity ?: context ?: Car300Application.getInstance()).dip(5f)
                            }
                        }
                        rightMargin = destance
                    }
                }
            }
        }, {  })

    }

    private fun handleCarIdentifyResult(intent: Intent) {
        (intent.getSerializableExtra("caiIdentify") as CarIdentifyBean?)?.let {
            val carInfo = CarSearchInfo()
            carInfo.brandId = it.brand_id
            carInfo.seriesId = it.series_id
            carInfo.title = it.series_name
            carInfo.brand_name = it.brand_name
            carInfo.series_name = it.series_name
            // Records the identified brand and series under "default" before opening the list.
            dataLoader.addSearchInfo(carInfo, "default")
            carInfo.run {
                // The list page receives brand and series ids and names under the keys it reads
                // from "NewCarSearchMap", the same key used by handleSearchResult.
                val map = hashMapOf("brand" to brandId, "series" to seriesId, "series_name" to series_name, "brandName" to brand_name)
                map["price"] = ""
                context?.startActivity<SearchCarListActivity>("NewCarSearchMap" to map)
            }
        }
    }

    private fun handleSearchResult(intent: Intent) {
        // The map returned by the search page is changed in place, adding price and the
        // from_home_search flag "true" before it is forwarded under the same key.
        val map = intent.getSerializableExtra("NewCarSearchMap") as HashMap<String, String>
        map["price"] = ""
        map["from_home_search"] = "true"
        Track().addParam("操作", "首页搜索车源结果页").logEvent("首页搜索结果页")
        context?.startActivity<SearchCarListActivity>("NewCarSearchMap" to map)
    }
}
