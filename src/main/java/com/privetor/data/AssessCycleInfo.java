/*
 * Carries sale-cycle figures as strings with getters and setters. prePrice, saleDateRange and
 * saleRate are also public, so they can be read or written directly, and either route reaches the
 * same field.
 */
package com.privetor.data;

public class AssessCycleInfo {

    private String dealerSaleDays;
    /**
     * min and max are independent strings, and nothing checks that either is numeric or that min
     * is below max.
     */
    private String max;
    private String min;
    private String personSaleDays;
    public String prePrice;
    public String saleDateRange;
    public String saleRate;

    public String getDealerSaleDays() {
        return this.dealerSaleDays;
    }

    public String getMax() {
        return this.max;
    }

    public String getMin() {
        return this.min;
    }

    public String getPersonSaleDays() {
        return this.personSaleDays;
    }

    public String getPrePrice() {
        return this.prePrice;
    }

    public String getSaleDateRange() {
        return this.saleDateRange;
    }

    public String getSaleRate() {
        return this.saleRate;
    }

    public void setDealerSaleDays(String str) {
        this.dealerSaleDays = str;
    }

    public void setMax(String str) {
        this.max = str;
    }

    public void setMin(String str) {
        this.min = str;
    }

    public void setPersonSaleDays(String str) {
        this.personSaleDays = str;
    }

    public void setPrePrice(String str) {
        this.prePrice = str;
    }

    public void setSaleDateRange(String str) {
        this.saleDateRange = str;
    }

    public void setSaleRate(String str) {
        this.saleRate = str;
    }
}
