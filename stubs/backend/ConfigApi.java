/*
 * Stand-in backend, start-up and configuration endpoints (see StandInServer): online switches, app
 * version, notices, splash ads and cover, banners, links, city lists and districts, the car-search
 * filter config, device registration, start-up dialogs, permission texts.
 */
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.StandInServer.list;
import static backend.StandInServer.m;
import static backend.StandInServer.ok2000;
import static backend.StandInServer.okWith;
import static backend.StandInServer.raw;
import static backend.StandInServer.route;

final class ConfigApi {
    private ConfigApi() {
    }

    /** The version the stand-in publishes as the newest release. */
    static final String RELEASE = "3.5.2";

    static void register() {
        route(c -> ok2000(onlineParams(c)), "api/app/online_params");
        route(ConfigApi::version, "api/app/version");
        route(c -> ok2000(m("show_notice", false, "notify_rate", "0", "title", "", "content", "")), "api/app/sys_notice");
        route(c -> raw(m("code", "2000", "msg", "no ad", "data", list())), "api/advertise");
        route(c -> ok2000(m("openPage", m("show", "0", "channel", list()))), "api/advertise/api_sdk");
        route(c -> ok2000(m()), "api/advertise/monitor");
        route(ConfigApi::cover, "activity");
        route(ConfigApi::banners, "common/banners");
        route(c -> m("pifa_link", StandInServer.store.base + "/whole_sale", "new_car_link", StandInServer.store.base + "/new_car"), "common/links");
        route(c -> m("is_check", false, "app_check", false), "common/is_app_check");
        route(c -> m("title", "为了给你提供完整的服务，我们会在需要时申请以下权限", "privileges_info", list(
                m("key", "address", "title", "位置信息", "desc", "按所在城市推荐车源和估值"),
                m("key", "camera", "title", "相机", "desc", "拍摄行驶证、VIN码和车辆照片"),
                m("key", "storage", "title", "存储", "desc", "选择和保存图片"),
                m("key", "telephone", "title", "电话", "desc", "识别设备，保障账号安全"))), "home/system_privileges");
        route(c -> citySelector(), "api/util/citySelector");
        route(c -> cityGroups(null), "util/city/list_buy_city", "util/city/list_sale_city", "util/city/list_inspect_city",
                "util/city/list_consumption_loan_city", "util/city/list_loan_city", "util/city/list_ensure_sale_pricing_city");
        route(c -> m("list", districts(Catalog.cityOf(c.p("city")))), "util/city/district_list");
        route(ConfigApi::cityDistQuery, "util/city/city_dist_query");
        route(ConfigApi::identifyDist, "util/city/identify_dist");
        route(ConfigApi::searchConfig, "util/car_search/config");
        route(c -> okWith(m("device_id", c.p("device_id")), "device_id", c.p("device_id")), "util/device/register_device");
        route(ConfigApi::dialogs, "notify_activity/index");
        route(c -> m("show", "0", "title", "", "coupon_list", list()), "coupon_activity/check_notify");
        route(c -> list(m("name", "非营运", "summary", "家用", "text", "非营运：家庭自用", "use_type", "1"),
                m("name", "营运", "summary", "出租网约", "text", "营运：出租、网约车", "use_type", "2")), "common/car_use_types");
        route(c -> {
            StandInServer.store.inbox.add(m("feedback", c.p("content"), "version", c.p("version"), "tel", c.p("tel")));
            return ok2000(m());
        }, "api/app/feedback");
    }

    static Map<String, Object> onlineParams(StandInServer.Call c) {
        String hotline = "400-555-0100";
        return m("consumerHotline", hotline, "ensure_sale_tel", hotline, "customServiceWechat", "carservice",
                "customer_service_wx", "carservice", "c2c_sell_car_view", "A", "help_buy_tip", "帮你买到满意的车",
                "btn_need_login", "1", "btn_need_share", "0", "hide_package_pro", "0", "default_autologin", false,
                "order_need_engine_no", "0", "eval_tip", "估值结果仅供参考", "eval_share_text", "我在用这个应用估车价",
                "c2c_sell_car_privacy", true, "xiaoju_oil", "1", "show_im", 0, "cntt_sn", false, "vin_share_type", 2,
                "is_vin_pic", "1", "home_layout", "v2", "reopen_ads_interval_seconds", 1800, "domains", list(hostOf(c)),
                "show_eval_result_ad", false, "privacy_agreement_version", 1, "timestamp", String.valueOf(Store.millis() / 1000),
                "ratingEnable", false, "useCustomRating", false, "ratingIntervaDays", 30,
                "cache_version", m("car_search", 1, "city_selector", 1, "all_series_level", 1, "brand", 1, "car_color", 1,
                        "sell_car_city", 1, "car_source", 1, "car_detection_city", 1, "country", 1, "highlight_config", 1),
                "popup_exit_pay", m("is_show", "0", "tips", "", "count", "1"),
                "collection_text", m("car_search", "收藏车源，降价时提醒你"),
                "maintenceQueryTip", m("tip1", "输入17位VIN码", "tip2", "报告一般几分钟内生成", "tip3", "", "is_tip1_red", "0",
                        "is_tip2_red", "0", "is_tip3_red", "0", "can_clicked", "0", "is_show", "1"),
                "share_info", m("eval_share", m("type", 2, "platform", list("1", "2"), "count", 3),
                        "vin_share", m("type", 2, "platform", list("1", "2")), "share_time", m("wx", 3, "pyq", 3)),
                "video_sell", m("desc", "拍段视频，快速卖车", "duration", 20, "report_tips", "", "order_list_tips", "",
                        "is_open_video_sell_popup", "0"),
                "vin_scan", m("text", "对准挡风玻璃左下角的VIN码", "type", 1),
                "im_top_tips", "", "personal_config_link", StandInServer.store.base + "/h5pages/personal_config",
                "online_service", StandInServer.store.base + "/h5pages/online_service");
    }

    private static String hostOf(StandInServer.Call c) {
        return StandInServer.store.base.replaceFirst("^http://", "");
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parse(x[i]) : 0, q = i < y.length ? parse(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Object version(StandInServer.Call c) {
        String asked = c.p("version", c.p("app_version", RELEASE));
        boolean newer = compareVersions(RELEASE, asked) > 0;
        return ok2000(m("title", newer ? "发现新版本 " + RELEASE : "已是最新版本", "desc", newer ? "修复已知问题，体验更流畅" : "",
                "app_type", c.p("app_type", "android"), "update_url", StandInServer.store.base + "/download/app-" + RELEASE + ".apk",
                "version", RELEASE, "update_status", newer ? "1" : "0", "apk_size", "28.6M", "apk_name", "app-" + RELEASE + ".apk"));
    }

    private static Object cover(StandInServer.Call c) {
        Map<String, Object> city = Catalog.cityOf(c.p("city", "10"));
        return raw(m("status", true, "cover", m("android_link", StandInServer.store.base + "/h5pages/cover?city=" + city.get("city_id"),
                "tuiguang_not_4s", Catalog.img("1565C0"), "title", city.get("city_name") + "二手车", "ad_monitor_url", "")));
    }

    private static Object banners(StandInServer.Call c) {
        Map<String, Object> city = Catalog.cityOf(c.p("city", "10"));
        Map<String, Object> data = new LinkedHashMap<>();
        String[] colours = {"1E88E5", "43A047", "FB8C00"};
        int n = 0;
        for (String position : c.p("position", "home_top").split(",")) {
            List<Object> banners = new ArrayList<>();
            for (int i = 0; i < 2; i++) {
                banners.add(m("image_url", Catalog.img(colours[(n + i) % colours.length]),
                        "link", StandInServer.store.base + "/h5pages/banner/" + position + "/" + (i + 1) + "?city=" + city.get("city_id"),
                        "need_login", 0, "event", m("name", "点击轮播图", "key", "位置", "value", position)));
            }
            data.put(position.trim(), banners);
            n++;
        }
        return data;
    }

    static Object citySelector() {
        Map<String, List<Object>> provinces = new LinkedHashMap<>();
        for (String[] p : Catalog.rows(Catalog.PROVINCES)) {
            provinces.computeIfAbsent(p[2], k -> new ArrayList<>()).add(Catalog.province(p));
        }
        List<String> initials = new ArrayList<>(provinces.keySet());
        java.util.Collections.sort(initials);
        return m("initial", initials, "provinces", provinces);
    }

    /** {initial, group: {A: [{id, name, prov}]}} at the top level and in data (callers read either). */
    static Object cityGroups(List<Integer> only) {
        Map<String, List<Object>> group = new java.util.TreeMap<>();
        for (Map<String, Object> city : Catalog.cities()) {
            if (only != null && !only.contains((Integer) city.get("city_id"))) continue;
            group.computeIfAbsent((String) city.get("initial"), k -> new ArrayList<>()).add(
                    m("id", city.get("city_id"), "name", city.get("city_name"), "prov", city.get("prov_id")));
        }
        List<String> initial = new ArrayList<>(group.keySet());
        return okWith(m("initial", initial, "group", group), "initial", initial, "group", group);
    }

    static List<Object> districts(Map<String, Object> city) {
        List<Object> list = new ArrayList<>();
        String[] names = {"城区", "新区", "高新区"};
        for (int i = 0; i < names.length; i++) {
            int id = (Integer) city.get("city_id") * 100 + i + 1;
            list.add(m("dist_id", id, "dist_name", city.get("city_name") + names[i], "districtId", id, "districtName", city.get("city_name") + names[i],
                    "city_id", city.get("city_id"), "city_name", city.get("city_name"), "prov_id", city.get("prov_id"),
                    "prov_name", city.get("prov_name")));
        }
        return list;
    }

    private static Object cityDistQuery(StandInServer.Call c) {
        String keyword = c.p("keyword").trim();
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> city : Catalog.cities()) {
            for (Object d : districts(city)) {
                @SuppressWarnings("unchecked") Map<String, Object> dist = (Map<String, Object>) d;
                String title = city.get("prov_name") + " " + dist.get("dist_name");
                if (keyword.isEmpty() || title.contains(keyword)) {
                    list.add(m("prov_id", String.valueOf(city.get("prov_id")), "city_id", String.valueOf(city.get("city_id")),
                            "city_name", city.get("city_name"), "dist_name", dist.get("dist_name"),
                            "dist_id", String.valueOf(dist.get("dist_id")), "title", title));
                }
            }
        }
        return m("list", list);
    }

    private static Object identifyDist(StandInServer.Call c) {
        Map<String, Object> city = Catalog.cityOf(c.p("city_name"));
        Object dist = districts(city).get(0);
        for (Object d : districts(city)) {
            if (((Map<?, ?>) d).get("dist_name").equals(c.p("dist_name"))) dist = d;
        }
        return dist;
    }

    /** The filter panels of the car lists; option values are what CarApi.filterCars reads. */
    private static Object searchConfig(StandInServer.Call c) {
        List<Object> configs = list(
                m("type", "city", "title", "城市", "key", "city", "is_multi", false, "tag_prefix", "", "is_full_prov", true, "is_full_country", true),
                m("type", "brand", "title", "品牌", "key", "brand", "is_multi", true),
                m("type", "price", "title", "价格", "key", "price", "infinite", ""),
                enumFilter("level", "级别", "紧凑型车", "中型车", "中大型车", "紧凑型SUV", "中型SUV"),
                m("type", "slider", "title", "车龄", "key", "year", "start", 0, "end", 10, "step", "1", "show_step", 2, "unit", "年", "infinite", ""),
                m("type", "slider", "title", "里程", "key", "mile", "start", 0, "end", 15, "step", "1", "show_step", 5, "unit", "万公里", "infinite", ""),
                enumFilter("gear", "变速箱", "手动", "自动"),
                enumFilter("fuel_type", "燃油类型", "汽油", "纯电动", "插电混动"),
                enumFilter("color", "颜色", Catalog.COLOURS.toArray(new String[0])),
                m("type", "enum", "title", "车源", "key", "sellerType", "is_multi", false, "infinite", "",
                        "options", list(m("name", "不限", "value", ""), m("name", "个人", "value", "1"), m("name", "商家", "value", "2"))));
        return raw(m("status", true, "code", 1, "msg", "ok", "data", m("configs", configs, "module_type", c.p("module_type", "1"))));
    }

    private static Object enumFilter(String key, String title, String... values) {
        List<Object> options = list(m("name", "不限", "value", ""));
        for (String v : values) options.add(m("name", v, "value", v));
        return m("type", "enum", "title", title, "key", key, "is_multi", true, "infinite", "", "options", options);
    }

    private static Object dialogs(StandInServer.Call c) {
        Store.User u = c.user();
        List<Object> list = new ArrayList<>();
        if (u != null && !u.coupons.isEmpty()) {
            list.add(m("title", "你有" + u.coupons.size() + "张优惠券", "content", "下单时自动抵扣", "link", "che300://open/native/coupon_list",
                    "need_login", 1, "bg_image", m("image", Catalog.img("FFB300"), "aspect_rate", 1.2, "width_rate", 0.8),
                    "content_image", m("image", Catalog.img("FFCA28"), "aspect_rate", 1.5, "width_rate", 0.7)));
        }
        return list;
    }
}
