/*
 * Stand-in backend, valuation (see StandInServer): one depreciation rule (list price, age,
 * mileage, condition) gives every price the valuation screens show: quick and accurate results,
 * trends, residual value, deal records, same-area prices, sale rate, colours and factors, photo
 * valuation, accurate-pricing checks.
 */
package backend;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.StandInServer.Call;
import backend.StandInServer.Fail;

import static backend.StandInServer.list;
import static backend.StandInServer.m;
import static backend.StandInServer.okWith;
import static backend.StandInServer.raw;
import static backend.StandInServer.route;

final class AssessApi {
    private AssessApi() {
    }

    static void register() {
        route(AssessApi::baseEval, "util/eval_result/get_base_eval_info");
        route(AssessApi::accurateEval, "util/eval_authorized/generateBaseEvalPriceByJson", "util/eval_authorized/generateBaseEvalPriceByReportId");
        route(c -> raw(m("status", true, "count", 1000 + StandInServer.store.orders.size() * 7L, "rate", "98")), "home/total_eval");
        route(c -> m("list", dealRecords(c)), "util/Eval_result/getHistoryCarListSign", "app/EvalResult/getHistoryCarList");
        route(AssessApi::sameArea, "app/EvalResult/getSameAreaEvalPricesSign", "app/EvalResult/getSameAreaEvalPrices");
        route(c -> trend(c, false), "demo/evaluate/getPriceTrendSign", "demo/evaluate/getPriceTrend");
        route(c -> trend(c, true), "demo/evaluate/getPriceHistorySign", "demo/evaluate/getPriceHistory");
        route(AssessApi::residual, "app/EvalResult/getResidualAnalysis");
        route(AssessApi::distribution, "app/EvalResult/getPriceDistribution");
        route(AssessApi::saleRate, "app/SaleRate/calcSaleRate", "app/SaleRate/calcSoldPercent");
        route(c -> raw(m("status", true, "success", m("白色", "1.00", "黑色", "1.00", "银色", "0.98", "灰色", "0.98", "红色", "0.96", "蓝色", "0.96"))),
                "common/CarController/getCarColorAndFactors");
        route(AssessApi::photoEval, "car/car_identify_eval");
        route(c -> m("show_add_price", Catalog.row(Catalog.SERIES, c.p("series")) != null, "add_price_tips", "加价2元，报告含维保记录"), "common_order/pricing_config");
        route(AssessApi::checkPricing, "api/inception/order_authorized/check_pricing");
        route(AssessApi::fuzzyOrders, "util/eval_authorized/pricing_fuzzy_query");
        route(c -> {
            List<Object> list = new ArrayList<>();
            for (String[] s : Catalog.rows(Catalog.SERIES)) {
                list.add(m("brand_id", s[1], "series_id", s[0], "series_name", s[2], "series_5years_residual", residualRate(s[0], 5) + "%"));
            }
            return list;
        }, "util/series/hot_series_residual");
        route(AssessApi::queryResidual, "util/series/query_residual");
        route(c -> raw(m("status", true, "is_show", 0, "link", "", "image_url", "")), "util/eval/getQuickEvalBanner");
        route(c -> {
            StandInServer.store.inbox.add(m("eval_push", c.params.toString()));
            return okWith(m(), "msg", "已提交");
        }, "util/car/buy_car_eval_push", "util/sta_favor_car_eval_click/add_click");
        route(c -> raw(m("success", true, "need_sign", false)), "app/EvalResult/checkEvalNeedSign");
        route(c -> raw(m("success", prices(model(c), c.p("regDate"), c.d("mile", 2), 1.0))), "app/EvalResult/newGetBaseEvalPrice");
    }

    static String[] model(Call c) {
        String[] md = Catalog.row(Catalog.MODELS, c.p("model", c.p("modelId", c.p("model_id"))));
        if (md == null) throw new Fail("请选择车型");
        return md;
    }

    /** Car age in years (fractional) of a "yyyy-MM" or "yyyy-MM-dd" registration. */
    static double age(String regDate) {
        Calendar now = Calendar.getInstance();
        try {
            String[] p = regDate.split("-");
            int months = (now.get(Calendar.YEAR) - Integer.parseInt(p[0])) * 12 + now.get(Calendar.MONTH) + 1 - (p.length > 1 ? Integer.parseInt(p[1]) : 6);
            return Math.max(0, months / 12.0);
        } catch (RuntimeException e) {
            return 3;
        }
    }

    /** The used price in 万 of a model: list price, 13% a year, 1.5% per 10,000 km, times a condition factor. */
    static double value(String[] md, String regDate, double mileWan, double condition) {
        double v = Double.parseDouble(md[4]) * Math.pow(0.87, age(regDate)) * Math.max(0.5, 1 - 0.015 * mileWan) * condition;
        return Math.round(v * 100) / 100.0;
    }

    static Map<String, Object> prices(String[] md, String regDate, double mile, double condition) {
        double v = value(md, regDate, mile, condition);
        Map<String, Object> p = new LinkedHashMap<>();
        String[][] factors = {{"dealer_price", "1.06"}, {"individual_price", "1.0"}, {"help_sold_price", "0.98"}, {"low_help_sold_price", "0.94"},
                {"dealer_buy_price", "0.9"}, {"dealer_low_buy_price", "0.86"}, {"dealer_auction_price", "0.92"}, {"dealer_low_auction_price", "0.88"},
                {"individual_low_sold_price", "0.95"}, {"dealer_high_sold_price", "1.1"}, {"dealer_low_sold_price", "1.02"}};
        for (String[] f : factors) p.put(f[0], String.format("%.2f", v * Double.parseDouble(f[1])));
        return p;
    }

    private static Map<String, Object> modelInfo(String[] md) {
        Map<String, Object> model = Catalog.model(md);
        String[] s = Catalog.row(Catalog.SERIES, md[1]);
        return m("id", md[0], "name", model.get("model_name"), "short_name", md[3], "brand_name", Catalog.row(Catalog.BRANDS, s[1])[1], "bid", s[1],
                "sid", md[1], "sname", s[2], "ssname", s[2], "price", md[4], "year", md[2], "liter", md[5], "gear_type", md[6],
                "discharge_standard", md[9], "market_date", md[2] + "-01", "level", s[3], "maker_type", s[4], "fuel_type", s[5],
                "min_reg_year", md[7], "max_reg_year", md[8], "model_status", "1", "star", "4", "highlight_config", "天窗,倒车影像");
    }

    private static Object baseEval(Call c) {
        String[] md = model(c);
        String regDate = c.p("regDate", md[7] + "-06");
        int regYear = Integer.parseInt(regDate.substring(0, 4));
        if (regYear < Integer.parseInt(md[7])) throw new Fail("上牌时间不能早于车型上市时间");
        Map<String, Object> city = Catalog.cityOf(c.p("city", "10"));
        String[] s = Catalog.row(Catalog.SERIES, md[1]);
        return m("mile_age", c.p("mile"), "logId", Math.abs((md[0] + regDate + c.p("mile")).hashCode() % 100000),
                "modelInfo", modelInfo(md), "seriesPic", Catalog.img(s[8]), "evalResult", prices(md, regDate, c.d("mile", 2), 1.0),
                "tip", "估值基于同城近期成交，仅供参考", "newCarPrice", m("msg", "新车指导价" + md[4] + "万", "status", 1, "stop_make", 0),
                "cityInf", m("city_id", String.valueOf(city.get("city_id")), "city_name", city.get("city_name"), "prov_id", String.valueOf(city.get("prov_id")),
                        "sell_enabled", "1", "loan_enabled", "1", "ensure_sale_pricing_enabled", "1", "initial", city.get("initial")),
                "provInf", m("prov_id", String.valueOf(city.get("prov_id")), "prov_name", city.get("prov_name"), "enabled", "1"),
                "reg_year", String.valueOf(regYear), "reg_month", regDate.length() > 5 ? regDate.substring(5, 7) : "06", "sellEnabled", true,
                "factors", m("default", "1", "good", "1", "normal", "0.95", "excellent", "1.03"),
                "shareTitle", s[2] + "估值", "shareText", "我的车值多少钱？", "shareUrl", StandInServer.store.base + "/h5pages/eval_share",
                "shareImg", Catalog.img(s[8]), "new_car_price_label", m("label_one", "新车价", "label_one_price", md[4] + "万", "label_two", "本地最低价",
                        "label_two_price", s[6] + "万", "click_able", 1, "has_middle_line", 0));
    }

    /** The report of a paid pricing order, named by its reportId or by its sheet (params, its JSON form). */
    private static Object accurateEval(Call c) {
        Map<?, ?> sheet;
        if (!c.p("reportId").isEmpty()) {
            Map<String, Object> o = OrderApi.order(c, c.p("reportId"));
            if (!OrderApi.isPaid(o)) throw new Fail("订单未支付");
            sheet = StandInServer.GSON.fromJson(String.valueOf(o.getOrDefault("params", "{}")), Map.class);
        } else {
            boolean paid = false;
            for (Map<String, Object> o : StandInServer.store.ordersOf(c.me(), "2")) paid |= c.p("params").equals(o.get("params")) && OrderApi.isPaid(o);
            if (!paid) throw new Fail("订单未支付");
            sheet = StandInServer.GSON.fromJson(c.p("params", "{}"), Map.class);
        }
        String[] md = Catalog.row(Catalog.MODELS, CarApi.id(sheet.get("model") != null ? sheet.get("model") : sheet.get("modelId")));
        if (md == null) throw new Fail("请选择车型");
        String regDate = String.valueOf(sheet.get("reg_date") != null ? sheet.get("reg_date") : sheet.get("regDate") != null ? sheet.get("regDate") : md[7] + "-06");
        double mile = sheet.get("mile") == null ? 2 : Double.parseDouble(String.valueOf(sheet.get("mile")));
        String[] levels = {"level_a", "level_b", "level_c", "level_d"}, names = {"优", "良", "中", "差"}, tips = {"无明显瑕疵", "轻微使用痕迹", "有修复痕迹", "需维修"};
        int surface = java.util.Arrays.asList(levels).indexOf(String.valueOf(sheet.get("surface")));
        double condition = new double[]{1.02, 1.0, 0.97, 0.93}[Math.max(0, surface)];
        Map<String, Object> prices = prices(md, regDate, mile, condition);
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : prices.entrySet()) result.put(e.getKey(), Double.parseDouble((String) e.getValue()));
        Map<String, Object> city = Catalog.cityOf(CarApi.id(sheet.get("city")));
        return okWith(m("evalResult", result, "modelInfo", modelInfo(md), "vin", sheet.get("vin"), "make_date", md[2], "city", city.get("city_id"),
                "prov", city.get("prov_id"), "city_name", city.get("city_name"), "prov_name", city.get("prov_name"), "mile", String.valueOf(mile),
                "reg_year", regDate.substring(0, 4), "reg_month", regDate.length() > 5 ? regDate.substring(5, 7) : "06",
                "report_time", Store.now(), "tip", "精准定价结合车况与同城成交", "log_id", String.valueOf(Math.abs(regDate.hashCode())),
                "factors", m("defaultX", 1, "excellent", 1, "good", 0.97, "normal", 0.93), "c2c_price", result.get("individual_price"),
                "low_c2b_price", result.get("dealer_low_buy_price"), "high_c2b_price", result.get("dealer_buy_price"), "monthDiff", 0,
                "c2b_price", result.get("dealer_buy_price"), "b2c_price", result.get("dealer_price"), "low_b2c_price", result.get("dealer_low_sold_price"),
                "high_b2c_price", result.get("dealer_high_sold_price"), "surface", level(sheet.get("surface"), levels, names), "surface_tip", level(sheet.get("surface"), levels, tips),
                "interior", level(sheet.get("interior"), levels, names), "interior_tip", level(sheet.get("interior"), levels, tips),
                "workState", level(sheet.get("work_state"), levels, names), "work_state_tip", level(sheet.get("work_state"), levels, tips)));
    }

    /** The name of a condition level ("level_a".."level_d") of the sheet, or "" for none. */
    private static String level(Object level, String[] levels, String[] names) {
        int i = java.util.Arrays.asList(levels).indexOf(String.valueOf(level));
        return i < 0 ? "" : names[i];
    }

    private static List<Object> dealRecords(Call c) {
        String[] md = Catalog.row(Catalog.MODELS, c.p("modelId", c.p("model")));
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> car : Catalog.cars()) {
            if (md != null && !car.get("series_id").equals(md[1]) && list.size() >= 3) continue;
            list.add(m("model_name", car.get("title"), "model_id", car.get("model_id"), "price", car.get("price"), "sold_price", car.get("price"),
                    "city_name", car.get("city_name"), "prov", car.get("prov"), "reg_date", car.get("register_date"),
                    "mile_age", car.get("mile_age"), "update_time", car.get("update_time")));
        }
        return list;
    }

    private static Object sameArea(Call c) {
        String[] md = model(c);
        List<Object> prices = new ArrayList<>();
        int i = 0;
        for (String[] p : Catalog.rows(Catalog.PROVINCES)) {
            if (i++ >= 6) break;
            prices.add(m("provName", p[1], "price", String.format("%.2f", value(md, c.p("regDate"), c.d("mile", 2), 0.96 + i * 0.01))));
        }
        return raw(m("status", true, "success", m("prices", prices, "all_prov_prices_url", StandInServer.store.base + "/h5pages/prov_prices?model=" + md[0])));
    }

    /** status 1 and data [{eval_price, trend_date}] ahead, or [{eval_price, date}] behind. */
    private static Object trend(Call c, boolean history) {
        String[] md = Catalog.row(Catalog.MODELS, c.p("model", c.p("model_id", "111")));
        if (md == null) md = Catalog.rows(Catalog.MODELS).get(0);
        String regDate = c.p("regDate", md[7] + "-06");
        Calendar cal = Calendar.getInstance();
        List<Object> data = new ArrayList<>();
        for (int k = 0; k < 6; k++) {
            int offset = history ? -(5 - k) * 6 : k * 6;
            Calendar at = (Calendar) cal.clone();
            at.add(Calendar.MONTH, offset);
            String month = String.format("%d-%02d", at.get(Calendar.YEAR), at.get(Calendar.MONTH) + 1);
            double v = value(md, regDate, c.d("mile", 2) + offset / 12.0, 1.0) * Math.pow(0.87, offset / 12.0);
            data.add(m("eval_price", Math.round(v * 100) / 100.0, history ? "date" : "trend_date", month, "price", Math.round(v * 100) / 100.0, "year", month));
        }
        return raw(m("status", 1, "code", 1, "msg", "ok", "data", data));
    }

    private static int residualRate(String seriesId, int years) {
        String[] s = Catalog.row(Catalog.SERIES, seriesId);
        double base = "合资".equals(s[4]) ? 0.87 : 0.84;
        return (int) Math.round(Math.pow(base, years) * 100);
    }

    private static Object residual(Call c) {
        String[] md = model(c);
        List<Object> list = new ArrayList<>();
        int year = Calendar.getInstance().get(Calendar.YEAR);
        for (int k = 0; k < 5; k++) {
            list.add(m("year", String.valueOf(year + k), "price", String.format("%.2f", value(md, c.p("regDate"), c.d("mile", 2) + k * 1.5, 1.0) * Math.pow(0.87, k))));
        }
        return raw(m("status", true, "success", list));
    }

    /** How the asked dealer price sits among the model's deals: below, near or above the valuation. */
    private static Object distribution(Call c) {
        String[] md = model(c);
        double eval = value(md, c.p("regDate"), 2 * age(c.p("regDate")), 1.0);
        double asked = c.d("dealerPrice", eval);
        int below = (int) Math.max(5, Math.min(80, Math.round(50 * asked / eval - 30)));
        int above = Math.max(5, 40 - below / 2);
        return raw(m("status", true, "success", list(m("level", "低于估值", "rate", below + "%"), m("level", "接近估值", "rate", (100 - below - above) + "%"),
                m("level", "高于估值", "rate", above + "%"))));
    }

    /** How fast a car sells at the asked price: slower the further above the valuation. */
    private static Object saleRate(Call c) {
        String[] md = model(c);
        double eval = value(md, c.p("regDate"), c.d("mileAge", 2), 1.0);
        double asked = c.d("prePrice", eval);
        double ratio = asked / eval;
        int days = (int) Math.max(7, Math.round(30 * ratio * ratio));
        int rate = (int) Math.max(5, Math.min(95, Math.round(100 - (ratio - 0.9) * 150)));
        return raw(m("status", true, "prePrice", String.format("%.2f", asked), "saleRate", String.valueOf(rate), "saleDateRange", days + "-" + (days + 15) + "天",
                "min", String.valueOf(days), "max", String.valueOf(days + 15), "dealerSaleDays", String.valueOf(days),
                "personSaleDays", String.valueOf(days + 10)));
    }

    private static Object photoEval(Call c) {
        String[] s = Catalog.row(Catalog.SERIES, c.p("series_id"));
        if (s == null) throw new Fail("未识别到车系");
        Map<String, List<Object>> models = new LinkedHashMap<>();
        List<Object> ranges = new ArrayList<>();
        for (String[] md : Catalog.rows(Catalog.MODELS)) {
            if (!md[1].equals(s[0])) continue;
            String reg = md[7] + "-06";
            double mile = 2 * age(reg);
            models.computeIfAbsent(md[2], k -> new ArrayList<>()).add(m("series_id", md[1], "model_id", md[0], "model_name", Catalog.model(md).get("model_name"),
                    "min_reg_year", md[7], "max_reg_year", md[8], "mile_age", String.format("%.1f", mile), "reg_date", reg, "new_car_price", md[4], "brand_id", s[1]));
            double v = value(md, reg, mile, 1.0);
            ranges.add(m("mile_age", String.format("%.1f", mile), "dealer_price_range", String.format("%.2f-%.2f", v * 0.95, v * 1.05)));
        }
        return m("brand_id", s[1], "series_id", s[0], "model_year", c.p("model_year", models.keySet().iterator().next()),
                "model_years", new ArrayList<>(models.keySet()), "model_list", models,
                "price_info", m("dealer_price_list", ranges, "default_dealer_price_range", ranges.get(0), "new_car_price_range", s[6] + "-" + s[7] + "万"),
                "4s_info", m("show", 0, "max_price_off", ""));
    }

    /** An existing pricing order for the same sheet: status 1 unpaid, 2 paid; none: no status. */
    private static Object checkPricing(Call c) {
        Store.User u = c.me();
        for (Map<String, Object> o : StandInServer.store.ordersOf(u, "2")) {
            if (c.p("params").equals(o.get("params"))) return m("order_id", o.get("order_id"), "price", o.get("price"), "status", OrderApi.isPaid(o) ? "2" : "1");
        }
        return m("order_id", "", "price", OrderApi.price("2"), "status", "");
    }

    private static Object fuzzyOrders(Call c) {
        List<Object> list = new ArrayList<>();
        String w = CarApi.word(c, "model_name");
        for (Map<String, Object> o : StandInServer.store.ordersOf(c.me(), "2")) {
            if (String.valueOf(o.getOrDefault("model_name", o.get("series_name"))).contains(w)) {
                Map<String, Object> r = OrderApi.row(o);
                r.put("status", String.valueOf(r.get("status")));
                list.add(r);
            }
        }
        return list;
    }

    private static Object queryResidual(Call c) {
        String[] s = Catalog.row(Catalog.SERIES, c.p("series_id"));
        if (s == null) throw new Fail("请选择车系");
        Map<String, Object> city = Catalog.cityOf(c.p("city_id", "10"));
        Map<String, Object> data = m("series_id", s[0], "series_name", s[2], "city_name", city.get("city_name"));
        for (int y = 1; y <= 5; y++) data.put("residual_" + y, residualRate(s[0], y) + "%");
        return data;
    }
}
