/*
 * Holds one page of sale rows parsed by Gson: maxPageId from "max_page_id" and a list of ListInfo
 * rows under "list". maxPageId is a public field with no accessors, while list is private behind
 * getList and setList. Both classes implement Serializable, so a page can be written with Java
 * serialization, which needs each row in the list to be serializable as well.
 */
package com.privetor.data.newcar;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class NewCarSaleItem implements Serializable {
    @SerializedName("max_page_id")
    public String maxPageId;


    public List<ListInfo> getList() {
        return list;
    }

    public void setList(List<ListInfo> list) {
        this.list = list;
    }

    @SerializedName("list")
    private List<ListInfo> list;

    /**
     * Serializable on its own too: without it, serializing a NewCarSaleItem that holds rows would
     * throw NotSerializableException on reaching the first row.
     */
    public static class ListInfo implements Serializable {
        @SerializedName("car_id")
        private String carId;
        @SerializedName("car_pic")
        private String carPic;
        @SerializedName("car_price")
        private String carPrice;
        @SerializedName("color_info")
        private String colorInfo;
        @SerializedName("location_info")
        private String locationInfo;
        @SerializedName("model_name")
        private String modelName;
        @SerializedName("price")
        private String price;
        @SerializedName("publish_time")
        private String publishTime;
        /**
         * The JSON key "balance" is stored under the name reducePrice, and getReducePrice and
         * setReducePrice are its accessors.
         */
        @SerializedName("balance")
        private String reducePrice;
        @SerializedName("trend")
        private String trend;
        /**
         * Public like maxPageId and with no getter or setter, so it is read and written directly;
         * being primitive, a missing "stick" key leaves it false.
         */
        @SerializedName("stick")
        public boolean stick;
        /**
         * Kept as the raw string; there is no getter for it, only the boolean test below.
         */
        @SerializedName("has_video")
        private String hasVideo;

        /**
         * True only when the stored string is exactly "1": null, "0", "true" or " 1" all give
         * false. Calling equals on the literal means a null field cannot throw.
         */
        public boolean hasVideo() {
            return "1".equals(hasVideo);
        }

        public void setHasVideo(String hasVideo) {
            this.hasVideo = hasVideo;
        }

        public String getTrend() {
            return trend;
        }

        public void setTrend(String trend) {
            this.trend = trend;
        }


        public String getReducePrice() {
            return reducePrice;
        }

        public void setReducePrice(String reducePrice) {
            this.reducePrice = reducePrice;
        }


        public String getPublishTime() {
            return publishTime;
        }

        public void setPublishTime(String publishTime) {
            this.publishTime = publishTime;
        }


        public String getPrice() {
            return price;
        }


        public void setPrice(String price) {
            this.price = price;
        }


        public String getModelName() {
            return modelName;
        }

        public void setModelName(String modelName) {
            this.modelName = modelName;
        }


        public String getLocationInfo() {
            return locationInfo;
        }

        public void setLocationInfo(String locationInfo) {
            this.locationInfo = locationInfo;
        }


        public String getColorInfo() {
            return colorInfo;
        }

        public void setColorInfo(String colorInfo) {
            this.colorInfo = colorInfo;
        }


        public String getCarPrice() {
            return carPrice;
        }

        public void setCarPrice(String carPrice) {
            this.carPrice = carPrice;
        }


        public String getCarPic() {
            return carPic;
        }

        public void setCarPic(String carPic) {
            this.carPic = carPic;
        }


        public String getCarId() {
            return carId;
        }

        public void setCarId(String carId) {
            this.carId = carId;
        }
    }
}
