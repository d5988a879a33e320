/*
 * Holds a loan offer with public fields and bean accessors; show and loan_type are ints and the
 * rest are text. Being Serializable, the whole offer can be passed as an Intent or Bundle extra.
 */
package com.privetor.data.loan;

import java.io.Serializable;

/**
 * A loan offer shown beside a car or valuation: whether to show it, its type, link and picture.
 */
public class LoanInfo implements Serializable {
    /**
     * An int rather than a boolean, and the class gives no constant for which value means show.
     */
    public int show;
    public int loan_type;
    public String link;
    public String picUrl;
    /**
     * Price, series id and series name are strings, so a caller needing a number must parse them.
     */
    public String price;
    public String seriesId;
    public String seriesName;

    public int getShow() {
        return show;
    }

    public void setShow(int show) {
        this.show = show;
    }

    public int getLoan_type() {
        return loan_type;
    }

    public void setLoan_type(int loan_type) {
        this.loan_type = loan_type;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getSeriesId() {
        return seriesId;
    }

    public void setSeriesId(String seriesId) {
        this.seriesId = seriesId;
    }

    public String getSeriesName() {
        return seriesName;
    }

    public void setSeriesName(String seriesName) {
        this.seriesName = seriesName;
    }
}
