/*
 * Holds the app's remote settings as one JSON object that Gson maps field by field through the
 * @SerializedName keys, with nested static classes for grouped sections such as cache numbers,
 * loan settings, share settings, insurance page tips, maintenance tips, the pay-cancel dialog and
 * video selling. Most members are plain getters and setters. A few methods (isNeedEngineNo,
 * isNeedGuidePro, showHomeA, showIM) turn raw string or int flags into booleans by exact
 * comparison. Field initializers act as defaults: Gson builds each class through its implicit
 * no-argument constructor and only overwrites keys it finds, so an initialized value survives when
 * its key is missing. The object keeps no other state and needs no call order.
 */
package com.privetor.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OnlineInfo {

    @SerializedName("default_autologin")
    private boolean defaultLogin;
    /**
     * Stored as the server's raw string, and only isNeedEngineNo interprets it.
     */
    @SerializedName("order_need_engine_no")
    private String orderNeedEngineNo;
    @SerializedName("video_sell")
    private VideoSellInfo videoSell;
    /**
     * The five InsuranceInfo fields here and below share one nested class, so any of these objects
     * that is present but omits a key falls back to the same defaults (the built-in tips text,
     * registerShow 1, styleConfig "0"); when the whole object is missing, the field stays null.
     */
    @SerializedName("carPrice_order")
    private InsuranceInfo carPriceOrder;
    @SerializedName("mtnc_order")
    private InsuranceInfo mtncOrder;
    @SerializedName("comp_vehicle_order_per")
    private InsuranceInfo compVehicleOrderPer;
    @SerializedName("accident_order")
    private InsuranceInfo accidentOrder;
    @SerializedName("insurance_order_per")
    private InsuranceInfo insuranceOrderPer;
    /**
     * Public, with no getter or setter, like the other public fields in this class, so callers
     * read and write it directly.
     */
    @SerializedName("eval_share_text")
    public String evalShareText;

    @SerializedName("eval_tip")
    private String evalTip;
    @SerializedName("che300_car_popup_time")
    public String che300CarPopupTime;
    @SerializedName("c2c_sell_car_privacy")
    private boolean sellCarPrivacy;
    /**
     * Defaults to "0" when the key is missing, and has no accessor, so readers compare the string
     * themselves.
     */
    @SerializedName("xiaoju_oil")
    public String xiaojuOil = "0";
    /**
     * Null when vin_scan is missing; when it is present, its type falls back to 0 if that key is
     * absent.
     */
    @SerializedName("vin_scan")
    public VinScanGuid vinScanGuid;
    /**
     * 0关闭IM 1开启IM
     */
    @SerializedName("show_im")
    private int showIM;
    @SerializedName("cntt_sn")
    private boolean cnttSn;
    /**
     * Created eagerly, so getCnttConfig returns an object with cntt_type 0 and cntt_post_step 1
     * when the payload has no is_cntt_conf key, instead of null.
     */
    @SerializedName("is_cntt_conf")
    private CnttConfig cnttConfig = new CnttConfig();
    @SerializedName("vin_share_type")
    private int vinShareType;
    /**
     * Null when share_info is missing; each of its three sections is null on its own when its key
     * is absent.
     */
    @SerializedName("share_info")
    private ShareInfo shareInfo;//分享配置

    /**
     * Kept as a string that defaults to "0", so a check for uploads being enabled must compare
     * text such as "1".
     */
    @SerializedName("is_vin_pic")
    public String isEnableVinUpload = "0";
    /**
     * Null when popup_exit_pay is missing; when it is present, its isShow and count fall back to
     * "0" and "1".
     */
    @SerializedName("popup_exit_pay")
    public PayCancleInfo payCancleInfo;

    /**
     * 首页样式，"A" 为首页样式A
     */
    @SerializedName("home_layout")
    private String homeLayout;
    private int reopen_ads_interval_seconds;
    /**
     * Null when the key is absent; getDomains hands out this same list, so a caller's changes to
     * it show here.
     */
    private List<String> domains;
    /**
     * Both strings are matched by their own field names and stay null when their keys are missing.
     */
    private String pro_advertising_url, pro_advertising_image;
    /**
     * Defaults to "0", which makes isNeedGuidePro return true when the key is missing.
     */
    @SerializedName("hide_package_pro")
    private String hidePackagePro = "0";
    private String taocheTopPicture;//头部滚动图片链接
    private String taocheTopPictureOpen;//头部滚动打开类型
    @SerializedName("customer_service_wx")
    private String customerServiceWx;
    private boolean show_eval_result_ad;
    /**
     * Null when the key is missing; inside it, each number is 0 when its own key is absent.
     */
    private CacheVersion cache_version;
    private String help_buy_tip;
    private String consumerHotline;
    private String customServiceWechat;
    /**
     * Kept as the text received; nothing in this class parses it into a number or a time.
     */
    @SerializedName("timestamp")
    private String timesTamp;
    private String ensure_sale_tel;//pro广告位上的联系电话
    /**
     * A long that is 0 when the key is missing, so any positive value sent by the server is
     * greater than that default.
     */
    @SerializedName("privacy_agreement_version")
    private long privacyAgreementVersion;
    //保养查询
    private MaintenceQueryTipBean maintenceQueryTip;
    @SerializedName("collection_text")
    private TextInfo collectionText;
    //评分弹窗
    private boolean ratingEnable;
    /**
     * An int that is 0 when the key is missing, whatever ratingEnable says.
     */
    private int ratingIntervaDays;//开关开启情况下，评分弹窗间隔
    private boolean useCustomRating;//是否使用自定义评分弹窗
    @SerializedName("im_top_tips")
    public String imTopTips;
    @SerializedName("personal_config_link")
    public String personalConfigLink;
    @SerializedName("online_service")
    public String onlineService;


    public InsuranceInfo getAccidentOrder() {
        return accidentOrder;
    }

    public CacheVersion getCache_version() {
        return cache_version;
    }

    public InsuranceInfo getCarPriceOrder() {
        return carPriceOrder;
    }

    public CnttConfig getCnttConfig() {
        return cnttConfig;
    }

    public TextInfo getCollectionText() {
        return collectionText;
    }

    public InsuranceInfo getCompVehicleOrderPer() {
        return compVehicleOrderPer;
    }

    public String getConsumerHotline() {
        return consumerHotline;
    }

    public String getCustomServiceWechat() {
        return customServiceWechat;
    }

    public String getCustomerServiceWx() {
        return customerServiceWx;
    }

    /**
     * Returns the stored reference itself, or null if domains never arrived.
     */
    public List<String> getDomains() {
        return domains;
    }

    public String getEnsure_sale_tel() {
        return ensure_sale_tel;
    }

    public String getEvalTip() {
        return evalTip;
    }

    public String getHelp_buy_tip() {
        return help_buy_tip;
    }

    public String getHomeLayout() {
        return homeLayout;
    }

    public InsuranceInfo getInsuranceOrderPer() {
        return insuranceOrderPer;
    }

    public MaintenceQueryTipBean getMaintenceQueryTip() {
        return maintenceQueryTip;
    }

    public InsuranceInfo getMtncOrder() {
        return mtncOrder;
    }


    public long getPrivacyAgreementVersion() {
        return privacyAgreementVersion;
    }

    public String getPro_advertising_image() {
        return pro_advertising_image;
    }

    public String getPro_advertising_url() {
        return pro_advertising_url;
    }

    public int getRatingIntervaDays() {
        return ratingIntervaDays;
    }

    public int getReopen_ads_interval_seconds() {
        return reopen_ads_interval_seconds;
    }

    public ShareInfo getShareInfo() {
        return shareInfo;
    }

    /**
     * Gives the raw number, while showIM below reduces it to a boolean.
     */
    public int getShowIM() {
        return showIM;
    }

    public String getTaocheTopPicture() {
        return taocheTopPicture;
    }

    public String getTaocheTopPictureOpen() {
        return taocheTopPictureOpen;
    }

    public String getTimesTamp() {
        return timesTamp;
    }

    public VideoSellInfo getVideoSell() {
        return videoSell;
    }

    public boolean isCnttSn() {
        return cnttSn;
    }

    public boolean isDefaultLogin() {
        return defaultLogin;
    }




    /**
     * True only for the exact string "1": "1" gives true, while null (key missing), "0", "01" or
     * "true" give false. Calling equals on the literal avoids dereferencing a null field.
     */
    public boolean isNeedEngineNo() {
        return "1".equals(orderNeedEngineNo);
    }

    /**
     * An inverted flag: true only when hidePackagePro is exactly "0", its default, so a missing
     * key gives true and "1" gives false.
     */
    public boolean isNeedGuidePro() {
        return "0".equals(hidePackagePro);
    }

    public boolean isRatingEnable() {
        return ratingEnable;
    }

    public boolean isSellCarPrivacy() {
        return sellCarPrivacy;
    }

    public boolean isShow_eval_result_ad() {
        return show_eval_result_ad;
    }

    public boolean isUseCustomRating() {
        return useCustomRating;
    }

    public void setAccidentOrder(InsuranceInfo accidentOrder) {
        this.accidentOrder = accidentOrder;
    }

    public void setCache_version(CacheVersion cache_version) {
        this.cache_version = cache_version;
    }

    public void setCarPriceOrder(InsuranceInfo carPriceOrder) {
        this.carPriceOrder = carPriceOrder;
    }

    public void setCnttSn(boolean cnttSn) {
        this.cnttSn = cnttSn;
    }

    public void setCollectionText(TextInfo collectionText) {
        this.collectionText = collectionText;
    }

    public void setCompVehicleOrderPer(InsuranceInfo compVehicleOrderPer) {
        this.compVehicleOrderPer = compVehicleOrderPer;
    }

    public void setConsumerHotline(String consumerHotline) {
        this.consumerHotline = consumerHotline;
    }

    public void setCustomServiceWechat(String customServiceWechat) {
        this.customServiceWechat = customServiceWechat;
    }

    public void setCustomerServiceWx(String customerServiceWx) {
        this.customerServiceWx = customerServiceWx;
    }

    public void setDefaultLogin(boolean defaultLogin) {
        this.defaultLogin = defaultLogin;
    }

    public void setDomains(List<String> domains) {
        this.domains = domains;
    }

    public void setEnsure_sale_tel(String ensure_sale_tel) {
        this.ensure_sale_tel = ensure_sale_tel;
    }

    public void setEvalTip(String evalTip) {
        this.evalTip = evalTip;
    }

    public void setHelp_buy_tip(String help_buy_tip) {
        this.help_buy_tip = help_buy_tip;
    }

    public void setHomeLayout(String homeLayout) {
        this.homeLayout = homeLayout;
    }

    public void setInsuranceOrderPer(InsuranceInfo insuranceOrderPer) {
        this.insuranceOrderPer = insuranceOrderPer;
    }

    public void setMaintenceQueryTip(MaintenceQueryTipBean maintenceQueryTip) {
        this.maintenceQueryTip = maintenceQueryTip;
    }

    public void setMtncOrder(InsuranceInfo mtncOrder) {
        this.mtncOrder = mtncOrder;
    }

    public void setPrivacyAgreementVersion(long privacyAgreementVersion) {
        this.privacyAgreementVersion = privacyAgreementVersion;
    }

    public void setPro_advertising_image(String pro_advertising_image) {
        this.pro_advertising_image = pro_advertising_image;
    }

    public void setPro_advertising_url(String pro_advertising_url) {
        this.pro_advertising_url = pro_advertising_url;
    }

    public void setRatingEnable(boolean ratingEnable) {
        this.ratingEnable = ratingEnable;
    }

    public void setRatingIntervaDays(int ratingIntervaDays) {
        this.ratingIntervaDays = ratingIntervaDays;
    }

    public void setReopen_ads_interval_seconds(int reopen_ads_interval_seconds) {
        this.reopen_ads_interval_seconds = reopen_ads_interval_seconds;
    }

    public void setSellCarPrivacy(boolean sellCarPrivacy) {
        this.sellCarPrivacy = sellCarPrivacy;
    }

    public void setShareInfo(ShareInfo shareInfo) {
        this.shareInfo = shareInfo;
    }

    public void setShow_eval_result_ad(boolean show_eval_result_ad) {
        this.show_eval_result_ad = show_eval_result_ad;
    }


    public void setTaocheTopPicture(String taocheTopPicture) {
        this.taocheTopPicture = taocheTopPicture;
    }

    public void setTaocheTopPictureOpen(String taocheTopPictureOpen) {
        this.taocheTopPictureOpen = taocheTopPictureOpen;
    }

    public void setTimesTamp(String timesTamp) {
        this.timesTamp = timesTamp;
    }

    public void setUseCustomRating(boolean useCustomRating) {
        this.useCustomRating = useCustomRating;
    }

    public void setVideoSell(VideoSellInfo videoSell) {
        this.videoSell = videoSell;
    }

    /**
     * A case-sensitive match on "A": "a", "B" or a missing home_layout (null) all give false.
     */
    public boolean showHomeA() {
        return "A".equals(homeLayout);
    }

    /**
     * Shares its name with the int field, which Java allows because methods and fields have
     * separate namespaces. Only the value 1 gives true, so 0, 2 or a missing key (0) give false.
     */
    public boolean showIM() {
        return showIM == 1;
    }


    /**
     * Groups the long values read under cache_version, one per JSON key named like its field. Each
     * value is 0 when its key is absent, because Gson builds this class through its implicit
     * constructor.
     */
    public static class CacheVersion {
        /**
         * Public, yet it also has a getter and setter, so callers may use either.
         */
        public long car_search;
        private long city_selector;
        private long all_series_level;
        private long brand;
        private long car_color;
        private long sell_car_city;
        private long car_source;
        private long car_detection_city;

        /**
         * Public with no accessor, so callers read country directly.
         */
        @SerializedName("country")
        public long country;
        private long highlight_config;

        public long getAll_series_level() {
            return all_series_level;
        }

        public long getBrand() {
            return brand;
        }

        public long getCar_color() {
            return car_color;
        }

        public long getCar_detection_city() {
            return car_detection_city;
        }

        public long getCar_search() {
            return car_search;
        }

        public long getCar_source() {
            return car_source;
        }

        public long getCity_selector() {
            return city_selector;
        }

        public long getHighlight_config() {
            return highlight_config;
        }

        public long getSell_car_city() {
            return sell_car_city;
        }

        public void setAll_series_level(long all_series_level) {
            this.all_series_level = all_series_level;
        }

        public void setBrand(long brand) {
            this.brand = brand;
        }

        public void setCar_color(long car_color) {
            this.car_color = car_color;
        }

        public void setCar_detection_city(long car_detection_city) {
            this.car_detection_city = car_detection_city;
        }

        public void setCar_search(long car_search) {
            this.car_search = car_search;
        }

        public void setCar_source(long car_source) {
            this.car_source = car_source;
        }

        /**
         * An int argument such as setCity_selector(3) binds to this overload and is widened to
         * long when stored. A long argument binds to the overload below, and both write the same
         * field.
         */
        public void setCity_selector(int city_selector) {
            this.city_selector = city_selector;
        }

        public void setHighlight_config(long highlight_config) {
            this.highlight_config = highlight_config;
        }

        public void setSell_car_city(long sell_car_city) {
            this.sell_car_city = sell_car_city;
        }

        public void setCity_selector(long city_selector) {
            this.city_selector = city_selector;
        }
    }

    /**
     * Two int loan settings read under is_cntt_conf, with their codes described on the fields.
     * cntt_type is 0 when absent.
     */
    public static class CnttConfig {
        /**
         * 0普通版
         * 1高贷款额
         * 2低贷款额
         * 3零首付
         */
        @SerializedName("is_cntt_type")
        private int cntt_type;
        /**
         * 办贷款页面形式
         * 1新版本
         * 2老版本
         */
        @SerializedName("cntt_post_step")
        private int cntt_post_step = 1;


        /**
         * Returns 1 when cntt_post_step is missing. No setter exists, so only deserialization or
         * the initializer sets it.
         */
        public int getCntt_post_step() {
            return cntt_post_step;
        }

        public int getCntt_type() {
            return cntt_type;
        }

        public void setCntt_type(int cntt_type) {
            this.cntt_type = cntt_type;
        }
    }

    /**
     * Three optional sections, one each for eval_share, vin_share and share_time, and each stays
     * null when its key is missing.
     */
    public static class ShareInfo {
        @SerializedName("eval_share")
        private AssessOnlineInfo assessOnlineInfo;
        @SerializedName("vin_share")
        private VinOnlineInfo vinOnlineInfo;
        @SerializedName("share_time")
        private ShareTime shareTime;

        public AssessOnlineInfo getAssessOnlineInfo() {
            return assessOnlineInfo;
        }

        public ShareTime getShareTime() {
            return shareTime;
        }

        public VinOnlineInfo getVinOnlineInfo() {
            return vinOnlineInfo;
        }

        public void setAssessOnlineInfo(AssessOnlineInfo assessOnlineInfo) {
            this.assessOnlineInfo = assessOnlineInfo;
        }

        public void setShareTime(ShareTime shareTime) {
            this.shareTime = shareTime;
        }

        public void setVinOnlineInfo(VinOnlineInfo vinOnlineInfo) {
            this.vinOnlineInfo = vinOnlineInfo;
        }

        /**
         * 评估分享
         */
        public static class AssessOnlineInfo {
            /**
             * Falls back to 2 when an eval_share object lacks its type key.
             */
            @SerializedName("type")
            private int shareType = 2;//1为小程序分享，2网页分享
            /**
             * Codes are kept as strings, so callers compare them as text such as "1"; the array is
             * null when the key is missing.
             */
            private String[] platform;//1微信，2朋友圈
            //剩余可分享，-1代表无限
            @SerializedName("count")
            private int countLimit;

            /**
             * Returns 0 when count is missing, which differs from the -1 value for unlimited, so
             * callers must tell the two apart.
             */
            public int getCountLimit() {
                return countLimit;
            }

            public String[] getPlatform() {
                return platform;
            }

            public int getShareType() {
                return shareType;
            }

            public void setCountLimit(int countLimit) {
                this.countLimit = countLimit;
            }

            public void setPlatform(String[] platform) {
                this.platform = platform;
            }

            public void setShareType(int shareType) {
                this.shareType = shareType;
            }
        }

        /**
         * Declared as an inner, non-static class, so code creating one needs an enclosing
         * ShareInfo, as in shareInfo.new ShareTime(). Both counts are 0 when their keys are
         * absent.
         */
        public class ShareTime {
            @SerializedName("wx")
            private int wxShareTime;//微信分享 次数
            @SerializedName("pyq")
            private int wxCrircleShareTime;//朋友圈次数


            public int getWxCrircleShareTime() {
                return wxCrircleShareTime;
            }

            public int getWxShareTime() {
                return wxShareTime;
            }

            public void setWxCrircleShareTime(int wxCrircleShareTime) {
                this.wxCrircleShareTime = wxCrircleShareTime;
            }

            public void setWxShareTime(int wxShareTime) {
                this.wxShareTime = wxShareTime;
            }
        }

        /**
         * vin分享
         */
        public static class VinOnlineInfo {
            /**
             * Has the same type default of 2 and string platform codes as AssessOnlineInfo, but no
             * count field.
             */
            @SerializedName("type")
            private int shareType = 2;//1为小程序分享，2网页分享
            private String[] platform;//1微信，2朋友圈

            public String[] getPlatform() {
                return platform;
            }

            public int getShareType() {
                return shareType;
            }

            public void setPlatform(String[] platform) {
                this.platform = platform;
            }

            public void setShareType(int shareType) {
                this.shareType = shareType;
            }
        }
    }

    /**
     * 保险查询页面中的提示文字
     */
    public static class InsuranceInfo {
        @SerializedName("upload_tips")
        private String updateLoadTips;//补传界面提示
        private String tips = "小技巧：证件图完整清晰，才能顺利查到报告";
        @SerializedName("bottom_tips")
        private String bottomTips;//补传界面提示
        @SerializedName("register_tips")
        private String registerTips;//上传文件提示
        /**
         * Because 1 means hidden, a payload that omits register_show hides the upload entry by
         * default.
         */
        @SerializedName("register_show")
        private int registerShow = 1;//是否显示登记证或行驶证上传入口.传1表示不显示，传0表示显示
        //车价查询的登记证上传布局样式 0为普通样式，1为标签样式
        @SerializedName("style_config")
        private String styleConfig = "0";


        public String getBottomTips() {
            return bottomTips;
        }

        /**
         * Returns 1 when register_show was missing, so callers must test for 0 to show the entry.
         */
        public int getRegisterShow() {
            return registerShow;
        }

        public String getRegisterTips() {
            return registerTips;
        }

        public String getStyleConfig() {
            return styleConfig;
        }

        public String getTips() {
            return tips;
        }

        public String getUpdateLoadTips() {
            return updateLoadTips;
        }

        public void setBottomTips(String bottomTips) {
            this.bottomTips = bottomTips;
        }

        public void setRegisterShow(int registerShow) {
            this.registerShow = registerShow;
        }

        public void setRegisterTips(String registerTips) {
            this.registerTips = registerTips;
        }

        public void setStyleConfig(String styleConfig) {
            this.styleConfig = styleConfig;
        }

        public void setTips(String tips) {
            this.tips = tips;
        }

        public void setUpdateLoadTips(String updateLoadTips) {
            this.updateLoadTips = updateLoadTips;
        }
    }

    /**
     * All eight values are strings matched by field name, including the red markers and the
     * visibility and click flags. Nothing here converts them, so callers compare text such as "1".
     */
    public static class MaintenceQueryTipBean {
        private String tip1;
        private String tip2;
        private String tip3;
        private String is_tip1_red;
        private String is_tip2_red;
        private String is_tip3_red;
        private String can_clicked;//1表示可点返回autohomm而不是report页面。
        private String is_show;//1表示展示

        public String getCan_clicked() {
            return can_clicked;
        }

        public String getIs_show() {
            return is_show;
        }

        public String getIs_tip1_red() {
            return is_tip1_red;
        }

        public String getIs_tip2_red() {
            return is_tip2_red;
        }

        public String getIs_tip3_red() {
            return is_tip3_red;
        }

        public String getTip1() {
            return tip1;
        }

        public String getTip2() {
            return tip2;
        }

        public String getTip3() {
            return tip3;
        }

        public void setCan_clicked(String can_clicked) {
            this.can_clicked = can_clicked;
        }

        public void setIs_show(String is_show) {
            this.is_show = is_show;
        }

        public void setIs_tip1_red(String is_tip1_red) {
            this.is_tip1_red = is_tip1_red;
        }

        public void setIs_tip2_red(String is_tip2_red) {
            this.is_tip2_red = is_tip2_red;
        }

        public void setIs_tip3_red(String is_tip3_red) {
            this.is_tip3_red = is_tip3_red;
        }

        public void setTip1(String tip1) {
            this.tip1 = tip1;
        }

        public void setTip2(String tip2) {
            this.tip2 = tip2;
        }

        public void setTip3(String tip3) {
            this.tip3 = tip3;
        }
    }

    /**
     * All three values are strings: isShow falls back to "0" and the count to "1". A caller that
     * needs a number must parse dialogCount and handle non-numeric text itself.
     */
    public static class PayCancleInfo {
        @SerializedName("is_show")
        private String isShow = "0";
        @SerializedName("tips")
        private String dialogContent;
        @SerializedName("count")
        private String dialogCount = "1";

        public String getDialogContent() {
            return dialogContent;
        }

        public String getDialogCount() {
            return dialogCount;
        }

        public String getIsShow() {
            return isShow;
        }

        public void setDialogContent(String dialogContent) {
            this.dialogContent = dialogContent;
        }

        public void setDialogCount(String dialogCount) {
            this.dialogCount = dialogCount;
        }

        public void setIsShow(String isShow) {
            this.isShow = isShow;
        }
    }

    /**
     * Carries the single car_search string from collection_text, which is null when absent.
     */
    public static class TextInfo {

        @SerializedName("car_search")
        private String carSearch;

        public String getCarSearch() {
            return carSearch;
        }

        public void setCarSearch(String carSearch) {
            this.carSearch = carSearch;
        }
    }

    /**
     * duration falls back to 20 when its key is missing. The three public tip and popup strings
     * have no accessors and stay null when absent.
     */
    public static class VideoSellInfo {
        @SerializedName("desc")
        private String desc;
        @SerializedName("duration")
        private int duration = 20;
        @SerializedName("report_tips")
        public String reportTips;
        @SerializedName("order_list_tips")
        public String orderListTips;

        @SerializedName("is_open_video_sell_popup")
        public String isOpenVideoSellPopup;

        public String getDesc() {
            return desc;
        }

        public int getDuration() {
            return duration;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }
    }

    /**
     * text and type are matched by their own names; type falls back to 0 when missing, so the
     * first display style applies.
     */
    public static class VinScanGuid {
        private String text;
        private int type = 0;//提示文本类型 0红色 1黑色

        public String getText() {
            return text;
        }

        public int getType() {
            return type;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
