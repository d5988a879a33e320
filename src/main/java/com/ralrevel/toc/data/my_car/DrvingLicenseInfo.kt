/*
 * Holds driving-licence text fields plus a ModelInfo and a CityInfo, and carries them across
 * Android Parcels. The Parcel constructor reads the fields in exactly the order writeToParcel
 * writes them, so adding or reordering a field means changing both together. hasData checks
 * whether any of the main identifying fields has text.
 */
package com.ralrevel.toc.data.my_car

import android.os.Parcel
import android.os.Parcelable
import app.extensions.isNotEmptyText
import com.privetor.data.CityInfo

data class DrvingLicenseInfo(var vin: String?, var engine_num: String?, var plate_num: String?,
                             var register_date: String?, var default_mile: String?,
                             var model_info: ModelInfo, var city_info: CityInfo) : Parcelable {
    /**
     * Starts with null strings and fresh ModelInfo and CityInfo objects, so model_info and
     * city_info are never null.
     */
    constructor() : this(null, null, null, null, null, ModelInfo(), CityInfo())

    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            // 读取为 null 时回退到空对象
            parcel.readParcelable<ModelInfo>(ModelInfo::class.java.classLoader) ?: ModelInfo(),
            parcel.readParcelable<CityInfo>(CityInfo::class.java.classLoader) ?: CityInfo()) {
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(vin)
        parcel.writeString(engine_num)
        parcel.writeString(plate_num)
        parcel.writeString(register_date)
        parcel.writeString(default_mile)
        parcel.writeParcelable(model_info, flags)
        parcel.writeParcelable(city_info, flags)
    }

    fun hasData(): Boolean {
        // True when any of vin, engine number, plate, city name or model name passes
        // isNotEmptyText; register date and default mileage are not checked.
        return vin.isNotEmptyText() || engine_num.isNotEmptyText() || plate_num.isNotEmptyText()
                || city_info.cityName.isNotEmptyText() || model_info.modelName.isNotEmptyText()
    }

    companion object CREATOR : Parcelable.Creator<DrvingLicenseInfo> {
        override fun createFromParcel(parcel: Parcel): DrvingLicenseInfo {
            return DrvingLicenseInfo(parcel)
        }

        override fun newArray(size: Int): Array<DrvingLicenseInfo?> {
            return arrayOfNulls(size)
        }
    }

}
