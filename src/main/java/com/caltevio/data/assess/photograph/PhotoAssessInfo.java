/*
 * Models the result of a photo-based valuation in a shape Gson can fill: the identified brand,
 * series and model year, a list of available model years, models grouped by year, price
 * information and a 4s_info block. Gson binds fields by their names, with _4s_info mapped through
 * @SerializedName because a Java identifier cannot start with a digit. PriceInfo nests a default
 * and a list of per-mileage dealer price ranges, which DealerPriceInfo can sort by mileage text.
 * Every number-like value, including years and prices, is kept as a String, apart from
 * _4sInfo.show.
 */
package com.caltevio.data.assess.photograph;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class PhotoAssessInfo  {

    private String brand_id;
    private String series_id;
    private String model_year;
    private PriceInfo price_info;
    /**
     * This field is bound to the JSON key "4s_info". Renaming the field does not change the key,
     * but removing the annotation would make Gson look for "_4s_info" instead.
     */
    @SerializedName(value = "4s_info")
    private _4sInfo _4s_info;
    private List<String> model_years;
    /**
     * Nothing here ties the keys of model_list to the entries of model_years, and either may be
     * null when absent from the data.
     */
    private Map<String, List<ModelInfo>> model_list; // <年份> - <型号>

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

    public String getModel_year() {
        return model_year;
    }

    public void setModel_year(String model_year) {
        this.model_year = model_year;
    }


    public PriceInfo getPrice_info() {
        return price_info;
    }

    public void setPrice_info(PriceInfo price_info) {
        this.price_info = price_info;
    }

    public List<String> getModel_years() {
        return model_years;
    }

    public void setModel_years(List<String> model_years) {
        this.model_years = model_years;
    }

    public Map<String, List<ModelInfo>> getModel_list() {
        return model_list;
    }

    public void setModel_list(Map<String, List<ModelInfo>> model_list) {
        this.model_list = model_list;
    }

    public _4sInfo get$4s_info() {
        return _4s_info;
    }

    public void set$4s_info(_4sInfo _4s_info) {
        this._4s_info = _4s_info;
    }

    public static class PriceInfo {

        private List<DealerPriceInfo> dealer_price_list;
        private String new_car_price_range;
        /**
         * This default range is held separately and is not derived from dealer_price_list.
         */
        private DealerPriceInfo default_dealer_price_range;

        public DealerPriceInfo getDefault_dealer_price_range() {
            return default_dealer_price_range;
        }

        public void setDefault_dealer_price_range(DealerPriceInfo default_dealer_price_range) {
            this.default_dealer_price_range = default_dealer_price_range;
        }

        public String getNew_car_price_range() {
            return new_car_price_range;
        }

        public void setNew_car_price_range(String new_car_price_range) {
            this.new_car_price_range = new_car_price_range;
        }

        public List<DealerPriceInfo> getDealer_price_list() {
            return dealer_price_list;
        }

        public void setDealer_price_list(List<DealerPriceInfo> dealer_price_list) {
            this.dealer_price_list = dealer_price_list;
        }

        /**
         * It implements raw Comparable, so a List<DealerPriceInfo> can be passed to
         * Collections.sort; the ordering uses mile_age only.
         */
        public static class DealerPriceInfo implements Comparable {
            private String mile_age;
            private String dealer_price_range;

            public String getMile_age() {
                return mile_age;
            }

            public void setMile_age(String mile_age) {
                this.mile_age = mile_age;
            }

            public String getDealer_price_range() {
                return dealer_price_range;
            }

            public void setDealer_price_range(String dealer_price_range) {
                this.dealer_price_range = dealer_price_range;
            }

            @Override
            public int compareTo(@NonNull Object o) {
                // Any argument that is not a DealerPriceInfo is treated as equal rather than
                // throwing.
                if (!(o instanceof DealerPriceInfo))
                    return 0;
                // This is a string comparison, not a numeric one: "10" sorts before "5" because
                // '1' < '5', and "05" sorts before "10". mile_age must be set on both sides.
                return this.mile_age.compareTo(((DealerPriceInfo) o).mile_age);
            }
        }
    }

    public static class _4sInfo {

        /**
         * show is an int and reads 0 when the JSON omits it, whereas max_price_off reads null.
         */
        private int show;
        private String max_price_off;

        public int getShow() {
            return show;
        }

        public void setShow(int show) {
            this.show = show;
        }

        public String getMax_price_off() {
            return max_price_off;
        }

        public void setMax_price_off(String max_price_off) {
            this.max_price_off = max_price_off;
        }
    }

    /**
     * One selectable model within a year group. Its years, price and mileage are strings, unlike
     * AssessModelInfo where the year bounds are ints, so copying between them needs parsing.
     */
    public static class ModelInfo {

        private String model_id;
        private String new_car_price;
        private String mile_age;
        private String model_name;
        private String series_id;
        private String min_reg_year;
        private String brand_id;
        /**
         * reg_date is stored next to min_reg_year and max_reg_year with no check that it falls
         * between them.
         */
        private String reg_date;
        private String max_reg_year;

        public String getNew_car_price() {
            return new_car_price;
        }

        public void setNew_car_price(String new_car_price) {
            this.new_car_price = new_car_price;
        }

        public String getModel_name() {
            return model_name;
        }

        public void setModel_name(String model_name) {
            this.model_name = model_name;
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

        public String getMile_age() {
            return mile_age;
        }

        public void setMile_age(String mile_age) {
            this.mile_age = mile_age;
        }

        public String getReg_date() {
            return reg_date;
        }

        public void setReg_date(String reg_date) {
            this.reg_date = reg_date;
        }

        public String getMax_reg_year() {
            return max_reg_year;
        }

        public void setMax_reg_year(String max_reg_year) {
            this.max_reg_year = max_reg_year;
        }

        public String getMin_reg_year() {
            return min_reg_year;
        }

        public void setMin_reg_year(String min_reg_year) {
            this.min_reg_year = min_reg_year;
        }
    }
}
