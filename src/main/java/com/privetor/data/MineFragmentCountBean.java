/*
 * Holds the counts and sign-in state shown on the user's "mine" page as plain fields with matching
 * getters and setters. Every count is a String rather than a number, so a missing value reads null
 * rather than 0 and callers must parse it. No method has logic beyond reading or writing its own
 * field.
 */
package com.privetor.data;

/**
 * Only has_signin is a primitive; each other field is a String that starts null.
 */
public class MineFragmentCountBean {

	/**  Whether the user has signed in */
	private boolean has_signin;
    /**  Number of cars for sale */
    private String enable_sale_count;
    /**  Number of insurance queries */
    private String insurance_query_count;
    /**  VIN recognition count */
    private String vin_identify_count;

    /**  Coupon description */
    private String coupon_desc;
    /** Total quantity of coupons */
    private String total_coupon_count;
    /**  Number of coupons about to expire */
    private String willexpire_coupon_count;

    /**  Number of maintenance records */
    private String mtnc_count;

    /**  Number of valuations */
    private String pricing_count;

    /**  Number of vehicle history records */
    private String vh_his_count;

    /**
     * Returns the raw string as stored, which may be null or non-numeric, with no parsing or
     * defaulting.
     */
    public String getMtnc_count() {
        return mtnc_count;
    }

    public void setMtnc_count(String mtnc_count) {
        this.mtnc_count = mtnc_count;
    }

    /**
     * Reads false until it is set, because the field is a primitive boolean.
     */
    public boolean isHas_signin() {
        return has_signin;
    }

    public void setHas_signin(boolean has_signin) {
        this.has_signin = has_signin;
    }

    public String getEnable_sale_count() {
        return enable_sale_count;
    }

    public void setEnable_sale_count(String enable_sale_count) {
        this.enable_sale_count = enable_sale_count;
    }

    public String getInsurance_query_count() {
        return insurance_query_count;
    }

    public void setInsurance_query_count(String insurance_query_count) {
        this.insurance_query_count = insurance_query_count;
    }

    public String getVin_identify_count() {
        return vin_identify_count;
    }

    public void setVin_identify_count(String vin_identify_count) {
        this.vin_identify_count = vin_identify_count;
    }

    public String getCoupon_desc() {
        return coupon_desc;
    }

    public void setCoupon_desc(String coupon_desc) {
        this.coupon_desc = coupon_desc;
    }

    /**
     * The total and the soon-to-expire coupon counts are separate strings, and nothing here checks
     * that one is at most the other.
     */
    public String getTotal_coupon_count() {
        return total_coupon_count;
    }

    public void setTotal_coupon_count(String total_coupon_count) {
        this.total_coupon_count = total_coupon_count;
    }

    public String getWillexpire_coupon_count() {
        return willexpire_coupon_count;
    }

    public void setWillexpire_coupon_count(String willexpire_coupon_count) {
        this.willexpire_coupon_count = willexpire_coupon_count;
    }

    public String getPricing_count() {
        return pricing_count;
    }

    public void setPricing_count(String pricing_count) {
        this.pricing_count = pricing_count;
    }

    public String getVh_his_count() {
        return vh_his_count;
    }

    public void setVh_his_count(String vh_his_count) {
        this.vh_his_count = vh_his_count;
    }

}
