/*
 * Adds an initial letter string to the id and name from BaseInfo.
 */
package com.caltevio.data;

public class BrandInfo extends BaseInfo {
	String initial_;

	public void setInitial(String initial_) {
		this.initial_ = initial_;
	}

	public String getInitial() {
		return initial_;
	}
}
