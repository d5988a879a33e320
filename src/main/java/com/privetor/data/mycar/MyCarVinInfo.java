/*
 * Holds the car matched to a VIN: the VIN itself plus the brand, series and model, each as an id
 * and a name string, in public fields with bean accessors. The ids are text, unlike CarRankCount's
 * int seriesId, so joining with that class needs a conversion.
 */
package com.privetor.data.mycar;

/**
 * The car a VIN belongs to, as the user's-car lookup returns it.
 */
public class MyCarVinInfo {
    /**
     * The VIN as held, with no length or character check made here.
     */
    public String vin;
    public String brand_id;
    public String brand_name;
    public String series_id;
    public String series_name;
    /**
     * The model level, finer than series and brand.
     */
    public String model_id;
    public String model_name;

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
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

    public String getModel_id() {
        return model_id;
    }

    public void setModel_id(String model_id) {
        this.model_id = model_id;
    }

    public String getModel_name() {
        return model_name;
    }

    public void setModel_name(String model_name) {
        this.model_name = model_name;
    }
}
