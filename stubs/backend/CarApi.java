/*
 * Stand-in backend, car endpoints (see StandInServer): brands, series, models and their filters;
 * car lists filtered, sorted and paged as asked, with counts and rankings that match them; car
 * detail, pictures, phone, comparison, recommendations; favourites, price reminders and
 * subscriptions of the signed-in user; new-car and new-energy lists; search.
 */
package backend;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.StandInServer.Call;
import backend.StandInServer.Fail;

import static backend.StandInServer.GSON;
import static backend.StandInServer.list;
import static backend.StandInServer.m;
import static backend.StandInServer.okWith;
import static backend.StandInServer.page;
import static backend.StandInServer.raw;
import static backend.StandInServer.route;

final class CarApi {
    private CarApi() {
    }

    static final int PAGE = 10;

    static void register() {
        route(c -> brandTree(false), "util/brand/list");
        route(c -> brandTree(true), "util/brand/online_brand_list");
        route(c -> raw(hotBrands()), "util/brand/hot_brand_list");
        route(CarApi::seriesOfBrand, "util/brand/find_series_by_brand", "util/brand/find_online_series_by_brand");
        route(CarApi::modelsOfSeries, "util/series/find_model_by_series");
        route(c -> raw(hotSearch()), "util/brand/hot_search_list");
        route(CarApi::fuzzy, "util/fuzzy/brand_or_series");
        route(CarApi::search, "util/fuzzy/search");
        route(c -> raw(Catalog.COLOURS), "util/car/car_color");
        route(c -> raw(list(m("source_name", "本站车源", "car_source", "che300"))), "util/car/car_source");
        route(c -> raw(levels()), "util/series/all_series_level");
        route(c -> m("list", list("德系", "日系", "国产")), "util/car/country");
        route(c -> m("list", list(m("id", "1", "name", "天窗"), m("id", "2", "name", "倒车影像"), m("id", "3", "name", "自动空调"))), "util/car/highlight_config");
        route(c -> conditionDescriptions(c.p("fuel_type")), "util/car/car_condition_description");
        route(c -> raw(hotSources()), "util/car/hotCarSource");

        route(CarApi::homeInfo, "home/info");
        route(CarApi::carList, "car/car_list");
        route(c -> carListOf(c, localCars(c), false), "home/home_car_list");
        route(CarApi::mixedCount, "util/car/mixed_car_count");
        route(CarApi::topCount, "car/car_list_top_count");
        route(c -> raw(nearCars(c)), "util/car/find_recommend_car_by_city");
        route(c -> raw(worthCars(c)), "car/worth_car_list");
        route(CarApi::detail, "app/CarDetail/getInfo");
        route(CarApi::carTel, "app/CarDetail/getCarTel");
        route(CarApi::images, "util/car/get_car_imgs");
        route(CarApi::recommend, "CarDetail/load_recommend_cars");
        route(CarApi::viewed, "util/car/view_history_cars");
        route(CarApi::compare, "util/car/new_compare_cars");
        route(CarApi::seriesSummary, "util/series/summary");
        route(c -> list(m("content", "车已售出", "content_id", 1), m("content", "价格不实", "content_id", 2),
                m("content", "车况不符", "content_id", 3), m("content", "电话无法接通", "content_id", 4)), "Car_accuse_authorized/accuse_reason");
        route(CarApi::accuse, "Car_accuse_authorized/accuse");
        route(CarApi::report, "car_viewer/report");

        route(CarApi::favouriteAdd, "favorite_authorized/add");
        route(CarApi::favouriteDel, "favorite_authorized/del");
        route(CarApi::favourites, "favorite_authorized/list");
        route(c -> {
            boolean exist = c.user() != null && c.user().favourites.containsKey(c.p("carId"));
            return okWith(m("exist", exist), "exist", exist);
        }, "Favorite_authorized/is_collected");
        route(c -> {
            Store.User u = c.me();
            if (!u.favourites.containsKey(c.p("carId"))) throw new Fail("请先收藏该车");
            u.favourites.put(c.p("carId"), c.p("comments"));
            return okWith(m(), "message", "备注已保存");
        }, "Favorite_authorized/add_comments");
        route(c -> priceNotify(c, null), "price_notify_authorized/is_open");
        route(c -> priceNotify(c, true), "price_notify_authorized/open");
        route(c -> priceNotify(c, false), "price_notify_authorized/close");

        route(CarApi::subscribe, "subscribe_authorized/add");
        route(CarApi::subscriptionUpdate, "subscribe_authorized/update");
        route(CarApi::unsubscribe, "subscribe_authorized/del");
        route(CarApi::subscriptions, "subscribe_authorized/list");
        route(c -> subscription(c.me(), c.p("id")), "subscribe_authorized/detail");

        route(c -> m("list", newCarItems(c)), "util/series/pic_price");
        route(c -> m("buttons", list(button("买新车", "/h5pages/new_car"), button("比价格", "/h5pages/new_car/price"),
                button("看排行", "/h5pages/new_car/rank"), button("算贷款", "/h5pages/new_car/loan"))), "home/newcar_home");
        route(c -> m("quickBuyCar", quickButtons()), "new_car/buttons");
        route(CarApi::newCarList, "new_car/list");
        route(CarApi::newCarDetail, "new_car/detail");
        route(CarApi::pickCar, "home/pick_car");
        route(c -> list(m("text", "纯电动", "type", 1), m("text", "插电混动", "type", 2)), "green_car/energy_types");
        route(CarApi::greenSeries, "green_car/series_list", "green_car/brand_series");
        route(c -> m("buttons", list(m("title", "纯电动", "imageUrl", Catalog.img("2E7D32"), "link", "", "needLogin", 0),
                m("title", "插电混动", "imageUrl", Catalog.img("388E3C"), "link", "", "needLogin", 0)),
                "hotBrands", list(m("brandId", "6", "brandName", "比亚迪", "icon", Catalog.img("607D8B")))), "green_car/top");
        route(CarApi::modelFilterCount, "util/car_model/model_filter_count");
        route(c -> m("list", seriesRows(filterSeries(c))), "util/car_model/model_filter_series_list");
        route(c -> raw(list(m("filter_code", "level", "filter_name", "级别", "filter_field_name", "level", "filter_type", "enum",
                "filter_ranged", false, "filter_select_list", levelOptions()))), "util/car_model/filter_condition");
        route(CarApi::carIdentify, "car/carclassify");
        route(CarApi::useCost, "util/car/car_use_cost");
        route(CarApi::newPriceTrend, "util/car/new_car_price_trend");
        route(CarApi::recommendSeries, "util/car/recommend_series_by_type");
        route(CarApi::rankSummary, "used_car_rank");
        route(c -> raw(rank(c, true)), "used_car_rank/hot_brand_sale_rank");
        route(c -> raw(rank(c, false)), "used_car_rank/hot_series_sale_rank", "used_car_rank/failure_rate_rank", "used_car_rank/fuel_rate_rank");
        route(CarApi::dealers, "util/dealer/list");
        route(c -> m("record", dealers(c)), "demo/PromotionStick/get_stick_list");
        route(c -> page(directCars(c), c.i("page", 1), PAGE), "util/direct_inspect_car/list");
        route(c -> m("link", StandInServer.store.base + "/h5pages/new_car/order?series=" + c.p("series") + "&city=" + c.p("city")), "util/car/yiche_search_order_link");
    }

    // ---- brands, series, models ----------------------------------------------------------------

    private static Object brandTree(boolean withHot) {
        Map<String, List<Object>> data = new java.util.TreeMap<>();
        for (String[] b : Catalog.rows(Catalog.BRANDS)) {
            data.computeIfAbsent(b[2], k -> new ArrayList<>()).add(m("id", Integer.parseInt(b[0]), "name", b[1]));
        }
        Map<String, Object> body = m("status", true, "initial", new ArrayList<>(data.keySet()), "data", data);
        if (withHot) body.put("hot_brand_list", hotBrands());
        return raw(body);
    }

    private static List<Object> hotBrands() {
        List<Object> hot = new ArrayList<>();
        for (String[] b : Catalog.rows(Catalog.BRANDS)) hot.add(m("brand", Integer.parseInt(b[0]), "title", b[1], "logo", Catalog.img("607D8B")));
        return hot;
    }

    /** {keys: [group], data: {group: [series]}, levels} of one brand. */
    private static Object seriesOfBrand(Call c) {
        String[] b = Catalog.row(Catalog.BRANDS, c.p("brand"));
        if (b == null) return raw(m("status", true, "keys", list(), "data", list(), "levels", list()));
        List<Object> series = new ArrayList<>();
        List<String> levels = list("全部");
        for (String[] s : Catalog.rows(Catalog.SERIES)) {
            if (!s[1].equals(b[0])) continue;
            series.add(Catalog.series(s));
            if (!levels.contains(s[3])) levels.add(s[3]);
        }
        String group = b[1] + "（" + Catalog.row(Catalog.SERIES, b[0] + "1")[4] + "）";
        return raw(m("status", true, "keys", list(group), "data", m(group, series), "levels", levels));
    }

    private static Object modelsOfSeries(Call c) {
        Map<String, List<Object>> byYear = new java.util.TreeMap<>(Comparator.reverseOrder());
        Map<String, List<Object>> liters = new LinkedHashMap<>();
        for (String[] md : Catalog.rows(Catalog.MODELS)) {
            if (!md[1].equals(c.p("series"))) continue;
            byYear.computeIfAbsent(md[2], k -> new ArrayList<>()).add(Catalog.model(md));
            List<Object> l = liters.computeIfAbsent(md[6], k -> new ArrayList<>());
            Map<String, Object> liter = m("name", md[5], "value", md[5]);
            if (!l.contains(liter)) l.add(liter);
        }
        return raw(m("status", true, "keys", new ArrayList<>(byYear.keySet()), "data", byYear,
                "gears", new ArrayList<>(liters.keySet()), "liters", liters));
    }

    private static List<Object> levels() {
        List<Object> levels = new ArrayList<>();
        List<String> seen = new ArrayList<>();
        for (String[] s : Catalog.rows(Catalog.SERIES)) {
            if (seen.contains(s[3])) continue;
            seen.add(s[3]);
            levels.add(m("id", s[3], "name", s[3]));
        }
        return levels;
    }

    private static List<Object> levelOptions() {
        List<Object> options = new ArrayList<>();
        for (Object l : levels()) options.add(m("field_name", ((Map<?, ?>) l).get("name"), "field_value", ((Map<?, ?>) l).get("id")));
        return options;
    }

    private static List<Object> hotSearch() {
        List<Object> list = new ArrayList<>();
        for (String[] s : Catalog.rows(Catalog.SERIES)) {
            if (list.size() == 6) break;
            list.add(m("brand", s[1], "series", s[0], "model", "", "title", s[2], "brand_img", Catalog.img(s[8])));
        }
        return list;
    }

    private static List<Object> hotSources() {
        return list(m("source_name", "本站车源", "car_source", "che300", "car_count", String.valueOf(Catalog.CARS.length), "icon_url", Catalog.img("F4511E")));
    }

    /** A search word the app may have encoded once more than the form encoding. */
    static String word(Call c, String name) {
        String w = c.p(name).trim();
        try {
            if (w.contains("%")) w = java.net.URLDecoder.decode(w, "UTF-8");
        } catch (Exception ignored) {
            // taken as it is
        }
        return w;
    }

    private static Object fuzzy(Call c) {
        String w = word(c, "string");
        List<Object> list = new ArrayList<>();
        for (String[] s : Catalog.rows(Catalog.SERIES)) {
            String[] b = Catalog.row(Catalog.BRANDS, s[1]);
            if (w.isEmpty() || s[2].contains(w) || b[1].contains(w) || w.contains(b[1])) {
                list.add(m("brand", s[1], "series", s[0], "title", b[1] + " " + s[2], "brand_name", b[1], "series_name", s[2]));
            }
        }
        return raw(list);
    }

    private static Object search(Call c) {
        String w = word(c, "string");
        for (String[] s : Catalog.rows(Catalog.SERIES)) {
            if (!w.isEmpty() && (s[2].equalsIgnoreCase(w) || w.contains(s[2]))) {
                String[] b = Catalog.row(Catalog.BRANDS, s[1]);
                return m("type", 2, "brandId", s[1], "seriesId", s[0], "title", s[2], "brand_name", b[1], "series_name", s[2]);
            }
        }
        for (String[] b : Catalog.rows(Catalog.BRANDS)) {
            if (!w.isEmpty() && w.contains(b[1])) return m("type", 1, "brandId", b[0], "seriesId", "", "title", b[1], "brand_name", b[1], "series_name", "");
        }
        return m("type", 3, "title", w);
    }

    private static Object conditionDescriptions(String fuel) {
        String battery = "纯电动".equals(fuel) ? "电池健康度高于90%" : "发动机、变速箱无维修";
        return m("优秀", list(m("key", "外观：", "value", "无钣金喷漆"), m("key", "机械：", "value", battery)),
                "良好", list(m("key", "外观：", "value", "少量补漆"), m("key", "机械：", "value", "小修，无大修")),
                "一般", list(m("key", "外观：", "value", "有钣金喷漆"), m("key", "机械：", "value", "有过大修")));
    }

    // ---- car lists -----------------------------------------------------------------------------

    static List<Map<String, Object>> filterCars(Call c, boolean ignoreCity) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> car : Catalog.cars()) {
            if (matches(c, car, ignoreCity)) out.add(car);
        }
        String sort = c.p("sort"), order = c.p("order");
        // The car lists send their sort as one key per field (the sort menu's vprSort, priceSort, ... = asc / desc).
        String[][] sortKeys = {{"vprSort", "vpr"}, {"priceSort", "price"}, {"regDateSort", "register_date"},
                {"mileSort", "mile_age"}, {"postDateSort", "post_time"}};
        for (String[] k : sortKeys) {
            if (sort.isEmpty() && !c.p(k[0]).isEmpty()) {
                sort = k[1];
                order = c.p(k[0]);
            }
        }
        if (!sort.isEmpty()) {
            String key = list("price", "mile_age", "register_date", "vpr", "price_reduce_rate").contains(sort) ? sort : "post_time";
            Comparator<Map<String, Object>> by = (a, b) -> compareValues(String.valueOf(a.get(key)), String.valueOf(b.get(key)));
            out.sort("desc".equalsIgnoreCase(order) ? by.reversed() : by);
        }
        return out;
    }

    private static int compareValues(String a, String b) {
        try {
            return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
        } catch (NumberFormatException e) {
            return a.compareTo(b);
        }
    }

    private static boolean matches(Call c, Map<String, Object> car, boolean ignoreCity) {
        if (!ignoreCity && !cityMatches(c, car)) return false;
        if (!brandMatches(c, car)) return false;
        if (!inRange(c.p("price"), Double.parseDouble((String) car.get("price")))) return false;
        if (!inRange(c.p("mile"), Double.parseDouble((String) car.get("mile_age")))) return false;
        int age = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - Integer.parseInt((String) car.get("reg_year"));
        if (!inRange(c.p("year"), age)) return false;
        String[][] enums = {{"level", "level"}, {"gear", "gear_type"}, {"fuel_type", "fuel_type"}, {"color", "color"},
                {"sellerType", "seller_type"}, {"makerType", "maker_type"}, {"maker_type", "maker_type"}, {"liter", "liter"}, {"ds", "discharge_standard"}};
        for (String[] e : enums) {
            String want = c.p(e[0]).trim();
            if (!want.isEmpty() && !("," + want + ",").contains("," + car.get(e[1]) + ",")) return false;
        }
        String title = word(c, "search_title");
        if (title.isEmpty()) title = word(c, "keyword");
        return title.isEmpty() || String.valueOf(car.get("title")).contains(title) || String.valueOf(car.get("brand_name")).contains(title);
    }

    private static boolean cityMatches(Call c, Map<String, Object> car) {
        // The filter screens and the hosted lists name their city condition "cities"; it goes before the city and
        // province every car list request carries (DataLoader.getCarList sends them, "0" when none).
        String city = c.p("cities", c.p("city")).trim();
        if (city.startsWith("[")) {
            List<?> wanted = GSON.fromJson(city, List.class);
            if (wanted.isEmpty()) return true;
            for (Object o : wanted) {
                Map<?, ?> w = (Map<?, ?>) o;
                String cityId = id(w.get("city_id")), provId = id(w.get("prov_id"));
                if (!cityId.isEmpty() && !cityId.equals("0") ? cityId.equals(car.get("city")) : provId.isEmpty() || provId.equals("0") || provId.equals(car.get("prov"))) return true;
            }
            return false;
        }
        if (!city.isEmpty() && !city.equals("0")) return city.equals(car.get("city")) || city.equals(car.get("city_name"));
        String prov = c.p("prov").trim();
        return prov.isEmpty() || prov.equals("0") || prov.equals(car.get("prov"));
    }

    private static boolean brandMatches(Call c, Map<String, Object> car) {
        String brand = c.p("brand").trim();
        if (brand.startsWith("[")) {
            List<?> wanted = GSON.fromJson(brand, List.class);
            if (wanted.isEmpty()) return true;
            for (Object o : wanted) {
                Map<?, ?> w = (Map<?, ?>) o;
                if (idMatches(id(w.get("brand_id")), car.get("brand_id")) && idMatches(id(w.get("series_id")), car.get("series_id"))
                        && idMatches(id(w.get("model_id")), car.get("model_id"))) return true;
            }
            return false;
        }
        return idMatches(brand, car.get("brand_id")) && idMatches(c.p("series"), car.get("series_id")) && idMatches(c.p("model"), car.get("model_id"));
    }

    private static boolean idMatches(String wanted, Object actual) {
        return wanted.isEmpty() || wanted.equals("0") || wanted.equals(String.valueOf(actual));
    }

    static String id(Object o) {
        if (o == null) return "";
        String s = String.valueOf(o);
        return s.endsWith(".0") ? s.substring(0, s.length() - 2) : s;
    }

    /** "a-b", "a-" or "-b" holds the value; "" holds every value. */
    static boolean inRange(String range, double v) {
        range = range.trim();
        if (range.isEmpty() || !range.contains("-")) return true;
        String[] p = range.split("-", -1);
        try {
            return (p[0].isEmpty() || v >= Double.parseDouble(p[0])) && (p[1].isEmpty() || v <= Double.parseDouble(p[1]));
        } catch (NumberFormatException e) {
            return true;
        }
    }

    private static Object carList(Call c) {
        return carListOf(c, filterCars(c, false), true);
    }

    /** {list, max_page_id, near_car...}: max_page_id counts the cars sent so far, and asks for the next page. */
    private static Object carListOf(Call c, List<Map<String, Object>> cars, boolean withNear) {
        int from = c.i("max_page_id", -1);
        if (from < 0) from = (c.i("page", 1) - 1) * PAGE;
        List<Map<String, Object>> list = new ArrayList<>(cars.subList(Math.min(from, cars.size()), Math.min(from + PAGE, cars.size())));
        Map<String, Object> data = m("list", list, "max_page_id", String.valueOf(from + list.size()));
        if (withNear && cars.isEmpty() && from == 0) {
            List<Map<String, Object>> near = filterCars(c, true);
            data.put("near_car", near.isEmpty() ? "0" : "1");
            data.put("near_car_list", page(near, 1, PAGE));
            data.put("near_car_note", near.isEmpty() ? "" : "本地暂无符合条件的车，为你推荐其他城市的车源");
        }
        return data;
    }

    private static List<Map<String, Object>> localCars(Call c) {
        List<Map<String, Object>> local = filterCars(c, false);
        return local.isEmpty() ? filterCars(c, true) : local;
    }

    private static Object mixedCount(Call c) {
        int local = filterCars(c, false).size();
        // The count of the city, and only when it has none the count around it (callers read the first or the last entry).
        List<Object> counts = local > 0 ? list(m("count", String.valueOf(local), "type", "local"))
                : list(m("count", "0", "type", "local"), m("count", String.valueOf(filterCars(c, true).size()), "type", "near"));
        // The advanced filter asks by GET with its conditions in their JSON form (brand and city lists) and reads
        // one count object in the envelope; the lists and pickers (plain ids, or a POST) read the bare list.
        boolean conditionForm = false;
        for (String key : list("brand", "city", "cities")) conditionForm |= c.p(key).trim().startsWith("[");
        return c.get && conditionForm ? counts.get(counts.size() - 1) : raw(counts);
    }

    private static Object topCount(Call c) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        Map<String, String> names = new LinkedHashMap<>();
        for (Map<String, Object> car : filterCars(c, false)) {
            counts.merge((String) car.get("series_id"), 1, Integer::sum);
            names.put((String) car.get("series_id"), (String) car.get("series_name"));
        }
        List<Object> list = new ArrayList<>();
        counts.entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue()).forEach(e ->
                list.add(m("seriesId", Integer.parseInt(e.getKey()), "seriesName", names.get(e.getKey()), "count", String.valueOf(e.getValue()))));
        return list;
    }

    private static List<Object> nearCars(Call c) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> car : localCars(c)) {
            Map<String, Object> near = new LinkedHashMap<>(car);
            near.put("register_date", car.get("register_date") + "-01 00:00:00");
            near.put("seller_type", Integer.parseInt((String) car.get("seller_type")));
            near.put("qa_flag", 0);
            near.put("inspected", 0);
            list.add(near);
        }
        return list;
    }

    private static List<Object> worthCars(Call c) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> car : localCars(c)) {
            if (Double.parseDouble((String) car.get("price")) <= Double.parseDouble((String) car.get("eval_price"))) list.add(car);
        }
        return list;
    }

    private static List<Object> directCars(Call c) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> car : Catalog.cars()) {
            if (!"2".equals(car.get("seller_type"))) continue;
            if (!idMatches(c.p("brand_id"), car.get("brand_id")) || !idMatches(c.p("series_id"), car.get("series_id"))
                    || !idMatches(c.p("model_id"), car.get("model_id"))) continue;
            // The list adds the units itself ("万", "万公里").
            list.add(m("pic_url", car.get("pic_url"), "title", car.get("title"), "reg_date", car.get("register_date"),
                    "mile_age", car.get("mile_age"), "city_name", car.get("city_name"), "post_time", car.get("post_time"),
                    "price", car.get("price"), "url", car.get("url")));
        }
        return list;
    }

    // ---- one car -------------------------------------------------------------------------------

    static Map<String, Object> carOrFail(String id) {
        Map<String, Object> car = Catalog.carById(id);
        if (car == null) throw new Fail("车源不存在或已下架");
        return car;
    }

    /** CarBaseInfo: the car with numbers where the model holds numbers, pictures, model and dealer. */
    static Map<String, Object> baseInfo(Map<String, Object> car) {
        Map<String, Object> d = new LinkedHashMap<>(car);
        d.put("cityName", car.get("city_name"));
        d.put("price", Double.parseDouble((String) car.get("price")));
        d.put("eval_price", Double.parseDouble((String) car.get("eval_price")));
        d.put("vpr", Double.parseDouble((String) car.get("vpr")));
        d.put("qa_flag", 0);
        d.put("inspected", 0);
        d.put("enable_contact", 1);
        d.put("contact_type", 0);
        d.put("is_hide_loan", 0);
        d.put("spread_car_desc", 0);
        d.put("has_vin", true);
        d.put("shared_url", car.get("url"));
        d.put("update_date", car.get("update_time"));
        d.put("provName", car.get("prov_name"));
        String pic = (String) car.get("pic_url");
        d.put("picUrls", list(pic, pic.replaceFirst("/img/\\w+", "/img/9E9E9E"), pic.replaceFirst("/img/\\w+", "/img/BDBDBD")));
        String[] md = Catalog.row(Catalog.MODELS, car.get("model_id"));
        Map<String, Object> model = Catalog.model(md);
        d.put("modelInfo", m("id", md[0], "name", model.get("model_name"), "sid", md[1], "sname", car.get("series_name"),
                "short_name", md[3], "bid", car.get("brand_id"), "gear_type", md[6], "level", car.get("level"), "liter", md[5],
                "maker_type", car.get("maker_type"), "min_reg_year", md[7], "max_reg_year", md[8], "price", md[4], "year", md[2],
                "discharge_standard", md[9], "model_status", "1", "highlight_config", "天窗,倒车影像"));
        d.put("new_car_price", m("price", md[4], "label", "新车指导价", "msg", "新车价" + md[4] + "万", "status", "1", "stop_make", "0"));
        d.put("new_car_price_label", m("label_one", "新车价", "label_one_price", md[4] + "万", "label_two", "省",
                "label_two_price", String.format("%.2f万", Double.parseDouble(md[4]) - Double.parseDouble((String) car.get("price"))),
                "click_able", 0, "has_middle_line", 1));
        String dealer = (String) car.get("dealer_id");
        if (!dealer.isEmpty()) d.put("dealer_info", Catalog.dealer(Catalog.row(Catalog.DEALERS, dealer)));
        return d;
    }

    private static Object detail(Call c) {
        Map<String, Object> car = Catalog.carById(c.tail.isEmpty() ? c.p("car_id", c.p("carId")) : c.tail);
        if (car == null) return raw(m("status", false, "error", "车源不存在或已下架", "failed", "车源不存在或已下架"));
        return raw(m("status", true, "success", baseInfo(car)));
    }

    private static Object carTel(Call c) {
        Map<String, Object> car = Catalog.carById(c.tail.isEmpty() ? c.p("car_id") : c.tail);
        if (car == null) return raw(m("status", true, "failed", "车源不存在或已下架"));
        return raw(m("status", true, "success", m("url", car.get("url"), "tel", car.get("tel"), "car_source", car.get("car_source"))));
    }

    private static Object images(Call c) {
        List<?> pics = (List<?>) baseInfo(carOrFail(c.p("car_id"))).get("picUrls");
        return raw(m("status", true, "bigImgs", pics, "thumbs", pics));
    }

    private static Object recommend(Call c) {
        Map<String, Object> car = carOrFail(c.p("carId", c.p("car_id")));
        double price = Double.parseDouble((String) car.get("price"));
        List<Object> samePrice = new ArrayList<>(), sameSeries = new ArrayList<>();
        for (Map<String, Object> other : Catalog.cars()) {
            if (other.get("id").equals(car.get("id"))) continue;
            if (Math.abs(Double.parseDouble((String) other.get("price")) - price) <= price * 0.3) samePrice.add(baseInfo(other));
            if (other.get("brand_id").equals(car.get("brand_id"))) sameSeries.add(baseInfo(other));
        }
        return raw(m("status", true, "success", m("price", samePrice, "series", sameSeries)));
    }

    private static Object viewed(Call c) {
        List<Object> list = new ArrayList<>();
        for (String id : c.p("carIds").split(",")) {
            Map<String, Object> car = Catalog.carById(id.trim());
            if (car != null) list.add(baseInfo(car));
        }
        return raw(list);
    }

    /** {order: [category], data: {carId: {category: {param: {value, color}}}}}; with diff_only, rows that differ. */
    private static Object compare(Call c) {
        List<Map<String, Object>> cars = new ArrayList<>();
        for (String id : c.p("carIds").split(",")) {
            Map<String, Object> car = Catalog.carById(id.trim());
            if (car != null) cars.add(car);
        }
        String[][] rows = {{"基本信息", "价格", "price"}, {"基本信息", "里程", "mile_age"}, {"基本信息", "上牌时间", "register_date"},
                {"基本信息", "颜色", "color"}, {"车型参数", "级别", "level"}, {"车型参数", "排量", "liter"}, {"车型参数", "变速箱", "gear_type"},
                {"车型参数", "排放标准", "discharge_standard"}, {"车型参数", "燃料", "fuel_type"}};
        Map<String, Object> data = new LinkedHashMap<>();
        for (Map<String, Object> car : cars) {
            Map<String, Map<String, Object>> categories = new LinkedHashMap<>();
            for (String[] r : rows) {
                boolean same = true;
                for (Map<String, Object> other : cars) same &= String.valueOf(other.get(r[2])).equals(String.valueOf(car.get(r[2])));
                if ("1".equals(c.p("diff_only")) && same) continue;
                categories.computeIfAbsent(r[0], k -> new LinkedHashMap<>()).put(r[1],
                        m("value", String.valueOf(car.get(r[2])), "color", same ? "#333333" : "#FF6600"));
            }
            data.put((String) car.get("id"), categories);
        }
        return raw(m("status", true, "order", list("基本信息", "车型参数"), "data", data));
    }

    private static Object seriesSummary(Call c) {
        String[] s = Catalog.row(Catalog.SERIES, c.p("series_id"));
        if (s == null) throw new Fail("车系不存在");
        int onSale = 0;
        for (String[] car : Catalog.rows(Catalog.CARS)) if (Catalog.row(Catalog.MODELS, car[1])[1].equals(s[0])) onSale++;
        return list(m("desc", "新车指导价", "value", s[6] + "-" + s[7] + "万"), m("desc", "在售二手车", "value", onSale + "辆"),
                m("desc", "车系级别", "value", s[3]));
    }

    private static Object accuse(Call c) {
        carOrFail(c.p("car_id"));
        StandInServer.store.inbox.add(m("accuse", c.p("car_id"), "reason", c.p("content_id"), "tel", c.p("tel")));
        return okWith(m(), "msg", "举报成功，我们会尽快核实");
    }

    private static Object report(Call c) {
        carOrFail(c.p("car_id"));
        StandInServer.store.inbox.add(m("car_viewer", c.p("car_id"), "type", c.p("type")));
        return okWith(m(), "msg", "已提交，感谢反馈");
    }

    // ---- favourites, reminders, subscriptions --------------------------------------------------

    private static Object favouriteAdd(Call c) {
        Store.User u = c.me();
        carOrFail(c.p("carId"));
        if (u.favourites.containsKey(c.p("carId"))) throw new Fail("已经收藏过了");
        u.favourites.put(c.p("carId"), c.p("comments"));
        return okWith(m(), "message", "收藏成功");
    }

    private static Object favouriteDel(Call c) {
        Store.User u = c.me();
        for (String id : c.p("carId", c.p("subKey")).split(",")) u.favourites.remove(id.trim());
        return okWith(m(), "message", "已取消收藏");
    }

    private static Object favourites(Call c) {
        Store.User u = c.me();
        List<Object> list = new ArrayList<>();
        for (Map.Entry<String, String> f : u.favourites.entrySet()) {
            Map<String, Object> car = Catalog.carById(f.getKey());
            if (car == null) continue;
            list.add(m("id", car.get("id"), "brand", car.get("brand_id"), "series", car.get("series_id"), "model", car.get("model_id"),
                    "vpr", car.get("vpr"), "price", car.get("price"), "pic_url", car.get("pic_url"), "mile", car.get("mile_age"),
                    "reg_date", car.get("register_date"), "city_name", car.get("city_name"), "title", car.get("title"),
                    "seller_type", Integer.parseInt((String) car.get("seller_type")), "qa_flag", 0, "inspected", 0, "tag", car.get("tag"),
                    "tag_bg_color", car.get("tag_bg_color"), "update_date", car.get("update_time"), "car_status", "1",
                    "eval_price", car.get("eval_price"), "comments", f.getValue(), "source_name", car.get("source_name"), "has_video", "0"));
        }
        return okWith(list);
    }

    private static Object priceNotify(Call c, Boolean open) {
        Store.User u = c.user();
        String car = c.p("car_id");
        if (open == null) return raw(m("status", u != null && u.priceNotify.contains(car), "code", 1, "msg", "", "error", "", "data", m()));
        if (u == null) throw new Fail(-1, "请先登录");
        carOrFail(car);
        if (open) u.priceNotify.add(car);
        else u.priceNotify.remove(car);
        return okWith(m("status", open), "msg", open ? "已开启降价提醒" : "已关闭降价提醒");
    }

    private static final String[][] SUB_KEYS = {{"city", "city"}, {"brand", "brand"}, {"price", "price"}, {"year", "enum"},
            {"mile", "enum"}, {"level", "enum"}, {"gear", "enum"}, {"fuel_type", "enum"}, {"color", "enum"}, {"sellerType", "enum"}, {"liter", "enum"}};

    /** A subscription kept as the filter it was posted with. */
    private static Map<String, Object> saveSubscription(Call c, Map<String, Object> sub) {
        Map<String, String> filter = new LinkedHashMap<>();
        for (String k : list("prov", "city", "brand", "series", "model", "price", "year", "mile", "level", "gear", "fuel_type", "color", "sellerType", "liter")) {
            if (!c.p(k).isEmpty() && !c.p(k).equals("0") && !c.p(k).equals("[]")) filter.put(k, c.p(k));
        }
        sub.put("filter", filter);
        sub.put("sub_key", StandInServer.store.next("sub"));
        sub.put("created", Store.millis());
        return sub;
    }

    private static Object subscribe(Call c) {
        Store.User u = c.me();
        Map<String, Object> sub = saveSubscription(c, m("id", StandInServer.store.next("")));
        for (Map<String, Object> old : u.subscriptions) {
            if (old.get("filter").equals(sub.get("filter"))) throw new Fail("已订阅过相同条件");
        }
        boolean first = u.subscriptions.isEmpty();
        u.subscriptions.add(0, sub);
        return okWith(m("status", true, "message", "订阅成功", "sub_key", sub.get("sub_key")), "first_sub", first);
    }

    private static Object subscriptionUpdate(Call c) {
        Store.User u = c.me();
        Map<String, Object> sub = findSubscription(u, c.p("id"));
        saveSubscription(c, sub);
        return m("status", 1, "msg", "订阅条件已修改", "sub_key", sub.get("sub_key"));
    }

    private static Object unsubscribe(Call c) {
        Store.User u = c.me();
        List<String> keys = list(c.p("subKey").split(","));
        int before = u.subscriptions.size();
        u.subscriptions.removeIf(s -> keys.contains(s.get("sub_key")) || keys.contains(s.get("id")));
        if (before == u.subscriptions.size()) throw new Fail("订阅不存在");
        return okWith(m("status", true, "message", "已删除"), "message", "已删除");
    }

    private static Map<String, Object> findSubscription(Store.User u, String id) {
        for (Map<String, Object> s : u.subscriptions) if (s.get("id").equals(id) || s.get("sub_key").equals(id)) return s;
        throw new Fail("订阅不存在");
    }

    private static Object subscriptions(Call c) {
        Store.User u = c.me();
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> s : page(u.subscriptions, c.i("page", 1), c.i("page_size", 20))) list.add(subscription(u, (String) s.get("id")));
        return m("list", list);
    }

    /** SubscribeInfo: title and sub_title summarise the filter; conditions give it back to the filter panels. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> subscription(Store.User u, String id) {
        Map<String, Object> s = findSubscription(u, id);
        Map<String, String> f = (Map<String, String>) s.get("filter");
        Call probe = new Call();
        probe.params.putAll(f);
        List<Map<String, Object>> cars = filterCars(probe, false);
        List<Object> conditions = new ArrayList<>();
        List<String> words = new ArrayList<>();
        for (String[] k : SUB_KEYS) {
            String v = f.get(k[0]);
            if (v == null) continue;
            String name = v;
            Map<String, Object> option = m("name", v, "value", v);
            if (k[0].equals("city")) {
                Map<String, Object> city = Catalog.cityOf(v.startsWith("[") ? id(((Map<?, ?>) GSON.fromJson(v, List.class).get(0)).get("city_id")) : v);
                name = (String) city.get("city_name");
                option = m("city_id", String.valueOf(city.get("city_id")), "prov_id", String.valueOf(city.get("prov_id")), "city_name", name);
            } else if (k[0].equals("brand")) {
                String brandId = v, seriesId = f.getOrDefault("series", "");
                if (v.startsWith("[")) {
                    Map<?, ?> w = (Map<?, ?>) GSON.fromJson(v, List.class).get(0);
                    brandId = id(w.get("brand_id"));
                    seriesId = id(w.get("series_id"));
                }
                String[] b = Catalog.row(Catalog.BRANDS, brandId), se = Catalog.row(Catalog.SERIES, seriesId);
                name = se != null ? se[2] : b != null ? b[1] : v;
                option = m("brand_id", brandId, "series_id", seriesId, "brand_name", b == null ? "" : b[1], "series_name", se == null ? "" : se[2]);
            } else if (k[0].equals("price")) {
                name = v + "万";
            }
            words.add(name);
            conditions.add(m("key", k[0], "type", k[1], "options", list(option)));
        }
        long created = (Long) s.get("created");
        return m("id", s.get("id"), "sub_key", s.get("sub_key"), "title", words.isEmpty() ? "全部车源" : String.join(" · ", words),
                "sub_title", "符合条件的车源" + cars.size() + "辆", "conditions", conditions,
                "hasNew", !cars.isEmpty() && Store.millis() - created < 86400000L);
    }

    // ---- new cars, series lists, rankings ------------------------------------------------------

    private static Map<String, Object> homeButton(String title, String route, boolean login) {
        return m("title", title, "link", "che300://open/native/" + route, "icon", Catalog.img("FF7043"), "need_login", login, "hot_tag", "",
                "event", m("name", "首页按钮", "key", "按钮", "value", title));
    }

    /** HomeV2Info: buttons, the city's cars, new cars by brand and price, video cars and dealers. */
    private static Object homeInfo(Call c) {
        List<Map<String, Object>> local = localCars(c);
        List<Object> recommend = new ArrayList<>();
        for (Map<String, Object> car : page(local, 1, 4)) {
            recommend.add(m("id", car.get("id"), "pic_url", car.get("pic_url"), "series_name", car.get("series_name"), "price", car.get("price")));
        }
        List<Object> brandButtons = new ArrayList<>();
        for (String[] b : Catalog.rows(Catalog.BRANDS)) {
            brandButtons.add(m("title", b[1], "link", "", "icon", Catalog.img("607D8B"), "condition", m("key", "brand", "type", "brand",
                    "options", list(m("brand_id", b[0], "brand_name", b[1])))));
        }
        List<Object> dealers = new ArrayList<>();
        for (String[] d : Catalog.rows(Catalog.DEALERS)) {
            Map<String, Object> dealer = Catalog.dealer(d);
            dealers.add(m("address", d[4], "car_img", list(Catalog.img("90A4AE")), "head_img", dealer.get("head_img"),
                    "link", StandInServer.store.base + "/h5pages/dealer/" + d[0], "name", d[1], "sale_car_count", dealer.get("onsale_count")));
        }
        Map<String, Object> city = Catalog.cityOf(c.p("city", "10"));
        Map<String, Object> creditStore = homeButton("积分商城", "credit_store", true);
        creditStore.put("sub_title", "积分兑换好礼");
        return m("top_button", m("buttons", list(homeButton("买二手车", "car_filter", false), homeButton("卖车", "sale_car", false),
                        homeButton("免费估值", "free_eval", false), homeButton("保值率", "query_residual_rate", false))),
                "middle_button", m("buttons", list(creditStore, homeButton("上门检测", "vehicle_detection", false),
                        homeButton("交管网点", "traffic_service_points", false))),
                "buy_car_query", m("title", "查车况", "sub_title", "维保、出险、事故一查便知", "buttons", list(homeButton("车况查询", "vin_identify", true))),
                "buy_car", m("title", city.get("city_name") + "二手车", "sub_title", "本地好车", "buttons", quickButtons(),
                        "recommend_cars", m("list", recommend), "car_count", String.valueOf(local.size())),
                "buy_new_car", m("title", "买新车", "sub_title", "特价新车", "brand_buttons", brandButtons, "filter_buttons", quickButtons(),
                        "pick_cars", m("title", "选车", "sub_title", "口碑排行"), "buy_cars", m("title", "买车", "sub_title", "低价好车"),
                        "model_count", String.valueOf(Catalog.MODELS.length)),
                "app_check", false,
                "video_car", m("title", "视频看车", "link", "che300://open/native/video_list", "sub_title_1", "真车实拍", "sub_title_2", "商家直播"),
                "promote_dealer", m("dealer_list", dealers, "invest_info", m("link", StandInServer.store.base + "/h5pages/dealer_join",
                        "sub_title", "入驻开店", "title", "商家入驻")));
    }

    private static Map<String, Object> button(String title, String path) {
        return m("title", title, "icon", Catalog.img("26A69A"), "link", StandInServer.store.base + path, "need_login", false);
    }

    private static List<Object> quickButtons() {
        List<Object> list = new ArrayList<>();
        String[][] prices = {{"10万以内", "0-10"}, {"10-20万", "10-20"}, {"20-30万", "20-30"}, {"30万以上", "30-"}};
        for (String[] p : prices) {
            list.add(m("title", p[0], "link", "", "icon", "", "condition", m("key", "price", "type", "price", "options", list(m("name", p[0], "value", p[1])))));
        }
        return list;
    }

    /** A new car offered below its list price: one per model. */
    private static Map<String, Object> newCar(String[] md) {
        Map<String, Object> model = Catalog.model(md);
        String[] s = Catalog.row(Catalog.SERIES, md[1]);
        double price = Double.parseDouble(md[4]);
        double off = Math.round(price * 0.08 * 100) / 100.0;
        Map<String, Object> city = Catalog.city(10 + Integer.parseInt(md[0]) % 5);
        return m("car_id", "n" + md[0], "car_pic", Catalog.img(s[8]), "car_price", String.format("%.2f", price - off),
                "color_info", "外观" + Catalog.COLOURS.get(Integer.parseInt(md[0]) % Catalog.COLOURS.size()) + "/内饰黑色",
                "location_info", city.get("prov_name") + " " + city.get("city_name"), "model_name", model.get("full_name"),
                "price", md[4], "publish_time", Store.date(-Integer.parseInt(md[0]) % 7), "balance", String.format("%.2f", off),
                "trend", "-1", "stick", false, "has_video", "0", "series_id", md[1], "series_name", s[2], "series_img", Catalog.img(s[8]));
    }

    private static List<Object> newCarItems(Call c) {
        List<Object> list = new ArrayList<>();
        for (String[] md : Catalog.rows(Catalog.MODELS)) {
            Map<String, Object> car = newCar(md);
            String series = c.p("series_id");
            if (series.isEmpty() || ("," + series + ",").contains("," + md[1] + ",")) {
                car.put("title", car.get("series_name"));
                list.add(car);
            }
        }
        return list;
    }

    private static Object newCarList(Call c) {
        List<Map<String, Object>> all = new ArrayList<>();
        for (String[] md : Catalog.rows(Catalog.MODELS)) {
            String[] s = Catalog.row(Catalog.SERIES, md[1]);
            if (!idMatches(c.p("brand"), s[1]) || !idMatches(c.p("series"), s[0]) || !inRange(c.p("price"), Double.parseDouble(md[4]))) continue;
            all.add(newCar(md));
        }
        int from = Math.max(0, c.i("max_page_id", 0));
        List<Map<String, Object>> list = new ArrayList<>(all.subList(Math.min(from, all.size()), Math.min(from + PAGE, all.size())));
        return m("max_page_id", String.valueOf(from + list.size()), "list", list);
    }

    private static Object newCarDetail(Call c) {
        String id = c.p("car_id").replaceFirst("^n", "");
        String[] md = Catalog.row(Catalog.MODELS, id);
        if (md == null) throw new Fail("车源不存在或已下架");
        Map<String, Object> car = newCar(md);
        List<Object> sameSeries = new ArrayList<>();
        for (String[] other : Catalog.rows(Catalog.MODELS)) if (other[1].equals(md[1]) && !other[0].equals(md[0])) sameSeries.add(newCar(other));
        return m("car_info", m("stock_type", "现车", "sale_locations", car.get("location_info"), "location", car.get("location_info"),
                        "delivery_day", "7", "general_color", car.get("color_info"), "interior_color", "黑色"),
                "car_price", car.get("car_price"), "price", car.get("price"), "trend", "-1", "balance", car.get("balance"),
                "share_info", m("title", car.get("model_name"), "sub_title", "直降" + car.get("balance") + "万", "car_pic", car.get("car_pic"),
                        "url", StandInServer.store.base + "/h5pages/new_car/" + car.get("car_id")),
                "pic_urls", m("msg", "", "list", list(car.get("car_pic"))), "model_id", md[0], "model_name", car.get("model_name"),
                "status", "1", "contact_mobile", "400-555-0100", "publish_time", car.get("publish_time"), "notice_msg", "",
                "highlight_config", "天窗,倒车影像", "show_install", false, "desc", car.get("model_name") + "，现车销售",
                "series_name", car.get("series_name"), "series_url", StandInServer.store.base + "/h5pages/series/" + md[1],
                "recommend_series", sameSeries, "recommend_price", sameSeries, "video_info", list(), "typical_complain", list());
    }

    private static Object pickCar(Call c) {
        List<Object> rank = new ArrayList<>();
        for (String[] s : Catalog.rows(Catalog.SERIES)) {
            rank.add(m("series_id", s[0], "series_name", s[2], "series_img", Catalog.img(s[8]), "complain_amount", s[2].length() * 3));
        }
        rank.sort(Comparator.comparing(o -> (Integer) ((Map<?, ?>) o).get("complain_amount")));
        return m("rotate", list("口碑好的车", "投诉少的车", "保值率高的车"), "rank_list", page(rank, 1, 6),
                "show_more", m("url", StandInServer.store.base + "/h5pages/new_car/rank", "title", "查看更多"));
    }

    private static Object greenSeries(Call c) {
        List<Object> lists = new ArrayList<>();
        List<String> initial = new ArrayList<>();
        for (String[] s : Catalog.rows(Catalog.SERIES)) {
            if ("汽油".equals(s[5])) continue;
            if (c.i("type", 0) == 1 && !"纯电动".equals(s[5]) || c.i("type", 0) == 2 && !"插电混动".equals(s[5])) continue;
            String[] b = Catalog.row(Catalog.BRANDS, s[1]);
            if (!initial.contains(b[2])) initial.add(b[2]);
            lists.add(m("brand_group", b[2], "brand_id", s[1], "brand_name", b[1], "series_id", s[0], "series_name", s[2],
                    "fuel_and_endurance", "纯电动".equals(s[5]) ? "纯电续航605km" : "综合续航1200km", "image", Catalog.img(s[8]),
                    "price_range", s[6] + "-" + s[7] + "万"));
        }
        return m("initial", initial, "lists", c.i("page", 1) > 1 ? list() : lists);
    }

    private static List<String[]> filterSeries(Call c) {
        List<String[]> out = new ArrayList<>();
        for (String[] s : Catalog.rows(Catalog.SERIES)) {
            if (!c.p("level").isEmpty() && !("," + c.p("level") + ",").contains("," + s[3] + ",")) continue;
            if (!c.p("price").isEmpty() && !inRange(c.p("price"), Double.parseDouble(s[6]))) continue;
            if (!c.p("fuel_type").isEmpty() && !("," + c.p("fuel_type") + ",").contains("," + s[5] + ",")) continue;
            if (!idMatches(c.p("brand").startsWith("[") ? "" : c.p("brand"), s[1])) continue;
            out.add(s);
        }
        return out;
    }

    private static List<Object> seriesRows(List<String[]> series) {
        List<Object> list = new ArrayList<>();
        for (String[] s : series) {
            int models = 0;
            for (String[] md : Catalog.rows(Catalog.MODELS)) if (md[1].equals(s[0])) models++;
            String[] b = Catalog.row(Catalog.BRANDS, s[1]);
            list.add(m("seriesId", s[0], "seriesName", s[2], "lowestPrice", s[6], "highestPrice", s[7], "count", models,
                    "brandId", s[1], "brandName", b[1], "series_img", Catalog.img(s[8])));
        }
        return list;
    }

    private static Object modelFilterCount(Call c) {
        int count = 0;
        for (String[] s : filterSeries(c)) for (String[] md : Catalog.rows(Catalog.MODELS)) if (md[1].equals(s[0])) count++;
        return okWith(m("count", count), "count", count);
    }

    /** Stands in for picture recognition: the same picture always gives the same series. */
    private static Object carIdentify(Call c) {
        String picture = c.p("car_image");
        if (picture.isEmpty()) throw new Fail("请拍摄车辆照片");
        String[] s = Catalog.rows(Catalog.SERIES).get(Math.abs(picture.hashCode()) % Catalog.SERIES.length);
        String[] b = Catalog.row(Catalog.BRANDS, s[1]);
        String year = "";
        for (String[] md : Catalog.rows(Catalog.MODELS)) if (md[1].equals(s[0])) year = md[2];
        return m("brand_id", s[1], "brand_name", b[1], "series_id", s[0], "series_name", s[2], "model_year", year);
    }

    private static Object useCost(Call c) {
        String[] md = Catalog.row(Catalog.MODELS, c.p("model"));
        if (md == null) return raw(m("status", false, "error", "车型不存在"));
        double price = Double.parseDouble(md[4]) * 10000;
        double mile = c.d("mile", 2);
        return raw(m("cost_tax", 450.0, "dep_charge_cost", Math.round(price * 0.12 / 12), "insurance_cost", Math.round(price * 0.04 / 12),
                "maintenance_cost", Math.round(80 + mile * 40), "oil_cost", Math.round(1000 * 0.08 * 7.5), "desc", "按每月行驶1000公里估算"));
    }

    private static Object newPriceTrend(Call c) {
        String[] md = Catalog.row(Catalog.MODELS, c.p("model"));
        double price = md == null ? 15 : Double.parseDouble(md[4]);
        List<Object> trends = new ArrayList<>();
        java.util.Calendar cal = java.util.Calendar.getInstance();
        cal.add(java.util.Calendar.MONTH, -11);
        for (int i = 0; i < 12; i++) {
            trends.add(m("trend_date", String.format("%d-%02d", cal.get(java.util.Calendar.YEAR), cal.get(java.util.Calendar.MONTH) + 1),
                    "price", String.format("%.2f", price * (1 - 0.004 * i))));
            cal.add(java.util.Calendar.MONTH, 1);
        }
        return raw(m("last_month", String.format("%.2f", price * 0.996), "last_year", String.format("%.2f", price), "trends", trends));
    }

    private static Object recommendSeries(Call c) {
        String[] md = Catalog.row(Catalog.MODELS, c.p("model"));
        double price = md == null ? 15 : Double.parseDouble(md[4]);
        List<Object> list = new ArrayList<>();
        for (String[] s : Catalog.rows(Catalog.SERIES)) {
            if (md != null && s[0].equals(md[1])) continue;
            if (Math.abs(Double.parseDouble(s[6]) - price) <= price * 0.5) {
                list.add(m("seriesId", s[0], "seriesName", s[2], "picUrl", Catalog.img(s[8]), "price", s[6] + "-" + s[7] + "万"));
            }
        }
        return m("list", list);
    }

    private static List<Object> rank(Call c, boolean brands) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (Map<String, Object> car : Catalog.cars()) {
            if (!c.p("prov_id").isEmpty() && !c.p("prov_id").equals("0") && !c.p("prov_id").equals(car.get("prov"))) continue;
            counts.merge((String) car.get(brands ? "brand_id" : "series_id"), 1, Integer::sum);
        }
        List<Object> list = new ArrayList<>();
        counts.entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue()).limit(c.i("rank_length", 10)).forEach(e -> {
            String[] s = brands ? null : Catalog.row(Catalog.SERIES, e.getKey());
            String[] b = Catalog.row(Catalog.BRANDS, brands ? e.getKey() : s[1]);
            list.add(m("brand_id", b[0], "brand_name", b[1], "series_id", s == null ? "" : s[0], "series_name", s == null ? "" : s[2],
                    "count", e.getValue(), "sale_count", e.getValue(), "rate", String.format("%.1f%%", 100.0 * e.getValue() / Catalog.CARS.length)));
        });
        return list;
    }

    /** The rank page: cars on sale in the province, its brands by cars on sale, and the series levels to rank by. */
    private static Object rankSummary(Call c) {
        List<Object> brands = new ArrayList<>();
        for (Object o : rank(c, true)) {
            Map<?, ?> r = (Map<?, ?>) o;
            brands.add(m("brand_id", r.get("brand_id"), "brand_name", r.get("brand_name"), "car_count", r.get("count")));
        }
        int total = 0;
        for (Map<String, Object> car : Catalog.cars()) if (c.p("prov_id", "0").equals("0") || c.p("prov_id").equals(car.get("prov"))) total++;
        List<Object> levels = new ArrayList<>();
        for (Object l : levels()) levels.add(m("name", ((Map<?, ?>) l).get("name")));
        // The data set keeps no failure records nor earlier counts: no failure rank, no growth.
        return raw(m("total_sale_car_count", total, "relative_increased_rate", 0, "brand_hot_sale_rank", brands,
                "series_failure_rate_rank", list(), "price_residual_series_levels", levels, "fuel_series_levels", levels));
    }

    private static Object dealers(Call c) {
        List<Object> list = new ArrayList<>();
        for (String[] d : Catalog.rows(Catalog.DEALERS)) {
            if (!c.p("city_id").isEmpty() && !c.p("city_id").equals("0") && !c.p("city_id").equals(d[2])) continue;
            list.add(Catalog.dealer(d));
        }
        return page(list, c.i("page", 1), PAGE);
    }
}
