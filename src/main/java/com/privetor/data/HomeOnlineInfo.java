/*
 * Carries server-sent app configuration: contact numbers, promo image and link, rating-prompt
 * settings, cache version stamps, ad and maintenance-tip options, and a domain list. Fields marked
 * @SerializedName map to JSON keys that differ from the field names, and several start with
 * defaults that remain when the key is absent and the object is built through its implicit no-arg
 * constructor. The boolean helpers turn "0"/"1" string flags into booleans by exact string
 * comparison. Nested CacheVersion, CnttConfig and MaintenceQueryTipBean group related values, and
 * nothing in the class depends on call order.
 */
package com.privetor.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HomeOnlineInfo {
    private String c2c_sell_car_view;
    private String ensure_sale_tel;
    private String help_buy_tip;
    private CacheVersion cache_version;
    private String pro_advertising_image;//Promotion picture
    private String pro_advertising_url;//Promotional page address

    public String getCustomerServiceWx() {
        return customerServiceWx;
    }

    public void setCustomerServiceWx(String customerServiceWx) {
        this.customerServiceWx = customerServiceWx;
    }

    /**
     * Declared after its accessors, but like the other unannotated fields it maps to a JSON key
     * with the same name unless the Gson instance sets a naming policy.
     */
    private String customerServiceWx;

    /**
     * The default "0" makes isNeedGuidePro return true when the key is missing.
     */
    @SerializedName(value = "hide_package_pro")
    private String hidePackagePro = "0";

    public CnttConfig getCnttConfig() {
        return cnttConfig;
    }

    /**
     * Starts as an empty CnttConfig, so getCnttConfig is non-null when "is_cntt_conf" is absent,
     * provided no null is set later.
     */
    @SerializedName(value = "is_cntt_conf")
    private CnttConfig cnttConfig = new CnttConfig();
    /**
     * Because of the default "1", isAssessNeedLogin is true unless the server sends some other
     * value.
     */
    @SerializedName(value = "btn_need_login")
    private String assessNeedLogin = "1"; //"1": login required

    public boolean isAssessNeedLogin() {
        // Only the exact string "1" gives true, so "0", "true" and null all give false; the
        // constant-first equals cannot throw on null.
        return "1".equals(assessNeedLogin);
    }

    @SerializedName(value = "btn_need_share")
    private String assessNeedShare = "1"; //"1": sharing required on the evaluation page

    /**
     * The sense is inverted: true only when hidePackagePro is exactly "0", so "1" or null hide the
     * guide.
     */
    public boolean isNeedGuidePro() {
        return "0".equals(hidePackagePro);
    }

    public boolean isAssessNeedShare() {
        return "1".equals(assessNeedShare);
    }

    public String getC2c_sell_car_view() {
        return c2c_sell_car_view;
    }

    public void setC2c_sell_car_view(String c2c_sell_car_view) {
        this.c2c_sell_car_view = c2c_sell_car_view;
    }

    /**
     * Three long stamps, one each for the brand, city_selector and sell_car_city keys; all read 0
     * when absent.
     */
    public static class CacheVersion {
        private long brand;
        private long city_selector;
        private long sell_car_city;

        public long getBrand() {
            return brand;
        }

        public void setBrand(long brand) {
            this.brand = brand;
        }

        public long getCity_selector() {
            return city_selector;
        }

        /**
         * This int overload widens its argument and stores the same value as the long overload, so
         * callers passing an int literal get the same result.
         */
        public void setCity_selector(int city_selector) {
            this.city_selector = city_selector;
        }

        public void setCity_selector(long city_selector) {
            this.city_selector = city_selector;
        }

        public long getSell_car_city() {
            return sell_car_city;
        }

        public void setSell_car_city(long sell_car_city) {
            this.sell_car_city = sell_car_city;
        }
    }

    /**
     * Primitive flag, read as false when "cntt_sn" is absent.
     */
    @SerializedName(value = "cntt_sn")
    private boolean cnttSn;

    public boolean isCnttSn() {
        return cnttSn;
    }

    public void setCnttSn(boolean cnttSn) {
        this.cnttSn = cnttSn;
    }

    public boolean isShow_eval_result_ad() {
        return show_eval_result_ad;
    }

    public void setShow_eval_result_ad(boolean show_eval_result_ad) {
        this.show_eval_result_ad = show_eval_result_ad;
    }

    /**
     * Primitive, so it reads false when the key is absent.
     */
    private boolean show_eval_result_ad;

    public int getReopen_ads_interval_seconds() {
        return reopen_ads_interval_seconds;
    }

    public void setReopen_ads_interval_seconds(int reopen_ads_interval_seconds) {
        this.reopen_ads_interval_seconds = reopen_ads_interval_seconds;
    }

    /**
     * Reads 0 when the key is absent; the getter returns it unchanged, with no unit conversion.
     */
    private int reopen_ads_interval_seconds;

    public CacheVersion getCache_version() {
        return cache_version;
    }

    public void setCache_version(CacheVersion cache_version) {
        this.cache_version = cache_version;
    }

    public String getEnsure_sale_tel() {
        return ensure_sale_tel;
    }

    public void setEnsure_sale_tel(String ensure_sale_tel) {
        this.ensure_sale_tel = ensure_sale_tel;
    }

    public String getHelp_buy_tip() {
        return help_buy_tip;
    }

    public void setHelp_buy_tip(String help_buy_tip) {
        this.help_buy_tip = help_buy_tip;
    }

    public String getPro_advertising_image() {
        return pro_advertising_image;
    }

    public void setPro_advertising_image(String pro_advertising_image) {
        this.pro_advertising_image = pro_advertising_image;
    }

    public String getPro_advertising_url() {
        return pro_advertising_url;
    }

    public void setPro_advertising_url(String pro_advertising_url) {
        this.pro_advertising_url = pro_advertising_url;
    }

    private String consumerHotline;

    public String getConsumerHotline() {
        return consumerHotline;
    }

    public void setConsumerHotline(String consumerHotline) {
        this.consumerHotline = consumerHotline;
    }

    /**
     * The three rating settings are primitives, so they read false, false and 0 when their keys
     * are missing.
     */
    private boolean ratingEnable;
    private boolean useCustomRating;
    private int ratingIntervaDays;

    public boolean isRatingEnable() {
        return ratingEnable;
    }

    public void setRatingEnable(boolean ratingEnable) {
        this.ratingEnable = ratingEnable;
    }

    public boolean isUseCustomRating() {
        return useCustomRating;
    }

    public void setUseCustomRating(boolean useCustomRating) {
        this.useCustomRating = useCustomRating;
    }

    public int getRatingIntervaDays() {
        return ratingIntervaDays;
    }

    public void setRatingIntervaDays(int ratingIntervaDays) {
        this.ratingIntervaDays = ratingIntervaDays;
    }

    /**
     * Kept apart from customerServiceWx; each reads its own key and neither falls back to the
     * other.
     */
    private String customServiceWechat;

    public String getCustomServiceWechat() {
        return customServiceWechat;
    }

    public void setCustomServiceWechat(String customServiceWechat) {
        this.customServiceWechat = customServiceWechat;
    }

    private String taocheTopPicture;


    /**
     * The open flag is a raw string rather than a boolean, so callers must compare its value
     * themselves.
     */
    private String taocheTopPictureOpen;

    public String getTaocheTopPicture() {
        return taocheTopPicture;
    }

    public void setTaocheTopPicture(String taocheTopPicture) {
        this.taocheTopPicture = taocheTopPicture;
    }

    public String getTaocheTopPictureOpen() {
        return taocheTopPictureOpen;
    }

    public void setTaocheTopPictureOpen(String taocheTopPictureOpen) {
        this.taocheTopPictureOpen = taocheTopPictureOpen;
    }


    /**
     * Maps "is_cntt_type" and "cntt_post_step" onto these fields; cntt_type reads 0 when absent,
     * and cntt_post_step can be set only through deserialization because it has no setter.
     */
    public static class CnttConfig {
        @SerializedName(value = "is_cntt_type")
        private int cntt_type;

        @SerializedName(value = "cntt_post_step")
        private int cntt_post_step = 1; // defaults to 1

        public void setCntt_type(int cntt_type) {
            this.cntt_type = cntt_type;
        }

        public int getCntt_post_step() {
            return cntt_post_step;
        }

        public int getCntt_type() {
            return cntt_type;
        }
    }

    private MaintenceQueryTipBean maintenceQueryTip;

    /**
     * Three tip texts, each paired with a string flag, plus can_clicked and is_show; every flag is
     * a raw string, left unread by this class.
     */
    public static class MaintenceQueryTipBean {
        private String tip1;
        private String is_tip1_red;
        private String tip2;
        private String is_tip2_red;
        private String tip3;
        private String is_tip3_red;
        private String can_clicked;
        private String is_show;

        public String getTip1() {
            return tip1;
        }

        public void setTip1(String tip1) {
            this.tip1 = tip1;
        }

        public String getIs_tip1_red() {
            return is_tip1_red;
        }

        public void setIs_tip1_red(String is_tip1_red) {
            this.is_tip1_red = is_tip1_red;
        }

        public String getTip2() {
            return tip2;
        }

        public void setTip2(String tip2) {
            this.tip2 = tip2;
        }

        public String getIs_tip2_red() {
            return is_tip2_red;
        }

        public void setIs_tip2_red(String is_tip2_red) {
            this.is_tip2_red = is_tip2_red;
        }

        public String getTip3() {
            return tip3;
        }

        public void setTip3(String tip3) {
            this.tip3 = tip3;
        }

        public String getIs_tip3_red() {
            return is_tip3_red;
        }

        public void setIs_tip3_red(String is_tip3_red) {
            this.is_tip3_red = is_tip3_red;
        }

        public String getCan_clicked() {
            return can_clicked;
        }

        public void setCan_clicked(String can_clicked) {
            this.can_clicked = can_clicked;
        }

        public String getIs_show() {
            return is_show;
        }

        public void setIs_show(String is_show) {
            this.is_show = is_show;
        }
    }


    public MaintenceQueryTipBean getMaintenceQueryTip() {
        return maintenceQueryTip;
    }

    public void setMaintenceQueryTip(MaintenceQueryTipBean maintenceQueryTip) {
        this.maintenceQueryTip = maintenceQueryTip;
    }


    /**
     * Null when the key is absent; the getter returns this same list object, so changes a caller
     * makes to it also change this object.
     */
    private List<String> domains;

    public List<String> getDomains() {
        return domains;
    }

    public void setDomains(List<String> domains) {
        this.domains = domains;
    }
}
