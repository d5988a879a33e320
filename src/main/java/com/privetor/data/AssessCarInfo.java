/*
 * Holds one car record for the assessment screens as plain mutable fields, almost all strings,
 * each with a getter and a setter that do no parsing, validation or conversion. The only derived
 * value is isOptimizationCars, which depends solely on optimum_img.
 */
package com.privetor.data;

import android.text.TextUtils;

public class AssessCarInfo {
    private String car_source;
    private String city_name;
    /**
     * Prices, mileage and dates are kept as raw strings, so callers must parse them themselves,
     * and each reads as null until its setter is called.
     */
    private String eval_price;
    private String id;
    private String mile_age;
    private String model_id;
    private String model_name;
    private String optimum_img;
    private String pic_url;
    private String price;
    private String price_reduce_offset;
    private String register_date;
    private String source_name;
    private String update_time;
    /**
     * The one numeric field defaults to 0.0 when never set, so 0.0 cannot be told apart from a
     * missing value.
     */
    private double vpr;

    public String getCar_source() {
        return this.car_source;
    }

    public String getCity_name() {
        return this.city_name;
    }

    public String getEval_price() {
        return this.eval_price;
    }

    public String getId() {
        return this.id;
    }

    public String getMile_age() {
        return this.mile_age;
    }

    public String getModel_id() {
        return this.model_id;
    }

    public String getModel_name() {
        return this.model_name;
    }

    public String getOptimum_img() {
        return this.optimum_img;
    }

    public String getPic_url() {
        return this.pic_url;
    }

    public String getPrice() {
        return this.price;
    }

    public String getPrice_reduce_offset() {
        return this.price_reduce_offset;
    }

    public String getRegister_date() {
        return this.register_date;
    }

    public String getSource_name() {
        return this.source_name;
    }

    public String getUpdate_time() {
        return this.update_time;
    }

    public double getVpr() {
        return this.vpr;
    }

    /**
     * TextUtils.isEmpty treats null and zero length alike, so an optimum_img of "" or null gives
     * false, while any non-empty string, even a single space, gives true.
     */
    public boolean isOptimizationCars() {
        return !TextUtils.isEmpty(this.optimum_img);
    }

    public void setCar_source(String str) {
        this.car_source = str;
    }

    public void setCity_name(String str) {
        this.city_name = str;
    }

    public void setEval_price(String str) {
        this.eval_price = str;
    }

    public void setId(String str) {
        this.id = str;
    }

    public void setMile_age(String str) {
        this.mile_age = str;
    }

    public void setModel_id(String str) {
        this.model_id = str;
    }

    public void setModel_name(String str) {
        this.model_name = str;
    }

    /**
     * Setting optimum_img switches isOptimizationCars on or off, and passing null or "" turns it
     * off.
     */
    public void setOptimum_img(String str) {
        this.optimum_img = str;
    }

    public void setPic_url(String str) {
        this.pic_url = str;
    }

    public void setPrice(String str) {
        this.price = str;
    }

    public void setPrice_reduce_offset(String str) {
        this.price_reduce_offset = str;
    }

    public void setRegister_date(String str) {
        this.register_date = str;
    }

    public void setSource_name(String str) {
        this.source_name = str;
    }

    public void setUpdate_time(String str) {
        this.update_time = str;
    }

    public void setVpr(double d) {
        this.vpr = d;
    }
}
