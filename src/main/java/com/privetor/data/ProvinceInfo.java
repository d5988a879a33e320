/*
 * Represents a province with an id, a name, an sld string and its CityInfo list. It can be passed
 * between Android components as a Parcelable or written with Java serialization. Equality,
 * ordering and hashing all depend on sld alone: equals delegates to compareTo, which compares sld
 * ignoring case, and hashCode hashes sld.
 */
package com.privetor.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.List;

public class ProvinceInfo implements Serializable, Comparable<ProvinceInfo>, Parcelable {

	private static final long serialVersionUID = 6760583234095549116L;
	private List<CityInfo> cityList;
	private int provinceId;
	private String provinceName, sld;

	public ProvinceInfo() {
		super();
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ProvinceInfo))
			return false;
		// Provinces whose sld values are "ab" and "AB" compare as 0 and so are equal, whatever
		// their ids or names. A null sld on either side throws NullPointerException.
		return this.compareTo((ProvinceInfo) o) == 0 ? true : false;
	}

	public List<CityInfo> getCityList() {
		return cityList;
	}

	public int getProvinceId() {
		return provinceId;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public String getSld() {
		return sld;
	}

	@Override
	public int hashCode() {
		// Requires a non-null sld, as compareTo does.
		return sld.hashCode();
	}

	public void setCityList(List<CityInfo> cityList) {
		this.cityList = cityList;
	}

	public void setProvinceId(int provinceId) {
		this.provinceId = provinceId;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	public void setSld(String sld) {
		this.sld = sld;
	}

	@Override
	public String toString() {
		return provinceName;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order (id, name, sld, city list) must match the read order in the Parcel
		// constructor; changing either side alone shifts every later value.
		dest.writeInt(this.provinceId);
		dest.writeString(this.provinceName);
		dest.writeString(this.sld);
		dest.writeTypedList(this.cityList);
	}

	protected ProvinceInfo(Parcel in) {
		this.provinceId = in.readInt();
		this.provinceName = in.readString();
		this.sld = in.readString();
		// Rebuilds each city through CityInfo.CREATOR, so CityInfo must stay Parcelable.
		this.cityList = in.createTypedArrayList(CityInfo.CREATOR);
	}

	public static final Parcelable.Creator<ProvinceInfo> CREATOR = new Parcelable.Creator<ProvinceInfo>() {
		@Override
		public ProvinceInfo createFromParcel(Parcel source) {
			return new ProvinceInfo(source);
		}

		@Override
		public ProvinceInfo[] newArray(int size) {
			return new ProvinceInfo[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public int compareTo(@NonNull ProvinceInfo another) throws ClassCastException {
		return this.sld.compareToIgnoreCase(another.getSld());
	}
}
