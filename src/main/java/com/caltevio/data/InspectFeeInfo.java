/*
 * Mutable bean for one fee line: amount, unit and label. All three are strings, so the fee is text
 * and needs parsing before any sum or comparison.
 */
package com.caltevio.data;

/**
 * One fee line of the home inspection (api inspect/fee): amount, unit and label.
 */
public class InspectFeeInfo {
    private String fee;
    private String unit;
    private String label;

    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
