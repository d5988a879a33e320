/*
 * Holds lists of advertising banners for the app's screens, with one List<BannerBean> field per
 * placement, alongside string constants that name those placements. Each constant's value is
 * spelled exactly like one of the fields; for example, SALE_CAR_TOP is "sale_car_top" and matches
 * the sale_car_top field. HOME_BANNERS joins two placement names with a comma, covering both
 * home_top and home_middle_banner in one value. BannerInfo and its nested BannerBean implement
 * Serializable, and Java serialization also requires the referenced event and ad types to be
 * serializable for an instance to be written out.
 */
package com.privetor.data.banner;

import com.privetor.data.GetADResultBean;
import com.privetor.data.home.HomeZhugeEvent;

import java.io.Serializable;
import java.util.List;

/**
 * Each list starts null until it is set, so an absent placement shows up as null rather than an
 * empty list. your_che and eval_price_middle are public fields and can be read directly. your_che
 * has no getter or setter in this class, and eval_price_middle has only a getter.
 */
public class BannerInfo implements Serializable {


    /**
     * 估值首页顶部广告
     */
    public static final String HOME_BANNERS = "home_top,home_middle_banner";
    /**
     * 帮我卖车顶部广告
     */
    public static final String SALE_CAR_TOP = "sale_car_top";

    /**
     * 发现顶部广告
     */
    public static final String DISCOVERY_TOP = "discovery_top";
    /**
     * 二手车百科顶部广告
     */
    public static final String CAR_INFO_TOP = "car_info_top";

    /**
     * 查风险顶部banner
     */
    public static final String INSURANCE_QUERY_TOP = "insurance_query_top";
    /**
     * 基础车况检测顶部广告
     */
    public static final String QUERY_RESIDUAL_RATE = "query_residual_rate";
    /**
     * 保养史检测顶部广告
     */
    public static final String MTNC_QUERY_TOP = "mtnc_query_top";
    /**
     * 您的车("车辆档案")页头部广告
     */
    public static final String YOUR_CHE = "your_che";
    /**
     * 我的页顶部广告
     */
    public static final String USER_CENTER_TOP = "user_center_top";
    /**
     * 车辆档案中间广告
     */
    public static final String EVAL_PRICE_MIDDLE = "eval_price_middle";
    /**
     * 历史估值顶部广告
     */
    public static final String HISTORY_PRICING_TOP = "history_pricing_top";
    /**
     * vin码查询顶部广告
     */
    public static final String VIN_QUERY_TOP = "vin_query_top";

    /**
     * 无事故车顶部banner图
     */
    public static final String ACCIDENT_TOP = "accident_top";

    /**
     * 失信车顶部banner图
     */
    public static final String DISHONEST_TOP = "dishonest_top";

    /**
     * 车贷顶部banner图
     */
    public static final String CAR_OWNER_LOAN_TOP = "car_owner_loan_top";


    /**
     * 车抵押顶部banner图
     */
    public static final String CAR_MORTGAGE_TOP = "car_mortgage_top";


    /**
     * 精准定价顶部banner图
     */
    public static final String ACCURATE_PRICING_TOP = "accurate_pricing_top";



    /**
     * Placement name for the comp_vehicle_query_top list; like the other constants, its value is
     * the name of the field it pairs with.
     */
    public static final String COMP_VEHICLE_QUERY_TOP= "comp_vehicle_query_top";

    /**
     * 首页顶部banner
     */
    private List<BannerBean> home_top;
    /**
     * 发现顶部广告
     */
    private List<BannerBean> discovery_top;
    /**
     * 发现中间广告
     */
    private List<BannerBean> discovery_middle;
    /**
     * 二手车百科顶部广告
     */
    private List<BannerBean> car_info_top;


    /**
     * Paired with INSURANCE_QUERY_TOP, and null when no banners were set for that placement.
     */
    private List<BannerBean> insurance_query_top;

    /**
     * This is the second name in the comma-separated HOME_BANNERS value; the first is home_top.
     */
    private List<BannerBean> home_middle_banner;

    /**
     * 帮我卖车顶部广告
     */
    private List<BannerBean> sale_car_top;

    /**
     * 车况检测顶部的banner
     */
    private List<BannerBean> query_residual_rate;

    /**
     * 保养史检测顶部的banner
     */
    private List<BannerBean> mtnc_query_top;

    /**
     * 您的车顶部横幅广告
     */
    public List<BannerBean> your_che;
    /**
     * 我的页顶部广告
     */
    private List<BannerBean> user_center_top;

    /**
     * 车辆档案中间广告
     */
    public List<BannerBean> eval_price_middle;
    /**
     * 历史估值顶部广告
     */
    private List<BannerBean> history_pricing_top;
    /**
     * vin码查询顶部广告
     */
    private List<BannerBean> vin_query_top;
    /**
     * 无事故车详情
     */
    private List<BannerBean> accident_top;

    /**
     * 车贷顶部
     */
    private List<BannerBean> car_owner_loan_top;

    /**
     * 失信车详情顶部
     */
    private List<BannerBean> dishonest_top;
    /**
     * 车抵押
     */
    private List<BannerBean> car_mortgage_top;

    /**
     * 精准定价顶部
     */
    private List<BannerBean> accurate_pricing_top;

    /**
     * 车行查询顶部
     */
    private List<BannerBean> comp_vehicle_query_top;


    /**
     * Each getter returns the stored list itself, or null if it was never set, so callers need a
     * null check before iterating.
     */
    public List<BannerBean> getAccident_top() {
        return accident_top;
    }

    public List<BannerBean> getAccurate_pricing_top() {
        return accurate_pricing_top;
    }

    public List<BannerBean> getCar_info_top() {
        return car_info_top;
    }

    public List<BannerBean> getCar_mortgage_top() {
        return car_mortgage_top;
    }

    public List<BannerBean> getCar_owner_loan_top() {
        return car_owner_loan_top;
    }

    public List<BannerBean> getComp_vehicle_query_top() {
        return comp_vehicle_query_top;
    }

    /**
     * Unlike discovery_top, discovery_middle has no matching placement constant in this class.
     */
    public List<BannerBean> getDiscovery_middle() {
        return discovery_middle;
    }

    public List<BannerBean> getDiscovery_top() {
        return discovery_top;
    }

    public List<BannerBean> getDishonest_top() {
        return dishonest_top;
    }

    public List<BannerBean> getEval_price_middle() {
        return eval_price_middle;
    }

    public List<BannerBean> getHistory_pricing_top() {
        return history_pricing_top;
    }

    public List<BannerBean> getHome_middle_banner() {
        return home_middle_banner;
    }

    public List<BannerBean> getHome_top() {
        return home_top;
    }

    public List<BannerBean> getInsurance_query_top() {
        return insurance_query_top;
    }

    public List<BannerBean> getMtnc_query_top() {
        return mtnc_query_top;
    }

    public List<BannerBean> getQuery_residual_rate() {
        return query_residual_rate;
    }

    public List<BannerBean> getSale_car_top() {
        return sale_car_top;
    }

    public List<BannerBean> getUser_center_top() {
        return user_center_top;
    }

    public List<BannerBean> getVin_query_top() {
        return vin_query_top;
    }

    /**
     * Setters store the given list without copying it, so later changes to that list are visible
     * through this object. Passing null clears the placement.
     */
    public void setAccident_top(List<BannerBean> accident_top) {
        this.accident_top = accident_top;
    }

    public void setAccurate_pricing_top(List<BannerBean> accurate_pricing_top) {
        this.accurate_pricing_top = accurate_pricing_top;
    }

    public void setCar_info_top(List<BannerBean> car_info_top) {
        this.car_info_top = car_info_top;
    }

    public void setCar_mortgage_top(List<BannerBean> car_mortgage_top) {
        this.car_mortgage_top = car_mortgage_top;
    }

    public void setCar_owner_loan_top(List<BannerBean> car_owner_loan_top) {
        this.car_owner_loan_top = car_owner_loan_top;
    }

    public void setComp_vehicle_query_top(List<BannerBean> comp_vehicle_query_top) {
        this.comp_vehicle_query_top = comp_vehicle_query_top;
    }

    public void setDiscovery_middle(List<BannerBean> discovery_middle) {
        this.discovery_middle = discovery_middle;
    }

    public void setDiscovery_top(List<BannerBean> discovery_top) {
        this.discovery_top = discovery_top;
    }

    public void setDishonest_top(List<BannerBean> dishonest_top) {
        this.dishonest_top = dishonest_top;
    }

    public void setHistory_pricing_top(List<BannerBean> history_pricing_top) {
        this.history_pricing_top = history_pricing_top;
    }

    public void setHome_middle_banner(List<BannerBean> home_middle_banner) {
        this.home_middle_banner = home_middle_banner;
    }

    public void setHome_top(List<BannerBean> home_top) {
        this.home_top = home_top;
    }

    public void setInsurance_query_top(List<BannerBean> insurance_query_top) {
        this.insurance_query_top = insurance_query_top;
    }

    public void setMtnc_query_top(List<BannerBean> mtnc_query_top) {
        this.mtnc_query_top = mtnc_query_top;
    }

    public void setQuery_residual_rate(List<BannerBean> query_residual_rate) {
        this.query_residual_rate = query_residual_rate;
    }

    public void setSale_car_top(List<BannerBean> sale_car_top) {
        this.sale_car_top = sale_car_top;
    }

    public void setUser_center_top(List<BannerBean> user_center_top) {
        this.user_center_top = user_center_top;
    }

    public void setVin_query_top(List<BannerBean> vin_query_top) {
        this.vin_query_top = vin_query_top;
    }

    /**
     * One banner entry: an image address, a link, a need_login value, and optional event and ad
     * payloads. Its Serializable marker lets it be written as part of a serialized BannerInfo.
     */
    public static class BannerBean implements Serializable {

        private HomeZhugeEvent event;//首页活动
        private GetADResultBean.ADBean ads_info;
        private String link;
        private String image_url;
        /**
         * Kept as an int rather than a boolean; this class leaves the meaning of its values to
         * callers.
         */
        private int need_login;


        public GetADResultBean.ADBean getAds_info() {
            return ads_info;
        }

        public HomeZhugeEvent getEvent() {
            return event;
        }

        public String getImage_url() {
            return image_url;
        }

        public String getLink() {
            return link;
        }

        public int getNeed_login() {
            return need_login;
        }

        public void setAds_info(GetADResultBean.ADBean ads_info) {
            this.ads_info = ads_info;
        }

        public void setEvent(HomeZhugeEvent event) {
            this.event = event;
        }

        public void setImage_url(String image_url) {
            this.image_url = image_url;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public void setNeed_login(int need_login) {
            this.need_login = need_login;
        }

        /**
         * Returns only image_url, so a banner's text form is its image address and is null when
         * none was set. String concatenation then prints "null", because String.valueOf falls back
         * to that text for a null toString result.
         */
        @Override
        public String toString() {
            return image_url;
        }
    }


}
