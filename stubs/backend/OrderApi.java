/*
 * Stand-in backend, paid queries and their orders (see StandInServer): VIN checks and the
 * recognition that stands in for VIN and licence OCR (the same VIN or picture always gives the same
 * model), order creation for every business, order lists, status, details and deletes, and
 * payment. Payment answers unpaid: an order is paid when a coupon covers its whole price, or when a
 * test calls setPaid(orderId); a paid order gets its report at once.
 */
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.StandInServer.Call;
import backend.StandInServer.Fail;

import static backend.StandInServer.list;
import static backend.StandInServer.m;
import static backend.StandInServer.okWith;
import static backend.StandInServer.page;
import static backend.StandInServer.raw;
import static backend.StandInServer.route;

final class OrderApi {
    private OrderApi() {
    }

    /** business type|name|price (元)|status of a ready report in that business's lists */
    static final String[] BUSINESS = {"2|精准定价|19.90|2", "3|维保记录|29.90|4", "4|VIN车型识别|2.00|2", "6|出险记录|29.90|4",
            "7|车况历史|39.90|4", "8|保卖定价|9.90|2", "10|VIN人工校验|5.00|2", "22|失信被执行人|9.90|3", "25|事故车查询|19.90|3",
            "26|综合车况|49.90|3", "27|车辆信息核验|9.90|3", "28|抵押状态核验|9.90|3", "35|上门检测|199.00|3"};

    static void register() {
        route(c -> vinCheck(c, "此车架号可查询"), "accident/check_vin", "car_info/check_vin", "car_mortgage/check_vin", "util/eval/check_vin",
                "util/Eval/check_vin_support");
        route(OrderApi::vehicleSupport, "util/eval/check_vehicle_support");
        route(OrderApi::checkVinInfo, "util/vin/check_vin");
        route(OrderApi::vinDiscern, "api/inception/order_authorized/check_vin");
        route(c -> create(c, "25"), "accident/create_order");
        route(c -> create(c, "27"), "car_info/create_order");
        route(c -> create(c, "28"), "car_mortgage/create_order");
        route(OrderApi::createDishonest, "dishonest/create_order");
        route(c -> create(c, "26"), "api/inception/comp_vehicle_query/query_authorized/order_create");
        route(c -> create(c, "6"), "api/inception/order_authorized/insurance_order_create");
        route(c -> create(c, "3"), "api/inception/order_authorized/mtnc_order_create");
        route(c -> create(c, "7"), "api/inception/order_authorized/vc_history_order_create");
        route(c -> create(c, "4"), "api/inception/order_authorized/vin_order_create");
        route(c -> create(c, "10"), "api/inception/order_authorized/vin_manual_verify_order_create");
        route(c -> create(c, "2"), "api/inception/order_authorized/pricing_order_create");
        route(c -> create(c, "8"), "api/inception/order_authorized/ensure_sale_pricing_order_create");
        route(c -> create(c, "35"), "car_detection/create_order");

        route(c -> m("lists", rows(c, "25")), "accident/order_list");
        route(c -> m("lists", rows(c, "27")), "car_info/order_list");
        route(c -> m("lists", rows(c, "28")), "car_mortgage/order_list");
        route(c -> m("list", rows(c, "22")), "dishonest/order_list");
        route(c -> rows(c, "26"), "api/inception/comp_vehicle_query/query_authorized/order_list");
        route(c -> rows(c, "6"), "api/inception/order_authorized/insurance_order_list");
        route(c -> rows(c, "4"), "api/inception/order_authorized/vin_order_list");
        route(c -> rows(c, "2"), "api/inception/order_authorized/pricing_order_list");
        route(c -> reportList(c, "3"), "api/inception/maintenance_query/maintenance_query_authorized/list");
        route(c -> reportList(c, "7"), "api/inception/vehicle_history/vehicle_history_query_authorized/get_order_list");
        route(c -> m("list", rows(c, "35")), "car_detection/order_list");

        route(c -> status(order(c, c.p("order_id"))), "api/inception/order_authorized/order_status", "car_info/order_status",
                "dishonest/order_status", "car_detection/order_status");
        route(c -> row(order(c, c.p("order_id"))), "common_order/comp_vehicle_order_info", "common_order/ins_order_info",
                "common_order/mtnc_order_info", "common_order/vehicle_price_order_info", "dishonest/order_detail");
        route(OrderApi::detectionDetail, "car_detection/order_detail");
        route(c -> delete(c, "orders"), "car_info/delete", "car_mortgage/delete", "api/inception/maintenance_query/maintenance_query_authorized/delete",
                "api/inception/vehicle_history/vehicle_history_query_authorized/delete_order", "api/inception/order_authorized/delete_pricing_order");
        route(c -> delete(c, "order_ids"), "dishonest/delete");
        route(c -> delete(c, "order_id"), "common_order/delete_order", "car_detection/cancel_order");
        route(OrderApi::startQuery, "api/inception/maintenance_query/maintenance_query_authorized/start_query");

        route(OrderApi::pay, "api/inception/order_authorized/pay");
        route(c -> payment(c, false), "api/inception/order_authorized/alipay_single_order_query");
        route(c -> payment(c, true), "api/inception/order_authorized/query_order");
        route(OrderApi::isPaying, "common_order/is_paying");
        route(c -> {
            Map<String, Object> o = order(c, c.p("order_id"));
            return m("series_name", o.get("series_name"), "vin", o.get("vin"), "tips", "", "logo", Catalog.img("FF7043"), "price", o.get("price"));
        }, "common_order/channel_price");
        route(c -> m("prompt", m("title", "", "content", "", "confirm", ""), "price_desc", "应付金额", "price", price(c.p("business_type", c.p("order_type", "3"))),
                "bottom_tip", "支付后可在“我的订单”中查看报告", "channel_status", "1", "channel_id", c.p("channel_id")), "util/User_authorized/pay_info");
        route(c -> {
            // A booking not yet ordered asks for the price alone.
            if (c.p("order_id").isEmpty()) return m("price", price("35"));
            Map<String, Object> o = order(c, c.p("order_id"));
            return m("order_info", m("brand_id", o.get("brand_id"), "series_id", o.get("series_id"), "series_name", o.get("series_name"),
                    "brand_name", o.get("brand_name"), "contact_tel", o.get("contact_tel"), "contact_address", o.get("contact_address"),
                    "contact_short_address", o.get("contact_short_address"), "contactor", o.get("contactor"),
                    "latitude", o.get("latitude"), "longitude", o.get("longitude"), "city_id", o.get("city_id")), "price", o.get("price"));
        }, "car_detection/pay_info");
        route(c -> m("raise_price_msg", "", "special_brand_dialog", "", "special_brand_top", "", "special_channel_price", "", "special_channel_info", ""), "business/info");
        route(c -> m("order_price", price(c.p("order_type", "3")), "price", price(c.p("order_type", "3"))), "util/Eval/order_price");

        route(c -> m("types", list(m("id", "1", "name", "小型汽车"), m("id", "2", "name", "大型汽车"))), "car_info/configs");
        route(c -> m("car_type", list(m("id", "1", "name", "小型汽车"), m("id", "2", "name", "大型汽车")),
                "mortgage_status", list(m("id", "1", "name", "已抵押"), m("id", "0", "name", "未抵押")), "show", true), "car_mortgage/configs");
        route(OrderApi::licenseCar, "util/ai/license_car");
        route(OrderApi::drivingLicense, "util/service/license");
        route(OrderApi::drivingLicense, "util/license/license_recognize", "api/drivelicense/upload_check");
        route(OrderApi::idCard, "api/ai/id");
        route(c -> m("domain", StandInServer.store.base + "/files/", "pic", c.p("pic_url")), "util/ai/log_vin_pic");
        route(c -> m("isShow_share", true, "bubbleMsg", "分享后免费识别一次", "model_recog_share_free", m("key", "link", "data", m("text", "VIN码识别车型，输入车架号，秒知车型配置")),
                "share_title", "VIN码识别车型", "share_sub_title", "输入车架号，秒知车型配置"), "util/user/vin_share_info");
        route(c -> {
            StandInServer.store.inbox.add(m("vin_share", c.p("tel")));
            return m();
        }, "util/user_authorized/log_vin_share");
        route(OrderApi::recognizeDetail, "api/inception/order_authorized/vin_recognize_detail");
        route(OrderApi::determineModel, "api/inception/order_authorized/vin_determine_model");
        route(c -> {
            Map<String, Object> o = order(c, c.p("order_id"));
            o.remove("model_id");
            return okWith(m(), "msg", "已清除");
        }, "api/inception/order_authorized/clear_vin_model");
        route(OrderApi::modelDiff, "util/vin/model_diff_config");
        route(c -> {
            StandInServer.store.inbox.add(m("vin_collection", c.params.toString()));
            return m();
        }, "api/util/vin_collection");
        route(OrderApi::correctReport, "car_vin_correct_authorized/report");
        route(c -> m("sign", Integer.toHexString((c.p("order_id") + c.p("tel")).hashCode())), "maintenance_query/sign/do_sign");
        route(OrderApi::illegal, "util/illegal_query_authorized");
        route(c -> {
            Map<String, Object> provinces = new LinkedHashMap<>();
            for (String[] p : Catalog.rows(Catalog.PROVINCES)) {
                List<Object> cities = new ArrayList<>();
                for (String city : p[3].split(",")) {
                    String[] f = city.split(":");
                    cities.add(m("name", f[1], "carorg", "gov" + f[0], "engineno", 6, "frameno", 6, "lsnum", f[3].substring(1), "lsprefix", f[3].substring(0, 1)));
                }
                provinces.put(p[1], cities);
            }
            return raw(m("status", true, "provinces", provinces));
        }, "util/illegal_query_authorized/get_all_carorg");
        route(OrderApi::correctSubmit, "car_vin_correct_authorized/submit");
    }

    /**
     * For a test's own use (StandInServer.setPaid), as the payment provider would report it: the user's next payment
     * of the order goes through, and the order is paid when that trade is made (the payment stand-in never pays).
     */
    static void setPaid(String orderId) {
        synchronized (StandInServer.store) {
            Map<String, Object> o = StandInServer.store.orders.get(orderId);
            if (o != null) o.put("provider_paid", true);
        }
    }

    static String[] business(String type) {
        String[] b = Catalog.row(BUSINESS, type);
        if (b == null) throw new Fail("业务类型不存在");
        return b;
    }

    static String price(String type) {
        String[] b = Catalog.row(BUSINESS, type);
        return b == null ? "0" : b[2];
    }

    // ---- VIN ---------------------------------------------------------------------------------------

    static String vin(Call c) {
        String vin = c.p("vin").replace(" ", "").toUpperCase();
        if (!vin.matches("[A-HJ-NPR-Z0-9]{17}")) throw new Fail("请输入正确的17位车架号");
        return vin;
    }

    /** The model a VIN stands for (a stand-in for VIN decoding: the same VIN, the same model). */
    static String[] modelOfVin(String vin) {
        return Catalog.rows(Catalog.MODELS).get(Math.abs(vin.hashCode()) % Catalog.MODELS.length);
    }

    /** ID cards read from the posted pictures (a stand-in for OCR): one uploaded here is read, the same picture giving the same holder; any other is not. */
    private static Object idCard(Call c) {
        List<Object> rows = new ArrayList<>();
        java.util.regex.Matcher pic = java.util.regex.Pattern.compile("\"pic_url\":\"([^\"]*)\"").matcher(c.p("audits"));
        while (pic.find()) {
            String url = pic.group(1).replace("\\/", "/");
            boolean uploaded;
            synchronized (UserApi.FILES) {
                uploaded = UserApi.FILES.keySet().stream().anyMatch(key -> url.endsWith("/" + key));
            }
            if (!uploaded) {
                rows.add(m("status", false));
                continue;
            }
            long h = Math.abs((long) url.hashCode());
            String id = String.format("320102%04d%02d%02d%03d", 1960 + h % 40, 1 + h / 40 % 12, 1 + h / 480 % 28, h / 13440 % 1000);
            int sum = 0;
            for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * new int[]{7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2}[i];
            rows.add(m("status", true, "name", new String[]{"张伟", "王芳", "李娜", "刘洋"}[(int) (h % 4)], "id_no", id + "10X98765432".charAt(sum % 11)));
        }
        return rows;
    }

    /** A VIN read from a picture (a stand-in for OCR: the same picture, the same VIN). */
    static String vinOfPicture(String picture) {
        String chars = "ABCDEFGHJKLMNPRSTUVWXYZ0123456789";
        StringBuilder vin = new StringBuilder("LSV");
        long h = Math.abs((long) picture.hashCode()) + 7;
        while (vin.length() < 17) {
            vin.append(chars.charAt((int) (h % chars.length())));
            h = h * 31 + 17;
            h = Math.abs(h);
        }
        return vin.toString();
    }

    private static Map<String, Object> vinModel(String vin) {
        return modelMap(modelOfVin(vin));
    }

    private static Map<String, Object> modelMap(String[] md) {
        Map<String, Object> model = Catalog.model(md);
        String[] s = Catalog.row(Catalog.SERIES, md[1]);
        return m("brand_id", model.get("brand_id"), "brand_name", Catalog.row(Catalog.BRANDS, s[1])[1], "series_id", md[1],
                "series_name", s[2], "model_id", md[0], "model_name", model.get("model_name"), "model_price", Double.parseDouble(md[4]),
                "model_year", md[2], "min_reg_year", Integer.parseInt(md[7]), "max_reg_year", Integer.parseInt(md[8]),
                "min_make_year", Integer.parseInt(md[7]), "max_make_year", Integer.parseInt(md[8]), "discharge_standard", md[9],
                "market_date", md[2] + "-01", "stop_make_year", "", "gear_type", md[6], "liter", md[5], "fuel_type", s[5]);
    }

    private static Object vinCheck(Call c, String msg) {
        String vin = vin(c);
        Map<String, Object> model = vinModel(vin);
        return okWith(model, "msg", msg, "series_name", model.get("series_name"), "brand_id", model.get("brand_id"),
                "series_id", model.get("series_id"), "need_engine_no", false);
    }

    private static Object vehicleSupport(Call c) {
        Map<String, Object> model = vinModel(vin(c));
        return m("series_name", model.get("series_name"), "brand_id", Integer.parseInt((String) model.get("brand_id")),
                "series_id", Integer.parseInt((String) model.get("series_id")));
    }

    private static Object checkVinInfo(Call c) {
        Map<String, Object> model = vinModel(vin(c));
        return okWith(m("basic_info", m("need_license_pic", false, "brand_id", model.get("brand_id"), "series_id", model.get("series_id"),
                        "brand_name", model.get("brand_name"), "series_name", model.get("series_name")),
                "required", list(m("title", "车架号", "status", "1", "desc", "17位VIN码", "type", "vin"))), "msg", "此车架号可查询");
    }

    private static Object vinDiscern(Call c) {
        String vin = vin(c);
        Map<String, Object> old = null;
        Store.User u = c.user();
        if (u != null) for (Map<String, Object> o : StandInServer.store.ordersOf(u, "4")) if (vin.equals(o.get("vin"))) old = o;
        return m("order_id", old == null ? "" : old.get("order_id"), "vin", vin, "price", price("4"),
                "status", old == null ? "0" : old.get("status"), "info", vinModel(vin));
    }

    private static Object licenseCar(Call c) {
        String pic = c.p("pic");
        if (pic.isEmpty()) throw new Fail("请上传行驶证照片");
        String vin = vinOfPicture(pic);
        return okWith(m("vin", vin, "plate_num", "苏A" + vin.substring(12), "engine_num", vin.substring(9, 15),
                "uploadTaskId", "t" + Math.abs(pic.hashCode()), "carType", m("id", "1", "name", "小型汽车")), "msg", "识别成功");
    }

    private static Object drivingLicense(Call c) {
        String pic = c.p("pic", c.p("license_pic", c.params.toString()));
        String vin = vinOfPicture(pic);
        Map<String, Object> model = vinModel(vin);
        Map<String, Object> city = Catalog.cityOf(c.p("city", "10"));
        return m("vin", vin, "engine_num", vin.substring(9, 15), "plate_num", "苏A" + vin.substring(12),
                "register_date", model.get("min_reg_year") + "-06-01", "default_mile", c.p("default_mile", "3"),
                "model_info", model, "city_info", city, "license_pic", pic, "car_no", "苏A" + vin.substring(12), "engine_no", vin.substring(9, 15));
    }

    private static List<Object> modelRows(String modelId) {
        List<Object> list = new ArrayList<>();
        String[] md = Catalog.row(Catalog.MODELS, modelId);
        for (String[] other : Catalog.rows(Catalog.MODELS)) {
            if (md == null || other[1].equals(md[1])) {
                Map<String, Object> model = Catalog.model(other);
                list.add(m("model_id", other[0], "model_name", model.get("model_name"), "accuracy", 100, "brand_id", Integer.parseInt((String) model.get("brand_id")),
                        "brand_name", Catalog.row(Catalog.BRANDS, model.get("brand_id"))[1], "series_id", other[1], "series_name", model.get("series_name"),
                        "discharge_standard", other[9], "engine", other[5], "fuel_type", Catalog.row(Catalog.SERIES, other[1])[5],
                        "gear_type", other[6], "liter", other[5], "model_price", other[4], "model_year", other[2], "color", "", "car_struct", "三厢",
                        "pic", Catalog.img("90A4AE"), "net_pic", list(m("title", "外观", "type", 1, "url", Catalog.img("90A4AE"), "url_thumb", Catalog.img("90A4AE")))));
            }
        }
        return list;
    }

    /** The configurations that tell the asked models (comma-separated ids) apart. */
    private static Object modelDiff(Call c) {
        List<Object> models = new ArrayList<>();
        for (String id : c.p("modelId").split(",")) {
            String[] md = Catalog.row(Catalog.MODELS, id.trim());
            if (md == null) continue;
            String[] s = Catalog.row(Catalog.SERIES, md[1]);
            models.add(m("model_id", md[0], "name", Catalog.model(md).get("model_name"), "price", md[4], "parameters", list(md[5], md[6], md[9], s[5])));
        }
        if (models.isEmpty()) throw new Fail("车型不存在");
        return m("diff_config", list("排量", "变速箱", "排放标准", "燃料类型"), "model_list", models);
    }

    private static Object recognizeDetail(Call c) {
        Map<String, Object> o = order(c, c.p("order_id"));
        if (!isPaid(o)) throw new Fail("订单未支付");
        String[] md = modelOfVin((String) o.get("vin"));
        List<Object> models = modelRows(md[0]);
        return m("vin", o.get("vin"), "accuracy_msg", "识别准确率高", "model_list", models, "verify_model_list", list(),
                "manual", false, "research", false, "manual_verify_clickable", true, "show_manual_verify", models.size() > 1,
                "verify_model_count", 0, "verify_model_ids", o.get("model_id") == null ? "" : o.get("model_id"), "detail_button", list());
    }

    private static Object determineModel(Call c) {
        Map<String, Object> o = order(c, c.p("order_id"));
        if (Catalog.row(Catalog.MODELS, c.p("model_id")) == null) throw new Fail("车型不存在");
        o.put("model_id", c.p("model_id"));
        o.put("model_name", Catalog.model(Catalog.row(Catalog.MODELS, c.p("model_id"))).get("model_name"));
        return okWith(m("model_id", c.p("model_id")), "msg", "车型已确认");
    }

    private static Object correctReport(Call c) {
        Map<String, Object> o = order(c, c.p("order_no", c.p("order_id")));
        @SuppressWarnings("unchecked") Map<String, Object> r = (Map<String, Object>) o.get("correction");
        return r != null ? r : m("vin", o.get("vin"), "content", "", "front_pic", "", "drive_licence_pic", "", "vehicle_licence_pic", "",
                "console_pic", "", "pic", list());
    }

    private static Object correctSubmit(Call c) {
        Map<String, Object> o = order(c, c.p("order_no", c.p("order_id")));
        String content = c.need("content", "纠错内容");
        o.put("correction", m("vin", c.p("vin", (String) o.get("vin")), "content", content, "front_pic", c.p("front_pic"),
                "drive_licence_pic", c.p("drive_licence_pic"), "vehicle_licence_pic", c.p("vehicle_licence_pic"), "console_pic", c.p("console_pic"),
                "pic", list(c.p("front_pic"), c.p("console_pic"))));
        return okWith(m(), "msg", "提交成功，我们会尽快核实");
    }

    /** Traffic violations of a plate (a stand-in for the traffic office: the same plate, the same record). */
    private static Object illegal(Call c) {
        c.me();
        String plate = c.p("hphm", c.p("car_number", c.p("lsnum"))).toUpperCase();
        if (plate.isEmpty()) throw new Fail("请输入车牌号");
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < Math.abs(plate.hashCode()) % 3; i++) {
            list.add(m("address", "市区主干道" + (i + 1) + "号路口", "content", i == 0 ? "违反禁止标线指示" : "机动车违反规定停放", "price", i == 0 ? "200" : "150",
                    "score", i == 0 ? "3" : "0", "time", Store.date(-30 * (i + 1)) + " 10:20:00"));
        }
        return raw(list);
    }

    // ---- orders --------------------------------------------------------------------------------

    static Map<String, Object> order(Call c, String id) {
        Store.User u = c.me();
        Map<String, Object> o = StandInServer.store.orders.get(id);
        if (o == null || !u.tel.equals(o.get("tel")) || Boolean.TRUE.equals(o.get("deleted"))) throw new Fail("订单不存在");
        return o;
    }

    static boolean isPaid(Map<String, Object> o) {
        return Boolean.TRUE.equals(o.get("paid"));
    }

    private static void markPaid(Map<String, Object> o) {
        String[] b = business((String) o.get("business_type"));
        o.put("paid", true);
        o.put("status", b[3]);
        o.put("report_url", StandInServer.store.base + "/h5pages/report/" + o.get("order_id"));
        o.put("update_time", Store.now());
        Store.User u = StandInServer.store.users.get(o.get("tel"));
        if (u != null) u.message("order", b[1] + "报告已出", o.get("title") + "的" + b[1] + "报告已生成，点击查看。");
    }

    /** A new order of a business, from what the app posted (a VIN, the car, the person). */
    static Object create(Call c, String type) {
        Store.User u = c.me();
        String[] b = business(type);
        Map<String, Object> o = new LinkedHashMap<>();
        String vin = c.p("vin").replace(" ", "").toUpperCase();
        boolean needsVin = list("3", "4", "6", "7", "25", "26", "27", "28").contains(type);
        if (needsVin || !vin.isEmpty()) vin = vin(c);
        Map<String, Object> model = vin.isEmpty() ? null : vinModel(vin);
        String[] md = Catalog.row(Catalog.MODELS, c.p("model_id", c.p("model")));
        if (md == null && c.p("params").startsWith("{")) {
            Map<?, ?> sheet = StandInServer.GSON.fromJson(c.p("params"), Map.class);
            md = Catalog.row(Catalog.MODELS, CarApi.id(sheet.get("model") != null ? sheet.get("model") : sheet.get("modelId")));
        }
        if (md != null) model = modelMap(md);
        String[] asked = Catalog.row(Catalog.SERIES, c.p("series_id"));
        String series = model != null ? (String) model.get("series_name") : c.p("series_name", asked == null ? "" : asked[2]);
        if (needsVin) {
            for (Map<String, Object> old : StandInServer.store.ordersOf(u, type)) {
                if (vin.equals(old.get("vin")) && isPaid(old)) {
                    Map<String, Object> again = row(old);
                    again.put("quered", true);
                    return okWith(again, "msg", "该车已查询过，可直接查看报告");
                }
            }
        }
        String id = StandInServer.store.next("D" + type + "-");
        o.putAll(c.params);
        o.keySet().removeAll(list("tel", "device_id", "app_channel", "version", "api_version", "app_version", "platform", "app_type",
                "prd_version", "ts", "device_crypt_sign", "sign"));
        if (model != null) o.putAll(model);
        o.putAll(m("order_id", id, "tel", u.tel, "business_type", type, "business_name", b[1], "price", b[2], "vin", vin,
                "series_name", series, "title", c.p("title", series.isEmpty() ? b[1] : series), "status", "1", "paid", false, "report_url", "",
                "create_time", Store.now(), "update_time", Store.now()));
        StandInServer.store.orders.put(id, o);
        return okWith(row(o), "msg", "下单成功");
    }

    private static Object createDishonest(Call c) {
        String name = c.need("name", "姓名");
        String idNo = c.need("id_no", "身份证号").toUpperCase();
        if (!idNo.matches("\\d{17}[\\dX]")) throw new Fail(-2, "请输入正确的18位身份证号");
        c.params.put("title", name);
        c.params.put("id_no", idNo);
        return create(c, "22");
    }

    /** An at-home inspection order as its detail screen reads it: once paid it waits for the inspector and can be cancelled. */
    private static Object detectionDetail(Call c) {
        Map<String, Object> o = order(c, c.p("order_id"));
        Map<String, Object> r = row(o);
        r.putAll(m("title", isPaid(o) ? "待上门检测" : "待支付", "brand_series", o.get("series_name"), "order_time", o.get("create_time"),
                "is_show_cancel_btn", isPaid(o) ? "1" : "0"));
        return r;
    }

    /** One order in every list's field names. */
    static Map<String, Object> row(Map<String, Object> o) {
        Map<String, Object> r = new LinkedHashMap<>(o);
        r.remove("tel");
        int status = Integer.parseInt((String) o.get("status"));
        r.putAll(m("orderId", o.get("order_id"), "engineNo", o.getOrDefault("engine_no", ""), "engine_no", o.getOrDefault("engine_no", ""),
                "carNumber", o.getOrDefault("car_number", o.getOrDefault("car_no", "")), "car_no", o.getOrDefault("car_no", o.getOrDefault("car_number", "")),
                "seriesName", o.get("series_name"), "reportUrl", o.get("report_url"), "updateTime", o.get("update_time"),
                "failed_reason", "", "failedReason", "", "failed_type", 0, "requery_status", "0", "expired", "0", "expired_tips", "",
                "isExpired", false, "is_expired", 0, "quered", false, "model_name", o.getOrDefault("model_name", o.get("series_name")),
                "stroke_color", isPaid(o) ? "#1E88E5" : "#FF6600", "solid_color", "#FFFFFF", "product_name", o.get("business_name"),
                "product_desc", o.get("title"), "alipay_callback", "", "id_no", o.getOrDefault("id_no", ""), "name", o.getOrDefault("name", ""),
                "params", o.getOrDefault("params", ""), "order_status", o.get("status"), "order_status_name", isPaid(o) ? "已完成" : "待支付",
                "appoint_tips", "", "refund_tips", "", "data", vinModelOrEmpty(o), "license_plate", o.getOrDefault("car_no", o.getOrDefault("car_number", "")),
                "sub_title", o.get("business_name"), "brand_series", o.getOrDefault("brand_name", "") + " " + o.get("series_name"),
                "order_time", o.get("create_time"), "pay_time", isPaid(o) ? o.get("update_time") : "", "is_show_cancel_btn", isPaid(o) ? "1" : "0"));
        r.put("status", status);
        return r;
    }

    private static Object vinModelOrEmpty(Map<String, Object> o) {
        String vin = (String) o.get("vin");
        return vin == null || vin.isEmpty() ? m() : vinModel(vin);
    }

    private static List<Object> rows(Call c, String type) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> o : StandInServer.store.ordersOf(c.me(), type)) {
            Map<String, Object> r = row(o);
            if (list("2", "3", "4", "7").contains(type)) r.put("status", String.valueOf(r.get("status")));
            list.add(r);
        }
        return page(list, c.i("page", 1), c.i("page_size", 20));
    }

    /** Lists read at the top level: {lists, query_time_msg}. */
    /** Report orders; each row's type tells a query by VIN ("1") from one by model ("2", no VIN). */
    @SuppressWarnings("unchecked")
    private static Object reportList(Call c, String type) {
        List<Object> rows = rows(c, type);
        for (Object r : rows) ((Map<String, Object>) r).putIfAbsent("type", "".equals(((Map<String, Object>) r).get("vin")) ? "2" : "1");
        return okWith(m("lists", rows), "lists", rows, "query_time_msg", rows.isEmpty() ? "" : "报告生成后会通知你");
    }

    private static Object status(Map<String, Object> o) {
        return m("status", o.get("status"), "report_url", o.get("report_url"), "requery_status", "0", "failed_reason", "",
                "order_status", o.get("status"), "order_id", o.get("order_id"));
    }

    private static Object delete(Call c, String param) {
        Store.User u = c.me();
        int n = 0;
        for (String id : c.p(param).split(",")) {
            Map<String, Object> o = StandInServer.store.orders.get(id.trim());
            if (o == null || !u.tel.equals(o.get("tel"))) continue;
            o.put("deleted", true);
            n++;
        }
        if (n == 0) throw new Fail("订单不存在");
        return okWith(m("count", n), "msg", "删除成功", "success", true);
    }

    private static Object startQuery(Call c) {
        Map<String, Object> o = order(c, c.p("order", c.p("order_id")));
        if (!isPaid(o)) throw new Fail("订单未支付");
        return okWith(status(o), "msg", "报告已生成");
    }

    // ---- payment -------------------------------------------------------------------------------

    /** pay_type 2 alipay, 4 wechat, 5 a coupon alone (only when it covers the whole price). */
    private static Object pay(Call c) {
        Map<String, Object> o = order(c, c.p("order_id", c.p("order")));
        if (isPaid(o)) throw new Fail("订单已支付");
        double due = Double.parseDouble((String) o.get("price"));
        Map<String, Object> coupon = null;
        if (!c.p("coupon_id").isEmpty()) {
            for (Map<String, Object> cp : c.me().coupons) if (cp.get("coupon_id").equals(c.p("coupon_id")) && "1".equals(cp.get("status"))) coupon = cp;
            if (coupon == null) throw new Fail("优惠券不可用");
            due = Math.max(0, due - Double.parseDouble((String) coupon.get("minus_price")));
        }
        String tradeNo = StandInServer.store.next("T");
        StandInServer.store.payments.put(tradeNo, m("order_id", o.get("order_id"), "pay_type", c.p("pay_type"), "amount", due,
                "coupon_id", coupon == null ? "" : coupon.get("coupon_id")));
        if ("5".equals(c.p("pay_type"))) {
            if (due > 0) throw new Fail("优惠券不足以抵扣订单金额，请选择支付方式");
            coupon.put("status", "2");
            markPaid(o);
        } else if (o.remove("provider_paid") != null) {
            markPaid(o);
        }
        String amount = String.format("%.2f", due);
        // The WeChat Pay fields here are fixed strings, and the prepay id is only this server's
        // trade number. For a real WeChat Pay app payment, appid and partnerid come from the
        // merchant account, prepayid comes from a prepay order made with WeChat Pay, and sign is a
        // signature computed over the other fields.
        return m("channel_status", "1", "out_trade_no", tradeNo, "order_number", tradeNo, "id", o.get("order_id"), "amount", amount,
                "product_name", o.get("business_name"), "product_desc", o.get("title"), "content", o.get("business_name"), "active", "1",
                "base_fee", o.get("price"), "discount", coupon == null ? "0" : coupon.get("minus_price"), "create_time", Store.now(),
                "alipay_callback", StandInServer.store.base + "/pay/notify", "appid", "standin", "partnerid", "standin", "prepayid", tradeNo,
                "noncestr", tradeNo, "timestamp", String.valueOf(Store.millis() / 1000), "package", "Sign=WXPay", "sign", "standin");
    }

    /** Paid only when the order was paid: trade_state SUCCESS or NOTPAY. */
    private static Object payment(Call c, boolean wechat) {
        Map<String, Object> p = StandInServer.store.payments.get(c.p("out_trade_no"));
        if (p == null) throw new Fail("支付单不存在");
        Map<String, Object> o = order(c, (String) p.get("order_id"));
        boolean paid = isPaid(o);
        if (!wechat && !paid) throw new Fail("未支付");
        return m("trade_state", paid ? "SUCCESS" : "NOTPAY", "order_id", o.get("order_id"), "out_trade_no", c.p("out_trade_no"));
    }

    private static Object isPaying(Call c) {
        Map<String, Object> o = StandInServer.store.orders.get(c.p("order_id"));
        Store.User u = c.me();
        if (o == null || !u.tel.equals(o.get("tel"))) return m("is_paying", 3);
        if (Boolean.TRUE.equals(o.get("deleted"))) return m("is_paying", 3);
        return m("is_paying", isPaid(o) ? 2 : 1, "report_url", o.get("report_url"), "order_pay_info", m("business_type", o.get("business_type"),
                "model_name", o.getOrDefault("model_name", ""), "order_id", o.get("order_id"), "params", o.getOrDefault("params", ""),
                "price", o.get("price"), "vin", o.get("vin"), "zhuge_key", "", "zhuge_value", "", "series_id", o.getOrDefault("series_id", ""),
                "brand_id", o.getOrDefault("brand_id", "")));
    }
}
