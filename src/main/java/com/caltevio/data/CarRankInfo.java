/*
 * Read-only bean for the used-car rank summary: an int count of cars on sale, a double relative
 * change rate, and four lists. Nothing here sets the fields, so their values depend entirely on
 * how instances are filled. An unfilled list stays null. The static nested classes are the row
 * types: brand counts, series counts, series failure rates, and level names that label other
 * ranks.
 */
package com.caltevio.data;

import java.util.List;

/**
 * The used-car rank page (api "used_car_rank"): the province's cars on sale and their change, the
 * brand hot-sale list, the series failure-rate list, and the car levels of the value-retention and
 * fuel-consumption ranks. The nested beans are also the rows of the separate rank requests.
 */
public class CarRankInfo {
    /**
     * Both numbers default to 0 when not filled, which a display cannot tell apart from a real
     * zero.
     */
    private int total_sale_car_count;
    private double relative_increased_rate;
    private List<BrandHotSaleRankBean> brand_hot_sale_rank;
    private List<SeriesFailureRateRankBean> series_failure_rate_rank;
    /**
     * Both level lists use CarTypeBean, which carries only a name.
     */
    private List<CarTypeBean> price_residual_series_levels;
    private List<CarTypeBean> fuel_series_levels;

    public int getTotal_sale_car_count() {
        return total_sale_car_count;
    }

    public double getRelative_increased_rate() {
        return relative_increased_rate;
    }

    public List<BrandHotSaleRankBean> getBrand_hot_sale_rank() {
        return brand_hot_sale_rank;
    }

    public List<SeriesFailureRateRankBean> getSeries_failure_rate_rank() {
        return series_failure_rate_rank;
    }

    public List<CarTypeBean> getPrice_residual_series_levels() {
        return price_residual_series_levels;
    }

    public List<CarTypeBean> getFuel_series_levels() {
        return fuel_series_levels;
    }

    /** A brand of the hot-sale rank and how many of its cars are on sale. */
    public static class BrandHotSaleRankBean {
        /**
         * brand_id is an int key, brand_name the display text and car_count the number on sale.
         * Each defaults to 0 or null when absent.
         */
        private int brand_id;
        private String brand_name;
        private int car_count;

        public int getBrand_id() {
            return brand_id;
        }

        public String getBrand_name() {
            return brand_name;
        }

        public int getCar_count() {
            return car_count;
        }
    }

    /** A series of the hot-sale rank and how many of its cars are on sale. */
    public static class SeriesHotSaleRankBean {
        /**
         * Unlike the brand row, this row carries both brand and series ids and names. No getter of
         * the outer class returns a list of it.
         */
        private int brand_id;
        private String brand_name;
        private int series_id;
        private String series_name;
        private int car_count;

        public int getBrand_id() {
            return brand_id;
        }

        public String getBrand_name() {
            return brand_name;
        }

        public int getSeries_id() {
            return series_id;
        }

        public String getSeries_name() {
            return series_name;
        }

        public int getCar_count() {
            return car_count;
        }
    }

    /** A series of the failure-rate rank with its rate in percent. */
    public static class SeriesFailureRateRankBean {
        private int brand_id;
        private String brand_name;
        private int series_id;
        private String series_name;
        /**
         * Stored as a double, so a display has to do its own rounding.
         */
        private double failure_rate;

        public int getBrand_id() {
            return brand_id;
        }

        public String getBrand_name() {
            return brand_name;
        }

        public int getSeries_id() {
            return series_id;
        }

        public String getSeries_name() {
            return series_name;
        }

        public double getFailure_rate() {
            return failure_rate;
        }
    }

    /** A car level (SUV, compact…) with a rank of its own. */
    public static class CarTypeBean {
        private String name;

        public String getName() {
            return name;
        }
    }
}
