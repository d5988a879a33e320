/*
 * Holds a car recognised from a photo as five string fields: brand id and name, series id and
 * name, and model year. Each is reachable directly or through its own getter and setter. The class
 * is serializable, so a whole result can be passed on as one object rather than field by field.
 */
package com.privetor.data.search;

import java.io.Serializable;

/**
 * A car recognised from a photo: brand, series and model year.
 */
public class CarIdentifyBean implements Serializable {
    public String brand_id;
    public String brand_name;
    public String series_id;
    public String series_name;
    /**
     * Kept as text, not a number; nothing here parses it.
     */
    public String model_year;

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

    public String getModel_year() {
        return model_year;
    }

    public void setModel_year(String model_year) {
        this.model_year = model_year;
    }
}
