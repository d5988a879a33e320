/*
 * Pairs a title with its scroll position and the TextView that shows it.
 */
package com.ralrevel.toc.data.car_detail

import android.widget.TextView
import com.google.gson.annotations.SerializedName

class TitleInfo(@SerializedName("title") val title: String,
                @SerializedName("scrollY") var scrollY: Int,
                @SerializedName("view") val view: TextView) : Comparable<TitleInfo> {
    /**
     * Equality and hashCode use title alone, so scrollY and view are ignored when matching.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is TitleInfo && other != null) {
            title == other.title
        } else false
    }

    override fun hashCode(): Int {
        return title.hashCode()
    }

    /**
     * Orders by scrollY, smaller first; two items equals treats as different can still compare as
     * 0.
     */
    override fun compareTo(other: TitleInfo): Int {
        return scrollY - other.scrollY
    }
}
