/*
 * Pairs a province name with a price, both held as strings.
 */
package com.privetor.data;

public class SnacksPriceInfo {
    /**
     * Both fields start as empty strings, so a fresh object returns "" rather than null, though
     * the setters accept null.
     */
    private String provName = "";
    private String price = "";

    public String getPrice() {
        return price;
    }

    public String getProvName() {
        return provName;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setProvName(String provName) {
        this.provName = provName;
    }
}
