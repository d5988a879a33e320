/*
 * Describes one vehicle model on top of BaseInfo: year, short name, liter, gear type, emission,
 * price, and registration and production year ranges.
 */
package com.caltevio.data;

@SuppressWarnings("serial")
public class ModelInfo extends BaseInfo {

	/**
	 * The string fields start as "" rather than null, except discharge_, which stays null until it
	 * is set.
	 */
	String year_ = "";
	String simpleName_ = "";
	String liter = "";
	String gearType = "";

	/**
	 * Both registration bounds are 0 until set; nothing checks that the minimum is not above the
	 * maximum.
	 */
	int minRegYear_;
	int maxRegYear_;

	String discharge_;
	double price_;
	private int min_make_year;
	private int max_make_Year;



	public void setYear(String year) {
		year_ = year;
	}
	public String getYear() {
		return year_;
	}

	public void setDischarge(String discharge) {
		discharge_ = discharge;
	}
	public String getDischarge() {
		return discharge_;
	}		

	public void setMinRegYear(int year) {
		minRegYear_ = year;
	}
	public int getMinRegYear() {
		return minRegYear_;
	}

	public void setMaxRegYear(int year) {
		maxRegYear_ = year;
	}
	public int getMaxRegYear() {
		return maxRegYear_;
	}

	public void setPrice(double price) {
		price_ = price;
	}

	public double getPrice() {
		return price_;
	}

	public void setSimpleName(String name) {
		simpleName_ = name;
	}

	public String getSimpleName() {
		return simpleName_;
	}

	public String getLiter() {
		return liter;
	}

	public void setLiter(String liter) {
		this.liter = liter;
	}

	public String getGearType() {
		return gearType;
	}

	public void setGearType(String gearType) {
		this.gearType = gearType;
	}

	/**
	 * The getter and setter names differ for this pair: setMin_make_year fills the value that
	 * getMinProYear returns, and setMax_make_Year does the same for getMaxProYear.
	 */
	public int getMinProYear() {
		return min_make_year;
	}

	public void setMin_make_year(int min_make_year) {
		this.min_make_year = min_make_year;
	}

	public int getMaxProYear() {
		return max_make_Year;
	}

	public void setMax_make_Year(int max_make_Year) {
		this.max_make_Year = max_make_Year;
	}
}
