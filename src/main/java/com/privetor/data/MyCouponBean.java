/*
 * Holds one coupon as text, both for showing it and for handing it to another screen; the getters
 * and setters only read and write the public fields. It is Serializable with no declared
 * serialVersionUID, so changing the fields changes the computed identity, and a copy written with
 * the old field set fails to read back.
 */
package com.privetor.data;

import java.io.Serializable;

/**
 * A coupon of the user (util/User_authorized/coupon_list); passed between screens as the "couponBean" extra.
 */
public class MyCouponBean implements Serializable {
    public String coupon_id;
    public String name;
    public String type;
    /**
     * minus_price is text, not a number; any arithmetic needs parsing by the caller, and a null or
     * non-numeric value is not guarded here.
     */
    public String minus_price;
    /**
     * end_date is kept as the raw string, and this class applies no date format or expiry check.
     */
    public String end_date;
    public String business_type;
    public String trade_state;

    public String getCoupon_id() {
        return coupon_id;
    }

    public void setCoupon_id(String coupon_id) {
        this.coupon_id = coupon_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMinus_price() {
        return minus_price;
    }

    public void setMinus_price(String minus_price) {
        this.minus_price = minus_price;
    }

    public String getEnd_date() {
        return end_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public String getBusiness_type() {
        return business_type;
    }

    public void setBusiness_type(String business_type) {
        this.business_type = business_type;
    }

    public String getTrade_state() {
        return trade_state;
    }

    public void setTrade_state(String trade_state) {
        this.trade_state = trade_state;
    }
}
