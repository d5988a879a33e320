/*
 * Carries the new-energy page header as two lists: shortcut buttons and hot brands. Each button
 * bundles a title, image URL, link, an int login flag and a tracking event. Each brand bundles an
 * id, a name and an icon. Getters and setters only pass the public fields through, so either list
 * stays null until set and readers must check for that.
 */
package com.privetor.data.newEnergy;

import java.util.List;

/**
 * The new-energy page header: its shortcut buttons and hot brands.
 */
public class NewEnergyButtonInfo {
    /**
     * Order is kept as given; nothing here sorts or removes duplicates.
     */
    public List<ButtonsInfo> buttons;
    public List<HotBrandsInfo> hotBrands;

    public List<ButtonsInfo> getButtons() {
        return buttons;
    }

    public void setButtons(List<ButtonsInfo> buttons) {
        this.buttons = buttons;
    }

    public List<HotBrandsInfo> getHotBrands() {
        return hotBrands;
    }

    public void setHotBrands(List<HotBrandsInfo> hotBrands) {
        this.hotBrands = hotBrands;
    }

    /**
     * One shortcut button. All of its fields are public, so the accessors and direct field use are
     * interchangeable.
     */
    public static class ButtonsInfo {
        public String title;
        public String imageUrl;
        public String link;
        /**
         * Stored as an int, not a boolean; nothing in this class reads or checks its value.
         */
        public int needLogin;
        /**
         * Named by full package path; the same event type sits on the topic-list ad slots.
         */
        public com.privetor.data.home.HomeZhugeEvent event;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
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
    }

    /**
     * One hot brand: an id, a name and an icon, all kept as plain strings.
     */
    public static class HotBrandsInfo {
        public String brandId;
        public String brandName;
        public String icon;

        public String getBrandId() {
            return brandId;
        }

        public void setBrandId(String brandId) {
            this.brandId = brandId;
        }

        public String getBrandName() {
            return brandName;
        }

        public void setBrandName(String brandName) {
            this.brandName = brandName;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }
    }
}
