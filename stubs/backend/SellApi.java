/*
 * Stand-in backend, selling, buying and loans (see StandInServer): sell-car requests and their
 * history (by the contact tel), sell channels of a city, buy-car and booking requests, buying
 * rankings and offers, car loans and their history, and the at-home inspection service
 * (its orders live with the other orders, business type 35).
 */
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.StandInServer.Call;
import backend.StandInServer.Fail;

import static backend.StandInServer.list;
import static backend.StandInServer.m;
import static backend.StandInServer.okWith;
import static backend.StandInServer.raw;
import static backend.StandInServer.route;

final class SellApi {
    private SellApi() {
    }

    static void register() {
        route(SellApi::sellCar, "sale_car/add");
        route(SellApi::sendMail, "sale_car/send_mail");
        route(c -> raw(m("status", true, "count", String.valueOf(1200 + StandInServer.store.sells.size()))), "sale_car/total_count_no_banner");
        route(SellApi::sellHistory, "sale_car_authorized/sale_car_history");
        route(SellApi::cancelSell, "sale_car_authorized/cancel_history");
        route(c -> raw(channels(c.p("city", "10"))), "sale_car_channel/find_by_city");
        route(c -> m("images", list(m("url", Catalog.img("29B6F6"), "width", 750, "height", 300),
                m("url", Catalog.img("26C6DA"), "width", 750, "height", 300))), "Sale_car/page_pic");
        route(SellApi::buyCar, "buy_car_authorized/add", "buy_car_authorized/add_booking");
        route(c -> m("image_url", Catalog.img("5C6BC0"), "link", ""), "car/bookingBuyCarBanner");
        route(SellApi::homeBuyCar, "home/buy_car");
        route(c -> list(m("image", Catalog.img("EF5350"), "link", StandInServer.store.base + "/h5pages/ten_percents")), "home/ten_percents_buy_car");
        route(SellApi::onSale, "util/car/on_sale_car");
        route(SellApi::sellOccasion, "util/car/sell_car_occasion_analysis");
        route(c -> record(c, "phone_request", "已提交"), "util/Get_phone_request_method/submit_request_result");
        route(c -> record(c, "4s_request", "提交成功，4S店会尽快联系你"), "util/Sale_shop/online_4s_shop_request_submit");
        route(c -> new StandInServer.Page("底价买新车"), "buy_car/floor_price_buy_car");

        route(c -> list(m("cityName", "南京", "tel", "138****1234", "loanInfo", "贷款8万，已放款"),
                m("cityName", "上海", "tel", "139****5678", "loanInfo", "贷款15万，已放款")), "buy_car/loan_list");
        route(SellApi::loanEval, "Loan/car_loan_eval");
        route(c -> list(m("channelName", "银行车主贷", "icon", Catalog.img("3949AB"), "options", list(m("name", "最快当天放款"))),
                m("channelName", "金融车主贷", "icon", Catalog.img("00897B"), "options", list(m("name", "无需抵押")))), "loan_channel/channel_options");
        route(c -> list(m("show", "1", "loan_type", "1", "link", StandInServer.store.base + "/h5pages/loan", "picUrl", Catalog.img("3949AB"),
                "price", "", "seriesId", "", "seriesName", "")), "loan_channel/check_show");
        route(SellApi::addLoan, "loan/add_strict_car_own_loan", "loan/add", "loan/add_consumption", "loan_authorized/add_consumption");
        route(SellApi::loanHistory, "loan/history_list");
        route(c -> raw(channels(c.p("city", "10"))), "loan_channel/find_by_city");
        route(c -> raw(m("question_bank_version", "1", "question_list", list(
                m("question_id", "1", "question_name", "你的月收入", "answers", list(m("answer_id", "1", "answer_content", "5000以下"),
                        m("answer_id", "2", "answer_content", "5000-10000"), m("answer_id", "3", "answer_content", "10000以上"))),
                m("question_id", "2", "question_name", "是否有房产", "answers", list(m("answer_id", "1", "answer_content", "有"),
                        m("answer_id", "2", "answer_content", "无")))))), "loan_exam/loanExam/question_bank");
        route(c -> {
            Object rate = c.me().profile.get("loan_rate");
            return raw(m("status", true, "has_submit_answers", rate != null, "loan_rate", rate == null ? "" : rate));
        }, "loan_exam/loanExam_authorized/exam_check");
        route(SellApi::examAnswers, "loan_exam/loanExam_authorized/submit_answers");
        route(SellApi::cancelLoan, "loan/cancel");

        route(c -> m("is_show", "1", "car_detail", m("link", StandInServer.store.base + "/h5pages/detection", "title", "上门检测，买车更放心",
                "inspector_logo", Catalog.img("00ACC1"))), "car_detection/check_show");
        route(c -> detectionCities(), "car_detection/city_info");
        route(c -> m("banner_img_url", Catalog.img("00ACC1"), "banner_video_url", "",
                "section_flow", m("flow_img_url", Catalog.img("4DD0E1"), "desc_imgs", list(m("url", Catalog.img("80DEEA"), "width", "750", "height", "400", "redirect_url", ""))),
                "section_order", m("title", "上门检测", "desc", "专业检测师上门，200项检测", "price", OrderApi.price("35"),
                        "sample_report_url", StandInServer.store.base + "/h5pages/report/sample", "tags", list("200项检测", "当天出报告"))), "car_detection/info");
        route(c -> {
            Store.User u = c.me();
            return m("price", OrderApi.order(c, c.p("order_id")).get("price"), "refund_money", OrderApi.order(c, c.p("order_id")).get("price"),
                    "cancel_reason", list(m("id", "1", "name", "不想检测了"), m("id", "2", "name", "时间不合适"), m("id", "3", "name", "其他")), "tel", u.tel);
        }, "car_detection/cancel_info");
        route(SellApi::updateDetection, "car_detection/update_order");
        route(c -> {
            String[] s = Catalog.row(Catalog.SERIES, c.p("series", c.p("series_id")));
            if (s == null) throw new Fail("暂不支持该车系");
            return m("support", true, "series_name", s[2]);
        }, "car_detection/check");
        route(SellApi::inspect, "inspect/add");
        route(c -> raw(m("status", true, "fee", OrderApi.price("35"), "unit", "元", "label", "上门检测")), "inspect/fee");
        route(c -> raw(new ArrayList<>()), "Inspect_authorized/inspect_report");
    }

    // ---- selling -------------------------------------------------------------------------------

    private static Object sellCar(Call c) {
        String tel = c.p("contact_tel").trim();
        if (!UserApi.isMobile(tel)) throw new Fail("请输入正确的手机号");
        Store.User u = c.user();
        if (u == null || !u.tel.equals(tel)) {
            String sent = StandInServer.store.codes.get(tel);
            if (c.p("code").isEmpty() || !c.p("code").equals(sent)) throw new Fail("请输入正确的验证码");
            StandInServer.store.codes.remove(tel);
        }
        String[] s = Catalog.row(Catalog.SERIES, c.p("series"));
        if (s == null) throw new Fail("请选择车系");
        Map<String, Object> city = Catalog.cityOf(c.p("city", "10"));
        for (Map<String, Object> old : StandInServer.store.sells) {
            if (tel.equals(old.get("contact_tel")) && s[0].equals(old.get("series_id")) && Boolean.TRUE.equals(old.get("is_available"))) {
                return raw(m("status", true, "error", "", "message", "该记录已经提交过了", "is_repeat_submit", true,
                        "sell_car_id", old.get("id"), "sell_car_success_url", successUrl((String) old.get("id"))));
            }
        }
        String id = StandInServer.store.next("");
        String[] b = Catalog.row(Catalog.BRANDS, s[1]);
        List<String> channels = new ArrayList<>();
        for (String ch : c.p("sell_channels").split(",")) if (!ch.trim().isEmpty()) channels.add(ch.trim());
        StandInServer.store.sells.add(0, m("id", id, "contact_tel", tel, "brand_id", s[1], "series_id", s[0], "brand_name", b[1],
                "series_name", s[2], "model_name", "", "city_name", city.get("city_name"), "city_id", city.get("city_id"),
                "reg_date", c.p("reg_date"), "mile_age", c.p("mile_age", c.p("mile")), "create_time", Store.now(), "add_time", Store.now(),
                "is_available", true, "channels", channels, "label", b[1] + " " + s[2], "source", c.p("source"), "detail", ""));
        Store.User owner = StandInServer.store.users.get(tel);
        if (owner != null) owner.message("system", "卖车申请已提交", s[2] + "的卖车申请已提交，平台会尽快联系你。");
        return raw(m("status", true, "error", "", "message", "提交成功", "is_repeat_submit", false, "sell_car_id", id,
                "sell_car_success_url", successUrl(id)));
    }

    private static String successUrl(String id) {
        return StandInServer.store.base + "/h5pages/sell_car_success?id=" + id;
    }

    private static Object sendMail(Call c) {
        String detail = CarApi.word(c, "detail");
        for (Map<String, Object> sell : StandInServer.store.sells) {
            if (detail.contains(String.valueOf(sell.get("contact_tel")))) {
                sell.put("detail", detail);
                return okWith(m(), "message", "已通知");
            }
        }
        StandInServer.store.inbox.add(m("sell_mail", detail));
        return okWith(m(), "message", "已通知");
    }

    private static Object sellHistory(Call c) {
        Store.User u = c.me();
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> sell : StandInServer.store.sells) if (u.tel.equals(sell.get("contact_tel"))) list.add(sell);
        return list;
    }

    private static Object cancelSell(Call c) {
        Store.User u = c.me();
        for (Map<String, Object> sell : StandInServer.store.sells) {
            if (sell.get("id").equals(c.p("id")) && u.tel.equals(sell.get("contact_tel"))) {
                if (!Boolean.TRUE.equals(sell.get("is_available"))) throw new Fail("已取消");
                sell.put("is_available", false);
                return okWith(m("id", c.p("id")), "msg", "已取消");
            }
        }
        throw new Fail("卖车记录不存在");
    }

    private static List<Object> channels(String cityId) {
        Map<String, Object> city = Catalog.cityOf(cityId);
        int sold = 0;
        for (Map<String, Object> sell : StandInServer.store.sells) if (city.get("city_id").equals(sell.get("city_id"))) sold++;
        return list(channel("本地车商", "local_dealer", "当天上门看车", String.valueOf(320 + sold), "0-10", "8", "2"),
                channel("全国拍卖", "auction", "全国车商竞价", String.valueOf(860 + sold), "0-15", "0", "1"),
                channel("个人直卖", "c2c", "卖给个人，价格更高", String.valueOf(150 + sold), "0-6", "5", "3"));
    }

    private static Map<String, Object> channel(String name, String alias, String desc, String times, String mile, String age, String type) {
        return m("channel_name", name, "alias_name", alias, "channel_desc", desc, "platform_desc", desc, "choose_times", times,
                "cash_return", "0", "channel_type", type, "car_mile", mile, "car_age", age, "special_tags_str", "免费,快速",
                "special_tags_array", list("免费", "快速"), "logo", Catalog.img("FFA726"));
    }

    // ---- buying --------------------------------------------------------------------------------

    private static Object buyCar(Call c) {
        Store.User u = c.me();
        String tel = c.p("contact_tel", u.tel);
        if (!UserApi.isMobile(tel)) throw new Fail("请输入正确的手机号");
        StandInServer.store.inbox.add(m("buy_car", c.params.toString(), "tel", u.tel, "time", Store.now()));
        u.message("system", "买车需求已提交", "顾问会按你的需求推荐车源。");
        return okWith(m(), "msg", "提交成功，顾问会尽快联系你");
    }

    private static Object homeBuyCar(Call c) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> car : Catalog.cars()) {
            double reduce = Double.parseDouble((String) car.get("model_price")) - Double.parseDouble((String) car.get("price"));
            list.add(m("price", car.get("price"), "balance", String.format("%.2f", reduce), "series_id", car.get("series_id"),
                    "series_name", car.get("series_name"), "series_img", car.get("pic_url"), "car_id", car.get("id")));
            if (list.size() == 6) break;
        }
        return m("list", list);
    }

    private static Object onSale(Call c) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> car : Catalog.cars()) {
            boolean sameSeries = c.p("series").isEmpty() || c.p("series").equals(car.get("series_id"));
            if (!sameSeries) continue;
            list.add(m("id", car.get("id"), "model_id", car.get("model_id"), "mile_age", car.get("mile_age"), "price_reduce_offset", "0",
                    "update_time", car.get("update_time"), "register_date", car.get("register_date"), "model_name", car.get("title"),
                    "pic_url", car.get("pic_url"), "price", car.get("price"), "vpr", Double.parseDouble((String) car.get("vpr")),
                    "city_name", car.get("city_name"), "source_name", car.get("source_name"), "car_source", car.get("car_source"),
                    "eval_price", car.get("eval_price")));
        }
        return raw(list);
    }

    /** Share of a series' cars sold at each age: the series' cars for sale by age, smoothed. */
    private static Object sellOccasion(Call c) {
        String[] s = Catalog.row(Catalog.SERIES, c.p("series"));
        if (s == null) throw new Fail("请选择车系");
        int[] ages = {1, 3, 5, 8};
        double[] weight = new double[ages.length];
        double total = 0;
        for (int i = 0; i < ages.length; i++) {
            weight[i] = 1 + ("合资".equals(s[4]) ? ages[i] % 4 : 4 - ages[i] % 4);
            for (Map<String, Object> car : Catalog.cars()) {
                int age = (int) Math.round(AssessApi.age((String) car.get("register_date")));
                if (car.get("series_id").equals(s[0]) && Math.abs(age - ages[i]) <= 1) weight[i] += 2;
            }
            total += weight[i];
        }
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < ages.length; i++) list.add(m("car_age", ages[i] + "年", "sell_ratio", Math.round(100 * weight[i] / total) + "%"));
        return list;
    }

    private static Object record(Call c, String kind, String msg) {
        StandInServer.store.inbox.add(m(kind, c.params.toString(), "time", Store.now()));
        return okWith(m(), "msg", msg);
    }

    // ---- loans ---------------------------------------------------------------------------------

    private static Object loanEval(Call c) {
        double price = c.d("eval_price", 0);
        String[] md = Catalog.row(Catalog.MODELS, c.p("model"));
        if (price <= 0 && md != null) price = Double.parseDouble(md[4]) * 0.6;
        if (price <= 0) throw new Fail("请先选择车型");
        return m("loan", String.format("%.1f", price * 0.7), "eval_price", String.format("%.2f", price));
    }

    private static Object addLoan(Call c) {
        String tel = c.p("contact_tel", c.p("customer_tel", c.p("tel"))).trim();
        if (!UserApi.isMobile(tel)) throw new Fail("请输入正确的手机号");
        Store.User u = c.user();
        if ((u == null || !u.tel.equals(tel)) && !c.p("code").isEmpty()) {
            if (!c.p("code").equals(StandInServer.store.codes.get(tel))) throw new Fail("验证码错误");
        }
        Store.User owner = StandInServer.store.users.get(tel);
        Map<String, Object> city = Catalog.cityOf(c.p("city", "10"));
        String[] md = Catalog.row(Catalog.MODELS, c.p("model", c.p("model_id")));
        List<Object> channels = new ArrayList<>();
        for (String ch : c.p("loan_channels", "银行车主贷").split(",")) if (!ch.isEmpty()) channels.add(m("icon", Catalog.img("3949AB"), "name", ch));
        Map<String, Object> loan = m("id", StandInServer.store.next("L"), "modelName", md == null ? c.p("car_id", "") : Catalog.model(md).get("model_name"),
                "cityName", city.get("city_name"), "datetime", Store.now(), "status", "1", "channels", channels, "tel", tel);
        if (owner != null) owner.loans.add(0, loan);
        else StandInServer.store.inbox.add(loan);
        return okWith(m("is_refresh", false, "pingan_link", "", "loan_id", loan.get("id")), "msg", "申请已提交");
    }

    /** answers: the picked answer ids in question order ("1,2"); the loan share grows with the answers' positions. */
    private static Object examAnswers(Call c) {
        Store.User u = c.me();
        int score = 50;
        for (String answer : c.p("answers").split(",")) {
            String id = answer.replaceAll("\\D", "");
            if (!id.isEmpty()) score += 10 * (Integer.parseInt(id) - 1);
        }
        score = Math.max(30, Math.min(90, score));
        u.profile.put("loan_rate", String.valueOf(score));
        return raw(m("status", true, "scores", String.valueOf(score)));
    }

    private static Object loanHistory(Call c) {
        return m("list", new ArrayList<>(c.me().loans));
    }

    private static Object cancelLoan(Call c) {
        for (Map<String, Object> loan : c.me().loans) {
            if (loan.get("id").equals(c.p("loan_id"))) {
                loan.put("status", "2");
                return okWith(m(), "msg", "已取消");
            }
        }
        throw new Fail("贷款申请不存在");
    }

    // ---- at-home inspection --------------------------------------------------------------------

    /** The cities of the at-home inspection; a city's code is its division code (100000 + its id), which the map's places carry. */
    private static Object detectionCities() {
        List<Object> cities = new ArrayList<>();
        for (Map<String, Object> city : Catalog.cities()) {
            cities.add(m("city_id", String.valueOf(city.get("city_id")), "city_name", city.get("city_name"), "initial", city.get("initial"),
                    "city_code", list(String.valueOf(100000 + Integer.parseInt(String.valueOf(city.get("city_id"))))), "latitude", "32.06", "longitude", "118.79"));
        }
        return m("default_city", cities.get(0), "citys", cities, "tips_top", "以下城市支持上门检测", "tips_bottom", "更多城市陆续开通");
    }

    private static Object updateDetection(Call c) {
        Map<String, Object> o = OrderApi.order(c, c.p("order_id"));
        for (String k : list("brand_id", "series_id", "contactor", "contact_tel", "contact_address", "contact_short_address", "latitude", "longitude", "city_id")) {
            if (!c.p(k).isEmpty()) o.put(k, c.p(k));
        }
        return okWith(OrderApi.row(o), "msg", "已修改");
    }

    /** An inspection request: of a listed car (car_id), or of the user's own car in a city (cloud inspection). */
    private static Object inspect(Call c) {
        Map<String, Object> car = c.p("car_id").isEmpty() ? null : CarApi.carOrFail(c.p("car_id"));
        StandInServer.store.inbox.add(m("inspect", car == null ? "" : car.get("id"), "inspect_type", c.p("inspect_type"), "city", c.p("city"),
                "tel", c.p("contact_tel", c.p("tel")), "time", Store.now()));
        return okWith(car == null ? list() : list(m("count", "1", "type", "inspect", "name", car.get("title"), "id", car.get("id"))), "msg", "预约成功");
    }
}
