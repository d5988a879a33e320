/*
 * Stand-in backend, community and services (see StandInServer): topics and videos with their
 * columns, posting and deleting topics, comments, follow comments, praise and visits; video-car
 * dealers and reports; car services, traffic offices, fuel, lottery, welfare coupons and emergency
 * numbers.
 */
package backend;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import backend.StandInServer.Call;
import backend.StandInServer.Fail;

import static backend.StandInServer.list;
import static backend.StandInServer.m;
import static backend.StandInServer.okWith;
import static backend.StandInServer.page;
import static backend.StandInServer.route;

final class ContentApi {
    private ContentApi() {
    }

    /** id|name|kind: 0 topics, 1 videos, 2 the video cars for sale (video_car/list) */
    static final String[] COLUMNS = {"1|用车|0", "2|买车|0", "3|卖车|0", "4|视频|1", "5|视频卖车|2"};

    static void register() {
        route(ContentApi::topicList, "topic/list", "video_car/list");
        route(c -> {
            List<Object> list = new ArrayList<>();
            for (String[] col : Catalog.rows(COLUMNS)) if ("0".equals(col[2])) list.add(m("id", col[0], "column_id", col[0], "name", col[1]));
            return list;
        }, "topic/categorys");
        route(ContentApi::articles, "home/recommend_articles");
        route(c -> {
            Map<String, Object> t = topic(c.p("uuid"));
            t.put("visit_count", (Integer) t.get("visit_count") + 1);
            return m("visit_count", String.valueOf(t.get("visit_count")));
        }, "topic/add_visit");
        route(ContentApi::detail, "topic/detail");
        route(ContentApi::comments, "topic/comment");
        route(ContentApi::commentDetail, "topic/comment_detail", "topic/dialog_comment", "topic/pushed_praise");
        route(ContentApi::saveTopic, "topic_authorized/save_topic");
        route(ContentApi::destroy, "topic_authorized/destory");
        route(c -> addComment(c, false), "topic_authorized/add_comment");
        route(c -> addComment(c, true), "topic_authorized/add_follow_comment");
        route(c -> {
            Map<String, Object> t = topic(c.p("uuid"));
            Object answer = praise(c, t);
            Store.User owner = StandInServer.store.users.get(t.get("tel"));
            if (owner != null && owner != c.user()) {
                owner.message("system", "收到点赞", c.user().profile.get("nick_name") + "赞了你的帖子：" + t.get("title"), m("t", "OPEN", "a", "TOPIC_PRAISE_MSG",
                        "c", StandInServer.GSON.toJson(m("topic_uuid", t.get("uuid"), "uuid", t.get("uuid")))));
            }
            return answer;
        }, "topic_authorized/add_praise");
        route(c -> praise(c, comment(c.p("uuid"))), "topic_authorized/add_comment_praise");

        route(ContentApi::dealerInfo, "video_car/dealer_info");
        route(c -> m("count", 1), "video_car/count");
        route(ContentApi::saveVideoCar, "video_car/save_car");
        route(ContentApi::myReports, "video_car/order_list");
        route(c -> m("list", list(m("order_type", "3", "title", "维保记录"), m("order_type", "6", "title", "出险记录"))), "video_car/report_tag_list");

        route(c -> m("banner", list(m("image", Catalog.img("26A69A"), "link", StandInServer.store.base + "/h5pages/service")),
                "hot_service", m("service_name", "热门服务", "service_list", list(service("违章查询", "illegal"), service("年检代办", "inspection"))),
                "common_service", list(m("service_name", "养车服务", "service_list", list(
                        m("id", "1", "name", "洗车", "icon", Catalog.img("4DB6AC"), "desc", "附近洗车店"),
                        m("id", "2", "name", "保养", "icon", Catalog.img("4DB6AC"), "desc", "4S店与快修店")))),
                "tool_list", list(m("title", "车贷计算器", "image", Catalog.img("80CBC4"), "protocol", StandInServer.store.base + "/h5pages/calculator",
                        "isNeed_login", false, "android_event_id", ""))), "util/service/index");
        route(ContentApi::serviceDetail, "util/service/detail");
        route(c -> m("top_button", list(m("alias_name", "illegal", "title", "违章查询", "icon", Catalog.img("EF5350"), "link",
                StandInServer.store.base + "/h5pages/illegal_query", "need_login", "1", "need_uid", false, "need_tel", true, "param_tel", "tel",
                "param_uid", "uid", "tip", "")), "car_info", c.user() == null ? null : c.user().myCar), "util/service/car_service");
        route(c -> {
            List<Object> services = new ArrayList<>();
            for (int i = 0; i < GOV_SERVICES.length; i++) services.add(m("id", String.valueOf(i + 1), "name", GOV_SERVICES[i]));
            return m("home", services, "list", list(m("name", "车驾管业务", "list", services)));
        }, "Gov/service_list");
        route(ContentApi::spots, "Gov/spot_list");
        route(ContentApi::oilStores, "xiaoju_oil/store_list");
        route(c -> m("oil_brand", list(m("id", "0", "name", "全部品牌"), m("id", "1", "name", "中石化"), m("id", "2", "name", "中石油")),
                "oil_type", list(m("id", "92", "name", "92#"), m("id", "95", "name", "95#")), "sort_type", list(m("id", "1", "name", "距离最近"), m("id", "2", "name", "价格最低")),
                "oil_type_default", m("id", "92", "name", "92#")), "xiaoju_oil/options");
        route(c -> m("url", StandInServer.store.base + "/h5pages/oil?store=" + c.p("storeId") + "&item=" + c.p("itemName")), "xiaoju_oil/oil_url");
        route(c -> m("list", list()), "xiaoju_oil/order_list");
        route(c -> {
            throw new Fail("订单不存在");
        }, "xiaoju_oil/order_detail");
        route(c -> okWith(m("92#", "7.52", "95#", "8.01", "98#", "8.98", "0#", "7.21"),
                "update_time", Store.date(0), "prov_name", c.p("prov_name")), "oil/get_oil_by_prov");
        route(ContentApi::lottery, "lottery_activity/index");
        route(ContentApi::ticket, "lottery_activity_authorized/get_ticket");
        // The emergency screen reads both lists at the top of the answer.
        route(c -> okWith(m(), "road_assistance", list(m("tel", "400-555-0120", "tel_text", "400-555-0120", "desc", "24小时道路救援")),
                "insurance_tel", list(m("full_icon", Catalog.img("E53935"), "tel", "95500,1", "tel_text", "95500", "desc", "保险报案"))), "Emergency_tel");
        route(ContentApi::welfare, "Coupon_activity/coupon_list");
        route(c -> new StandInServer.Page("车系口碑 " + c.p("series_id")), "util/series/koubei");
        route(c -> {
            List<Object> articles = new ArrayList<>();
            for (Map<String, Object> t : StandInServer.store.topics) {
                if (!c.p("category").isEmpty() && !c.p("category").equals(t.get("category_id"))) continue;
                articles.add(m("id", t.get("uuid"), "url", StandInServer.store.base + "/h5pages/topic/" + t.get("uuid"), "title", t.get("title"),
                        "pic_url", Catalog.img("9575CD"), "post_date", t.get("post_time"), "visit_times", String.valueOf(t.get("visit_count"))));
            }
            return StandInServer.raw(m("status", true, "articles", page(articles, c.i("page", 1), 20)));
        }, "article");
        route(c -> StandInServer.raw(c.i("page", 1) > 1 ? list() : list(m("id", 1, "url", StandInServer.store.base + "/download/tools.apk",
                "name", "车主工具箱", "pic_url", Catalog.img("78909C"), "add_date", Store.date(-30), "is_android_show", "1", "desc", "违章、保养提醒"))), "apps");
        route(c -> StandInServer.raw(m("status", true, "version", "0", "url", StandInServer.store.base + "/download/html.zip")), "html");
    }

    private static Map<String, Object> service(String name, String key) {
        return m("name", name, "desc", name, "icon", Catalog.img("66BB6A"), "link", StandInServer.store.base + "/h5pages/service/" + key);
    }

    static Map<String, Object> topic(String uuid) {
        for (Map<String, Object> t : StandInServer.store.topics) if (t.get("uuid").equals(uuid)) return t;
        throw new Fail("内容不存在或已删除");
    }

    /** VideoListBean: one topic or video as the lists show it. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> item(Map<String, Object> t, Store.User u) {
        boolean video = "1".equals(t.get("is_video"));
        List<String> images = (List<String>) t.get("images");
        String cover = images.isEmpty() ? Catalog.img(video ? "7E57C2" : "9575CD") : images.get(0);
        // The app posts the upload keys; the lists answer them as the upload host serves them.
        if (!cover.startsWith("http")) cover = StandInServer.store.base + "/files/" + cover;
        Map<String, Object> row = m("uuid", t.get("uuid"), "type", video ? "2" : "1", "title", t.get("title"), "short_content", t.get("short_content"),
                "author", t.get("author"), "head_img", "", "category_name", t.get("category_name"), "post_time", t.get("post_time"),
                "visit_count", String.valueOf(t.get("visit_count")), "comment_count", String.valueOf(t.get("comment_count")),
                "praise_count", String.valueOf(t.get("praise_count")), "hasPraised", u != null && ((Set<String>) t.get("praised")).contains(u.tel) ? "1" : "0",
                "cover_image", cover, "coverImageFormat", list(m("image", cover, "ext", "png")), "yourcheSubTitle", "",
                "videoInfo", video ? m("desc", t.get("content"), "picLink", StandInServer.store.base + "/files/video/" + t.get("uuid") + ".mp4",
                        "picThumbnailLink", cover, "width", "720", "height", "1280", "cityName", "南京") : null);
        if (video) ((Map<String, Object>) row.get("videoInfo")).putAll(videoCar(t));
        return row;
    }

    /** The car a video shows: a car for sale (seeded videos) or the model and price posted with the video. */
    private static Map<String, Object> videoCar(Map<String, Object> t) {
        String[] car = t.get("car_id") == null ? null : Catalog.row(Catalog.CARS, t.get("car_id"));
        String[] md = Catalog.row(Catalog.MODELS, car != null ? car[1] : t.get("model_id"));
        if (md == null) return m();
        return m("carType", car != null ? "2" : t.get("car_type"), "modelName", Catalog.model(md).get("full_name"), "modelPrice", md[4],
                "price", car != null ? car[3] : t.get("price"), "cityName", car != null ? Catalog.city(Integer.parseInt(car[2])).get("city_name") : t.get("city_name"));
    }

    private static Object topicList(Call c) {
        Store.User u = c.user();
        boolean mine = "1".equals(c.p("only_mine"));
        if (mine) c.me();
        List<Object> columns = new ArrayList<>();
        for (String[] col : Catalog.rows(COLUMNS)) {
            columns.add(m("id", col[0], "name", col[1], "isVideo", "1".equals(col[2]), "isVideoSellCar", "2".equals(col[2])));
        }
        boolean videos = c.path.startsWith("video_car") || "2".equals(c.p("is_ad"));
        List<Object> items = new ArrayList<>();
        for (Map<String, Object> t : StandInServer.store.topics) {
            if (mine && !u.tel.equals(t.get("tel"))) continue;
            if (!c.p("column_id").isEmpty() && !c.p("column_id").equals(t.get("category_id"))) continue;
            if (videos && !"1".equals(t.get("is_video"))) continue;
            items.add(item(t, u));
        }
        return m("column", columns, "info", page(items, c.i("page", 1), c.i("page_size", 20)));
    }

    private static Object articles(Call c) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> t : StandInServer.store.topics) {
            if ("1".equals(t.get("is_video"))) continue;
            list.add(m("uuid", t.get("uuid"), "title", t.get("title"), "cover_image", Catalog.img("9575CD"), "visit_count", String.valueOf(t.get("visit_count"))));
        }
        return page(list, 1, c.i("page_size", 10));
    }

    @SuppressWarnings("unchecked")
    private static Object detail(Call c) {
        Map<String, Object> t = topic(c.p("uuid"));
        Store.User u = c.user();
        return m("id", t.get("uuid"), "uuid", t.get("uuid"), "title", t.get("title"), "head_img", "", "author", t.get("author"),
                "post_time", t.get("post_time"), "content", t.get("content"), "visit_count", String.valueOf(t.get("visit_count")),
                "comment_count", String.valueOf(t.get("comment_count")), "praise_count", String.valueOf(t.get("praise_count")),
                "hasPraise", u != null && ((Set<String>) t.get("praised")).contains(u.tel), "type", "1", "answer", "", "guess_status", "0",
                "status", "1", "showBanner", "0", "images", t.get("images"), "video_info", "1".equals(t.get("is_video")) ? item(t, u).get("videoInfo") : null);
    }

    private static List<Map<String, Object>> commentsOf(String uuid) {
        return StandInServer.store.comments.computeIfAbsent(uuid, k -> new ArrayList<>());
    }

    static Map<String, Object> comment(String uuid) {
        for (List<Map<String, Object>> list : StandInServer.store.comments.values()) {
            for (Map<String, Object> cm : list) if (cm.get("uuid").equals(uuid)) return cm;
        }
        throw new Fail("评论不存在或已删除");
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> commentRow(Map<String, Object> cm, Store.User u) {
        List<Map<String, Object>> follows = commentsOf((String) cm.get("uuid"));
        List<Object> shown = new ArrayList<>();
        for (Map<String, Object> f : follows) shown.add(m("comment", f.get("comment"), "commenter", f.get("commenter")));
        return m("uuid", cm.get("uuid"), "comment", cm.get("comment"), "commenter", cm.get("commenter"), "head_img", cm.get("head_img"),
                "comment_time", cm.get("comment_time"), "praise_count", String.valueOf(cm.get("praise_count")),
                "hasPraise", u != null && ((Set<String>) cm.get("praised")).contains(u.tel), "follow_comment_count", String.valueOf(follows.size()),
                "follow_comment", page(shown, 1, 3));
    }

    /** sort_by hot_level puts the most praised first, otherwise the newest. */
    private static Object comments(Call c) {
        topic(c.p("uuid"));
        Store.User u = c.user();
        List<Map<String, Object>> list = new ArrayList<>(commentsOf(c.p("uuid")));
        if ("hot_level".equals(c.p("sort_by"))) list.sort((a, b) -> (Integer) b.get("praise_count") - (Integer) a.get("praise_count"));
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> cm : list) rows.add(commentRow(cm, u));
        return page(rows, c.i("page", 1), c.i("page_size", 20));
    }

    private static Object commentDetail(Call c) {
        String uuid = c.p("uuid", c.p("comment_uuid", c.p("follow_uuid")));
        Map<String, Object> cm;
        try {
            cm = comment(uuid);
        } catch (Fail f) {
            return m("deleted", 1, "follow_comment", list());
        }
        Store.User u = c.user();
        List<Object> follows = new ArrayList<>();
        for (Map<String, Object> f : commentsOf(uuid)) follows.add(commentRow(f, u));
        return m("deleted", 0, "first_level_comment", commentRow(cm, u), "follow_comment", page(follows, c.i("page", 1), c.i("page_size", 20)));
    }

    private static Object saveTopic(Call c) {
        Store.User u = c.me();
        String title = c.need("title", "标题");
        String content = c.need("content", "内容");
        String[] column = Catalog.row(COLUMNS, c.p("category_id"));
        if (column == null) throw new Fail("请选择话题分类");
        List<String> images = new ArrayList<>();
        for (int i = 0; c.params.containsKey("images[" + i + "]"); i++) images.add(c.p("images[" + i + "]"));
        String uuid = StandInServer.store.next("t");
        StandInServer.store.topics.add(0, m("uuid", uuid, "category_id", column[0], "category_name", column[1], "title", title, "content", content,
                "short_content", content.length() > 40 ? content.substring(0, 40) : content, "author", u.profile.get("nick_name"), "tel", u.tel,
                "post_time", Store.now(), "is_video", "0", "visit_count", 0, "praise_count", 0, "comment_count", 0, "images", images,
                "praised", new LinkedHashSet<String>()));
        return okWith(m("uuid", uuid), "msg", "发布成功");
    }

    private static Object destroy(Call c) {
        Store.User u = c.me();
        Map<String, Object> t = topic(c.p("uuid"));
        if (!u.tel.equals(t.get("tel"))) throw new Fail("只能删除自己的帖子");
        StandInServer.store.topics.remove(t);
        return okWith(m(), "msg", "已删除");
    }

    /** A comment on a topic, or (follow) a reply to a comment; the video panel posts its comments on the video through follow too. */
    private static Object addComment(Call c, boolean follow) {
        Store.User u = c.me();
        String text = c.need("comment", "评论内容");
        String parent = c.p("uuid");
        boolean onTopic = !follow || StandInServer.store.topics.stream().anyMatch(t -> parent.equals(t.get("uuid")));
        Map<String, Object> topic = onTopic ? topic(parent) : null;
        String topicUuid = onTopic ? parent : (String) comment(parent).get("topic");
        Map<String, Object> cm = m("uuid", StandInServer.store.next("cm"), "comment", text, "commenter", u.profile.get("nick_name"),
                "head_img", u.profile.get("head_img"), "comment_time", Store.now(), "praise_count", 0, "praised", new LinkedHashSet<String>(),
                "tel", u.tel, "topic", topicUuid);
        commentsOf(parent).add(0, cm);
        int count = commentsOf(parent).size();
        if (topic != null) topic.put("comment_count", (Integer) topic.get("comment_count") + 1);
        return okWith(m("uuid", cm.get("uuid"), "comment", text, "commenter", cm.get("commenter"), "head_img", cm.get("head_img"),
                "comment_time", cm.get("comment_time"), "comment_count", String.valueOf(topic != null ? topic.get("comment_count") : count),
                "is_right", false, "topic_comment_count", String.valueOf(topic(topicUuid).get("comment_count"))), "msg", "评论成功");
    }

    @SuppressWarnings("unchecked")
    private static Object praise(Call c, Map<String, Object> target) {
        Store.User u = c.me();
        Set<String> praised = (Set<String>) target.get("praised");
        if (!praised.add(u.tel)) throw new Fail("已经赞过了");
        target.put("praise_count", (Integer) target.get("praise_count") + 1);
        return okWith(m("praise_count", String.valueOf(target.get("praise_count"))), "msg", "点赞成功");
    }

    private static Object dealerInfo(Call c) {
        String[] d = Catalog.row(Catalog.DEALERS, c.p("dealer_id", "501"));
        if (d == null) throw new Fail("商家不存在");
        Map<String, Object> dealer = Catalog.dealer(d);
        return m("city_info", dealer.get("city_name"), "dealer_tel", d[3], "head_img", dealer.get("head_img"), "is_owner", "0", "nick_name", d[1],
                "share_info", m("title", d[1], "link", StandInServer.store.base + "/h5pages/dealer/" + d[0]), "video_count", 2,
                "car_source", "che300", "car_source_name", "本站车源", "car_url", "", "car_id", "", "column_id", "4", "is_third_party_dealer", "0");
    }

    private static Object saveVideoCar(Call c) {
        Store.User u = c.me();
        String uuid = StandInServer.store.next("v");
        String title = c.p("title", c.p("model_name", "视频卖车"));
        StandInServer.store.topics.add(0, m("uuid", uuid, "category_id", "4", "category_name", "视频", "title", title, "content", c.p("desc"),
                "short_content", c.p("desc"), "author", u.profile.get("nick_name"), "tel", u.tel, "post_time", Store.now(), "is_video", "1",
                "visit_count", 0, "praise_count", 0, "comment_count", 0, "images", new ArrayList<String>(), "praised", new LinkedHashSet<String>(),
                "model_id", c.p("model_id"), "price", c.p("price"), "car_type", c.p("car_type"), "city_name", c.p("city_name")));
        return okWith(m("uuid", uuid), "msg", "发布成功");
    }

    private static Object myReports(Call c) {
        Store.User u = c.me();
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> o : StandInServer.store.ordersOf(u, c.p("order_type", "3"))) {
            if (!c.p("series_id").isEmpty() && !c.p("series_id").equals(o.get("series_id"))) continue;
            if (!OrderApi.isPaid(o)) continue;
            list.add(m("order_id", o.get("order_id"), "remote_order_id", o.get("order_id"), "series_id", o.get("series_id"),
                    "series_name", o.get("series_name"), "update_time", o.get("update_time"), "vin", o.get("vin")));
        }
        return m("list", page(list, c.i("page", 1), 20));
    }

    private static Object serviceDetail(Call c) {
        String key = c.p("id", c.p("category_name_en"));
        List<Object> shops = new ArrayList<>();
        for (String[] d : Catalog.rows(Catalog.DEALERS)) {
            if (c.p("city").isEmpty() || c.p("city").equals(d[2]) || c.p("city").equals("0")) {
                shops.add(m("name", d[1] + "服务中心", "desc", d[4], "icon", Catalog.img("4DB6AC"),
                        "link", StandInServer.store.base + "/h5pages/shop/" + d[0] + "?service=" + key, "max_limit", ""));
            }
        }
        return m("total_count", String.valueOf(shops.size()), "shop_list", shops);
    }

    /** The traffic services, their ids 1, 2, ... in this order. */
    private static final String[] GOV_SERVICES = {"车管所", "检测站", "交警大队", "违法处理点", "驾驶人考场", "车辆登记点", "二手车交易市场", "事故处理中心"};

    private static Object spots(Call c) {
        Map<String, Object> city = Catalog.cityOf(c.p("city", "10"));
        String kind = GOV_SERVICES[Math.max(1, Math.min(GOV_SERVICES.length, c.i("service_id", 1))) - 1];
        List<Object> list = list(m("name", city.get("city_name") + kind, "address", city.get("city_name") + "市中心路1号",
                "workHours", "09:00-17:00", "distance", "3.2km", "tel", "12123", "latitude", "32.06", "longitude", "118.79"));
        return m("list", c.i("page", 1) > 1 ? list() : list);
    }

    private static Object oilStores(Call c) {
        List<Object> list = new ArrayList<>();
        String type = c.p("oil_type", "92");
        int i = 0;
        for (String[] d : Catalog.rows(Catalog.DEALERS)) {
            double price = ("95".equals(type) ? 7.85 : 7.35) + i * 0.05;
            list.add(m("storeId", "s" + d[0], "storeName", d[1].substring(0, 2) + "加油站", "storeLogo", Catalog.img("FDD835"), "address", d[4],
                    "distance", (1.2 + i) + "km", "cityPrice", String.format("%.2f", price + 0.4), "storePrice", String.format("%.2f", price),
                    "huiLabels", "直降" + String.format("%.2f", 0.4) + "元"));
            i++;
        }
        if ("2".equals(c.p("sort"))) list.sort((a, b) -> ((String) ((Map<?, ?>) a).get("storePrice")).compareTo((String) ((Map<?, ?>) b).get("storePrice")));
        return m("list", page(list, c.i("page", 1), c.i("pageSize", 10)));
    }

    /** The user's coupons as welfare: status 1 those still usable, 2 those expired or used; the app reads them at the top of the answer. */
    private static Object welfare(Call c) {
        Store.User u = c.me();
        boolean valid = !"2".equals(c.p("status"));
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> cp : u.coupons) {
            boolean usable = "1".equals(cp.get("status")) && ((String) cp.get("end_date")).compareTo(Store.date(0)) >= 0;
            if (usable != valid) continue;
            list.add(m("coupon_title", cp.get("name"), "type_id", cp.get("business_type"), "code", cp.get("coupon_id"), "code_id", cp.get("coupon_id"),
                    "user_tel", u.tel, "expire_time", cp.get("end_date"), "value", cp.get("minus_price") + "元",
                    "detail_url", StandInServer.store.base + "/h5pages/coupon?id=" + cp.get("coupon_id")));
        }
        return StandInServer.raw(m("total_rows", String.valueOf(list.size()), "page_size", "10", "data", page(list, c.i("page", 1), 10)));
    }

    private static Object lottery(Call c) {
        Store.User u = c.user();
        List<String> tickets = u == null ? new ArrayList<>() : u.tickets;
        return m("has_activity", 1, "activity_info", m("id", "1", "period", Store.date(0).replace("-", ""), "award", "车载吸尘器",
                        "award_count", "3", "award_image", Catalog.img("AB47BC"), "run_time", Store.date(1) + " 20:00:00",
                        "my_ticket", String.join(",", tickets), "show_share", tickets.size() < 2 ? 1 : 0),
                "preview_activity", list(), "preview_activity_result_notify", m("show", 0));
    }

    /** The first ticket of the period, then one more (the app asks for it after a share); no more after that. */
    private static Object ticket(Call c) {
        Store.User u = c.me();
        if (u.tickets.size() >= 2) throw new Fail("本期抽奖码已领完");
        String code = Store.date(0).replace("-", "").substring(4) + StandInServer.store.next("");
        u.tickets.add(code);
        return m("ticket", code, "all_ticket", String.join(",", u.tickets), "show_share", u.tickets.size() < 2 ? 1 : 0,
                "preview_activity_result_notify", m("show", 0));
    }
}
