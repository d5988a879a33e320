/*
 * Holds one order row of the comprehensive query list. It carries car identifiers (VIN, engine
 * number, series), the order id and price, a numeric status with a separate text requery status,
 * and report, failure, expiry and update details. Everything except status and isExpired is a
 * string, so dates, prices and the requery flag reach callers unparsed.
 */
package com.privetor.data.compQuery;

/**
 * A comprehensive car-query order of the user: the car, price, status and report.
 */
public class CompQueryOrderListInfo {
    public String orderId;
    public String vin;
    public String engineNo;
    public String seriesName;
    public String price;
    /**
     * An integer code, whereas requery_status is kept as text, so the two are compared
     * differently.
     */
    public int status;
    public String requery_status;
    public String reportUrl;
    public String failedReason;
    /**
     * Exposed as isExpired() and setExpired(), the bean naming for a boolean whose field starts
     * with is.
     */
    public boolean isExpired;
    public String expired_tips;
    /**
     * Raw time text; no parsing happens here.
     */
    public String update_time;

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

    public String getSeriesName() {
        return seriesName;
    }

    public void setSeriesName(String seriesName) {
        this.seriesName = seriesName;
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

    public String getRequery_status() {
        return requery_status;
    }

    public void setRequery_status(String requery_status) {
        this.requery_status = requery_status;
    }

    public String getReportUrl() {
        return reportUrl;
    }

    public void setReportUrl(String reportUrl) {
        this.reportUrl = reportUrl;
    }

    public String getFailedReason() {
        return failedReason;
    }

    public void setFailedReason(String failedReason) {
        this.failedReason = failedReason;
    }

    public boolean isExpired() {
        return isExpired;
    }

    public void setExpired(boolean isExpired) {
        this.isExpired = isExpired;
    }

    public String getExpired_tips() {
        return expired_tips;
    }

    public void setExpired_tips(String expired_tips) {
        this.expired_tips = expired_tips;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }
}
