/*
 * Wraps a list of banner entries, each with an id, image, link, title, login flag and browser
 * choice. Several accessors use names that differ from the fields behind them. An entry's string
 * form is its image value.
 */
package com.caltevio.data;

import java.util.List;

public class BannerPicInfo  {

    /**
     * Stays null until setData is called; an empty list and a missing one are different states.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {

        /**
         * Accessor names differ from fields here: huodong is read through getImage, android_link
         * through getUrl, and is_need_login through isNeedLogin.
         */
        private boolean is_need_login;
        private String id;
        private String huodong;
        private String android_link;
        private String title;
        /**
         * Kept as a String, not a boolean, and returned as stored.
         */
        private String android_use_sys_browser;

        public String getAndroid_use_sys_browser() {
            return android_use_sys_browser;
        }

        public void setAndroid_use_sys_browser(String android_use_sys_browser) {
            this.android_use_sys_browser = android_use_sys_browser;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getImage() {
            return huodong;
        }

        public void setImage(String huodong) {
            this.huodong = huodong;
        }

        public String getUrl() {
            return android_link;
        }

        public void setUrl(String android_link) {
            this.android_link = android_link;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public boolean isNeedLogin() {
            return is_need_login;
        }

        public void setNeedLogin(boolean is_need_login) {
            this.is_need_login= is_need_login;
        }
        /**
         * Returns the image string, which is null for an entry whose image was never set.
         */
        @Override
        public String toString() {
            return this.huodong;
        }
    }

}
