/*
 * Carries one matched vehicle model: brand, series and model identity, year ranges, price,
 * emission and market data, plus gear, displacement and fuel. Gson fills it from JSON by field
 * name, except that gear_type and liter are annotated to read the model_gear and model_liter keys.
 * copyFromModelInfo overwrites a subset of these fields from a ModelDiffConfig.ModelInfo and
 * returns the same instance, so a caller can build one result in a single chained expression.
 */
package com.caltevio.data.vin;

import com.ralrevel.toc.util.CityCodeUtil;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VinResultInfo implements Serializable {
    /**
     * Ids are Strings here, whereas VinModleInfo holds them as ints.
     */
    private String brand_id;
    private String brand_name;
    private String series_id;
    private String series_name;
    private int min_make_year;
    private int max_make_year;
    /**
     * Registration years are ints here but Strings in VinModleInfo; when the JSON lacks them, Gson
     * leaves them at 0.
     */
    private int min_reg_year;
    private int max_reg_year;
    private float model_price;


    private String discharge_standard;
    private String model_id;
    private String model_name;
    private String market_date;
    private String stop_make_year;

    /**
     * Gson reads this field from model_gear, or from gear_type when only that key is present, and
     * writes it back out under model_gear.
     */
    @SerializedName(value = "model_gear", alternate = {"gear_type"})
    private String gear_type;
    /**
     * Only the model_liter key fills this field; a JSON key named liter is not read into it.
     */
    @SerializedName(value = "model_liter")
    private String liter;
    private String fuel_type;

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

    public String getBrand_name() {
        return brand_name;
    }

    public void setBrand_name(String brand_name) {
        this.brand_name = brand_name;
    }

    public String getSeries_name() {
        return series_name;
    }

    public void setSeries_name(String series_name) {
        this.series_name = series_name;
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

    public int getMin_reg_year() {
        return min_reg_year;
    }

    public void setMin_reg_year(int min_reg_year) {
        this.min_reg_year = min_reg_year;
    }

    public int getMax_reg_year() {
        return max_reg_year;
    }

    public void setMax_reg_year(int max_reg_year) {
        this.max_reg_year = max_reg_year;
    }

    public float getModel_price() {
        return model_price;
    }

    public void setModel_price(float model_price) {
        this.model_price = model_price;
    }


    public String getBrand_id() {
        return brand_id;
    }

    public void setBrand_id(String brand_id) {
        this.brand_id = brand_id;
    }


    public String getSeries_id() {
        return series_id;
    }

    public void setSeries_id(String series_id) {
        this.series_id = series_id;
    }

    public String getModel_id() {
        return model_id;
    }

    public void setModel_id(String model_id) {
        this.model_id = model_id;
    }

    public String getModel_name() {
        return model_name;
    }

    public void setModel_name(String model_name) {
        this.model_name = model_name;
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

    /**
     * Overwrites the brand, series and model ids, model name, dates, emission standard, price and
     * gear, liter and fuel values, then returns this for chaining. brand_name, series_name and the
     * make and registration years are left unchanged, so they keep whatever an earlier parse or
     * setter put there.
     */
    public VinResultInfo copyFromModelInfo(ModelDiffConfig.ModelInfo modelInfo) {
        brand_id = modelInfo.getBrand_id();
        discharge_standard = modelInfo.getDischarge_standard();
        market_date = modelInfo.getMarket_date();
        // The source exposes the model name through getName rather than a model_name accessor.
        model_name = modelInfo.getName();
        model_id = modelInfo.getModel_id();
        stop_make_year = modelInfo.getStop_make_year();
        // The price goes through CityCodeUtil.toFloat to become a float; what happens on
        // unparsable input is decided by that method.
        model_price = CityCodeUtil.toFloat(modelInfo.getPrice());
        series_id = modelInfo.getSeries_id();
        gear_type = modelInfo.getGear_type();
        liter = modelInfo.getLiter();
        fuel_type = modelInfo.getFuel_type();
        return this;
    }
}
