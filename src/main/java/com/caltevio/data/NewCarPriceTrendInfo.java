/*
 * Holds a series of dated prices plus last_month and last_year values, all as strings, in a
 * serializable form.
 */
package com.caltevio.data;

import java.io.Serializable;
import java.util.List;

public class NewCarPriceTrendInfo implements Serializable{
	public List<NewCarPriceInfo> trends;
	public String last_month;
	public String last_year;
	public List<NewCarPriceInfo> getTrends() {
		return trends;
	}
	public void setTrends(List<NewCarPriceInfo> trends) {
		this.trends = trends;
	}
	public String getLast_month() {
		return last_month;
	}
	public void setLast_month(String last_month) {
		this.last_month = last_month;
	}
	public String getLast_year() {
		return last_year;
	}
	public void setLast_year(String last_year) {
		this.last_year = last_year;
	}
	
	/**
	 * The class is an inner (non-static) class, so each instance needs an enclosing
	 * NewCarPriceTrendInfo to be created (outer.new NewCarPriceInfo()), and serializing it also
	 * serializes that outer object, which implements Serializable too.
	 */
	public class NewCarPriceInfo implements Serializable{
		public String getTrend_date() {
			return trend_date;
		}
		public void setTrend_date(String trend_date) {
			this.trend_date = trend_date;
		}
		public String getPrice() {
			return price;
		}
		public void setPrice(String price) {
			this.price = price;
		}
		public String trend_date;
		public String price;
	}
}
