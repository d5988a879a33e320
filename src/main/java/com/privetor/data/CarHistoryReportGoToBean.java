/*
 * A plain holder of strings with accessors and no logic. Unlike BaseAssessInfo it is not
 * Serializable, so it cannot be passed on by Java serialization as it stands. Its fields parallel
 * BaseAssessInfo under other names, such as brandID for brand, provID for prov, registerDate for
 * regDate and miles for mile. Nothing here converts one into the other, so each field must be
 * copied by hand, and any field that is missed stays null.
 */
package com.privetor.data;

/**
 * What a car-history report page hands to the app: the car (ids, names, dates, mileage) and its place.
 */
public class CarHistoryReportGoToBean {
    public String brandID;
    public String brandName;
    public String seriesID;
    public String seriesName;
    public String modelID;
    public String modelName;
    public String provID;
    /**
     * The city is carried both as an id and as cityName, whereas BaseAssessInfo keeps a single
     * city field.
     */
    public String cityID;
    public String cityName;
    public String registerDate;
    /**
     * Mileage as text, and null until set; no unit or format is enforced here.
     */
    public String miles;
    /**
     * With maxRegYear, this bounds the registration years as text, like the same-named fields of
     * BaseAssessInfo; parse both before comparing them.
     */
    public String minRegYear;
    public String maxRegYear;

    public String getBrandID() {
        return brandID;
    }

    public void setBrandID(String brandID) {
        this.brandID = brandID;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public String getSeriesID() {
        return seriesID;
    }

    public void setSeriesID(String seriesID) {
        this.seriesID = seriesID;
    }

    public String getSeriesName() {
        return seriesName;
    }

    public void setSeriesName(String seriesName) {
        this.seriesName = seriesName;
    }

    public String getModelID() {
        return modelID;
    }

    public void setModelID(String modelID) {
        this.modelID = modelID;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getProvID() {
        return provID;
    }

    public void setProvID(String provID) {
        this.provID = provID;
    }

    public String getCityID() {
        return cityID;
    }

    public void setCityID(String cityID) {
        this.cityID = cityID;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getRegisterDate() {
        return registerDate;
    }

    public void setRegisterDate(String registerDate) {
        this.registerDate = registerDate;
    }

    public String getMiles() {
        return miles;
    }

    public void setMiles(String miles) {
        this.miles = miles;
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
