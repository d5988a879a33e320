/*
 * Models the car-service page as nested holders: a list of banners, one hot-service group, a list
 * of common-service groups and a list of tools. Each group pairs a service_name with its own list
 * of entries. The hot and common entry types differ only in field order and in the common entry's
 * id. Banner items return their image from toString. Nothing here fills or checks data, so absent
 * parts stay null.
 */
package com.privetor.data.support;

import java.util.List;

/**
 * The car-service page: banners, the hot services, the service groups and the tools.
 */
public class SupportInfo {
    public List<BannerInfo> banner;
    /**
     * A single group, not a list, unlike the common services below.
     */
    public HotServiceList hot_service;
    /**
     * Each element is its own named group with its own entries.
     */
    public List<CommonServiceList> common_service;
    public List<ToolInfo> tool_list;

    public List<BannerInfo> getBanner() {
        return banner;
    }

    public void setBanner(List<BannerInfo> banner) {
        this.banner = banner;
    }

    public HotServiceList getHot_service() {
        return hot_service;
    }

    public void setHot_service(HotServiceList hot_service) {
        this.hot_service = hot_service;
    }

    public List<CommonServiceList> getCommon_service() {
        return common_service;
    }

    public void setCommon_service(List<CommonServiceList> common_service) {
        this.common_service = common_service;
    }

    public List<ToolInfo> getTool_list() {
        return tool_list;
    }

    public void setTool_list(List<ToolInfo> tool_list) {
        this.tool_list = tool_list;
    }

    /**
     * Image and link of one banner. toString below returns the image alone, which is null if
     * unset.
     */
    public static class BannerInfo {
        public String image;
        public String link;

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }
        /** The banner loader shows the item's text form, which is its image URL. */
        @Override
        public String toString() {
            return image;
        }
    }

    /**
     * A titled group whose entries are HotServiceInfo items; the list is null until set.
     */
    public static class HotServiceList {
        public String service_name;
        public List<HotServiceList.HotServiceInfo> service_list;

        public String getService_name() {
            return service_name;
        }

        public void setService_name(String service_name) {
            this.service_name = service_name;
        }

        public List<HotServiceList.HotServiceInfo> getService_list() {
            return service_list;
        }

        public void setService_list(List<HotServiceList.HotServiceInfo> service_list) {
            this.service_list = service_list;
        }

        /** A hot service: name, description, icon and the page it opens. */
        public static class HotServiceInfo {
            public String name;
            public String desc;
            public String icon;
            public String link;
        }
    }

    /**
     * Same shape as HotServiceList, except that its entries also carry an id.
     */
    public static class CommonServiceList {
        public String service_name;
        public List<CommonServiceList.CommonServiceInfo> service_list;

        public String getService_name() {
            return service_name;
        }

        public void setService_name(String service_name) {
            this.service_name = service_name;
        }

        public List<CommonServiceList.CommonServiceInfo> getService_list() {
            return service_list;
        }

        public void setService_list(List<CommonServiceList.CommonServiceInfo> service_list) {
            this.service_list = service_list;
        }

        /** A service of a group: its id (for the shop list), name, icon and description. */
        public static class CommonServiceInfo {
            public String id;
            public String name;
            public String icon;
            public String desc;
        }
    }

    /**
     * A tool entry: a title, an image, a protocol string, a login flag and an event id kept as
     * text.
     */
    public static class ToolInfo {
        public String title;
        public String image;
        /**
         * Kept as a raw string; nothing here parses or checks it.
         */
        public String protocol;
        /**
         * The getter shares the field's name, isNeed_login, while the setter drops the prefix as
         * setNeed_login. A rename has to keep all three in step.
         */
        public boolean isNeed_login;
        public String android_event_id;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getProtocol() {
            return protocol;
        }

        public void setProtocol(String protocol) {
            this.protocol = protocol;
        }

        public boolean isNeed_login() {
            return isNeed_login;
        }

        public void setNeed_login(boolean isNeed_login) {
            this.isNeed_login = isNeed_login;
        }

        public String getAndroid_event_id() {
            return android_event_id;
        }

        public void setAndroid_event_id(String android_event_id) {
            this.android_event_id = android_event_id;
        }
    }
}
