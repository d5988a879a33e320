/*
 * Each order row keeps all its fields as public strings with plain accessors, null until set, and
 * only expired gets any interpretation. There is no getExpired, so isExpired turns the flag into a
 * boolean and the raw text is reachable only through the public field. Because the class is
 * Serializable, a row can be handed on whole, and any added field must be Serializable too.
 */
package com.privetor.data;

import java.io.Serializable;

/**
 * A car-history report order in the user's order list.
 */
public class CarHistoryRecordBean implements Serializable {
    public String order_id;
    public String vin;
    public String price;
    public String engine_no;
    public String model_name;
    public String requery_status;
    public String status;
    public String failed_reason;
    public String report_url;
    /**
     * Raw flag text from the answer; it only takes effect through isExpired.
     */
    public String expired;
    public String expired_tips;
    public String update_time;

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

    public String getEngine_no() {
        return engine_no;
    }

    public void setEngine_no(String engine_no) {
        this.engine_no = engine_no;
    }

    public String getModel_name() {
        return model_name;
    }

    public void setModel_name(String model_name) {
        this.model_name = model_name;
    }

    public String getRequery_status() {
        return requery_status;
    }

    public void setRequery_status(String requery_status) {
        this.requery_status = requery_status;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getFailed_reason() {
        return failed_reason;
    }

    public void setFailed_reason(String failed_reason) {
        this.failed_reason = failed_reason;
    }

    public String getReport_url() {
        return report_url;
    }

    public void setReport_url(String report_url) {
        this.report_url = report_url;
    }

    /** The report has expired: expired is "1" (or true). */
    public boolean isExpired() {
        // The literals are the receivers, so a null expired gives false instead of throwing.
        // "TRUE" and "True" count as expired, while "0", "false", "yes" and " 1" with a leading
        // space do not.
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

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }
}
