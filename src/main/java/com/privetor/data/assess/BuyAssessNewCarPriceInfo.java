/*
 * Wraps a list of offers. Each offer names a series by text id and name, with a picture link and a
 * price, and the accessors only read and write the public fields.
 */
package com.privetor.data.assess;

import java.util.List;

/**
 * New-car offers near the user for the assessed series.
 */
public class BuyAssessNewCarPriceInfo {
    public List<ListInfo> list;

    public List<ListInfo> getList() {
        return list;
    }

    public void setList(List<ListInfo> list) {
        this.list = list;
    }

    public static class ListInfo {
        /**
         * seriesId is text here while SeriesInfo.id is an int, so matching an offer to a series
         * needs conversion.
         */
        public String seriesId;
        public String seriesName;
        public String picUrl;
        /**
         * price is text, and a null or non-numeric value is not guarded.
         */
        public String price;

        public String getSeriesId() {
            return seriesId;
        }

        public void setSeriesId(String seriesId) {
            this.seriesId = seriesId;
        }

        public String getSeriesName() {
            return seriesName;
        }

        public void setSeriesName(String seriesName) {
            this.seriesName = seriesName;
        }

        public String getPicUrl() {
            return picUrl;
        }

        public void setPicUrl(String picUrl) {
            this.picUrl = picUrl;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }
    }
}
