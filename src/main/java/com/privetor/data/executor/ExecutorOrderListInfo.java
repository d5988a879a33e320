/*
 * Carries a set of order records that Gson parses from a JSON object with a list array. Each
 * ListsInfo row holds the order id, a person's name and id number, and a price and update time
 * kept as raw strings. It also holds an integer status code, a report link and a failure reason.
 * The class only stores values; nothing here checks status or ties it to the report or failure
 * fields.
 */
package com.privetor.data.executor;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ExecutorOrderListInfo {

    /**
     * Null if the key is missing; an empty JSON array gives an empty list.
     */
    @SerializedName("list")
    private List<ListsInfo> list;

    public List<ListsInfo> getList() {
        return list;
    }

    public void setList(List<ListsInfo> list) {
        this.list = list;
    }

    public static class ListsInfo {
        @SerializedName("id_no")
        private String idNo;
        @SerializedName("report_url")
        private String reportUrl;
        @SerializedName("failed_reason")
        private String failedReason;
        @SerializedName("name")
        private String name;
        /**
         * Price stays a string, so whatever text the server sends is kept as is, and arithmetic
         * needs a parse first.
         */
        @SerializedName("price")
        private String price;
        @SerializedName("update_time")
        private String updateTime;
        @SerializedName("order_id")
        private String orderId;
        /**
         * An absent status key leaves 0, which cannot be told apart from a 0 that was actually
         * sent.
         */
        @SerializedName("status")
        private int status;

        public String getFailedReason() {
            return failedReason;
        }

        public String getIdNo() {
            return idNo;
        }

        public String getName() {
            return name;
        }

        public String getOrderId() {
            return orderId;
        }

        public String getPrice() {
            return price;
        }

        public String getReportUrl() {
            return reportUrl;
        }

        public int getStatus() {
            return status;
        }

        public String getUpdateTime() {
            return updateTime;
        }

        public void setFailedReason(String failedReason) {
            this.failedReason = failedReason;
        }

        public void setIdNo(String idNo) {
            this.idNo = idNo;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public void setReportUrl(String reportUrl) {
            this.reportUrl = reportUrl;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setUpdateTime(String updateTime) {
            this.updateTime = updateTime;
        }
    }
}
