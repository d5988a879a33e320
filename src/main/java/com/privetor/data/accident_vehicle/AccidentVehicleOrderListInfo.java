/*
 * Wraps one page of orders as a list of ListsInfo, each holding the car's identifiers, the order's
 * title, price and status, and its outcome. Gson fills the fields by name, and carType is the only
 * field it also reads from a second key.
 */
package com.privetor.data.accident_vehicle;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A page of the user's record-query orders (accident, vehicle info, mortgage lists).
 */
public class AccidentVehicleOrderListInfo {
    /**
     * Returned by reference, not copied, and null until set.
     */
    public List<ListsInfo> lists;

    public List<ListsInfo> getLists() {
        return lists;
    }

    public void setLists(List<ListsInfo> lists) {
        this.lists = lists;
    }

    public static class ListsInfo {
        public String orderId;
        public String vin;
        public String engineNo;
        public String carNumber;
        public String title;
        public String price;
        /**
         * A primitive int, so an order lacking a status reads as 0, which looks the same as a real
         * 0.
         */
        public int status;
        public String reportUrl;
        /**
         * failed_reason and reportUrl are plain text; this class neither clears nor sets them when
         * status changes.
         */
        public String failed_reason;
        public String updateTime;
        /** The vehicle type id the order was queried with; a new query from the order passes it back. */
        @SerializedName(value = "carType", alternate = "car_type_id")
        public String carType;

        public String getOrderId() {
            return orderId;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public String getVin() {
            return vin;
        }

        public void setVin(String vin) {
            this.vin = vin;
        }

        public String getEngineNo() {
            return engineNo;
        }

        public void setEngineNo(String engineNo) {
            this.engineNo = engineNo;
        }

        public String getCarNumber() {
            return carNumber;
        }

        public void setCarNumber(String carNumber) {
            this.carNumber = carNumber;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getReportUrl() {
            return reportUrl;
        }

        public void setReportUrl(String reportUrl) {
            this.reportUrl = reportUrl;
        }

        public String getFailed_reason() {
            return failed_reason;
        }

        public void setFailed_reason(String failed_reason) {
            this.failed_reason = failed_reason;
        }

        public String getUpdateTime() {
            return updateTime;
        }

        public void setUpdateTime(String updateTime) {
            this.updateTime = updateTime;
        }
    }
}
