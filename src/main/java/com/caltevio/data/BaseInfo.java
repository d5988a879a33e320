/*
 * Serializable base holding an int id and a name.
 */
package com.caltevio.data;

import java.io.Serializable;

public class BaseInfo implements Serializable {

	private static final long serialVersionUID = -796123752523700571L;
	/**
	 * Package-private, so subclasses in this package such as BrandInfo can reach these fields
	 * directly.
	 */
	int id_;
	String name_;

	public void setName(String name_) {
		this.name_ = name_;
	}

	public String getName() {
		return name_;
	}

	public void setId(int id_) {
		this.id_ = id_;
	}

	public int getId() {
		return id_;
	}
}
