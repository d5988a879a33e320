/*
 * Read-only bean for one series row of a fuel rank: int brand and series ids, their names, and the
 * average consumption range as text.
 */
package com.caltevio.data;

/**
 * A series of the fuel-consumption rank (api "Used_car_rank/fuel_rate_rank"): brand and series,
 * and the range its owners' average consumption falls in.
 */
public class OilConsumptionBean {
    private int brand_id;
    private String brand_name;
    private int series_id;
    private String series_name;
    /**
     * The range is held as one string and used as given; nothing here splits it.
     */
    private String fuel_average_range;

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

    public String getFuel_average_range() {
        return fuel_average_range;
    }
}
