/*
 * Builds analytics events and sends them through ZhugeSDK, using the application context from
 * Car300Application.getApp(). Each helper packs its arguments into a fresh JSONObject under fixed
 * Chinese property names and tracks it under a fixed or caller-given event name. Nothing is kept
 * between calls. The static members (trackSimpleEvent, trackEvent, getPageName) are called on the
 * class, while the rest are instance methods reached through the lazily created singleton from
 * getInstance(). Most instance helpers swallow every exception, so a failed track does not reach
 * the caller; trackSimpleEvent and trackShareResult catch only JSONException, and trackEvent,
 * trackMaintenanceQueryClick and recordSourceAndFlush catch nothing.
 */
package com.privetor.util;

import androidx.annotation.Nullable;

import com.privetor.application.Car300Application;
import com.ralrevel.toc.helper.LoginHelper;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zhuge.analysis.stat.ZhugeSDK;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declares only constants and no instance fields, so the singleton carries no data and every call
 * works from its arguments alone.
 */
public class EventTracker {

    /**
     * Caller-side tags for where a car detail page was opened from. trackCarSourceDetail matches
     * its fromSource argument against these exact strings and sends a Chinese label in their
     * place, so each must stay a compile-time constant to remain usable as a case label there.
     */
    public final static String SOURCE_CAR_FRAGMENT = "car_detail_from_car_frament";
    public final static String SOURCE_ASSESS_TAOCHE = "car_detail_from_assess_taoche";
    public final static String SOURCE_ACCURATE_TAOCHE = "car_detail_from_accurate_taoche";
    public final static String SOURCE_MY_FAVORITE = "car_detail_from_my_favorite";
    public final static String SOURCE_MY_SUBSCRIBE = "car_detail_from_my_subscribe";
    public final static String SOURCE_HOME_SEARCH_LIST = "car_detail_from_home_search_list";
    public final static String SOURCE_HOME_BOTTOM_RECOMMEND = "car_detail_from_home_bottom_recommend";
    public final static String SOURCE_HOME_GOOD_CAR_RECOMMEND = "car_detail_from_home_good_car_recommend";
    public final static String SOURCE_VIDEO_SELL_CAR = "car_detail_from_video_sell_car";
    public final static String SOURCE_DEALER_SHOP = "car_detail_from_dealer_shop";
    public final static String SOURCE_SAME_PRICE_LIST = "car_detail_from_same_price_list";
    public final static String SOURCE_SAME_SERIES_LIST = "car_detail_from_same_series_list";
    public final static String SOURCE_SAME_PRICE = "car_detail_from_same_price";
    public final static String SOURCE_SAME_SERIES = "car_detail_from_same_series";

    /**
     * Values for trackShareResult's shareResultState argument; only the first two have a case of
     * their own in its switch.
     */
    public final static int SHARE_STATE_SUCCESS = 1;
    public final static int SHARE_STATE_FAILED = 2;
    public final static int SHARE_STATE_DELAYED = 3;

    /**
     * Wraps one key/value pair in a new JSONObject and hands it to trackEvent. Only a
     * JSONException from put is caught and printed, so a runtime exception raised while sending
     * still propagates to the caller.
     */
    public static void trackSimpleEvent(String eventName, String key, String value) {
        try {
            JSONObject properties = new JSONObject();
            properties.put(key, value);
            trackEvent(eventName, properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a short page key to its Chinese display name by exact, case-sensitive match, so "home"
     * yields the home jump-entry name while "Home" or any unlisted key yields null, which callers
     * must handle. A null activityName throws NullPointerException, because a switch on a String
     * calls hashCode on it.
     */
    @Nullable
    public static String getPageName(String activityName) {
        switch (activityName) {
            case "carFragment":
                return "淘车页卖车宣传图";
            case "PhotoAssessResultActivity":
                return "拍照查车价报告页";
            case "accurate":
                return "精准定价报告页";
            case "carHistory":
                return "车史定价报告页";
            case "useCar":
                return "用车页";
            case "sellAssess":
                return "爱车估值报告页";
            case "sellCar":
                return "卖车页";
            case "message":
                return "车300小秘书";
            case "push":
                return "系统通知栏";
            case "tab":
                return "底部卖车tab";
            case "home_test":
                return "首页跳板入口-测试版";
            case "home":
                return "首页跳板入口";
            default:
                return null;
        }
    }

    /**
     * Shared send path for the static helpers and trackShareResult. It needs Car300Application.getApp() to
     * be set up already. It catches nothing, so any exception reaches the caller.
     */
    public static void trackEvent(String eventName, JSONObject properties) {
        // The application context is looked up on every call rather than cached, so no context is
        // stored in this class.
        ZhugeSDK.getInstance().track(Car300Application.getApp().getApplicationContext(), eventName, properties);
    }

    /**
     * Holder idiom: INSTANCE is created the first time getInstance touches this nested class, and
     * JVM class initialization runs that creation once even when several threads call getInstance
     * together.
     */
    private static class SingletonHolder {
        private static final EventTracker INSTANCE = new EventTracker();
    }

    public static EventTracker getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Private so that the holder's INSTANCE is the only instance; the body can stay empty because
     * there are no instance fields to set.
     */
    private EventTracker() {

    }

    //淘车
    public void trackSellCarToTaoche(String sourceName) {
        // Pattern shared by the one-property helpers below: a new JSONObject per call, the
        // argument stored under a fixed key (most often 来源), then a direct ZhugeSDK track call
        // with a fixed event name. The empty catch of Exception means a JSON error, a null
        // application object or an SDK failure is dropped with nothing logged.
        try {
            JSONObject properties = new JSONObject();
            properties.put("来源", sourceName);
            ZhugeSDK.getInstance().track(Car300Application.getApp().getApplicationContext(), "卖车后进入淘车页", properties);
        } catch (Exception e) {
        }
    }

    //贷款计算器
    public void trackLoanCalculator(String sourceName) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("来源", sourceName);
            ZhugeSDK.getInstance().track(Car300Application.getApp().getApplicationContext(), "进入贷款计算器", properties);
        } catch (Exception e) {
        }
    }

    //车史定价
    public void trackCarHistoryQuery(String sourceName) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("来源", sourceName);
            ZhugeSDK.getInstance().track(Car300Application.getApp().getApplicationContext(), "进入车史定价查询页", properties);
        } catch (Exception e) {
        }
    }

    //车史定价
    public void trackCarHistoryQueryEntry(String sourceName) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("来源", sourceName);
            // Sends the same event name with the same 来源 key as trackCarHistoryQuery, so events
            // from the two methods cannot be told apart in the collected data.
            ZhugeSDK.getInstance().track(Car300Application.getApp().getApplicationContext(), "进入车史定价查询页", properties);
        } catch (Exception e) {
        }
    }

    //淘车
    public void trackTaocheEntry(String sourceName) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("来源", sourceName);
            ZhugeSDK.getInstance().track(Car300Application.getApp().getApplicationContext(), "进入淘车-淘车页", properties);
        } catch (Exception e) {
        }
    }

    //底价新车
    public void trackNewCarBottomPrice(String sourceName) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("来源", sourceName);
            ZhugeSDK.getInstance().track(Car300Application.getApp().getApplicationContext(), "进入底价新车", properties);
        } catch (Exception e) {
        }
    }

    //维修保养查询
    public void trackMaintenanceQuery(String sourceName) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("来源", sourceName);
            ZhugeSDK.getInstance().track(Car300Application.getApp().getApplicationContext(), "进入维修保养查询页", properties);
        } catch (Exception e) {
        }
    }

    //进入消息中心
    public void trackMessageCenter(String sourceName) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("来源", sourceName);
            ZhugeSDK.getInstance().track(Car300Application.getApp().getApplicationContext(), "进入消息中心", properties);
        } catch (Exception e) {
        }
    }

    //进入我的页面
    public void trackMyPage(String sourceName) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("来源", sourceName);
            ZhugeSDK.getInstance().track(Car300Application.getApp().getApplicationContext(), "进入我的页面", properties);
        } catch (Exception e) {
        }
    }

    //进入我的优惠券
    public void trackMyCoupons(String sourceName) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("来源", sourceName);
            ZhugeSDK.getInstance().track(Car300Application.getApp().getApplicationContext(), "进入我的优惠券", properties);
        } catch (Exception e) {
        }
    }

    //进入我的收藏页面
    public void trackMyFavorites(String sourceName) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("来源", sourceName);
            ZhugeSDK.getInstance().track(Car300Application.getApp().getApplicationContext(), "进入我的收藏页面", properties);
        } catch (Exception e) {
        }
    }

    //进入我的订单页
    public void trackMyOrders(String name) {
        try {
            JSONObject properties = new JSONObject();
            // Unlike the page-entry helpers around it, this one files its argument under the 分类
            // key rather than 来源.
            properties.put("分类", name);
            ZhugeSDK.getInstance().track(Car300Application.getApp().getApplicationContext(), "进入我的订单页", properties);
        } catch (Exception e) {
        }
    }

    //进入商家店铺页
    public void trackDealerShop(String name) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("来源", name);
            ZhugeSDK.getInstance().track(Car300Application.getApp().getApplicationContext(), "进入商家店铺页", properties);
        } catch (Exception e) {
        }
    }

    //进入订阅页面
    public void trackMySubscribe(String name) {
        try {
            JSONObject properties = new JSONObject();
            // Same shape as trackDealerShop above: only the event name differs, and the name
            // argument still goes under 来源.
            properties.put("来源", name);
            ZhugeSDK.getInstance().track(Car300Application.getApp().getApplicationContext(), "进入订阅页面", properties);
        } catch (Exception e) {
        }
    }

    //登录来源
    public void recordSourceAndFlush(String name) {
        // Sends no analytics event itself. It stores the name through LoginHelper first and only
        // then calls loginActionNow, so the source is already set when that call runs. There is no
        // try block, so any exception from LoginHelper reaches the caller.
        LoginHelper.setLoginSource(name);
        LoginHelper.loginActionNow();
    }

    //选择数据来自那个平台
    public void trackAdvancedFilterPlatform(String name) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("名称", name);
            // The argument is stored under 名称, so queries for this event must read that key, not
            // 来源.
            ZhugeSDK.getInstance().track(Car300Application.getApp().getApplicationContext(), "高级筛选选择来源平台", properties);
        } catch (Exception e) {
        }
    }

    //NewCarPrice
    public void trackNewCarPriceHome(String name) {
        try {
            JSONObject properties = new JSONObject();
            // Uses the 进入来源 key, the one trackCarSourceDetail, trackAdvancedFilterEnter and
            // trackEnterSellPage also use, not the plain 来源.
            properties.put("进入来源", name);
            ZhugeSDK.getInstance().track(Car300Application.getApp().getApplicationContext(), "进入新车底价首页", properties);
        } catch (Exception e) {
        }
    }

    //搜索历史记录
    public void trackSearchHistory(String name) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("搜索记录", name);
            ZhugeSDK.getInstance().track(Car300Application.getApp().getApplicationContext(), "用户搜索记录", properties);
        } catch (Exception e) {
        }
    }

    /**
     * Sends the 发布卖车 event with the argument under 来源; like its neighbours it drops any exception
     * without a trace.
     */
    public void trackPublishSell(String name) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("来源", name);
            ZhugeSDK.getInstance().track(Car300Application.getApp().getApplicationContext(), "发布卖车", properties);
        } catch (Exception e) {
        }
    }

    //优惠券分享
    public void trackCouponShare(String name) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("来源", name);
            ZhugeSDK.getInstance().track(Car300Application.getApp().getApplicationContext(), "优惠券分享", properties);
        } catch (Exception e) {
        }
    }

    //分享结果
    public void trackShareResult(boolean isDelayResult, long time, int shareResultState, SHARE_MEDIA share_media, String eventName) {
        // Builds four properties (trigger mode, channel, time difference and status) and sends
        // them through trackEvent. For example, (true, 1200, SHARE_STATE_DELAYED,
        // SHARE_MEDIA.WEIXIN_CIRCLE, name) records the page-reshown mode, the friends-circle
        // channel label, the number 1200 and the delayed-judgement-failed status. Because only
        // JSONException is caught below, a runtime exception from trackEvent propagates.
        JSONObject jsonObject = new JSONObject();
        try {
            // The boolean picks one of two fixed mode texts: true for a result detected when the
            // page is shown again, false for one reported by the share callback.
            jsonObject.put("分享模式", isDelayResult ? "页面重新展示触发" : "微信回调触发");
            // Starts at 未知 so that a null share_media, or any platform other than the two checked,
            // still yields a channel value; comparing with == cannot throw on null.
            String shareMedia = "未知";
            if (SHARE_MEDIA.WEIXIN == share_media) {
                shareMedia = "微信好友";
            } else if (SHARE_MEDIA.WEIXIN_CIRCLE == share_media) {
                shareMedia = "微信朋友圈";
            }
            jsonObject.put("分享渠道", shareMedia);
            // The time difference is stored as a raw JSON number with no conversion; its unit is
            // whatever the caller measured.
            jsonObject.put("触发返回时间差", time);
            String actualResult;
            switch (shareResultState) {
                case SHARE_STATE_SUCCESS:
                    actualResult = "分享成功";
                    break;
                case SHARE_STATE_FAILED:
                    actualResult = "分享失败";
                    break;
                // Any state other than 1 or 2, including SHARE_STATE_DELAYED and out-of-range
                // values, is reported with the delayed-judgement-failed text.
                default:
                    actualResult = "延迟判断失败";
            }
            jsonObject.put("分享状态", actualResult);
            // Event name is supplied by the caller, so the same property layout can be sent under
            // different share events.
            trackEvent(eventName, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //平台展开全部
    public void trackPlatformExpandAll(String name) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("来源", name);
            ZhugeSDK.getInstance().track(Car300Application.getApp().getApplicationContext(), "来源平台展开全部", properties);
        } catch (Exception e) {
        }
    }

    //车史点击开始定价
    public void trackHistoryPriceStart(String name) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("操作", name);
            ZhugeSDK.getInstance().track(Car300Application.getApp().getApplicationContext(), "车史点击开始定价", properties);
        } catch (Exception e) {
        }
    }

    // 提交帮买服务
    public void trackSubmitBuyService(String status, String expectedBrand, String expectedPrice, String location) {
        // All four values are caller strings stored unchanged in one event, so an empty or
        // placeholder value is sent as is.
        try {
            JSONObject properties = new JSONObject();
            properties.put("提交状态", status);
            properties.put("意向品牌", expectedBrand);
            properties.put("期望价格", expectedPrice);
            properties.put("地区", location);
            ZhugeSDK.getInstance().track(Car300Application.getApp().getApplicationContext(), "提交帮买服务", properties);
        } catch (Exception e) {
        }
    }

    //估值权威价格数据
    public void trackValuationPriceSlider(String name) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("价格滑块", name);
            ZhugeSDK.getInstance().track(Car300Application.getApp().getApplicationContext(), "估值权威价格数据", properties);
        } catch (Exception e) {
        }
    }

    //订阅记录
    public void trackSubscribeRecord(String key, String value) {
        try {
            JSONObject properties = new JSONObject();
            // The caller chooses the property key as well as the value, so each call sends exactly
            // one caller-named property under the fixed 用户订阅记录 event.
            properties.put(key, value);
            ZhugeSDK.getInstance().track(Car300Application.getApp().getApplicationContext(), "用户订阅记录", properties);
        } catch (Exception e) {
        }
    }

    //估值记录
    public void trackValuationRecord(String key, String value) {
        try {
            JSONObject properties = new JSONObject();
            // Same one-caller-named-property scheme as trackSubscribeRecord, under the 用户估值记录
            // event.
            properties.put(key, value);
            ZhugeSDK.getInstance().track(Car300Application.getApp().getApplicationContext(), "用户估值记录", properties);
        } catch (Exception e) {
        }
    }

    //支付精准定价
    public void trackPayAccuratePrice(String source) {
        try {
            JSONObject properties = new JSONObject();
            // The argument goes under 支付方式, so despite the parameter name source this records the
            // payment method.
            properties.put("支付方式", source);
            ZhugeSDK.getInstance().track(Car300Application.getApp().getApplicationContext(), "支付精准定价", properties);
        } catch (Exception e) {
        }
    }

    //估值报告更改车身颜色
    public void trackReportColorChange(String source) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("颜色", source);
            ZhugeSDK.getInstance().track(Car300Application.getApp().getApplicationContext(), "估值报告更改车身颜色", properties);
        } catch (Exception e) {
        }
    }

    /**
     * Builds the 进入车源详情 event from the listing fields, translates fromSource into a readable
     * label, and adds 是否置顶 and 周边车源 only when their strings are non-empty. hasVideo, fromSource,
     * isTop and aboutSource must be non-null: unboxing a null Boolean, switching on a null String
     * or calling isEmpty on null throws, the catch prints the trace, and no event is sent.
     */
    public void trackCarSourceDetail(String carCity, String carBrand, String carLevel, String carSeries,
                                     String carPrice, String newCarMinPrice, String subSourceId, String sourceType,
                                     String fromSource, String carVideo, String carId, String userId,
                                     Boolean hasVideo, String isTop, String aboutSource) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("车源城市", carCity);
            properties.put("品牌", carBrand);
            properties.put("车辆级别", carLevel);
            properties.put("车系", carSeries);
            properties.put("车辆价格", carPrice);
            properties.put("新车最低价", newCarMinPrice);
            properties.put("来源平台", subSourceId);
            properties.put("车源类型", sourceType);
            // Keeps its initial value when fromSource matches none of the SOURCE_ constants, so
            // 进入来源 is still present in the event rather than left out.
            String fromSourceString = "";
            switch (fromSource) {
                case SOURCE_CAR_FRAGMENT:
                    fromSourceString = "淘车tab";
                    break;
                case SOURCE_ACCURATE_TAOCHE:
                    fromSourceString = "定价报告-全网淘车-车源列表";
                    break;
                case SOURCE_ASSESS_TAOCHE:
                    fromSourceString = "估值结果-全网淘车-车源列表";
                    break;
                case SOURCE_MY_FAVORITE:
                    fromSourceString = "我的收藏列表";
                    break;
                case SOURCE_MY_SUBSCRIBE:
                    fromSourceString = "我的订阅列表";
                    break;
                case SOURCE_HOME_SEARCH_LIST:
                    fromSourceString = "首页搜索二手车车源结果列表";
                    break;
                case SOURCE_HOME_BOTTOM_RECOMMEND:
                    fromSourceString = "首页底部二手车推荐";
                    break;
                case SOURCE_HOME_GOOD_CAR_RECOMMEND:
                    fromSourceString = "首页好车推荐入口";
                    break;
                case SOURCE_VIDEO_SELL_CAR:
                    fromSourceString = "视频卖车播放页";
                    break;
                case SOURCE_DEALER_SHOP:
                    fromSourceString = "商家店铺页";
                    break;
                // The plain SAME_PRICE and SAME_SERIES tags and their _LIST variants map to
                // different labels, keeping recommendations on the detail page apart from the full
                // recommendation lists.
                case SOURCE_SAME_PRICE:
                    fromSourceString = "车源详情同价位推荐";
                    break;
                case SOURCE_SAME_SERIES:
                    fromSourceString = "车源详情同车系推荐";
                    break;
                case SOURCE_SAME_PRICE_LIST:
                    fromSourceString = "同价位推荐车源列表";
                    break;
                case SOURCE_SAME_SERIES_LIST:
                    fromSourceString = "同车系推荐车源列表";
                    break;
            }
            properties.put("进入来源", fromSourceString);
            properties.put("车辆ID", carId);
            properties.put("用户ID", userId);
            // 是否有视频 gets one of two fixed texts, so this key is present on every detail event that
            // is sent.
            if (hasVideo) {
                properties.put("是否有视频", "有视频");
            } else {
                properties.put("是否有视频", "无视频");
            }
            // An empty isTop leaves 是否置顶 out of the event altogether instead of sending a blank
            // value; aboutSource below is handled the same way.
            if (!isTop.isEmpty()) {
                properties.put("是否置顶", isTop);
            }
            if (!aboutSource.isEmpty()) {
                properties.put("周边车源", aboutSource);
            }
            ZhugeSDK.getInstance().track(Car300Application.getApp().getApplicationContext(), "进入车源详情", properties);
        } catch (Exception e) {
            // Unlike the one-property helpers, this method prints failures, so a dropped detail
            // event leaves a stack trace in the log.
            e.printStackTrace();
        }
    }

    //报告页切换tab
    public void trackReportTabSwitch(String source) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("来源", source);
            ZhugeSDK.getInstance().track(Car300Application.getApp().getApplicationContext(), "报告页切换tab", properties);
        } catch (Exception e) {
        }
    }

    //淘车页面筛选排序
    public void trackSortFilter(String source) {
        try {
            JSONObject properties = new JSONObject();
            // The argument is recorded under 排序规则, so it carries the chosen sort rule for the
            // listing page.
            properties.put("排序规则", source);
            ZhugeSDK.getInstance().track(Car300Application.getApp().getApplicationContext(), "淘车页面排序筛选", properties);
        } catch (Exception e) {
        }
    }

    //估值报告选择车身颜色
    public void trackReportColorSelect(String name) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("颜色", name);
            ZhugeSDK.getInstance().track(Car300Application.getApp().getApplicationContext(), "估值报告选择车身颜色", properties);
        } catch (Exception e) {
        }
    }

    //进入淘车专题页
    public void trackTaocheTopic(String source) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("来源", source);
            ZhugeSDK.getInstance().track(Car300Application.getApp().getApplicationContext(), "进入淘车专题页", properties);
        } catch (Exception e) {
        }
    }

    //估值报告截屏
    public void trackReportScreenshot(String source) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("来源", source);
            ZhugeSDK.getInstance().track(Car300Application.getApp().getApplicationContext(), "估值报告截屏", properties);
        } catch (Exception e) {
        }
    }

    //淘车页高级筛选
    public void trackAdvancedFilterEnter(String source) {
        try {
            JSONObject properties = new JSONObject();
            // Uses 进入来源 rather than 来源, matching trackNewCarPriceHome and trackEnterSellPage.
            properties.put("进入来源", source);
            ZhugeSDK.getInstance().track(Car300Application.getApp().getApplicationContext(), "进入高级筛选页面", properties);
        } catch (Exception e) {
        }
    }

    //浏览淘车页面
    public void trackBrowseTaoche(String name) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("来源", name);
            ZhugeSDK.getInstance().track(Car300Application.getApp().getApplicationContext(), "浏览淘车页面", properties);
        } catch (Exception e) {
        }
    }


    //高级页面筛选
    public void trackAdvancedFilter(String name) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("筛选类别", name);
            ZhugeSDK.getInstance().track(Car300Application.getApp().getApplicationContext(), "高级页面进行筛选", properties);
        } catch (Exception e) {
        }
    }

    //车系页
    public void trackSeriesPage(String brand, String series, String source) {
        // Brand and series go under the same 品牌 and 车系 keys as trackCarSourceDetail and
        // trackFavoriteCar, so these events can be grouped by the same fields.
        try {
            JSONObject properties = new JSONObject();
            properties.put("品牌", brand);
            properties.put("车系", series);
            properties.put("来源", source);
            ZhugeSDK.getInstance().track(Car300Application.getApp().getApplicationContext(), "车系页", properties);
        } catch (Exception e) {
        }
    }


    //用券
    public void trackUseCoupon(String name) {
        try {
            JSONObject properties = new JSONObject();
            // Recorded under 类别, not 来源, so the argument is a coupon category label rather than an
            // entry point.
            properties.put("类别", name);
            ZhugeSDK.getInstance().track(Car300Application.getApp().getApplicationContext(), "使用优惠券", properties);
        } catch (Exception e) {
        }
    }

    //查看报告
    public void trackViewPriceReport(String name) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("来源", name);
            ZhugeSDK.getInstance().track(Car300Application.getApp().getApplicationContext(), "查看定价报告", properties);
        } catch (Exception e) {
        }
    }

    //查看下载页面
    public void trackViewProDownload(String name) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("来源", name);
            ZhugeSDK.getInstance().track(Car300Application.getApp().getApplicationContext(), "查看下载专业版", properties);
        } catch (Exception e) {
        }
    }

    //帮买服务
    public void trackClickBuyService(String name) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("来源", name);
            ZhugeSDK.getInstance().track(Car300Application.getApp().getApplicationContext(), "点击帮买服务", properties);
        } catch (Exception e) {
        }
    }

    //点击热门平台
    public void trackClickPopularPlatform(String name) {
        try {
            JSONObject properties = new JSONObject();
            // Stored under the 点击 key, so the value is the clicked platform name itself.
            properties.put("点击", name);
            ZhugeSDK.getInstance().track(Car300Application.getApp().getApplicationContext(), "点击热门平台", properties);
        } catch (Exception e) {
        }
    }

    //维保点击查询按钮
    public void trackMaintenanceQueryClick() {
        // Uses the ZhugeSDK track overload without properties and has no try block, so unlike its
        // neighbours any exception from the SDK call or the application lookup reaches the caller.
        ZhugeSDK.getInstance().track(Car300Application.getApp().getApplicationContext(), "维保点击查询按钮");
    }

    //查询限迁
    public void trackRestrictionQuery(String source) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("来源", source);
            ZhugeSDK.getInstance().track(Car300Application.getApp().getApplicationContext(), "查看限迁查询页", properties);
        } catch (Exception e) {
        }
    }

    //专题点击
    public void trackTopicCarDetail(String brand, String series) {
        // Only brand and series are sent; no source key is added for this topic click event.
        try {
            JSONObject properties = new JSONObject();
            properties.put("品牌", brand);
            properties.put("车系", series);
            ZhugeSDK.getInstance().track(Car300Application.getApp().getApplicationContext(), "专题-车源点击详情", properties);
        } catch (Exception e) {
        }
    }

    //点击订阅中的某个订阅
    public void trackSubscribeDetail(String area, String brand, String level, String price, String mileage, String age,
                                     String carColor, String country, String platform, String sellType,
                                     String carBox, String fuelType, String motorNum, String motorSize,
                                     String emissionStandard, String seatNum, String lampaccessories, String nation) {
        // Eighteen properties, one per subscription filter, put in parameter order; the
        // lampaccessories argument goes under 亮点配置 and nation under 国别, separate from country
        // under 产地.
        try {
            JSONObject properties = new JSONObject();
            properties.put("地区", area);
            properties.put("品牌", brand);
            properties.put("车辆级别", level);
            properties.put("价格", price);
            properties.put("里程", mileage);
            properties.put("年限", age);
            properties.put("颜色", carColor);
            properties.put("产地", country);
            properties.put("来源平台", platform);
            properties.put("车源类型", sellType);
            properties.put("变速箱", carBox);
            properties.put("燃油类型", fuelType);
            properties.put("发动机", motorNum);
            properties.put("排量", motorSize);
            properties.put("排放标准", emissionStandard);
            properties.put("座位数", seatNum);
            properties.put("亮点配置", lampaccessories);
            properties.put("国别", nation);
            ZhugeSDK.getInstance().track(Car300Application.getApp().getApplicationContext(), "订阅详情", properties);
        } catch (Exception e) {
        }
    }

    //收藏车辆
    public void trackFavoriteCar(String carBrand, String carLevel, String carSeries, String carPrice,
                                 String carCity, String carId, String subSourceId, String sourceType, String userId) {
        // Eight properties whose keys all also appear in trackCarSourceDetail, so favourite events
        // and detail events share field names.
        try {
            JSONObject properties = new JSONObject();
            properties.put("品牌", carBrand);
            properties.put("车辆级别", carLevel);
            properties.put("车系", carSeries);
            properties.put("车辆价格", carPrice);
            properties.put("车源城市", carCity);
            properties.put("车辆ID", carId);
            properties.put("来源平台", subSourceId);
            properties.put("用户ID", userId);
            ZhugeSDK.getInstance().track(Car300Application.getApp().getApplicationContext(), "收藏车辆", properties);
        } catch (Exception e) {
        }
    }

    //联系卖家
    public void trackContactSeller(String result, String subSourceId, String carId, String sourceType, String userId) {
        // 联系状态 holds the caller's result text, while 来源平台, 车辆ID and 用户ID reuse the keys of the
        // detail event.
        try {
            JSONObject properties = new JSONObject();
            properties.put("联系状态", result);
            properties.put("来源平台", subSourceId);
            properties.put("车辆ID", carId);
            properties.put("用户ID", userId);
            ZhugeSDK.getInstance().track(Car300Application.getApp().getApplicationContext(), "联系卖家", properties);
        } catch (Exception e) {
        }
    }

    //点击精准定价
    public void trackEnterAccuratePrice(String source) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("来源", source);
            // The event name differs from the 支付精准定价 event in trackPayAccuratePrice, so entering
            // the page and paying are counted separately.
            ZhugeSDK.getInstance().track(Car300Application.getApp().getApplicationContext(), "进入精准定价页面", properties);
        } catch (Exception e) {
        }
    }

    //进入卖车页
    public void trackEnterSellPage(String source) {
        try {
            JSONObject properties = new JSONObject();
            // Uses the 进入来源 key shared with the other entry-point events that do not use plain 来源.
            properties.put("进入来源", source);
            ZhugeSDK.getInstance().track(Car300Application.getApp().getApplicationContext(), "进入卖车页", properties);
        } catch (Exception e) {
        }
    }

    //卖车信息
    public void trackFillSellInfo(String brand, String car, String carTime, String city, String phone, String platform) {
        // Six form fields are stored as the caller passes them, with no checks or formatting; the
        // car argument goes under 车系 and carTime under 首次上牌.
        try {
            JSONObject properties = new JSONObject();
            properties.put("品牌", brand);
            properties.put("车系", car);
            properties.put("首次上牌", carTime);
            properties.put("所在城市", city);
            properties.put("手机号码", phone);
            properties.put("平台", platform);
            ZhugeSDK.getInstance().track(Car300Application.getApp().getApplicationContext(), "填写卖车信息", properties);
        } catch (Exception e) {
        }
    }

    //意见反馈
    public void trackEnterFeedback(String source) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("来源", source);
            ZhugeSDK.getInstance().track(Car300Application.getApp().getApplicationContext(), "进入意见反馈", properties);
        } catch (Exception e) {
        }
    }

    //进入车辆估值
    public void trackEnterValuationPage(String source) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("来源", source);
            ZhugeSDK.getInstance().track(Car300Application.getApp().getApplicationContext(), "进入车辆估值页面", properties);
        } catch (Exception e) {
        }
    }

    //估值记录查看
    public void trackValuationRecordView(String source) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("来源", source);
            ZhugeSDK.getInstance().track(Car300Application.getApp().getApplicationContext(), "估值记录查看", properties);
        } catch (Exception e) {
        }
    }

    //进入报告页面
    public void trackEnterReportPage(String source, String brand, String car, String city, String carType) {
        // Five properties: the car argument goes under 车系 and carType under 车型, so series and
        // model stay separate fields in the report event.
        try {
            JSONObject properties = new JSONObject();
            properties.put("来源", source);
            properties.put("品牌", brand);
            properties.put("车系", car);
            properties.put("所在城市", city);
            properties.put("车型", carType);
            ZhugeSDK.getInstance().track(Car300Application.getApp().getApplicationContext(), "进入估值报告页", properties);
        } catch (Exception e) {
        }
    }
}
