/*
 * Holds one resolved vehicle model as flat snake_case fields, filled either by Gson or by
 * copyFromModelInfo from a ModelDiffConfig.ModelInfo. Gson maps most fields by their own names,
 * while the gear type and liter fields take explicit JSON keys. copyFromModelInfo overwrites a
 * subset of fields in place and returns the same instance, so it can be chained after
 * construction.
 */
package com.privetor.data.vin;

import com.google.gson.annotations.SerializedName;

import app.extensions.NumberUtils;

import java.io.Serializable;

public class VinResultInfo implements Serializable {
    private String model_id;
    private String model_name;
    private String series_id;
    private String series_name;
    private String brand_id;
    private String brand_name;
    /**
     * Stored as a float, not a String, so a copied price must be converted to float, which
     * copyFromModelInfo does.
     */
    private float model_price;//优卖价
    private String discharge_standard;//排放标准
    private String market_date;//上市日期
    /**
     * Gson reads either model_gear or gear_type into this field and writes only model_gear; if a
     * payload carries both keys, the one processed later wins.
     */
    @SerializedName(value = "model_gear", alternate = {"gear_type"})
    private String gear_type;
    /**
     * The Java name is liter and the JSON key is model_liter; copyFromModelInfo fills it from
     * getLiter.
     */
    @SerializedName("model_liter")
    private String liter;

    private String fuel_type;

    /**
     * The four year bounds are ints that default to 0, and copyFromModelInfo never touches them.
     */
    private int max_make_year;
    private int max_reg_year;
    private int min_make_year;
    private int min_reg_year;
    private String stop_make_year;


    /**
     * Copies eleven fields from modelInfo onto this object and returns this. brand_name,
     * series_name and the four int year bounds are not copied, so they keep whatever was set
     * before, possibly null or 0. The name comes from getName, and the price passes through
     * NumberUtils.toFloat to fill the float field. A null modelInfo throws NullPointerException on
     * the first line, before any field changes.
     */
    public VinResultInfo copyFromModelInfo(ModelDiffConfig.ModelInfo modelInfo) {
        this.brand_id = modelInfo.getBrand_id();
        this.discharge_standard = modelInfo.getDischarge_standard();
        this.market_date = modelInfo.getMarket_date();
        this.model_name = modelInfo.getName();
        this.model_id = modelInfo.getModel_id();
        this.stop_make_year = modelInfo.getStop_make_year();
        this.model_price = NumberUtils.toFloat(modelInfo.getPrice());
        this.series_id = modelInfo.getSeries_id();
        this.gear_type = modelInfo.getGear_type();
        this.liter = modelInfo.getLiter();
        this.fuel_type = modelInfo.getFuel_type();
        // Returning this lets a caller write new VinResultInfo().copyFromModelInfo(info) as one
        // expression.
        return this;
    }

    public String getBrand_id() {
        return brand_id;
    }

    public String getBrand_name() {
        return brand_name;
    }

    public String getDischarge_standard() {
        return discharge_standard;
    }

    public String getFuel_type() {
        return fuel_type;
    }

    public String getGear_type() {
        return gear_type;
    }

    public String getLiter() {
        return liter;
    }

    public String getMarket_date() {
        return market_date;
    }

    public int getMax_make_year() {
        return max_make_year;
    }

    public int getMax_reg_year() {
        return max_reg_year;
    }

    public int getMin_make_year() {
        return min_make_year;
    }

    public int getMin_reg_year() {
        return min_reg_year;
    }

    public String getModel_id() {
        return model_id;
    }

    public String getModel_name() {
        return model_name;
    }

    public float getModel_price() {
        return model_price;
    }

    public String getSeries_id() {
        return series_id;
    }

    public String getSeries_name() {
        return series_name;
    }

    public String getStop_make_year() {
        return stop_make_year;
    }

    public void setBrand_id(String brand_id) {
        this.brand_id = brand_id;
    }

    public void setBrand_name(String brand_name) {
        this.brand_name = brand_name;
    }

    public void setDischarge_standard(String discharge_standard) {
        this.discharge_standard = discharge_standard;
    }

    public void setFuel_type(String fuel_type) {
        this.fuel_type = fuel_type;
    }

    public void setGear_type(String gear_type) {
        this.gear_type = gear_type;
    }

    public void setLiter(String liter) {
        this.liter = liter;
    }

    public void setMarket_date(String market_date) {
        this.market_date = market_date;
    }

    public void setMax_make_year(int max_make_year) {
        this.max_make_year = max_make_year;
    }

    public void setMax_reg_year(int max_reg_year) {
        this.max_reg_year = max_reg_year;
    }

    public void setMin_make_year(int min_make_year) {
        this.min_make_year = min_make_year;
    }

    public void setMin_reg_year(int min_reg_year) {
        this.min_reg_year = min_reg_year;
    }

    public void setModel_id(String model_id) {
        this.model_id = model_id;
    }

    public void setModel_name(String model_name) {
        this.model_name = model_name;
    }

    public void setModel_price(float model_price) {
        this.model_price = model_price;
    }

    public void setSeries_id(String series_id) {
        this.series_id = series_id;
    }

    public void setSeries_name(String series_name) {
        this.series_name = series_name;
    }

    public void setStop_make_year(String stop_make_year) {
        this.stop_make_year = stop_make_year;
    }
}
