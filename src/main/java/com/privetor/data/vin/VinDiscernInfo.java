/*
 * Holds a VIN recognition order as strings plus a nested result, each field exposed through a
 * getter and setter pair.
 */
package com.privetor.data.vin;

/**
 * The model-recognition order of a VIN: its id, price, status ("-1"/"-2" none, "1" unpaid, "2"/"3" paid) and the result once known.
 */
public class VinDiscernInfo {
    public String order_id;
    public String vin;
    public String price;
    /**
     * Compared as text, never as a number; nothing here maps codes to states.
     */
    public String status;
    /**
     * A VinResultInfo that stays null until set.
     */
    public VinResultInfo info;

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public VinResultInfo getInfo() {
        return info;
    }

    public void setInfo(VinResultInfo info) {
        this.info = info;
    }
}
