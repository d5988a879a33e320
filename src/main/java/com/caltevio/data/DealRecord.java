/*
 * Serializable holder for one deal record, with all nine fields kept as strings. Each field starts
 * as "", so a getter returns empty text until its setter runs; the setters store whatever they
 * receive, including null.
 */
package com.caltevio.data;

import java.io.Serializable;

public class DealRecord implements Serializable {
    /**
     * The defaults are "" rather than null, so callers can concatenate or compare without a null
     * check, unless a setter has stored null.
     */
    private String city_name = "";
    private String model_id = "";
    private String model_name = "";
    private String mile_age = "";
    private String price = "";
    private String prov = "";
    private String reg_date = "";
    private String sold_price = "";
    private String update_time = "";

    public String getPrice() {
        return this.price;
    }

    public String getCity_name() {
        return this.city_name;
    }

    public String getProv() {
        return this.prov;
    }

    public String getReg_date() {
        return this.reg_date;
    }

    public String getMile_age() {
        return this.mile_age;
    }

    public String getUpdate_time() {
        return this.update_time;
    }

    public void setModel_name(String model_name) {
        this.model_name = model_name;
    }

    public String getModel_name() {
        return this.model_name;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public void setProv(String prov) {
        this.prov = prov;
    }

    public void setReg_date(String reg_date) {
        this.reg_date = reg_date;
    }

    public void setMile_age(String mile_age) {
        this.mile_age = mile_age;
    }

    public String getModel_id() {
        return this.model_id;
    }

    public void setModel_id(String model_id) {
        this.model_id = model_id;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public String getSold_price() {
        return this.sold_price;
    }

    public void setSold_price(String sold_price) {
        this.sold_price = sold_price;
    }
}
