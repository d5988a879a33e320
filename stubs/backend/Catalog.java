/*
 * The stand-in server's data set (part of the backend stand-in, see StandInServer): a few
 * provinces and cities (the ids of the app's own city list), brands, series, models, cars for
 * sale, topics, videos, dealers, goods and coupons, as compact rows, and the shapes the app's
 * models read them in. Prices are in 万元, mileage in 万公里.
 */
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.StandInServer.list;
import static backend.StandInServer.m;

final class Catalog {
    private Catalog() {
    }

    /** prov_id|name|initial|city_id:name:initial:plate prefix,... */
    static final String[] PROVINCES = {
            "1|北京|B|1:北京:B:京A", "2|上海|S|2:上海:S:沪A", "3|天津|T|3:天津:T:津A", "4|重庆|C|4:重庆:C:渝A",
            "5|广东|G|5:广州:G:粤A,6:深圳:S:粤B,7:珠海:Z:粤C,8:佛山:F:粤E,9:东莞:D:粤S",
            "6|江苏|J|10:南京:N:苏A,11:无锡:W:苏B,12:苏州:S:苏E,13:常州:C:苏D",
            "7|浙江|Z|14:杭州:H:浙A,15:宁波:N:浙B,16:温州:W:浙C,17:嘉兴:J:浙F",
            "8|四川|S|18:成都:C:川A,19:绵阳:M:川B", "9|湖北|H|20:武汉:W:鄂A,21:宜昌:Y:鄂E",
            "10|河北|H|22:石家庄:S:冀A,23:唐山:T:冀B,24:保定:B:冀F", "11|山东|S|25:济南:J:鲁A,26:青岛:Q:鲁B,27:烟台:Y:鲁F",
            "12|吉林|J|28:长春:C:吉A,29:吉林:J:吉B", "13|辽宁|L|30:沈阳:S:辽A,31:大连:D:辽B",
            "14|河南|H|32:郑州:Z:豫A,33:洛阳:L:豫C", "15|陕西|S|34:西安:X:陕A"};

    /** id|name|initial|country */
    static final String[] BRANDS = {"1|奥迪|A|德系", "2|宝马|B|德系", "3|本田|B|日系", "4|大众|D|德系", "5|丰田|F|日系", "6|比亚迪|B|国产", "7|奔驰|B|德系", "8|日产|R|日系"};

    /** id|brand|name|level|maker type|fuel type|lowest|highest new price|colour of its pictures */
    static final String[] SERIES = {
            "11|1|奥迪A4L|中型车|合资|汽油|30.58|39.68|3F51B5", "12|1|奥迪Q5L|中型SUV|合资|汽油|39.68|49.18|303F9F",
            "21|2|宝马3系|中型车|合资|汽油|29.39|40.99|1976D2", "22|2|宝马X3|中型SUV|合资|汽油|39.96|48.69|0D47A1",
            "31|3|雅阁|中型车|合资|汽油|17.98|25.98|C62828", "32|3|思域|紧凑型车|合资|汽油|12.99|17.59|E53935",
            "41|4|朗逸|紧凑型车|合资|汽油|11.29|15.89|455A64", "42|4|帕萨特|中型车|合资|汽油|18.59|24.99|607D8B",
            "51|5|卡罗拉|紧凑型车|合资|汽油|10.98|15.98|EF6C00", "52|5|RAV4荣放|紧凑型SUV|合资|汽油|17.58|26.38|F57C00",
            "61|6|汉EV|中大型车|自主|纯电动|20.98|27.95|2E7D32", "62|6|宋PLUS DM-i|紧凑型SUV|自主|插电混动|15.48|18.98|388E3C"};

    /** id|series|year|short name|new price|liter|gear|min reg year|max reg year|discharge standard */
    static final String[] MODELS = {
            "111|11|2019|40 TFSI 时尚型|32.08|2.0T|自动|2019|2021|国六", "112|11|2021|45 TFSI quattro 臻选动感型|38.68|2.0T|自动|2021|2023|国六",
            "121|12|2020|40 TFSI 荣享进取型|39.68|2.0T|自动|2020|2022|国六", "211|21|2019|325Li M运动套装|34.99|2.0T|自动|2019|2021|国六",
            "221|22|2021|xDrive30i 领先型|47.39|2.0T|自动|2021|2023|国六", "311|31|2018|260TURBO 精英版|19.98|1.5T|自动|2018|2020|国五",
            "321|32|2019|220TURBO CVT劲动版|14.29|1.5T|自动|2019|2021|国六", "411|41|2018|1.5L 手动舒适版|11.29|1.5L|手动|2018|2020|国五",
            "412|41|2020|280TSI DSG豪华版|14.39|1.4T|自动|2020|2022|国六", "421|42|2019|330TSI 精英版|21.99|2.0T|自动|2019|2021|国六",
            "511|51|2019|1.2T S-CVT GL先锋版|12.18|1.2T|自动|2019|2021|国六", "521|52|2020|2.0L CVT两驱风尚版|17.58|2.0L|自动|2020|2022|国六",
            "611|61|2020|标准续航版豪华型|22.98|0|自动|2020|2022|国六", "621|62|2021|DM-i 51KM 旗舰型|15.48|1.5L|自动|2021|2023|国六"};

    /** id|model|city|price|mileage|registered|colour|seller type (1 个人, 2 商家)|days since posted|dealer */
    static final String[] CARS = {
            "1001|111|10|21.80|3.2|2019-08|白色|2|3|501", "1002|311|10|12.50|6.8|2018-05|黑色|1|1|0",
            "1003|412|10|9.60|2.1|2020-10|银色|2|6|501", "1004|621|10|14.20|0.8|2021-09|蓝色|1|2|0",
            "1005|211|2|23.90|4.5|2019-04|白色|2|4|502", "1006|121|2|31.50|2.9|2020-07|黑色|2|8|502",
            "1007|511|1|8.90|3.6|2019-11|红色|1|5|0", "1008|221|1|38.80|1.7|2021-05|灰色|2|2|503",
            "1009|421|14|14.60|5.1|2019-06|黑色|1|9|0", "1010|611|14|16.80|2.4|2020-12|白色|2|1|504",
            "1011|321|5|10.20|3.8|2019-09|蓝色|1|7|0", "1012|521|6|16.30|2.2|2020-08|白色|2|3|505"};

    /** id|name|city|tel|address */
    static final String[] DEALERS = {
            "501|金陵优选二手车|10|025-5550101|南京市建邺区江东中路1号", "502|申城好车汇|2|021-5550102|上海市闵行区虹梅路2号",
            "503|京北二手车中心|1|010-5550103|北京市朝阳区北四环3号", "504|西湖车行|14|0571-5550104|杭州市西湖区文三路4号",
            "505|鹏城车市|6|0755-5550105|深圳市福田区深南大道5号"};

    /** uuid|category id|category|title|content|author|days ago|is video|the car for sale a video shows */
    static final String[] TOPICS = {
            "t1|1|用车|冬天热车要多久|冷启动后怠速一两分钟，低速行驶到水温正常即可。|老司机|1|0",
            "t2|1|用车|二手车过户需要哪些材料|买卖双方身份证、登记证书、行驶证、车辆购置税完税证明。|车友小王|2|0",
            "t3|2|买车|十万预算买什么二手车|朗逸、卡罗拉、思域都值得一看，重点看车况和保养记录。|精打细算|3|0",
            "t4|3|卖车|卖车前要做哪些准备|洗车、整理保养记录、备齐手续，估个价心里有数。|卖车达人|4|0",
            "v1|4|视频|三分钟看懂车况检测|视频：检测师演示漆面和骨架的检查方法。|检测师老李|1|1|1003",
            "v2|4|视频|新能源二手车怎么挑|视频：看电池健康度、充电记录和质保。|电车研究所|2|1|1010"};

    /** tel|reason|proof picture colour: users the platform's admins put on the blacklist */
    static final String[] BLACKLIST = {"13900009901|多次在车友圈发布广告帖子|FFB300"};

    /** id|name|cost (points)|stock|kind (1 实物, 2 优惠券) */
    static final String[] GOODS = {"801|车载手机支架|300|50|1", "802|洗车券|200|100|1", "803|车况查询5元券|100|999|2", "804|保温杯|500|20|1"};

    /** id|name|off (元)|business type (the order type it pays for)|valid days */
    static final String[] COUPONS = {"901|车况查询立减5元|5|7|30", "902|维保记录立减3元|3|3|30", "903|精准定价立减10元|10|2|15"};

    // ---- rows as maps --------------------------------------------------------------------------

    static String[] row(String[] rows, Object id) {
        for (String r : rows) if (r.startsWith(id + "|")) return r.split("\\|");
        return null;
    }

    static List<String[]> rows(String[] rows) {
        List<String[]> all = new ArrayList<>();
        for (String r : rows) all.add(r.split("\\|"));
        return all;
    }

    static String img(String colour) {
        return StandInServer.store.base + "/img/" + colour + ".png";
    }

    static Map<String, Object> province(String[] p) {
        List<Object> cities = new ArrayList<>();
        for (String c : p[3].split(",")) {
            String[] f = c.split(":");
            cities.add(m("city_id", Integer.parseInt(f[0]), "city_name", f[1], "initial", f[2], "all_plate_prefix", f[3]));
        }
        return m("prov_id", Integer.parseInt(p[0]), "prov_name", p[1], "initial", p[2], "city_list", cities);
    }

    /** city_id, city_name, prov_id, prov_name, initial of a city id, or null. */
    static Map<String, Object> city(int id) {
        for (String[] p : rows(PROVINCES)) {
            for (String c : p[3].split(",")) {
                String[] f = c.split(":");
                if (Integer.parseInt(f[0]) == id) {
                    return m("city_id", id, "city_name", f[1], "prov_id", Integer.parseInt(p[0]), "prov_name", p[1], "initial", f[2]);
                }
            }
        }
        return null;
    }

    static List<Map<String, Object>> cities() {
        List<Map<String, Object>> all = new ArrayList<>();
        for (String[] p : rows(PROVINCES)) {
            for (String c : p[3].split(",")) all.add(city(Integer.parseInt(c.split(":")[0])));
        }
        return all;
    }

    /** The city of an id or a name, else 南京. */
    static Map<String, Object> cityOf(String idOrName) {
        for (Map<String, Object> c : cities()) {
            if (String.valueOf(c.get("city_id")).equals(idOrName) || String.valueOf(c.get("city_name")).equals(idOrName)) return c;
        }
        return city(10);
    }

    static Map<String, Object> brand(String[] b) {
        return m("id", Integer.parseInt(b[0]), "name", b[1], "initial", b[2], "country", b[3], "logo", img("607D8B"));
    }

    static Map<String, Object> series(String[] s) {
        String[] b = row(BRANDS, s[1]);
        return m("id", Integer.parseInt(s[0]), "series_id", s[0], "name", s[2], "series_name", s[2], "brand_id", s[1],
                "brand_name", b[1], "level", s[3], "level_group_name", s[3], "maker_type", s[4], "fuel_type", s[5],
                "price_range_low", s[6], "price_range_high", s[7], "price_range", s[6] + "-" + s[7] + "万",
                "image", img(s[8]), "series_img", img(s[8]), "stop_sale", "0");
    }

    static Map<String, Object> model(String[] md) {
        String[] s = row(SERIES, md[1]);
        return m("id", Integer.parseInt(md[0]), "model_id", md[0], "name", md[2] + "款 " + md[3],
                "full_name", s[2] + " " + md[2] + "款 " + md[3], "model_name", s[2] + " " + md[2] + "款 " + md[3],
                "year", md[2], "model_year", md[2], "price", Double.parseDouble(md[4]), "liter", md[5], "gear_type", md[6],
                "min_reg_year", Integer.parseInt(md[7]), "max_reg_year", Integer.parseInt(md[8]),
                "min_make_year", Integer.parseInt(md[7]), "max_make_year", Integer.parseInt(md[8]),
                "discharge_standard", md[9], "series_id", md[1], "series_name", s[2], "brand_id", s[1]);
    }

    /** A car for sale with every member the app's car models read. */
    static Map<String, Object> car(String[] c) {
        String[] md = row(MODELS, c[1]);
        String[] s = row(SERIES, md[1]);
        String[] b = row(BRANDS, s[1]);
        Map<String, Object> city = city(Integer.parseInt(c[2]));
        String[] dealer = "0".equals(c[9]) ? null : row(DEALERS, c[9]);
        double price = Double.parseDouble(c[3]);
        double newPrice = Double.parseDouble(md[4]);
        double eval = Math.round(price * 1.04 * 100) / 100.0;
        String title = s[2] + " " + md[2] + "款 " + md[3];
        int regYear = Integer.parseInt(c[5].substring(0, 4));
        String posted = Store.date(-Integer.parseInt(c[8]));
        Map<String, Object> car = new LinkedHashMap<>();
        car.putAll(m("id", c[0], "car_id", c[0], "model_id", c[1], "model_name", title, "title", title,
                "series_id", s[0], "series_name", s[2], "brand_id", s[1], "brand_name", b[1],
                "city", String.valueOf(city.get("city_id")), "city_name", city.get("city_name"),
                "prov", String.valueOf(city.get("prov_id")), "prov_name", city.get("prov_name"),
                "price", c[3], "eval_price", String.valueOf(eval), "model_price", md[4], "mile_age", c[4],
                "register_date", c[5], "reg_year", String.valueOf(regYear), "color", c[6],
                "seller_type", c[7], "car_source", "che300", "source", "che300", "source_name", dealer == null ? "个人车源" : dealer[1],
                "pic_url", img(s[8]), "post_time", posted, "update_time", posted, "car_status", "1",
                "vpr", String.valueOf(Math.round(price / newPrice * 100)), "level", s[3], "maker_type", s[4],
                "fuel_type", s[5], "gear_type", md[6], "liter", md[5], "discharge_standard", md[9],
                "tel", dealer == null ? "1380000" + c[0] : dealer[3], "contactor", dealer == null ? "车主" : dealer[1],
                "dealer_id", dealer == null ? "" : dealer[0], "dealer_name", dealer == null ? "" : dealer[1],
                "tag", "2".equals(c[7]) ? "商家" : "个人", "tag_bg_color", "2".equals(c[7]) ? "#1976D2" : "#43A047",
                "qa_flag", "0", "inspected", "0", "has_video", "0", "stick", false,
                "price_reduce_offset", 0, "price_reduce_rate", "0", "url", StandInServer.store.base + "/car/" + c[0] + ".html",
                "car_desc", title + "，" + c[4] + "万公里，" + c[5] + "上牌，" + c[6] + "。"));
        return car;
    }

    static List<Map<String, Object>> cars() {
        List<Map<String, Object>> all = new ArrayList<>();
        for (String[] c : rows(CARS)) all.add(car(c));
        return all;
    }

    static Map<String, Object> carById(String id) {
        String[] c = row(CARS, id);
        return c == null ? null : car(c);
    }

    static Map<String, Object> dealer(String[] d) {
        Map<String, Object> city = city(Integer.parseInt(d[2]));
        int onSale = 0;
        for (String[] c : rows(CARS)) if (c[9].equals(d[0])) onSale++;
        return m("id", d[0], "dealer_id", d[0], "name", d[1], "dealer_name", d[1], "tel", d[3], "address", d[4],
                "city_id", d[2], "city_name", city.get("city_name"), "onsale_count", String.valueOf(onSale),
                "is_certified", "1", "dealer_score", "4.8", "dealer_credit", "优", "onsale_brands", "", "is_top", "0",
                "pic_url", img("795548"), "head_img", img("795548"), "type", "2");
    }

    static Map<String, Object> goods(String[] g) {
        return m("id", g[0], "good_id", g[0], "name", g[1], "good_name", g[1], "cost", Integer.parseInt(g[2]),
                "score", Integer.parseInt(g[2]), "count", Integer.parseInt(g[3]), "type", g[4],
                "small_pic", img("8D6E63"), "pic", img("8D6E63"), "status", 1, "value", g[2] + "积分");
    }

    static final List<String> COLOURS = list("白色", "黑色", "银色", "灰色", "红色", "蓝色");
}
