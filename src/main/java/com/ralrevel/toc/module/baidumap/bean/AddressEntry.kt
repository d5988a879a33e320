/*
 * Carries one address result (city id, name, address text, an optional distance and its
 * coordinates) as a Parcelable value that Android can pass between components. writeToParcel and
 * the Parcel constructor must handle the fields in the same order, and CREATOR rebuilds entries
 * through that constructor.
 */
package com.ralrevel.toc.module.baidumap.bean

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
data class AddressEntry(
        val cityID: String?,
        val addressName: String?,
        val address: String?,
        val distance: Double?,
        val lat:Double,
        val lon:Double) : Parcelable {
    /**
     * Reads the fields back in the order writeToParcel wrote them. A flag of 0 means no distance
     * double follows, so distance becomes null and the next double read is lat.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readDouble(),
        parcel.readDouble(),  parcel.readDouble()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(cityID)
        parcel.writeString(addressName)
        parcel.writeString(address)

        // a leading flag marks whether the nullable distance follows
        if (distance != null) {
            parcel.writeInt(1)
            parcel.writeDouble(distance)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeDouble(lat)
        parcel.writeDouble(lon)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AddressEntry> {
        override fun createFromParcel(parcel: Parcel): AddressEntry {
            return AddressEntry(parcel)
        }

        override fun newArray(size: Int): Array<AddressEntry?> {
            return arrayOfNulls(size)
        }
    }

    override fun toString(): String {
        return "AddressEntry(cityID=$cityID, addressName=$addressName, address=$address, distance=$distance, lat=$lat, lon=$lon)"
    }


}
