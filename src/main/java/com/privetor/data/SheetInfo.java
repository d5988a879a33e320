/*
 * Holds the valuation form as sixteen strings, each with a plain getter and setter. Nothing here
 * checks or converts a value: ids, dates, mileage and condition levels are kept as the text given,
 * and an unset field stays null. Code that builds a request from it, or fills it from an order,
 * must apply any format itself.
 */
package com.privetor.data;

/**
 * The accurate-valuation form as the order stores it (ids, dates, mileage, condition levels).
 */
public class SheetInfo {
    /**
     * brand, series and model hold ids as text, whereas SeriesInfo.id and the
     * SelectResultInfo.ListBean ids are ints, so moving a value between these types needs
     * conversion.
     */
    public String brand;
    public String series;
    public String model;
    /**
     * city and prov are set independently, and nothing ties a city to its province.
     */
    public String city;
    public String prov;
    /**
     * reg_date and make_date are raw strings with no enforced format or order, so a make date
     * later than the registration date is not caught here.
     */
    public String reg_date;
    public String make_date;
    /**
     * mile is text, so any numeric check or unit conversion must happen where it is read or
     * written.
     */
    public String mile;
    public String color;
    public String transfer_times;
    /**
     * work_state, interior and surface are condition levels kept as given, with no range check.
     */
    public String work_state;
    public String interior;
    public String surface;
    public String type;
    public String car_type;
    public String opt_conf_add_price;

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getSeries() {
        return series;
    }

    public void setSeries(String series) {
        this.series = series;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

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

    public String getReg_date() {
        return reg_date;
    }

    public void setReg_date(String reg_date) {
        this.reg_date = reg_date;
    }

    public String getMake_date() {
        return make_date;
    }

    public void setMake_date(String make_date) {
        this.make_date = make_date;
    }

    public String getMile() {
        return mile;
    }

    public void setMile(String mile) {
        this.mile = mile;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getTransfer_times() {
        return transfer_times;
    }

    public void setTransfer_times(String transfer_times) {
        this.transfer_times = transfer_times;
    }

    public String getWork_state() {
        return work_state;
    }

    public void setWork_state(String work_state) {
        this.work_state = work_state;
    }

    public String getInterior() {
        return interior;
    }

    public void setInterior(String interior) {
        this.interior = interior;
    }

    public String getSurface() {
        return surface;
    }

    public void setSurface(String surface) {
        this.surface = surface;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCar_type() {
        return car_type;
    }

    public void setCar_type(String car_type) {
        this.car_type = car_type;
    }

    public String getOpt_conf_add_price() {
        return opt_conf_add_price;
    }

    public void setOpt_conf_add_price(String opt_conf_add_price) {
        this.opt_conf_add_price = opt_conf_add_price;
    }
}
