/*
 * Holds the answer for one service as a count and a list of shops. Each shop carries a name, a
 * description, an icon, a link and a limit. Both the outer class and the shop class are
 * serializable, so the whole answer can be passed on as one object. Every field is a string or a
 * list, read through plain getters.
 */
package com.privetor.data.support;

import java.io.Serializable;
import java.util.List;

/**
 * The shops offering one service (service detail answer); handed to the shop list screen.
 */
public class SupportDetail implements Serializable {
    /**
     * Kept as a string, so callers parse it if they need a number. Nothing here ties it to the
     * size of shop_list.
     */
    public String total_count;
    /**
     * Null until set; an empty list and a missing list are different states for readers.
     */
    public List<ShopListBean> shop_list;

    public String getTotal_count() {
        return total_count;
    }

    public void setTotal_count(String total_count) {
        this.total_count = total_count;
    }

    public List<ShopListBean> getShop_list() {
        return shop_list;
    }

    public void setShop_list(List<ShopListBean> shop_list) {
        this.shop_list = shop_list;
    }

    public static class ShopListBean implements Serializable {
        public String name;
        public String desc;
        public String icon;
        public String link;
        /**
         * A string like every other shop field; no range or format is checked here.
         */
        public String max_limit;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public String getMax_limit() {
            return max_limit;
        }

        public void setMax_limit(String max_limit) {
            this.max_limit = max_limit;
        }
    }
}
