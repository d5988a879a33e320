/*
 * Holds the ad slots of a topic list. Each slot has a content id, an image, a landing URL and a
 * deep link, a source mark, an ad flag, an int login flag, a tracking event, and lists of
 * impression and click URLs. Every field passes straight through its getter and setter.
 * VideoListBean reuses AdsInfoBean for the ads in its list rows.
 */
package com.privetor.data.topic;

import java.util.List;

/**
 * Items of a topic list as the ad slots in it.
 */
public class TopicListBean {
    /**
     * Null until set; no slot order or count is enforced here.
     */
    public List<AdsInfoBean> adsInfo;

    public List<AdsInfoBean> getAdsInfo() {
        return adsInfo;
    }

    public void setAdsInfo(List<AdsInfoBean> adsInfo) {
        this.adsInfo = adsInfo;
    }

    /**
     * One ad slot. Its fields are public, so accessors and direct field use are interchangeable.
     */
    public static class AdsInfoBean {
        public String content_id;
        public String image;
        public String landing_url;
        public String deep_link;
        public String ad_source_mark;
        /**
         * The getter is isAd() and the setter setAd, so the field keeps the is prefix while its
         * accessors drop it.
         */
        public boolean isAd;
        /**
         * An int, like needLogin on the new-energy buttons; nothing here reads its value.
         */
        public int needLogin;
        public com.privetor.data.home.HomeZhugeEvent event;
        /**
         * Each slot can hold several URLs per list; both lists stay null until set.
         */
        public List<String> impr_url;
        public List<String> click_url;

        public String getContent_id() {
            return content_id;
        }

        public void setContent_id(String content_id) {
            this.content_id = content_id;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getLanding_url() {
            return landing_url;
        }

        public void setLanding_url(String landing_url) {
            this.landing_url = landing_url;
        }

        public String getDeep_link() {
            return deep_link;
        }

        public void setDeep_link(String deep_link) {
            this.deep_link = deep_link;
        }

        public String getAd_source_mark() {
            return ad_source_mark;
        }

        public void setAd_source_mark(String ad_source_mark) {
            this.ad_source_mark = ad_source_mark;
        }

        public boolean isAd() {
            return isAd;
        }

        public void setAd(boolean isAd) {
            this.isAd = isAd;
        }

        public int getNeedLogin() {
            return needLogin;
        }

        public void setNeedLogin(int needLogin) {
            this.needLogin = needLogin;
        }

        public com.privetor.data.home.HomeZhugeEvent getEvent() {
            return event;
        }

        public void setEvent(com.privetor.data.home.HomeZhugeEvent event) {
            this.event = event;
        }

        public List<String> getImpr_url() {
            return impr_url;
        }

        public void setImpr_url(List<String> impr_url) {
            this.impr_url = impr_url;
        }

        public List<String> getClick_url() {
            return click_url;
        }

        public void setClick_url(List<String> click_url) {
            this.click_url = click_url;
        }
    }
}
