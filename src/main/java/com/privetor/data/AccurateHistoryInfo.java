/*
 * Wraps the list of past orders in a single data field. Each entry is a DataBean holding one
 * order's id, model name, fee, status, last update time and a params string, all kept as raw text.
 */
package com.privetor.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The user's accurate-valuation orders (list answer).
 */
public class AccurateHistoryInfo {
    /**
     * Stays null unless set, so iterate only after a null check.
     */
    public ArrayList<DataBean> data;

    public ArrayList<DataBean> getData() {
        return data;
    }

    public void setData(ArrayList<DataBean> data) {
        this.data = data;
    }

    /**
     * Serializable, unlike the wrapper, so one order can be passed on by Java serialization on its
     * own.
     */
    public static class DataBean implements Serializable {
        public String order_id;
        public String model_name;
        public String price;
        public String status;
        public String update_time;
        /**
         * Kept as one opaque string; nothing here parses it.
         */
        public String params;

        public String getOrder_id() {
            return order_id;
        }

        public void setOrder_id(String order_id) {
            this.order_id = order_id;
        }

        public String getModel_name() {
            return model_name;
        }

        public void setModel_name(String model_name) {
            this.model_name = model_name;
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

        public String getUpdate_time() {
            return update_time;
        }

        public void setUpdate_time(String update_time) {
            this.update_time = update_time;
        }

        public String getParams() {
            return params;
        }

        public void setParams(String params) {
            this.params = params;
        }
    }
}
