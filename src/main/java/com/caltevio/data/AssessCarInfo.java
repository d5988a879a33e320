/*
 * Carries one assessed car listing as independent fields, each with its own getter and setter and
 * no logic linking them. Every value except vpr is a String kept exactly as set, so parsing
 * mileage, prices or dates is up to the caller. Nothing here validates or derives one field from
 * another.
 */
package com.caltevio.data;

/**
 * 智能评车信息  
 */

public class AssessCarInfo {
    private String id;
    /**
     * Field names keep their underscores, and the accessors follow them, as in getModel_id and
     * setModel_id.
     */
    private String model_id;
    private String mile_age;
    private String price_reduce_offset;
    private String update_time;
    private String register_date;
    private String model_name;
    private String pic_url;
    private String price;
    /**
     * The only numeric field; it reads 0.0 until setVpr is called, while the String fields read
     * null.
     */
    private double vpr;
    private String city_name;
    private String source_name;
    private String car_source;
    /**
     * Held apart from price; neither value is computed from the other in this class.
     */
    private String eval_price;

    public String getEval_price() {
        return eval_price;
    }

    public void setEval_price(String eval_price) {
        this.eval_price = eval_price;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getModel_id() {
        return model_id;
    }

    public void setModel_id(String model_id) {
        this.model_id = model_id;
    }

    public String getMile_age() {
        return mile_age;
    }

    public void setMile_age(String mile_age) {
        this.mile_age = mile_age;
    }

    public String getPrice_reduce_offset() {
        return price_reduce_offset;
    }

    public void setPrice_reduce_offset(String price_reduce_offset) {
        this.price_reduce_offset = price_reduce_offset;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public String getRegister_date() {
        return register_date;
    }

    public void setRegister_date(String register_date) {
        this.register_date = register_date;
    }

    public String getModel_name() {
        return model_name;
    }

    public void setModel_name(String model_name) {
        this.model_name = model_name;
    }

    public String getPic_url() {
        return pic_url;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public double getVpr() {
        return vpr;
    }

    public void setVpr(double vpr) {
        this.vpr = vpr;
    }

    /**
     * car_source and source_name are separate strings, and setting one leaves the other unchanged.
     */
    public String getCar_source() {
        return car_source;
    }

    public void setCar_source(String car_source) {
        this.car_source = car_source;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public String getSource_name() {
        return source_name;
    }

    public void setSource_name(String source_name) {
        this.source_name = source_name;
    }
}
