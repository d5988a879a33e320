/*
 * Describes the car model chosen for a valuation, tagged with the entry point it came from. The
 * type is fixed by the constructor and has no setter. Brand, series and model ids and names, plus
 * the make and registration year bounds, are set one by one or filled in bulk by copyModelData
 * from a VIN lookup result. isFromAssess tells whether a type code is one of the four valuation
 * entry points.
 */
package com.caltevio.data.assess;

import com.privetor.data.vin.VinResultInfo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class AssessModelInfo {

    private int type;
    private String vin;
    private String brand_name;
    private String series_name;
    private String brand_id;
    private String series_id;
    private String model_id;
    private String model_name;
    /**
     * The year bounds are ints and read 0 until they are set or copied.
     */
    private int min_make_year;
    private int max_make_year;
    private int min_reg_year;
    private int max_reg_year;

    /**
     * Returns true only for codes in 1..4. FROM_OTHER (0) gives false, FROM_QUICK (1) through
     * FROM_KEEP_SELL (4) give true, and 5 or any negative value gives false. A code added above
     * FROM_KEEP_SELL is not counted unless this upper bound is raised.
     */
    public static boolean isFromAssess(int type) {
        return type > AssessModelInfo.FROM_OTHER && type <= AssessModelInfo.FROM_KEEP_SELL;
    }

    /**
     * A source-retention marker meant for the FROM_* codes. It lists no values and is discarded at
     * compile time, so nothing checks it at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface FromType {}

    public static final int FROM_OTHER = 0;
    // 快速估价
    public final static int FROM_QUICK = 1;
    public final static int FROM_ASSESS = 2;
    // 汽车历史
    public final static int FROM_CAR_HIS = 3;
    // 卖车、保值建议
    public final static int FROM_KEEP_SELL = 4;

    public AssessModelInfo(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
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

    /**
     * Overwrites every model field except type and vin with the values from resultInfo, then
     * returns this so the call can be chained after the constructor. resultInfo must be non-null.
     */
    public AssessModelInfo copyModelData(VinResultInfo resultInfo) {
        this.brand_id = resultInfo.getBrand_id();
        this.series_id = resultInfo.getSeries_id();
        this.model_id = resultInfo.getModel_id();
        this.model_name = resultInfo.getModel_name();

        this.max_make_year = resultInfo.getMax_make_year();
        this.min_make_year = resultInfo.getMin_make_year();
        this.min_reg_year = resultInfo.getMin_reg_year();
        this.max_reg_year = resultInfo.getMax_reg_year();

        this.brand_name = resultInfo.getBrand_name();
        this.series_name = resultInfo.getSeries_name();
        return this;
    }
}
