/*
 * Holds a parsed listing of series, mapped by Gson from JSON: a top-level list of strings under
 * "initial" and a list of ListsInfo entries under "lists". Each ListsInfo carries brand and series
 * identifiers, names and display text for one entry. The class only stores what it is given and
 * does no filtering, sorting or lookup; getters return the stored list references as they are, so
 * either may be null when its key is absent.
 */
package com.privetor.data.newEnergy;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NewEnergyListInfo {
    /**
     * Kept apart from lists: nothing in this class ties an "initial" string to any entry by index
     * or key, and the two lists' lengths need not match.
     */
    @SerializedName("initial")
    private List<String> initial;
    @SerializedName("lists")
    private List<ListsInfo> lists;

    public List<String> getInitial() {
        return initial;
    }

    public List<ListsInfo> getLists() {
        return lists;
    }

    public void setInitial(List<String> initial) {
        this.initial = initial;
    }

    public void setLists(List<ListsInfo> lists) {
        this.lists = lists;
    }

    /**
     * Every field is a String, so values such as the price range and the fuel and endurance text
     * are kept as received and never parsed into numbers here.
     */
    public static class ListsInfo {

        @SerializedName("brand_group")
        private String brandGroup;
        /**
         * Identifiers are Strings, so comparisons must use equals rather than ==, and an id such
         * as "012" keeps its leading zero.
         */
        @SerializedName("brand_id")
        private String brandId;
        @SerializedName("brand_name")
        private String brandName;
        @SerializedName("fuel_and_endurance")
        private String fuelAndEndurance;
        @SerializedName("image")
        private String image;
        @SerializedName("price_range")
        private String priceRange;
        @SerializedName("series_id")
        private String seriesId;
        @SerializedName("series_name")
        private String seriesName;

        public String getBrandGroup() {
            return brandGroup;
        }

        public String getBrandId() {
            return brandId;
        }

        public String getBrandName() {
            return brandName;
        }

        public String getFuelAndEndurance() {
            return fuelAndEndurance;
        }

        public String getImage() {
            return image;
        }

        public String getPriceRange() {
            return priceRange;
        }

        public String getSeriesId() {
            return seriesId;
        }

        public String getSeriesName() {
            return seriesName;
        }

        public void setBrandGroup(String brandGroup) {
            this.brandGroup = brandGroup;
        }

        public void setBrandId(String brandId) {
            this.brandId = brandId;
        }

        public void setBrandName(String brandName) {
            this.brandName = brandName;
        }

        public void setFuelAndEndurance(String fuelAndEndurance) {
            this.fuelAndEndurance = fuelAndEndurance;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public void setPriceRange(String priceRange) {
            this.priceRange = priceRange;
        }

        public void setSeriesId(String seriesId) {
            this.seriesId = seriesId;
        }

        public void setSeriesName(String seriesName) {
            this.seriesName = seriesName;
        }
    }
}
