package com.privetor.data.assess;

import com.privetor.data.vin.VinResultInfo;

/**
 * A model recognised from a VIN, posted back to the valuation screen that asked for it. type says
 * which screen that is (FROM_*); the rest is the model and its year ranges.
 */
public class AssessModelInfo {
    public static final int FROM_OTHER = 0;
    /** Quick valuation. */
    public static final int FROM_QUICK = 1;
    /** Accurate valuation. */
    public static final int FROM_ASSESS = 2;
    /** Car history. */
    public static final int FROM_CAR_HIS = 3;
    /** Sell car and keep-value advice. */
    public static final int FROM_KEEP_SELL = 4;

    private final int type;
    public String vin;
    public String brand_id;
    public String brand_name;
    public String series_id;
    public String series_name;
    public String model_id;
    public String model_name;
    public int min_make_year;
    public int max_make_year;
    public int min_reg_year;
    public int max_reg_year;

    /** Whether a VIN lookup started with this type came from one of the valuation screens. */
    public static boolean isFromAssess(int type) {
        return type > FROM_OTHER && type <= FROM_KEEP_SELL;
    }

    public AssessModelInfo(int type) {
        this.type = type;
    }

    /** Takes the model, names and year ranges from a VIN result. */
    public AssessModelInfo copyModelData(VinResultInfo resultInfo) {
        brand_id = resultInfo.getBrand_id();
        brand_name = resultInfo.getBrand_name();
        series_id = resultInfo.getSeries_id();
        series_name = resultInfo.getSeries_name();
        model_id = resultInfo.getModel_id();
        model_name = resultInfo.getModel_name();
        min_make_year = resultInfo.getMin_make_year();
        max_make_year = resultInfo.getMax_make_year();
        min_reg_year = resultInfo.getMin_reg_year();
        max_reg_year = resultInfo.getMax_reg_year();
        return this;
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

    public String getBrand_id() {
        return brand_id;
    }

    public String getBrand_name() {
        return brand_name;
    }

    public String getSeries_id() {
        return series_id;
    }

    public String getSeries_name() {
        return series_name;
    }

    public String getModel_id() {
        return model_id;
    }

    public String getModel_name() {
        return model_name;
    }

    public int getMin_make_year() {
        return min_make_year;
    }

    public int getMax_make_year() {
        return max_make_year;
    }

    public int getMin_reg_year() {
        return min_reg_year;
    }

    public int getMax_reg_year() {
        return max_reg_year;
    }
}
