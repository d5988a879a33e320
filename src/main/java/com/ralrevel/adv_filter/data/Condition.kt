/*
 * Parcelable filter selection carrying a key, a type, the chosen options and an optional title,
 * whose pair property turns the options into one request parameter. Brand and city values are
 * merged into a JSON array, other values are comma-joined, and ConditionMaps collects these pairs
 * into a map.
 */
package com.ralrevel.adv_filter.data

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

@Keep
class Condition(
    val key: String = "",
    val type: String = "",
    val options: List<Option>,
    val title: String?

) : Parcelable {
    // 品牌和城市的取值是JSON对象，合并成JSON数组；其他类型用逗号拼接
    val pair: Pair<String, String>
        get() = when (this.type) {
            TYPE_BRAND, TYPE_CITY -> {
                val array = JSONArray()
                // Blank values are skipped, and values that are not JSON objects are logged and
                // dropped, so the array can be "[]".
                this.options.asSequence()
                    .map { it.value }
                    .filter { !it.isNullOrBlank() }
                    .forEach { option ->
                        try {
                            array.put(JSONObject(option))
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }

                Pair(this.key, array.toString())
            }
            else -> Pair(
                this.key,
                this.options.asSequence()
                    .map { it.value }
                    .filter { !it.isNullOrBlank() }
                    .joinToString(separator = ",")
            )
        }

    constructor(key: String, type: String, options: List<Option>) : this(key, type, options, null)

    /**
     * Fields are read in the same order writeToParcel writes them, so changing one side alone
     * corrupts the rest; a null key or type becomes empty.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        ArrayList<Option>().also { parcel.readList(it as MutableList<Any?>, Option::class.java.classLoader) },
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) { // 实现Parcelable接口
        parcel.writeString(key)
        parcel.writeString(type)
        parcel.writeList(options)
        parcel.writeString(title)
    }

    override fun describeContents(): Int = 0 // 实现Parcelable接口

    companion object { // 伴生对象提供Parcelable.Creator
        @JvmField
        val CREATOR = object : Parcelable.Creator<Condition> {
            override fun createFromParcel(parcel: Parcel): Condition {
                return Condition(parcel)
            }

            override fun newArray(size: Int): Array<Condition?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * These strings are compared with type; only brand and city switch pair to JSON-array
         * output.
         */
        const val TYPE_ENUM = "enum"
        const val TYPE_SLIDER = "slider"
        const val TYPE_BRAND = "brand"
        const val TYPE_CITY = "city"
        const val TYPE_PRICE = "price"
    }
}
