/*
 * Serializable holder for eleven price strings from an evaluation result, each with a plain getter
 * and setter. The prices stay strings, so any formatting they arrive with is kept; nothing is
 * parsed, compared or checked.
 */
package com.privetor.data;

import java.io.Serializable;

public class EvalResultInfo implements Serializable {
	/**
	 * Every field starts null and stays null until its setter runs, so reading an unset price
	 * gives null, not empty text.
	 */
	private String dealer_price;
	private String individual_price;
	private String help_sold_price;
	/**
	 * Several fields pair with a low counterpart: help_sold_price with low_help_sold_price,
	 * dealer_buy_price with dealer_low_buy_price, and dealer_auction_price with
	 * dealer_low_auction_price. Nothing here requires the low value to be lower.
	 */
	private String low_help_sold_price;
	private String dealer_buy_price;
	private String dealer_low_buy_price;
	private String dealer_auction_price;
	private String dealer_low_auction_price;
	private String individual_low_sold_price;
	private String dealer_high_sold_price;
	private String dealer_low_sold_price;
	public String getDealer_auction_price() {
		return dealer_auction_price;
	}
	public String getDealer_buy_price() {
		return dealer_buy_price;
	}
	public String getDealer_high_sold_price() {
		return dealer_high_sold_price;
	}
	public String getDealer_low_auction_price() {
		return dealer_low_auction_price;
	}
	public String getDealer_low_buy_price() {
		return dealer_low_buy_price;
	}
	public String getDealer_low_sold_price() {
		return dealer_low_sold_price;
	}
	public String getDealer_price() {
		return dealer_price;
	}
	public String getHelp_sold_price() {
		return help_sold_price;
	}
	public String getIndividual_low_sold_price() {
		return individual_low_sold_price;
	}
	public String getIndividual_price() {
		return individual_price;
	}
	public String getLow_help_sold_price() {
		return low_help_sold_price;
	}
	public void setDealer_auction_price(String dealer_auction_price) {
		this.dealer_auction_price = dealer_auction_price;
	}
	public void setDealer_buy_price(String dealer_buy_price) {
		this.dealer_buy_price = dealer_buy_price;
	}
	public void setDealer_high_sold_price(String dealer_high_sold_price) {
		this.dealer_high_sold_price = dealer_high_sold_price;
	}
	public void setDealer_low_auction_price(String dealer_low_auction_price) {
		this.dealer_low_auction_price = dealer_low_auction_price;
	}
	public void setDealer_low_buy_price(String dealer_low_buy_price) {
		this.dealer_low_buy_price = dealer_low_buy_price;
	}
	public void setDealer_low_sold_price(String dealer_low_sold_price) {
		this.dealer_low_sold_price = dealer_low_sold_price;
	}
	public void setDealer_price(String dealer_price) {
		this.dealer_price = dealer_price;
	}
	public void setHelp_sold_price(String help_sold_price) {
		this.help_sold_price = help_sold_price;
	}
	public void setIndividual_low_sold_price(String individual_low_sold_price) {
		this.individual_low_sold_price = individual_low_sold_price;
	}
	public void setIndividual_price(String individual_price) {
		this.individual_price = individual_price;
	}
	public void setLow_help_sold_price(String low_help_sold_price) {
		this.low_help_sold_price = low_help_sold_price;
	}
	


}
