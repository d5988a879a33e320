/*
 * Holds the candidate models for a VIN and the names of the configuration items that tell them
 * apart. Each ModelInfo carries an id, a name, a price, a parameters list and a selected flag,
 * plus brand, series and spec fields. The spec fields have getters only, while id, name, price,
 * parameters and the flag also have setters.
 */
package com.privetor.data.vin;

import java.util.List;

/**
 * The models a VIN may be, with the configuration items that tell them apart.
 */
public class ModelDiffConfig {
    /**
     * Nothing here ties the length of this list to each model's parameters list.
     */
    public List<String> diff_config;
    public List<ModelInfo> model_list;

    public List<String> getDiff_config() {
        return diff_config;
    }

    public void setDiff_config(List<String> diff_config) {
        this.diff_config = diff_config;
    }

    public List<ModelInfo> getModel_list() {
        return model_list;
    }

    public void setModel_list(List<ModelInfo> model_list) {
        this.model_list = model_list;
    }

    public static class ModelInfo {
        public String model_id;
        public String name;
        public String price;
        public List<String> parameters;
        /**
         * Selection state is kept on each model. Nothing here clears the other models when one is
         * set, so keeping a single choice is up to the caller.
         */
        public boolean isSelected;
        public String brand_id;
        public String series_id;
        public String discharge_standard;
        public String market_date;
        public String stop_make_year;
        public String gear_type;
        /**
         * Kept as a string, like market_date and stop_make_year; no parsing happens here.
         */
        public String liter;
        public String fuel_type;

        public String getBrand_id() {
            return brand_id;
        }

        public String getSeries_id() {
            return series_id;
        }

        public String getDischarge_standard() {
            return discharge_standard;
        }

        public String getMarket_date() {
            return market_date;
        }

        public String getStop_make_year() {
            return stop_make_year;
        }

        public String getGear_type() {
            return gear_type;
        }

        public String getLiter() {
            return liter;
        }

        public String getFuel_type() {
            return fuel_type;
        }

        public String getModel_id() {
            return model_id;
        }

        public void setModel_id(String model_id) {
            this.model_id = model_id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public List<String> getParameters() {
            return parameters;
        }

        public void setParameters(List<String> parameters) {
            this.parameters = parameters;
        }

        public boolean isSelected() {
            return isSelected;
        }

        public void setSelected(boolean isSelected) {
            this.isSelected = isSelected;
        }
    }
}
