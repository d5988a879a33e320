/*
 * Holds banner entries grouped by page slot, with one list of BannerBean per slot and plain
 * getters and setters for each; the class itself does no filtering or lookup. BannerBean carries a
 * single entry: an image address, a link, a login flag, an attached ad object and an event object.
 * Both the outer class and BannerBean implement Serializable. An instance can go through Java
 * serialization only if every object it reaches, including the ad and event objects, is
 * serializable too.
 */
package com.caltevio.data.banner;

import com.caltevio.data.GetADResultBean;
import com.caltevio.data.home.HomeZhugeEvent;

import java.io.Serializable;
import java.util.List;

/**
 * Setters store the caller's list reference directly and getters hand back that same reference, so
 * changes made through either side show up in this object.
 */
public class BannerInfo implements Serializable {

    /**
     * Each of these eleven slot lists is null until its setter is called, so readers must check
     * for null as well as for an empty list.
     */
    private List<BannerBean> query_residual_rate;
    private List<BannerBean> mtnc_query_top;
    private List<BannerBean> discovery_middle;
    private List<BannerBean> history_pricing_top;
    private List<BannerBean> enable_sale_top;
    private List<BannerBean> insurance_query_top;
    private List<BannerBean> vin_query_top;
    private List<BannerBean> sale_car_top;
    private List<BannerBean> discovery_top;
    private List<BannerBean> home_top;
    private List<BannerBean> accurate_pricing_top;

    public List<BannerBean> getQuery_residual_rate() {
        return query_residual_rate;
    }

    public void setQuery_residual_rate(List<BannerBean> query_residual_rate) {
        this.query_residual_rate = query_residual_rate;
    }

    public List<BannerBean> getDiscovery_middle() {
        return discovery_middle;
    }

    public void setDiscovery_middle(List<BannerBean> discovery_middle) {
        this.discovery_middle = discovery_middle;
    }

    public List<BannerBean> getHistory_pricing_top() {
        return history_pricing_top;
    }

    public void setHistory_pricing_top(List<BannerBean> history_pricing_top) {
        this.history_pricing_top = history_pricing_top;
    }

    public List<BannerBean> getEnable_sale_top() {
        return enable_sale_top;
    }

    public void setEnable_sale_top(List<BannerBean> enable_sale_top) {
        this.enable_sale_top = enable_sale_top;
    }

    public List<BannerBean> getMtnc_query_top() {
        return mtnc_query_top;
    }

    public void setMtnc_query_top(List<BannerBean> mtnc_query_top) {
        this.mtnc_query_top = mtnc_query_top;
    }

    public List<BannerBean> getInsurance_query_top() {
        return insurance_query_top;
    }

    public void setInsurance_query_top(List<BannerBean> insurance_query_top) {
        this.insurance_query_top = insurance_query_top;
    }

    public List<BannerBean> getVin_query_top() {
        return vin_query_top;
    }

    public void setVin_query_top(List<BannerBean> vin_query_top) {
        this.vin_query_top = vin_query_top;
    }

    public List<BannerBean> getSale_car_top() {
        return sale_car_top;
    }

    public void setSale_car_top(List<BannerBean> sale_car_top) {
        this.sale_car_top = sale_car_top;
    }

    public List<BannerBean> getDiscovery_top() {
        return discovery_top;
    }

    public void setDiscovery_top(List<BannerBean> discovery_top) {
        this.discovery_top = discovery_top;
    }

    public List<BannerBean> getHome_top() {
        return home_top;
    }

    public void setHome_top(List<BannerBean> home_top) {
        this.home_top = home_top;
    }

    public List<BannerBean> getAccurate_pricing_top() {
        return accurate_pricing_top;
    }

    public void setAccurate_pricing_top(List<BannerBean> accurate_pricing_top) {
        this.accurate_pricing_top = accurate_pricing_top;
    }

    /**
     * Static nested, so it can be created without an outer BannerInfo. Being Serializable, it
     * shares the requirement that its ad and event fields be serializable.
     */
    public static class BannerBean implements Serializable {
        private GetADResultBean.ADBean ads_info;

        private String image_url;
        private String link;
        /**
         * Stored as an int, not a boolean; nothing here gives its values a meaning, and it reads 0
         * when unset.
         */
        private int need_login;
        private HomeZhugeEvent event;

        public GetADResultBean.ADBean getAds_info() {
            return ads_info;
        }

        public void setAds_info(GetADResultBean.ADBean ads_info) {
            this.ads_info = ads_info;
        }

        public String getImage_url() {
            return image_url;
        }

        public void setImage_url(String image_url) {
            this.image_url = image_url;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public int getNeed_login() {
            return need_login;
        }

        public void setNeed_login(int need_login) {
            this.need_login = need_login;
        }

        public HomeZhugeEvent getEvent() {
            return event;
        }

        public void setEvent(HomeZhugeEvent event) {
            this.event = event;
        }

        @Override
        public String toString() {
            // Returns only the image address, so two banners with the same image print alike, and
            // the result is null when image_url was never set.
            return image_url;
        }
    }
}
