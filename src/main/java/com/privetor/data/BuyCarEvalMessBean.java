/*
 * Public snake_case fields with plain accessors. Ids and names travel in pairs, brand_id with
 * brand_name and series_id with series_name, and each is set separately, so nothing keeps a pair
 * in step. The city is carried by name only, with no id, and all values are strings that stay null
 * until set.
 */
package com.privetor.data;

/**
 * The car of a "buy-car valuation" message: series, brand and city.
 */
public class BuyCarEvalMessBean {
    public String series_id;
    public String series_name;
    public String brand_id;
    public String brand_name;
    public String city_name;

    public String getSeries_id() {
        return series_id;
    }

    public void setSeries_id(String series_id) {
        this.series_id = series_id;
    }

    public String getSeries_name() {
        return series_name;
    }

    public void setSeries_name(String series_name) {
        this.series_name = series_name;
    }

    public String getBrand_id() {
        return brand_id;
    }

    public void setBrand_id(String brand_id) {
        this.brand_id = brand_id;
    }

    public String getBrand_name() {
        return brand_name;
    }

    public void setBrand_name(String brand_name) {
        this.brand_name = brand_name;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }
}
