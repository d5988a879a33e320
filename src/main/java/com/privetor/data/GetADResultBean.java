/*
 * The ad answer carries a string code, so success is a text match against CODE_SUCCESS, plus a
 * list of ADBean entries. Each ADBean holds display fields, two target addresses and two tracker
 * lists. getFormatClickUrl fills one click tracker with touch points and uses none of the ad's own
 * fields.
 */
package com.privetor.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Answer of the ad service ("/api/advertise"): a code ("200" on success, AdService) and the ads.
 */
public class GetADResultBean {
    /** The code of a successful answer. */
    public static final String CODE_SUCCESS = "200";

    public String code;
    /**
     * Null when the answer has no ads.
     */
    public ArrayList<ADBean> data;

    public String getCode() {
        return code;
    }

    public ArrayList<ADBean> getData() {
        return data;
    }

    /** One ad: its image and texts, where a tap leads, and the URLs that count views and taps. */
    public static class ADBean implements Serializable {
        public String content_id;
        public String title;
        public String description;
        public String image;
        public String deep_link;
        public String landing_url;
        public String ad_source_mark;
        /**
         * Click tracker addresses that may contain the macros getFormatClickUrl fills in;
         * impr_Url_List holds the trackers for views.
         */
        public ArrayList<String> click_Url_List;
        public ArrayList<String> impr_Url_List;

        public String getContent_id() {
            return content_id;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getImage() {
            return image;
        }

        public String getDeep_link() {
            return deep_link;
        }

        public String getLanding_url() {
            return landing_url;
        }

        public String getAd_source_mark() {
            return ad_source_mark;
        }

        public ArrayList<String> getClick_Url_List() {
            return click_Url_List;
        }

        public ArrayList<String> getImpr_Url_List() {
            return impr_Url_List;
        }

        /** The click tracker URL with the touch-down and touch-up points put in its macros. */
        public String getFormatClickUrl(String downX, String downY, String upX, String upY, String url) {
            // A null tracker yields "" instead of throwing. The four points are not checked, and
            // String.replace throws on a null replacement, so all of them must be non-null.
            if (url == null) {
                return "";
            }
            // Each replace swaps every occurrence, and a macro absent from url is left alone. For
            // example, with downX "10" and upY "35", "x=__DOWN_X__&y=__UP_Y__" becomes
            // "x=10&y=35".
            return url.replace("__DOWN_X__", downX).replace("__DOWN_Y__", downY)
                    .replace("__UP_X__", upX).replace("__UP_Y__", upY);
        }
    }
}
