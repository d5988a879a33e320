/*
 * Holds a coupon description, a total score description and a signed-in flag with plain accessors;
 * the flag is false until set.
 */
package com.privetor.data;

/**
 * 用户卡券 以及 签到信息
 */

public class UserCountBean {

    private String coupon_desc;
    private String total_score_desc;
    private boolean has_signin;

    public String getCoupon_desc() {
        return coupon_desc;
    }

    public String getTotal_score_desc() {
        return total_score_desc;
    }

    public boolean isHas_signin() {
        return has_signin;
    }

    public void setCoupon_desc(String coupon_desc) {
        this.coupon_desc = coupon_desc;
    }

    public void setHas_signin(boolean has_signin) {
        this.has_signin = has_signin;
    }

    public void setTotal_score_desc(String total_score_desc) {
        this.total_score_desc = total_score_desc;
    }
}
