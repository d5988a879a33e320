/*
 * Holds one vehicle model's description as plain mutable properties: brand, series and model ids
 * and names, a price, make and registration year ranges, market and stop dates, emission
 * standards, and gearbox, displacement and fuel details. Every accessor reads or writes its field
 * directly, with no validation, defaults or links between fields. An unset String therefore reads
 * as null and an unset number as 0. Implementing Serializable lets the whole object go through
 * Java serialization as one unit.
 */
package com.caltevio.data.vin;

import java.io.Serializable;

/**
 * 年份，系列，车款选择
 */
public class VinModleInfo implements Serializable {
    /**
     * The brand, series and model ids are ints here, while VinResultInfo keeps the same ids as
     * Strings, so moving values between the two classes needs parsing or formatting.
     */
    private int brand_id;
    private int model_year;
    private String model_gear;
    private String model_liter;
    private int series_id;
    private String brand_name;
    private String model_name;
    /**
     * Price is a double here and a float in VinResultInfo; this class applies no unit or scale to
     * it.
     */
    private double model_price;
    /**
     * Registration years are Strings while the make years below are ints, so registration years
     * compare and sort as text unless parsed; VinResultInfo stores both ranges as ints.
     */
    private String min_reg_year;
    private String max_reg_year;
    private int min_make_year;
    private int max_make_year;
    private String market_date;
    private String discharge_standard;
    private String stop_make_year;
    private int model_id;
    private String series_name;
    private String series_group_name;
    /**
     * Kept apart from discharge_standard: the two emission fields are set independently, and
     * nothing here copies one into the other.
     */
    private String model_emission_standard;

    /**
     * The gear_type, liter and fuel_type group sits beside model_gear and model_liter with no
     * syncing, so callers must know which pair they filled. In VinResultInfo the JSON key
     * model_gear lands in gear_type and model_liter in liter.
     */
    private String gear_type;
    private String liter;
    private String fuel_type;

    /**
     * Getters return the stored value as is, so a field never set yields null for Strings and 0
     * for numbers.
     */
    public String getGear_type() {
        return gear_type;
    }

    public void setGear_type(String gear_type) {
        this.gear_type = gear_type;
    }

    public String getLiter() {
        return liter;
    }

    public void setLiter(String liter) {
        this.liter = liter;
    }

    public String getFuel_type() {
        return fuel_type;
    }

    public void setFuel_type(String fuel_type) {
        this.fuel_type = fuel_type;
    }

    public String getModel_emission_standard() {
        return model_emission_standard;
    }

    public void setModel_emission_standard(String model_emission_standard) {
        this.model_emission_standard = model_emission_standard;
    }


    public int getModel_id() {
        return model_id;
    }

    public void setModel_id(int model_id) {
        this.model_id = model_id;
    }

    public String getSeries_name() {
        return series_name;
    }

    public void setSeries_name(String series_name) {
        this.series_name = series_name;
    }

    public String getSeries_group_name() {
        return series_group_name;
    }

    public void setSeries_group_name(String series_group_name) {
        this.series_group_name = series_group_name;
    }

    public int getBrand_id() {
        return brand_id;
    }

    public void setBrand_id(int brand_id) {
        this.brand_id = brand_id;
    }


    public int getModel_year() {
        return model_year;
    }

    public void setModel_year(int model_year) {
        this.model_year = model_year;
    }


    public String getModel_gear() {
        return model_gear;
    }

    public void setModel_gear(String model_gear) {
        this.model_gear = model_gear;
    }


    public String getModel_liter() {
        return model_liter;
    }

    public void setModel_liter(String model_liter) {
        this.model_liter = model_liter;
    }


    public int getSeries_id() {
        return series_id;
    }

    public void setSeries_id(int series_id) {
        this.series_id = series_id;
    }


    public String getBrand_name() {
        return brand_name;
    }

    public void setBrand_name(String brand_name) {
        this.brand_name = brand_name;
    }


    public String getModel_name() {
        return model_name;
    }

    public void setModel_name(String model_name) {
        this.model_name = model_name;
    }


    public double getModel_price() {
        return model_price;
    }

    public void setModel_price(double model_price) {
        this.model_price = model_price;
    }


    public String getMin_reg_year() {
        return min_reg_year;
    }

    public void setMin_reg_year(String min_reg_year) {
        this.min_reg_year = min_reg_year;
    }


    public String getMax_reg_year() {
        return max_reg_year;
    }

    public void setMax_reg_year(String max_reg_year) {
        this.max_reg_year = max_reg_year;
    }


    public int getMin_make_year() {
        return min_make_year;
    }

    public void setMin_make_year(int min_make_year) {
        this.min_make_year = min_make_year;
    }


    public int getMax_make_year() {
        return max_make_year;
    }

    public void setMax_make_year(int max_make_year) {
        this.max_make_year = max_make_year;
    }


    public String getMarket_date() {
        return market_date;
    }

    public void setMarket_date(String market_date) {
        this.market_date = market_date;
    }


    public String getStop_make_year() {
        return stop_make_year;
    }

    public void setStop_make_year(String stop_make_year) {
        this.stop_make_year = stop_make_year;
    }

    public String getDischarge_standard() {
        return discharge_standard;
    }

    public void setDischarge_standard(String discharge_standard) {
        this.discharge_standard = discharge_standard;
    }
}
