/*
 * Carries one maintenance-record order to the screens that read it, as public fields, each with a
 * plain getter and setter that do no checking. It is Serializable with no declared
 * serialVersionUID, so the stream identity is computed from the fields, and adding or renaming one
 * makes copies written earlier unreadable.
 */
package com.privetor.data;

import java.io.Serializable;

/**
 * A maintenance-record query order (maintenance_query create answer): whether this VIN was queried before, and the report.
 */
public class MtncOrder implements Serializable {
    public String vin;
    public String order_id;
    public String price;
    public String reportUrl;
    public String updateTime;
    /**
     * quered is a primitive, so it is false on a new object and stays false unless something sets
     * it.
     */
    public boolean quered;

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getReportUrl() {
        return reportUrl;
    }

    public void setReportUrl(String reportUrl) {
        this.reportUrl = reportUrl;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public boolean isQuered() {
        return quered;
    }

    public void setQuered(boolean quered) {
        this.quered = quered;
    }
}
