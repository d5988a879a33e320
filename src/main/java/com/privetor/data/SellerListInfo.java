/*
 * Extends SellerInfo with seller-list fields: score, credit, a certification flag, on-sale count
 * and brands, avatar, picture URL, years in business, a top flag and a type. Every value is a
 * String, including the flag-like and count-like ones, so callers compare or parse text
 * themselves. Under Java serialization, fields inherited from SellerInfo are written only if
 * SellerInfo is itself Serializable.
 */
package com.privetor.data;

import java.io.Serializable;

public class SellerListInfo extends SellerInfo implements Serializable {
    private String dealer_score;
    private String dealer_credit;
    /**
     * Flag kept as text; nothing here defines which strings mean true.
     */
    private String is_certified;
    /**
     * Count kept as text; it is not parsed here, so non-numeric input passes through unchanged.
     */
    private String onsale_count;
    private String avatar;
    private String onsale_brands;
    private String manage_year;
    /**
     * Also a text flag, so it has the same lack of a defined true value as is_certified.
     */
    private String is_top;
    private String type;
    private String pic_url;

    public String getAvatar() {
        return avatar;
    }

    public String getDealer_credit() {
        return dealer_credit;
    }

    public String getDealer_score() {
        return dealer_score;
    }

    public String getIs_certified() {
        return is_certified;
    }

    public String getIs_top() {
        return is_top;
    }

    public String getManage_year() {
        return manage_year;
    }

    public String getOnsale_brands() {
        return onsale_brands;
    }

    public String getOnsale_count() {
        return onsale_count;
    }

    public String getPic_url() {
        return pic_url;
    }

    public String getType() {
        return type;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setDealer_credit(String dealer_credit) {
        this.dealer_credit = dealer_credit;
    }

    public void setDealer_score(String dealer_score) {
        this.dealer_score = dealer_score;
    }

    public void setIs_certified(String is_certified) {
        this.is_certified = is_certified;
    }

    public void setIs_top(String is_top) {
        this.is_top = is_top;
    }

    public void setManage_year(String manage_year) {
        this.manage_year = manage_year;
    }

    public void setOnsale_brands(String onsale_brands) {
        this.onsale_brands = onsale_brands;
    }

    public void setOnsale_count(String onsale_count) {
        this.onsale_count = onsale_count;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }

    public void setType(String type) {
        this.type = type;
    }
}
