/*
 * What the stand-in server keeps of what the app posted (part of the backend stand-in, see
 * StandInServer): users by tel with their SMS codes and login tokens, profiles, favourites,
 * subscriptions, sell-car and buy-car requests, my car, points, goods, coupons and messages;
 * orders of every business with their payments; topics, comments and praise. In memory, for the
 * life of the server.
 */
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import static backend.StandInServer.m;

final class Store {
    final String base;
    private int seq = 1000;
    private final Random random = new Random();
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> codes = new HashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    /** device_id → the tel last signed in on it, for calls that send no tel. */
    final Map<String, String> devices = new HashMap<>();
    /** Orders of every business by order_id; each holds tel, business_type, status, price. */
    final Map<String, Map<String, Object>> orders = new LinkedHashMap<>();
    /** Payments by out_trade_no: order_id, pay_type, coupon_id, paid. */
    final Map<String, Map<String, Object>> payments = new LinkedHashMap<>();
    /** Sell-car requests, by the contact tel they were posted with. */
    final List<Map<String, Object>> sells = new ArrayList<>();
    final List<Map<String, Object>> topics = new ArrayList<>();
    final Map<String, List<Map<String, Object>>> comments = new HashMap<>();
    /** Things posted that no screen lists back (buy-car and booking requests, feedback, reports). */
    final List<Map<String, Object>> inbox = new ArrayList<>();

    Store(String base) {
        this.base = base;
        for (String[] t : Catalog.rows(Catalog.TOPICS)) {
            topics.add(m("uuid", t[0], "category_id", t[1], "category_name", t[2], "title", t[3], "content", t[4],
                    "short_content", t[4], "author", t[5], "tel", "", "post_time", date(-Integer.parseInt(t[6])),
                    "is_video", t[7], "visit_count", 100 + t[3].length(), "praise_count", t[3].length(), "comment_count", 0,
                    "images", new ArrayList<>(), "praised", new LinkedHashSet<String>()));
            if (t.length > 8) topics.get(topics.size() - 1).put("car_id", t[8]);
        }
    }

    synchronized String next(String prefix) {
        return prefix + (++seq);
    }

    /** A new SMS code for a tel; the stand-in sends no SMS but prints it and keeps it for login. */
    String sendCode(String tel) {
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        codes.put(tel, code);
        System.out.println("stand-in server: SMS code for " + tel + " is " + code);
        return code;
    }

    User user(String tel, String token, String device) {
        User u = users.get(tel);
        if (u == null && tokens.containsKey(token)) u = users.get(tokens.get(token));
        if (u == null && tel.isEmpty() && devices.containsKey(device)) u = users.get(devices.get(device));
        return u;
    }

    User login(String tel) {
        User u = users.get(tel);
        if (u == null) {
            u = new User(tel, users.size() + 1);
            users.put(tel, u);
        }
        u.token = next("tk") + Integer.toHexString(random.nextInt());
        tokens.put(u.token, tel);
        return u;
    }

    List<Map<String, Object>> ordersOf(User u, String... businessTypes) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> o : orders.values()) {
            if (!u.tel.equals(o.get("tel")) || Boolean.TRUE.equals(o.get("deleted"))) continue;
            boolean match = businessTypes.length == 0;
            for (String b : businessTypes) match |= b.equals(o.get("business_type"));
            if (match) list.add(0, o);
        }
        return list;
    }

    /** The machine's clock (read through Date: a test sandbox may fake System.currentTimeMillis). */
    static long millis() {
        return new Date().getTime();
    }

    static String date(int days) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date(Store.millis() + days * 86400000L));
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
    }

    static final class User {
        final String tel;
        final int id;
        String token;
        final Map<String, Object> profile;
        /** carId → the user's comment on it. */
        final Map<String, String> favourites = new LinkedHashMap<>();
        final List<Map<String, Object>> subscriptions = new ArrayList<>();
        final List<Map<String, Object>> loans = new ArrayList<>();
        final Set<String> priceNotify = new LinkedHashSet<>();
        final Set<String> favorSeries = new LinkedHashSet<>();
        Map<String, Object> myCar;
        int score = 100;
        String signedOn = "";
        int signDays;
        final List<Map<String, Object>> scoreLog = new ArrayList<>();
        final List<Map<String, Object>> goods = new ArrayList<>();
        final List<Map<String, Object>> coupons = new ArrayList<>();
        final List<Map<String, Object>> messages = new ArrayList<>();
        /** Lottery tickets of the current period. */
        final List<String> tickets = new ArrayList<>();

        User(String tel, int id) {
            this.tel = tel;
            this.id = id;
            String masked = tel.length() > 7 ? tel.substring(0, 3) + "****" + tel.substring(7) : tel;
            profile = m("nick_name", "车友" + masked, "gender", "0", "head_img", "", "user_mobile", tel);
            scoreLog.add(m("operation", "注册赠送", "score", "100", "integral", 100, "date", now()));
            for (String[] c : Catalog.rows(Catalog.COUPONS)) {
                coupons.add(m("coupon_id", c[0], "name", c[1], "minus_price", c[2], "business_type", c[3],
                        "end_date", date(Integer.parseInt(c[4])), "trade_state", "0", "type", "2", "status", "1"));
            }
            message("system", "欢迎使用", "你已登录，订阅、收藏和订单会在这里提醒你。");
        }

        void message(String category, String title, String content) {
            message(category, title, content, null);
        }

        /** A message whose payload (t, a, b, u, c) tells the app what a tap on it opens; null: none. */
        void message(String category, String title, String content, Map<String, Object> payload) {
            messages.add(0, m("record_id", String.valueOf(1 + messages.size()), "business_key", category, "title", title,
                    "content", content, "is_read", "0", "create_time", now(), "payload", payload));
        }

        void addScore(int delta, String operation) {
            score += delta;
            scoreLog.add(0, m("operation", operation, "score", String.valueOf(delta), "integral", score, "date", now()));
        }
    }
}
