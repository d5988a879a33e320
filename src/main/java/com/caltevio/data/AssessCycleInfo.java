/*
 * Groups an assessed price with a sale rate, a sale date range, a min and max pair, and dealer and
 * private sale day counts. Every value is a String with no parsing or checks. Callers combine and
 * read the fields as they need.
 */
package com.caltevio.data;

public class AssessCycleInfo {
    /**
     * These three fields are public, so callers can read or write them directly as well as through
     * the accessors.
     */
    public String prePrice;
    public String saleRate;// 卖价的百分比
    public String saleDateRange;//时间
    /**
     * min and max are stored as given, with no check of their order.
     */
    private String min;
    private String max;
    /**
     * The two day counts are stored as unparsed strings.
     */
    private String dealerSaleDays;
    private String personSaleDays;

    public String getPrePrice() {
        return prePrice;
    }

    public String getSaleRate() {
        return saleRate;
    }

    public String getSaleDateRange() {
        return saleDateRange;
    }

    public void setPrePrice(String prePrice) {
        this.prePrice = prePrice;
    }

    public void setSaleRate(String saleRate) {
        this.saleRate = saleRate;
    }

    public void setSaleDateRange(String saleDateRange) {
        this.saleDateRange = saleDateRange;
    }

    public String getDealerSaleDays() {
        return dealerSaleDays;
    }

    public void setDealerSaleDays(String dealerSaleDays) {
        this.dealerSaleDays = dealerSaleDays;
    }

    public String getPersonSaleDays() {
        return personSaleDays;
    }

    public void setPersonSaleDays(String personSaleDays) {
        this.personSaleDays = personSaleDays;
    }

    public String getMin() {
        return min;
    }

    public void setMin(String min) {
        this.min = min;
    }

    public String getMax() {
        return max;
    }

    public void setMax(String max) {
        this.max = max;
    }
}
