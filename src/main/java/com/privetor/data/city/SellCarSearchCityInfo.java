/*
 * Wraps a JSON object whose list array holds city search results, with Gson building one ListInfo
 * per element. Unlike CityDistInfo, every id here is a String. Ids therefore parse whether the
 * JSON quotes them or not, and a missing key leaves null rather than 0. ListInfo also has a title
 * and no province name.
 */
package com.privetor.data.city;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SellCarSearchCityInfo {

    /**
     * Null when the key is absent, so callers must check it before iterating.
     */
    @SerializedName("list")
    private List<ListInfo> list;

    public List<ListInfo> getList() {
        return list;
    }

    public void setList(List<ListInfo> list) {
        this.list = list;
    }

    /**
     * Each entry names a district within a city and province by id, with display names for the
     * city and district.
     */
    public static class ListInfo {
        @SerializedName("prov_id")
        private String provId;
        @SerializedName("city_id")
        private String cityId;
        @SerializedName("city_name")
        private String cityName;
        @SerializedName("dist_name")
        private String distName;
        @SerializedName("dist_id")
        private String distId;
        @SerializedName("title")
        private String title;

        public String getCityId() {
            return cityId;
        }

        public String getCityName() {
            return cityName;
        }

        public String getDistId() {
            return distId;
        }

        public String getDistName() {
            return distName;
        }

        public String getProvId() {
            return provId;
        }

        public String getTitle() {
            return title;
        }

        public void setCityId(String cityId) {
            this.cityId = cityId;
        }

        public void setCityName(String cityName) {
            this.cityName = cityName;
        }

        public void setDistId(String distId) {
            this.distId = distId;
        }

        public void setDistName(String distName) {
            this.distName = distName;
        }

        public void setProvId(String provId) {
            this.provId = provId;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

}
