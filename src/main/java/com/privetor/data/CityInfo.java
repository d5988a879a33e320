/*
 * Describes one city with its province; Gson parses it from JSON, Android passes it between
 * components as a Parcelable, and Comparable sorts it. Gson accepts either the camelCase or the
 * snake_case key for each name and id field. writeToParcel and the Parcel constructor must write
 * and read fields in the same order. Equality and ordering are based on different fields.
 */
package com.privetor.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CityInfo implements Serializable, Comparable<CityInfo>, Parcelable {

    private static final long serialVersionUID = 3344411701042589992L;
    /**
     * Gson reads this field from "cityName" or "city_name" and writes it under "cityName". The id,
     * province id and province name fields follow the same pattern.
     */
    @SerializedName(
            value = "cityName",
            alternate = {"city_name"}
    )
    private String cityName;
    @SerializedName(
            value = "city",
            alternate = {"city_id"}
    )
    private int id;
    @SerializedName(
            value = "prov",
            alternate = {"prov_id"}
    )
    private int provId;
    @SerializedName(
            value = "provName",
            alternate = {"prov_name"}
    )
    private String provName;
    @Expose
    private String initial;
    private String plate_prefix;

    public CityInfo() {
    }

    /**
     * Compares id, provId, cityName and provName, and treats two null names as equal; initial and
     * plate_prefix are ignored. Because of the exact class check, a subclass instance never equals
     * a CityInfo.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj != null && CityInfo.class == obj.getClass()) {
            CityInfo cityInfo = (CityInfo) obj;
            if (this.id != cityInfo.id) {
                return false;
            } else if (this.provId != cityInfo.provId) {
                return false;
            } else {
                if (this.cityName != null) {
                    if (!this.cityName.equals(cityInfo.cityName)) {
                        return false;
                    }
                } else if (cityInfo.cityName != null) {
                    return false;
                }

                if (this.provName != null) {
                    if (!this.provName.equals(cityInfo.provName)) {
                        return false;
                    }
                } else if (cityInfo.provName != null) {
                    return false;
                }

                return true;
            }
        } else {
            return false;
        }
    }

    public String getCityName() {
        return this.cityName;
    }

    public int getId() {
        return this.id;
    }

    public String getInitial() {
        return this.initial;
    }

    public String getPlate_prefix() {
        return this.plate_prefix;
    }

    public int getProvinceId() {
        return this.provId;
    }

    public String getProvinceName() {
        return this.provName;
    }

    /**
     * Uses the same four fields as equals with the usual multiply-by-31 scheme, so objects that
     * are equal also hash alike.
     */
    public int hashCode() {
        int result = this.id;
        result = result * 31 + (this.cityName != null ? this.cityName.hashCode() : 0);
        result = result * 31 + this.provId;
        result = result * 31 + (this.provName != null ? this.provName.hashCode() : 0);
        return result;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInitial(String initial) {
        this.initial = initial;
    }

    public void setPlate_prefix(String plate_prefix) {
        this.plate_prefix = plate_prefix;
    }

    public void setProvinceId(int provId) {
        this.provId = provId;
    }

    public void setProvinceName(String provName) {
        this.provName = provName;
    }

    public String toString() {
        return this.cityName;
    }

    /**
     * Field order here is the wire format. The Parcel constructor reads id, cityName, provId,
     * provName, initial and plate_prefix in exactly this sequence, and any reordering shifts every
     * later value.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.cityName);
        dest.writeInt(this.provId);
        dest.writeString(this.provName);
        dest.writeString(this.initial);
        dest.writeString(this.plate_prefix);
    }

    protected CityInfo(Parcel in) {
        this.id = in.readInt();
        this.cityName = in.readString();
        this.provId = in.readInt();
        this.provName = in.readString();
        this.initial = in.readString();
        this.plate_prefix = in.readString();
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Orders by plate_prefix, then by initial, and a key missing on either side counts as a tie.
     * Example: prefixes "A" and "B" give a negative result without looking at initial. Equal or
     * missing prefixes fall through to the initials, and if those are missing too the result is 0,
     * even for cities that equals treats as different.
     */
    public int compareTo(@NonNull CityInfo o) {
        int result = this.plate_prefix != null && o.plate_prefix != null ? this.plate_prefix.compareTo(o.plate_prefix) : 0;
        if (result == 0) {
            return this.initial != null && o.initial != null ? this.initial.compareTo(o.initial) : 0;
        } else {
            return result;
        }
    }

    public static final Parcelable.Creator<CityInfo> CREATOR = new Parcelable.Creator<CityInfo>() {
        @Override
        public CityInfo createFromParcel(Parcel source) {
            return new CityInfo(source);
        }

        @Override
        public CityInfo[] newArray(int size) {
            return new CityInfo[size];
        }
    };
}
