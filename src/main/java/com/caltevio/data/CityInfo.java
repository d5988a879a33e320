/*
 * Describes one city with its province, initial and plate prefix, and orders cities by plate
 * prefix, then initial, for sorting.
 */
package com.caltevio.data;

import androidx.annotation.NonNull;

import java.io.Serializable;

public class CityInfo implements Serializable,Comparable<CityInfo>
{
	private static final long serialVersionUID = 3344411701042589992L;
	private String initial,cityName,provName;
	private int provId,id;
	private String plate_prefix;

	public String getPlate_prefix() {
		return plate_prefix;
	}

	public void setPlate_prefix(String plate_prefix) {
		this.plate_prefix = plate_prefix;
	}

	public String getCityName()
	{
		return cityName;
	}

	public void setCityName( String cityName )
	{
		this.cityName = cityName;
	}

	public String getProvinceName()
	{
		return provName;
	}

	public void setProvinceName( String provName )
	{
		this.provName = provName;
	}

	public int getProvinceId()
	{
		return provId;
	}

	public void setProvinceId( int provId )
	{
		this.provId = provId;
	}

	public int getId()
	{
		return id;
	}

	public void setId( int id )
	{
		this.id = id;
	}

	public String getInitial()
	{
		return initial;
	}

	public void setInitial( String initial )
	{
		this.initial = initial;
	}

	/**
	 * Returns the city name alone, so any code that prints the object shows just that name, or
	 * null if it was never set.
	 */
	@Override
	public String toString()
	{
		return cityName;
	}

	/**
	 * Compares plate prefixes when both are set, then initials when the prefixes tie or one is
	 * missing. If both steps are skipped it returns 0, so a sorted set keeps only one of such
	 * cities. Example: prefixes "B1" and "A1" give a positive result whatever the initials.
	 */
	@Override
	public int compareTo(@NonNull CityInfo another) {
		int ret=0;
		if (plate_prefix != null && another.plate_prefix != null)
         ret=plate_prefix.compareTo(another.plate_prefix);
		if(ret==0)
		{
			if(initial != null && another.initial != null)
   ret=initial.compareTo(another.initial);
		}
		return ret;
	}
}
