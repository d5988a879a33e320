/*
 * Holds one popular search entry: the brand, series and mdoel values, plus the title and logo to
 * show. All values are text, and the accessors do no checking.
 */
package com.privetor.data;

/**
 * A popular new-car search (util hot search): brand and series ids, model, title and brand logo.
 */
public class NewCarSearchInfo {
    /**
     * brand and series hold ids as text, unlike SelectResultInfo.ListBean, whose ids are ints, so
     * moving an id between the two needs parsing.
     */
    public String brand;
    public String series;
    public String mdoel;
    public String title;
    public String brand_img;

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getSeries() {
        return series;
    }

    public void setSeries(String series) {
        this.series = series;
    }

    public String getMdoel() {
        return mdoel;
    }

    public void setMdoel(String mdoel) {
        this.mdoel = mdoel;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBrand_img() {
        return brand_img;
    }

    public void setBrand_img(String brand_img) {
        this.brand_img = brand_img;
    }
}
