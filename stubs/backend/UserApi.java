/*
 * Stand-in backend, user endpoints (see StandInServer): SMS codes and login by tel + code (the code
 * is printed, and sentCode(tel) gives it to a test), login by token, profile, my car, favourite
 * series, points (sign-in, tasks, goods, exchange), coupons, messages, IM identity, the one-key
 * login vendor's config calls, and the upload token plus the Qiniu form upload it leads to.
 */
package backend;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.StandInServer.Call;
import backend.StandInServer.Fail;

import static backend.StandInServer.list;
import static backend.StandInServer.m;
import static backend.StandInServer.ok2000;
import static backend.StandInServer.okWith;
import static backend.StandInServer.page;
import static backend.StandInServer.raw;
import static backend.StandInServer.route;

final class UserApi {
    private UserApi() {
    }

    /** Files posted to the upload host, by key. */
    static final Map<String, byte[]> FILES = new LinkedHashMap<>();

    static void register() {
        route(UserApi::sendCode, "util/verifycode/get");
        route(UserApi::login, "util/user/login_by_code");
        route(UserApi::rebind, "util/user_authorized/rebind_user_mobile");
        route(UserApi::loginByToken, "util/user/loginByToken");
        route(c -> {
            Store.User u = c.user();
            if (u != null) StandInServer.store.tokens.remove(u.token);
            StandInServer.store.devices.remove(c.p("device_id"));
            return okWith(m(), "message", "已退出登录");
        }, "util/user/user_log_out");
        route(c -> m("need_code", c.user() == null ? 1 : 0), "sale_car/need_code");
        route(c -> {
            c.me().profile.put("role", c.p("type"));
            return m("type", c.p("type"));
        }, "home/submit_role");
        route(c -> profile(c.me()), "util/user_authorized/user_info");
        route(UserApi::editProfile, "util/user_authorized/edit_user_info");
        route(UserApi::personalCenter, "util/user_authorized/personal_center");
        route(c -> m("is_black_list", c.user() != null && Catalog.row(Catalog.BLACKLIST, c.user().tel) != null), "user/is_black_list");
        route(c -> {
            String[] black = Catalog.row(Catalog.BLACKLIST, c.me().tel);
            return black == null ? m("reason", "", "proofImages", list()) : m("reason", black[1], "proofImages", list(Catalog.img(black[2])));
        }, "util/user_authorized/black_info");

        route(c -> myCar(c, true), "util/user/mycar");
        route(c -> myCar(c, false), "home/my_car");
        route(UserApi::editMyCar, "util/user_authorized/edit_mycar");
        route(c -> {
            Store.User u = c.me();
            if (u.myCar == null) throw new Fail("还没有添加爱车");
            u.myCar = null;
            return okWith(m(), "msg", "已删除");
        }, "util/user_authorized/delete_mycar");
        route(UserApi::confirmModel, "util/User_authorized/confirm_mycar_model");
        route(UserApi::favorSeries, "util/user_authorized/favor_series");
        route(UserApi::changeFavorSeries, "util/user_authorized/change_favor_series");

        route(UserApi::shopInfo, "score/market/info");
        route(UserApi::goodsList, "score/market/goods_list");
        route(UserApi::goodDetail, "score/market/good_detail");
        route(UserApi::exchange, "score/User_authorized/exchange");
        route(c -> new ArrayList<>(c.me().goods), "score/User_authorized/my_goods");
        route(c -> page(c.me().scoreLog, c.i("page", 1), 20), "score/User_authorized/score_list");
        route(UserApi::signIn, "score/User_authorized/signin");
        route(UserApi::signInRule, "score/User_authorized/signin_rule");
        route(UserApi::doTask, "score/User_authorized/do_task");
        route(UserApi::invite, "score/user_authorized/invite_friend");
        route(UserApi::coupons, "util/User_authorized/coupon_list");
        route(UserApi::buyCoupons, "util/User_authorized/pay_buy_coupon_list");
        route(UserApi::receiveCoupon, "Coupon_activity/receive_coupon");
        route(c -> {
            Map<String, Object> o = OrderApi.order(c, c.p("order_id"));
            boolean paid = OrderApi.isPaid(o);
            return m("package_uuid", paid ? "rp-" + o.get("order_id") : "", "share_title", paid ? "送你一个拼手气红包！" : "");
        }, "red_package_authorized/package");

        route(UserApi::messageCategories, "api/push/get_msg_category");
        route(UserApi::messages, "api/push/get_msg_record");
        route(UserApi::messageStatus, "api/push/update_msg_status");
        route(c -> ok2000(m("groups", list("city_" + c.p("city", "10"), "android"))), "api/push/get_groups");
        route(c -> {
            Store.User u = c.me();
            return m("identify", "u" + u.id, "usersig", Integer.toHexString((u.tel + c.p("from")).hashCode()), "head_img", u.profile.get("head_img"));
        }, "im/usersig");
        route(c -> m("identify", "u" + c.p("id"), "nickName", "车友" + c.p("id"), "faceUrl", ""), "im/user_identify");

        route(c -> raw(m("code", 1, "msg", "ok", "data", m("cmccId", "standin", "cmccKey", "standin", "cuccId", "standin",
                "cuccKey", "standin", "ctccId", "standin", "ctccKey", "standin", "pubKey", "standin", "reqKey", "standin",
                "cmccOutTime", 5000, "ctccOutTime", 5000, "sdkVersion", "v1.5.3", "isNewSdk", false))), "api/config");
        route(c -> raw(m("code", 0, "msg", "ok")), "api/operatorCheckSubmit", "api/operatorPreGetSubmit", "api/cancelLoginSubmit");
        route(UserApi::uploadToken, "upload/get_token");
    }

    /** The code util/verifycode/get last sent to a tel. */
    static String sentCode(String tel) {
        return StandInServer.store == null ? null : StandInServer.store.codes.get(tel);
    }

    static boolean isMobile(String tel) {
        return tel.matches("1\\d{10}");
    }

    private static Object sendCode(Call c) {
        String tel = c.p("tel").trim();
        if (!isMobile(tel)) throw new Fail("请输入正确的手机号");
        StandInServer.store.sendCode(tel);
        return okWith(m(), "msg", "验证码已发送");
    }

    private static Store.User checkCode(String tel, String code) {
        if (!isMobile(tel)) throw new Fail("请输入正确的手机号");
        String sent = StandInServer.store.codes.get(tel);
        if (sent == null) throw new Fail("请先获取验证码");
        if (!sent.equals(code.trim())) throw new Fail("验证码错误");
        StandInServer.store.codes.remove(tel);
        return StandInServer.store.login(tel);
    }

    private static Map<String, Object> loginData(Store.User u) {
        return m("user_id", u.id, "zhuge_id", "z" + u.id, "common_id", "c" + u.id, "user_mobile", u.tel, "token", u.token);
    }

    private static Object login(Call c) {
        Store.User u = checkCode(c.p("tel").trim(), c.p("code"));
        if (!c.p("device_id").isEmpty()) StandInServer.store.devices.put(c.p("device_id"), u.tel);
        Map<String, Object> data = loginData(u);
        return okWith(data, "user_id", u.id, "zhuge_id", data.get("zhuge_id"), "common_id", data.get("common_id"), "msg", "登录成功");
    }

    private static Object rebind(Call c) {
        Store.User u = c.me();
        String tel = c.p("new_tel").trim();
        if (StandInServer.store.users.containsKey(tel)) throw new Fail("该手机号已绑定其他账号");
        Store.User moved = checkCode(tel, c.p("code"));
        StandInServer.store.users.remove(moved.tel);
        StandInServer.store.users.remove(u.tel);
        Store.User renamed = new Store.User(tel, u.id);
        renamed.favourites.putAll(u.favourites);
        renamed.subscriptions.addAll(u.subscriptions);
        for (Map<String, Object> sell : StandInServer.store.sells) if (u.tel.equals(sell.get("contact_tel"))) sell.put("contact_tel", tel);
        renamed.profile.putAll(u.profile);
        renamed.profile.put("user_mobile", tel);
        renamed.score = u.score;
        StandInServer.store.users.put(tel, renamed);
        for (Map<String, Object> o : StandInServer.store.orders.values()) if (u.tel.equals(o.get("tel"))) o.put("tel", tel);
        StandInServer.store.devices.replaceAll((device, owner) -> owner.equals(u.tel) ? tel : owner);
        Map<String, Object> data = loginData(StandInServer.store.login(tel));
        return okWith(data, "user_id", u.id, "message", "手机号已更换");
    }

    private static Object loginByToken(Call c) {
        String tel = StandInServer.store.tokens.get(c.p("token"));
        if (tel == null) throw new Fail("登录失败，请使用验证码登录");
        if (!c.p("device_id").isEmpty()) StandInServer.store.devices.put(c.p("device_id"), tel);
        Map<String, Object> data = loginData(StandInServer.store.login(tel));
        return okWith(data, "msg", "登录成功");
    }

    static Map<String, Object> profile(Store.User u) {
        Map<String, Object> p = new LinkedHashMap<>(u.profile);
        boolean hasNew = false;
        for (Map<String, Object> s : u.subscriptions) hasNew |= Store.millis() - (Long) s.get("created") < 86400000L;
        p.put("subscribe_has_new", hasNew);
        return p;
    }

    private static Object editProfile(Call c) {
        Store.User u = c.me();
        String nick = c.p("nick_name").trim();
        if (c.params.containsKey("nick_name")) {
            if (nick.isEmpty()) throw new Fail("昵称不能为空");
            if (nick.length() > 16) throw new Fail("昵称不能超过16个字");
            u.profile.put("nick_name", nick);
        }
        if (c.params.containsKey("gender")) u.profile.put("gender", c.p("gender"));
        if (!c.p("head_img").isEmpty()) u.profile.put("head_img", c.p("head_img"));
        return okWith(profile(u), "msg", "保存成功");
    }

    private static Object personalCenter(Call c) {
        Store.User u = c.me();
        int usable = 0;
        for (Map<String, Object> coupon : u.coupons) if ("1".equals(coupon.get("status"))) usable++;
        return m("coupon_desc", usable + "张可用", "total_score_desc", u.score + "积分", "has_signin", Store.date(0).equals(u.signedOn));
    }

    // ---- my car and favourite series -----------------------------------------------------------

    private static Object myCar(Call c, boolean full) {
        Store.User u = c.user();
        Map<String, Object> car = u == null ? null : u.myCar;
        if (!full) {
            if (car == null) return m();
            return m("series_id", car.get("series_id"), "series_name", car.get("series_name"), "car_number", car.get("car_number"),
                    "untreated_illegal_count", 0, "eval_price", car.get("eval_price"), "vin", car.get("vin"),
                    "engine_no", car.get("engine_no"), "illegal_query_list_link", StandInServer.store.base + "/h5pages/illegal_query");
        }
        return m("car_info", car, "dealer", m("icon", Catalog.img("795548"), "text", "附近的车管所和维修店", "tel", "400-555-0100"));
    }

    private static Object editMyCar(Call c) {
        Store.User u = c.me();
        String[] md = Catalog.row(Catalog.MODELS, c.p("model_id"));
        if (md == null) throw new Fail("请选择车型");
        String vin = c.p("vin").trim().toUpperCase();
        if (!vin.isEmpty() && vin.length() != 17) throw new Fail("请输入17位VIN码");
        Map<String, Object> model = Catalog.model(md);
        Map<String, Object> city = Catalog.cityOf(c.p("city_id", "10"));
        double mile = c.d("mile", 0);
        int age = Math.max(0, java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - Integer.parseInt(c.p("reg_date", md[7]).substring(0, 4)));
        double eval = Math.round(Double.parseDouble(md[4]) * Math.pow(0.88, age) * (1 - Math.min(mile, 20) * 0.01) * 100) / 100.0;
        u.myCar = m("prov_id", city.get("prov_id"), "prov_Name", city.get("prov_name"), "city_id", String.valueOf(city.get("city_id")),
                "city_name", city.get("city_name"), "brand_id", model.get("brand_id"), "brand_name", Catalog.row(Catalog.BRANDS, model.get("brand_id"))[1],
                "series_id", md[1], "series_name", model.get("series_name"), "model_id", Integer.parseInt(md[0]), "model_name", model.get("model_name"),
                "vin", vin, "engine_no", c.p("engine_no"), "reg_date", c.p("reg_date"), "mile", c.p("mile"), "car_number", c.p("car_number"),
                "eval_price", String.valueOf(eval), "flag_eval", true, "flag_illegal", !c.p("car_number").isEmpty(), "illegal_status", 0,
                "pic_url", Catalog.img(Catalog.row(Catalog.SERIES, md[1])[8]), "residual_value_rank", "",
                "min_reg_year", md[7], "max_reg_year", md[8]);
        return okWith(u.myCar, "msg", "提交成功");
    }

    private static Object confirmModel(Call c) {
        Store.User u = c.me();
        if (u.myCar == null) throw new Fail("还没有添加爱车");
        String[] md = Catalog.row(Catalog.MODELS, c.p("model_id"));
        if (md == null) throw new Fail("请选择车型");
        u.myCar.put("model_id", Integer.parseInt(md[0]));
        u.myCar.put("model_name", Catalog.model(md).get("model_name"));
        if (!c.p("vin").isEmpty()) u.myCar.put("vin", c.p("vin"));
        return okWith(m(), "msg", "车型已确认");
    }

    private static Object favorSeries(Call c) {
        Store.User u = c.me();
        List<Object> list = new ArrayList<>();
        for (String id : u.favorSeries) {
            String[] s = Catalog.row(Catalog.SERIES, id);
            if (s == null) continue;
            list.add(m("brandId", s[1], "brandName", Catalog.row(Catalog.BRANDS, s[1])[1], "seriesId", s[0], "seriesName", s[2],
                    "seriesImage", Catalog.img(s[8]), "priceRange", s[6] + "-" + s[7] + "万"));
        }
        return page(list, c.i("page", 1), 20);
    }

    /** op 1 adds the series, op 2 removes them. */
    private static Object changeFavorSeries(Call c) {
        Store.User u = c.me();
        for (String id : c.p("series_id").split(",")) {
            if (id.trim().isEmpty()) continue;
            if ("2".equals(c.p("op"))) u.favorSeries.remove(id.trim());
            else if (Catalog.row(Catalog.SERIES, id.trim()) != null) u.favorSeries.add(id.trim());
        }
        return okWith(m(), "msg", "2".equals(c.p("op")) ? "已取消关注" : "已关注");
    }

    // ---- points, goods, coupons ----------------------------------------------------------------

    private static List<Object> goods(String kind, int maxCost) {
        List<Object> list = new ArrayList<>();
        for (String[] g : Catalog.rows(Catalog.GOODS)) {
            if ((kind == null || kind.equals(g[4])) && (maxCost <= 0 || Integer.parseInt(g[2]) <= maxCost)) {
                Map<String, Object> goods = Catalog.goods(g);
                goods.put("cost", g[2]);
                goods.put("count", g[3]);
                list.add(goods);
            }
        }
        return list;
    }

    private static Object shopInfo(Call c) {
        Store.User u = c.user();
        return m("user_info", m("total_score", u == null ? "0" : String.valueOf(u.score), "total_coupon", u == null ? "0" : String.valueOf(u.coupons.size()),
                        "isHas_signin", u == null || Store.date(0).equals(u.signedOn)),
                "coupon_info", m("title", "优惠券", "subTitle", "积分兑换，下单立减"), "goods_info", m("title", "精选好物", "subTitle", "积分当钱花"),
                "coupon", goods("2", 0), "goods", goods("1", 0),
                "goods_filter_score", list(m("title", "全部", "value", "0"), m("title", "300分以下", "value", "300"), m("title", "500分以下", "value", "500")),
                "questionnaire_url", StandInServer.store.base + "/h5pages/questionnaire");
    }

    private static Object goodsList(Call c) {
        return m("goods", page(goods(null, c.i("score", 0)), c.i("page", 1), c.i("page_size", 20)));
    }

    private static Object goodDetail(Call c) {
        String[] g = Catalog.row(Catalog.GOODS, c.p("id", c.p("good_id")));
        if (g == null) throw new Fail("商品不存在");
        Store.User u = c.user();
        return m("id", g[0], "name", g[1], "big_pic", Catalog.img("8D6E63"), "cost", g[2], "desc", g[1] + "，积分兑换，包邮到家",
                "type", g[4], "status", Integer.parseInt(g[3]) > 0 ? 1 : 0, "user_total_score", u == null ? "0" : String.valueOf(u.score));
    }

    private static Object exchange(Call c) {
        Store.User u = c.me();
        String[] g = Catalog.row(Catalog.GOODS, c.p("good_id", c.p("id")));
        if (g == null) throw new Fail("商品不存在");
        int cost = Integer.parseInt(g[2]);
        if (u.score < cost) throw new Fail("积分不足");
        if ("1".equals(g[4])) {
            if (!isMobile(c.p("receiver_tel").trim())) throw new Fail("请填写正确的收货手机号");
            c.need("receiver_name", "收货人");
            c.need("address", "收货地址");
        }
        u.addScore(-cost, "兑换" + g[1]);
        String code = "2".equals(g[4]) ? "EX" + StandInServer.store.next("") : "";
        u.goods.add(0, m("good_name", g[1], "created_at", Store.now(), "code", code, "express", "1".equals(g[4]) ? "待发货" : "",
                "status_content", "1".equals(g[4]) ? "待发货" : "已发放", "status_content_color", "#FF6600",
                "receiver", c.p("receiver_name"), "address", c.p("address")));
        if ("2".equals(g[4])) {
            u.coupons.add(0, m("coupon_id", StandInServer.store.next("c"), "name", g[1], "minus_price", "5", "business_type", "7",
                    "end_date", Store.date(30), "trade_state", "0", "type", "2", "status", "1"));
        }
        return m("code", code);
    }

    private static final String[][] TASKS = {{"task_login", "每日登录", "5"}, {"task_scan", "浏览车源", "5"}, {"task_nickname", "完善资料", "20"},
            {"task_post", "发布话题", "10"}, {"task_share", "分享", "5"}, {"task_comment", "发表评论", "5"}, {"task_like", "点赞", "2"}};

    private static boolean doneToday(Store.User u, String taskName) {
        for (Map<String, Object> log : u.scoreLog) {
            if (taskName.equals(log.get("operation")) && String.valueOf(log.get("date")).startsWith(Store.date(0))) return true;
        }
        return false;
    }

    private static Object signIn(Call c) {
        Store.User u = c.me();
        if (Store.date(0).equals(u.signedOn)) throw new Fail("今天已签到");
        u.signDays = Store.date(-1).equals(u.signedOn) ? u.signDays + 1 : 1;
        u.signedOn = Store.date(0);
        int add = Math.min(5 + (u.signDays - 1) * 5, 30);
        u.addScore(add, "签到");
        return m("add_score", add, "task_name", "连续签到" + u.signDays + "天", "total_score", u.score);
    }

    private static Object signInRule(Call c) {
        Store.User u = c.me();
        List<Object> rules = new ArrayList<>();
        for (int d = 1; d <= 7; d++) rules.add(m("continue_days", d, "score", Math.min(5 + (d - 1) * 5, 30)));
        List<Object> tasks = new ArrayList<>();
        for (String[] t : TASKS) {
            tasks.add(m("desc_id", t[0], "task_name", t[1], "score", Integer.parseInt(t[2]), "done", doneToday(u, t[1]), "type", 1,
                    "type_tag", "每日", "redirect_url", "", "topic_column_id", ""));
        }
        boolean today = Store.date(0).equals(u.signedOn), yesterday = Store.date(-1).equals(u.signedOn);
        return m("signin_rule", rules, "tasks", tasks, "total_score", u.score, "user_continue_days", today || yesterday ? u.signDays : 0);
    }

    private static Object doTask(Call c) {
        Store.User u = c.me();
        List<Object> done = new ArrayList<>();
        for (String id : c.p("task_id").split(",")) {
            for (String[] t : TASKS) {
                if (t[0].equals(id.trim()) && !doneToday(u, t[1])) {
                    u.addScore(Integer.parseInt(t[2]), t[1]);
                    done.add(m("task_name", t[1], "score", Integer.parseInt(t[2])));
                }
            }
        }
        return m("task_done", done);
    }

    private static Object invite(Call c) {
        Store.User u = c.me();
        boolean first = !doneToday(u, "邀请好友");
        StandInServer.store.inbox.add(m("invite", c.params.toString(), "tel", u.tel));
        return m("invite_sms", "我在用这个应用买卖二手车，推荐给你：" + StandInServer.store.base + "/h5pages/invite?u=" + u.id,
                "day_first_invite", first, "task_id", "task_share");
    }

    /** status 1 usable, 2 used, 3 expired; business_type narrows to coupons for that business. type 1 is a free coupon, 2 money off. */
    private static Object coupons(Call c) {
        Store.User u = c.me();
        String status = c.p("status", "1"), business = c.p("business_type");
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> coupon : u.coupons) {
            boolean expired = String.valueOf(coupon.get("end_date")).compareTo(Store.date(0)) < 0;
            String state = "2".equals(coupon.get("status")) ? "2" : expired ? "3" : "1";
            if (!state.equals(status)) continue;
            if (!business.isEmpty() && !business.equals(coupon.get("business_type"))) continue;
            list.add(coupon);
        }
        return page(list, c.i("page", 1), 20);
    }

    private static Object buyCoupons(Call c) {
        List<Object> list = new ArrayList<>();
        int position = 0;
        for (String[] cp : Catalog.rows(Catalog.COUPONS)) {
            if (!c.p("business_type").isEmpty() && !c.p("business_type").equals(cp[3])) continue;
            list.add(m("position", position++, "count", "1", "name", cp[1], "title", cp[1], "price", "1",
                    "coupon_pkg_id", "p" + cp[0], "coupon_info", m("coupon_id", cp[0], "name", cp[1], "minus_price", cp[2], "business_type", cp[3],
                            "end_date", Store.date(Integer.parseInt(cp[4])), "type", "2", "trade_state", "0")));
        }
        return m("desc", "加1元购券，本单立减", "list", list);
    }

    private static Object receiveCoupon(Call c) {
        Store.User u = c.me();
        String activity = c.p("activity_id", c.p("order_id", "gift"));
        for (Map<String, Object> coupon : u.coupons) {
            if (activity.equals(coupon.get("activity_id"))) throw new Fail("已经领取过了");
        }
        Map<String, Object> coupon = m("coupon_id", StandInServer.store.next("c"), "name", "活动红包立减3元", "minus_price", "3",
                "business_type", c.p("business_type", "1"), "end_date", Store.date(15), "trade_state", "0", "type", "2", "status", "1",
                "activity_id", activity);
        u.coupons.add(0, coupon);
        return m("show", "1", "title", "领取成功", "coupon_list", list(coupon), "money", "3");
    }

    // ---- messages --------------------------------------------------------------------------------

    private static final String[][] CATEGORIES = {{"system", "系统消息"}, {"order", "订单消息"}, {"subscribe", "订阅提醒"}};

    private static Object messageCategories(Call c) {
        Store.User u = c.user();
        List<Object> list = new ArrayList<>();
        int unread = 0;
        for (String[] cat : CATEGORIES) {
            int n = 0;
            Map<String, Object> last = null;
            if (u != null) {
                for (Map<String, Object> msg : u.messages) {
                    if (!cat[0].equals(msg.get("business_key"))) continue;
                    if (last == null) last = msg;
                    if ("0".equals(msg.get("is_read"))) n++;
                }
            }
            unread += n;
            list.add(m("unreadNum", n, "title", cat[1], "icon", Catalog.img("5C6BC0"), "lastMsg", last == null ? "暂无消息" : last.get("title"),
                    "time", last == null ? "" : last.get("create_time"), "keys", list(cat[0])));
        }
        return ok2000(m("unreadNum", unread, "list", list));
    }

    private static Object messages(Call c) {
        Store.User u = c.me();
        List<String> keys = list(c.p("business_key").split(","));
        List<Map<String, Object>> mine = new ArrayList<>();
        for (Map<String, Object> msg : u.messages) {
            if (c.p("business_key").isEmpty() || keys.contains(msg.get("business_key"))) mine.add(msg);
        }
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> msg : page(mine, c.i("page", 1), 20)) {
            list.add(m("record_id", msg.get("record_id"), "title", msg.get("title"), "content", msg.get("content"),
                    "status", msg.get("is_read").equals("1") ? "1" : "0", "create_time", msg.get("create_time"), "update_time", msg.get("create_time"),
                    "payload", msg.get("payload") != null ? msg.get("payload") : m("t", msg.get("business_key"), "u", "", "pic_url", "")));
            if ("yes".equals(c.p("is_read"))) msg.put("is_read", "1");
        }
        return raw(m("status", true, "code", "2000", "msg", "ok", "data", list));
    }

    /** status -1 deletes the records, other values mark them read. */
    private static Object messageStatus(Call c) {
        Store.User u = c.me();
        List<String> ids = list(c.p("record_id").split(","));
        if ("-1".equals(c.p("status"))) u.messages.removeIf(msg -> ids.contains(msg.get("record_id")));
        else for (Map<String, Object> msg : u.messages) if (ids.contains(msg.get("record_id"))) msg.put("is_read", "1");
        return raw(m("status", true, "code", "2000", "msg", "ok"));
    }

    // ---- uploads -------------------------------------------------------------------------------

    /** {domain, token, path}: the token is the upload library's form (key:sign:encoded policy), good for an hour. */
    private static Object uploadToken(Call c) {
        long deadline = Store.millis() / 1000 + 3600;
        String policy = "{\"scope\":\"standin\",\"deadline\":" + deadline + "}";
        // The upload library's real token signs the Base64 policy with HMAC-SHA1 under the
        // account's secret key and Base64-encodes that sign. Here the middle part is only the hex
        // String.hashCode of the plain policy text, so it cannot be checked against any key.
        String token = "standin:" + Integer.toHexString(policy.hashCode()) + ":"
                + Base64.getUrlEncoder().encodeToString(policy.getBytes(StandardCharsets.UTF_8));
        String folder = "2".equals(c.p("file_type")) ? "video/" : "image/";
        return okWith(m("domain", StandInServer.store.base + "/files/", "token", token, "path", folder + Store.date(0) + "/"));
    }

    /** A file uploaded before, by its key. */
    static Object file(Call c) {
        synchronized (FILES) {
            byte[] file = FILES.get(c.path.replaceFirst("^files/", ""));
            if (file == null) throw new Fail("文件不存在");
            return file;
        }
    }

    /** The upload library's form upload: keeps the file under its key and answers the key. */
    static Object qiniuUpload(Call c) {
        String key = c.p("key", StandInServer.store.next("upload"));
        byte[] file = c.files.get("file");
        if (file == null) return raw(m("error", "no file"));
        synchronized (FILES) {
            FILES.put(key, file);
        }
        // A Qiniu form upload answers with the key and the file's etag, a URL-safe Base64 digest
        // built from SHA-1. Here the hash is only the hex Arrays.hashCode of the bytes, so it will
        // not match a hash computed by the client library.
        return raw(m("key", key, "hash", Integer.toHexString(java.util.Arrays.hashCode(file)), "size", file.length));
    }
}
