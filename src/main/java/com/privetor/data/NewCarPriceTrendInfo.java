/*
 * Holds two summary strings and a list of dated price points, each a String price with a String
 * date. The fields are public, so they can be read or written directly as well as through the
 * accessors.
 */
package com.privetor.data;

import java.io.Serializable;
import java.util.List;

public class NewCarPriceTrendInfo implements Serializable {
    public String last_month;
    public String last_year;
    public List<NewCarPriceInfo> trends;

    public String getLast_month() {
        return last_month;
    }

    public void setLast_month(String last_month) {
        this.last_month = last_month;
    }

    public String getLast_year() {
        return last_year;
    }

    public void setLast_year(String last_year) {
        this.last_year = last_year;
    }

    public List<NewCarPriceInfo> getTrends() {
        return trends;
    }

    public void setTrends(List<NewCarPriceInfo> trends) {
        this.trends = trends;
    }


    /**
     * This is a non-static inner class, so each instance holds a hidden reference to its enclosing
     * NewCarPriceTrendInfo. Creating one needs outer.new NewCarPriceInfo(), and Java serialization
     * of one also writes that enclosing object.
     */
    public class NewCarPriceInfo implements Serializable {
        public String price;
        public String trend_date;

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getTrend_date() {
            return trend_date;
        }

        public void setTrend_date(String trend_date) {
            this.trend_date = trend_date;
        }
    }
}
