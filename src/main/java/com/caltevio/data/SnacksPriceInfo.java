/*
 * Pairs a province name with a price string. Both start as empty strings, so the getters return ""
 * rather than null until a setter stores another value.
 */
package com.caltevio.data;

/**
 * 各省份二手车价格
 */
public class SnacksPriceInfo {

    // 省份
    private String provName = "";
    // 价格
    private String price = "";
    public void setProvName(String provName__) {
        this.provName = provName__;
    }
    public void setPrice(String price__) {
        this.price = price__;
    }
    public String getPrice() {
        return price;
    }
    public String getProvName() {
        return provName;
    }
}
