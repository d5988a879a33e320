/*
 * Holds one band as three strings; rate is not parsed or normalised, so its scale is left to
 * whatever displays it.
 */
package com.privetor.data;

/**
 * One band of the price distribution of a valuation: level, price and share.
 */
public class PriceDistributionInfo {
    public String level;
    public String price;
    public String rate;

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }
}
