/*
 * Serializable holder for the nine string fields model_name, price, city_name, prov, model_id,
 * reg_date, mile_age, update_time and sold_price, with a plain getter and setter for each. Nothing
 * is parsed, compared or checked here; values are stored exactly as given.
 */
package com.privetor.data;

import java.io.Serializable;

public class DealRecord implements Serializable {
    /**
     * Each field starts as an empty string, so getters return empty text rather than null until a
     * setter stores something else. The setters accept null.
     */
    private String model_name = "";
    private String price = "";
    private String city_name = "";
    private String prov = "";
    private String model_id = "";
    private String reg_date = "";
    private String mile_age = "";
    private String update_time = "";
    private String sold_price = "";

    public String getCity_name() {
        return city_name;
    }

    public String getMile_age() {
        return mile_age;
    }

    public String getModel_id() {
        return model_id;
    }

    public String getModel_name() {
        return model_name;
    }

    public String getPrice() {
        return price;
    }

    public String getProv() {
        return prov;
    }

    public String getReg_date() {
        return reg_date;
    }

    public String getSold_price() {
        return sold_price;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public void setMile_age(String mile_age) {
        this.mile_age = mile_age;
    }

    public void setModel_id(String model_id) {
        this.model_id = model_id;
    }

    public void setModel_name(String model_name) {
        this.model_name = model_name;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setProv(String prov) {
        this.prov = prov;
    }

    public void setReg_date(String reg_date) {
        this.reg_date = reg_date;
    }

    public void setSold_price(String sold_price) {
        this.sold_price = sold_price;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }
}
