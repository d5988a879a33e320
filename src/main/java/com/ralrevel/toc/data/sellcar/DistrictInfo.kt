/*
 * The parcel constructor reads the name and then the id, the same order writeToParcel writes them,
 * so any new field must keep the two in step. toString returns the name, or an empty string when
 * it is null.
 */
package com.ralrevel.toc.data.sellcar

import android.os.Parcel
import android.os.Parcelable

/**
 * A district of a city (util/city/district_list), as picked for selling a car.
 */
class DistrictInfo(val districtName: String?, val districtId: Int) : Parcelable {

    constructor(parcel: Parcel) : this(parcel.readString(), parcel.readInt())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(districtName)
        parcel.writeInt(districtId)
    }

    override fun describeContents(): Int = 0

    override fun toString(): String = districtName ?: ""

    companion object CREATOR : Parcelable.Creator<DistrictInfo> {
        override fun createFromParcel(parcel: Parcel): DistrictInfo = DistrictInfo(parcel)

        override fun newArray(size: Int): Array<DistrictInfo?> = arrayOfNulls(size)
    }
}
