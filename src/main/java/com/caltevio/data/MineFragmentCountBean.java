/*
 * Carries the counters for a user's overview page (sale estimates, insurance and maintenance
 * queries, VIN identifications, pricings, vehicle histories, coupons) together with a coupon
 * description, all held as the strings received.
 */
package com.caltevio.data;

/**
 * Every field stays null until its setter runs, so callers must check for null before showing or
 * parsing a count.
 */
public class MineFragmentCountBean {
	
  //在售估价数量
	private String enable_sale_count;
	//保险查询数量
	private String insurance_query_count;
	//车辆识别数量
	private String vin_identify_count;
	//封装优惠券说明 如： 1+1代金券
	 private String coupon_desc;
	//可用卡券数量 
	private String total_coupon_count;
	//即将过期卡券数量
	private String willexpire_coupon_count;
	//保养维修查询数量
	private String mtnc_count;
	//我的套价
	private String pricing_count;
	//我的车史
	private String vh_his_count;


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
	public String getTotal_coupon_count() {
		return total_coupon_count;
	}
	public void setTotal_coupon_count(String total_coupon_count) {
		this.total_coupon_count = total_coupon_count;
	}
	/**
	 * This count is kept apart from total_coupon_count, and nothing here checks that it is the
	 * smaller of the two.
	 */
	public String getWillexpire_coupon_count() {
		return willexpire_coupon_count;
	}
	public void setWillexpire_coupon_count(String willexpire_coupon_count) {
		this.willexpire_coupon_count = willexpire_coupon_count;
	}
	public String getMtnc_count() {
		return mtnc_count;
	}
	public void setMtnc_count(String mtnc_count) {
		this.mtnc_count = mtnc_count;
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
