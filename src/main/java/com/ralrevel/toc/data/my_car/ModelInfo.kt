/*
 * Describes a car model by model, series and brand ids and names plus a registration-year range.
 * Gson maps it from JSON through the SerializedName keys, and it is carried across Android
 * Parcels. Parcel reads and writes follow the same eight-field order, so both sides must change
 * together. equals and hashCode both cover all eight properties.
 */
package com.ralrevel.toc.data.my_car

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ModelInfo(
        @SerializedName("model_id") var modelId: Int,
        @SerializedName("series_id") var seriesId: Int,
        @SerializedName("brand_id") var brandId: Int, @SerializedName("model_name") var modelName: String?,
        @SerializedName("series_name") var seriesName: String?, @SerializedName("brand_name") var brandName: String?,
        @SerializedName("min_reg_year") var minRegYear: Int = 0,
        @SerializedName("max_reg_year") var maxRegYear: Int = 0
) : Parcelable {
    /**
     * Sets all ids and years to zero and all names to null; DrvingLicenseInfo uses this as its
     * fallback when a parcel yields no ModelInfo.
     */
    constructor() : this(0, 0, 0, null, null, null, 0, 0)

    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readInt()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(modelId)
        parcel.writeInt(seriesId)
        parcel.writeInt(brandId)
        parcel.writeString(modelName)
        parcel.writeString(seriesName)
        parcel.writeString(brandName)
        parcel.writeInt(minRegYear)
        parcel.writeInt(maxRegYear)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing runtime classes rather than using an is check means an object of any other
        // class, including a subclass, is never equal to a ModelInfo.
        if (javaClass != other?.javaClass) return false

        other as ModelInfo

        if (modelId != other.modelId) return false
        if (seriesId != other.seriesId) return false
        if (brandId != other.brandId) return false
        if (modelName != other.modelName) return false
        if (seriesName != other.seriesName) return false
        if (brandName != other.brandName) return false
        if (minRegYear != other.minRegYear) return false
        if (maxRegYear != other.maxRegYear) return false

        return true
    }

    override fun hashCode(): Int {
        // Folds the same fields as equals with a multiplier of 31, and null names add 0, so equal
        // objects get equal hashes; Int overflow simply wraps.
        var result = modelId
        result = 31 * result + seriesId
        result = 31 * result + brandId
        result = 31 * result + (modelName?.hashCode() ?: 0)
        result = 31 * result + (seriesName?.hashCode() ?: 0)
        result = 31 * result + (brandName?.hashCode() ?: 0)
        result = 31 * result + minRegYear
        result = 31 * result + maxRegYear
        return result
    }

    companion object CREATOR : Parcelable.Creator<ModelInfo> {
        override fun createFromParcel(parcel: Parcel): ModelInfo {
            return ModelInfo(parcel)
        }

        override fun newArray(size: Int): Array<ModelInfo?> {
            return arrayOfNulls(size)
        }
    }


}
