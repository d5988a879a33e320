/*
 * Holds a year and a price, both as text; neither is parsed or range-checked here.
 */
package com.privetor.data;

/**
 * Residual value of a car in one future year.
 */
public class ResidualInfo {
    public String year;
    public String price;

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
