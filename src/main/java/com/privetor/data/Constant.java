/*
 * Holds the app's shared constants: string tags and keys, integer mode and request codes, default
 * coordinates, server code values, push message type names and the option lists that filter
 * screens offer. Almost everything is a static final literal, but the TwoInfo lists and
 * accessBannerInfo are mutable static fields shared by every caller in the process. During class
 * initialization the empty lists are created first, then bookCarStructure fills itself, then the
 * static block fills the rest. Each option pairs a Chinese label with the value string for that
 * choice. The nested SortValue, BusinessKey and Push classes group code values by topic.
 */
package com.privetor.data;

import com.privetor.activity.AppConfig;
import com.privetor.data.banner.BannerInfo;

import java.util.ArrayList;

/**
 * 常量
 *
 */
public class Constant {

    /**
     * Plain string tags. The SP_ city keys further down are built from some of these tags with
     * "City" appended, so renaming a tag does not rename its stored key.
     */
    public static final String ASSESS = "QuickAssessFragment";
    public static final String ASSESS_RESULT = "AssessResultActivity";
    public static final String CAR = "CarFragment";
    public static final String CAR_BASICINFO = "CarBasicInfoActivity";
    public static final String HOME = "HomeFragment";
    public static final String FIND = "FindFragment";
    public static final String SELL_CAR = "SellCarFragmentA";
    public static final String JUDGE = "Judge";

    /**
     * Six distinct small ints, so they can be used as switch cases. They overlap the
     * CAR_SELECT_LEVEL values, so an int must only be compared against its own group.
     */
    public static final int ADVANCE_SEARCH = 1;
    public static final int ADD_SUBSCRIPTION = 2;
    public static final int ADVANCE_SEARCH_FROM_FILTER_LIST = 3;
    public static final int SELECT_CAR = 4;
    public static final int EDIT_SUBSCRIPTION = 5;
    public static final int FILTER_FROM_SEARCH_CAR_LIST = 6;

    /**
     * All eighteen request codes, from here to REQUEST_RESULT_OK, hold different values even
     * though they are not listed in numeric order. A new code must avoid every one of them, or one
     * result handler could confuse two requests.
     */
    public static final int REQUEST_LOGIN = 1000;
    public static final int REQUEST_SEARCH_CAR = 2000;
    public static final int REQUEST_DATE = 4000;
    public static final int REQUEST_DATE_NEW = 23000;
    public static final int REQUEST_MODEL = 5000;
    public static final int REQUEST_CITY = 6000;
    public static final int REQUEST_PROV = 7000;
    public static final int REQUEST_NEW_CAR_FILTER = 9000;
    public static final int REQUEST_CAR_PRICE = 17000;
    public static final int REQUEST_CAR_LITER = 10000;
    public static final int REQUEST_CAR_GEAR = 11000;
    public static final int REQUEST_CAR_ENGINE = 12000;
    public static final int REQUEST_CAR_DS = 13000;
    public static final int REQUEST_CAR_MADE = 15000;
    public static final int REQUEST_CAR_COLOR = 20000;
    public static final int REQUEST_CAR_MILE = 18000;
    public static final int REQUEST_CAR_YEAR = 19000;
    public static final int REQUEST_RESULT_OK = 24000;

    /**
     * User-facing Chinese text shown on a network failure. It is a literal, so every screen that
     * uses it shows the same wording.
     */
    public static final String NETWORK_ERROR_MSG = "网络开小差了，请检查网络！";

    public static final int DIALOG_CONFIRM_BUTTON_PROCESS = 0;
    public static final String TITLE = "title";
    public static final String CHE300_OPERATION = "che300_operation";
    public static final String EXTRA_FROM = "from";

    /**
     * A static final String literal is a compile-time constant, so javac copies it into each class
     * that reads it. After changing it, rebuild all users and do not patch this class alone.
     */
    public static final String API_VERSION = "2.9.0";

    public static final String IS_REGISTER = "isRegisterDeviceId";

    public static final String CHECK = "check";

    /**
     * These two are read from AppConfig fields rather than written as literals here. If those
     * fields are not compile-time constants, they are read when Constant is first initialized.
     */
    public static final String CHECK_VERSION = AppConfig.versionName;

    public static final String APP_TYPE = AppConfig.productId;
    /**
     * A numeric value kept as a String. Callers that need a number must parse it.
     */
    public static final String PRD_VERSION = "352";

    public static final String IS_NEAR_CAR = "is_near_car";

    /**
     * Payment channel codes are strings, not ints, so compare them with equals and not with ==.
     */
    public static final String PAY_CHANNEL_UPDATE = "2";
    public static final String PAY_CHANNEL_KEEP = "1";

    public static final String NO_CHECK = "no_check";
    public static final String FLAG = "flag";

    /**
     * 默认经纬度
     */
    public static final String DEFAULT_LAT = "32.071799";
    /**
     * Pairs with DEFAULT_LAT above. Both are decimal strings, so parse them with
     * Double.parseDouble before any numeric use.
     */
    public static final String DEFAULT_LON = "118.752904";
    /**
     * 车型管理传参
     */
    public static final String PARAME_KEY_ID = "id";

    /**
     * The levels rise 1, 2, 3 in step with brand, series and model. Ordering checks on these
     * numbers therefore follow the depth of the selection.
     */
    public static final int CAR_SELECT_LEVEL_BRAND = 1;
    public static final int CAR_SELECT_LEVEL_SERIES = 2;
    public static final int CAR_SELECT_LEVEL_MODEL = 3;

    /**
     * In Java these hex literals are int values, and with the top byte 0xff they exceed
     * Integer.MAX_VALUE unsigned, so they are stored as negative ints. They are packed ARGB, with
     * 0xff in the alpha byte.
     */
    public static final int COLOR_ORANGE = 0xffff6600;
    public static final int COLOR_BLACK = 0xff666666;

    /**
     * Key names only. Where the values behind them are stored is decided by the callers.
     */
    public static final String KEY_USERID = "userid";
    public static final String KEY_USERNAME = "username";
    public static final String KEY_ZHUGEID = "zhugeId";
    public static final String KEY_COMMONID = "commonId";


    public static final String PARAM_CAR_MAP = "carMap";

    /**
     * Two separate keys, so the new-car search map and the filter search map can be saved or
     * passed side by side without overwriting each other.
     */
    public static final String CAR_SEARCH_MAP_KEY = "NewCarSearchMap";
    public static final String CAR_SEARCH_MAP_KEY_FILTER = "FilterSearchMap";


    public static final String CAR_SELECT_LEVEL = "carSelectLevel";
    public static final String CAR_SORT_KEY = "carSortKey";

    public static final String DELETE_MESSAGE = "-1";

    public static final String PARAM_CAR_NAME = "carName";
    public static final String PARAM_CAR_VPRSORT = "vprSort";
    public static final String PARAM_CAR_SORT = "sort";
    public static final String PARAM_CAR_PAGE = "page";


    /**
     * Snake-case parameter names sit next to the camelCase ones above. Each constant's literal is
     * what gets sent, so keep a literal unchanged when renaming its constant.
     */
    public static final String PARAM_CAR_BRAND_NAME = "brand_name";
    public static final String PARAM_CAR_SERIES_NAME = "series_name";
    public static final String PARAM_CAR_MODEL_ID = "model_id";
    public static final String PARAM_CAR_SERIES = "series";
    public static final String PARAM_CAR_BRAND_ID = "brand_id";
    public static final String PARAM_CAR_SERIES_ID = "series_id";
    public static final String PARAM_CAR_BRAND = "brand";
    public static final String PARAM_CAR_PROV = "prov";
    public static final String PARAM_CAR_IGNORE_CITY = "ignore_cities";
    public static final String PARAM_CAR_CITIES = "cities";
    public static final String PARAM_CAR_CITY = "city";
    public static final String PARAM_CAR_COLOR = "color";
    public static final String PARAM_CAR_FUEL_TYPE = "fuel_type";
    public static final String PARAM_CAR_SOURCE_NEW = "car_source";
    public static final String PARAM_CAR_GEAR_TYPE = "gear_type";
    public static final String PARAM_CAR_STRUCTURE = "body_type";
    public static final String PARAM_CAR_SEAT = "seatNumber";
    public static final String PARAM_CAR_MADE = "makerType";
    public static final String PARAM_CAR_PRICE = "price";
    public static final String PARAM_CAR_MILE = "mile";
    public static final String PARAM_CAR_MILE_AGE = "mile_age";
    public static final String PARAM_CAR_BOOKING_PRICE = "booking_price";
    public static final String PARAM_CAR_YEAR = "year";

    public static final String PARAM_CAR_ENGINE = "engine";
    public static final String PARAM_CAR_LITER = "liter";
    public static final String PARAM_CAR_DS = "ds";
    public static final String PARAM_CAR_GEAR = "gear";

    /**
     * One sort parameter name per sort field. The sort values themselves live in SortValue below.
     */
    public static final String PARAM_CAR_PRICESORT = "priceSort";
    public static final String PARAM_CAR_MILESORT = "mileSort";
    public static final String PARAM_CAR_REGDATESORT = "regDateSort";
    public static final String PARAM_CAR_POSTDATESORT = "postDateSort";
    public static final String PARAM_CAR_PRICE_REDUCTIONSORT = "reduceRate";
    public static final String PARAM_CAR_SUBKEY = "subKey";

    public static final String PARAM_CAR_SOURCE = "carSource";
    public static final String PARAM_CAR_DRIVE = "driveType";
    public static final String PARAM_CAR_SELLERTYPE = "sellerType";

    /**
     * The id and name keys for district, province and city come in matching pairs, so a caller can
     * set both keys of a pair for one place.
     */
    public static final String PARAM_CAR_DIST_ID = "dist_id";
    public static final String PARAM_CAR_DIST_NAME = "dist_name";
    public static final String PARAM_CAR_PROV_ID = "prov_id";
    public static final String PARAM_CAR_PROV_NAME = "prov_name";
    public static final String PARAM_CAR_CITY_ID = "city_id";
    public static final String PARAM_CAR_CITY_NAME = "city_name";
    public static final String PARAM_CAR_MODEL = "model";
    public static final String PARAM_CAR_LEVEL = "level";

    public static final String PARAM_CAR_SORT_TYPE = "sort_type";
    public static final String PARAM_CAR_SORT_BY = "sort_by";
    public static final String PARAM_CAR_PAGE_SIZE = "page_size";
    public static final String PARAM_CAR_DEFAULT_SORT = "";

    /**
     * These camelCase keys, such as "cityId", differ from the snake-case "city_id" above. The two
     * are separate keys and never alias each other.
     */
    public static final String CAR_PARAM_KEY_CITYID = "cityId";
    public static final String CAR_PARAM_KEY_PROVID = "provId";
    public static final String CAR_PARAM_KEY_PROVNAME = "provName";
    public static final String CAR_PARAM_KEY_SERIESNAME = "seriesName";


    public static final String KEY_CAR_VIN = "vin";
    public static final String KEY_CAR_ENGINE = "engine_no";
    public static final String KEY_CAR_PLATE = "license_plate";

    /**
     * These keys record the state of the permission dialogs. The splash key and the home key are
     * different, so each screen keeps its own state.
     */
    public static final String KEY_SPLASH_PERMISSION = "key_permission_dialog_click_state";
    public static final String KEY_HOME_PERMISSION = "key_home_permission";

    public static final String PARAM_KEY_BRANDNAME = "brandName";
    /**
     * This holds the same literal "series_name" as PARAM_CAR_SERIES_NAME. In one map or bundle the
     * two constants refer to the same entry.
     */
    public static final String PARAM_KEY_SERIESNAME = "series_name";
    public static final String PARAM_KEY_MODELNAME = "modelName";
    public static final String PARAM_KEY_MODELYEAR = "modelYear";
    public static final String PARAM_KEY_MODELPRICE = "modelPrice";
    public static final String PARAM_KEY_CITYNAME = "cityName";
    public static final String PARAM_KEY_MILESSTR = "milesStr";
    public static final String PARAM_KEY_REGISTER_DATE = "registerDate";
    public static final String PARAM_KEY_SELL_CAR_INFO = "sellCarInfo";
    public static final String PARAM_KEY_MODELMINREGYEAR = "minRegYear";
    public static final String PARAM_KEY_MODELMAXREGYEAR = "maxRegYear";
    public static final String PARAM_KEY_MODELINFO = "modelInfo";
    public static final String PARAM_KEY_BRANDID = "brandId";
    public static final String PARAM_KEY_SERIESID = "seriesId";
    public static final String PARAM_KEY_MODELID = "modelId";
    public static final String PARAM_KEY_CITYCODE = "cityCode";
    public static final String PARAM_KEY_TYPE = "type";

    /**
     * The value "prov" equals PARAM_CAR_PROV, so both names address a single key.
     */
    public static final String PARAM_KEY_PROVNAME = "prov";


    /**
     * The accurate-assessment keys mostly share the "accurate" prefix, which keeps them apart from
     * the plain keys above. Exceptions are minProYear and maxProYear, which have no prefix, and
     * enableNoLimit and noLimit below.
     */
    public static final String PARAM_KEY_BUYTIMES = "accurateTimes";
    public static final String PARAM_KEY_CAR_TYPE = "accurateCarType";
    public static final String PARAM_KEY_PAINT = "accuratePaint";
    public static final String PARAM_KEY_ACC_REGISTERDATE = "accurateRegisterDate";
    public static final String PARAM_KEY_ACC_MODELNAME = "accurateModelName";
    public static final String PARAM_KEY_ACC_SERIESID = "accurateSeriesId";
    public static final String PARAM_KEY_ACC_BRANDID = "accurateBrandId";
    public static final String PARAM_KEY_ACC_CITYNAME = "accurateCity";
    public static final String PARAM_KEY_ACC_MINPROYEAR = "minProYear";
    public static final String PARAM_KEY_ACC_MAXPROYEAR = "maxProYear";
    public static final String PARAM_KEY_ACC_MILESSTR = "accurateMilesStr";
    public static final String PARAM_KEY_ACC_MODELID = "accurateModelId";
    public static final String PARAM_KEY_ACC_MODELMINREGYEAR = "accurateMinRegYear";
    public static final String PARAM_KEY_ACC_MODELMAXREGYEAR = "accurateMaxRegYear";
    public static final String PARAM_KEY_DATE = "accurateDate";
    public static final String PARAM_KEY_WORK = "accurateWork";
    public static final String PARAM_KEY_TRIM = "accurateTrim";
    public static final String PARAM_KEY_CARCOLOR = "accurateColor";
    /**
     * enableNoLimit and noLimit are two different keys, so setting one does not set the other.
     */
    public static final String PARAM_KEY_ENABLENOLIMIT = "enableNoLimit";
    public static final String PARAM_KEY_NOLIMIT = "noLimit";


    public static final String PARAM_COUNTRY = "country";

    public static final String PARAM_KEY_BLUR_SEARCH = "search_title";


    //是否显示标亮选项
    public static final String PARAM_LIGHT_SPOT_CONFIG = "highlightConfig";

    /**
     * Keys for one address record. All five share the "address_" prefix, so they do not collide
     * with the car parameters.
     */
    public static final String PARAM_KEY_ADDRESS = "address_map";
    public static final String PARAM_KEY_ADDRESS_CITY = "address_city";
    public static final String PARAM_KEY_ADDRESS_DETAIL = "address_detail";
    public static final String PARAM_KEY_ADDRESS_TEL = "address_tel";
    public static final String PARAM_KEY_ADDRESS_NAME = "address_name";

    public static final String PARAM_KEY_SUBSCRIBE_INFO = "subscribeInfo";

    /**
     * These lists are public, static and not final. Any caller that adds to, removes from or
     * reassigns a list changes it for the whole process, so screens should copy a list before
     * editing it.
     */
    public static ArrayList<TwoInfo> bookPriceItem = new ArrayList<>();
    public static ArrayList<TwoInfo> bookMileItem = new ArrayList<>();
    public static ArrayList<TwoInfo> bookYearItem = new ArrayList<>();
    public static ArrayList<TwoInfo> bookOutItem = new ArrayList<>();
    public static ArrayList<TwoInfo> bookSpeedItem = new ArrayList<>();
    public static ArrayList<TwoInfo> bookDriveItem = new ArrayList<>();
    public static ArrayList<TwoInfo> bookEngineItem = new ArrayList<>();
    public static ArrayList<TwoInfo> bookStandardItem = new ArrayList<>();
    public static ArrayList<TwoInfo> newCarBookStandardItem = new ArrayList<>();
    public static ArrayList<TwoInfo> bookSellerItem = new ArrayList<>();
    public static ArrayList<TwoInfo> bookMadeItem = new ArrayList<>();
    public static ArrayList<TwoInfo> bookOilItem = new ArrayList<>();
    public static ArrayList<TwoInfo> timesItem = new ArrayList<>();
    public static ArrayList<TwoInfo> bookingPriceItem = new ArrayList<>();
    public static ArrayList<TwoInfo> sellerSortItem = new ArrayList<>();
    public static ArrayList<TwoInfo> bookSeatItem = new ArrayList<>();
    /**
     * Built with double-brace initialization, so the runtime class is an anonymous subclass of
     * ArrayList. Because the context is static, it captures no outer instance. It is filled when
     * this field initializes, which is before the static block runs.
     */
    public static ArrayList<TwoInfo> bookCarStructure = new ArrayList<TwoInfo>() {{
        add(new TwoInfo("不限", ""));
        add(new TwoInfo("两厢", "两厢"));
        add(new TwoInfo("三厢", "三厢"));
        add(new TwoInfo("掀背", "掀背"));
        add(new TwoInfo("旅行车", "旅行车"));
        add(new TwoInfo("敞篷车", "敞篷车"));
    }};

    public static final String LAT = "Latitude";
    public static final String LNG = "Longitude";

    static {
        // Price buckets pair a label in 万 with a range string. For example, "3-5万" is sent as
        // "3-5" and "30万以上" as the single lower bound "30". "不限" is "0" here, while several later
        // lists use an empty value for "不限".
        bookPriceItem.add(new TwoInfo("不限", "0"));
        bookPriceItem.add(new TwoInfo("3万以下", "0-3"));
        bookPriceItem.add(new TwoInfo("3-5万", "3-5"));
        bookPriceItem.add(new TwoInfo("5-10万", "5-10"));
        bookPriceItem.add(new TwoInfo("10-15万", "10-15"));
        bookPriceItem.add(new TwoInfo("15-20万", "15-20"));
        bookPriceItem.add(new TwoInfo("20-25万", "20-25"));
        bookPriceItem.add(new TwoInfo("25-30万", "25-30"));
        bookPriceItem.add(new TwoInfo("30万以上", "30"));

        // Mileage and age buckets all start at 0. For example, "3年内" maps to "0-3", so each bucket
        // includes every narrower one before it.
        bookMileItem.add(new TwoInfo("不限", "0"));
        bookMileItem.add(new TwoInfo("1万公里内", "0-1"));
        bookMileItem.add(new TwoInfo("3万公里内", "0-3"));
        bookMileItem.add(new TwoInfo("5万公里内", "0-5"));
        bookMileItem.add(new TwoInfo("8万公里内", "0-8"));
        bookMileItem.add(new TwoInfo("10万公里内", "0-10"));

        bookYearItem.add(new TwoInfo("不限", "0"));
        bookYearItem.add(new TwoInfo("1年内", "0-1"));
        bookYearItem.add(new TwoInfo("3年内", "0-3"));
        bookYearItem.add(new TwoInfo("5年内", "0-5"));
        bookYearItem.add(new TwoInfo("8年内", "0-8"));
        bookYearItem.add(new TwoInfo("10年内", "0-10"));

        // Displacement uses decimal bounds such as "1.1-1.6". The top bucket is the single value
        // "4.0", matching the lower-bound form used in the price list.
        bookOutItem.add(new TwoInfo("不限", "0"));
        bookOutItem.add(new TwoInfo("1.0L及以下", "0-1"));
        bookOutItem.add(new TwoInfo("1.1-1.6L", "1.1-1.6"));
        bookOutItem.add(new TwoInfo("1.7-2.0L", "1.7-2.0"));
        bookOutItem.add(new TwoInfo("2.1-2.5L", "2.1-2.5"));
        bookOutItem.add(new TwoInfo("2.6-3.0L", "2.6-3.0"));
        bookOutItem.add(new TwoInfo("3.1-4.0L", "3.1-4.0"));
        bookOutItem.add(new TwoInfo("4.0L及以上", "4.0"));

        // From here on, "不限" carries an empty value rather than "0". Code that reads a selection
        // has to accept both shapes.
        bookSpeedItem.add(new TwoInfo("不限", ""));
        bookSpeedItem.add(new TwoInfo("手动", "1"));
        bookSpeedItem.add(new TwoInfo("自动", "2"));

        bookDriveItem.add(new TwoInfo("不限", ""));
        // Codes do not follow list position: index 1 carries "3" and index 3 carries "1". Look
        // options up by value, never by index.
        bookDriveItem.add(new TwoInfo("前驱", "3"));
        bookDriveItem.add(new TwoInfo("后驱", "4"));
        bookDriveItem.add(new TwoInfo("两驱", "1"));
        bookDriveItem.add(new TwoInfo("四驱", "2"));

        bookEngineItem.add(new TwoInfo("不限", ""));
        bookEngineItem.add(new TwoInfo("自然吸气", "0"));
        bookEngineItem.add(new TwoInfo("涡轮增压", "1"));

        // Open-ended bands use an "n-0" value such as "4-0", which is a different shape from the
        // "a-b" ranges in the price list.
        bookStandardItem.add(new TwoInfo("不限", ""));
        bookStandardItem.add(new TwoInfo("国六", "6"));
        bookStandardItem.add(new TwoInfo("国五", "5"));
        bookStandardItem.add(new TwoInfo("国四及以上", "4-0"));
        bookStandardItem.add(new TwoInfo("国三及以上", "3-0"));
        bookStandardItem.add(new TwoInfo("国二及以上", "2-0"));

        // The new-car variant has only exact single-digit codes and ends at 国四, so
        // bookStandardItem and this list cannot be swapped.
        newCarBookStandardItem.add(new TwoInfo("不限", ""));
        newCarBookStandardItem.add(new TwoInfo("国六", "6"));
        newCarBookStandardItem.add(new TwoInfo("国五", "5"));
        newCarBookStandardItem.add(new TwoInfo("国四", "4"));

        bookSellerItem.add(new TwoInfo("不限", ""));
        bookSellerItem.add(new TwoInfo("个人", "1"));
        bookSellerItem.add(new TwoInfo("商家", "2"));

        bookMadeItem.add(new TwoInfo("不限", ""));
        // Again the codes run against list order, from "3" at the top down to "1" for 国产.
        bookMadeItem.add(new TwoInfo("进口", "3"));
        bookMadeItem.add(new TwoInfo("合资", "2"));
        bookMadeItem.add(new TwoInfo("国产", "1"));

        bookOilItem.add(new TwoInfo("不限", ""));
        bookOilItem.add(new TwoInfo("汽油", "0"));
        bookOilItem.add(new TwoInfo("柴油", "1"));
        bookOilItem.add(new TwoInfo("纯电动", "2"));
        bookOilItem.add(new TwoInfo("油电混合", "3"));
        bookOilItem.add(new TwoInfo("油气混合", "4"));
        bookOilItem.add(new TwoInfo("天然气", "5"));


        // This list has no "不限" entry, and it starts at "0次". "10次以上" uses "11", one past the
        // highest exact count, so every value stays a distinct integer string, twelve in all.
        timesItem.add(new TwoInfo("0次", "0"));
        timesItem.add(new TwoInfo("1次", "1"));
        timesItem.add(new TwoInfo("2次", "2"));
        timesItem.add(new TwoInfo("3次", "3"));
        timesItem.add(new TwoInfo("4次", "4"));
        timesItem.add(new TwoInfo("5次", "5"));
        timesItem.add(new TwoInfo("6次", "6"));
        timesItem.add(new TwoInfo("7次", "7"));
        timesItem.add(new TwoInfo("8次", "8"));
        timesItem.add(new TwoInfo("9次", "9"));
        timesItem.add(new TwoInfo("10次", "10"));
        timesItem.add(new TwoInfo("10次以上", "11"));


        // Booking-price buckets follow the same range format as bookPriceItem but with wider
        // bands. For example, "20-30万" becomes "20-30" and "50万以上" becomes "50".
        bookingPriceItem.add(new TwoInfo("不限", "0"));
        bookingPriceItem.add(new TwoInfo("5万以下", "0-5"));
        bookingPriceItem.add(new TwoInfo("5-10万", "5-10"));
        bookingPriceItem.add(new TwoInfo("10-20万", "10-20"));
        bookingPriceItem.add(new TwoInfo("20-30万", "20-30"));
        bookingPriceItem.add(new TwoInfo("30-50万", "30-50"));
        bookingPriceItem.add(new TwoInfo("50万以上", "50"));

        // Unlike the other lists, the values here are descriptive word codes rather than numbers.
        sellerSortItem.add(new TwoInfo("默认排序", "default_sort"));
        sellerSortItem.add(new TwoInfo("信用分高", "dealer_score_sort"));
        sellerSortItem.add(new TwoInfo("优先认证商家", "is_certified_sort"));

        bookSeatItem.add(new TwoInfo("不限", ""));
        bookSeatItem.add(new TwoInfo("2座", "2"));
        bookSeatItem.add(new TwoInfo("4座", "4"));
        bookSeatItem.add(new TwoInfo("5座", "5"));
        bookSeatItem.add(new TwoInfo("6座", "6"));
        // The open top bucket is written as the range "7-999", not the lower-bound form used for
        // price.
        bookSeatItem.add(new TwoInfo("7座及以上", "7-999"));
    }

    /**
     * 排序方式值
     */
    public static class SortValue {
        /**
         * Sort codes are strings and not in numeric order, for example "9" sits between "5" and
         * "7". Compare them with equals.
         */
        public static final String LOW_MILE = "4";//里程低
        public static final String HIGH_COST = "5";//性价比
        public static final String LOW_AGE = "9";//车龄低
        public static final String HIGH_PRICE = "7";//价格高
        public static final String LOW_PRICE = "8";//价格低
        public static final String NEWEST_POST = "11";// 最新发布
    }


    public static class BusinessKey {
        /**
         * Business type codes are distinct strings with gaps between them, ranging from "1" to
         * "1003". They are compared as text, so "22" and "1002" only match exactly.
         */
        public static final String VIN_DISCERN = "1";//车型识别
        public static final String ACCURATE = "2"; //精准估价
        public static final String MAINTENANCE_QUERY = "3"; //保养记录查询
        public static final String ACCIDENT = "6"; //事故车查询
        public static final String CAR_HISTORY = "7"; //车辆历史
        public static final String XIAOJU = "1003";
        public static final String MY_CAR = "1002"; //我的爱车
        public static final String EXECUTOR = "22"; //被执行人
        public static final String COMP_QUERY = "26"; //非法营运
        public static final String ACCIDENT_VEHICLE = "25";
        public static final String VEHICLE_DETECTION = "35"; //车辆检测
        public static final String MANUAL_CHECK_UP = "23"; //人工检测
        public static final String CAR_INFO = "27"; //车辆信息
        public static final String MORTGAGE_STATE = "28"; //抵押状态

    }


    /**
     * 推送字段
     */
    public static class Push {
        /**
         * Push type names. Each value equals its constant name except EVAL_MAINTAIN_SUCC,
         * EVAL_MAINTAIN_FAIL and PER_ERROR_REPORT_MSG, so handlers should match on the constants.
         */
        public static final String DEFAULT = "DEFAULT";
        public static final String OPEN = "OPEN";
        public static final String OPEN_L = "OPEN_L";
        public static final String URL = "URL";
        public static final String URL_L = "URL_L";

        public static final String USER_COUPON = "USER_COUPON";// 我的优惠券通知
        public static final String SYSTEM_MSG = "SYSTEM_MSG";//系统消息
        /**
         * 评估推送
         */
        public static final String EVAL_MAINTAIN_SUCC = "C2C_MTA_QUERY_HIS_OUT";//保养记录成功
        public static final String EVAL_MAINTAIN_FAIL = "C2C_MTA_QUERY_HIS_FAIL";//保养记录失败
        /**
         * Its value differs from EVAL_MAINTAIN_FAIL only by the suffix "ED". The two are separate
         * types and need separate handling.
         */
        public static final String C2C_MTA_QUERY_HIS_FAILED = "C2C_MTA_QUERY_HIS_FAILED";
        public static final String C2C_VH_HIS_OUT = "C2C_VH_HIS_OUT";
        public static final String C2C_VH_HIS_FAIL = "C2C_VH_HIS_FAIL";
        public static final String DISHONEST_INQUIRY_FAIL = "DISHONEST_INQUIRY_FAIL";
        public static final String C2C_COMP_VEHICLE_OUT = "C2C_COMP_VEHICLE_OUT";//违规营运成功
        public static final String C2C_COMP_VEHICLE_FAIL = "C2C_COMP_VEHICLE_FAIL";//违规营运失败
        public static final String C2C_MORTGAGE_HIS_OUT = "C2C_MORTGAGE_HIS_OUT";//按揭状态成功
        public static final String C2C_INS_QUERY_OUT = "C2C_INS_QUERY_OUT";//投保信息成功


        /**
         * 其他
         */
        public static final String C2C_VIN_MANUAL_VERIFY_FAIL_MSG = "C2C_VIN_MANUAL_VERIFY_FAIL_MSG";//Vin人工核实失败

        /**
         * 消息中心
         */
        public static final String COMMENT_PRAISE_MSG = "COMMENT_PRAISE_MSG"; //帖子评论点赞
        public static final String ADD_BLACK_USER_MSG = "ADD_BLACK_USER_MSG"; //添加黑名单
        public static final String COMMENT_REPLY_MSG = "COMMENT_REPLY_MSG"; //评论回复
        public static final String TOPIC_PRAISE_MSG = "TOPIC_PRAISE_MSG"; //帖子点赞
        public static final String TOPIC_REJECT_MSG = "TOPIC_REJECT_MSG"; //帖子审核失败
        public static final String TOPIC_REPLY_MSG = "TOPIC_REPLY_MSG"; //帖子回复
        public static final String SUBSCRIBE_HAS_NEW_CAR_MSG = "SUBSCRIBE_HAS_NEW_CAR_MSG"; //车辆订阅
        // 视频推送
        public static final String VIDEO_COMMENT_PRAISE_MSG = "VIDEO_COMMENT_PRAISE_MSG";//视频评论点赞
        public static final String VIDEO_COMMENT_REPLY_MSG = "VIDEO_COMMENT_REPLY_MSG";//视频评论回复
        public static final String VIDEO_SELL_CAR_COMMENT_PRAISE_MSG = "VIDEO_SELL_CAR_COMMENT_PRAISE_MSG";
        public static final String VIDEO_SELL_CAR_COMMENT_REPLY_MSG = "VIDEO_SELL_CAR_COMMENT_REPLY_MSG";
        public static final String VIDEO_SELL_CAR_PRAISE_MSG = "VIDEO_SELL_CAR_PRAISE_MSG";
        public static final String VIDEO_SELL_CAR_REPLY_MSG = "VIDEO_SELL_CAR_REPLY_MSG";

        public static final String C2C_ORDER_TO_PAY = "C2C_ORDER_TO_PAY";//待支付推送
        /**
         * The value "PER_ERROR_REPORT" lacks the "_MSG" ending of the constant name. Matching uses
         * the value.
         */
        public static final String PER_ERROR_REPORT_MSG = "PER_ERROR_REPORT";
        public static final String C2C_BUY_CAR_EVAL_MSG = "C2C_BUY_CAR_EVAL_MSG";//买车评估
        public static final String C2C_FAVOR_CAR_EVAL_MSG = "C2C_FAVOR_CAR_EVAL_MSG";

        public static final String C2C_GROUPCAST_MSG = "C2C_GROUPCAST_MSG";
        public static final String C2C_FAVOR_CAR_ILLEGAL_MSG = "C2C_FAVOR_CAR_ILLEGAL_MSG";//关注车辆变违章
        public static final String C2C_CAR_DETECTION_ORDER_TO_PAY = "C2C_CAR_DETECTION_ORDER_TO_PAY";
        public static final String CAR_DETECTION_TIME_CHANGE = "CAR_DETECTION_TIME_CHANGE";
        public static final String CAR_DETECTION_TIME_CONFIRM = "CAR_DETECTION_TIME_CONFIRM";
        public static final String CAR_DETECTION_START = "CAR_DETECTION_START";
        public static final String CAR_DETECTION_REPORT = "CAR_DETECTION_REPORT";

        public static final String C2C_GUESSCAR_AWARD_MSG = "C2C_GUESSCAR_AWARD_MSG";//猜车奖励通知

        /**
         * 人工车辆核实推送
         */
        public static final String C2C_VIN_MANUAL_VERIFY_MSG = "C2C_VIN_MANUAL_VERIFY_MSG";//Vin人工核实成功

    }


    /**
     * These two type names are declared on Constant itself, not inside Push, so code must refer to
     * them as Constant.C2C_NEW_ILLEGAL_MSG and Constant.C2C_VIN_MANUAL_VERIFY_SUCC.
     */
    public static final String C2C_NEW_ILLEGAL_MSG = "C2C_NEW_ILLEGAL_MSG";//新违章信息
    public static final String C2C_VIN_MANUAL_VERIFY_SUCC = "C2C_VIN_MANUAL_VERIFY_SUCC";

    public static final String LAST_CLASS_NAME = "last_class_name";// 上次的类名
    public static final String BROADCAST_MSG_TYPE = "BROADCAST_MSG_TYPE"; //消息类型
    /**
     * Intent action and extra names. Matching is by exact string, so senders and receivers should
     * both use these constants instead of retyping the literals.
     */
    public static final String BROADCAST_NEW_MSG = "com.privetor.BORADCAST_NEW_MSG";
    public static final String BROADCAST_EXTRA_TYPE = "BORADCAST_EXTRA_TYPE";  //类型

    public static final String BUSINESS_KEY = "business_key";
    public static final String VALUE_OPEN_MESSAGE_LIST = "value_open_message_list";

    /**
     * Stored city keys. Three of them are the tags at the top plus "City", for example CAR
     * "CarFragment" becomes "CarFragmentCity". SP_ASSESS_CITY_NAME is "AssessFragmentCity", which
     * does not start with ASSESS, so it is not derived from that tag.
     */
    public static final String SP_NO_CHANGE_CITY_NAME = "noChangeCityName";
    public static final String SP_HOME_LEFT_TOP_CITY_NAME = "HomeLeftTopCityName";
    public static final String SP_CAR_CITY_NAME = "CarFragmentCity";
    public static final String SP_ASSESS_CITY_NAME = "AssessFragmentCity";
    public static final String KEY_LASTFRA = "lastFra";
    public static final String SP_ASSESS_RESULT_CITY_Name = "AssessResultActivityCity";
    public static final String SP_CAR_BASICINFO_CITY_NAME = "CarBasicInfoActivityCity";
    public static final String SP_HAS_IDENTITY = "hasIdentity";
    public static final String KEY_OPEN_MESSAGE_LIST = "key_open_message_list"; //open the messageList

    /**
     * Two category initials: the Chinese word 热门 and "#". They are plain literals.
     */
    public static final String HOT_CATEGORY_INITIAL = "热门";
    public static final String NOLIMIT_CATEGORY_INITIAL = "#";

    @Deprecated
    public static final String BROWSED_CAR_IDS = "browseCarIds";

    public static final String PARAM_MAX_PAGE_ID = "max_page_id";

    public static final String PARAM_VIDEO_DESC = "video_desc";
    public static final String PARAM_VIDEO_PATH = "video_path";
    public static final String PARAM_VIDEO_CAR_TYPE = "video_car_type";

    public static final String PARAM_VIDEO_SELL_CAR_MAP = "video_sell_car_map";
    public static final String PARAM_VIDEO_REPORT_IMGS = "video_report_imgs";
    public static final String PARAM_VIDEO_REPORT_ORDER_ID = "video_report_order_id";
    public static final String PARAM_VIDEO_REPORT_ORDER_TYPE = "video_report_order_type";
    public static final String PARAM_VIDEO_REPORT_ORDER_SERIES_NAME = "video_report_order_series_name";

    /**
     * A plain int threshold. Its unit is not set here.
     */
    public static final int LUBAN_IGNORE_THRESHOLD = 200;

    public static final String BOOKCARACTIVITY_TYPE = "bookCarActivityType";
    /**
     * Holds "id", the same literal as PARAM_KEY_ID, so the two address one key when used in the
     * same map or bundle.
     */
    public static final String PARAM_SUBSCRIBE_ID = "id";

    /**
     * A mutable static field that starts as null. Readers must check for null, and every screen
     * sees whatever value was assigned last.
     */
    public static BannerInfo.BannerBean accessBannerInfo = null;
}
