/*
 * Every field is a public String with plain getters and setters, so no value is checked, converted
 * or defaulted, and numbers such as mileage and years stay text and are null until set. Because
 * the class is Serializable, the whole object can be handed on as one value, and any field added
 * later must also be Serializable for that to keep working.
 */
package com.privetor.data;

import java.io.Serializable;

/**
 * The car a quick valuation is for: place, brand/series/model ids and names, mileage (10,000 km), registration month and the model's registration-year range. Handed between the valuation screens.
 */
public class BaseAssessInfo implements Serializable {
    public String city;
    public String prov;
    public String brand;
    public String brandName;
    public String series;
    public String seriesName;
    public String model;
    public String modelName;
    /**
     * Text in units of 10,000 km, so "1.5" means 15,000 km; parsing is left to whoever reads it.
     */
    public String mile;
    /**
     * Registration month as text; no format is enforced here.
     */
    public String regDate;
    /**
     * Lower end of the year range, kept as text. Convert it before comparing it with maxRegYear,
     * because string order matches number order only when both values have the same length.
     */
    public String minRegYear;
    public String maxRegYear;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getProv() {
        return prov;
    }

    public void setProv(String prov) {
        this.prov = prov;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public String getSeries() {
        return series;
    }

    public void setSeries(String series) {
        this.series = series;
    }

    public String getSeriesName() {
        return seriesName;
    }

    public void setSeriesName(String seriesName) {
        this.seriesName = seriesName;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getMile() {
        return mile;
    }

    public void setMile(String mile) {
        this.mile = mile;
    }

    public String getRegDate() {
        return regDate;
    }

    public void setRegDate(String regDate) {
        this.regDate = regDate;
    }

    public String getMinRegYear() {
        return minRegYear;
    }

    public void setMinRegYear(String minRegYear) {
        this.minRegYear = minRegYear;
    }

    public String getMaxRegYear() {
        return maxRegYear;
    }

    public void setMaxRegYear(String maxRegYear) {
        this.maxRegYear = maxRegYear;
    }
}
