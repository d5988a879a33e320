/*
 * Holds the result of a photo-based assessment as a plain data object: top-level identifiers and
 * years, a map of model lists, nested price information and a small $4sInfo block. Gson's
 * SerializedName annotation on $4s_info binds one JSON key explicitly. Gson matches every other
 * field to a JSON key of the same name by default, so renaming a field changes which key it reads.
 * The nested classes are static, so they hold no reference to an outer instance and can be built
 * on their own. Getters and setters only read and write fields, with no validation, copying or
 * defaults, so an unset field stays null, or 0 for ints.
 */
package com.privetor.data.assess.photograph;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class PhotoAssessInfo {


    private String brand_id;
    /**
     * Keys are strings, each mapping to a list of ModelInfo. The getter returns this same map, so
     * changes made through getModel_list() show up in this object.
     */
    private Map<String, List<ModelInfo>> model_list;
    private PriceInfo price_info;
    private String model_year;
    private String series_id;
    /**
     * Kept separately from the single model_year string. Nothing here derives either one from the
     * other.
     */
    private List<String> model_years;
    /**
     * The JSON key starts with a digit, which a Java identifier cannot, so the annotation binds
     * "4s_info" to this field. Without it, Gson would look for a key spelled exactly like the
     * field name.
     */
    @SerializedName("4s_info")
    private $4sInfo $4s_info;
    public $4sInfo get$4s_info() {
        return $4s_info;
    }


    public String getBrand_id() {
        return brand_id;
    }

    public Map<String, List<ModelInfo>> getModel_list() {
        return model_list;
    }

    public PriceInfo getPrice_info() {
        return price_info;
    }

    public String getModel_year() {
        return model_year;
    }

    public String getSeries_id() {
        return series_id;
    }

    public void set$4s_info($4sInfo info) {
        this.$4s_info = info;
    }

    public void setBrand_id(String brand_id) {
        this.brand_id = brand_id;
    }

    public void setModel_list(Map<String, List<ModelInfo>> model_list) {
        this.model_list = model_list;
    }

    public void setPrice_info(PriceInfo price_info) {
        this.price_info = price_info;
    }

    public void setModel_year(String model_year) {
        this.model_year = model_year;
    }

    public void setSeries_id(String series_id) {
        this.series_id = series_id;
    }

    public List<String> getModel_years() {
        return model_years;
    }

    public void setModel_years(List<String> model_years) {
        this.model_years = model_years;
    }


    /**
     * Every value, including years, mileage and prices, is held as a String, so any numeric
     * comparison or arithmetic is left to callers.
     */
    public static class ModelInfo {

        private String series_id;
        private String model_id;
        private String min_reg_year;
        private String model_name;
        private String max_reg_year;
        private String mile_age;
        private String reg_date;
        private String new_car_price;
        private String brand_id;

        public String getSeries_id() {
            return series_id;
        }

        public String getModel_id() {
            return model_id;
        }

        public String getMin_reg_year() {
            return min_reg_year;
        }

        public String getModel_name() {
            return model_name;
        }

        public String getMax_reg_year() {
            return max_reg_year;
        }

        public String getMile_age() {
            return mile_age;
        }

        public String getReg_date() {
            return reg_date;
        }

        public String getNew_car_price() {
            return new_car_price;
        }

        public String getBrand_id() {
            return brand_id;
        }

        public void setSeries_id(String series_id) {
            this.series_id = series_id;
        }

        public void setModel_id(String model_id) {
            this.model_id = model_id;
        }

        public void setMin_reg_year(String min_reg_year) {
            this.min_reg_year = min_reg_year;
        }

        public void setModel_name(String model_name) {
            this.model_name = model_name;
        }

        public void setMax_reg_year(String max_reg_year) {
            this.max_reg_year = max_reg_year;
        }

        public void setMile_age(String mile_age) {
            this.mile_age = mile_age;
        }

        public void setReg_date(String reg_date) {
            this.reg_date = reg_date;
        }

        public void setNew_car_price(String new_car_price) {
            this.new_car_price = new_car_price;
        }

        public void setBrand_id(String brand_id) {
            this.brand_id = brand_id;
        }
    }

    /**
     * Groups a list of dealer entries, one default dealer entry and a new-car price range, all
     * stored exactly as given.
     */
    public static class PriceInfo {

        private List<DealerPriceInfo> dealer_price_list;
        private DealerPriceInfo default_dealer_price_range;
        private String new_car_price_range;

        public List<DealerPriceInfo> getDealer_price_list() {
            return dealer_price_list;
        }

        public DealerPriceInfo getDefault_dealer_price_range() {
            return default_dealer_price_range;
        }

        public String getNew_car_price_range() {
            return new_car_price_range;
        }

        public void setDealer_price_list(List<DealerPriceInfo> dealer_price_list) {
            this.dealer_price_list = dealer_price_list;
        }

        public void setDefault_dealer_price_range(DealerPriceInfo default_dealer_price_range) {
            this.default_dealer_price_range = default_dealer_price_range;
        }

        public void setNew_car_price_range(String new_car_price_range) {
            this.new_car_price_range = new_car_price_range;
        }

        /**
         * Implements the raw Comparable interface so a list of these, such as dealer_price_list,
         * can be sorted directly with Collections.sort.
         */
        public static class DealerPriceInfo implements Comparable {
            private String dealer_price_range;
            private String mile_age;

            public String getDealer_price_range() {
                return dealer_price_range;
            }

            public String getMile_age() {
                return mile_age;
            }

            public void setDealer_price_range(String dealer_price_range) {
                this.dealer_price_range = dealer_price_range;
            }

            public void setMile_age(String mile_age) {
                this.mile_age = mile_age;
            }

            @Override
            public int compareTo(@NonNull Object o) {
                // Any object that is not a DealerPriceInfo compares as equal (0). Two entries are
                // ordered by their mile_age strings character by character, not numerically: "10"
                // sorts before "9" because '1' comes before '9'.
                if (o instanceof DealerPriceInfo) {
                    return this.mile_age.compareTo(((DealerPriceInfo) o).mile_age);
                } else {
                    return 0;
                }
            }
        }
    }

    /**
     * Stores show as an int and max_price_off as a string. This class does not interpret either
     * value.
     */
    public static class $4sInfo {


        private String max_price_off;
        private int show;

        public String getMax_price_off() {
            return max_price_off;
        }

        public int getShow() {
            return show;
        }

        public void setMax_price_off(String max_price_off) {
            this.max_price_off = max_price_off;
        }

        public void setShow(int show) {
            this.show = show;
        }
    }
}
