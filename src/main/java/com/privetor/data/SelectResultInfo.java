/*
 * Wraps the list of matching series. Each ListBean carries the series and brand ids, their names,
 * a count and a price range. The ids are ints while count and prices are text, so a caller can use
 * the ids directly but must parse the rest.
 */
package com.privetor.data;

import java.util.List;

/**
 * Series that match the chosen new-car conditions.
 */
public class SelectResultInfo {
    public List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public static class ListBean {
        /**
         * Primitive ints, so an absent id reads as 0 instead of null; code using the id cannot
         * tell a missing id from a real 0.
         */
        public int seriesId;
        public String seriesName;
        public int brandId;
        public String brandName;
        public String count;
        /**
         * lowestPrice and highestPrice are independent strings; nothing here checks that lowest is
         * not above highest.
         */
        public String lowestPrice;
        public String highestPrice;

        public int getSeriesId() {
            return seriesId;
        }

        public void setSeriesId(int seriesId) {
            this.seriesId = seriesId;
        }

        public String getSeriesName() {
            return seriesName;
        }

        public void setSeriesName(String seriesName) {
            this.seriesName = seriesName;
        }

        public int getBrandId() {
            return brandId;
        }

        public void setBrandId(int brandId) {
            this.brandId = brandId;
        }

        public String getBrandName() {
            return brandName;
        }

        public void setBrandName(String brandName) {
            this.brandName = brandName;
        }

        public String getCount() {
            return count;
        }

        public void setCount(String count) {
            this.count = count;
        }

        public String getLowestPrice() {
            return lowestPrice;
        }

        public void setLowestPrice(String lowestPrice) {
            this.lowestPrice = lowestPrice;
        }

        public String getHighestPrice() {
            return highestPrice;
        }

        public void setHighestPrice(String highestPrice) {
            this.highestPrice = highestPrice;
        }
    }
}
