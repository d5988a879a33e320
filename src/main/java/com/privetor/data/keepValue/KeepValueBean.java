/*
 * Holds one hot series of the keep-value page as four strings in public fields plus bean
 * accessors. The residual rate is text, so sorting or comparing series by it needs parsing first.
 */
package com.privetor.data.keepValue;

/**
 * A hot series of the keep-value page with its five-year residual rate.
 */
public class KeepValueBean {
    public String brand_id;
    /**
     * A string id, unlike the int seriesId of CarRankCount.
     */
    public String series_id;
    public String series_name;
    public String series_5years_residual;

    public String getBrand_id() {
        return brand_id;
    }

    public void setBrand_id(String brand_id) {
        this.brand_id = brand_id;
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

    public String getSeries_5years_residual() {
        return series_5years_residual;
    }

    public void setSeries_5years_residual(String series_5years_residual) {
        this.series_5years_residual = series_5years_residual;
    }
}
