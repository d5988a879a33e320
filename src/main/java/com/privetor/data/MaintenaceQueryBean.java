/*
 * A Serializable order row much like CarHistoryRecordBean, with brand and series ids, a type, and
 * a pdf besides report_url. All values are raw strings that stay null until set. Only expired is
 * interpreted, through isExpired, and no getter returns its raw text. engineNo is camelCase while
 * its sibling fields are snake_case, so a mapper keyed on names reads it from a different key than
 * the engine_no of CarHistoryRecordBean.
 */
package com.privetor.data;

import java.io.Serializable;

/**
 * A maintenance-record report order in the user's order list.
 */
public class MaintenaceQueryBean implements Serializable {
    public String order_id;
    public String vin;
    public String price;
    public String engineNo;
    public String model_name;
    public String brand_id;
    public String series_id;
    public String series_name;
    /**
     * Separate from status; both are opaque strings here.
     */
    public String requery_status;
    public String failed_reason;
    public String status;
    /**
     * Free text; no value of it is interpreted here.
     */
    public String type;
    /**
     * Kept beside report_url; this class never chooses between the two.
     */
    public String pdf;
    public String report_url;
    public String update_time;
    /**
     * Raw flag text; a value such as "1" only takes effect through isExpired.
     */
    public String expired;
    public String expired_tips;

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getEngineNo() {
        return engineNo;
    }

    public void setEngineNo(String engineNo) {
        this.engineNo = engineNo;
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

    public String getSeries_name() {
        return series_name;
    }

    public void setSeries_name(String series_name) {
        this.series_name = series_name;
    }

    public String getRequery_status() {
        return requery_status;
    }

    public void setRequery_status(String requery_status) {
        this.requery_status = requery_status;
    }

    public String getFailed_reason() {
        return failed_reason;
    }

    public void setFailed_reason(String failed_reason) {
        this.failed_reason = failed_reason;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPdf() {
        return pdf;
    }

    public void setPdf(String pdf) {
        this.pdf = pdf;
    }

    public String getReport_url() {
        return report_url;
    }

    public void setReport_url(String report_url) {
        this.report_url = report_url;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    /** The report has expired: expired is "1" (or true). */
    public boolean isExpired() {
        // Tolerates null because the literals are the receivers. null, "0" and "no" give false,
        // while "1", "true" and "TRUE" give true.
        return "1".equals(expired) || "true".equalsIgnoreCase(expired);
    }

    public void setExpired(String expired) {
        this.expired = expired;
    }

    public String getExpired_tips() {
        return expired_tips;
    }

    public void setExpired_tips(String expired_tips) {
        this.expired_tips = expired_tips;
    }
}
