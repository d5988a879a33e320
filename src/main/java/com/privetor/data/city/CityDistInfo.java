/*
 * Holds one province, city and district selection as numeric ids and display names. Gson reads it
 * from snake_case JSON keys, and it is Serializable so the whole object can be written with Java
 * serialization.
 */
package com.privetor.data.city;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * There is no explicit serialVersionUID, so adding, removing or renaming a field changes the
 * computed version, and instances serialized earlier then fail to deserialize.
 */
public class CityDistInfo implements Serializable{
    /**
     * The ids are ints, so a missing key leaves 0, and a non-numeric string value makes Gson fail
     * the parse.
     */
    @SerializedName("prov_id")
    private int provId;
    @SerializedName("prov_name")
    private String provName;
    @SerializedName("city_id")
    private int cityId;
    @SerializedName("city_name")
    private String cityName;
    @SerializedName("dist_name")
    private String distName;
    @SerializedName("dist_id")
    private int distId;

    public int getCityId() {
        return cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public int getDistId() {
        return distId;
    }

    public String getDistName() {
        return distName;
    }

    public int getProvId() {
        return provId;
    }

    public String getProvName() {
        return provName;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setDistId(int distId) {
        this.distId = distId;
    }

    public void setDistName(String distName) {
        this.distName = distName;
    }

    public void setProvId(int provId) {
        this.provId = provId;
    }

    public void setProvName(String provName) {
        this.provName = provName;
    }
}
