/*
 * One private instance serves the per-screen helpers, while the static three-argument methods send
 * a single key and value without it. Every path except trackJsonEvent goes through send. send
 * turns alternating key and value arguments into one JSONObject and hands it with the event name
 * to EventTracker.trackEvent.
 */
package com.privetor.util;

import org.json.JSONObject;

/**
 * Named tracking events of the car, pay and service screens. Each call sends one event with its
 * properties through EventTracker (the analytics SDK); a failure to build or send an event is
 * dropped, as in EventTracker.
 */
public class Analytics {

    /**
     * Created when the class loads, and the private constructor keeps it the only instance.
     */
    private static final Analytics INSTANCE = new Analytics();

    public static Analytics getInstance() {
        return INSTANCE;
    }

    private Analytics() {
    }

    /**
     * trackEvent, onEvent and logEvent with three arguments make the same call: one event carrying
     * one property, key to value.
     */
    public static void trackEvent(String event, String key, String value) {
        send(event, key, value);
    }

    public static void onEvent(String event, String key, String value) {
        send(event, key, value);
    }

    public static void logEvent(String event, String key, String value) {
        send(event, key, value);
    }

    /**
     * The caller's JSONObject is passed on as it is, not copied into a new object.
     */
    public static void trackJsonEvent(String event, JSONObject properties) {
        try {
            EventTracker.trackEvent(event, properties);
        } catch (Exception ignored) {
        }
    }

    /** Sends event with the given key/value pairs; a null value leaves its key out. */
    private static void send(String event, Object... keyValues) {
        try {
            JSONObject properties = new JSONObject();
            // Arguments are read in pairs, key then value, and an odd last argument has no value
            // and is ignored: send("e", "a", 1, "b") sends only a:1. A JSONException, such as one
            // from a NaN or infinite double, drops the whole event rather than just that pair.
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                // Keys go through String.valueOf, so a null key becomes the text "null". Values
                // are stored as given, so numbers and booleans keep their type.
                properties.put(String.valueOf(keyValues[i]), keyValues[i + 1]);
            }
            EventTracker.trackEvent(event, properties);
        } catch (Exception ignored) {
        }
    }

    public void track(String page) {
        // The event name contains the page, so each page is its own event. A null page gives an
        // event name ending in "null" while the property itself is left out.
        send("进入" + page, "页面", page);
    }

    /**
     * The click, fail and abandon events for this query and for the maintenance query below all
     * carry the pay type under the same property key.
     */
    public void carHistoryPayClick(String payType) {
        send("车况查询点击支付", "支付方式", payType);
    }

    public void carHistoryPayFail(String payType) {
        send("车况查询支付失败", "支付方式", payType);
    }

    public void carHistoryAbandonPay(String payType) {
        send("车况查询放弃支付", "支付方式", payType);
    }

    public void maintenancePayClick(String payType) {
        send("维保查询点击支付", "支付方式", payType);
    }

    public void maintenancePayFail(String payType) {
        send("维保查询支付失败", "支付方式", payType);
    }

    public void maintenanceAbandonPay(String payType) {
        send("维保查询放弃支付", "支付方式", payType);
    }

    public void couponUsed(String couponName) {
        send("使用优惠券", "优惠券", couponName);
    }

    /**
     * recordPrice and trackPriceFilter send different event names but the same price key.
     */
    public void recordPrice(String price) {
        send("订阅价格筛选", "价格", price);
    }

    public void trackPriceFilter(String price) {
        send("价格筛选", "价格", price);
    }

    public void trackFilterClick(String source) {
        send("点击筛选", "来源", source);
    }

    public void trackSubscribe(String source) {
        send("订阅车源", "来源", source);
    }

    public void trackLogin(String source) {
        send("登录", "来源", source);
    }

    public void trackSeriesView(String series) {
        send("查看车系", "车系", series);
    }

    public void trackToolClick(String title) {
        send("点击工具服务", "名称", title);
    }

    public void trackEncyclopediaEntry(String source) {
        send("进入百科", "来源", source);
    }

    public void trackLoanCalculatorEntry(String source) {
        send("进入车贷计算器", "来源", source);
    }

    /**
     * Brand and series are put separately, so a null series still sends the event, with only the
     * brand.
     */
    public void trackCarSelect(String brand, String series) {
        send("选择车型", "品牌", brand, "车系", series);
    }

    public void trackAddCompare(String brand, String series) {
        send("加入对比", "品牌", brand, "车系", series);
    }

    public void trackStartCompare(String brand, String series) {
        send("开始对比", "品牌", brand, "车系", series);
    }

    public void trackSubscribeCarDetail(String brand, String series) {
        send("车源详情订阅", "品牌", brand, "车系", series);
    }

    /**
     * The Object-typed helpers from here on pass their values to JSONObject unchanged.
     */
    public void trackSeries(Object city, Object brand, Object level, Object series) {
        send("查看车系口碑", "城市", city, "品牌", brand, "级别", level, "车系", series);
    }

    public void trackContactSeller(Object result, Object sourceName, Object carId, Object tel, Object locationId) {
        send("联系卖家", "结果", result, "来源平台", sourceName, "车源ID", carId, "电话", tel, "位置", locationId);
    }

    public void trackBookCar(Object city, Object brand, Object series, Object price, Object age, Object source) {
        send("预约买车", "城市", city, "品牌", brand, "车系", series, "价格", price, "车龄", age, "来源", source);
    }

    public void trackCollectCar(Object brand, Object level, Object series, Object price, Object city,
                                Object carId, Object sourceName, Object tel, Object locationId) {
        send("收藏车辆", "品牌", brand, "级别", level, "车系", series, "价格", price, "城市", city,
                "车源ID", carId, "来源平台", sourceName, "电话", tel, "位置", locationId);
    }

    public void trackCarDetail(Object city, Object brand, Object level, Object series, Object price,
                               Object newCarPrice, Object carSource, Object sellerType, Object judge,
                               Object tel, Object carId, Object locationId) {
        // Each of the twelve values is put on its own, so any of them may be null and only those
        // keys are missing from the event.
        send("进入车源详情", "城市", city, "品牌", brand, "级别", level, "车系", series, "价格", price,
                "新车价", newCarPrice, "车源", carSource, "卖家类型", sellerType, "评价", judge,
                "电话", tel, "车源ID", carId, "位置", locationId);
    }

    public void trackDetectionCalc() {
        // No key or value arguments, so the event goes out with an empty property object.
        send("使用年检计算器");
    }

    public void trackLoanEntry(Object brand, Object level, Object series, Object price, Object city, Object source) {
        send("进入贷款买车", "品牌", brand, "级别", level, "车系", series, "价格", price, "城市", city, "来源", source);
    }

    public void trackEvaluateEvent(String step) {
        // The event name is fixed, and step only varies the "操作" property. The same holds for
        // trackApplyEvent.
        send("分期购车评估", "操作", step);
    }

    public void trackApplyEvent(String step) {
        send("分期购车申请", "操作", step);
    }

    public void trackLoanApply(String applyType, String result) {
        send("车主贷款申请", "类型", applyType, "结果", result);
    }

    public void trackReceiveCoupon(String result) {
        send("领取优惠券", "结果", result);
    }

    public void onListClick(String list) {
        send("点击推广商家", "列表", list);
    }

    public void onShopPageView(String page) {
        // Same form as track: the event name embeds the page, and the page is also sent as a
        // property.
        send("进入" + page, "页面", page);
    }

    public void onBrandFilter(String brandSeries) {
        send("商家列表品牌筛选", "品牌车系", brandSeries);
    }

    /** An event with no properties. */
    public void onEvent(String event) {
        send(event);
    }

    /** An event with no properties. */
    public void trackEvent(String event) {
        send(event);
    }
}
