/*
 * Parcelable key, value and display name for one filter choice, with a copy constructor that puts
 * the same three fields into a new instance.
 */
package com.ralrevel.adv_filter.data

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
open class Option(
    val key: String = "",
    var value: String? = "",
    var name: String = ""
) : Parcelable {
    /**
     * Reads key, value and name in write order; a null key or name becomes empty, while value may
     * stay null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString(),
        parcel.readString() ?: ""
    )

    constructor(option: Option) : this(
        key = option.key,
        value = option.value,
        name = option.name
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) { // 实现Parcelable接口
        parcel.writeString(key)
        parcel.writeString(value)
        parcel.writeString(name)
    }

    override fun describeContents() = 0 // 实现Parcelable接口

    companion object CREATOR : Parcelable.Creator<Option> { // 伴生对象实现Parcelable.Creator
        override fun createFromParcel(parcel: Parcel): Option {
            return Option(parcel)
        }

        override fun newArray(size: Int): Array<Option?> {
            return arrayOfNulls(size)
        }
    }
}
