/*
 * Converts server JSON into the app's model objects through independent, stateless static methods.
 * The methods that take a String parse it themselves; the others take an already parsed JSONObject
 * or JSONArray. Keys read with get or getString are required and throw JSONException when missing,
 * while opt reads fall back to defaults. Only convertLimitCityInfo catches its own errors. Two
 * methods store a city as the ID that Data.getCityID returns for the city name, not as the name
 * itself.
 */
package com.caltevio.data;

import com.caltevio.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataUtil {
    /**
     * Walks the "initial" label array in order and, for each label, the city array under that key
     * in "group", tagging every CityInfo with its label. For example, initial ["A","B"] with group
     * {"A":[a1],"B":[b1,b2]} yields a1, b1, b2 with initials A, B, B.
     */
    public static List<CityInfo> convertLimitCityInfo(JSONObject jb) throws JSONException {
        List<CityInfo> list = new ArrayList();
        // This read sits outside the try, so a missing or non-array "initial" reaches the caller
        // as a JSONException.
        JSONArray labelArray = jb.getJSONArray("initial");
        try {
            JSONObject labelObject = jb.getJSONObject("group");
            for (int j = 0; j < labelArray.length(); j++) {
                String label = labelArray.getString(j);
                JSONArray array = labelObject.getJSONArray(label);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject cityObject = array.getJSONObject(i);
                    CityInfo info = new CityInfo();
                    info.setCityName(cityObject.getString("name"));
                    info.setId(cityObject.getInt("id"));
                    info.setInitial(label);
                    info.setProvinceId(cityObject.getInt("prov"));
                    list.add(info);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Parses the whole string as a JSON array of brand objects. A missing "brand" or "title" in
     * any element throws, and no partial list is returned.
     */
    public static List<BrandInfo> convertHotBrandToJava(String jb) throws JSONException {
        List<BrandInfo> list = new ArrayList();
        JSONArray array = new JSONArray(jb);
        for (int i = 0; i < array.length(); i++) {
            JSONObject jsonObject = array.getJSONObject(i);
            BrandInfo info = new BrandInfo();
            info.setId(jsonObject.getInt("brand"));
            info.setName(jsonObject.getString("title"));
            list.add(info);
        }
        return list;
    }

    /**
     * Builds series entries grouped under the names listed in "keys", visiting the groups in that
     * array's order rather than the data object's own key order.
     */
    public static List<SeriesInfo> convertCarsForBrandToJava(String jb) throws Exception {
        List<SeriesInfo> list = new ArrayList();
        JSONObject object = new JSONObject(jb);
        // getString returns the value's text even when the value is an object, which is why the
        // text is parsed again below. The literal text "[]" means there are no series and gives an
        // empty list.
        String d = object.getString("data");
        if (!d.equals("[]")) {
            JSONObject dataObject = new JSONObject(d);
            // "keys" is read from the outer object, not from the data object.
            JSONArray keys = object.getJSONArray("keys");
            for (int i = 0; i < keys.length(); i++) {
                String key = keys.getString(i);
                JSONArray array = dataObject.getJSONArray(key);
                int size = array.length();
                for (int j = 0; j < size; j++) {
                    SeriesInfo info = new SeriesInfo();
                    // The cast requires every element of a group to be a JSON object.
                    JSONObject object1 = (JSONObject) array.opt(j);
                    info.setSeriesGroupName(key);
                    info.setId(object1.getInt("id"));
                    info.setName(object1.getString("name"));
                    // The price range, image and stop_sale fields are optional and become "" when
                    // absent.
                    info.setLowestPrice(object1.optString("price_range_low"));
                    info.setHighestPrice(object1.optString("price_range_high"));
                    info.setImage(object1.optString("image"));
                    info.setStop_sale(object1.optString("stop_sale"));
                    list.add(info);
                }
            }
        }
        return list;
    }

    /**
     * Returns model rows grouped by year keys, plus a map from each gear type to its list of
     * engine sizes. Both come from sibling sections of the same top-level object.
     */
    public static ModelListInfo convertCarsDetailsToJava(String jb) throws Exception {
        JSONObject object = new JSONObject(jb);
        ModelListInfo modelListInfo = new ModelListInfo();
        ArrayList<ModelInfo> mDatas = new ArrayList();
        JSONObject object1 = object.getJSONObject("data");
        JSONArray keys = object.getJSONArray("keys");
        for (int i = 0; i < keys.length(); i++) {
            String key = keys.getString(i);
            JSONArray array = object1.getJSONArray(key);
            for (int j = 0; j < array.length(); j++) {
                JSONObject jsonObject = array.getJSONObject(j);
                ModelInfo info = new ModelInfo();
                // The group key is stored as the model's year.
                info.setYear(key);
                info.setId(jsonObject.getInt("id"));
                info.setSimpleName(jsonObject.getString("name"));
                info.setName(jsonObject.getString("full_name"));
                // optDouble yields NaN and optInt yields 0 when the key is absent. So the price
                // and the minimum years may be missing, but the maximum years are required.
                info.setPrice(jsonObject.optDouble("price"));
                info.setLiter(jsonObject.getString("liter"));
                info.setGearType(jsonObject.getString("gear_type"));
                info.setMinRegYear(jsonObject.optInt("min_reg_year"));
                info.setMaxRegYear(jsonObject.getInt("max_reg_year"));
                info.setMin_make_year(jsonObject.optInt("min_make_year"));
                info.setMax_make_Year(jsonObject.getInt("max_make_year"));
                mDatas.add(info);
            }
        }
        JSONObject liters = object.getJSONObject("liters");
        JSONArray geats = object.getJSONArray("gears");
        Map<String, List<String>> litersMap = new HashMap();
        // Only gears listed in "gears" are read. For example, gears ["AT"] with liters
        // {"AT":["1.5","2.0"],"MT":["1.6"]} gives {"AT":["1.5","2.0"]}, and a listed gear missing
        // from "liters" throws.
        for (int k = 0; k < geats.length(); k++) {
            String key = geats.getString(k);
            JSONArray items = liters.getJSONArray(key);
            List<String> itemList = new ArrayList();
            for (int l = 0; l < items.length(); l++) {
                itemList.add(items.getString(l));
            }
            litersMap.put(key, itemList);
        }
        modelListInfo.setModelInfos(mDatas);
        modelListInfo.setGearMap(litersMap);
        return modelListInfo;
    }

    /**
     * Maps a favourite-car record. The city is stored as the text of the ID that Data.getCityID
     * returns for "city_name", not as the name.
     */
    public static CarInfo getFavoriteInfoFromJson(JSONObject jb) throws JSONException {
        CarInfo info = new CarInfo();
        info.setCarID(jb.getString("id"));
        info.setCarBrandID(jb.getString("brand"));
        info.setCarSeriesID(jb.getString("series"));
        info.setCarModelID(jb.getString("model"));
        info.setCarModelName(jb.getString("model_name"));
        info.setVpr(jb.getString("vpr"));
        info.setCarPrice(jb.getString("price"));
        info.setPicURL(jb.getString("pic_url"));
        info.setMiles(jb.getString("mile"));
        info.setRegisterDate(jb.getString("reg_date"));
        info.setCarCity(String.valueOf(Data.getCityID(jb.getString("city_name"))));
        info.setTitle(jb.getString("title"));
        info.setSellerType(jb.getInt("seller_type"));
        info.setQa(jb.optInt("qa_flag"));
        info.setInspected(jb.getInt("inspected"));
        info.setTag(jb.getString("tag"));
        info.setTagColor(jb.getString("tag_bg_color"));
        info.setUpdateTime(jb.getString("update_date"));
        info.setCarStatus(jb.getString("car_status"));
        info.setEvalPrice(jb.getString("eval_price"));
        // opt returns null when the key is absent, which leaves comments unset. A JSON null prints
        // as "null" and is stored as "", and so is a literal "null" string.
        if (jb.opt("comments") != null) {
            if (jb.opt("comments").toString().equals("null")) {
                info.setComments("");
            } else {
                info.setComments(jb.getString("comments"));
            }
        }
        // These three fields are optional and default to "".
        info.setPostTime(jb.optString("post_time"));
        info.setPrice_reduce_offset(jb.optString("price_reduce_offset"));
        info.setSource_name(jb.optString("source_name"));
        return info;
    }

    /**
     * Maps a subscription record. Most fields are required; the colour, source, fuel, drive, maker
     * and seat fields are optional and default to "".
     */
    public static SubscribeInfo getSubscribeInfoFromJson(JSONObject jb) throws JSONException {
        SubscribeInfo info = new SubscribeInfo();
        info.setSubKey(jb.getString("sub_key"));
        info.setBrandId(jb.getString("brand_id"));
        info.setSeriesId(jb.getString("series_id"));
        info.setModelId(jb.getString("model_id"));
        info.setCarPrice(jb.getString("car_price"));
        info.setCarAge(jb.getString("car_age"));
        info.setCarLiter(jb.getString("car_liter"));
        info.setProvId(jb.getString("prov_id"));
        info.setCityId(jb.getString("city_id"));
        info.setSellerType(jb.getString("seller_type"));
        info.setGearType(jb.getString("gear_type"));
        info.setEngineType(jb.getString("engine_type"));
        info.setStandard(jb.getString("ds"));
        info.setLevel(jb.getString("level"));
        info.setCarMile(jb.getString("car_mile"));
        // Only exactly 1 counts as new; 0 or any other integer gives false, and a value that is
        // not numeric throws.
        if (jb.getInt("has_new") == 1) {
            info.setHasNew(true);
        } else {
            info.setHasNew(false);
        }
        info.setColor_(jb.optString("color"));
        info.setSource(jb.optString("car_source"));
        info.setFuelType(jb.optString("fuel_type"));
        info.setDriveType(jb.optString("drive_type"));
        info.setMade_(jb.optString("maker_type"));
        info.setCityName(jb.getString("city_name"));
        info.setProvName(jb.getString("prov_name"));
        info.setBrandName(jb.getString("brand_name"));
        info.setSeriesName(jb.getString("series_name"));
        info.setModelName(jb.getString("model_name"));
        info.setSeatNumber(jb.optString("seat_number"));
        // Runs after every setter, so getSubscribeTitle receives the fully populated object.
        info.setTitle(StringUtils.getSubscribeTitle(info));
        return info;
    }

    /**
     * Copies twelve required string fields of a detection report; any missing key throws
     * JSONException.
     */
    public static CloudDetectionHistoryInfo getCloudDetectionHistoryInfoFromJson(JSONObject jb) throws JSONException {
        CloudDetectionHistoryInfo info = new CloudDetectionHistoryInfo();
        info.setReg_year(jb.getString("reg_year"));
        info.setReg_month(jb.getString("reg_month"));
        info.setCar_level(jb.getString("car_level"));
        info.setReport_time(jb.getString("report_time"));
        info.setModel_name(jb.getString("model_name"));
        info.setCity_name(jb.getString("city_name"));
        info.setProv_name(jb.getString("prov_name"));
        info.setImage_url(jb.getString("image_url"));
        info.setEval_price(jb.getString("eval_price"));
        info.setReport_url(jb.getString("report_url"));
        info.setIs_accident_car(jb.getString("is_accident_car"));
        info.setReport_id(jb.getString("report_id"));
        return info;
    }

    /**
     * Most fields use get(...).toString(), which accepts numbers and booleans as well as strings
     * and turns a JSON null into the text "null". The getInt calls further down need values that
     * can be read as integers.
     */
    public static CarInfo getCarInfoFromJson(JSONObject jb) throws JSONException {
        CarInfo carInfo = new CarInfo();
        carInfo.setAuditDate(jb.get("audit_date").toString());
        carInfo.setCarBrandID(jb.get("brand_id").toString());
        carInfo.setCarBrandName(jb.get("brand_name").toString());
        carInfo.setCarCity(jb.get("city").toString());
        carInfo.setCarColor(jb.get("color").toString());
        carInfo.setCarDescription(jb.get("car_desc").toString());
        carInfo.setCarDetailURL(jb.get("url").toString());
        carInfo.setCarID(jb.get("id").toString());
        carInfo.setCarLiter(jb.get("liter").toString());
        carInfo.setCarModelID(jb.get("model_id").toString());
        carInfo.setCarModelName(jb.get("model_name").toString());
        carInfo.setCarPrice(jb.get("price").toString());
        carInfo.setCarProvince(jb.get("prov").toString());
        carInfo.setCarSeriesID(jb.get("series_id").toString());
        carInfo.setCarSeriesName(jb.get("series_name").toString());
        carInfo.setContactor(jb.get("contactor").toString());
        carInfo.setDealerName(jb.get("dealer_name").toString());
        carInfo.setEvalPrice(jb.get("eval_price").toString());
        carInfo.setGearType(jb.get("gear_type").toString());
        carInfo.setMiles(jb.get("mile_age").toString());
        carInfo.setModelPrice(jb.get("model_price").toString());
        carInfo.setNextYearPrice(jb.get("next_year_eval_price").toString());
        carInfo.setPicURL(jb.get("pic_url").toString());
        carInfo.setPostTime(jb.get("post_time").toString());
        carInfo.setRegisterDate(jb.get("register_date").toString());
        carInfo.setTel(jb.get("tel").toString());
        carInfo.setTelUrl(jb.get("tel_url").toString());
        // The title reuses model_name, the same value stored as the model name.
        carInfo.setTitle(jb.get("model_name").toString());
        carInfo.setTlciDate(jb.get("tlci_date").toString());
        carInfo.setUpdateTime(jb.get("update_time").toString());
        carInfo.setVpr(jb.get("vpr").toString());
        carInfo.setCarSource(jb.get("car_source").toString());
        carInfo.setSellerType(jb.getInt("seller_type"));
        carInfo.setQa(jb.getInt("qa_flag"));
        carInfo.setInspected(jb.getInt("inspected"));
        carInfo.setTag(jb.getString("tag"));
        carInfo.setTagColor(jb.getString("tag_bg_color"));
        carInfo.setCarStatus(jb.getString("car_status"));
        carInfo.setAuthorized(jb.getInt("authorized"));
        carInfo.setPrice_reduce_offset(jb.getString("price_reduce_offset"));
        carInfo.setSource_name(jb.getString("source_name"));
        carInfo.setBooking_buy_car_url(jb.optString("booking_buy_car_url"));
        carInfo.setBooking_buy_car_image_url(jb.optString("booking_buy_car_image_url"));
        // need_login is set only when the key is present; otherwise the CarInfo keeps whatever
        // value it starts with.
        if (jb.has("need_login")) {
            carInfo.setNeed_login(jb.getInt("need_login"));
        }
        return carInfo;
    }

    /**
     * Maps each search suggestion object. A missing key in any element throws and discards the
     * whole list.
     */
    public static List<CarSearchInfo> convertSearchInfoToJava(JSONArray array) throws JSONException {
        List<CarSearchInfo> list = new ArrayList();
        for (int i = 0; i < array.length(); i++) {
            // optJSONObject returns null for an element that is not an object, so every element is
            // expected to be an object.
            JSONObject cityObject = array.optJSONObject(i);
            CarSearchInfo info = new CarSearchInfo();
            info.setBrandId(cityObject.getString("brand"));
            info.setSeriesId(cityObject.getString("series"));
            info.setTitle(cityObject.getString("title"));
            info.setBrand_name(cityObject.getString("brand_name"));
            info.setSeries_name(cityObject.getString("series_name"));
            list.add(info);
        }
        return list;
    }

    /**
     * Follows the same pattern as convertSearchInfoToJava, but reads the brand image and model
     * instead of the two names.
     */
    public static List<NewCarSearchInfo> convertNewSearchInfoToJava(JSONArray array) throws JSONException {
        List<NewCarSearchInfo> list = new ArrayList();
        for (int i = 0; i < array.length(); i++) {
            JSONObject cityObject = array.optJSONObject(i);
            NewCarSearchInfo info = new NewCarSearchInfo();
            info.setBrand(cityObject.getString("brand"));
            info.setSeries(cityObject.getString("series"));
            info.setTitle(cityObject.getString("title"));
            info.setBrand_img(cityObject.getString("brand_img"));
            info.setMdoel(cityObject.getString("model"));
            list.add(info);
        }
        return list;
    }

    /**
     * Maps a nearby-car record. The city name is resolved to an ID through Data.getCityID and
     * stored as text, and the status is always set to "1".
     */
    public static CarInfo getNearCarInfoFromJson(JSONObject jb) throws JSONException {
        CarInfo info = new CarInfo();
        info.setTitle(jb.getString("model_name"));
        info.setMiles(jb.getString("mile_age"));
        // Keeps only the text before the first space, so a value shaped like "<day> <time>" keeps
        // just its first part. A value with no space is kept whole.
        info.setRegisterDate(jb.getString("register_date").split(" ")[0]);
        info.setCarCity("" + Data.getCityID(jb.getString("city_name")));
        info.setCarID(jb.getString("id"));
        info.setCarModelID(jb.getString("model_id"));
        info.setCarModelName(jb.getString("model_name"));
        info.setCarPrice(jb.getString("price"));
        info.setPicURL(jb.getString("pic_url"));
        info.setVpr(jb.getString("vpr"));
        info.setCarSource(jb.getString("car_source"));
        info.setSellerType(jb.getInt("seller_type"));
        info.setQa(jb.getInt("qa_flag"));
        info.setInspected(jb.getInt("inspected"));
        info.setTag(jb.getString("tag"));
        info.setTagColor(jb.getString("tag_bg_color"));
        info.setUpdateTime(jb.getString("update_time"));
        info.setCarStatus("1");
        // These optional fields default to "".
        info.setPrice_reduce_offset(jb.optString("price_reduce_offset"));
        info.setSource_name(jb.optString("source_name"));
        info.setEvalPrice(jb.optString("eval_price"));
        return info;
    }

    /**
     * Builds a side-by-side comparison: the category list comes from "order", the parameter map
     * links each category to every parameter name seen for it across all cars, and there is one
     * SingleCarCmpInfo per car, in infoList order.
     */
    public static CarCmpInfo convertCarCmpInfo(JSONObject jb, List<CarInfo> infoList) throws JSONException {
        CarCmpInfo cmpInfo = new CarCmpInfo();
        List<String> childStrings = new ArrayList();
        Map<String, List<String>> keyMap = new HashMap();
        List<SingleCarCmpInfo> singleCarCmpInfos = new ArrayList();
        // The collections are attached before they are filled, so the returned object holds
        // everything added below.
        cmpInfo.setCategoryList(childStrings);
        cmpInfo.setParamMap(keyMap);
        cmpInfo.setCarInfos(singleCarCmpInfos);
        JSONArray jsonArray = jb.getJSONArray("order");
        for (int i = 0; i < jsonArray.length(); i++) {
            childStrings.add(jsonArray.getString(i));
        }
        JSONObject jobject2 = jb.getJSONObject("data");
        for (CarInfo info : infoList) {
            SingleCarCmpInfo singleCarCmpInfo = new SingleCarCmpInfo();
            singleCarCmpInfo.setModelName(info.getTitle());
            singleCarCmpInfo.setImgUrl(info.getPicURL());
            singleCarCmpInfo.setTel(info.getTel());
            singleCarCmpInfo.setCarID(info.getCarID());
            singleCarCmpInfo.setSourceName(info.getSource_name());
            singleCarCmpInfo.setUrl(info.getUrl());
            singleCarCmpInfo.setCarSource(info.getCarSource_());
            Map<String, Map<String, String>> valueMap = new HashMap();
            singleCarCmpInfo.setValues(valueMap);
            Map<String, Map<String, String>> colors = new HashMap();
            singleCarCmpInfo.setColors(colors);
            // Each car's ID must be a key of "data"; otherwise a JSONException stops the whole
            // comparison.
            JSONObject jObject = jobject2.getJSONObject(info.getCarID());
            Iterator<String> keys = jObject.keys();
            // Keys not listed in "order" are skipped. The inner scan costs one comparison per key
            // and category pair.
            while (keys.hasNext()) {
                String key = keys.next();
                for (int j = 0; j < childStrings.size(); j++) {
                    String category = childStrings.get(j);
                    if (key.equals(category)) {
                        Map<String, String> categoryValues = new HashMap();
                        valueMap.put(category, categoryValues);
                        Map<String, String> colorMap = new HashMap();
                        colors.put(category, colorMap);
                        // Parameter names build up per category across all cars, without
                        // duplicates and in first-seen order, so a row exists even when only one
                        // car has that parameter.
                        List<String> categoryList = keyMap.get(category);
                        if (categoryList == null) {
                            categoryList = new ArrayList();
                            keyMap.put(category, categoryList);
                        }
                        JSONObject categoryObject = jObject.getJSONObject(category);
                        Iterator<String> keys2 = categoryObject.keys();
                        while (keys2.hasNext()) {
                            String keyName = keys2.next();
                            if (!categoryList.contains(keyName)) {
                                categoryList.add(keyName);
                            }
                            JSONObject keyNameObject = categoryObject.getJSONObject(keyName);
                            String value = keyNameObject.getString("value");
                            String color = keyNameObject.getString("color");
                            // Display mapping: a value that StringUtils.isNotEmpty rejects becomes
                            // "-", "1" becomes "●", "0" becomes "○", and anything else is kept.
                            // For example, a value of "1" shows as a filled dot.
                            if (!StringUtils.isNotEmpty(value)) {
                                value = "-";
                            } else if (value.equals("1")) {
                                value = "●";
                            } else if (value.equals("0")) {
                                value = "○";
                            }
                            categoryValues.put(keyName, value);
                            // The colour is stored unchanged beside each value, under the same
                            // parameter name.
                            colorMap.put(keyName, color);
                        }
                    }
                }
            }
            singleCarCmpInfos.add(singleCarCmpInfo);
        }
        return cmpInfo;
    }

    /**
     * Every field is read with optString, so a missing key gives "" instead of throwing. The month
     * comes from the key "mouth".
     */
    public static PayInfo covertPayInfoFromJson(JSONObject jb) throws JSONException {
        PayInfo info = new PayInfo();
        info.setId(jb.optString("id"));
        info.setContent(jb.optString("content"));
        info.setActive(jb.optString("active"));
        info.setProductName(jb.optString("product_name"));
        info.setProductDesc(jb.optString("product_desc"));
        info.setAmount(jb.optString("amount"));
        info.setBaseFee(jb.optString("base_fee"));
        info.setCreateTime(jb.optString("create_time"));
        info.setDeviceNum(jb.optString("device_num"));
        info.setDiscount(jb.optString("discount"));
        info.setMonth(jb.optString("mouth"));
        info.setTariffCode(jb.optString("tariff_code"));
        info.setOrderNumber(jb.optString("order_number"));
        info.setAlipayCallback(jb.optString("alipay_callback"));
        return info;
    }
}
