/*
 * Gathers the app's fixed values in one place: server path fragments, string keys and identifiers,
 * numeric request and dialog codes, push and message type names, and the option lists that filter
 * screens show. The lists are public, static and mutable, so one set of ArrayList objects is
 * shared by every caller, and a change made through them is seen app-wide. The static initializer
 * fills them once, when the class is first initialized, and runs in textual order, so
 * bookPriceItem already exists when the block adds to it. The nested Push class keeps push type
 * names apart from the outer message-type names.
 */
package com.caltevio.data;

import java.util.ArrayList;

public class Constant {
    /**
     * Each static final String or int here is set from a literal, which makes it a compile-time
     * constant. Classes that read it get the value built in, so after changing one, rebuild the
     * classes that use it.
     */
    public final static String APP_TYPE = "android_evaluate";
    /**
     * Written as a single key=value pair with no leading separator.
     */
    public final static String HTML_POSTFIX = "che300_wap=android";
    public static final String APP_KEY = "YOUR_APP_KEY";
    public static final String APP_SECRET = "YOUR_APP_SECRET";
    public static final String API_VERSION = "2.8.3";
    /**
     * A string of digits rather than an int like HTML_ZIP_VERSION, so it has to be parsed before
     * any numeric comparison.
     */
    public static final String PRD_VERSION = "295";//产品版本
    /**
     * Relative paths with no host and no leading slash.
     */
    public static final String URL_CAR_COLOR = "util/car/car_color";
    public static final String CHE300_LOAN_GUIDE = "che300://open/webv/loan_guide.html";  //二手车金融页，loan_guide为标示符
    public static final String URL_CAR_SOURCE = "util/car/car_source";
    public static final String URL_CAR_LEVEL = "util/series/all_series_level";
    public final static String CHECK_VERSION = "2.8.0";
    /**
     * Unlike the version strings above, this is an int, so it compares numerically with < and >
     * without parsing.
     */
    public final static int HTML_ZIP_VERSION = 26500;
    public final static String HTML_FOLDER_NAME = "html_v2.6.5";//用于解压zip文件

    public final static String NO_CAR = "没有满足条件的车源";
    public final static String NETWORK_ERROR_MSG = "网络开小差了，请检查网络！";

    /**
     * These hold the words used as keys, not coordinates. The latitude and longitude numbers are
     * stored under them.
     */
    public final static String LAT = "Latitude";
    public final static String LNG = "Longitude";
    public final static String PROVINCE_NAME = "province_name";

    /**
     * Dialog kinds are told apart only by the values 0, 1 and 2. A new kind needs a value that is
     * not already taken here.
     */
    public final static int DIALOG_CONFIRM_BUTTON_PROCESS = 0;
    public final static int DIALOG_TWO_BUTTONS_EMISSION_STANDARD = 1;
    public final static int DIALOG_TWO_BUTTONS_LEAVE_ACCURATE_PAY = 2;

    /**
     * Search modes 1 to 3. ADVANCE_SEARCH_FROM_FILTER_LIST is a separate value from
     * ADVANCE_SEARCH, so a check for one does not match the other.
     */
    public final static int ADVANCE_SEARCH = 1;
    public final static int ADD_SUBSCRIPTION = 2;
    public final static int ADVANCE_SEARCH_FROM_FILTER_LIST = 3;

    /**
     * Packed ARGB ints whose top byte 0xFF makes both fully opaque. Because that byte sets the
     * sign bit, the stored int values are negative, so use them where a color int is expected, not
     * in size comparisons.
     */
    public static final int COLOR_ORANGE = 0xFFFF6600;
    public static final int COLOR_BLACK = 0xFF666666;

    public final static String BROADCAST_EXTRA_TYPE = "BORADCAST_EXTRA_TYPE";
    public final static String BROADCAST_MSG_TYPE = "BROADCAST_MSG_TYPE";
    /**
     * The action strings carry a dotted prefix, while the two extra keys above are bare words.
     * Both sides of a broadcast must use exactly the same string.
     */
    public final static String BROADCAST_NEW_MSG = "com.caltevio.BORADCAST_NEW_MSG";
    public final static String BROADCAST_READ_MSG = "com.caltevio.BORADCAST_READ_MSG";

    /**
     * Fragment
     */
    public final static String MINE = "MineFragment";

    /*********************************消息中心相关************************************/
    public final static int NOTIFICATION_BAIDU_UPDATE = 0;

    /**
     * Tags are plain strings that hold class names, so renaming a class does not change them. Keep
     * them in step by hand.
     */
    public final static String FIND = "FindFragment";
    /**
     * Activity
     */
    public final static String JUDGE = "Judge";
    /**
     * The value need not match the constant name: ASSESS holds QuickAssessFragment, and JUDGE
     * holds just Judge.
     */
    public final static String ASSESS = "QuickAssessFragment";

    public final static String CAR = "CarFragment";
    public final static String ASSESSHISTORY = "AssessHistoryFragment";
    public final static String BROWSEHISTORY = "BrowseHistoryFragment";
    public final static String OILPRICE = "OilPriceActivity";
    public final static String CAR_BASICINFO = "CarBasicInfoActivity";
    public final static String ASSESS_RESULT = "AssessResultActivity";
    // 各页面所选城市的存储key
    public final static String SP_ASSESS_CITY_NAME = "AssessFragmentCity";
    /**
     * The city keys are distinct strings, so a city saved under one page's key is never read back
     * under another page's key.
     */
    public final static String SP_ASSESS_RESULT_CITY_Name = "AssessResultActivityCity";
    public final static String SP_CAR_BASICINFO_CITY_NAME = "CarBasicInfoActivityCity";
    public final static String SP_CAR_CITY_NAME = "CarFragmentCity";
    public final static String SP_HOME_LEFT_TOP_CITY_NAME = "HomeLeftTopCityName";
    /********************************首页相关***************************************/
    public final static String HOME = "HomeFragment";
    public final static String SUPPORT = "SupportFragment";
    public final static String SELLCAR = "SellCarFragmentA";
    public final static String SELLCARHISTORY = "SellCarHistoryFragment";
    /********************************汽车圈**************************************/
    public static final String NOLIMIT_CATEGORY_INITIAL = "#";
    public static final String HOT_CATEGORY_INITIAL = "热门";
    public static final String KEY_USERNAME = "username";
    public static final String KEY_USERID = "userid";
    public static final String KEY_LASTFRA = "lastFra";
    public static final String KEY_ZHUGEID = "zhugeId";
    /*****************************筛选项******************************/
    public static final String BOOKCARACTIVITY_TYPE = "bookCarActivityType";
    /**
     * 预约选车条件
     */
    public static final int BOOK_CAR = 0;
    /**
     * 估价选车条件
     */
    public static final int SELECT_CAR = 4;
    /**
     * Request codes are matched only by value, not by their order in this list. For example,
     * REQUEST_CAR_LITER is 10000 while REQUEST_CAR_GEAR, listed before it, is 11000.
     */
    public final static int REQUEST_LOGIN = 1000;
    public static final int REQUEST_SEARCH_CAR = 2000;
    public final static int REQUEST_NEW_CAR_FILTER = 9000;
    public static final int REQUEST_DATE = 4000;
    public static final int REQUEST_MODEL = 5000;
    public static final int REQUEST_DATE_NEW = 23000;
    public static final int REQUEST_CITY = 6000;
    public static final int REQUEST_PROV = 7000;
    public static final int REQUEST_CAR_GEAR = 11000;
    public static final int REQUEST_CAR_LITER = 10000;
    public static final int REQUEST_CAR_DS = 13000;
    public static final int REQUEST_CAR_ENGINE = 12000;
    public static final int REQUEST_CAR_FUEL_TYPE = 16000;
    public static final int REQUEST_CAR_SELLERTYPE = 14000;
    public static final int REQUEST_CAR_MADE = 15000;
    public static final int REQUEST_CAR_MILE = 18000;
    public static final int REQUEST_CAR_PRICE = 17000;
    public static final int REQUEST_CAR_COLOR = 20000;
    public static final int REQUEST_CAR_DRIVE = 24000;
    public static final int REQUEST_CAR_YEAR = 19000;
    public static final int REQUEST_RESULT_OK = 24000;
    /*****************************账号相关******************************/
    public static final String IS_REGISTER = "isRegisterDeviceId";
    public static final String INTENT_DATA_TYPE = "intent_data_type";
    /*****************************新筛选条件******************************/
    public static final String PARAM_CAR_SEAT = "seatNumber";
    public static final String PARAM_CAR_SELLERTYPE = "sellerType";
    public static final String PARAM_CAR_ENGINE = "engine";
    public static final String PARAM_CAR_DRIVE = "driveType";
    public static final String PARAM_CAR_DS = "ds";
    public static final String PARAM_CAR_FUEL_TYPE = "fuel_type";
    public final static String TO_FILTERCARLIST_ACTIVITY = "To_FilterCarList_Activity";//标识筛选后跳转到搜索列表的开关
    public final static String CAR_SEARCH_MAP_KEY = "NewCarSearchMap";//筛选最新仿照二手车排版的筛选项的整合map的key
    public final static String CAR_DIRECT_MAP_KEY = "directMap";//筛选最新仿照二手车排版的筛选项的整合map的key
    public static final String PARAM_CAR_YEAR = "year";
    public final static String CAR_SEARCH_MAP_KEY_FILTER = "FilterSearchMap";//筛选项的整合map的key
    //右侧1级筛选带过来的key
    public final static String CAR_SELECT_LEVEL = "carSelectLevel";
    /**
     * Levels grow with depth: brand 1, series 2, model 3. They are read together with the
     * CAR_SELECT_LEVEL key above.
     */
    public final static int CAR_SELECT_LEVEL_BRAND = 1;
    public final static int CAR_SELECT_LEVEL_SERIES = 2;
    public final static int CAR_SELECT_LEVEL_MODEL = 3;
    public final static String CAR_SORT_KEY = "carSortKey";
    //直接看车筛选项整合map的key
    public final static String CAR_DIRECT_SORT_KEY = "directCarSortKey";
    public final static String HOT_SELL_CAR_SHOW_SERIES = "hot_sell_car_show_series";//热销车型筛选下的车系名
    public static final String LAST_CLASS_NAME = "last_class_name";
    public static final String LIMITED_CITIES = "limitedCities";//哪些城市开通了选车共享
    public static final String CAR_RESOURCE_CITY_4VIPBUY = "car_resource_city4vipbuy";//选车共享城市
    public static final String CAR_TYPE = "car_type";
    public static final String USER_COUPON_MSG = "USER_COUPON_MSG";
    public static final String TOPIC_MESSAGE = "TOPIC_MSG";
    public static final String SYSTEM_MESSAGE = "SYSTEM_MSG";
    public static final String PRICE_MESSAGE = "PRICE_MSG";
    /**
     * Constant names and values differ here. For example, MAINTAIN_MESSAGE_SUCCESS holds
     * C2C_MTA_SUCC_MSG, so incoming type names must be matched against the value, not the constant
     * name.
     */
    public static final String MAINTAIN_MESSAGE_SUCCESS = "C2C_MTA_SUCC_MSG";
    public static final String MAINTAIN_MESSAGE_FAIL = "C2C_MTA_FAIL_MSG";
    public static final String CAR_HIS_MESSAGE_SUCCESS = "C2C_VH_HIS_SUCC_MSG";
    public static final String CAR_HIS_MESSAGE_FAIL = "C2C_VH_HIS_FAIL_MSG";
    public static final String C2C_FAVOR_CAR_EVAL_USER = "C2C_FAVOR_CAR_EVAL_USER";//关注车辆评估成功消息推送
    public static final String C2C_EN_SALE_SUCC_MSG = "C2C_EN_SALE_SUCC_MSG";//专车专卖评估成功消息推送
    public static final String C2C_BUY_CAR_EVAL_GROUP = "C2C_BUY_CAR_EVAL_GROUP";//团购专卖评估成功消息推送
    public static final String C2C_BUY_CAR_EVAL_USER = "C2C_BUY_CAR_EVAL_USER";//一口价评估成功消息推送
    public static final String C2C_GROUPCAST_MSG = "C2C_GROUPCAST_MSG";//用户个人和所属小区信息推送
    public static final String C2C_OWN_BUSINESS_MSG = "C2C_OWN_BUSINESS_MSG";//用户个人和所属小区信息推送 领用评估类
    public static final String C2C_INS_SUCC_MSG = "C2C_INS_SUCC_MSG";//评估单查询成功
    public static final String C2C_INS_FAIL_MSG = "C2C_INS_FAIL_MSG";//评估单查询失败
    public static final String C2C_NEW_ILLEGAL_MSG = "C2C_NEW_ILLEGAL_MSG";//违章查询专强PUSH
    public static final String C2C_LOTTERY_RESULT = "C2C_LOTTERY_RESULT";//抽奖结果
    public static final String COMMENT_PRAISE = "COMMENT_PRAISE";//评论点赞
    public static final String COMMENT_REPLY = "COMMENT_REPLY";//评论回复
    public static final String TOPIC_REJECT = "TOPIC_REJECT";//主贴驳回
    public static final String TOPIC_PRAISE = "TOPIC_PRAISE";//主贴点赞
    public static final String TOPIC_REPLY = "TOPIC_REPLY";//主贴评论
    /**
     * Kept as the string "-1", so it matches through String equality, not against the int -1.
     */
    public static final String DELETE_MESSAGE = "-1";   //删除标识
    public final static String BROWSED_CAR_IDS = "browseCarIds";//货源统计placeId的存储key文件
    /******************************* 提交评估页相关 *********************************/
    public static final String PARAM_KEY_CITYNAME = "cityName";
    public static final String PARAM_KEY_CITYCODE = "cityCode";
    public static final String PARAM_KEY_PROVINCECODE = "provinceCode";
    public static final String PARAM_KEY_MILESSTR = "milesStr";//表显里程:原始里程格式
    public static final String PARAM_KEY_DATE = "accurateDate";
    public static final String PARAM_KEY_BUYTIMES = "accurateTimes";
    public static final String PARAM_KEY_CARCOLOR = "accurateColor";
    public static final String PARAM_KEY_PAINT = "accuratePaint";
    public static final String PARAM_KEY_TRIM = "accurateTrim";
    public static final String PARAM_KEY_WORK = "accurateWork";
    //传给评估成功页
    public static final String PARAM_KEY_MODELNAME = "modelName";
    public static final String PARAM_KEY_EVALRESULT = "evalResult";
    //支付跳转带过来的参数
    public static final String PARAM_KEY_SELLCARINFO = "sellCarInfo";
    public static final String PARAM_KEY_SELLCARPLAN = "sellCarPlan";
    public static final String PARAM_KEY_SUBSCRIBEINFO = "subscribeInfo";
    public static final String PARAM_KEY_SALERATEINFO = "saleRateInfo";
    public static final String PARAM_KEY_MODELINFO = "modelInfo";
    /**
     * Holds "prov", the same string as PARAM_CAR_PROV below. A single extras map or bundle
     * therefore keeps only one value under the two keys.
     */
    public static final String PARAM_KEY_PROVNAME = "prov";
    //select model intent key
    public final static String PARAM_KEY_ASSESS_BRANDID = "assess_brandId";
    public final static String PARAM_KEY_ASSESS_SERIESID = "assess_seriesId";
    public final static String PARAM_KEY_ASSESS_MODELID = "assess_modelId";
    public final static String PARAM_KEY_ASSESS_MODELMINREGYEAR = "assess_minRegYear";
    public final static String PARAM_KEY_ASSESS_MODELMAXREGYEAR = "assess_maxRegYear";
    public final static String PARAM_KEY_ASSESS_MODELNAME = "assess_modelName";
    public final static String PARAM_KEY_ASSESS_CITYNAME = "assess_city";
    public final static String PARAM_KEY_ASSESS_REGISTERDATE = "assess_registerDate";//车辆上牌时间：格式2012-05-24
    public final static String PARAM_KEY_ASSESS_MILESSTR = "assess_milesStr";//表显里程:原始里程格式
    //select model intent key
    public final static String PARAM_KEY_BRANDID = "brandId";
    public final static String PARAM_KEY_BRANDNAME = "brandName";
    public final static String PARAM_KEY_SERIESID = "seriesId";
    public final static String PARAM_KEY_MODELID = "modelId";
    public final static String PARAM_KEY_MODELMINREGYEAR = "minRegYear";
    public final static String PARAM_KEY_MODELMAXREGYEAR = "maxRegYear";
    public final static String PARAM_KEY_MODELPRICE = "modelPrice";
    public final static String PARAM_KEY_MODELYEAR = "modelYear";
    public final static String PARAM_KEY_REGISTERDATE = "registerDate";//车辆上牌时间：格式2012-05-24
    public final static String PARAM_KEY_ENABLENOLIMIT = "enableNoLimit";
    public final static String PARAM_KEY_NOLIMIT = "noLimit";
    /********************************** select model intent key **********************************/
    public final static String PARAM_KEY_ACC_BRANDID = "accurateBrandId";
    public final static String PARAM_KEY_ACC_SERIESID = "accurateSeriesId";
    public final static String PARAM_KEY_ACC_MODELID = "accurateModelId";
    public final static String PARAM_KEY_ACC_MODELMINREGYEAR = "accurateMinRegYear";
    public final static String PARAM_KEY_ACC_MODELMAXREGYEAR = "accurateMaxRegYear";
    public final static String PARAM_KEY_ACC_MODELNAME = "accurateModelName";
    public final static String PARAM_KEY_ACC_REGISTERDATE = "accurateRegisterDate";//车辆上牌时间：格式2012-05-24
    /**
     * These two keys lack the accurate prefix that the rest of this group carries.
     */
    public final static String PARAM_KEY_ACC_MINPROYEAR = "minProYear";
    public final static String PARAM_KEY_ACC_MAXPROYEAR = "maxProYear";
    public final static String PARAM_KEY_ACC_MILESSTR = "accurateMilesStr";//表显里程:原始里程格式
    public final static String PARAM_KEY_ACC_CITYNAME = "accurateCity";
    /*********** filter car key ***********/
    public static final String PARAM_KEY_SERIESNAME = "series_name";
    public static final String PARAM_KEY_BLUR_SEARCH = "search_title";
    public static final String PARAM_KEY_COMPARE_CAR_ID = "compare_car_ids";
    public static final String PARAM_CAR_MAP = "carMap";
    public static final String PARAM_CAR_PROV = "prov";
    public static final String PARAM_CAR_PROV_ID = "prov_id";
    public static final String PARAM_CAR_CITY = "city";
    public static final String PARAM_CAR_CITY_ID = "city_id";
    public static final String PARAM_CAR_BRAND = "brand";
    public static final String PARAM_CAR_BRAND_ID = "brand_id";
    public static final String PARAM_CAR_SERIES = "series";
    public static final String PARAM_CAR_SERIES_ID = "series_id";
    public static final String PARAM_CAR_MODEL = "model";
    public static final String PARAM_CAR_MODEL_ID = "model_id";
    //排序参数
    public static final String PARAM_CAR_DEFAULT_SORT = "";
    /*========================================推送消息类=======================================*/
    public static final String PARAME_KEY_ID = "id";//消息中心消息唯一ID  用作删除判断 ，消息的删除是成对的
    public static final String FLAG = "flag";
    //key
    public static final String PARAM_CAR_SOURCE = "carSource";//车源类型
    /**
     * Similar names map to different strings: gear_type versus gear, mile_age versus mile.
     * Choosing the wrong one silently reads a different parameter.
     */
    public static final String PARAM_CAR_COLOR = "color";
    public static final String PARAM_CAR_GEAR_TYPE = "gear_type";
    public static final String PARAM_CAR_GEAR = "gear";
    public static final String PARAM_CAR_LITER = "liter";
    public static final String PARAM_CAR_MADE = "makerType";
    public static final String PARAM_CAR_LEVEL = "level";
    public static final String PARAM_CAR_MILE_AGE = "mile_age";
    public static final String PARAM_CAR_MILE = "mile";
    public static final String PARAM_CAR_PRICE = "price";
    public static final String PARAM_CAR_BOOKING_PRICE = "booking_price";
    public static final String PARAM_CAR_NAME = "carName";
    public static final String PARAM_CAR_PAGE = "page";
    public static final String PARAM_CAR_SUBKEY = "subKey";
    //排序参数
    public static final String PARAM_CAR_MILESORT = "mileSort";
    public static final String PARAM_CAR_PRICESORT = "priceSort";
    public static final String PARAM_CAR_PRICE_REDUCTIONSORT = "reduceRate";
    public static final String PARAM_CAR_REGDATESORT = "regDateSort";
    public static final String PARAM_CAR_POSTDATESORT = "postDateSort";
    public static final String PARAM_CAR_VPRSORT = "vprSort";
    public static final String PARAM_CAR_SORT = "sort";
    public static final String PARAM_CAR_SORT_BY = "sort_by";
    public final static String BUSINESS_KEY = "business_key";//新加key：携带二级C评估品牌业务名称
    // 默认所在城市省级,市级
    public final static String DEFAULT_PROV_LOCATION = "江苏";
    public final static String DEFAULT_CITY_LOCATION = "南京";

    /*****************************筛选项列表（显示名, 参数值）******************************/
    public static ArrayList<TwoInfo> bookPriceItem = new ArrayList<>();
    /**
     * Declared without a value and created in the static block below. Reading any of these fields
     * starts class initialization, so readers never see them before the block has run.
     */
    public static ArrayList<TwoInfo> bookMileItem;
    public static ArrayList<TwoInfo> bookYearItem;
    public static ArrayList<TwoInfo> bookOutItem;
    public static ArrayList<TwoInfo> bookSpeedItem;
    public static ArrayList<TwoInfo> bookDriveItem;
    public static ArrayList<TwoInfo> bookEngineItem;
    public static ArrayList<TwoInfo> bookStandardItem;
    public static ArrayList<TwoInfo> bookSellerItem;
    public static ArrayList<TwoInfo> bookMadeItem;
    public static ArrayList<TwoInfo> bookOilItem;
    public static ArrayList<TwoInfo> timesItem;
    public static ArrayList<TwoInfo> bookingPriceItem;
    public static ArrayList<TwoInfo> sellerSortItem;
    public static ArrayList<TwoInfo> bookSeatItem;

    static {
        // This add relies on the field initializer having already created the list, which holds
        // because the field is declared above the block. Values drop the unit shown in the label:
        // 3-5万 becomes "3-5", a lower-upper range, and the open top band 30万以上 becomes the single
        // bound "30".
        bookPriceItem.add(new TwoInfo("不限", "0"));
        bookPriceItem.add(new TwoInfo("3万以下", "0-3"));
        bookPriceItem.add(new TwoInfo("3-5万", "3-5"));
        bookPriceItem.add(new TwoInfo("5-10万", "5-10"));
        bookPriceItem.add(new TwoInfo("10-15万", "10-15"));
        bookPriceItem.add(new TwoInfo("15-20万", "15-20"));
        bookPriceItem.add(new TwoInfo("20-25万", "20-25"));
        bookPriceItem.add(new TwoInfo("25-30万", "25-30"));
        bookPriceItem.add(new TwoInfo("30万以上", "30"));
        // Every mileage band starts at 0, so the bands nest rather than tile. For example, 3万公里内
        // sends "0-3", which also covers the 0-1 band.
        bookMileItem = new ArrayList<>();
        bookMileItem.add(new TwoInfo("不限", "0"));
        bookMileItem.add(new TwoInfo("1万公里内", "0-1"));
        bookMileItem.add(new TwoInfo("3万公里内", "0-3"));
        bookMileItem.add(new TwoInfo("5万公里内", "0-5"));
        bookMileItem.add(new TwoInfo("8万公里内", "0-8"));
        bookMileItem.add(new TwoInfo("10万公里内", "0-10"));
        // Vehicle age uses the same nested 0-N pattern as mileage, counted in years.
        bookYearItem = new ArrayList<>();
        bookYearItem.add(new TwoInfo("不限", "0"));
        bookYearItem.add(new TwoInfo("1年内", "0-1"));
        bookYearItem.add(new TwoInfo("3年内", "0-3"));
        bookYearItem.add(new TwoInfo("5年内", "0-5"));
        bookYearItem.add(new TwoInfo("8年内", "0-8"));
        bookYearItem.add(new TwoInfo("10年内", "0-10"));
        // The first band, 1.0L及以下, is sent as "0-1". The open top band, 4.0L及以上, is sent as the
        // single value "4.0", the same single-bound form the price list uses.
        bookOutItem = new ArrayList<>();
        bookOutItem.add(new TwoInfo("不限", "0"));
        bookOutItem.add(new TwoInfo("1.0L及以下", "0-1"));
        bookOutItem.add(new TwoInfo("1.1-1.6L", "1.1-1.6"));
        bookOutItem.add(new TwoInfo("1.7-2.0L", "1.7-2.0"));
        bookOutItem.add(new TwoInfo("2.1-2.5L", "2.1-2.5"));
        bookOutItem.add(new TwoInfo("2.6-3.0L", "2.6-3.0"));
        bookOutItem.add(new TwoInfo("3.1-4.0L", "3.1-4.0"));
        bookOutItem.add(new TwoInfo("4.0L及以上", "4.0"));
        // The unrestricted choice in this list and the six after it does not send "0". Several of
        // those lists use "0" for a real option, such as 自然吸气 in bookEngineItem and 汽油 in
        // bookOilItem.
        bookSpeedItem = new ArrayList<>();
        bookSpeedItem.add(new TwoInfo("不限", ""));
        bookSpeedItem.add(new TwoInfo("手动", "1"));
        bookSpeedItem.add(new TwoInfo("自动", "2"));
        bookDriveItem = new ArrayList<>();
        bookDriveItem.add(new TwoInfo("不限", ""));
        bookDriveItem.add(new TwoInfo("两驱", "1"));
        bookDriveItem.add(new TwoInfo("四驱", "2"));
        bookEngineItem = new ArrayList<>();
        bookEngineItem.add(new TwoInfo("不限", ""));
        bookEngineItem.add(new TwoInfo("自然吸气", "0"));
        bookEngineItem.add(new TwoInfo("涡轮增压", "1"));
        // Options widen down the list, and each one sends a range ending at 5. For example, 国三及以上
        // sends "3-5", while 国五 alone sends the single value "5".
        bookStandardItem = new ArrayList<>();
        bookStandardItem.add(new TwoInfo("不限", ""));
        bookStandardItem.add(new TwoInfo("国五", "5"));
        bookStandardItem.add(new TwoInfo("国四及以上", "4-5"));
        bookStandardItem.add(new TwoInfo("国三及以上", "3-5"));
        bookStandardItem.add(new TwoInfo("国二及以上", "2-5"));
        bookSellerItem = new ArrayList<>();
        bookSellerItem.add(new TwoInfo("不限", ""));
        bookSellerItem.add(new TwoInfo("个人", "1"));
        bookSellerItem.add(new TwoInfo("商家", "2"));
        // Values run 3, 2, 1 in display order, so an item's position in the list is not the value
        // to send.
        bookMadeItem = new ArrayList<>();
        bookMadeItem.add(new TwoInfo("不限", ""));
        bookMadeItem.add(new TwoInfo("进口", "3"));
        bookMadeItem.add(new TwoInfo("合资", "2"));
        bookMadeItem.add(new TwoInfo("国产", "1"));
        bookOilItem = new ArrayList<>();
        bookOilItem.add(new TwoInfo("不限", ""));
        bookOilItem.add(new TwoInfo("汽油", "0"));
        bookOilItem.add(new TwoInfo("柴油", "1"));
        bookOilItem.add(new TwoInfo("纯电动", "2"));
        bookOilItem.add(new TwoInfo("油电混合", "3"));
        bookOilItem.add(new TwoInfo("油气混合", "4"));
        bookOilItem.add(new TwoInfo("天然气", "5"));
        // This list has no unrestricted entry. Counts 0 to 10 map to their own digits, and the
        // last label, more than ten, is sent as "11".
        timesItem = new ArrayList<>();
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
        // Bands here are wider than in bookPriceItem and top out at 50 instead of 30, so the two
        // lists cannot be swapped by index. For example, index 1 is "0-5" here but "0-3" there.
        bookingPriceItem = new ArrayList<>();
        bookingPriceItem.add(new TwoInfo("不限", "0"));
        bookingPriceItem.add(new TwoInfo("5万以下", "0-5"));
        bookingPriceItem.add(new TwoInfo("5-10万", "5-10"));
        bookingPriceItem.add(new TwoInfo("10-20万", "10-20"));
        bookingPriceItem.add(new TwoInfo("20-30万", "20-30"));
        bookingPriceItem.add(new TwoInfo("30-50万", "30-50"));
        bookingPriceItem.add(new TwoInfo("50万以上", "50"));
        // Values are sort keys rather than numbers or ranges, and this list has no unrestricted
        // entry.
        sellerSortItem = new ArrayList<>();
        sellerSortItem.add(new TwoInfo("默认排序", "default_sort"));
        sellerSortItem.add(new TwoInfo("信用分高", "dealer_score_sort"));
        sellerSortItem.add(new TwoInfo("优先认证商家", "is_certified_sort"));
        // The open top band is sent as the range "7-999", not as a single bound like the price and
        // displacement lists.
        bookSeatItem = new ArrayList<>();
        bookSeatItem.add(new TwoInfo("不限", ""));
        bookSeatItem.add(new TwoInfo("2座", "2"));
        bookSeatItem.add(new TwoInfo("4座", "4"));
        bookSeatItem.add(new TwoInfo("5座", "5"));
        bookSeatItem.add(new TwoInfo("6座", "6"));
        bookSeatItem.add(new TwoInfo("7座及以上", "7-999"));
    }

    /**
     * 推送消息类型
     */
    public static class Push {
        /**
         * Push names can differ from the outer names for the same topic, for example
         * TOPIC_PRAISE_MSG here versus TOPIC_PRAISE outside. C2C_GROUPCAST_MSG and
         * C2C_LOTTERY_RESULT hold the same strings in both classes, so either constant compares
         * equal.
         */
        public static final String C2C_FAVOR_CAR_EVAL_MSG = "C2C_FAVOR_CAR_EVAL_MSG";//关注车辆评估成功消息推送 3
        public static final String C2C_FAVOR_CAR_ILLEGAL_MSG = "C2C_FAVOR_CAR_ILLEGAL_MSG";
        public static final String C2C_GROUPCAST_MSG = "C2C_GROUPCAST_MSG";//用户个人和所属小区信息推送
        public static final String C2C_EN_SALE_OUT = "C2C_EN_SALE_OUT";//专车专卖评估失败消息推送 9
        public static final String C2C_BUY_CAR_EVAL_MSG = "C2C_BUY_CAR_EVAL_MSG";//一口价评估成功消息推送 2
        public static final String C2C_VH_HIS_OUT = "C2C_VH_HIS_OUT";//评估单查询成功 8
        public static final String C2C_VH_HIS_FAIL = "C2C_VH_HIS_FAIL";//评估单查询失败 7
        /**
         * Matching is by exact string. EVAL_MAINTAIN_FAIL holds C2C_MTA_QUERY_HIS_FAIL, which
         * differs from C2C_MTA_QUERY_HIS_FAILED yet is a prefix of it, so a startsWith test would
         * confuse the two.
         */
        public static final String C2C_MTA_QUERY_HIS_FAILED = "C2C_MTA_QUERY_HIS_FAILED";//保养记录查询失败
        public static final String EVAL_MAINTAIN_FAIL = "C2C_MTA_QUERY_HIS_FAIL";//自有业务保养记录查询失败
        public static final String EVAL_MAINTAIN_SUCC = "C2C_MTA_QUERY_HIS_OUT";//自有业务保养记录查询成功
        public static final String C2C_INS_QUERY_OUT = "C2C_INS_QUERY_OUT";//自有业务 评估单查询
        public static final String C2C_LOTTERY_RESULT = "C2C_LOTTERY_RESULT";//抽奖结果
        public static final String OWN_BUSINESS = "OWN_BUSINESS";
        public static final String PRICE_MSG = "PRICE_MSG";
        public static final String SYSTEM_MSG = "SYSTEM_MSG";
        public static final String TOPIC_MSG = "TOPIC_MSG";
        public static final String USER_COUPON = "USER_COUPON";
        // 点赞的消息推送：
        public final static String TOPIC_PRAISE_MSG = "TOPIC_PRAISE_MSG";
        //主贴被驳回的消息推送：
        public final static String TOPIC_REJECT_MSG = "TOPIC_REJECT_MSG";
        //评论点赞的消息推送：
        public final static String COMMENT_PRAISE_MSG = "COMMENT_PRAISE_MSG";
        //主贴被回复：
        public final static String TOPIC_REPLY_MSG = "TOPIC_REPLY_MSG";
        // 评论被回复：
        public final static String COMMENT_REPLY_MSG = "COMMENT_REPLY_MSG";
        /**
         * Short action names. URL_L and OPEN_L are separate strings from URL and OPEN, so an
         * equality check for URL does not match URL_L.
         */
        public static final String URL = "URL";
        public static final String DEFAULT = "DEFAULT";
        public static final String URL_L = "URL_L";//二手车标签,用于延迟打开web
        public static final String OPEN = "OPEN";
        public static final String OPEN_L = "OPEN_L";//二手车标签,用于延迟打开app
        /**
         * A single comma-separated string with no spaces, so splitting on ',' yields 24 names.
         * Most match outer-class constants rather than Push ones: the list holds TOPIC_PRAISE, not
         * TOPIC_PRAISE_MSG, and C2C_MTA_FAIL_MSG, the value of MAINTAIN_MESSAGE_FAIL.
         */
        public final static String PUSH_ALL_KEY = "PRICE_MSG,SYSTEM_MSG,C2C_MTA_FAIL_MSG,C2C_MTA_SUCC_MSG,TOPIC_MSG,C2C_VH_HIS_FAIL_MSG,C2C_VH_HIS_SUCC_MSG,C2C_FAVOR_CAR_EVAL_USER,C2C_BUY_CAR_EVAL_GROUP,C2C_BUY_CAR_EVAL_USER,USER_COUPON_MSG,C2C_ACT_EVAL_PUSH_DATA,C2C_EN_SALE_SUCC_MSG,C2C_GROUPCAST_MSG,C2C_OWN_BUSINESS_MSG,C2C_INS_SUCC_MSG,C2C_INS_FAIL_MSG,COMMENT_PRAISE,COMMENT_REPLY,C2C_NEW_ILLEGAL_MSG,C2C_LOTTERY_RESULT,TOPIC_REJECT,TOPIC_PRAISE,TOPIC_REPLY";
    }
}
