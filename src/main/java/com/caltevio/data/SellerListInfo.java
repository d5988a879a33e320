/*
 * Extends the seller record from SellerInfo with the extra fields a seller list entry carries:
 * certification and top flags, on-sale count and brands, score, credit, a picture URL and a type.
 * Every value is kept as a String, including counts, scores and flags, so callers that compare or
 * do arithmetic must parse them first. The class only stores and returns values, and no setter
 * validates or converts.
 */
package com.caltevio.data;

import java.io.Serializable;

public class SellerListInfo extends SellerInfo implements Serializable {

    /**
     * The flag fields are strings, not booleans, and the values they accept are not checked here.
     */
    private String is_certified;
    private String onsale_count;
    private String dealer_score;
    private String dealer_credit;
    private String onsale_brands;
    private String is_top;
    private String pic_url;
    private String type;

    public String getIs_certified() {
        return is_certified;
    }

    public void setIs_certified(String is_certified) {
        this.is_certified = is_certified;
    }

    public String getOnsale_count() {
        return onsale_count;
    }

    public void setOnsale_count(String onsale_count) {
        this.onsale_count = onsale_count;
    }

    public String getDealer_score() {
        return dealer_score;
    }

    public void setDealer_score(String dealer_score) {
        this.dealer_score = dealer_score;
    }

    public String getDealer_credit() {
        return dealer_credit;
    }

    public void setDealer_credit(String dealer_credit) {
        this.dealer_credit = dealer_credit;
    }

    public String getOnsale_brands() {
        return onsale_brands;
    }

    public void setOnsale_brands(String onsale_brands) {
        this.onsale_brands = onsale_brands;
    }

    public String getIs_top() {
        return is_top;
    }

    public void setIs_top(String is_top) {
        this.is_top = is_top;
    }

    public String getPic_url() {
        return pic_url;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
