/*
 * Stores one model's details on top of what BaseInfo provides: display strings, a price, and
 * production and registration year bounds. It has plain getters and setters and no further logic.
 */
package com.privetor.data;

import com.caltevio.data.BaseInfo;

/**
 * 车型信息
 */
public class ModelInfo extends BaseInfo {

    /**
     * Fields without a modifier are package-private, so classes in this package can write them
     * directly and bypass the setters. The String fields start as "" so getters return empty text
     * rather than null until set. discharge_ is the exception and starts as null.
     */
    String year_ = "";
    String simpleName_ = "";
    String liter = "";
    String discharge_;
    double price_;
    private int max_make_Year;
    private int min_make_year;
    int maxRegYear_;
    int minRegYear_;
    String gearType = "";
    public String getDischarge() {
        return discharge_;
    }

    public String getGearType() {
        return gearType;
    }

    public String getLiter() {
        return liter;
    }

    /**
     * Reads max_make_Year, the value written by setMax_make_Year. getMinProYear pairs with
     * setMin_make_year the same way, and both return 0 until set.
     */
    public int getMaxProYear() {
        return max_make_Year;
    }

    public int getMaxRegYear() {
        return maxRegYear_;
    }

    public int getMinProYear() {
        return min_make_year;
    }

    public int getMinRegYear() {
        return minRegYear_;
    }


    public double getPrice() {
        return price_;
    }

    public String getSimpleName() {
        return simpleName_;
    }

    public String getYear() {
        return year_;
    }

    public void setDischarge(String discharge_) {
        this.discharge_ = discharge_;
    }

    public void setGearType(String gearType) {
        this.gearType = gearType;
    }

    public void setLiter(String liter) {
        this.liter = liter;
    }

    public void setMaxRegYear(int maxRegYear_) {
        this.maxRegYear_ = maxRegYear_;
    }

    public void setMax_make_Year(int max_make_Year) {
        this.max_make_Year = max_make_Year;
    }

    public void setMinRegYear(int minRegYear_) {
        this.minRegYear_ = minRegYear_;
    }

    public void setMin_make_year(int min_make_year) {
        this.min_make_year = min_make_year;
    }

    public void setPrice(double price_) {
        this.price_ = price_;
    }

    public void setSimpleName(String simpleName_) {
        this.simpleName_ = simpleName_;
    }

    public void setYear(String year_) {
        this.year_ = year_;
    }
}
