/*
 * Turns che300 native links and web links into screens. registerRoutes builds a Router under
 * NATIVE_PREFIX that maps each route name to a Route object. Links that no route claims go to
 * DefaultUrlHandler, which opens them in SimpleWebViewActivity, passes them to the system, or
 * hands them to AppUtils.openLink. Most Route subclasses either rewrite the shared Bundle before
 * calling super.dispatch, or set static flags on fragments and then show a fragment inside
 * NaviActivity. Those flags are always set before the fragment is shown or launched, so it can
 * read them when it appears.
 */
package app.route

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import app.event.Event
import com.privetor.activity.MyCouponActivity
import com.privetor.activity.NaviActivity
import com.privetor.activity.NewCarPriceActivity
import com.privetor.activity.SelectResultActivity
import com.privetor.activity.SellCarActivity
import com.privetor.data.DataLoader
import com.privetor.data.vin.VinRecognizeInfo
import com.privetor.fragment.AssessFragment
import com.privetor.fragment.NewCarFragment
import com.privetor.util.AppUtils
import com.privetor.util.EventTracker
import com.ralrevel.toc.helper.AppPrefs
import com.ralrevel.toc.module.accident.AccidentActivity
import com.ralrevel.toc.module.accident_vehicle.AccidentVehicleActivity
import com.ralrevel.toc.module.assess.photograph.PhotoAssessActivity
import com.ralrevel.toc.module.car.AdvFilterCarActivity
import com.ralrevel.toc.module.car.CarListActivity
import com.ralrevel.toc.module.car.new_car.CarColorSelectorActivity
import com.privetor.activity.CarDetailActivity
import com.ralrevel.toc.module.carinfo.CarInfoActivity
import com.ralrevel.toc.module.carloan.CarLoanActivity
import com.ralrevel.toc.module.compQuery.CompQueryActivity
import com.ralrevel.toc.module.executor.ExecutorActivity
import com.ralrevel.toc.module.find.CarFriendFragment
import com.ralrevel.toc.module.find.FindFragment
import com.ralrevel.toc.module.integral.PointShopActivity
import com.ralrevel.toc.module.invite.InviteFriendActivity
import com.ralrevel.toc.module.keepValue.KeepValueActivity
import com.ralrevel.toc.module.maintenance.MaintenanceQueryActivity
import com.ralrevel.toc.module.myCar.MyCarNavigator
import com.ralrevel.toc.module.myCar.MyCarRouteHandler
import com.ralrevel.toc.module.mortgage.MortgageStateActivity
import com.ralrevel.toc.module.newCar.NewCarListActivity
import com.ralrevel.toc.module.newCar.NewCarSaleDetailActivity
import com.ralrevel.toc.module.onePiece.OnePieceActivity
import com.ralrevel.toc.module.topic.TopicListActivity
import com.ralrevel.toc.module.topic.detail.TopicDetailActivity
import com.ralrevel.toc.module.traffic.TrafficControlNetworkActivity
import com.ralrevel.toc.module.vehicle_detection.VehicleDetectionHomeActivity
import com.ralrevel.toc.module.video.VideoActivity
import com.ralrevel.toc.module.vin.VinDiscernActivity
import com.ralrevel.toc.module.vin.VinSelectModelActivity
import com.ralrevel.toc.module.vin.correct_vin.ManualCheckUpActivity
import com.ralrevel.toc.module.webview.SimpleWebViewActivity
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

/**
 * description ：路由管理类
 */

object UrlRouter {
    /**
     * Links with this prefix count as web pages both in isWebUrl and in
     * DefaultUrlHandler.tryNavigate.
     */
    const val WEBV_PREFIX = "che300://open/webv/"
    /**
     * Passed to the router as its prefix and prepended by toNativeUrl. Route names such as
     * "car_detail" are what follows it.
     */
    const val NATIVE_PREFIX = "che300://open/native/"
    /**
     * Read as a Boolean by DefaultUrlHandler.navigate. A missing key reads as false.
     */
    const val NEED_LOGIN_KEY = "need_login"
    /**
     * Read by DefaultUrlHandler.navigate and forwarded to AppUtils.openLink. A missing key becomes
     * an empty string.
     */
    const val OLD_TITLE_KEY = "old_title"

    const val LAST_LOGIN_STATE_KEY = "last_login_state"

    @JvmStatic
    fun isWebUrl(url: String?): Boolean {
        if (url == null) {
            return false
        }
        if (url.startsWith("http")) {
            return true
        }
        if (url.startsWith(WEBV_PREFIX)) {
            return true
        }
        return Router.isRoutable(url)
    }

    /** The native link of a registered route name, e.g. "sell_car_video". */
    @JvmStatic
    fun getUrl(name: String): String = toNativeUrl(name)

    fun toNativeUrl(url: String): String {
        return "$NATIVE_PREFIX$url"
    }

    /**
     * Carries the route name, description and target activity into addRoute. The handler starts as
     * null, and a null handler means the route falls back to the base Route dispatch.
     */
    class RouteConfig(
            val url: String,
            val desc: String,
            val activity: Class<out Activity>?) {
        private var handler: ((Context, Bundle) -> Boolean)? = null
        fun getHandler(): ((Context, Bundle) -> Boolean)? = handler
        fun setHandler(handler: ((Context, Bundle) -> Boolean)?) {
            this.handler = handler
        }

        /**
         * Performs the same assignment as setHandler. FilterResetConfigurer uses this one to
         * install its handler.
         */
        fun resetHandler(handler: ((Context, Bundle) -> Boolean)?) {
            this.handler = handler
        }
    }

    /**
     * Lets a configure callback adjust the RouteConfig before it becomes a route, then registers
     * an anonymous Route under config.url. Returns the builder, so the registration chain can
     * continue after it.
     */
    fun addRoute(builder: Router.RouteBuilder, url: String, desc: String, activity: Class<out Activity>?, configure: ((RouteConfig) -> Unit)): Router.RouteBuilder {
        val config = RouteConfig(url, desc, activity)
        configure(config)
        // The route name, activity and description are taken from the config after configure has
        // run, so any changes configure makes to them are used.
        return builder.route(config.url, object : Route(config.activity, config.desc) {
            override fun dispatch(context: Context, bundle: Bundle): Boolean {
                // The handler is read on every dispatch, not captured when the route is
                // registered, so a later setHandler or resetHandler on the same config also takes
                // effect.
                val myHandler = config.getHandler()
                return if (myHandler == null) {
                    super.dispatch(context, bundle)
                } else {
                    return myHandler(context, bundle)
                }
            }
        })
    }

    /**
     * Sets the prefix and the default handler first, then registers each route. alias registers
     * one Route object under several names, so "car_detail" and "car_list_detail" share a single
     * instance.
     */
    fun registerRoutes() {
        val navigatorBuilder = Router.newBuilder()
                .prefix(NATIVE_PREFIX)
                .defaultHandler(DefaultUrlHandler())
                .route("insurance_query", Route(AccidentActivity::class.java, "保险查询"))
                .route("accurate_assess_price", VinAssessRoute("精准定价"))
                .route("sell_car_video", CarFriendRoute("视频卖车"))
                .route("yichengshoufu", CarFragmentRoute(NaviActivity::class.java, "新车"))
                .route("subscribe", SubscribeRoute("订阅"))
                .route("buyer_mta_query", Route(MaintenanceQueryActivity::class.java, "维保查询"))
                .route("comp_vehicle_query", Route(CompQueryActivity::class.java, "综合车况查询"))
                .route("accident_car", Route(AccidentVehicleActivity::class.java, "事故车查询"))
                .route("pledge_status", Route(MortgageStateActivity::class.java, "抵押状态核验查询"))
                .route("query_info", Route(CarInfoActivity::class.java, "车辆信息核验"))
                .route("newCarDetail", Route(NewCarSaleDetailActivity::class.java, "特价新车详情页"))
                .route("lowest_price_new_car", Route(NewCarListActivity::class.java, "特价新车列表页"))
                .route("lottery", Route(OnePieceActivity::class.java, "夺宝"))
                .route("invite_friend", Route(InviteFriendActivity::class.java, "邀请好友"))
                .route("vin_identify", Route(VinDiscernActivity::class.java, "车型识别"))
                .route("car_video_play", Route(VideoActivity::class.java, "小视频"))
                .route("manual_check", Route(ManualCheckUpActivity::class.java, "人工校验"))
                .run {
                    // A single PhotoAssessActivity route is shared by the two alias names below.
                    val carPicAssessRouter = Route(PhotoAssessActivity::class.java, "拍照估值")
                    val lastRoute = alias(arrayOf("carclassify", "identify_car_by_photo"), carPicAssessRouter)
                            .route("car_filter_cheap", HomeSelectCarRoute(NaviActivity::class.java, "首页超值便宜入口"))
                    // car_filter is registered through addRoute, and FilterResetConfigurer
                    // installs resetFilter as its handler. That handler replaces the base dispatch
                    // for this route.
                    addRoute(lastRoute, "car_filter", "首页-二手车", NaviActivity::class.java, FilterResetConfigurer::configure)
                }
                .route("illege_query", MyCarRouteHandler())
                .route("discover_service", MyCarRoute("发现tab-服务tab"))
                .route("sell_my_car", Route(SellCarActivity::class.java, "卖车页-单独act"))
                .route("sale_car", SellCarFragmentRoute(SellCarActivity::class.java, "卖车页-tab"))
                .route("4s_price", NewCarPriceRoute(NewCarPriceActivity::class.java, "4s店报价"))
                .route("car_fans_circle", FindFragmentRoute(NaviActivity::class.java, "车友圈"))
                .route("car_search_result", Route(CarListActivity::class.java, "车源列表页"))
                .route("query_residual_rate", Route(KeepValueActivity::class.java, "保值率查询页"))
                .alias(arrayOf("car_detail", "car_list_detail"), Route(CarDetailActivity::class.java, "车源详情页"))
                .route("traffic_service_points", Route(TrafficControlNetworkActivity::class.java, "交管服务网点页"))
                .route("city_selector", CitySelectorRoute())
                .route("vehicle_model_selector", CarSelectorRoute())
                .route("app_home", HomeRoute(NaviActivity::class.java, "到首页"))
                .alias(arrayOf("coupon_list", "discount_coupon"), Route(MyCouponActivity::class.java, "个人中心-我的优惠券"))
                .route("free_eval", QuickAssessRoute(NaviActivity::class.java, "到首页免费估值"))
                .route("edit_user_info", EditUserInfoRoute())
                .route("topic_detail", TopicDetailRoute(TopicDetailActivity::class.java, "话题详情"))
                .route("credit_store", Route(PointShopActivity::class.java, "积分商城"))
                .route("executor", Route(ExecutorActivity::class.java, "失信被执行人"))
                .route("common_router", ClassNameRoute())
                .route("car_owner_loan", Route(CarLoanActivity::class.java, "车主贷款"))
                .route("invite_friends", Route(InviteFriendActivity::class.java, "邀请好友"))
                .route("guess_car", GuessCarRoute(TopicListActivity::class.java, "有奖猜车"))
                .route("video_list", VideoListRoute(TopicListActivity::class.java, "小视频列表"))
                .route("model_config", ModelConfigRoute(VinSelectModelActivity::class.java, "根据配置选车型"))
                .route("new_car_color_selector", Route(CarColorSelectorActivity::class.java, "新车H5颜色选择器路由"))
                .route("select_car_result", Route(SelectResultActivity::class.java, "选车结果页"))
                .route("vehicle_detection", Route(VehicleDetectionHomeActivity::class.java, "车辆检测首页路由"))
    }

    /**
     * Copies orderId into order_id and normalises matchModelIds into a "models" string. For an Int
     * value of 123, models becomes "123". For a String value of "12,34", getInt finds no Int and
     * returns -1, so the string is copied as it is.
     */
    class ModelConfigRoute(activity: Class<out Activity>?, desc: String) : Route(activity, desc) {
        override fun dispatch(context: Context, extras: Bundle): Boolean {
            extras.putString("order_id", extras.getString("orderId"))
            val matchModelId = extras.getInt("matchModelIds", -1)
            if (matchModelId == -1) {
                extras.putString("models", extras.getString("matchModelIds"))
            } else {
                extras.putString("models", matchModelId.toString())
            }
            return super.dispatch(context, extras)
        }
    }

    class VideoListRoute(activity: Class<out Activity>?, desc: String) : Route(activity, desc) {
        override fun dispatch(context: Context, extras: Bundle): Boolean {
            // Rewrites the Int under the same key as its String form. A missing key reads as 0, so
            // the value becomes "0".
            extras.putString("topic_column_id", extras.getInt("topic_column_id").toString())
            // Marks the shared topic list screen as showing videos rather than guess-car topics.
            extras.putBoolean("video", true)
            return super.dispatch(context, extras)
        }
    }

    class GuessCarRoute(activity: Class<out Activity>?, desc: String) : Route(activity, desc) {
        override fun dispatch(context: Context, extras: Bundle): Boolean {
            // Same Int-to-String rewrite as VideoListRoute, but without the video flag. A missing
            // id becomes "0".
            extras.putString("topic_column_id", extras.getInt("topic_column_id").toString())
            return super.dispatch(context, extras)
        }
    }

    class TopicDetailRoute(activity: Class<out Activity>?, desc: String) : Route(activity, desc) {
        override fun dispatch(context: Context, extras: Bundle): Boolean {
            // Copies topic_uuid into the uuid key. If topic_uuid is missing, uuid is set to null.
            extras.putString("uuid", extras.getString("topic_uuid"))
            return super.dispatch(context, extras)
        }
    }

    class QuickAssessRoute(activity: Class<out Activity>?, desc: String) : Route(activity, desc) {
        override fun dispatch(context: Context, extras: Bundle): Boolean {
            // Both keys get the same fragment name, likewise in HomeRoute and the NaviActivity
            // routes below.
            extras.putString("showFragment", "QuickAssessFragment")
            extras.putString("fragment", "QuickAssessFragment")
            return super.dispatch(context, extras)
        }
    }

    class HomeRoute(activity: Class<out Activity>?, desc: String) : Route(activity, desc) {
        override fun dispatch(context: Context, extras: Bundle): Boolean {
            extras.putString("showFragment", "HomeFragment")
            extras.putString("fragment", "HomeFragment")
            return super.dispatch(context, extras)
        }
    }

    /**
     * Fallback for links that no registered route claims: tryNavigate handles web links, and
     * navigate covers the rest.
     */
    class DefaultUrlHandler : RouteHandler {

        /**
         * Only links with WEBV_PREFIX or starting with "http" are handled here, and they open in
         * SimpleWebViewActivity. Anything else returns false without side effects.
         */
        override fun tryNavigate(context: Context, url: String, extras: Bundle): Boolean {
            if (url.startsWith(WEBV_PREFIX) || url.startsWith("http")) {
                val intent = Intent(context, SimpleWebViewActivity::class.java)
                intent.putExtras(extras)
                // Set after putExtras, so this value replaces any "url" key already in extras.
                intent.putExtra("url", url)
                // Android requires NEW_TASK when starting an activity from a context that is not
                // an Activity.
                if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
                return true
            }

            return false
        }

        override fun navigate(context: Context, url: String, extras: Bundle) {
            // 非 che300://open 协议先尝试交给系统打开
            if (!url.startsWith("che300://open")) {
                try {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    // Assigning flags replaces any existing flags, leaving NEW_TASK as the only
                    // flag.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    context.startActivity(intent)
                    return
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            val needLogin = extras.getBoolean(NEED_LOGIN_KEY)
            // getString with a default is still typed as nullable in Kotlin, hence the elvis
            // fallback on the next line.
            val oldTile = extras.getString(OLD_TITLE_KEY, "")
            AppUtils.openLink(url, context, oldTile ?: "", needLogin)
        }

    }

    //到卖车页fragment
    class SellCarFragmentRoute(activity: Class<out Activity>?, desc: String) : Route(activity, desc) {
        /**
         * Handles the link only when already inside NaviActivity. Otherwise it returns false
         * without writing any fragment keys into extras.
         */
        override fun dispatch(context: Context, extras: Bundle): Boolean {
            if (context is NaviActivity) {
                context.showFragment("SellCarFragmentA")
                return true
            } else {
                return false
            }
        }
    }

    class MyCarRoute(desc: String) : Route(desc) {
        override fun dispatch(context: Context, extras: Bundle): Boolean {

            // Extras are ignored. The boolean argument is the same for every link routed here.
            MyCarNavigator.openMyCar(context, true)
            return true
        }
    }

    class VinAssessRoute(desc: String) : Route(desc) {
        override fun dispatch(context: Context, extras: Bundle): Boolean {
            // A missing fromH5 reads as false, so no event is posted.
            if (extras.getBoolean("fromH5")) {
                EventBus.getDefault().postSticky(Event.EventType.REPORT_TO_ASSESS)
            }

            // Sticky posts keep the event for subscribers that register later, such as a fragment
            // that is not yet shown. Missing year ints become "0" strings.
            if (extras.getInt("fromVinResult", 0) == 1) {//从车型识别结果页进入
                val modelListInfo = VinRecognizeInfo.ModelListInfo()
                modelListInfo.brandId = extras.getInt("brand_id")
                modelListInfo.seriesId = extras.getInt("series_id")
                modelListInfo.modelId = extras.getInt("model_id")
                modelListInfo.modelName = extras.getString("model_name")
                modelListInfo.minRegYear = extras.getInt("min_reg_year").toString()
                modelListInfo.maxRegYear = extras.getInt("max_reg_year").toString()
                modelListInfo.minMakeYear = extras.getInt("min_make_year").toString()
                modelListInfo.maxMakeYear = extras.getInt("max_make_year").toString()
                EventBus.getDefault().postSticky(modelListInfo)
            }
            // Set before the fragment is shown or launched, so the assess screen finds the flag
            // set when it is displayed.
            AssessFragment.pendingAccurateTab = true
            if (context is NaviActivity) {
                context.showFragment("QuickAssessFragment")
            } else {
                val intent = Intent(context, NaviActivity::class.java)
                // CLEAR_TOP brings an existing NaviActivity in the task to the front and finishes
                // the activities above it.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.putExtra("showFragment", "QuickAssessFragment")
                intent.putExtra("fragment", "QuickAssessFragment")
                context.startActivity(intent)
            }
            return true
        }
    }

    class CarFriendRoute(desc: String) : Route(desc) {
        override fun dispatch(context: Context, extras: Bundle): Boolean {
            // Selects the FindFragment tab at index 1, and the video-sell flag below is set before
            // the fragment is shown.
            FindFragment.currentTab = 1
            CarFriendFragment.isPendingVideoSellCar = true
            if (context is NaviActivity) {
                context.showFragment("FindFragment")
            } else {
                val intent = Intent(context, NaviActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.putExtra("showFragment", "FindFragment")
                intent.putExtra("fragment", "FindFragment")
                context.startActivity(intent)
            }
            return true
        }
    }

    class CarFragmentRoute(activity: Class<out Activity>?, desc: String) : Route(activity, desc) {
        /**
         * Never calls super.dispatch. It sets the flag, writes the fragment keys into extras and
         * returns false in every case.
         */
        override fun dispatch(context: Context, extras: Bundle): Boolean {
            NewCarFragment.shouldSelectNewCar = true//强制切换到新车

            extras.putString("showFragment", "CarFragment")
            extras.putString("fragment", "CarFragment")
            return false
        }
    }

    class HomeSelectCarRoute(activity: Class<out Activity>?, desc: String) : Route(activity, desc) {
        /**
         * Saves a price filter of "0-10" under home_select_car and a descending vprSort under
         * carSortKey. The map is cleared between the two saves, so the second save is passed only
         * vprSort.
         */
        override fun dispatch(context: Context, extras: Bundle): Boolean {
            val tempMap = HashMap<String, String>()
            tempMap["price"] = "0-10"
            DataLoader.getInstance(context).saveMap("home_select_car", tempMap)
            tempMap.clear()
            tempMap["vprSort"] = "desc"
            DataLoader.getInstance(context).saveMap("carSortKey", tempMap)
            // Forces the used-car side: both flags are written before the fragment is shown,
            // matching resetFilter.
            NewCarFragment.shouldSelectNewCar = false
            NewCarFragment.shouldSelectUsedCar = true

            if (context is NaviActivity) {
                context.showFragment("CarFragment")
                // A plain, non-sticky post, so only subscribers registered at this moment receive
                // the refresh.
                EventBus.getDefault().post(Event.EventType.REFRESH_CAR_LIST)
                return true
            } else {

                extras.putString("showFragment", "CarFragment")
                extras.putString("fragment", "CarFragment")
            }
            return false
        }
    }

    class FindFragmentRoute(activity: Class<out Activity>?, desc: String) : Route(activity, desc) {
        /**
         * Tab 1 is selected in both branches. Only the NaviActivity branch returns true. The other
         * writes the fragment keys and returns false.
         */
        override fun dispatch(context: Context, extras: Bundle): Boolean {
            FindFragment.currentTab = 1
            if (context is NaviActivity) {
                context.showFragment("FindFragment")
                return true
            }
            extras.putString("showFragment", "FindFragment")
            extras.putString("fragment", "FindFragment")
            return false
        }
    }

    // ==================== 新车价格详细路由 ====================

    /**
     * 4s店报价路由
     */
    class NewCarPriceRoute(activity: Class<out Activity>?, desc: String) : Route(activity, desc) {
        /**
         * Overwrites any title already in extras before the base dispatch runs.
         */
        override fun dispatch(context: Context, extras: Bundle): Boolean {
            extras.putString("title", "选择新车")
            return super.dispatch(context, extras)
        }
    }

    /**
     * 订阅路由器实现
     */
    class SubscribeRoute(desc: String) : Route(desc) {
        /**
         * Records the tracking event, then opens AdvFilterCarActivity with page_type 1 and the
         * conditions saved in AppPrefs.CarListFilterStore. Extras are ignored, and the method
         * always returns true.
         */
        override fun dispatch(context: Context, extras: Bundle): Boolean {
            // 记录加入来源于事件统计
            EventTracker.trackSimpleEvent("进入订阅编辑页面", "来源", "买车列表页宣传图")

            // 跳转到车辆筛选页面
            context.startActivity<AdvFilterCarActivity>("page_type" to 1, "filter_list" to AppPrefs.CarListFilterStore.getConditions())
            return true
        }
    }

    object FilterResetConfigurer {
        /**
         * Installs resetFilter as the handler, so the car_filter route created in addRoute
         * dispatches through it.
         */
        fun configure(config: RouteConfig) {
            config.resetHandler(FilterResetAction::resetFilter)
        }

        /**
         * 处理路由跳转的逻辑
         * @param context Activity 上下文
         * @param extras Bundle 额外参数
         * @return Boolean 是否处理成功
         */
        object FilterResetAction {
            /**
             * Does the same as HomeSelectCarRoute without saving filters or posting a refresh. It
             * returns true only when it shows CarFragment inside NaviActivity. In any other
             * context it writes the fragment keys and returns false.
             */
            fun resetFilter(context: Context, extras: Bundle): Boolean {
                // 设置全局标志，使NewCarFragment选择二手车
                NewCarFragment.shouldSelectNewCar = false
                NewCarFragment.shouldSelectUsedCar = true
                // 处理不同类型的Activity
                if (context is NaviActivity) {
                    // 如果是NaviActivity，直接显示CarFragment
                    context.showFragment("CarFragment")
                    return true
                } else {
                    extras.putString("showFragment", "CarFragment")
                    extras.putString("fragment", "CarFragment")
                    return false
                }
            }
        }
    }
}
