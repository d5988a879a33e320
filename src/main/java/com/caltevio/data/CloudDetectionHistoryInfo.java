/*
 * Carries one entry of a detection report history: the car, where it was sold, its evaluation and
 * where the report can be found. Every value is kept as a string exactly as set, with no parsing
 * or validation, so callers convert years, months, prices and flags themselves. The fields are
 * independent of each other, and each one is null until its setter runs.
 */
package com.caltevio.data;

public class CloudDetectionHistoryInfo {

	/**
	 * Year and month are separate strings; combining them into a date is left to the caller, and
	 * either may be null.
	 */
	private String reg_year;

	private String reg_month;

	private String car_level;

	private String report_time;

	private String model_name;

	private String city_name;

	private String prov_name;

	private String image_url;

	private String eval_price;

	/**
	 * A string rather than a boolean, so the caller decides which text values mean an accident
	 * car; it is null when unset.
	 */
	private String is_accident_car;

	/**
	 * 获取上牌年份
	 * @return
	 */
	public String getReg_year() {
		return reg_year;
	}

	/**
	 * 设置上牌年份
	 * @param reg_year
	 */
	public void setReg_year(String reg_year) {
		this.reg_year = reg_year;
	}

	/**
	 * 获取上牌月份
	 * @return
	 */
	public String getReg_month() {
		return reg_month;
	}

	/**
	 * 设置上牌月份
	 * @param reg_month
	 */
	public void setReg_month(String reg_month) {
		this.reg_month = reg_month;
	}

	/**
	 * 获取评估档
	 * @return
	 */
	public String getCar_level() {
		return car_level;
	}

	/**
	 * 设置评估档
	 * @param car_level
	 */
	public void setCar_level(String car_level) {
		this.car_level = car_level;
	}

	/**
	 * 获取报告生成时间
	 * @return
	 */
	public String getReport_time() {
		return report_time;
	}

	/**
	 * 设置报告生成时间
	 * @param report_time
	 */
	public void setReport_time(String report_time) {
		this.report_time = report_time;
	}

	/**
	 * 获取卖车型号
	 * @return
	 */
	public String getModel_name() {
		return model_name;
	}

	/**
	 * 设置卖车型号
	 * @param model_name
	 */
	public void setModel_name(String model_name) {
		this.model_name = model_name;
	}

	/**
	 * 获取卖车城市
	 * @return
	 */
	public String getCity_name() {
		return city_name;
	}

	/**
	 * 设置卖车城市
	 * @param city_name
	 */
	public void setCity_name(String city_name) {
		this.city_name = city_name;
	}

	/**
	 * 获取卖车省份
	 * @return
	 */
	public String getProv_name() {
		return prov_name;
	}

	/**
	 * 设置卖车省份
	 * @param prov_name
	 */
	public void setProv_name(String prov_name) {
		this.prov_name = prov_name;
	}

	/**
	 * 获取卖车图片
	 * @return
	 */
	public String getImage_url() {
		return image_url;
	}

	/**
	 * 设置卖车图片
	 * @param image_url
	 */
	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	/**
	 * 获取评估价
	 * @return
	 */
	public String getEval_price() {
		return eval_price;
	}

	/**
	 * 设置评估价
	 * @param eval_price
	 */
	public void setEval_price(String eval_price) {
		this.eval_price = eval_price;
	}

	/**
	 * 获取是否事故车
	 * @return
	 */
	public String getIs_accident_car() {
		return is_accident_car;
	}

	/**
	 * 设置是否事故车
	 * @param is_accident_car
	 */
	public void setIs_accident_car(String is_accident_car) {
		this.is_accident_car = is_accident_car;
	}
	/**
	 * Report ID and URL are set independently; nothing here checks that they refer to the same
	 * report.
	 */
	private String report_id;

	public String getReport_id() {
		return report_id;
	}

	public void setReport_id(String report_id) {
		this.report_id = report_id;
	}

	private String report_url;

	public String getReport_url() {
		return report_url;
	}

	public void setReport_url(String report_url) {
		this.report_url = report_url;
	}
}
